package com.valleren.plugin.pulltorefresh.library.recyclerview;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * The loader that SpringView shows below its content while it is pulled up or loading more.
 */
public abstract class BaseFooter {

    /** Inflates the loader into parent and returns the view to look its children up in. */
    public abstract View createView(LayoutInflater inflater, ViewGroup parent);

    public abstract void onReset(View footerView);

    public abstract void onPullStateChanged(View footerView, boolean isPulling);

    public abstract void onProgressChanged(View footerView, int progress);

    public abstract void showLoading();

    public abstract void hideLoading();
}
