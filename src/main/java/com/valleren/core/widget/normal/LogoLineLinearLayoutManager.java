/*
 * Provides a LinearLayoutManager subclass whose constructors and child layout all delegate
 * directly to the support library base class, adding no behavior of its own.
 */
package com.valleren.core.widget.normal;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class LogoLineLinearLayoutManager extends LinearLayoutManager {

	public LogoLineLinearLayoutManager(Context context) {
		super(context);
	}

	public LogoLineLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
		super(context, orientation, reverseLayout);
	}

	public LogoLineLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	/**
	 * Overrides layout only to call the base implementation, so children are laid out exactly as a
	 * plain LinearLayoutManager would lay them out.
	 */
	@Override
	public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
		super.onLayoutChildren(recycler, state);
	}

}
