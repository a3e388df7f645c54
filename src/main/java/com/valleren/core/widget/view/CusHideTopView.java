/*
 * Wraps a list screen with a top bar. The bar slides in when the user drags down while the list is
 * at its top, and slides out when the user drags up. setup must run before any touch arrives,
 * because dispatchTouchEvent reads topView. dispatchTouchEvent tracks a reference y in lastY and
 * starts show or hide after a 20-pixel drag, while the list's scroll listener keeps atListTop
 * current. Each slide is a 200 ms translation of the bar, and every animation frame scrolls the
 * wrapper so the content moves with the bar. No slide starts while ImListKeys.cleanerView reports
 * that it is showing.
 */
package com.valleren.core.widget.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.valleren.core.controller.ImListKeys;

public class CusHideTopView extends RelativeLayout implements
		Animator.AnimatorListener, ValueAnimator.AnimatorUpdateListener {
	private Context mContext;
	private View topView;
	private ListView listView;
	private boolean atListTop = true;
	private boolean showing = false;
	private LinearLayout wrapperLayout;
	/**
	 * True from the start of a slide until its end, so show and hide do nothing while a slide is
	 * running.
	 */
	private boolean animating = false;
	/**
	 * Set when a slide starts and cleared only on the next ACTION_DOWN, so the rest of the gesture
	 * that started the slide is swallowed.
	 */
	private boolean locked = false;
	/**
	 * The value -1 after ACTION_UP means there is no reference yet, and the first move of the next
	 * drag sets it.
	 */
	private int lastY = 0;
	private boolean hideDisabled = false;

	public CusHideTopView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public CusHideTopView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public CusHideTopView(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		mContext = context;
		setClickable(true);
	}

	public void setup(View topView, View wrapper, ListView listView) {
		this.listView = listView;
		this.topView = topView;
		// The bar starts hidden. The wrapper goes into a new LinearLayout that is added first, so
		// topView, added second, draws above it.
		topView.setVisibility(View.INVISIBLE);

		wrapperLayout = new android.widget.LinearLayout(mContext);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		wrapperLayout.setLayoutParams(lp);
		wrapperLayout.addView(wrapper);
		addView(wrapperLayout);
		addView(topView);

		// Returning false leaves touches to the list's own handling.
		this.listView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});

		this.listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				if (firstVisibleItem == 0) {
					View firstVisibleItemView = CusHideTopView.this.listView.getChildAt(0);
					if (firstVisibleItemView != null) {
						// The list counts as at top only when item 0 is visible and its top lines
						// up with the list's top padding edge. With no children, the previous value is kept.
						if (CusHideTopView.this.listView.getPaddingTop() == firstVisibleItemView.getTop()) {
							atListTop = true;
						} else {
							atListTop = false;
						}
					}
				} else {
					atListTop = false;
				}
			}
		});
	}

	public void setHideEnabled(boolean v) {
		// Passing false sends every touch straight to the children, skipping show and hide.
		hideDisabled = !v;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int y = (int) ev.getY();
		boolean handle = true;
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			// Each new gesture unlocks and takes its start y as the reference.
			locked = false;
			lastY = y;
		}
		// 动画进行中时吞掉事件
		if (locked) {
			return handle;
		}
		// Touches inside the bar's height pass straight through. For example, with a 120 px bar, a
		// touch at y = 80 reaches the children without any show or hide check.
		if (y < topView.getHeight() || hideDisabled) {
			lastY = y;
			handle = super.dispatchTouchEvent(ev);
			return handle;
		}
		if (atListTop && ev.getAction() == MotionEvent.ACTION_MOVE) {
			if (lastY == -1) {
				lastY = y;
			}
			// For example, with lastY 300 and a move to 322, the difference of 22 is at least 20,
			// so the bar shows if it is hidden.
			if (y - lastY >= 20 && !showing) {
				show();
				lastY = y;
			}
		}
		// The reference follows the finger only in the direction that cannot trigger a slide.
		// While showing, lastY tracks the lowest point, so hide fires after 20 px upward from
		// there; while hidden, it tracks the highest point, so a later 20 px drag down can show
		// the bar.
		if ((showing && y > lastY) || (!showing && y < lastY)) {
			lastY = y;
		}
		// Hiding does not require the list to be at its top, so dragging up anywhere below the bar
		// hides it.
		if (lastY - y >= 20 && showing) {
			hide();
			lastY = y;
		}

		if (ev.getAction() == MotionEvent.ACTION_UP) {
			lastY = -1;
		}
		handle = super.dispatchTouchEvent(ev);
		return handle;
	}

	private void show() {
		if (animating) {
			return;
		}
		if (ImListKeys.cleanerView.isShowing()) {
			return;
		}
		animating = true;
		showing = true;
		locked = true;

		// The bar slides from one bar height above its place down to its place.
		float[] offset = { (float) -topView.getHeight(), 0 };
		ObjectAnimator slideMoveAnimation = ObjectAnimator.ofFloat(topView,
				"translationY", offset);
		slideMoveAnimation.setDuration(200);
		slideMoveAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
		slideMoveAnimation.addListener(this);
		slideMoveAnimation.addUpdateListener(this);
		slideMoveAnimation.start();
	}

	private void hide() {
		if (animating) {
			return;
		}
		if (ImListKeys.cleanerView.isShowing()) {
			return;
		}

		animating = true;
		showing = false;
		locked = true;

		float[] offset = { 0, (float) -topView.getHeight() };
		ObjectAnimator slideMoveAnimation = ObjectAnimator.ofFloat(topView,
				"translationY", offset);
		slideMoveAnimation.setDuration(200);
		slideMoveAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
		slideMoveAnimation.addListener(this);
		slideMoveAnimation.addUpdateListener(this);
		slideMoveAnimation.start();
	}

	private void setMarginTop(int top) {
		// For example, with a 120 px bar, an animated value of -120 scrolls the wrapper to 0,
		// where the content sits at its place. A value of 0 scrolls it to -120, which shifts the
		// content down below the bar.
		wrapperLayout.scrollTo(0, -top - topView.getHeight());
	}

	@Override
	public void onAnimationUpdate(ValueAnimator animation) {
		setMarginTop(((Float) animation.getAnimatedValue()).intValue());
	}

	@Override
	public void onAnimationCancel(Animator animation) {
	}

	@Override
	public void onAnimationEnd(Animator animation) {
		if (!showing) {
			// The bar becomes invisible only after the slide out ends, so it stays visible while
			// it moves.
			topView.setVisibility(View.INVISIBLE);
		}
		animating = false;
	}

	@Override
	public void onAnimationRepeat(Animator animation) {
	}

	@Override
	public void onAnimationStart(Animator animation) {
		// The bar becomes visible as the show slide begins, while it is still one bar height above
		// its place.
		if (showing) {
			topView.setVisibility(View.VISIBLE);
		}
	}
}
