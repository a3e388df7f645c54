/*
 * Callback that receives the clicked view together with its item as an untyped Object.
 */
package com.valleren.plugin.imgeditor.listener;

import android.view.View;

public interface ItemClickListener {
	/**
	 * click callBack.
	 */
	void onItemClick(View view, Object item);
}
