/*
 * Rotates each visible page about its vertical axis, pivoting on the edge it shares with its
 * neighbour so that adjacent pages turn like cube faces; for example, position -0.5 gives -15
 * degrees.
 */
package com.valleren.core.widget.view.ultraviewpager.transformer;

import android.view.View;

public class CubePageTransformer  extends BasePageTransformer {

	private float maxAngle=30;

	@Override
	public void transformOffscreen(View page, float position) {
	}

	@Override
	public void transformLeft(View page, float position) {
		page.setPivotX(page.getMeasuredWidth());
		page.setPivotY(page.getMeasuredHeight() * 0.5f);
		page.setRotationY(maxAngle * position);
	}

	@Override
	public void transformRight(View page, float position) {
		page.setPivotX(0f);
		page.setPivotY(page.getMeasuredHeight() * 0.5f);
		page.setRotationY(maxAngle * position);
	}
}
