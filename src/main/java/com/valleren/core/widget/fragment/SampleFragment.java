/*
 * Small lazy-loading fragment: it shows its label in the title view and logs when hidden. Its data
 * and load hooks are empty.
 */
package com.valleren.core.widget.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

public class SampleFragment extends AbsDelayLoadFragment {

	private TextView titleView;

	@Override
	protected void initData(Bundle data) {

	}

	@Override
	protected void initView(View child) {
		titleView = findView(com.valleren.core.AppResources.Id.title);
		titleView.setText(getLabel());
	}

	@Override
	protected int getLayoutId() {
		return com.valleren.core.AppResources.Layout.sample_frag;
	}

	@Override
	protected void onLazyLoad(boolean firstLoad) {

	}

	@Override
	protected void onHidden() {
		// Overriding onHidden replaces the base call, so onInvisible does not run here.
		Log.e("TEST", getLabel() + " 隐藏了");
	}
}
