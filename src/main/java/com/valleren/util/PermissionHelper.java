/*
 * Checks the contacts permission for one page and reports the outcome to a Callback, while an
 * optional PermissionCallback can take over starting the request.
 */
package com.valleren.util;

import com.valleren.core.controller.IPermissionEnum;
import com.valleren.core.widget.activity.AbsBaseFragmentActivity;

/**
 * 页面内申请通讯录权限：check申请并回调结果；setCallback登记的回调负责发起申请，被拒时收到onCancel
 */
public class PermissionHelper {
	private static final int REQUEST_CODE = 0;

	private final AbsBaseFragmentActivity activity;
	private PermissionCallback permissionCallback;

	public PermissionHelper(AbsBaseFragmentActivity activity) {
		this.activity = activity;
	}

	public void setCallback(PermissionCallback callback) {
		this.permissionCallback = callback;
	}

	/**
	 * 已授权时立即回调onGranted；否则申请权限(登记了PermissionCallback时由它的onRequest申请)，按结果回调
	 */
	public void check(final Callback callback) {
		if (com.valleren.core.controller.PermissionHelper.hasPermission(activity, IPermissionEnum.PERMISSION.READ_CONTACTS)) {
			callback.onGranted();
			return;
		}
		// Registered before the request starts, so the result always finds a handler. requestCode
		// is not checked, so any result the activity routes here is taken as this request's.
		activity.setPermissionCallback(new AbsBaseFragmentActivity.PermissionCallback() {
			@Override
			public boolean onPermissionResult(int requestCode, IPermissionEnum.PERMISSION[] permissions, boolean[] granteds) {
				// Unregisters itself before dispatching, so the handler runs at most once.
				activity.setPermissionCallback(null);
				if (com.valleren.core.controller.PermissionHelper.allGranted(granteds)) {
					callback.onGranted();
				} else {
					callback.onDenied();
					if (permissionCallback != null) {
						permissionCallback.onCancel();
					}
				}
				return true;
			}
		});
		// When a PermissionCallback is set, this method never calls requestPermissions itself;
		// onRequest must start the request, or no result arrives.
		if (permissionCallback != null) {
			permissionCallback.onRequest();
		} else {
			activity.requestPermissions(REQUEST_CODE, IPermissionEnum.PERMISSION.READ_CONTACTS);
		}
	}

	public interface Callback {
		void onGranted();

		void onDenied();
	}

	public interface PermissionCallback {
		void onRequest();

		void onCancel();
	}
}
