/*
 * Shows a village's past topics in a pull-to-refresh list, with a header that previews today's
 * scheduled topics or, when the schedule has none, up to three recent topics as suggestions.
 * initContent sets up the adapter, the refresh listener and the header in that order, then starts
 * two independent requests. loadHistory fills historyList for the main list, and initRecyclerView
 * fetches the schedule, which parseSchedule turns into topicList. The header ListView switches
 * between a forecast adapter over topicList and a suggestion adapter over topThreeList.
 * updateTitle picks the header title from the flags scheduleEmpty, hasTopThree and hasQuestion,
 * which the parsers set.
 */
package com.valleren.zq.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.valleren.plugin.im.RoomApi;
import com.valleren.plugin.pulltorefresh.library.recyclerview.SpringView;
import com.valleren.core.log.LogToast;
import com.valleren.util.TimeUtil;
import com.valleren.util.JsonUtils;
import com.valleren.zq.R;
import com.valleren.zq.api.ActivityNavigator;
import com.valleren.zq.api.GroupApi;
import com.valleren.zq.activity.TopicForecastAct;
import com.valleren.zq.model.HistoryTopicAndHalls;
import com.valleren.zq.model.Topic;
import com.valleren.zq.view.HistoryTopicAndHallsView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 村落历史话题页面
 */
public class VirtualHomeHistoryTopicFragment extends BaseVillageHomeFragment {

    /**
     * Adapter for the main list. It wraps historyList directly, so rows change by editing that
     * list and then calling notifyDataSetChanged.
     */
    private HistoryTopicAdapter historyAdapter;
    private ArrayList<HistoryTopicAndHalls> historyList = new ArrayList<>();

    private TextView titleView, moreTextView;
    private View blankTipsView, headerView;
    private ListView headListView;
    private TopicForecastAct.TopicForecastAdapter forecastAdapter;
    /**
     * Today's schedule entries plus temporary topics, sorted by time and trimmed. The forecast
     * adapter is bound to this same instance, so the list is cleared and refilled in place rather
     * than replaced.
     */
    private ArrayList<Topic> topicList = new ArrayList<>();
    private ArrayList<Topic> topThreeList = new ArrayList<>();//历史话题的前三条
    private TopicForecastAct.TopicSuggestionAdapter topThreeAdapter;//历史话题的前三条adapter

    /**
     * Read from the fragment arguments in initData and sent with every request.
     */
    private long homeId;
    private boolean scheduleEmpty;//时间表是否全部没有话题或提问,如果是true则显示topThree
    private boolean hasTopThree;//是否有过往话题
    /**
     * Set when any schedule or temporary topic has state 3; it makes updateTitle choose the
     * question title.
     */
    private boolean hasQuestion;

    @Override
    protected void onFragmentResult(int requestCode, int resultCode, Intent data) {

    }

