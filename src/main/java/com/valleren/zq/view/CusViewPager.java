/*
 * A ViewPager whose user paging can be turned off with setScanScroll(false). Touch and intercept
 * handling then both return false, while setCurrentItem from code still works.
 */
package com.valleren.zq.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class CusViewPager extends ViewPager{
	/**
	 * Paging by touch is on by default.
	 */
	private boolean scanScrollEnabled = true;
	public CusViewPager(Context context,AttributeSet attrs) {
		super(context,attrs);
	}
	public CusViewPager(Context context) {
		super(context);
	}
	
	@Override
	public void scrollTo(int x, int y) {
		super.scrollTo(x, y);
	}
	
	@Override
	public void setCurrentItem(int item) {
		super.setCurrentItem(item);
	}
	@Override
	public void setCurrentItem(int item, boolean smoothScroll) {
		super.setCurrentItem(item, smoothScroll);
	}
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return scanScrollEnabled ?  super.onTouchEvent(ev) : false;
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Not intercepting leaves the touch events to the child views while paging is off.
		return scanScrollEnabled ? super.onInterceptTouchEvent(ev) : false;
	}
	
	public void setScanScroll(boolean enabled){
		scanScrollEnabled = enabled;
	}
	
}
