/*
 * Adapts a ScrollView to PullToRefreshBase. It builds the scrolled view from the same context and
 * attributes, and it tells the base when a pull may begin at either end, judged from the scroll
 * position.
 */
package com.valleren.plugin.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * Pull-to-refresh wrapper of a ScrollView; children declared in xml go into the ScrollView.
 */
public class PullToRefreshScrollView extends PullToRefreshBase<ScrollView> {

    public PullToRefreshScrollView(Context context) {
        super(context);
    }

    public PullToRefreshScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ScrollView createRefreshableView(Context context, AttributeSet attrs) {
        return new ScrollView(context, attrs);
    }

    @Override
    protected boolean isReadyForPullStart() {
        // A pull from the start is allowed only while the view is scrolled to the very top.
        return getRefreshableView().getScrollY() == 0;
    }

    @Override
    protected boolean isReadyForPullEnd() {
        ScrollView sv = getRefreshableView();
        View child = sv.getChildAt(0);
        if (child == null) {
            return true;
        }
        // The bottom is reached once scrollY covers the child's extra height; a 1500 px child in a
        // 600 px view reaches it at 900. With no child there is nothing to scroll, so a pull from
        // the end is always allowed.
        return sv.getScrollY() >= child.getHeight() - sv.getHeight();
    }
}
