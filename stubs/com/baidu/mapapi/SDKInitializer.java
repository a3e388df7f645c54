/* Stand-in for the Baidu map SDK's SDKInitializer (com.baidu.mapapi): not a copy; there is no native map
   engine to set up, so initialize does nothing. */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
    public static void initialize(Context context) {
    }
}
