/*
 * Passes keyboard hiding, clipboard copying and in-app URL opening to AndroidSysUtil, and reads
 * sizes from DensityUtil. getScreenWidth, getWindowWidth and getDisplayWidth all return the same
 * display-metrics width, and getDisplayHeight returns the matching height.
 */
package com.valleren.util;

import android.content.Context;
import android.view.View;

/**
 * 键盘、剪贴板、链接打开与窗口尺寸
 */
public class KeyboardUtil {

	public static void hideKeyboard(Context context, View view) {
		AndroidSysUtil.hideKeyboard(context, view);
	}

	public static void copyToClipboard(Context context, String text) {
		AndroidSysUtil.copyToClipboard(context, text);
	}

	// 在应用内网页中打开url
	public static void open(Context context, String url, boolean showHeader) {
		AndroidSysUtil.openUrlInApp(context, url, showHeader);
	}

	public static int getScreenWidth(Context context) {
		return DensityUtil.getScreenWidth(context);
	}

	public static int getWindowWidth(Context context) {
		return DensityUtil.getScreenWidth(context);
	}

	public static int getDisplayWidth(Context context) {
		return DensityUtil.getScreenWidth(context);
	}

	public static int getDisplayHeight(Context context) {
		return DensityUtil.getScreenHeight(context);
	}
}
