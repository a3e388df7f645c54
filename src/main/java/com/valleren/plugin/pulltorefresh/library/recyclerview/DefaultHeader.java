/*
 * Supplies the default pull-to-refresh header: createView inflates the header layout and keeps its
 * loading image, which is shown when a pull starts and shown or hidden through showLoading and
 * hideLoading.
 */
package com.valleren.plugin.pulltorefresh.library.recyclerview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valleren.core.widget.view.image.CusLoadingImageView;
import com.valleren.plugin.AppResources;

/**
 * 默认的Header View实现
 */
public class DefaultHeader extends BaseHeader {

	private Context context;
	private CusLoadingImageView loadingView;
	public DefaultHeader(Context context) {
		this.context = context;
	}

	@Override
	public View createView(LayoutInflater inflater, ViewGroup parent) {
		View view =inflater.inflate(AppResources.Layouts.pullrefresh_recycler_default_header,
				parent, true);
		loadingView= (CusLoadingImageView) view.findViewById(AppResources.Ids.headerLoading);
		return view;
	}

	@Override
	public void onReset(View headerView) {

	}

	@Override
	public void onPullStateChanged(View headerView, boolean isPulling) {
		// Only the start of a pull is acted on; a false flag leaves the image as it is, so hiding
		// depends on hideLoading.
		if(isPulling) {
			loadingView.show();
		}
	}

	@Override
	public void onProgressChanged(View headerView, int progress) {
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
