/*
 * Builds the children of an AbsLootPlayWidget as 30 dp circular avatars, each with a 30 dp
 * circular overlay stacked on top in a RelativeLayout. bindChildKey loads an image for a key into
 * the avatar. resetScale hides the overlay and gives the avatar a white 1 dp border, and
 * enlargeView shows the overlay again. The remaining overrides return fixed values: swapping on,
 * 300 ms, 25 dp between children, no padding and at most three children.
 */
package com.valleren.zq.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.valleren.core.widget.view.image.CircularImage;
import com.valleren.util.DensityUtil;
import com.valleren.util.ImageLoader;
import com.valleren.util.ImageUrls;
import com.valleren.zq.R;

public class QuanGuessTalkLogosView extends AbsLootPlayWidget {
	public QuanGuessTalkLogosView(Context context) {
		super(context);
	}

	public QuanGuessTalkLogosView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public QuanGuessTalkLogosView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Add order matters: the avatar is child 0 and the overlay is child 1, and these are the
	 * positions the other overrides use to find them.
	 */
	@Override
	protected View createChildView(int i) {
		// LayoutParams
		RelativeLayout container = new RelativeLayout(context);
		FrameLayout.LayoutParams containerParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		container.setLayoutParams(containerParams);

		// head logo
		CircularImage logo = new CircularImage(context);
		RelativeLayout.LayoutParams logoParams = new RelativeLayout.LayoutParams(DensityUtil.dpToPx(context, 30), DensityUtil.dpToPx(context, 30));
		logo.setLayoutParams(logoParams);
		logo.setScaleType(ImageView.ScaleType.CENTER_CROP);
		container.addView(logo);

		// overlay
		CircularImage overlay = new CircularImage(context);
		RelativeLayout.LayoutParams overlayParams = new RelativeLayout.LayoutParams(DensityUtil.dpToPx(context, 30), DensityUtil.dpToPx(context, 30));
		overlay.setLayoutParams(overlayParams);
		overlay.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// The overlay's image is set once here; the later hooks only toggle its visibility.
		overlay.setImageResource(R.drawable.colorful_circle_25dp);
		container.addView(overlay);

		return container;
	}

	@Override
	protected void bindChildKey(View v, String key) {
		ImageView iv = (ImageView) ((ViewGroup) v).getChildAt(0);
		// The key goes through ImageUrls.normalizeSuffix before the shared ImageLoader displays it
		// in the avatar.
		ImageLoader.getInstance().display(context, iv, ImageUrls.normalizeSuffix(key));
	}

	@Override
	protected boolean shouldSwap() {
		return true;
	}

	/**
	 * enlargeView only makes the overlay visible, so the border set here stays on the avatar
	 * afterwards.
	 */
	@Override
	protected void resetScale(View v) {
		((ViewGroup) v).getChildAt(1).setVisibility(View.GONE);
		((CircularImage) ((ViewGroup) v).getChildAt(0)).setBorderWidth((float) DensityUtil.dpToPx(context, 1));
		((CircularImage) ((ViewGroup) v).getChildAt(0)).setBorderColor(context.getResources().getColor(R.color.white));
	}

	@Override
	protected void enlargeView(View v) {
		((ViewGroup) v).getChildAt(1).setVisibility(View.VISIBLE);
	}

	@Override
	protected long getAnimationDuration() {
		return 300;
	}

	@Override
	protected int getEachChildDistance() {
		return DensityUtil.dpToPx(context, 25);
	}

	@Override
	protected int getWidgetLeftPadding() {
		return 0;
	}

	@Override
	protected int getWidgetMaxChildCount() {
		return 3;
	}

	@Override
	protected int getWidgetRightPadding() {
		return DensityUtil.dpToPx(context, 0);
	}
	
}
