/*
 * Shows a pull-to-refresh list of recommended topics fetched with
 * RecommendApi.loadRecommendTopics. idList drives paging: an empty value means a fresh load that
 * replaces topics, while a comma-joined list of the ids already shown asks for more, and those
 * results are appended. initView sets up the SpringView, the adapter over the shared topics list
 * and item clicks, then starts the first load. Pull-down, pull-up and a topic-list-update event
 * from the event bus all go through loadTopics.
 */
package com.valleren.zq.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.View;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.valleren.core.widget.activity.AbsBaseFragmentActivity;
import com.valleren.core.widget.fragment.AbsBaseFragment;
import com.valleren.core.widget.view.Topbar;
import com.valleren.plugin.im.RoomApi;
import com.valleren.plugin.pulltorefresh.library.recyclerview.DefaultFooter;
import com.valleren.plugin.pulltorefresh.library.recyclerview.DefaultHeader;
import com.valleren.plugin.pulltorefresh.library.recyclerview.SpringView;
import com.valleren.util.StringUtil;
import com.valleren.zq.R;
import com.valleren.zq.adapter.TopicAdapter;
import com.valleren.zq.api.RecommendApi;
import com.valleren.zq.model.Topic;
import com.valleren.zq.presenter.JoinAndQuitHomePresenter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @功能:推荐首页提问列表
 */
public class FindQJRecommendTopicListFrag extends AbsBaseFragment {

    private Topbar topbar;
    private SpringView springView;
    private RecyclerView recyclerView;
    private TopicAdapter adapter;

    /**
     * keyword is sent with every load and never changes here; idList is null until a refresh, a
     * load-more or an update event sets it.
     */
    private String keyword = "", idList;
    private List<Topic> topics = new ArrayList<>();

    /**
     * Both callbacks first end the loading state and the refresh animation, so the spinner stops
     * whether the request succeeds or fails.
     */
    private void loadTopics() {
        RecommendApi.loadRecommendTopics(keyword, idList, new RoomApi.ResponseCallback() {
            @Override
            public void onSuccess(Object tag, JSONObject result) {
                finishLoading();
                springView.finishRefresh();

                // An empty idList marks a first page, so the old rows are dropped before the new
                // ones are added; otherwise this is a load-more and the rows are appended after
                // the ones kept.
                if (StringUtil.isEmpty(idList)) {
                    topics.clear();
                }
                JSONArray array = result.optJSONArray("list");
                // A missing or empty "list" adds nothing; the adapter is still notified, so a
                // cleared list shows no rows.
                if (array != null && array.length() > 0) {
                    for (int n = 0; n < array.length(); n++) {
                        // Each entry is built from its JSON object and given type 2, then added in
                        // server order.
                        Topic topic = new Topic(array.optJSONObject(n));
                        topic.setType(2);
                        topics.add(topic);
                    }
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(Object tag, String msg) {
                finishLoading();
                springView.finishRefresh();
                showToast(msg);
            }
        });
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    protected void initView(View view) {
        topbar = findView(R.id.topbar);
        topbar.setVisibility(View.GONE);

        springView = findView(R.id.swipeRefreshLayout);
        recyclerView = findView(R.id.recyclerView);
        springView.setType(SpringView.Type.FOLLOW);
        springView.setHeader(new DefaultHeader(mActivity));
        springView.setFooter(new DefaultFooter(mActivity));
        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        // The adapter holds this same topics list, so loadTopics only edits the list and notifies;
        // it never hands over a new list.
        adapter = new TopicAdapter(mActivity, topics);
        recyclerView.setAdapter(adapter);
        // The empty view is placed in the RecyclerView's parent and is shown by the adapter while
        // topics has no rows.
        adapter.setEmptyView(R.layout.view_empty_recycler, (ViewGroup) recyclerView.getParent());
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                if (position >= 0 && position <= topics.size()) {
                    // The clicked topic and its hid go to the presenter with the topic-details
                    // join type; getActivity() must be an AbsBaseFragmentActivity, or the cast
                    // throws.
                    Topic topic = topics.get(position);
                    JoinAndQuitHomePresenter.joinHomeWithTopic((AbsBaseFragmentActivity) getActivity(), topic.getHid(),
                            JoinAndQuitHomePresenter.JoinType.GO_TO_TOPIC_DETAILS_FROM_OUT_SIDE, topic);
                }
            }
        });

        springView.setListener(new SpringView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-down clears idList so that the response replaces the whole list.
                idList = "";
                loadTopics();
            }

            @Override
            public void onLoadMore() {
                // The ids of every topic shown are joined in list order; for example, ids 5, 8 and
                // 13 give "5,8,13," before removeTrailingComma is applied. With no topics, idList
                // is left as it was.
                if (topics != null && topics.size() > 0) {
                    idList = "";
                    for (Topic d : topics) {
                        idList += d.getId() + ",";
                    }
                    idList = StringUtil.removeTrailingComma(idList);
                }
                loadTopics();
            }
        });

        /**
         * 设置加载框
         */
        hideLoading();

        // The first load starts as soon as the view is built.
        loadTopics();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_find_qc_topic_list;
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
    public void onEventMainThread(Intent action) {
        String actionName = action.getAction();
        // Only the topic-list-update action is handled; it clears idList so the reload replaces
        // the list.
        if (actionName.equals("com.valleren.action.ACTION_TOPIC_LIST_UPDATE")) {
            idList = "";
            loadTopics();
        }
    }
}
