/*
 * A waiting dialog: the constructor inflates lx_progressdialog, sets the message and
 * cancelability, and later text changes go through setText and its two aliases. show, hide and
 * dismiss do nothing once the owning Activity is finishing, so calls made after that are ignored
 * rather than reaching its window.
 */
package com.valleren.core.widget.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valleren.core.AppResources;

/**********************************
 * 自定义等待框
 **********************************/

public class ProgressDialog2 extends Dialog {
	private ProgressBar progressBar;
	private ImageView resultIcon;
	private TextView textView;
	/**
	 * The constructor's context, cast, so that context must be an Activity.
	 */
	private Activity activity;

	/**
	 * No message; cancelable.
	 */
	public ProgressDialog2(Context context) {
		this(context, null, true);
	}

	public ProgressDialog2(Context context, String message) {
		this(context, message, true);
	}

	public ProgressDialog2(Context context, String message, boolean cancelable) {
		super(context, AppResources.Styles.dialog);
		this.activity = (Activity) context;
		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Requested before setContentView, as Android requires.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		View layout = inflater.inflate(AppResources.Layout.lx_progressdialog, null);
		progressBar = (ProgressBar) layout.findViewById(AppResources.Id.progressbar);
		resultIcon = (ImageView) layout.findViewById(AppResources.Id.result_info);
		textView = (TextView) layout.findViewById(AppResources.Id.dialog_text);
		// A null message leaves the text view empty.
		textView.setText(message);
		setContentView(layout);
		setCancelable(cancelable);
	}

	public void setText(String text) {
		textView.setText(text);
	}

	public void setLoadingText(String text) {
		setText(text);
	}

	public void setMessage(String message) {
		setText(message);
	}

	@Override
	public void dismiss() {
		// A null activity or one that is finishing makes this a no-op, so the dialog can stay
		// showing.
		if (activity != null && !activity.isFinishing())
			super.dismiss();
	}

	@Override
	public void hide() {
		if (activity != null && !activity.isFinishing())
			super.hide();
	}

	@Override
	public void show() {
		if (activity != null && !activity.isFinishing())
			super.show();
	}
}
