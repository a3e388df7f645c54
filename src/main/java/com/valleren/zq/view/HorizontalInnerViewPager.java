/*
 * A pager meant to sit inside a parent that scrolls vertically. It keeps the parent from taking
 * the touch stream while a swipe looks horizontal, and gives it back once the finger moves mostly
 * vertically. Touches are handled only after setPageCount has been given more than one page.
 */
package com.valleren.zq.view;

import android.content.Context;
import android.graphics.PointF;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class HorizontalInnerViewPager extends ViewPager {

	private PointF downPoint = new PointF();
	private PointF movePoint = new PointF();
	/**
	 * Both thresholds are raw pixels, compared against MotionEvent coordinates.
	 */
	private final int horizontalSlop = 10, verticalSlop = 10;
	private boolean horizontalDrag = false;
	private int pageCount = 0;

	public HorizontalInnerViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (pageCount > 1) {

			movePoint.x = ev.getX();
			movePoint.y = ev.getY();

			// A reset point of 0 marks it as unset, so the next move event re-seeds it.
			if (ev.getAction() == MotionEvent.ACTION_CANCEL || ev.getAction() == MotionEvent.ACTION_UP) {
				downPoint.x = 0;
				downPoint.y = 0;
			}

			if (ev.getAction() == MotionEvent.ACTION_DOWN) {
				downPoint.x = ev.getX();
				downPoint.y = ev.getY();
				// Each gesture starts with the parent barred from intercepting and the drag flag
				// cleared.
				getParent().requestDisallowInterceptTouchEvent(true);
				horizontalDrag = false;
			}

			if (!horizontalDrag) { // 如果不是横向拖动
				if (ev.getAction() == MotionEvent.ACTION_MOVE) {
					// 第一次初始化点击位置
					if (downPoint.x == 0) {
						downPoint.x = ev.getX();
					}
					if (downPoint.y == 0) {
						downPoint.y = ev.getY();
					}
					float offsetx = movePoint.x - downPoint.x;
					float offsety = movePoint.y - downPoint.y;

					// For example, with dx 4 and dy 12, vertical wins and the parent may
					// intercept. With dx 15 and dy 3, the parent stays out and horizontalDrag is
					// set.
					if (Math.abs(offsetx) > Math.abs(offsety)) { // 左右大于上下
						getParent().requestDisallowInterceptTouchEvent(true);
					} else if (Math.abs(offsety) > verticalSlop) { // 上下大于左右，并且大于最小单位，上下滑动
						getParent().requestDisallowInterceptTouchEvent(false);
					} else { // 不知道是左右还是上下
						getParent().requestDisallowInterceptTouchEvent(true);
					}

					// Once the finger passes 10 px sideways, the drag counts as horizontal until
					// the next down event.
					if (Math.abs(offsetx) > horizontalSlop) {
						horizontalDrag = true;
					}

				}
			} else {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			return super.onTouchEvent(ev);
		}
		// a single page is not swiped at all
		return false;

	}
	
	/**
	 * Must be kept in step with the adapter; the default of 0 makes the pager ignore all touches.
	 */
	public void setPageCount(int count) {
		pageCount = count;
	}

}
