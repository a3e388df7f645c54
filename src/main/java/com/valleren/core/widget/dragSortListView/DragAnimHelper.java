/*
 * Shows a bitmap copy of a dragged list child in a plain View and places that copy by its centre
 * point. animateFloatView snapshots and sizes the copy over the child, then either animates an
 * extra delta from the child's centre to the touch point or keeps that gap as a fixed remainder.
 * moveFloatView follows later moves, and animateFloatTo slides the centre onto a target child
 * before running the given listener. Every position change ends in updateFloatLayout.
 */
package com.valleren.core.widget.dragSortListView;

import android.animation.AnimatorListenerAdapter;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

/**
 * 拖动的控制，--添加动画
 */
public class DragAnimHelper {
	private View mFloatView;// 实际的操作View
	/**
	 * Centre point the float view follows, before the offset and animated delta are added.
	 */
	private float mCurrentX;
	private float mCurrentY;
	private float mOffsetX;
	private float mOffsetY;
	private boolean mHorizontalEnabled = true;// 是否可以在x轴拖拽
	private boolean mAnimateEnabled = true;// 是否使用动画
	/**
	 * Gap kept between the child's centre and the touch point when animation is off; zero when it
	 * is on, so the view sits right on the touch.
	 */
	private float mRemainingX;
	private float mRemainingY;
	/**
	 * Extra delta during the start animation, going from (child centre minus touch) down to 0.
	 */
	private float mAnimDx;
	private float mAnimDy;

	public DragAnimHelper(Context context) {
		// Starts hidden (GONE); getFloatView exposes it so it can be attached to a container.
		mFloatView = new View(context);
		hideFloatView();
	}

	/**
	 * Sets the horizontal start-animation offset and updates the float view's position.
	 */
	void setAnimationDx(float animationDx) {
		mAnimDx = animationDx;
		updateFloatLayout();
	}

	void moveFloatView(float dx, float dy) {
		// Example with animation off: child centre 100 and touch 140 give a remainder of -40, so
		// moveFloatView(150, …) puts the centre at 110.
		mCurrentX = mRemainingX + dx;
		mCurrentY = mRemainingY + dy;
		updateFloatLayout();
	}

	/** 开始拖动 */
	public void onFloatStart(View floatView) {

	}

