/*
 * Keeps a queue of views and flips to the next one on each fling, sliding the current view out in
 * the fling direction while cross-fading to the next. setSrcDataView must run first, because it
 * fills the queue and shows the first view. Touches reach flip through the GestureDetector fed by
 * onTouchEvent. The roates flag is set when the slide starts and cleared when it ends, and while
 * it is set, flings are dropped. When the queue is empty, a fling calls the finish listener
 * instead of animating.
 */
package com.valleren.core.widget.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.ArrayList;

public class CusFlipPager extends RelativeLayout implements
		Animator.AnimatorListener, GestureDetector.OnGestureListener {

	public interface OnFinishFlippingListener {
		void onFinishFlipping();
	}

	private Context mContext;
	private ObjectAnimator translate;
	
	private ObjectAnimator alpha2;

	private AnimatorSet as;

	private View currentView;
	private View nextView;
	private ArrayList<View> maps = new ArrayList<View>();
	private boolean noSrcData = false;
	private GestureDetector gestureDetector;
	private OnFinishFlippingListener onFinishFlippingListener;
	/**
	 * True while a slide animation runs, so flings are ignored until it ends.
	 */
	private boolean roates = false;

	public CusFlipPager(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public CusFlipPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	// 0：向上，1：向下，2：向左，3：向右
	private int getFlipDirection(float vx, float vy) {
		// Ties count as horizontal. For example, vx = -900 and vy = 300 give 2 (left), vx = 100
		// and vy = -400 give 0 (up), and zero velocities give 3.
		if (Math.abs(vx) >= Math.abs(vy)) {
			if (vx < 0) {
				// 向左滑动
				return 2;

			} else {
				// 向右滑动
				return 3;
			}
		} else {
			if (vy < 0) {
				return 0;
			} else {
				return 1;
			}
		}
	}

	private void flip(int flipDirection) {
		/* 碎片没有了 */
		if (maps.isEmpty())
			noSrcData = true;

		int w = getWidth();
		int h = getHeight();

		if (!noSrcData) {
			nextView = maps.remove(0);
			// The next view is inserted just below the last child, which is the current view, so
			// the current view stays on top while it slides and fades.
			addView(nextView, getChildCount() - 1);
			// 创建一个属性集合
			as = new AnimatorSet();
			// The fades take 800 ms and the slide takes 1000 ms, so the next view is fully shown
			// before the old one has left.
			ObjectAnimator alpha1 = ObjectAnimator.ofFloat(currentView,
					"alpha", 1, 0).setDuration(800);
			alpha2 = ObjectAnimator.ofFloat(nextView, "alpha", 0,
					1).setDuration(800);

			switch (flipDirection) {
			case 0:

				translate = ObjectAnimator.ofFloat(currentView,
						"translationY", 0, -h).setDuration(1000);
				// Only the slide carries this listener, so the start and end handling runs once
				// per flip.
				translate.addListener(this);
				as.playTogether(translate, alpha1, alpha2);
				as.start();
				break;
			case 1:

				translate = ObjectAnimator.ofFloat(currentView,
						"translationY", 0, h).setDuration(1000);
				translate.addListener(this);
				as.playTogether(translate, alpha1, alpha2);
				as.start();
				break;
			case 2:

				translate = ObjectAnimator.ofFloat(currentView,
						"translationX", 0, -w).setDuration(1000);
				translate.addListener(this);
				as.playTogether(translate, alpha1, alpha2);
				as.start();
				break;
			case 3:

				translate = ObjectAnimator.ofFloat(currentView,
						"translationX", 0, w).setDuration(1000);
				translate.addListener(this);
				as.playTogether(translate, alpha1, alpha2);
				as.start();
				break;
			default:
				break;
			}
		} else {

			// With nothing left to show, no animation runs and the listener is told right away.
			if (onFinishFlippingListener != null)
				onFinishFlippingListener.onFinishFlipping();
		}

	}

	/**
	 * The list must hold at least one view, or remove(0) throws IndexOutOfBoundsException. Its
	 * first view becomes current and the rest wait in the queue.
	 */
	public void setSrcDataView(ArrayList<View> list) {
		maps.clear();
		maps.addAll(list);
		noSrcData = false;
		currentView = maps.remove(0);
		addView(currentView);
	}

	private void init(Context context) {
		mContext = context;
		gestureDetector = new GestureDetector(context, this);
	}

	@Override
	public void onAnimationCancel(Animator animation) {

	}

	/**
	 * The slid-out view is removed and the next view becomes current. Clearing roates lets the
	 * following fling start a new flip.
	 */
	@Override
	public void onAnimationEnd(Animator animation) {
		roates = false;
		if (animation == translate && noSrcData) {
			if (onFinishFlippingListener != null)
				onFinishFlippingListener.onFinishFlipping();
		}
		removeView(currentView);
		currentView = nextView;
	}

	@Override
	public void onAnimationRepeat(Animator animation) {

	}

	@Override
	public void onAnimationStart(Animator animation) {
		roates = true;
	}

	/**
	 * Returning true on down lets the detector follow the rest of the gesture, so it can report
	 * the fling.
	 */
	@Override
	public boolean onDown(MotionEvent e) {
		return true;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		if (!roates) {
			flip(getFlipDirection(velocityX, velocityY));
		}
		return true;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every touch goes to the detector, whose listener methods above decide whether a fling
		// flips.
		return gestureDetector.onTouchEvent(event);
	}

	public void setOnFinishFlippingListener(
			OnFinishFlippingListener onFinishFlippingListener) {
		this.onFinishFlippingListener = onFinishFlippingListener;
	}

}
