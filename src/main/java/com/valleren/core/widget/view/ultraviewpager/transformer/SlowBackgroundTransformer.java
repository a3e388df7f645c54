/*
 * Gives pages a parallax background: the last direct ImageView child of each visible page is
 * shifted against the scroll by half the page's offset, so it seems to move at half speed.
 */
package com.valleren.core.widget.view.ultraviewpager.transformer;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public class SlowBackgroundTransformer extends BasePageTransformer {

	private float parallaxFactor = .5f;

	public SlowBackgroundTransformer() {
	}

	/**
	 * Pages that are not ViewGroups, or that have no ImageView child, are left unchanged.
	 */
	private void translateBackground(View viewContainer, float position) {
		ImageView background = null;
		if (viewContainer instanceof ViewGroup) {
			ViewGroup parent = (ViewGroup) viewContainer;
			for (int i = 0; i < parent.getChildCount(); i++) {
				View child = parent.getChildAt(i);
				if (child instanceof ImageView) {
					background = (ImageView) child;
				}
			}
		}
		if (background != null) {
			// For example, width 1000 and position 0.4 give a translation of -200 px.
			float translationFactor = viewContainer.getWidth() * position * parallaxFactor;
			background.setTranslationX(-translationFactor);
		}
	}

	@Override
	public void transformOffscreen(View page, float position) {

	}

	@Override
	public void transformLeft(View page, float position) {
		translateBackground(page, position);
	}

	@Override
	public void transformRight(View page, float position) {
		translateBackground(page, position);
	}
}
