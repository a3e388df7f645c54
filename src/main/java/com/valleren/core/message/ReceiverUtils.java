/*
 * Builds IntentFilters and registers or unregisters BroadcastReceivers on a Context. Null or empty
 * arguments are logged as errors and cause an early return instead of an exception.
 * registerCustomReceiver builds its filter through createIntentFilter.
 */
package com.valleren.core.message;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.util.Log;

import com.valleren.util.StringUtil;

/**
 * 接受广播注册
 * 
 * 
 */

public class ReceiverUtils {

	private static final String TAG = ReceiverUtils.class.getSimpleName();

	/**
	 * 获得过滤广播实现
	 * 
	 * @param filters
	 * @return
	 */
	public static IntentFilter createIntentFilter(String... filters) {
		IntentFilter mIntentFilter = null;
		// Null or empty input returns null rather than an empty filter, and registerReceiver logs
		// such a null filter and registers nothing.
		if (null == filters || filters.length <= 0) {
			Log.e(TAG, "MessageConfig getCustomIntentFilter args invilad");
		} else {
			mIntentFilter = new IntentFilter();
			for (String str : filters) {
				// Empty action strings are skipped, so the filter can end up with no actions if
				// every entry is empty.
				if (StringUtil.isNotEmpty(str)) {
					mIntentFilter.addAction(str);
				}
			}
		}
		return mIntentFilter;
	}

	/*
	 * 注销监听信息
	 */
	public static void unregisterReceiver(Context mContext, BroadcastReceiver br) {
		if (null == mContext || null == br) {
			Log.e(TAG, "MessageConfig unRegisterReceiver args invilad");
			return;
		}
		// Exceptions from unregistering, such as for a receiver that is not registered, are
		// printed and swallowed.
		try {
			mContext.unregisterReceiver(br);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public static void registerReceiver(Context mContext, BroadcastReceiver br, IntentFilter intentFilter) {
		if (null == mContext || br == null || intentFilter == null) {
			Log.e(TAG, "MessageConfig registerReceiver args invilad");
			return;
		}
		mContext.registerReceiver(br, intentFilter);
	}

	/**
	 * 注册有某些接受广播 实现过滤
	 * 
	 * @param mContext
	 * @param br
	 * @param filters
	 */
	public static void registerCustomReceiver(Context mContext, BroadcastReceiver br, String... filters) {
		if (null == mContext || br == null || filters == null || filters.length <= 0) {
			Log.e(TAG, " MessageConfig registerCustomReceiver args invilad");

			return;
		}
		// The filters were checked as non-empty above, so createIntentFilter returns a non-null
		// filter here even if all entries are empty strings.
		mContext.registerReceiver(br, createIntentFilter(filters));
	}
}
