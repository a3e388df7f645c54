package com.valleren.plugin.util;

import android.content.Context;
import android.widget.ImageView;

import com.valleren.core.config.ServerConfig;
import com.valleren.plugin.AppResources;
import com.valleren.util.ImageCaptureHelper;
import com.valleren.util.ImageLoader;
import com.valleren.util.StorageUtils;
import com.valleren.util.StringUtil;

import java.io.File;
import java.lang.reflect.Field;

/**
 * 圈子头像加载帮助类
 */
public class GroupIconLoader extends ImageCaptureHelper {

    private static GroupIconLoader instance2;

    private static final String cameraDir2 = StorageUtils.getRootPath() + File.separator
            + "image" + File.separator + "camera" + File.separator;

    public final String uploadUrl2 = ServerConfig.baseUrlWithSlash + "file/upload";


    protected GroupIconLoader() {

    }

    public static GroupIconLoader getInstance2() {
        if (instance2 == null) {
            instance2 = new GroupIconLoader();
        }
        return instance2;
    }

    /**
     * 加载圈子头像
     */
    public static void loadGroupImage(Context context, String url, int explicit, int index, ImageView iv) {
        if (StringUtil.isEmpty(url)) {
            // 默认图
            if (explicit == 1) {
                // 显式
                String defName = "icon_group_type_" + index;
                try {
                    Field field = AppResources.KeyWordPicIds.class.getDeclaredField(defName);
                    iv.setImageResource(field.getInt(defName));
                } catch (Exception e) {
                    iv.setImageResource(AppResources.KeyWordPicIds.icon_group_type_1);
                }
            } else {
                // 隐式
                iv.setImageDrawable(context.getResources().getDrawable(AppResources.KeyWordPicIds.icon_group_default));
            }
        } else {
            ImageLoader.getInstance().display(context, iv, url);
        }
    }


}
