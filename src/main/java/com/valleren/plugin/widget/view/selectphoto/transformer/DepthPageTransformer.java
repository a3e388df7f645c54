package com.valleren.plugin.widget.view.selectphoto.transformer;

import android.annotation.SuppressLint;
import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * The NewApi lint check is suppressed because the transform sets alpha, translation and scale
 * properties on the page.
 */
@SuppressLint("NewApi")
public class DepthPageTransformer implements ViewPager.PageTransformer {

	/**
	 * This is the smallest scale a page reaches. It is hit at position 1, where the page has fully
	 * faded out.
	 */
	private static float minScale = 0.75f;

	@Override
	public void transformPage(View view, float position) {

		int pageWidth = view.getWidth();

		if (position < -1) { // [-Infinity,-1)
			// This page is way off-screen to the left.
			view.setAlpha(0f);

		} else if (position <= 0) { // [-1,0]
			// Use the default slide transition when
			// moving to the left page
			view.setAlpha(1f);
			// Pages are reused, so the translation and scale from the (0,1] branch must be reset
			// here. Otherwise a page coming back to the left would keep them.
			view.setTranslationX(0f);
			view.setScaleX(1f);
			view.setScaleY(1f);

		} else if (position <= 1) { // (0,1]
			// Fade the page out.
			view.setAlpha(1 - position);

			// Counteract the default slide transition
			view.setTranslationX(pageWidth * -position);

			// Scale the page down (between minScale and 1)
			float scaleFactor = minScale
					+ (1 - minScale) * (1 - Math.abs(position));
			// For example, position 0.5 gives 0.75 + 0.25 * 0.5 = 0.875 on both axes.
			view.setScaleX(scaleFactor);
			view.setScaleY(scaleFactor);

		} else { // (1,+Infinity]
			// This page is way off-screen to the right.
			view.setAlpha(0f);
		}
	}
}
