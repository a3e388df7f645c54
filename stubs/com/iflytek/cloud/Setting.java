/* Stand-in for the iFlytek speech SDK's Setting (com.iflytek.cloud): not a copy; keeps the log flag only. */
package com.iflytek.cloud;

public class Setting {
    private static boolean showLog;

    public static void setShowLog(boolean show) {
        showLog = show;
    }
}
