/*
 * Base fragment that inflates the subclass layout in onCreateView, keeps the host context, and
 * prepares a progress dialog that an outside touch cannot dismiss. It then calls initConfig,
 * initViews and initData in that order. findView searches the inflated root, so it works only once
 * onCreateView has run.
 */
package com.valleren.plugin.imgeditor.fragment.base;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseFragment extends SkinBaseFragment {

	private View rootView;
	private ProgressDialog progressDialog;

	public Context appContext;

	protected abstract int getLayoutId();

	protected final <T extends View> T findView(int id) {
		return rootView.findViewById(id);
	}

	protected void initViews() {}

	protected void initData() {}

	protected void initConfig() {}

	public Context getAppContext() {
		return appContext;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		rootView = inflater.inflate(getLayoutId(), container, false);
		appContext = this.getContext();

		progressDialog = new ProgressDialog(getAppContext());
		progressDialog.setCanceledOnTouchOutside(false);

		this.initConfig();
		this.initViews();
		this.initData();

		return rootView;
	}
}
