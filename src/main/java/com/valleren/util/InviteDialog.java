/*
 * Dialog created with an empty title and message. Its text is set afterwards through setMessage,
 * and its two buttons are forwarded to an OnActionListener.
 */
package com.valleren.util;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.valleren.core.AppResources;
import com.valleren.core.widget.view.LXDialog_Deprecated;

/**
 * 带说明文字和两个按钮的邀请提示框
 */
public class InviteDialog extends LXDialog_Deprecated {

	public InviteDialog(Context context) {
		super(context, "", "");
	}

	public void setMessage(String message) {
		// The views are looked up in the dialog's content, so the layout must already hold both
		// ids. The plain message view is shown and the edit field hidden, so only one of them
		// appears.
		TextView messageView = (TextView) findViewById(AppResources.Id.message);
		messageView.setText(message);
		messageView.setVisibility(View.VISIBLE);
		findViewById(AppResources.Id.message_edit).setVisibility(View.GONE);
	}

	public void setOnActionListener(final OnActionListener listener) {
		setListener(new DialogListener() {
			@Override
			public void onPositive() {
				listener.onPositive();
			}

			@Override
			public void onNegative() {
				listener.onNegative();
			}
		});
	}

	public interface OnActionListener {
		void onPositive();

		void onNegative();
	}
}
