/*
 * Searches rooms by keyword through RecommendApi.searchRooms and shows the results as Hall rows in
 * a pull-to-refresh list. Tapping a row enters that hall. initData takes the keyword from the
 * arguments, and initView wires the views and sends the first request. Each successful response
 * clears halls and refills it through parseHalls before updateAdapter redraws. Pull-down, pull-up
 * and a keyword event all send the same request with no page number, so every success replaces the
 * whole list, while a follow-state event changes matching rows in place without a request.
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
import com.valleren.zq.adapter.SearchCoilChatListAdapter;
import com.valleren.zq.model.Hall;
import com.valleren.zq.presenter.JoinAndQuitHomePresenter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索找圈聊
 */
public class GroupSearchCoilChatListFrag extends AbsBaseFragment {

    private final String tag = GroupSearchHomeListFrag.class.getSimpleName();

    private RecyclerView recyclerView;
    private SpringView refreshLayout;
    private LinearLayout emptyView;
    private SearchCoilChatListAdapter adapter;

    /**
     * Changed only in place (clear, addAll, setFollowFlag) and never reassigned, so the adapter is
     * always built over, and notified about, this one object.
     */
    private List<Hall> halls = new ArrayList<>();
    /**
     * Passed both to the request and to the adapter; it starts empty and is set to an empty string
     * when the keyword event carries none.
     */
    private String keyword = "";
    private long homeId;

    /**
     * Only while this is true does checkLoadMore start a refresh, and it is cleared first, so one
     * arrival at the top triggers a single refresh.
     */
    private boolean loadingMore = false;//是否正在加载更多

    /**
     * 数据解析
     */
    private ArrayList<Hall> parseHalls(String json) {
        // Returns an empty list when ok is false (after showing msg as a toast) or when data.list
        // is missing or empty. Also returns a new empty list, not the partly filled one, when the
        // text is not JSON, data is absent, or a list element is not an object.
        ArrayList<Hall> list = new ArrayList<>();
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
                        Hall home = new Hall(jsonObject);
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
        // The adapter is made and attached on the first successful response only; until then the
        // RecyclerView has none. Later calls just pass the current keyword and redraw.
        if (adapter == null) {
            adapter = new SearchCoilChatListAdapter(mActivity, halls);
            recyclerView.setAdapter(adapter);
            adapter.setKeyword(keyword);
            adapter.notifyDataSetChanged();
        } else {
            adapter.setKeyword(keyword);
            adapter.notifyDataSetChanged();
        }
        // Set again on every call; the listener looks up halls when tapped, so it reads the rows
        // present at that moment.
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {

                if (position >= 0 && position <= halls.size()) {
                  Hall hall=halls.get(position);
                    JoinAndQuitHomePresenter.enterHall((AbsBaseFragmentActivity) mActivity,hall);
                }
            }
        });
    }

    /**
     * 请求搜索结果
     */
    private void requestSearch() {
        // Sends the current keyword with an empty second argument and no page, so each call asks
        // for the same result set.
        RecommendApi.searchRooms(keyword,"", new HttpCallback() {
            @Override
            public void onFailure(Object target, HTTPException e) {
                // On failure halls keeps its previous rows, so the placeholder below reflects the
                // last successful search.
                dismissDialog();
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
                    // The response text is parsed twice: here for ok, code and msg, and again
                    // inside parseHalls for the list.
                    JSONObject jso = new JSONObject(rs);
                    String errorcode = jso.optString("msg");
                    boolean ok = jso.optBoolean("ok");
                    int code = jso.optInt("code");
                    if (ok) {
                        // Clearing first means a pull-up adds nothing new: with 20 rows shown, the
                        // same 20 come back and halls still holds 20.
                        halls.clear();
                        halls.addAll(parseHalls(rs));
                        updateAdapter();
                    } else {
                        Log.e("TAG", "errorcode" + code + "msg" + errorcode);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Reached after the ok path, the not-ok path and a parse error alike, so the
                // placeholder matches halls once a response is handled.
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
        if (refreshLayout != null) {
            refreshLayout.startRefresh();
        }

    }

    /**
     * 更新无数据占位图
     */
    private void updateEmptyView() {
        if (halls != null && halls.size() > 0) {
            emptyView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }
    }


    @Override
    protected void initData(Bundle pBundle) {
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
        // The cast on the next line expects the default item animator to be a SimpleItemAnimator;
        // turning its change animations off keeps rows from cross-fading when they are redrawn.
        recyclerView.setLayoutManager(layoutManager);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        refreshLayout.setListener(new SpringView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                //刷新
                requestSearch();
                // This calls refreshLayout.finishRefresh() after 1000 ms whether or not the request has
                // returned. The callbacks also call it, so it can run twice per pull.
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
        requestSearch();
    }

    @Override
    protected int getLayoutId() {
        // All three search lists in this package use this layout, so they share the view ids
        // looked up in initView.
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
        if (intent != null) {

            if (intent.getAction() == "com.valleren.action.search.keyword") {
                // An empty keyword is stored as an empty string and still triggers a search.
                keyword = intent.getStringExtra("keyword");
                if (StringUtil.isEmpty(keyword)) {
                    keyword = "";
                }
                requestSearch();
            }
            // Both action checks run for every intent; this one starts no request and only
            // rewrites the follow flag on rows already loaded.
            if (intent != null && intent.getAction() == "com.valleren.action.action.ACTION_FOLLOW_HALL_CHANGE_STATE") {
                // Both extras default to 0, and every row whose id matches is updated, not just
                // the first.
                long id = intent.getLongExtra("hallId", 0);
                int follow = intent.getIntExtra("followFlag", 0);
                if (halls != null && halls.size() > 0) {
                    for (int i = 0; i < halls.size(); i++) {
                        if (halls.get(i).getId() == id) {
                            halls.get(i).setFollowFlag(follow);
                        }
                    }
                }
                updateAdapter();
            }
        }

    }

}
