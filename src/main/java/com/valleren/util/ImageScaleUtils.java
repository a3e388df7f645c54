/*
 * Forwards long-image checks and scale-ratio lookups to BitmapUtil; getLongImageType and
 * checkLongImage make the same call and return the same value.
 */
package com.valleren.util;

import android.content.Context;

/**
 * 帖子图片的长图判断与缩放比
 */
public class ImageScaleUtils {

	public static int getLongImageType(Context context, int width, int height) {
		return BitmapUtil.getLongImageType(context, width, height);
	}

	public static int checkLongImage(Context context, int width, int height) {
		return BitmapUtil.getLongImageType(context, width, height);
	}

	public static float getScale(int maxWidth, int maxHeight, int width, int height) {
		return BitmapUtil.getScaleRatio(maxWidth, maxHeight, width, height);
	}
}
