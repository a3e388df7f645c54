package com.valleren.plugin.widget.view.clipview;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/**
 * Bitmap helpers of the cropping screens.
 */
public final class ClipBitmapUtil {

    private ClipBitmapUtil() {
    }

    /** A copy of bitmap turned by degrees (clockwise for positive values). */
    public static Bitmap rotateBitmap(Bitmap bitmap, float degrees) {
        if (bitmap == null || degrees % 360 == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
