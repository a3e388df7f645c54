/*
 * Converts between dp, sp and pixels using the context's display metrics, and reports the screen
 * size in pixels. The dp-to-px aliases all call dpToPx. The px-to-dp aliases, scaleWidth and
 * scaleToDensity among them, all call pxToDp.
 */
package com.valleren.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;

/**
 * dp、sp与px之间的换算及屏幕尺寸
 */
public class DensityUtil {

	public static int dpToPx(Context context, float dp) {
		// Adding 0.5 before truncating rounds a non-negative result to the nearest pixel: 10dp at
		// density 2.75 is 27.5, which gives 28.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int dip2px(Context context, float dp) {
		return dpToPx(context, dp);
	}

	public static int dipToPx(Context context, float dp) {
		return dpToPx(context, dp);
	}

	public static int dp2px(Context context, float dp) {
		return dpToPx(context, dp);
	}

	public static int toPx(Context context, float dp) {
		return dpToPx(context, dp);
	}

	public static int floatDpToPx(Context context, float dp) {
		return dpToPx(context, dp);
	}

	public static int initDensity(Context context, float dp) {
		return dpToPx(context, dp);
	}

	public static int pxToDp(Context context, float px) {
		// Same rounding the other way: 28px at density 2.75 is about 10.18, which gives 10.
		return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int px2dip(Context context, float px) {
		return pxToDp(context, px);
	}

	public static int pxToDip(Context context, float px) {
		return pxToDp(context, px);
	}

	public static int px2dp(Context context, float px) {
		return pxToDp(context, px);
	}

	public static int toDp(Context context, float px) {
		return pxToDp(context, px);
	}

	public static int scaleWidth(Context context, float px) {
		return pxToDp(context, px);
	}

	public static int scaleToDensity(Context context, float px) {
		return pxToDp(context, px);
	}

	public static int spToPx(Context context, float sp) {
		// Unlike the dp conversions this truncates without rounding, and it follows the font scale
		// through the metrics' scaled density.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
				context.getResources().getDisplayMetrics());
	}

	public static int getScreenWidth(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.widthPixels;
	}

	public static int getScreenHeight(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.heightPixels;
	}

	public static int getDisplayWidth(Context context) {
		return getScreenWidth(context);
	}
}
