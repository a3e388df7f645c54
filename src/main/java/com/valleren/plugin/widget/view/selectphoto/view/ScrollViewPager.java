/*
 * View pager whose swipe paging can be switched off with setEnableTouchScroll. When it is off, the
 * pager intercepts every touch and then refuses it, so neither the pager nor its pages react.
 */
package com.valleren.plugin.widget.view.selectphoto.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class ScrollViewPager extends ViewPager {

	/**
	 * Starts true, so the pager behaves as a normal ViewPager until it is disabled.
	 */
	private boolean enableTouchScroll = true;

	public ScrollViewPager(Context context) {
		super(context);
	}

	public ScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// An IllegalArgumentException thrown by the parent's interception is swallowed and
		// reported as not intercepted, so the event still reaches the child pages.
		if (this.enableTouchScroll) {
			try {
				return super.onInterceptTouchEvent(ev);
			} catch (IllegalArgumentException e) {

			}
			return false;
		}
		// When disabled, claiming the event keeps it from the child pages, and onTouchEvent then
		// returns false for it.
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return this.enableTouchScroll ? super.onTouchEvent(ev) : false;
	}

	@Override
	public void setAdapter(PagerAdapter adapter) {
		super.setAdapter(adapter);
	}

	public void setEnableTouchScroll(boolean enableTouchScroll) {
		this.enableTouchScroll = enableTouchScroll;
	}
}
