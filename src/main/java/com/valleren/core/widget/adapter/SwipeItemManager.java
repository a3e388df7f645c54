/*
 * Wraps the swipe library's item manager so that any Exception thrown while setting up or updating
 * a swipe row's view is caught and dropped. The row is then left however the library left it.
 */
package com.valleren.core.widget.adapter;

import android.view.View;
import android.widget.BaseAdapter;

public class SwipeItemManager extends
		com.daimajia.swipe.implments.SwipeItemAdapterMangerImpl {

	public SwipeItemManager(BaseAdapter adapter) {
		super(adapter);
	}

	@Override
	public void initialize(View v,
			int position) {
		try {
			super.initialize(v, position);
		} catch (Exception e) {
			// 忽略滑动项处理中的异常
		}
	}

	/**
	 * Same handling as initialize: exceptions are ignored.
	 */
	@Override
	public void updateConvertView(View v,
			int position) {
		try {
			super.updateConvertView(v, position);
		} catch (Exception e) {
			// 忽略滑动项处理中的异常
		}
	}
}
