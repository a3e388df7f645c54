/*
 * Declares only the two ViewPager constructors and overrides nothing, so it behaves exactly like a
 * ViewPager.
 */
package com.valleren.core.widget.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class NoScrollByTouchViewPager extends ViewPager {

	public NoScrollByTouchViewPager(Context context) {
		super(context);
	}

	public NoScrollByTouchViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
