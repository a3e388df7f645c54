/*
 * Shows toasts through one shared Toast tied to the application, so each new message replaces the
 * text and duration of that single instance.
 */
package com.valleren.util;

import android.content.Context;
import android.widget.Toast;

import com.valleren.core.widget.session.BaseApplication;

public class ToastUtil {
	/**
	 * Created lazily on first use and reused after that; like any Toast, calls must come from a
	 * thread with a Looper.
	 */
	private static Toast toast;

	public static void showToast(String message) {
		showToastWithDuration(message, Toast.LENGTH_SHORT);
	}

	public static void show(String message) {
		showToastWithDuration(message, Toast.LENGTH_SHORT);
	}

	// context不用，Toast统一挂在Application上
	public static void show(Context context, String message) {
		showToastWithDuration(message, Toast.LENGTH_SHORT);
	}

	public static void showToastWithDuration(String message, int duration) {
		if (toast == null)
			toast = Toast.makeText(BaseApplication.getInstance(), message, duration);
		// The text and duration are set on every call because the toast may already exist from an
		// earlier message.
		toast.setText(message);
		toast.setDuration(duration);
		toast.show();
	}
}
