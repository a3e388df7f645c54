/*
 * Shows the topics that match a search keyword inside one home, fetched page by page from
 * RecommendApi.searchTopics into the topics list behind a TopicAdapter. Paging follows the same
 * rule as the post search: an empty loadedIds, set by pull-to-refresh or a keyword event, replaces
 * the list, while load-more sends every shown topic id and appends the response. The callback gets
 * an already parsed JSONObject and reads the "list" array from it directly. Tapping a topic hands
 * it to JoinAndQuitHomePresenter together with its hid.
 */
package com.valleren.zq.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.View;
import android.widget.LinearLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.valleren.core.widget.activity.AbsBaseFragmentActivity;
import com.valleren.core.widget.fragment.AbsBaseFragment;
import com.valleren.plugin.im.RoomApi;
import com.valleren.plugin.pulltorefresh.library.recyclerview.DefaultHeader;
import com.valleren.plugin.pulltorefresh.library.recyclerview.DefaultFooter;
import com.valleren.plugin.pulltorefresh.library.recyclerview.SpringView;
import com.valleren.util.StringUtil;
import com.valleren.zq.R;
import com.valleren.zq.adapter.TopicAdapter;
import com.valleren.zq.api.RecommendApi;
import com.valleren.zq.model.Topic;
import com.valleren.zq.presenter.JoinAndQuitHomePresenter;
import com.valleren.zq.view.RecyclerViewNoBugLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 搜索话题列表
 */
public class GroupSearchTopicsListFrag extends AbsBaseFragment {
    private final String className = GroupSearchTopicsListFrag.class.getSimpleName();

    private RecyclerView recyclerView;
    private SpringView springView;
    private List<Topic> topics = new ArrayList<>();
    private TopicAdapter adapter;
    /**
     * Comma-separated ids of topics already shown. Empty means the next response replaces topics.
     */
    private String loadedIds = "";
    private String keyword = "";
    /**
     * Gate for checkLoadMore. It starts false and is cleared each time it triggers a refresh.
     */
    private boolean canLoadMore = false;
    private LinearLayout emptyView;
    /**
     * Home to search within, taken from "mHomeId". It is 0 when the argument is missing.
     */
    private long homeId;

    @Override
    protected void initData(Bundle bundle) {
        if (bundle != null) {
            keyword = bundle.getString("keyword", "");
            homeId = bundle.getLong("mHomeId");
        }
    }

    @Override
    protected void initView(View view) {
        recyclerView = (RecyclerView) findView(R.id.recyclerView);
        springView = (SpringView) findView(R.id.swipeRefreshLayout);
        emptyView = (LinearLayout) findView(R.id.ll_empty);
        springView.setHeader(new DefaultHeader(mActivity));
        springView.setFooter(new DefaultFooter(mActivity));
        final RecyclerViewNoBugLinearLayoutManager layoutManager = new RecyclerViewNoBugLinearLayoutManager(mActivity);
        recyclerView.setLayoutManager(layoutManager);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        springView.setListener(new SpringView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Clearing loadedIds makes loadTopics drop the old topics when the response
                // arrives.
                loadedIds = "";
                loadTopics();
                // Stops the refresh indicator after one second even if the request is still
                // pending. loadTopics' callbacks stop it as well.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        springView.finishRefresh();
                    }
                }, 1000);
            }

            @Override
            public void onLoadMore() {
                // Send the ids already shown so the server returns the next results
                if (topics != null && topics.size() > 0) {
                    // Ids are prepended: topics 2, 4 give "2," then "4,2," before
                    // StringUtil.removeTrailingComma runs. With no topics, loadedIds is left
                    // unchanged.
                    loadedIds = "";
                    for (int i = 0; i < topics.size(); i++) {
                        loadedIds = topics.get(i).getId() + "," + loadedIds;
                    }
                    loadedIds = StringUtil.removeTrailingComma(loadedIds);
                }
                loadTopics();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        springView.finishRefresh();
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
        loadTopics();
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
        // A keyword broadcast resets paging and reloads. A null or empty keyword becomes "".
        if (intent != null && "com.valleren.action.search.keyword".equals(intent.getAction())) {
            keyword = intent.getStringExtra("keyword");
            if (StringUtil.isEmpty(keyword)) {
                keyword = "";
            }
            loadedIds = "";
            loadTopics();
        }
    }

    /**
     * Creates and attaches the adapter once; later calls just notify a full data change. The click
     * listener is set again on every call.
     */
    private void setupAdapter() {
        if (adapter == null) {
            adapter = new TopicAdapter(mActivity, topics);
            recyclerView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        } else {
            adapter.notifyDataSetChanged();
        }

        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                if (position < 0 || position > topics.size()) return;
                Topic topic = topics.get(position);
                // Joining goes through the presenter with the topic's hid and the topic itself.
                // getActivity() is cast, so the host must be an AbsBaseFragmentActivity.
                JoinAndQuitHomePresenter.joinHomeWithTopic((AbsBaseFragmentActivity) getActivity(), topic.getHid(), JoinAndQuitHomePresenter.JoinType.GO_TO_TOPIC_DETAILS_FROM_OUT_SIDE, topic);
            }
        });
    }

    private void loadTopics() {
        RecommendApi.searchTopics(keyword, "", homeId, loadedIds, new RoomApi.ResponseCallback() {
            @Override
            public void onSuccess(Object tag, JSONObject obj) {
                dismissDialog();
                finishLoading();
                springView.finishRefresh();
                // First page: the old topics are cleared before the new ones are added.
                if (StringUtil.isEmpty(loadedIds)) {
                    topics.clear();
                }
                JSONArray ja = obj.optJSONArray("list");
                if (ja != null && ja.length() > 0) {
                    for (int i = 0; i < ja.length(); i++) {
                        // Each entry is built with optJSONObject and marked with type 2 before
                        // being added.
                        Topic topic = new Topic(ja.optJSONObject(i));
                        topic.setType(2);
                        topics.add(topic);
                    }
                }
                setupAdapter();
                updateEmptyView();
            }

            // The topic list is left as it was. Only the loading state, refresh indicator and
            // empty view are updated, and the server's error text is shown.
            @Override
            public void onFailure(Object tag, String err) {
                dismissDialog();
                finishLoading();
                springView.finishRefresh();
                showToast(err);
                updateEmptyView();
            }
        });
    }

    public void startRefresh() {
        if (springView != null) {
            springView.startRefresh();
        }
    }

    private void checkLoadMore() {
        // Acts only when the list is at its top, where canScrollVertically(-1) is false, and
        // canLoadMore is set.
        if (!recyclerView.canScrollVertically(-1)) {
            if (canLoadMore) {
                canLoadMore = false;
                startRefresh();
            }
        }
    }

    /**
     * The empty view is visible exactly when topics has no items.
     */
    private void updateEmptyView() {
        if (topics != null && topics.size() > 0) {
            emptyView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }
    }
}
