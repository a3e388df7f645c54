/*
 * Lazily created singleton that turns a possibly partial image path into a full address with
 * ImageUrls.getFullUrl and hands it to ImageLoader for display in an ImageView.
 */
package com.valleren.util;

import android.content.Context;
import android.widget.ImageView;

/**
 * 按地址加载图片到ImageView，路径先补全为完整地址
 */
public class ImageLoadHelper {
	private static ImageLoadHelper instance;

	public static synchronized ImageLoadHelper getInstance() {
		if (instance == null) {
			instance = new ImageLoadHelper();
		}
		return instance;
	}

	public void loadImage(Context context, ImageView imageView, String url) {
		ImageLoader.getInstance().display(context, imageView, ImageUrls.getFullUrl(url));
	}
}
