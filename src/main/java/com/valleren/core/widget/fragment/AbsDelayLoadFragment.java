package com.valleren.core.widget.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class AbsDelayLoadFragment extends AbsBaseFragment {
	private String mLabel = "";
	private int mLoadCount = 0;
	private boolean mFirstLoad = true; // 是否是第一次加载
	protected boolean mDataLoaded = false;
	/** 是否已经做好了加载数据的准备 */
	protected boolean mReadyToLoad = false;
	protected boolean mVisible = false;
	protected boolean mNeedRefresh;

	protected abstract void onLazyLoad(boolean firstLoad);

	protected void onPreLoad(Object[] params) {

	}

	@Override
	public void onProgressChanged(int page, int max) {

	}

	/**
	 * 加载数据
	 * 
	 * @param params
	 *            加载的参数
	 */
	public final void startLoad(Object[] params) {
		// Marks the fragment loaded first, so checkNeedLoad returns false from here on. A pending
		// refresh runs onResumeLoad first; then onPreLoad gets the params before onLazyLoad runs.
		mDataLoaded = true;
		refreshIfPending();
		onPreLoad(params);
		onLazyLoad(mFirstLoad);
		mFirstLoad = false;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);
		if (shouldHideLoadingOnCreate()) {
			hideLoading();
		}
		// firstLoad is true only for the first startLoad after each view creation.
		mFirstLoad = true;
		mNeedRefresh = false;
		return v;
	}

	@Override
	public void onPause() {
		super.onPause();
		mVisible = false;
	}

	@Override
	public void onResume() {
		super.onResume();
		mVisible = true;
		resumeLoad();
	}

	@Override
	public boolean onBackPressed() {
		return false;
	}

	/** 页面隐藏时回调 */
	protected void onHidden() {
		onInvisible();
	}

	/** Called when the fragment stops being shown; does nothing unless overridden. */
	protected void onInvisible() {
	}

	/**
	 * 创建视图后是否隐藏加载动画
	 */
	protected boolean shouldHideLoadingOnCreate() {
		return true;
	}

	public String getLabel() {
		return mLabel;
	}

	protected void setReadyToLoad() {
		mReadyToLoad = true;
	}

	protected void onResumeLoad() {

	}

	/**
	 * 重新加载数据
	 */
	public void resumeLoad() {
		// Clears any pending refresh without checking it.
		mNeedRefresh = false;
		onResumeLoad();
	}

	public void refreshIfPending() {
		if (mNeedRefresh) {
			mNeedRefresh = false;
			onResumeLoad();
		}
	}

	/**
	 * 是否需要加载数据
	 */
	public boolean checkNeedLoad() {
		// True only when ready and not yet loaded. It also sets mNeedRefresh, which the next
		// startLoad consumes.
		if (mReadyToLoad && !mDataLoaded) {
			mNeedRefresh = true;
			return true;
		}
		return false;
	}

	/**
	 * 当页面隐藏时，重置加载状态
	 */
	public final void onFragmentHidden() {
		// Lets checkNeedLoad report true again once the page is shown next.
		mDataLoaded = false;
		onHidden();

	}

}
