/*
 * Chooses how a group avatar is drawn and launches the shared photo picker. loadGroupImage is
 * static: a non-empty url goes to ImageLoader, otherwise a bundled drawable is picked by the
 * explicit flag and the index. The picker methods all build their intent in buildPickerIntent and
 * start it with request code 7015, so the calling activity must handle that code in
 * onActivityResult. The instance methods are reached through getGroupIconLoader, which keeps one
 * lazily created instance.
 */
package com.valleren.plugin.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.ImageView;

import com.valleren.core.config.ServerConfig;
import com.valleren.plugin.AppResources;
import com.valleren.plugin.widget.view.selectphoto.entity.ImageBean;
import com.valleren.util.ImageCaptureHelper;
import com.valleren.util.ImageLoader;
import com.valleren.util.StorageUtils;
import com.valleren.util.StringUtil;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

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

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static GroupIconLoader getGroupIconLoader() {
        if (instance2 == null) {
            instance2 = new GroupIconLoader();
        }
        return instance2;
    }

    /**
     * 加载圈子头像
     */
    public static void loadGroupImage(Context context, String url, int explicit, int index, ImageView iv) {
        // Only an empty url falls back to a bundled image; explicit == 1 picks a numbered type
        // icon, and any other value picks the generic group icon.
        if (StringUtil.isEmpty(url)) {
            // 默认图
            if (explicit == 1) {
                // 显式
                String defName = "icon_group_type_" + index;
                try {
                    // Looks the drawable id up by field name, so index 3 reads
                    // KeyWordPicIds.icon_group_type_3; an index with no such field throws and
                    // falls back to icon_group_type_1 below.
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


    /** Opens the media picker (result 7015) with the camera allowed. */
    public void openPhotoPicker(Activity activity, int maxCount, List<ImageBean> selected) {
        openPhotoPicker(activity, maxCount, selected, true, 0);
    }

    /**
     * Opens the media picker for request 7015, which returns "type" and "back_with_photo".
     * cameraEnabled is false when the camera permission was refused; source 1 starts with the
     * camera, 2 with the album, 0 lets the user pick.
     */
    public void openPhotoPicker(Activity activity, int maxCount, List<ImageBean> selected, boolean cameraEnabled, int source) {
        activity.startActivityForResult(buildPickerIntent(maxCount, selected, cameraEnabled, source), 7015);
    }

    /** As openPhotoPicker with the camera allowed; showVideo also lists videos. */
    public void loadImage(Activity activity, int maxCount, List<ImageBean> selected, boolean showVideo, int source) {
        Intent intent = buildPickerIntent(maxCount, selected, true, source);
        // Added after the shared extras, so only this path tells the picker whether to list
        // videos.
        intent.putExtra("showVideo", showVideo);
        activity.startActivityForResult(intent, 7015);
    }

    private Intent buildPickerIntent(int maxCount, List<ImageBean> selected, boolean cameraEnabled, int source) {
        Intent intent = new Intent("com.valleren.action.view");
        intent.setData(Uri.parse(""));
        intent.putExtra("", cameraEnabled);
        intent.putExtra("maxCount", maxCount);
        intent.putExtra("source", source);
        // Copies selected into a fresh list so later changes by the caller do not alter what the
        // intent carries; null becomes an empty list.
        intent.putExtra("selected", selected == null ? new ArrayList<ImageBean>() : new ArrayList<ImageBean>(selected));
        return intent;
    }
}
