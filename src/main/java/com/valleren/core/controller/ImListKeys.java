/*
 * Builds and recognizes string keys for IM list entries by a fixed prefix, and holds one shared
 * static view reference.
 */
package com.valleren.core.controller;

import android.text.TextUtils;

import com.valleren.core.widget.view.CusRedPointCleanerView;

public class ImListKeys {

    public static CusRedPointCleanerView cleanerView;

    public static String buildImListKey(long senderId, long accountId, int messageType) {
        // For example, 5, 7 and 2 give IM.LIST$5_7_2.
        return "IM.LIST$" + senderId + "_" + accountId + "_" + messageType;
    }

    public static boolean isImListKey(String originStr) {
        if (TextUtils.isEmpty(originStr)) {
            return false;
        }

        return originStr.startsWith("IM.LIST$");
    }
}