	void animateFloatView(View childView, float x, float y) {
		showFloatView();
		copyViewAsBackground(childView, mFloatView);
		// Measuring now sets getMeasuredWidth/Height, which the start-point formula and
		// updateFloatLayout read right away.
		matchViewSize(childView, mFloatView);
		onFloatStart(mFloatView);
		// 获取float起始位置
		float fromX = childView.getX() - (mFloatView.getMeasuredWidth() - childView.getMeasuredWidth()) / 2
				+ mFloatView.getMeasuredWidth() / 2;
		float fromY = childView.getY() - (mFloatView.getMeasuredHeight() - childView.getMeasuredHeight()) / 2
				+ mFloatView.getMeasuredHeight() / 2;

		if (mAnimateEnabled) {
			mRemainingX = 0;
			mRemainingY = 0;
			// With the delta set next, the view first appears at (x + (fromX - x)) = fromX, over
			// the child. It then moves to the touch point as the delta falls to 0.
			moveFloatView(x, y);
			setAnimationDx(fromX - x);
			setAnimationDY(fromY - y);
			ValueAnimator floatAnimator = ValueAnimator.ofPropertyValuesHolder(
					PropertyValuesHolder.ofFloat("AnimationDx", mAnimDx, 0),
					PropertyValuesHolder.ofFloat("AnimationDY", mAnimDy, 0));
			floatAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					mAnimDx = (Float) animation.getAnimatedValue("AnimationDx");
					// Sets the x delta directly and then the y delta through the setter, so each
					// frame runs a single layout with both values.
					setAnimationDY((Float) animation.getAnimatedValue("AnimationDY"));
				}
			});
			floatAnimator.setInterpolator(new DecelerateInterpolator());
			floatAnimator.setDuration(250);
			floatAnimator.start();
		} else {
			mRemainingX = fromX - x;
			mRemainingY = fromY - y;
			moveFloatView(x, y);
		}
	}

	void animateFloatTo(View childView, AnimatorListenerAdapter listener) {
		onFloatEnd(mFloatView);
		// The float view keeps the dragged child's size, so this gives the target child's centre
		// even when the target is a different size.
		float fromX = childView.getX() - (mFloatView.getMeasuredWidth() - childView.getMeasuredWidth()) / 2
				+ mFloatView.getMeasuredWidth() / 2;
		float fromY = childView.getY() - (mFloatView.getMeasuredHeight() - childView.getMeasuredHeight()) / 2
				+ mFloatView.getMeasuredHeight() / 2;
		ValueAnimator floatAnimator = ValueAnimator.ofPropertyValuesHolder(
				PropertyValuesHolder.ofFloat("X", mCurrentX, fromX), PropertyValuesHolder.ofFloat("Y", mCurrentY, fromY));
		floatAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				mCurrentX = (Float) animation.getAnimatedValue("X");
				mCurrentY = (Float) animation.getAnimatedValue("Y");
				updateFloatLayout();
			}
		});
		floatAnimator.setInterpolator(new DecelerateInterpolator());
		floatAnimator.setDuration(250);
		floatAnimator.addListener(listener);
		floatAnimator.start();
	}

	/** 拖动结束 */
	public void onFloatEnd(View floatView) {

	}

	public void copyViewAsBackground(View src, View target) {
		// Uses the laid-out width and height. Bitmap.createBitmap throws IllegalArgumentException
		// if either is 0.
		Bitmap b = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		src.draw(c);
		// setBackground exists only from API 16; older versions use the deprecated
		// setBackgroundDrawable.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
			target.setBackground(new BitmapDrawable(src.getResources(), b));
		else
			target.setBackgroundDrawable(new BitmapDrawable(src.getResources(), b));
	}

	public void matchViewSize(View src, View target) {
		target.setLayoutParams(new FrameLayout.LayoutParams(src.getMeasuredWidth(), src.getMeasuredHeight()));
		target.measure(View.MeasureSpec.makeMeasureSpec(src.getMeasuredWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(src.getMeasuredHeight(), View.MeasureSpec.EXACTLY));
	}

	void setHorizontalEnabled(boolean mHEnabled) {
		this.mHorizontalEnabled = mHEnabled;
	}

	boolean isHorizontalEnabled() {
		return this.mHorizontalEnabled;
	}

	/**
	 * Sets the vertical start-animation offset and updates the float view's position.
	 */
	void setAnimationDY(float animationDy) {
		this.mAnimDy = animationDy;
		updateFloatLayout();
	}

	void setOffset(float x, float y) {
		this.mOffsetX = x;
		this.mOffsetY = y;
		updateFloatLayout();
	}

	void setAnimateEnabled(boolean mAnimateEnabled) {
		this.mAnimateEnabled = mAnimateEnabled;
	}

	boolean isAnimateEnabled() {
		return mAnimateEnabled;
	}

	View getFloatView() {
		return mFloatView;
	}

	void showFloatView() {
		mFloatView.setVisibility(View.VISIBLE);
	}

	void hideFloatView() {
		mFloatView.setVisibility(View.GONE);
	}

	float getCurrentX() {
		return mCurrentX;
	}

	float getCurrentY() {
		return mCurrentY;
	}

	void updateFloatLayout() {
		if (mHorizontalEnabled) {
			// When horizontal drag is off, X is left unchanged, so the view only moves vertically.
			// Subtracting half the size turns the centre point into the top-left corner.
			mFloatView.setX(mCurrentX + mOffsetX + mAnimDx - mFloatView.getMeasuredWidth() / 2);
		}
		mFloatView.setY(mCurrentY + mOffsetY + mAnimDy - mFloatView.getMeasuredHeight() / 2);
		mFloatView.invalidate();
	}

}
