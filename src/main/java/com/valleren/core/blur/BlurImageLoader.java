package com.valleren.core.blur;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

/**
 * Loads an image and hands back a blurred copy (for page header backgrounds). The picture is
 * shrunk first, so the blur is cheap; the callback runs on the main thread.
 */
public class BlurImageLoader {
	/** The picture is shrunk to this share of its size before blurring. */
	private static final float SHRINK = 0.125f;
	private static final int RADIUS = 4;

	private final Context context;
	private final BlurCallback callback;

	public interface BlurCallback {
		void onBlurred(Bitmap bitmap);
	}

	public BlurImageLoader(Context context, BlurCallback callback) {
		this.context = context;
		this.callback = callback;
	}

	/**
	 * Loads url at the given width (height the same) times scale and reports the blurred bitmap.
	 */
	public void loadBlurred(String url, int width, float scale) {
		if (TextUtils.isEmpty(url) || width <= 0) {
			return;
		}
		int size = Math.max(1, (int) (width * scale));
		Glide.with(context).load(url).asBitmap().into(new SimpleTarget<Bitmap>(size, size) {
			@Override
			public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
				if (callback != null && resource != null) {
					callback.onBlurred(blur(resource));
				}
			}
		});
	}

	private static Bitmap blur(Bitmap source) {
		int w = Math.max(1, (int) (source.getWidth() * SHRINK));
		int h = Math.max(1, (int) (source.getHeight() * SHRINK));
		Bitmap small = Bitmap.createScaledBitmap(source, w, h, true);
		int[] pixels = new int[w * h];
		small.getPixels(pixels, 0, w, 0, 0, w, h);
		int[] temp = new int[w * h];
		boxBlur(pixels, temp, w, h, true);
		boxBlur(temp, pixels, w, h, false);
		Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		out.setPixels(pixels, 0, w, 0, 0, w, h);
		return out;
	}

	/** Averages each pixel with its RADIUS neighbours along rows (horizontal) or columns. */
	private static void boxBlur(int[] in, int[] out, int w, int h, boolean horizontal) {
		int lines = horizontal ? h : w;
		int length = horizontal ? w : h;
		for (int line = 0; line < lines; line++) {
			for (int i = 0; i < length; i++) {
				int a = 0, r = 0, g = 0, b = 0, n = 0;
				for (int k = Math.max(0, i - RADIUS); k <= Math.min(length - 1, i + RADIUS); k++) {
					int p = horizontal ? in[line * w + k] : in[k * w + line];
					a += (p >>> 24) & 0xff;
					r += (p >> 16) & 0xff;
					g += (p >> 8) & 0xff;
					b += p & 0xff;
					n++;
				}
				int index = horizontal ? line * w + i : i * w + line;
				out[index] = ((a / n) << 24) | ((r / n) << 16) | ((g / n) << 8) | (b / n);
			}
		}
	}
}
