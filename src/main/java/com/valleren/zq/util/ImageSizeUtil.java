package com.valleren.zq.util;

import android.graphics.BitmapFactory;

/**
 * 读取本地图片的尺寸 [w, h]，读不到时为 [0, 0]
 */
public class ImageSizeUtil {

    public static int[] getImageSize(String path) {
        if (path != null && path.startsWith("file://")) {
            path = path.substring("file://".length());
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // BitmapFactory reports -1 for a file it cannot decode, and max turns that into 0.
        return new int[]{Math.max(options.outWidth, 0), Math.max(options.outHeight, 0)};
    }

    public static int[] parseImageSize(String path) {
        return getImageSize(path);
    }
}
