/*
 * Supplies the default pull-to-refresh footer for a RecyclerView: createView inflates the footer
 * layout and keeps its loading image, which showLoading and hideLoading then show or hide, while
 * the reset, pull-state and progress callbacks do nothing.
 */
package com.valleren.plugin.pulltorefresh.library.recyclerview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valleren.core.widget.view.image.CusLoadingImageView;
import com.valleren.plugin.AppResources;

/**
 * 默认的footer控件
 */
public class DefaultFooter extends BaseFooter {

	private Context context;
	private CusLoadingImageView loadingView;

	public DefaultFooter(Context context) {
		this.context = context;
	}

	@Override
	public View createView(LayoutInflater inflater, ViewGroup parent) {

		// Passing true attaches the inflated layout to parent, so the returned view is parent
		// itself; the lookup below still finds the image inside it.
		View view = inflater.inflate(
				AppResources.Layouts.pullrefresh_recycler_default_footer, parent, true);
		// loadingView is set only here, so calling showLoading or hideLoading before createView
		// dereferences null.
		loadingView = (CusLoadingImageView)view.findViewById(AppResources.Ids.loading);
		return  view;
	}


	@Override
	public void onReset(View footerView) {

	}

	@Override
	public void onPullStateChanged(View footerView, boolean flag) {

	}

	@Override
	public void onProgressChanged(View footerView, int progress) {

	}

	@Override
	public void showLoading() {
		loadingView.show();
	}

	@Override
	public void hideLoading() {
		loadingView.hide();
	}
}
