/*
 * Opens a link in whichever app handles ACTION_VIEW for it, after rejecting a null context or an
 * empty url with an error log.
 */
package com.valleren.plugin.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.valleren.core.log.LogToast;
import com.valleren.util.StringUtil;

/**
 * URL调用帮助类
 */
public class UrlOpener {

    private static final String TAG = UrlOpener.class.getSimpleName();

    /**
     * 通过ACTION_VIEW打开链接
     *
     * @param url     链接地址
     */
    public static void openUrl(Context context, String url) {
        if (context == null) {
            LogToast.logError(TAG, "seeUrl context is null !!!");
            return;
        }

        if (StringUtil.isEmpty(url)) {
            LogToast.logError(TAG, "seeUrl url is null !!!");
            return;
        }
        // Every accepted url is logged at error level before the launch.
        LogToast.logError(TAG, "seeUrl url is  " + url);
        // Launch failures, such as ActivityNotFoundException when no app can handle the URI, end
        // here without reaching the caller.
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            context.startActivity(intent);
        } catch (Exception e) {
            // 无法打开时忽略
        }
    }


}
