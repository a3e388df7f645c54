/*
 * Wraps a GridView and decides from its visible children whether a pull may start. A grid with no
 * items or no laid-out children counts as ready at both ends, so an empty grid can always be
 * pulled. Otherwise, the first or last item must be visible and lie inside the padding.
 */
package com.valleren.plugin.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;

/**
 * Pull-to-refresh wrapper of a GridView.
 */
public class PullToRefreshGridView extends PullToRefreshBase<GridView> {

    public PullToRefreshGridView(Context context) {
        super(context);
    }

    public PullToRefreshGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected GridView createRefreshableView(Context context, AttributeSet attrs) {
        GridView gv = new GridView(context, attrs);
        gv.setId(android.R.id.list);
        return gv;
    }

    @Override
    protected boolean isReadyForPullStart() {
        GridView gv = getRefreshableView();
        if (gv.getCount() == 0 || gv.getChildCount() == 0) {
            return true;
        }
        // For example, with paddingTop 8, a first child whose top is at 8 is ready; if it is at 0
        // (scrolled 8 px), it is not.
        return gv.getFirstVisiblePosition() == 0 && gv.getChildAt(0).getTop() >= gv.getPaddingTop();
    }

    @Override
    protected boolean isReadyForPullEnd() {
        GridView gv = getRefreshableView();
        if (gv.getCount() == 0 || gv.getChildCount() == 0) {
            return true;
        }
        View last = gv.getChildAt(gv.getChildCount() - 1);
        // The last item must be visible and its bottom must lie at or above the inner edge of the
        // bottom padding.
        return gv.getLastVisiblePosition() == gv.getCount() - 1
                && last.getBottom() <= gv.getHeight() - gv.getPaddingBottom();
    }

    public void setAdapter(ListAdapter adapter) {
        getRefreshableView().setAdapter(adapter);
    }
}
