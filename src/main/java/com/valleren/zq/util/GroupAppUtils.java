/*
 * Asks the application singleton to register its push service.
 */
package com.valleren.zq.util;

import android.content.Context;

import com.valleren.zq.application.GroupApplication;

public class GroupAppUtils {

    public static void clearGroupCache(Context context) {
        GroupApplication.getInstance().registerPushService();
    }
}
