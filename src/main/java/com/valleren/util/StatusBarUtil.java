/*
 * Tries to switch the status bar to dark icons and text, one mechanism after another, and reports
 * which one worked. setDarkStatusBar needs SDK 19 or later and tries SystemUiDarkMode, then
 * MeizuDarkMode, then MiuiDarkMode, returning 3, 2 or 1 for the first that succeeds and 0 when
 * none does.
 */
package com.valleren.util;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class StatusBarUtil {
	
    /**
     * 修改状态栏为黑色字符.
     */
	public static int setDarkStatusBar(Activity activity)	{	
		// The public API goes first, so the reflection-based paths are only reached where it is
		// unavailable, below SDK 23.
		if (Build.VERSION.SDK_INT >= 19)//4.4
        {
			if(new SystemUiDarkMode().apply(activity,true)){
				return 3;
			}
			if(new MeizuDarkMode().apply(activity,true)){
				return 2;
			}
			if(new MiuiDarkMode().apply(activity,true)){
				return 1;
			}
        }
		return 0;
	}
	
    public static class SystemUiDarkMode{
        public boolean apply(Activity activity,boolean dark) {
            // Below SDK 23 it changes nothing and returns false so the caller falls through;
            // setSystemUiVisibility replaces every existing UI visibility flag, not just the
            // status-bar one.
            if(Build.VERSION.SDK_INT >= 23) {
                if(dark) {
                    activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                } else {
                    activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                }
                return true;
            }
            return false;
        }
    }

    /**
     * Reads the bit from a static field and the current flags from an instance field of the
     * window's layout params, sets or clears the bit, and writes the params back; a missing field
     * makes reflection throw and the method return false.
     */
    public static class MeizuDarkMode {
        public boolean apply(Activity activity, boolean dark) {
            boolean result = true;
            Window window = activity.getWindow();
            if (window != null)
            {

                try {
                    WindowManager.LayoutParams lp = window.getAttributes();
                    Field darkFlag = WindowManager.LayoutParams.class
                            .getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
                    Field meizuFlags = WindowManager.LayoutParams.class
                            .getDeclaredField("");
                    darkFlag.setAccessible(true);
                    meizuFlags.setAccessible(true);
                    // The field is static, so null is passed as the object.
                    int bit = darkFlag.getInt(null);
                    int value = meizuFlags.getInt(lp);
                    if (dark) {
                        value |= bit;
                    } else {
                        value &= ~bit;
                    }
                    meizuFlags.setInt(lp, value);
                    // Changes to the params object only take effect once it is set back on the
                    // window.
                    window.setAttributes(lp);
                } catch (Exception e) {
                    result = false;
                }

            } else {
                result = false;
            }
            return result;
        }
    }
    
    /**
     * Looks up a flag constant on a vendor LayoutParams class and calls setExtraFlags on the
     * window: dark passes the flag twice, light passes 0 and then the flag. Where the class or
     * method does not exist, the lookup throws and the result is false.
     */
    public static class MiuiDarkMode {
        @SuppressWarnings("rawtypes")
		public boolean apply(Activity activity, boolean dark) {
            boolean result = true;
            Window window = activity.getWindow();
            if (window != null)
            {
                Class clazz = window.getClass();
                try {
                    int darkModeFlag = 0;
                    Class layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
                    Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
                    // For a static field the argument to getInt is ignored.
                    darkModeFlag = field.getInt(layoutParams);
                    Method setExtraFlags = clazz.getMethod("setExtraFlags", new Class[] { Integer.TYPE, Integer.TYPE });
                    if (dark) {
                        setExtraFlags.invoke(window, new Object[] { Integer.valueOf(darkModeFlag), Integer.valueOf(darkModeFlag) });
                    } else {
                        setExtraFlags.invoke(window, new Object[] { Integer.valueOf(0), Integer.valueOf(darkModeFlag) });
                    }
                } catch (Exception e) {
                    result = false;
                }
            } else {
                result = false;
            }
            return result;
        }
    }
    
}
