/*
 * Static helpers that show a dialog while noting the time, and dismiss one while swallowing any
 * exception that dismiss throws.
 */
package com.valleren.core.controller;

import android.app.Dialog;
import android.os.Handler;

public class DialogHelper {
    private static Handler handler = new Handler();
    private static long lastShownTime = 0;

    public static void showDialog(Dialog dialog) {
        dialog.show();
        // Overwritten on each show with the wall-clock time in milliseconds.
        lastShownTime = System.currentTimeMillis();
    }

    public static void dismissSafely(Dialog dialog) {
        try {
            dialog.dismiss();
        } catch (Exception e) {
            // 忽略关闭时的异常
        }
    }

    public static void dismissQuietly(Dialog dialog) {
        try {
            dialog.dismiss();
        } catch (Exception e) {
            // 忽略关闭时的异常
        }
    }

}
