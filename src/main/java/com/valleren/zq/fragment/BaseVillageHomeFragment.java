/*
 * Shared base for the village home page's list fragments. It finds a RecyclerView inside a
 * SpringView pull-to-refresh container in one fixed layout, configures both, and then passes the
 * view to the subclass through initContent. Outer code drives the list through setScrollable,
 * setRefreshEnabled, startRefresh and scrollToPosition. The refreshPending flag delays a refresh
 * requested during a scroll until the list reaches its top.
 */
package com.valleren.zq.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.View;

import com.valleren.core.widget.fragment.AbsBaseFragment;
import com.valleren.plugin.pulltorefresh.library.recyclerview.SpringView;
import com.valleren.plugin.pulltorefresh.library.recyclerview.DefaultFooter;
import com.valleren.plugin.pulltorefresh.library.recyclerview.DefaultHeader;
import com.valleren.zq.R;

public abstract class BaseVillageHomeFragment extends AbsBaseFragment {

    /**
     * Both views are public so that outer code can reach them. They stay null until initView runs,
     * which is why each public method checks them first.
     */
    public RecyclerView recyclerView;
    public SpringView springView;


    /**
     * Set by scrollToPosition and cleared only when refreshIfPendingAtTop actually starts a
     * refresh, so one request yields at most one refresh.
     */
    private boolean refreshPending = false;


    @Override
    protected void initView(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        springView = (SpringView) view.findViewById(R.id.swipeRefreshLayout);
        recyclerView.setHasFixedSize(true);
        // initRecyclerView must run after both lookups, because it configures springView and
        // recyclerView. initContent runs last, so subclasses receive fully configured views.
        initRecyclerView();
        initContent(view);
    }


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_virtual_home;
    }

    protected abstract void initContent(View view);


    private void initRecyclerView() {
        springView.setType(SpringView.Type.FOLLOW);
        springView.setGive(SpringView.Give.BOTH);
        springView.setHeader(new DefaultHeader(mActivity));
        springView.setFooter(new DefaultFooter(mActivity));
        //创建布局管理
        LinearLayoutManager layoutManager = new LinearLayoutManager(mActivity);
        recyclerView.setLayoutManager(layoutManager);
        SimpleItemAnimator itemAnimator = (SimpleItemAnimator) recyclerView.getItemAnimator();
        // With change animations off, notifying a changed item rebinds the row in place instead of
        // cross-fading it.
        itemAnimator.setSupportsChangeAnimations(false);

    }

    /**
     * The list scrolls by itself only while the home page is in tab mode (header collapsed).
     * Leaving tab mode puts the list back at its top, under the expanding header.
     */
    public void setScrollable(boolean scrollable) {
        if (recyclerView != null) {
            recyclerView.setNestedScrollingEnabled(scrollable);
            if (!scrollable) {
                recyclerView.scrollToPosition(0);
            }
        }
    }

    public void setRefreshEnabled(boolean refreshEnabled) {
        if (springView != null) {
            springView.setEnable(refreshEnabled);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results that carry no Intent are dropped here, so onFragmentResult can rely on data
        // being non-null.
        if (data != null) {
            onFragmentResult(requestCode, resultCode, data);
        }
    }


    protected abstract void onFragmentResult(int requestCode, int resultCode, Intent data);


    public void startRefresh() {
        if (springView != null) {
            springView.startRefresh();
        }
    }

    public void scrollToPosition(int position, boolean smoothScroll, boolean pendingCheck) {
        if (recyclerView != null) {
            // The flag is set before the check. If the list is already at the top, loading starts
            // at once. Otherwise it stays pending until refreshIfPendingAtTop runs again with the list
            // at the top.
            refreshPending = pendingCheck;
            refreshIfPendingAtTop();
            if (smoothScroll) {
                recyclerView.smoothScrollToPosition(position);
            } else {
                recyclerView.scrollToPosition(position);
            }
        }
    }

    public void refreshIfPendingAtTop() {
        // canScrollVertically(-1) is false only when the list cannot move further up, that is,
        // when it is at its top. While the list is scrolled down, the flag is kept for a later
        // call.
        if (recyclerView != null && !recyclerView.canScrollVertically(-1) && refreshPending) {
            refreshPending = false;
            startRefresh();
        }
    }

    @Override
    protected abstract void initData(Bundle savedInstanceState);
}
