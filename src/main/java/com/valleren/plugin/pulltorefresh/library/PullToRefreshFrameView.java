package com.valleren.plugin.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Pull-to-refresh wrapper of a FrameLayout; children declared in xml go into the FrameLayout.
 * A pull may start while none of the children can scroll further towards that end, unless the
 * caller decides it with setReadyForPullStart.
 */
public class PullToRefreshFrameView extends PullToRefreshBase<FrameLayout> {

    public PullToRefreshFrameView(Context context) {
        super(context);
    }

    public PullToRefreshFrameView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected FrameLayout createRefreshableView(Context context, AttributeSet attrs) {
        return new FrameLayout(context, attrs);
    }

    @Override
    protected boolean isReadyForPullStart() {
        return !canChildScroll(-1);
    }

    @Override
    protected boolean isReadyForPullEnd() {
        return !canChildScroll(1);
    }

    private boolean canChildScroll(int direction) {
        FrameLayout frame = getRefreshableView();
        for (int i = 0; i < frame.getChildCount(); i++) {
            View child = frame.getChildAt(i);
            if (child.getVisibility() == View.VISIBLE && child.canScrollVertically(direction)) {
                return true;
            }
        }
        return false;
    }
}
