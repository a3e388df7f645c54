/*
 * Searches accounts by name through RoomApi.searchAccountsByName, 20 per page, and shows them as
 * CloudContact rows in a pull-to-refresh list. Tapping a row opens that person's profile. The page
 * field carries the paging: pull-down and a new keyword reset it to 1, pull-up raises it, and a
 * failed request lowers it again. A success on page 1 replaces contacts and a later page appends.
 * Keyword events arrive between the register call in onViewReady and the unregister call in
 * onPreDestroy.
 */
package com.valleren.zq.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.valleren.core.http.HTTPException;
import com.valleren.core.http.HttpCallback;
import com.valleren.core.model.CloudContact;
import com.valleren.core.widget.fragment.AbsBaseFragment;
import com.valleren.plugin.im.RoomApi;
import com.valleren.plugin.pulltorefresh.library.recyclerview.SpringView;
import com.valleren.plugin.pulltorefresh.library.recyclerview.DefaultFooter;
import com.valleren.plugin.pulltorefresh.library.recyclerview.DefaultHeader;
import com.valleren.util.StringUtil;
import com.valleren.zq.R;
import com.valleren.zq.api.ActivityNavigator;
import com.valleren.zq.adapter.SearchPeopleListAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupSearchPeopleListFrag extends AbsBaseFragment {

    private final String tag = GroupSearchPeopleListFrag.class.getSimpleName();

    private RecyclerView recyclerView;
    private SpringView refreshLayout;
    private LinearLayout emptyView;
    private SearchPeopleListAdapter adapter;

    /**
     * Changed only in place and never reassigned, so the adapter is built over, and notified
     * about, this one object.
     */
    private List<CloudContact> contacts = new ArrayList<>();
    private String keyword;
    private long homeId;
    /**
     * A 1-based page number; it drops only on failure and only from above 1, so it never goes
     * below 1.
     */
    private int page = 1;
    private int pageSize = 20;


    private boolean loadingMore = false;//是否正在加载更多

    /**
     * 数据解析
     */
    private ArrayList<CloudContact> parseContacts(String json) {
        // Returns an empty list when ok is false (after showing msg as a toast) or when data.list
        // is missing or empty. Also returns a new empty list, not the partly filled one, when the
        // text is not JSON, data is absent, or an element fails to convert.
        ArrayList<CloudContact> list = new ArrayList<>();
        try {
            JSONObject jso = new JSONObject(json);
            boolean ok = jso.optBoolean("ok");
            String msg = jso.optString("msg");
            if (ok) {
                JSONObject jsoData = jso.optJSONObject("data");
                JSONArray array = jsoData.optJSONArray("list");
                if (array != null && array.length() > 0) {

                    for (int i = 0; i < array.length(); i++) {
                        CloudContact cloudContact = CloudContact.toCloudContact(array.getJSONObject(i));
                        list.add(cloudContact);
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
            adapter = new SearchPeopleListAdapter(mActivity, contacts);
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

                if (position >= 0 && position <= contacts.size()) {
                    CloudContact cloudContact = contacts.get(position);
                    // Only the account id is passed on, with null as the last argument.
                    ActivityNavigator.startPersonInfoForContact(mActivity, cloudContact.getAccountId(), null);

                }
            }
        });
    }

    /**
     * 请求搜索结果
     */
    private void requestSearch() {
        // keyword, page and pageSize are read when the call is made, not when the response
        // arrives.
        RoomApi.searchAccountsByName(keyword, page, pageSize, new HttpCallback() {
            @Override
            public void onFailure(Object target, HTTPException e) {
                dismissDialog();

                // Undoes the pull-up increment so the next pull-up asks for the same page. For
                // example, if page 2 fails, page drops to 1 and the next pull-up asks for 2 again.
                if (page > 1) {
                    page--;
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
                        // Only page 1 clears, and since page never drops below 1 this covers every
                        // refresh and new keyword. For example, page 1 gives 20 rows, page 2 adds
                        // 20, and contacts holds 40.
                        if (page == 1) {
                            contacts.clear();
                        }
                        contacts.addAll(parseContacts(rs));
                        updateAdapter();
                    } else {
                        // When ok is false the rows stay and page is not lowered as it is in
                        // onFailure.
                        Log.e("TAG", "errorcode" + code + "msg" + errorcode);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs after the ok path, the not-ok path and a parse error, so the placeholder
                // matches contacts however the response ended.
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
        if (contacts != null && contacts.size() > 0) {
            emptyView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }
    }


    @Override
    protected void initData(Bundle pBundle) {
        if (pBundle != null) {
            // With a bundle but no keyword key this gives an empty string.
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
                page = 1;
                // page was reset just before this, so the response replaces the list. No timer
                // runs here; only the request callbacks call refreshLayout.finishRefresh().
                requestSearch();
            }

            @Override
            public void onLoadMore() {
                // Raised before the request; onFailure lowers it again if the call fails.
                page++;
                requestSearch();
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
            page = 1;
            requestSearch();
        }

    }

}
