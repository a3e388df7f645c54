/*
 * Precomputes perspective-warped copies of one board image, so a caller can pick a tilted frame
 * from an offset. loadFrames decodes the resource on a background thread and builds one drawable
 * per step, each mapping the rectangle's corners onto a trapezoid whose top or bottom edge is
 * pulled inward. getFrame returns null until the ready flag is set, then clamps the offset to plus
 * or minus paddingPx and turns it into a frame index.
 */
package com.valleren.zq.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.valleren.core.widget.session.BaseApplication;
import com.valleren.util.DensityUtil;
import com.valleren.zq.R;

import java.util.ArrayList;

public class BoardFrameCache {
	/**
	 * 8dp converted to pixels; it is both the largest corner inset of a frame and the bound that
	 * getFrame clamps offsets to.
	 */
	private static final int paddingPx = DensityUtil.dp2px(BaseApplication.getInstance(), 8.0F);
	private boolean ready;
	private boolean loading;
	private Bitmap sourceBitmap;
	private ArrayList<Drawable> frames = new ArrayList<Drawable>();

	public BoardFrameCache() {
	}

	public Drawable getFrame(int progress) {
		try {
			if(!ready)
				return null;
			progress =
				Math.max(-paddingPx, progress);
			progress =
				Math.min(paddingPx, progress);
			// Example with paddingPx 16: offsets -16 to 16 map to indices 0 to 16, which matches
			// the 17 frames built; integer division sends both -15 and -16 to index 0.
			int index =
				(progress + paddingPx) / 2;
			return frames.get(index);
		} catch(Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}

	/**
	 * width and height set the source rectangle for the mapping. Only a call made while neither
	 * ready nor loading starts work, so later calls with other sizes return at once and keep the
	 * first frames.
	 */
	public void loadFrames(final int width, final int height) {
		if(ready || loading)
			return;
		loading = true;
		new Thread() {
			@Override
			public void run() {
				final Context context =
					BaseApplication.getInstance();
				sourceBitmap = BitmapFactory.decodeResource(
					BaseApplication.getInstance().getResources(), 
					R.drawable.topic_end_statistic_item_board);
				
				float[] src = null;
				float[] dst = null;
				
				// This equals paddingPx + 1; for example 16 gives 17 frames, and frame i uses
				// padding 2i - 16, running from -16 to 16.
				final int frameCount =
					(paddingPx * 2) / 2 + 1;
				for(int frame = 0 ; frame < frameCount ; frame++) {
					int padding = frame * 2 - paddingPx;
					Matrix matrix = new Matrix();
					src = new float[]{
						0, 0,		// a
						width, 0,	// b
						width, height, // c
						0, height // d
					};
					// A non-negative padding moves both top corners inward by padding; for example
					// padding 4 with width 100 puts the top edge at x = 4 to 96. A negative
					// padding moves the bottom corners inward by -padding instead.
					if (padding >= 0) {
						dst = new float[]{
							padding, 0,		// a
							width - padding, 0,	// b
							width - (padding > paddingPx?padding - paddingPx:0), height, // c
							(padding > paddingPx ? padding - paddingPx : 0), height // d
						};
					} else {
						dst = new float[]{
							(padding < -paddingPx? -padding - paddingPx : 0), 0,		// a
							width - (padding < -paddingPx? -padding - paddingPx : 0), 0,	// b
							width + padding, height, // c
							-padding, height // d
						};
					}
					
					// The four point pairs give a perspective mapping. It is built from the width
					// and height passed in and then applied to the whole decoded bitmap.
					matrix.setPolyToPoly(src, 0, dst, 0, 4);
					
					// Passing true filters the warped pixels so the slanted edges look smooth.
					Bitmap bitmap =
						Bitmap.createBitmap(
							sourceBitmap,
							0, 0,
							sourceBitmap.getWidth(), sourceBitmap.getHeight(),
							matrix,
							true);
					Drawable drawable =
						new BitmapDrawable(context.getResources(), bitmap);
					frames.add(drawable);
				}
				// ready is set only after every frame has been added, so getFrame keeps returning
				// null until the list is complete.
				loading = false;
				ready = true;
			}
		}.start();
	}
}
