/*
 * Reads and writes single int, long and String values in a named private SharedPreferences file,
 * opening the file by name on every call. Writers use commit, so they block until the write
 * finishes and return whether it succeeded; readers without a default fall back to 0, 0L or an
 * empty string.
 */
package com.valleren.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceUtil
{

	/**
	 * sp names the preferences file and key the entry; each call opens its own editor, so storing
	 * several values costs one commit per value.
	 */
	public static boolean putInt(Context context, String sp, String key, int value)
	{
		SharedPreferences prefer = context.getSharedPreferences(sp, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefer.edit();
		editor.putInt(key, value);
		return editor.commit();
	}
	public static boolean putLong(Context context, String sp, String key, long value)
	{
		SharedPreferences prefer = context.getSharedPreferences(sp, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefer.edit();
		editor.putLong(key, value);
		return editor.commit();
	}

	public static boolean putString(Context context, String sp, String key, String value)
	{
		SharedPreferences prefer = context.getSharedPreferences(sp, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefer.edit();
		editor.putString(key, value);
		return editor.commit();
	}

	public static int getInt(Context context, String sp, String key, int def)
	{
		SharedPreferences prefer = context.getSharedPreferences(sp, Context.MODE_PRIVATE);
		return prefer.getInt(key, def);
	}

	public static long getLong(Context context, String sp, String key)
	{
		return getLong( context,  sp,  key,(long) 0);
	}

	public static long getLong(Context context, String sp, String key, long def)
	{
		SharedPreferences prefer = context.getSharedPreferences(sp, Context.MODE_PRIVATE);
		return prefer.getLong(key, def);
	}

	public static String getString(Context context, String sp, String key)
	{
		return getString(context, sp, key, "");
	}

	public static String getString(Context context, String sp, String key, String def)
	{
		// The default comes back only when the key is absent; a key holding a non-String value
		// makes getString throw ClassCastException.
		SharedPreferences prefer = context.getSharedPreferences(sp, Context.MODE_PRIVATE);
		return prefer.getString(key, def);
	}

	public static int getInt(Context context, String sp, String key)
	{
		return getInt(context, sp,key, 0);
	}

}
