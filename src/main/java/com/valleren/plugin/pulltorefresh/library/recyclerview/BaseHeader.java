package com.valleren.plugin.pulltorefresh.library.recyclerview;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * The loader that SpringView shows above its content while it is pulled down or refreshing.
 */
public abstract class BaseHeader {

    /** Inflates the loader into parent and returns the view to look its children up in. */
    public abstract View createView(LayoutInflater inflater, ViewGroup parent);

    public abstract void onReset(View headerView);

    public abstract void onPullStateChanged(View headerView, boolean isPulling);

    public abstract void onProgressChanged(View headerView, int progress);

    public abstract void showLoading();

    public abstract void hideLoading();
}
