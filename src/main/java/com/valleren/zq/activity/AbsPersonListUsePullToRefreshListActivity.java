/*
 * Replaces the plain list of the person-list base activity with a pull-to-refresh list that the
 * controller holds under id 9009. It can also wrap that list with a collapsing top view.
 * getListView hides R.id.list, then shows and configures the pull list and returns its inner
 * ListView. The other overrides reach the same view through the controller for header counts, the
 * empty view and ending a refresh. bindViews links the two views so the top view cannot hide while
 * the list is intercepting touches.
 */
package com.valleren.zq.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.valleren.core.model.AbsModel;
import com.valleren.core.widget.view.CusHideTopView;
import com.valleren.plugin.activity.AbsPersonListActivityInPluginProject;
import com.valleren.plugin.pulltorefresh.library.PullToRefreshBase;
import com.valleren.plugin.pulltorefresh.library.PullToRefreshListView;
import com.valleren.plugin.pulltorefresh.library.IRefreshableViewInterceptedListener;
import com.valleren.zq.R;

public abstract class AbsPersonListUsePullToRefreshListActivity<T extends AbsModel> extends AbsPersonListActivityInPluginProject<T> {
    @Override
    protected AbsListView getListView() {
        // Hidden so that only the pull-to-refresh list occupies its place.
        findView(R.id.list).setVisibility(View.GONE);
        PullToRefreshListView refreshListView = controller.getView(9009, PullToRefreshListView.class);
        refreshListView.setVisibility(View.VISIBLE);
        // Pull gestures are off in DISABLED mode, so the widget works here as a plain list.
        refreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
        refreshListView.getRefreshableView().setDivider(null);
        refreshListView.getRefreshableView().setSelector(R.color.transparent);
        return refreshListView.getRefreshableView();
    }

    protected void bindViews() {
        final CusHideTopView hideTopView = controller.getView(9010, CusHideTopView.class);
        hideTopView.setVisibility(View.VISIBLE);
        PullToRefreshListView pullListView = controller.getView(9009, PullToRefreshListView.class);
        pullListView.setIRefreshableViewInterceptedListener(new IRefreshableViewInterceptedListener() {
            @Override
            public void onIntercepted() {
                hideTopView.setHideEnabled(false);
            }

            @Override
            public void onInterceptEnd() {
                hideTopView.setHideEnabled(true);
            }

        });
        ViewGroup topViewGroup = controller.getViewGroup(9001);
        ViewGroup parentGroup = (ViewGroup) topViewGroup.getParent();
        // Both views are detached from their parents before setup, because an Android view that
        // still has a parent cannot be added to another ViewGroup.
        parentGroup.removeView(topViewGroup);
        ViewGroup rootViewPull = (ViewGroup) pullListView.getParent();
        rootViewPull.removeView(pullListView);
        hideTopView.setup(topViewGroup, pullListView, pullListView.getRefreshableView());
    }

    @Override
    protected int getHeaderViewsCount() {
        PullToRefreshListView refreshListView = controller.getView(9009, PullToRefreshListView.class);
        // Returns 0 when the controller has no such view, so position arithmetic in callers still
        // works.
        return refreshListView == null ? 0 : refreshListView.getRefreshableView().getHeaderViewsCount();
    }

    /** Ends the refreshing state of the pull-to-refresh list. */
    protected void stopRefresh() {
        controller.getView(9009, PullToRefreshListView.class).onRefreshComplete();
    }

    @Override
    protected void setListEmptyView(View view) {
        controller.getView(9009, PullToRefreshListView.class).setEmptyView(view);
    }
}
