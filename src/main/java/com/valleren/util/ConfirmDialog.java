/*
 * Yes/no dialog with an empty title and a fixed prompt that passes the two button presses on to a
 * Callback.
 */
package com.valleren.util;

import android.content.Context;

import com.valleren.core.widget.view.LXDialog_Deprecated;

/**
 * 确定/取消确认框，结果通过Callback返回
 */
public class ConfirmDialog extends LXDialog_Deprecated {

	public ConfirmDialog(Context context) {
		super(context, "", "确定要继续吗？");
	}

	/**
	 * The listener is set before showing; callback must not be null, and each call replaces the
	 * previous listener.
	 */
	public void show(final Callback callback) {
		setListener(new DialogListener() {
			@Override
			public void onPositive() {
				callback.onConfirm();
			}

			@Override
			public void onNegative() {
				callback.onCancel();
			}
		});
		show();
	}

	public interface Callback {
		void onConfirm();

		void onCancel();
	}
}
