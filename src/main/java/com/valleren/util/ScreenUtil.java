/*
 * Adds two image-size helpers to the inherited density helpers, both passing their arguments
 * unchanged to BitmapUtil.
 */
package com.valleren.util;

import android.content.Context;

/**
 * 屏幕尺寸与图片显示尺寸
 */
public class ScreenUtil extends DensityUtil {

	public static float getFitScale(int maxWidth, int maxHeight, int width, int height) {
		return BitmapUtil.getScaleRatio(maxWidth, maxHeight, width, height);
	}

	public static int getLongImageType(Context context, int width, int height) {
		return BitmapUtil.getLongImageType(context, width, height);
	}
}
