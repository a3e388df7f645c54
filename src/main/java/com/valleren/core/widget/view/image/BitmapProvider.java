package com.valleren.core.widget.view.image;

import android.graphics.Bitmap;

/**
 * A drawable that can hand out its picture as a bitmap of the given size.
 */
public interface BitmapProvider {
	Bitmap toBitmap(int width, int height);
}
