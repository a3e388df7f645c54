/*
 * A FrameLayout that takes over an activity's decor content so that a rightward drag starting near
 * the left edge slides the content aside and, once released past a quarter of the width, finishes
 * the activity. attachToActivity must run first: it stores the activity and moves the decor's
 * first child under this layout. Touch handling is split between two methods.
 * onInterceptTouchEvent records the down point and claims edge drags. onTouchEvent asks
 * ActivityViewUtil to make the window translucent, scrolls only after the listener sets canSwipe,
 * and on release starts a Scroller. computeScroll then applies each Scroller step and either
 * finishes the activity or restores the opaque window.
 */
package com.valleren.core.widget.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Scroller;

import com.valleren.core.AppResources;
import com.valleren.util.ActivityViewUtil;
import com.valleren.util.DensityUtil;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class SwipeBackLayout extends FrameLayout {
	private static final String tag = SwipeBackLayout.class.getSimpleName();
	private View contentView;
	private Scroller scroller;
	private int touchSlop;
	private int width;
	/**
	 * Quarter of the screen width in pixels; a drag counts as an edge swipe only if it starts at
	 * or left of this x.
	 */
	private int edgeThreshold;
	/**
	 * Chosen on ACTION_UP and read by computeScroll when the Scroller ends: true finishes the
	 * activity, false resets the window.
	 */
	private boolean finishing;
	private Activity activity;
	private List<ViewPager> viewPagers = new LinkedList<ViewPager>();
	public boolean shadowEnabled = true;
	private Drawable shadowDrawable;
	/**
	 * True once setTranslucent has been requested for the current cycle; computeScroll clears it
	 * after a scroll-back so the next gesture requests it again.
	 */
	private boolean slideRegistered = false;
	private boolean swiping;
	private int downX;
	private int downY;
	private int lastX;
	private TranslucentListener swipeListener;
	/**
	 * Stays false until the translucency listener fires, and scrolling in onTouchEvent is skipped
	 * while it is false.
	 */
	private boolean canSwipe = false;

	public SwipeBackLayout(Context context) {
		this(context, null, 0);
	}

	public SwipeBackLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SwipeBackLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		this.scroller = new Scroller(context);
		// For example, a 1080 px wide screen gives a threshold of 270.
		this.edgeThreshold = (int) (((float) getScreenSize(context)[0] / 4.00f));

		// shadowEnabled is initialised to true before the constructor body runs, so the default
		// shadow is loaded here.
		if (shadowEnabled) {
			shadowDrawable = ContextCompat.getDrawable(context.getApplicationContext(), AppResources.CalendarResources.swipe_back_shadow);
		}
		this.swipeListener = new TranslucentListener() {
			@Override
			public void onTranslucentComplete() {
				canSwipe = true;
			}
		};
	}

	/**
	 * Compares the raw screen coordinates of the event with each pager's on-screen bounds and
	 * returns the first pager that contains them, or null.
	 */
	private ViewPager findTouchedViewPager(List<ViewPager> viewPagers, MotionEvent ev) {
		if (viewPagers == null || viewPagers.size() == 0) {
			return null;
		}
		Rect rect = new Rect();
		int[] location = new int[2];

		for (ViewPager pager : viewPagers) {
			pager.getLocationOnScreen(location);
			rect.set(location[0], location[1], location[0] + pager.getWidth(), location[1] + pager.getHeight());
			if (rect.contains((int) ev.getRawX(), (int) ev.getRawY())) {
				return pager;
			}
		}

		return null;
	}

	private void scrollOut() {
		// scrollX is negative while the content is dragged right. With width 1080 and scrollX
		// -300, dx is 780, so the content moves a further 780 px plus 15 dp past the right edge
		// over 780 ms.
		int dx = width + contentView.getScrollX();
		scroller.startScroll(contentView.getScrollX(), 0, -dx - DensityUtil.dipToPx(getContext(), 15.0F), 0, Math.abs(dx));
		postInvalidate();
	}

	/**
	 * Depth-first search that appends to output; it does not descend into a ViewPager, so pagers
	 * nested inside one are not collected.
	 */
	private void collectViewPagers(List<ViewPager> output, ViewGroup parent) {
		int childCount = parent.getChildCount();
		View v;

		for (int i = 0; i < childCount; i++) {
			v = parent.getChildAt(i);
			if (v instanceof ViewPager) {
				output.add((ViewPager) v);
			} else if (v instanceof ViewGroup) {
				collectViewPagers(output, (ViewGroup) v);
			}
		}
	}

	private void scrollBack() {
		// Animates scrollX back to 0 over |scrollX| ms; for example, -200 takes 200 ms.
		int dx = contentView.getScrollX();
		scroller.startScroll(contentView.getScrollX(), 0, -dx, 0, Math.abs(dx));
		postInvalidate();
	}

	private void setContentView(View v) {
		// Stores the parent of the given view, which after attachToActivity's addView is this
		// layout.
		this.contentView = (View) v.getParent();
	}

	/**
	 * 由activity调用 ,将view和本控件附加到指定的Activity
	 * 
	 * @param activity
	 */
	public void attachToActivity(Activity activity) {
		this.activity = activity;
		ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
		ViewGroup decorChild = (ViewGroup) decorView.getChildAt(0);
		// White background keeps the content opaque while the window is translucent during a
		// swipe.
		decorChild.setBackgroundColor(Color.WHITE);
		// The child must leave the decor before addView, because a view that already has a parent
		// makes addView throw IllegalStateException.
		decorView.removeView(decorChild);
		this.addView(decorChild);
		setContentView(decorChild);
		decorView.addView(this);
	}

	public int[] getScreenSize(Context context) {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		return new int[] { dm.widthPixels, dm.heightPixels };
	}

	@Override
	public void computeScroll() {
		// Each frame applies the Scroller position and posts another redraw. When the scroll ends
		// without finishing, translucency is removed and both flags are reset.
		if (scroller.computeScrollOffset()) {
			contentView.scrollTo(scroller.getCurrX(), scroller.getCurrY());
			postInvalidate();
			if (scroller.isFinished() && this.finishing) {
				activity.finish();
			} else if (scroller.isFinished() && !this.finishing) {
				ActivityViewUtil.exitTranslucent(activity);
				slideRegistered = false;
				canSwipe = false;
			}
		}
	}

	public void setActTranslucent(boolean istranslucent) {
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (shadowDrawable != null && contentView != null) {
			// The shadow is a strip as wide as its intrinsic width that ends at contentView's left
			// edge and starts below the status bar; getContext() must be an Activity here or the
			// cast throws.
			int left = contentView.getLeft() - shadowDrawable.getIntrinsicWidth();
			int right = left + shadowDrawable.getIntrinsicWidth();
			int top = contentView.getTop() + ActivityViewUtil.getStatusBarHeight((Activity) getContext());
			int bottom = contentView.getBottom();
			shadowDrawable.setBounds(left, top, right, bottom);
			shadowDrawable.draw(canvas);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		ViewPager viewPager = findTouchedViewPager(viewPagers, event);
		// in this case we must deliver the touch event to the view pager ,or
		// else conflicts happens.
		if (viewPager != null && viewPager.getCurrentItem() != 0) {
			// A pager on page 0 does not take this branch, so an edge swipe over it can still be
			// claimed.
			return super.onInterceptTouchEvent(event);
		}

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// lastX starts at the down point so the first MOVE in onTouchEvent measures its step
			// from there.
			downX = lastX = (int) event.getRawX();
			downY = (int) event.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Only a rightward drag starting within edgeThreshold, longer than touchSlop, with vertical
			// drift under touchSlop, is intercepted. Other drags stay with the children.
			if (downX <= edgeThreshold && (int) event.getRawX() - downX > touchSlop * 1.0F && Math.abs((int) event.getRawY() - downY) < touchSlop * 1.0F) {
				return true;
			}
			break;
		}

		return super.onInterceptTouchEvent(event);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Width and the pager list are refreshed only on layout passes that report a change.
		if (changed) {
			this.width = getWidth();
			collectViewPagers(viewPagers, this);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (!slideRegistered) {
				ActivityViewUtil.setTranslucent(activity, this.swipeListener);
				slideRegistered = true;
			}
			break;
		case MotionEvent.ACTION_UP:
			swiping = false;
			// Releasing with at least a quarter of the width revealed finishes the activity; with
			// width 1080, scrollX must be -270 or lower.
			if (contentView.getScrollX() <= -width / 4) {
				this.finishing = true;
				scrollOut();
			} else {
				scrollBack();
				this.finishing = false;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			int xPosition = (int) event.getRawX();
			// Positive when the finger moved left since the last event, negative when it moved
			// right.
			int dx = lastX - xPosition;

			if (!slideRegistered) {
				ActivityViewUtil.setTranslucent(activity, this.swipeListener);
				slideRegistered = true;
			}
			lastX = xPosition;

			// Once swiping is true it stays true for the gesture, until ACTION_UP clears it.
			if (downX > edgeThreshold) {
				swiping = false;
			} else if (xPosition - downX > touchSlop && Math.abs((int) event.getRawY() - downY) < touchSlop) {
				swiping = true;
			}

			// handle scroll action
			if (xPosition - downX >= 0) {
				if (swiping && canSwipe) {
					// Clamps so scrollX never goes above 0: with scrollX -50 and dx 80 the sum is
					// 30, so it scrolls by 50 and lands at 0; a rightward step of dx -20 simply
					// scrolls by -20.
					contentView.scrollBy(contentView.getScrollX() + dx > 0 ? -contentView.getScrollX() : dx, 0);
				}
			}
			// 向左拖动，撤销之前的滑动行为
			if (xPosition - downX < 0) {
				if (swiping && canSwipe) {
					// 这个计算式，可以得到xPosition-downX变化到0是连续变化的
					int scrollx = -xPosition + downX;
					// Same clamp: with scrollX -10 and scrollx 30 the sum 20 is positive, so it
					// scrolls by 10 to rest at 0.
					contentView.scrollBy(contentView.getScrollX() + scrollx > 0 ? -contentView.getScrollX() : scrollx, 0);
				}
			}
			break;
		}
		return true;
	}

	/**
	 * 设置阴影
	 * 
	 * @param shadowDrawable
	 */
	public void setShadowDrawable(Drawable shadowDrawable) {
		// Passing null restores the default shadow resource instead of removing the shadow.
		if (shadowDrawable == null) {
			this.shadowDrawable = ContextCompat.getDrawable(getContext().getApplicationContext(), AppResources.CalendarResources.swipe_back_shadow);
		} else {
			this.shadowDrawable = shadowDrawable;
		}
	}

}
