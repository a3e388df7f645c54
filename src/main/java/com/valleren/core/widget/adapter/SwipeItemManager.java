package com.valleren.core.widget.adapter;

import android.view.View;
import android.widget.BaseAdapter;

public class SwipeItemManager extends
		com.daimajia.swipe.a.a {

	public SwipeItemManager(BaseAdapter adapter) {
		super(adapter);
	}

	/**
	 * Any exception from the superclass call is swallowed, so callers never see it.
	 */
	@Override
	public void a(View v,
			int position) {
		try {
			super.a(v, position);
		} catch (Exception e) {
			// 忽略滑动项处理中的异常
		}
	}

	/**
	 * Same handling as a: exceptions are ignored.
	 */
	@Override
	public void b(View v,
			int position) {
		try {
			super.b(v, position);
		} catch (Exception e) {
			// 忽略滑动项处理中的异常
		}
	}
}
