/*
 * Reads and writes one boolean in a private SharedPreferences file named by sp. putBoolean writes
 * synchronously with commit and returns whether it succeeded.
 */
package com.valleren.util;

import android.content.Context;

/**
 * SharedPreferences中的布尔开关，按(文件名, 键)存取
 */
public class SharedPrefUtil {

	public static boolean getBoolean(Context context, String sp, String key, boolean def) {
		return context.getSharedPreferences(sp, Context.MODE_PRIVATE).getBoolean(key, def);
	}

	public static boolean putBoolean(Context context, String sp, String key, boolean value) {
		return context.getSharedPreferences(sp, Context.MODE_PRIVATE).edit().putBoolean(key, value).commit();
	}
}
