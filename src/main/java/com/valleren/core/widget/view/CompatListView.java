package com.valleren.core.widget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * ListView that takes part in nested scrolling, so it can scroll inside a CoordinatorLayout
 * (collapsing AppBarLayout).
 */
public class CompatListView extends ListView {

	public CompatListView(Context context) {
		super(context);
		setNestedScrollingEnabled(true);
	}

	public CompatListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setNestedScrollingEnabled(true);
	}

	public CompatListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setNestedScrollingEnabled(true);
	}
}
