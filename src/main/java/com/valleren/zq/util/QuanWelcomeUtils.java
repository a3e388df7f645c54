/*
 * Records in shared preferences whether a circle's welcome page has been shown, storing one int
 * per circle id.
 */
package com.valleren.zq.util;

import com.valleren.core.widget.session.BaseApplication;
import com.valleren.util.PreferenceUtil;

/**
 * 控制圈子欢迎页是否展示
 */

public class QuanWelcomeUtils {

    /**
     * 该圈子尚未标记过欢迎页时返回true
     */
    public static boolean isFirstVisit(long qIdentity) {
        // The key is the id as a string; a missing entry reads as 0, which means the page was
        // never marked.
        int visitCount = PreferenceUtil.getInt(BaseApplication.getInstance(), "QuanWelcomeController_SP", ""+qIdentity, 0);
        return 0 == visitCount;
    }

    public static void markWelcomeShown(long qIdentity) {
        // Writing 1 makes every later isFirstVisit call for this id return false.
        PreferenceUtil.putInt(BaseApplication.getInstance(), "QuanWelcomeController_SP", ""+qIdentity, 1);
    }
}
