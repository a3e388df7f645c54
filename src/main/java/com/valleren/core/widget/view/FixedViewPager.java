package com.valleren.core.widget.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager of the face panels. While an item is long pressed (its preview showing) the pages do
 * not turn; touch errors of the platform pager on multi-touch are swallowed.
 */
public class FixedViewPager extends ViewPager {
	private boolean longClicked;

	public FixedViewPager(Context context) {
		super(context);
	}

	public FixedViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setLongClicked(boolean longClicked) {
		this.longClicked = longClicked;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (longClicked) {
			return false;
		}
		try {
			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (longClicked) {
			return false;
		}
		try {
			return super.onTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			return false;
		}
	}
}
