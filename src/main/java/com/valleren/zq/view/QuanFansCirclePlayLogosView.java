/*
 * Variant of QuanGuessTalkLogosView whose children hold a single 25 dp circular logo. It supplies
 * its own fixed values: no swapping, 300 ms, 20 dp between children, 20 dp left padding, no right
 * padding and at most four children.
 */
package com.valleren.zq.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.valleren.core.widget.view.image.CircularImage;
import com.valleren.util.DensityUtil;

public class QuanFansCirclePlayLogosView extends QuanGuessTalkLogosView {
	public QuanFansCirclePlayLogosView(Context context) {
		super(context);
	}

	public QuanFansCirclePlayLogosView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public QuanFansCirclePlayLogosView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected boolean shouldSwap() {
		return false;
	}

	/**
	 * The logo must stay the container's first child, because the inherited bindChildKey loads the
	 * image into child 0.
	 */
	@Override
	protected View createChildView(int i) {
		// LayoutParams
		RelativeLayout container = new RelativeLayout(context);
		FrameLayout.LayoutParams containerParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		container.setLayoutParams(containerParams);

		// head logo
		CircularImage logo = new CircularImage(context);
		RelativeLayout.LayoutParams logoParams = new RelativeLayout.LayoutParams(DensityUtil.dpToPx(context, 25), DensityUtil.dpToPx(context, 25));
		logo.setLayoutParams(logoParams);
		logo.setScaleType(ImageView.ScaleType.CENTER_CROP);
		container.addView(logo);

		return container;
	}

	/**
	 * Does nothing, so the isLoot flag has no effect in this view.
	 */
	@Override
	protected void refreshHighLight(boolean isLoot) {
		
	}

	@Override
	protected long getAnimationDuration() {
		return 300;
	}

	@Override
	protected int getEachChildDistance() {
		return DensityUtil.dpToPx(context, 20);
	}

	@Override
	protected int getWidgetLeftPadding() {
		return DensityUtil.dpToPx(context, 20);
	}

	/**
	 * One more child than the three that QuanGuessTalkLogosView allows.
	 */
	@Override
	protected int getWidgetMaxChildCount() {
		return 4;
	}

	@Override
	protected int getWidgetRightPadding() {
		return DensityUtil.dpToPx(context, 0);
	}
	
}