    /**
     * 拿村落历史话题的前三条
     */
    private void loadTopThree() {
        // Only the first three entries of the returned list are kept. An empty or missing list
        // leaves hasTopThree false and falls back to the forecast list.
        GroupApi.getHomeTopicList(homeId, new RoomApi.ResponseCallback() {
            @Override
            public void onSuccess(Object msg, JSONObject resp) {
                try {
                    JSONArray jsonArray = JsonUtils.getTypedJsonValue(resp, "list", JSONArray.class);
                    ArrayList<Topic> mTopicList = new ArrayList<>();
                    if (jsonArray != null && jsonArray.length() > 0) {
                        for (int i = 0; i < Math.min(jsonArray.length(), 3); i++) {
                            JSONObject jObject = jsonArray.getJSONObject(i);
                            Topic topic = new Topic(jObject);
                            mTopicList.add(topic);
                        }
                    }
                    hasTopThree = !mTopicList.isEmpty();
                    // Refilled in place because topThreeAdapter holds this list instance.
                    topThreeList.clear();
                    topThreeList.addAll(mTopicList);
                    //topThreeList有数据，就刷新adapter
                    if (hasTopThree) {
                        refreshTopThreeList();
                    } else {//否则展示正常的topicList
                        refreshForecastList();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                //结束刷新头部
                springView.finishRefresh();
            }

            @Override
            public void onFailure(Object msg, String errorMsg) {
                LogToast.showToast(mActivity, errorMsg);
                //结束刷新头部
                springView.finishRefresh();
            }
        });
    }

    /**
     * 话题排序
     * @param list
     */
    private void sortTopics(ArrayList<Topic> list) {
        // Orders topics as TimeUtil.compareTime ranks their time strings. Placeholder topics carry
        // their schedule key as their time, so they sort among the real ones.
        Collections.sort(list, new Comparator<Topic>() {
            @Override
            public int compare(Topic lhs, Topic rhs) {
                return TimeUtil.compareTime(lhs.getTime(), rhs.getTime());
            }
        });
    }

    /**
     * 获取时间表list
     * @param resp
     */
    private void parseSchedule(JSONObject resp) {
        //json转topicList
        scheduleEmpty = true;
        // Both flags start in their nothing-found state and only entries that carry data change
        // them. A schedule made only of placeholders therefore leaves scheduleEmpty true.
        hasQuestion = false;
        JSONObject obj = JsonUtils.getTypedJsonValue(resp, "schedule", JSONObject.class);
        // With a missing schedule the loop iterates an empty object's keys and never runs, so obj
        // is never dereferenced while null.
        Iterator<String> keys = obj != null ? obj.keys() : new JSONObject().keys();
        int k = 0;
        topicList.clear();
        while (keys.hasNext()) {
            String key = keys.next();
            try {
                JSONObject jObject = obj.optJSONObject(key);
                Topic topic = null;
                // A key with no object value still gets a row: a blank Topic whose time is the
                // key. This keeps the slot visible without marking the schedule as non-empty.
                if (jObject == null) {
                    topic = new Topic();
                    topic.setTime(key);
                } else {
                    topic = new Topic(jObject);
                    scheduleEmpty = false;
                    if (topic.getState() == 3) {
                        hasQuestion = true;
                    }
                }
                k++;
                topicList.add(topic);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // 插入临时话题
        JSONArray tempArray = JsonUtils.getTypedJsonValue(resp, "temp", JSONArray.class);

        // Temporary topics are flagged with setTemp and count as content just like scheduled ones.
        // They are added before sorting, so they land at their time slot.
        if (tempArray != null && tempArray.length() > 0) {
            for (int i = 0; i < tempArray.length(); i++) {
                JSONObject jObject = tempArray.optJSONObject(i);
                Topic topic = new Topic(jObject);
                topic.setTemp(true);
                topicList.add(topic);
                if (topic.getState() == 3) {
                    hasQuestion = true;
                }
                k++;
                scheduleEmpty = false;
            }
        }

        //话题排序
        sortTopics(topicList);
        //去掉过往的话题
        trimPastTopics();
    }

    /**
     * 加载历史话题
     * @param type 0为刷新，1为加载更多
     */
    private void loadHistory(final int type) {
        String exclude = "";
        if (type == 0) {
            exclude = "";
        } else if (type == 1) {
            if (historyList.size() == 0) {
                exclude = "";
            } else {
                // For load-more, the ids of every loaded history item are sent comma-joined so
                // they are excluded; ids 5 and 8 give "5,8" once substring cuts the trailing
                // comma. A refresh, or load-more on an empty list, sends an empty string.
                String excludeTemp = "";
                for (HistoryTopicAndHalls mhi : historyList) {
                    excludeTemp = excludeTemp + mhi.getId() + ",";
                }
                exclude = excludeTemp.substring(0, excludeTemp.length() - 1);
            }
        }
        GroupApi.getHomeHistoricTopics(homeId, exclude, new RoomApi.ResponseCallback() {
            @Override
            public void onSuccess(Object msg, JSONObject resp) {
                try {
                    JSONArray jsonArray = JsonUtils.getTypedJsonValue(resp, "list",
                            JSONArray.class);
                    ArrayList<HistoryTopicAndHalls> tempList = new ArrayList<HistoryTopicAndHalls>();
                    if (jsonArray != null && jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jObject = jsonArray.getJSONObject(i);
                            HistoryTopicAndHalls hth = new HistoryTopicAndHalls(jObject);
                            tempList.add(hth);
                        }
                    }
                    // A refresh replaces the list only when the reply arrives, so old rows stay on
                    // screen until then; load-more appends.
                    if (type == 0) {
                        historyList.clear();
                    }
                    historyList.addAll(tempList);
                    historyAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                //结束刷新历史话题
                springView.finishRefresh();
            }

            @Override
            public void onFailure(Object msg, String errorMsg) {
                LogToast.showToast(mActivity, errorMsg);
                //结束刷新历史话题
                springView.finishRefresh();
            }
        });
    }

    /**
     * 初始化HeaderView
     */
    private void initHeader() {
        headerView = View.inflate(mActivity, R.layout.header_village_topic, null);
        titleView = (TextView) headerView.findViewById(R.id.title);
        moreTextView = (TextView) headerView.findViewById(R.id.tv_more);
        moreTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //进入到作战预告的话题预告列表
                ActivityNavigator.startTopicForecastDefault(mActivity, homeId);
            }
        });
        blankTipsView = headerView.findViewById(R.id.blank_tips);
        headListView = (ListView) headerView.findViewById(R.id.head_data_list);
        // The blank tips view shows whenever the header list's current adapter has no rows.
        headListView.setEmptyView(blankTipsView);

        // Needs initAdapter to have run first, since the header is attached to historyAdapter.
        historyAdapter.addHeaderView(headerView);
    }

    /**
     * 下拉刷新，上拉加载
     */
    private void initRefresh() {
        // A pull refreshes both the history list and the header. Each request calls finishRefresh
        // on its own when it ends.
        springView.setListener(new SpringView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                //刷新历史话题
                loadHistory(0);
                //刷新头部作战预告
                initRecyclerView();
            }
            @Override
            public void onLoadMore() {
                //添加更多
                loadHistory(1);
            }
        });
    }

    /**
     * 初始化adpater
     */
    private void initAdapter() {
        historyAdapter = new HistoryTopicAdapter(R.layout.item_history_topic_and_halls,historyList);
        recyclerView.setAdapter(historyAdapter);
    }

    /**
     * When entries exist, the suggestion title wins if the schedule is all placeholders and recent
     * topics exist. Otherwise the question title shows if any entry has state 3, else the forecast
     * title. An empty topicList always shows the forecast title.
     */
    private void updateTitle() {
        if (topicList.size() > 0) {
            if (scheduleEmpty && hasTopThree) {
                titleView.setText("提问建议");
            } else if (hasQuestion) {
                titleView.setText("今日提问");
            } else {
                titleView.setText("今日预告");
            }
        } else {
            titleView.setText("今日预告");
        }
    }

    /**
     * Creates the forecast adapter once, bound to topicList with deleting turned off, and
     * afterwards only notifies it. The adapter check puts it back on the header list when the
     * suggestion adapter was showing there.
     */
    private synchronized void refreshForecastList() {
        if (forecastAdapter == null) {
            forecastAdapter = new TopicForecastAct.TopicForecastAdapter(mActivity);
            forecastAdapter.setCanDelete(false);
            forecastAdapter.setHomeId(homeId);
            forecastAdapter.setItems(topicList);
            headListView.setAdapter(forecastAdapter);
        } else {
            forecastAdapter.notifyDataSetChanged();
        }
        if (headListView.getAdapter() != forecastAdapter) {
            headListView.setAdapter(forecastAdapter);
        }
        updateTitle();
    }

    /**
     *更新和刷新topThree
     */
    private synchronized void refreshTopThreeList() {
        // Counterpart of refreshForecastList for topThreeList, with the more button hidden. Each
        // of the two leaves the adapter it manages attached to the header list.
        if (topThreeAdapter == null) {
            topThreeAdapter = new TopicForecastAct.TopicSuggestionAdapter(mActivity);
            topThreeAdapter.setShowMoreButton(false);
            topThreeAdapter.setItems(topThreeList);
            headListView.setAdapter(topThreeAdapter);
        } else {
            topThreeAdapter.notifyDataSetChanged();
        }
        if (headListView.getAdapter() != topThreeAdapter) {
            headListView.setAdapter(topThreeAdapter);
        }
        updateTitle();
    }

    /**
     * 去掉过往的话题
     */
    private void trimPastTopics() {
        // Always keeps at least the last three topics. Scanning from the front, it stops at the
        // first topic for which TimeUtil.formatTimeDiff against the current hour and minute gives
        // "00:00", or at the index where only three remain, and drops everything before it. Topics
        // with no time are skipped. Example: six topics with no match stop at k=3 (6-3=3), so the
        // first three are removed.
        if (topicList.size() > 3) {
            int startIndex = 0;
            for (int k = 0; k < topicList.size(); k++) {
                if (topicList.size() - k <= 3) {
                    startIndex = k;
                    break;
                } else {
                    String topicTime = topicList.get(k).getTime();
                    if (TextUtils.isEmpty(topicTime)) {
                        continue;
                    } else {
                        String currentTime = TimeUtil.formatHourMinute(System.currentTimeMillis());
                        String diff = TimeUtil.formatTimeDiff(currentTime, topicTime);
                        if (diff.equals("00:00")) {
                            startIndex = k;
                            break;
                        }
                    }
                }
            }
            while (topicList.size() > 0 && startIndex > 0) {
                topicList.remove(0);
                startIndex--;
            }
        }
    }

    @Override
    protected void initData(Bundle bundle) {
        // A missing homeId key yields 0.
        homeId = bundle.getLong("homeId");
    }

    /**
     * Order matters here. The header needs historyAdapter, and the requests below touch
     * headListView and titleView, which initHeader creates.
     */
    @Override
    protected void initContent(View view) {
        //设置适配器
        initAdapter();
        //刷新
        initRefresh();
        //初始化头
        initHeader();
        //加载历史话题
        loadHistory(0);
        //加载作战预告
        initRecyclerView();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * 加载作战预告
     */
    public void initRecyclerView(){
        //请求获取话题列表
        GroupApi.getForecast(homeId, new RoomApi.ResponseCallback() {
            @Override
            public void onSuccess(Object msg, JSONObject resp) {
                // Fills topicList and the flags before either branch reads them.
                parseSchedule(resp);
                //如果今日预告大于0，那么加载
                if (topicList.size() > 0) {
                    //如果时间表为空，那topic为空值，显示最新三条话题
                    if (scheduleEmpty) {
                        // The schedule holds only placeholder slots, so recent topics are fetched
                        // instead; loadTopThree ends the refresh itself.
                        loadTopThree();
                    } else {//非空则继续处理
                        //设置头部列表的adapter
                        refreshForecastList();
                        //结束刷新
                        springView.finishRefresh();
                    }
                } else {
                    // An empty schedule still attaches the forecast adapter, so the blank tips
                    // view and the default title appear.
                    refreshForecastList();
                    //结束刷新
                    springView.finishRefresh();
                }
            }
            @Override
            public void onFailure(Object msg, String errorMsg) {
                showToast(errorMsg);
                //结束刷新
                springView.finishRefresh();
            }
        });
    }

    /**
     * Raw BaseQuickAdapter whose convert casts each item, so historyList must hold only
     * HistoryTopicAndHalls.
     */
    private class HistoryTopicAdapter extends BaseQuickAdapter {

        public HistoryTopicAdapter(int layoutResId, List<HistoryTopicAndHalls> data) {
            super(layoutResId, data);
        }

        protected void bindHistory(BaseViewHolder viewHolder,HistoryTopicAndHalls data) {
            HistoryTopicAndHallsView dataView = viewHolder.getView(R.id.data_view);
            dataView.setData(data);
        }

        @Override
        protected void convert (BaseViewHolder baseViewHolder, Object o){
            bindHistory(baseViewHolder,(HistoryTopicAndHalls) o);
        }
    }
}
