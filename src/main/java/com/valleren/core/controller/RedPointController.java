package com.valleren.core.controller;

import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.valleren.core.widget.view.CusRedPointView;

/**
 * Lets red points be dragged away through the cleaner view of the main screen
 * (ImListKeys.cleanerView); without a cleaner the red points stay as they are.
 */
public enum RedPointController {
	INSTANCE;

	public void bindRedPoint(String key, CusRedPointView redPoint, ViewGroup parent, BaseAdapter adapter) {
		if (redPoint != null && ImListKeys.cleanerView != null) {
			ImListKeys.cleanerView.bindDragTouch(key, redPoint, parent, adapter);
		}
	}
}
