/*
 * Searches homes by keyword through RecommendApi.searchHomes, 30 per page, and shows them as
 * VirtualHomeInfo rows in a pull-to-refresh list. Tapping a row asks to join that home. pageIndex
 * carries the paging: pull-down and a new keyword reset it to 1, pull-up raises it, and a failed
 * request lowers it again. A success on page 1 replaces homes and a later page appends to it, then
 * updateAdapter redraws and updateEmptyView sets the placeholder. Keyword events arrive between
 * the register call in onViewReady and the unregister call in onPreDestroy.
 */
package com.valleren.zq.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.valleren.core.http.HTTPException;
import com.valleren.core.http.HttpCallback;
import com.valleren.core.widget.activity.AbsBaseFragmentActivity;
import com.valleren.core.widget.fragment.AbsBaseFragment;
import com.valleren.plugin.pulltorefresh.library.recyclerview.SpringView;
import com.valleren.plugin.pulltorefresh.library.recyclerview.DefaultFooter;
import com.valleren.plugin.pulltorefresh.library.recyclerview.DefaultHeader;
import com.valleren.util.StringUtil;
import com.valleren.zq.R;
import com.valleren.zq.api.RecommendApi;
import com.valleren.zq.adapter.SearchHomeListAdapter;
import com.valleren.zq.model.VirtualHomeInfo;
import com.valleren.zq.presenter.JoinAndQuitHomePresenter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupSearchHomeListFrag extends AbsBaseFragment {

    private final String tag = GroupSearchHomeListFrag.class.getSimpleName();

    private RecyclerView recyclerView;
    private SpringView refreshLayout;
    private LinearLayout emptyView;
    private SearchHomeListAdapter adapter;

    /**
     * Changed only in place and never reassigned, so the adapter is built over, and notified
     * about, this one object.
     */
    private List<VirtualHomeInfo> homes = new ArrayList<>();
    private String keyword = "";
    private long homeId;
    private boolean loadingMore = false;//是否正在加载更多
    /**
     * A 1-based page number that is changed before each requestSearch call, so the callbacks see
     * the page that was asked for unless another pull changes it first.
     */
    private int pageIndex = 1;
    private int pageSize = 30;

    /**
     * 数据解析
     */
    private ArrayList<VirtualHomeInfo> parseHomes(String json) {
        // Returns an empty list when ok is false (after showing msg as a toast) or when data.list
        // is missing or empty. Also returns a new empty list, not the partly filled one, when the
        // text is not JSON, data is absent, or a list element is not an object.
        ArrayList<VirtualHomeInfo> list = new ArrayList<>();
        try {
            JSONObject jso = new JSONObject(json);
            boolean ok = jso.optBoolean("ok");
            String msg = jso.optString("msg");
            if (ok) {
                JSONObject jsoData = jso.optJSONObject("data");
                JSONArray array = jsoData.optJSONArray("list");
                if (array != null && array.length() > 0) {
                    JSONObject jsonObject = null;
                    for (int i = 0; i < array.length(); i++) {
                        jsonObject = array.getJSONObject(i);
                        VirtualHomeInfo home = new VirtualHomeInfo(jsonObject);
                        list.add(home);
                    }
                }
            } else {
                // onSuccess calls this parser only after its own ok check on the same text, so on
                // that path this toast is not reached.
                showToast(msg);
            }
        } catch (Exception e) {
            list = new ArrayList<>();
        }
        return list;
    }

    /**
     * 刷新列表适配器并设置点击事件
     */
    private void updateAdapter() {
        // Made and attached on the first successful response only; later calls just pass the
        // current keyword and redraw.
        if (adapter == null) {
            adapter = new SearchHomeListAdapter(mActivity, homes);
            recyclerView.setAdapter(adapter);
            adapter.setKeyword(keyword);
            adapter.notifyDataSetChanged();
        } else {
            adapter.setKeyword(keyword);
            adapter.notifyDataSetChanged();
        }
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {

                if (position >= 0 && position <= homes.size()) {
                    VirtualHomeInfo home = homes.get(position);
                    // Only the home id is passed on, and the cast expects the host activity to be
                    // an AbsBaseFragmentActivity.
                    JoinAndQuitHomePresenter.joinHome((AbsBaseFragmentActivity) mActivity, home.getId());
                }
            }
        });
    }


    /**
     * 请求搜索结果
     */
    private void requestSearch() {
        // pageIndex and pageSize are read when the call is made, not when the response arrives.
        RecommendApi.searchHomes(keyword, "", pageIndex, pageSize, new HttpCallback() {
            @Override
            public void onFailure(Object target, HTTPException e) {
                dismissDialog();

                // Undoes the pull-up increment so the next pull-up asks for the same page again,
                // and page 1 is never lowered. For example, if page 3 fails, pageIndex drops to 2
                // and the next pull-up asks for 3.
                if (pageIndex > 1) {
                    pageIndex--;
                }
                finishLoading();
                updateEmptyView();
                showToast(getString(R.string.net_error));
                //告诉他本次刷新结束
                refreshLayout.finishRefresh();
            }

            @Override
            public void onSuccess(Object target, String rs) {
                dismissDialog();

                finishLoading();
                //刷新成功
                try {
                    JSONObject jso = new JSONObject(rs);
                    String errorcode = jso.optString("msg");
                    boolean ok = jso.optBoolean("ok");
                    int code = jso.optInt("code");
                    if (ok) {
                        // Page 1 replaces the list and any later page appends: page 1 gives 30
                        // rows, page 2 adds 30 more, and homes holds 60.
                        if (pageIndex <= 1) {
                            homes.clear();
                        }
                        homes.addAll(parseHomes(rs));
                        updateAdapter();
                    } else {
                        // When ok is false the rows stay and pageIndex is not lowered as it is in
                        // onFailure, so the next pull-up asks for the page after the refused one.
                        Log.e("TAG", "errorcode" + code + "msg" + errorcode);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs after the ok path, the not-ok path and a parse error, so the placeholder
                // matches homes however the response ended.
                updateEmptyView();
                refreshLayout.finishRefresh();

            }
        });
    }

    /**
     * 检测Recycler是否加载更多
     */
    private void checkLoadMore() {
        // canScrollVertically(-1) is false when the list cannot move further up, that is when it
        // sits at its top edge.
        boolean top = recyclerView.canScrollVertically(-1);
        if (!top && loadingMore) {
            loadingMore = false;
            startRefresh();
        }
    }

    //触发刷新控件的刷新
    public void startRefresh() {
        // refreshLayout is null until initView runs, so a call before then does nothing.
        if (refreshLayout != null) {
            refreshLayout.startRefresh();
        }

    }

    /**
     * 更新无数据占位图
     */
    private void updateEmptyView() {
        if (homes != null && homes.size() > 0) {
            emptyView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }
    }


    @Override
    protected void initData(Bundle pBundle) {
        // Without a bundle, or without the keyword key, keyword stays empty.
        if (pBundle != null) {
            keyword = pBundle.getString("keyword", "");
            homeId = pBundle.getLong("mHomeId");
        }

    }


    @Override
    protected void initView(View rootView) {
        recyclerView = (RecyclerView) findView(R.id.recyclerView);
        refreshLayout = (SpringView) findView(R.id.swipeRefreshLayout);
        emptyView = (LinearLayout) findView(R.id.ll_empty);
        refreshLayout.setHeader(new DefaultHeader(mActivity));
        refreshLayout.setFooter(new DefaultFooter(mActivity));
        LinearLayoutManager layoutManager = new LinearLayoutManager(mActivity);
        // The cast below expects the default item animator to be a SimpleItemAnimator; with change
        // animations off, rows are not cross-faded on redraw.
        recyclerView.setLayoutManager(layoutManager);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        refreshLayout.setListener(new SpringView.OnRefreshListener() {
            @Override
            public void onRefresh() {

                //刷新
                pageIndex = 1;
                // pageIndex was reset to 1 just above, so the response replaces the list instead
                // of adding to it.
                requestSearch();
                // This calls refreshLayout.finishRefresh() after 1000 ms whether or not the response has
                // arrived; the callbacks call it too.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        //告诉他本次刷新结束
                        refreshLayout.finishRefresh();
                    }
                }, 1000);

            }

            @Override
            public void onLoadMore() {
                // Raised before the request; onFailure lowers it again if the request fails.
                pageIndex++;
                requestSearch();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        //告诉他本次刷新结束
                        refreshLayout.finishRefresh();
                    }
                }, 1000);
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                checkLoadMore();
            }
        });
        hideLoading();
        // The first search starts as soon as the views are set up, using page 1.
        requestSearch();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_find_list_group;
    }

    @Override
    public void onViewReady() {
        mEventBus.register(this);
    }

    @Override
    public void onPreDestroy() {
        mEventBus.unregister(this);
    }

    @Override
    public void onEventMainThread(Intent intent) {
        // Only the keyword action is handled in this list.
        if (intent != null && intent.getAction() == "com.valleren.action.search.keyword") {
            keyword = intent.getStringExtra("keyword");
            if (StringUtil.isEmpty(keyword)) {
                keyword = "";
            }
            // A new keyword starts from page 1, so its first response replaces the rows found for
            // the old keyword.
            pageIndex = 1;
            requestSearch();
        }

    }

}
