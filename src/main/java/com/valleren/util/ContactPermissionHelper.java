/*
 * Checks READ_CONTACTS before the contacts are read. When no request is needed it goes straight to
 * onRequestPermission. Otherwise it shows an explanation dialog whose buttons choose between
 * onRequestPermission and the two denial hooks. The real permission request is left to the
 * callback.
 */
package com.valleren.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.valleren.core.widget.session.BaseApplication;
import com.valleren.core.widget.view.LXDialog_Deprecated;

/**
 * 读取通讯录前的权限检查：已授权时直接走申请回调(申请会立即得到授权结果)，
 * 未授权时先弹出说明，同意后申请，拒绝则回调拒绝
 */
public class ContactPermissionHelper {
	private final Context context;

	public ContactPermissionHelper(Context context) {
		this.context = context;
	}

	public static boolean needsPermissionRequest() {
		// Runtime permissions start at Android M, so older versions never need a request.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			return false;
		}
		return BaseApplication.getInstance().checkSelfPermission(Manifest.permission.READ_CONTACTS)
				!= PackageManager.PERMISSION_GRANTED;
	}

	public void check(final Callback callback) {
		if (!needsPermissionRequest()) {
			callback.onRequestPermission();
			return;
		}
		LXDialog_Deprecated dialog = new LXDialog_Deprecated(context, "", "只有同意我访问您的通讯录，您才能更好地勾搭新朋友！");
		dialog.setPositiveText("同意");
		dialog.setNegativeText("不同意");
		dialog.setListener(new LXDialog_Deprecated.DialogListener() {
			@Override
			public void onPositive() {
				callback.onRequestPermission();
			}

			@Override
			public void onNegative() {
				// onDenied runs before onPermissionDenied.
				callback.onDenied();
				callback.onPermissionDenied();
			}
		});
		dialog.show();
	}

	public void checkPermission(Callback callback) {
		check(callback);
	}

	/**
	 * onDenied与onPermissionDenied在拒绝时都会被调用，页面按需覆盖其一
	 */
	public abstract static class Callback {
		public abstract void onRequestPermission();

		public void onDenied() {
		}

		public void onPermissionDenied() {
		}
	}
}
