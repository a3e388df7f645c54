/*
 * Base fragment that inflates a layout, keeps the host activity, and offers shared helpers: a
 * reused progress dialog, an optional loading view, EventBus, permissions and an idle timer.
 * onCreateView sets the order of steps: inflate, set the activity and bus fields, initData, create
 * the dialog, find the loading view, initView, then onViewReady. onDestroy dismisses the dialog
 * and calls the unregister hooks before the superclass runs. Subclasses override the empty hooks
 * and either getLayoutId or getLayoutResId.
 */
package com.valleren.core.widget.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valleren.core.AppResources;
import com.valleren.core.controller.DialogHelper;
import com.valleren.core.controller.IPermissionEnum.PERMISSION;
import com.valleren.core.controller.PermissionHelper;
import com.valleren.core.controller.PermissionResultListener;
import com.valleren.core.log.LogToast;
import com.valleren.core.model.TypedValue2;
import com.valleren.core.model.VariantHolder;
import com.valleren.core.widget.view.CusLoadingView;
import com.valleren.core.widget.view.ProgressDialog2;
import com.valleren.util.SceneController;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class AbsBaseFragment extends Fragment implements PermissionResultListener {
	/**
	 * The four activity fields all hold the same activity, set in onCreateView, and are null
	 * before it.
	 */
	protected Activity mActivity;
	protected Activity activity;
	protected Activity context;
	protected Activity mContext;
	protected View mRootView;
	private ProgressDialog2 mProgressDialog; // 重用的弹出框
	private CusLoadingView mLoadingView;
	protected int mPage = 0;
	/**
	 * 0 means no activity has been recorded, which turns off the idle check.
	 */
	private long mLastActiveTime = 0;
	protected EventBus mEventBus;
	protected EventBus eventBus;
	private PermissionCallback mPermissionCallback;

	private void initLoadingView() {
		// Null when the layout has no such id; every loading method checks for that.
		mLoadingView = (CusLoadingView) findView(AppResources.Id.cus_loading_view);
		if (showBuiltInLoading() && null != mLoadingView) {
			mLoadingView.blockTouch();
		}
	}

	/**
	 * 是否显示内置loading动画,false为不显示,由各子类自己决定
	 */
	protected boolean showBuiltInLoading() {
		return false;
	}

	/**
	 * 检查最后活动时间,如果超过10秒,触发onIdleTimeout方法
	 */
	private void checkIdleTimeout() {
		// Example: recorded at 1000 ms, onActive at 12000 ms gives 11000 ≥ 10000, so the timeout
		// fires. The time is then reset, so the next firing needs another 10 s.
		if (mLastActiveTime != 0 && System.currentTimeMillis() - mLastActiveTime >= 10000L) {
			onIdleTimeout();
			mLastActiveTime = System.currentTimeMillis();
		}
	}

	/** Whether the fragment is attached and its view is made. */
	public boolean isReady() {
		return isAdded() && mRootView != null;
	}

	public int getPage() {
		return mPage;
	}

	/**
	 * 子类可对inflater进行包装
	 */
	protected LayoutInflater wrapInflater(LayoutInflater inflater) {
		return inflater;
	}

	public void setPage(int page) {
		mPage = page;
	}

	public void requestPermissionsFor(int requestCode, PERMISSION... permissions) {
		PermissionHelper.requestPermissions(mActivity, this,
				requestCode, permissions);
	}

	protected abstract void initData(Bundle data);

	protected abstract void initView(View child);

	/**
	 * Both default to 0, so a subclass must override one of them to name a real layout.
	 */
	protected int getLayoutId() {
		return getLayoutResId();
	}

	/** The layout of the fragment, for subclasses that name it so instead of getLayoutId. */
	protected int getLayoutResId() {
		return 0;
	}

	protected final <T extends View> T findView(int id) {
		// Unchecked cast: a wrong T fails at the caller's assignment. Calling this before
		// onCreateView sets mRootView throws NullPointerException.
		return (T) mRootView.findViewById(id);
	}

	public void showToast(String msg) {
		LogToast.showToast(mActivity, msg);
	}

	public void showLoading() {
		showLoading(true);
	}

	public void showLoading(boolean show) {
		if (mLoadingView != null) {
			mLoadingView.showLoading(show);
		}
	}

	public void showDialogWithMessage(String msg) {
		getProgressDialog().setMessage(msg);
		DialogHelper.showDialog(getProgressDialog());
	}

	public void showDialogWithResId(int resId) {
		getProgressDialog().setMessage(getString(resId));
		DialogHelper.showDialog(getProgressDialog());
	}

	public void showProgressDialog() {
		showWaitingDialog();
	}

	public void showWaitingDialog() {
		showDialogWithResId(com.valleren.core.AppResources.Strings.wait);
	}

	/**
	 * 关闭dialog
	 */
	public void showDialog() {
		// Unlike dismissDialog, it goes through getProgressDialog, which may create the dialog
		// first, and it does not check isShowing.
		DialogHelper.dismissSafely(getProgressDialog());
	}

	public void hideLoading() {
		showLoading(false);
	}

	/** Closes the dialog opened by showProgressDialog. */
	public void dismissProgressDialog() {
		dismissDialog();
	}

	/** Hides the loading view so the page content shows. */
	public void showContent() {
		finishLoading();
	}

	public void finishLoading() {
		if (mLoadingView != null)
			mLoadingView.hideLoading();
	}

	public void dismissDialog() {
		// Returning early keeps dismissing from ever creating a dialog.
		if (mProgressDialog == null) {
			return;
		}

		if (mProgressDialog.isShowing()) {
			DialogHelper.dismissQuietly(getProgressDialog());
		}
	}

	public void onViewReady() {
		registerEventBus();
		registerEvents();
	}

	public void onPreDestroy() {
		unregisterEventBus();
		unregisterEvents();
	}

	/** Subclasses register for EventBus here once the view is ready. */
	public void registerEventBus() {
	}

	public void registerEvents() {
	}

	public void unregisterEventBus() {
	}

	public void unregisterEvents() {
	}

	/** 弹出框被取消时回调 */
	public void onDialogCancel() {

	}

	public ProgressDialog2 getProgressDialog() {
		// Created at most once, and only while attached. Until then it returns null.
		if (mProgressDialog == null && getActivity() != null) {
			mProgressDialog = new ProgressDialog2(getActivity(), null, true);
			// Touching outside does not cancel the dialog. Any cancel is passed on to
			// onDialogCancel.
			mProgressDialog.setCanceledOnTouchOutside(false);
			mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					onDialogCancel();
				}
			});
		}
		return mProgressDialog;
	}

	public void onActive() {
		checkIdleTimeout();
	}

	public void recordActiveTime() {
		mLastActiveTime = System.currentTimeMillis();
	}

	public void onIdleTimeout() {

	}

	public void requestPermissions(PERMISSION... permissions) {
		// Uses request code 0 when the caller does not need one.
		requestPermissionsFor(0, permissions);
	}

	@Override
	public boolean handlePermissionResult(int requestCode, PERMISSION[] permissions, boolean[] isGranted) {
		// Returns false when no callback is set; otherwise returns the callback's answer about
		// whether it handled the result.
		return null != mPermissionCallback && mPermissionCallback.onPermissionResult(requestCode, permissions, isGranted);
	}

	protected boolean hasPermissions(boolean[] isGranted) {
		return PermissionHelper.allGranted(isGranted);
	}

	public void onProgressChanged(int page, int max) {
	}

	public interface PermissionCallback {
		boolean onPermissionResult(int requestCode, PERMISSION[] permissions, boolean[] isGranted);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
		// On any Throwable it prints the trace, asks for GC and retries with View.inflate. That
		// call attaches the layout to a non-null container and returns the container itself as
		// mRootView.
		try {
			mRootView = wrapInflater(inflater).inflate(getLayoutId(), container, false);
		} catch (Throwable thr) {
			thr.printStackTrace();
			System.gc();
			mRootView = View.inflate(getActivity(), getLayoutId(), container);
		}

		// The activity fields are set only after inflation, so wrapInflater and getLayoutId must
		// not read them.
		mActivity = getActivity();
		activity = mActivity;
		context = mActivity;
		mContext = mActivity;
		mEventBus = EventBus.getDefault();
		eventBus = mEventBus;
		// getArguments is null when no arguments were given.
		initData(getArguments());
		getProgressDialog();
		initLoadingView();
		initView(mRootView);
		onViewReady();
		return mRootView;
	}

	@Override
	public void onDestroy() {
		dismissDialog();
		onPreDestroy();
		super.onDestroy();
	}

	/**
	 * These empty main-thread subscribers run only if a subclass registers the fragment in
	 * registerEventBus.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(Intent intent) {

	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(VariantHolder holder) {

	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(TypedValue2 tv) {

	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(SceneController.Scene event) {

	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		// Hands the raw grant codes to PermissionHelper with this fragment as the listener.
		PermissionHelper.handlePermissionResult(mActivity, this, requestCode, permissions, grantResults);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	public boolean onBackPressed() {
		// False means the back press was not consumed.
		return false;
	}

}
