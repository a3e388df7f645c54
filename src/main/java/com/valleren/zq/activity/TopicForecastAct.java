/*
 * Shows a home's question schedule as a timeline, with a list of suggested topics below it, and
 * lets users act on both. initParams fixes homeId and isOwner. initViews builds the top bar and
 * the header, then calls loadData. loadData sends two independent requests: getForecast fills
 * scheduleTopics through parseSchedule, computeTimes and then loadTimeSetting, and
 * getHomeTopicList fills suggestTopics. Both paths end in refreshLists, which creates each adapter
 * once and afterwards only notifies it. Owners get the set-topic entry and the per-topic menu;
 * everyone else gets the suggestion button, which may lead to the join dialog. An event-bus action
 * reloads everything.
 */
package com.valleren.zq.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.valleren.core.log.LogToast;
import com.valleren.core.widget.activity.AbsBaseFragmentActivity;
import com.valleren.core.widget.adapter.SwipeListAdapter;
import com.valleren.core.widget.adapter.ViewHolder;
import com.valleren.core.widget.session.BaseApplication;
import com.valleren.core.widget.view.ListDialog;
import com.valleren.core.widget.view.NoScrollListView;
import com.valleren.core.widget.view.Topbar;
import com.valleren.plugin.im.RoomApi;
import com.valleren.plugin.pulltorefresh.library.PullToRefreshBase;
import com.valleren.plugin.pulltorefresh.library.PullToRefreshListView;
import com.valleren.util.JsonUtils;
import com.valleren.util.StringUtil;
import com.valleren.util.TimeUtil;
import com.valleren.zq.R;
import com.valleren.zq.api.ActivityNavigator;
import com.valleren.zq.api.GroupApi;
import com.valleren.zq.model.Topic;
import com.valleren.zq.model.VirtualHomeInfo;
import com.valleren.zq.util.VirtualHomeUtils;
import com.valleren.zq.view.CusTopicView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 提问预告
 */

public class TopicForecastAct extends AbsBaseFragmentActivity {

    /**
     * 提问表
     */
    private PullToRefreshListView listView;

    /**
     * topbar
     */
    private Topbar topbar;

    /**
     * 话题设置
     */
    private View setTopicView;

    /**
     * 头部view
     */
    private View headerView;

    /**
     * 提问时间轴与话题列表
     */
    private NoScrollListView forecastListView;

    /**
     * 时间轴数据适配器
     */
    private TopicForecastAdapter forecastAdapter;

    /**
     * 提问时间轴描述
     */
    private TextView descView;

    /**
     * 提建议按钮
     */
    private TextView suggestionView;

    /**
     * 话题列表适配器
     */
    private TopicSuggestionAdapter suggestionAdapter;

    /**
     * 全部时间轴
     */
    private ArrayList<Topic> scheduleTopics = new ArrayList<>();

    /**
     * 话题列表
     */
    private ArrayList<Topic> suggestTopics = new ArrayList<>();

    /**
     * Set from the launch bundle, then replaced by the id of the passed home object when there is
     * one; every GroupApi call and navigation in this screen uses it.
     */
    private long homeId;

    /**
     * 揭晓时间
     */
    private String forecastTime;

    /**
     * Computed once in initParams from hasHomePermission(2). It picks set-topic versus suggestion
     * button, the topbar settings icon and whether suggestion rows show their more button.
     */
    private boolean isOwner;

    /**
     * 所有的时间点
     */
    private String allTimes = "";

    /**
     * Comma-joined times of the schedule entries whose id is 0, rebuilt by computeTimes and passed
     * along with allTimes to the set-topic screens.
     */
    private String tempTimes = "";

    /**
     * 下一次发起提问的时间
     */
    private String nextTime;

    /**
     * 虚拟组织
     */
    private VirtualHomeInfo homeInfo;

    /**
     * When a home object is passed, it is stored as the application's current home; the suggestion
     * click and the join dialog later read it back through getHome rather than from the homeInfo
     * field.
     */
    @Override
    protected void initParams(Bundle params) {
        super.initParams(params);
        homeId = params.getLong("KEY_HOME_ID");
        homeInfo = (VirtualHomeInfo) params.getSerializable("KEY_HOME_OBJ");
        if (homeInfo != null) {
            BaseApplication.getInstance().setHome(homeInfo);
            homeId = homeInfo.getId();
        }
        isOwner = VirtualHomeUtils.hasHomePermission(2);
    }

    /**
     * The top bar and list views must exist before loadData runs, because its callbacks touch
     * listView and forecastListView.
     */
    @Override
    protected void initViews(View rootView) {
        initTopbar();
        initListView();
        hideLoadingView();

        loadData();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_topic_forecast;
    }

    /**
     * The timeline lives in a NoScrollListView inside the header of the pull-to-refresh list,
     * while the outer list itself gets the suggestion adapter in refreshLists. Pulling down
     * re-runs the whole loadData.
     */
    private void initListView() {
        listView = (PullToRefreshListView) findView(R.id.list);
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                loadData();
            }
        });

        headerView = LayoutInflater.from(context).inflate(R.layout.layout_topic_forecast_header, null);
        forecastListView = (NoScrollListView) headerView.findViewById(R.id.forecast_topic_list);
        descView = (TextView) headerView.findViewById(R.id.desc);
        setTopicView = headerView.findViewById(R.id.set_topic);
        setTopicView.setVisibility(isOwner ? View.VISIBLE : View.GONE);

        suggestionView = (TextView) headerView.findViewById(R.id.make_suggestion);
        suggestionView.setVisibility(isOwner ? View.GONE : View.VISIBLE);
        suggestionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VirtualHomeInfo home = (VirtualHomeInfo) BaseApplication.getInstance().getHome();
                // The join dialog opens instead of the suggestion screen when there is no current
                // home or person, when the person's status is not 1, or when the retry count for
                // this home is exactly 5.
                if (home == null || home.getHomePerson() == null
                        || home.getHomePerson().getStatus() != 1
                        || BaseApplication.getInstance().getRetryCount(homeId) == 5) {
                    showJoinDialog();
                    return;
                }

                ActivityNavigator.startSuggestTopic(context, homeId);
            }
        });

        // 设置话题
        setTopicView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before the first forecast response, allTimes and tempTimes are still "" and
                // nextTime is still null, so the screen opens with those values.
                ActivityNavigator.startSetTopicByTime(context, homeId, nextTime, allTimes, tempTimes);
            }
        });

        // The header is added here, before refreshLists sets an adapter on the same ListView,
        // which older ListView versions require for headers.
        listView.getRefreshableView().addHeaderView(headerView);

        // The blank tips view sits inside the header, so it shows within the page whenever the
        // timeline adapter has no rows.
        View emptyView = headerView.findViewById(R.id.blank_tips);
        forecastListView.setEmptyView(emptyView);
    }

    /**
     * Owner-only menu from a suggestion row. The first item opens set-topic prefilled with this
     * topic and the current time strings. The second deletes the topic on the server and removes
     * it locally only after the server reports success.
     */
    private void showTopicMenu(final Topic topic) {
        String[] items = new String[]{"设为提问", "删除"};
        ListDialog dialog = new ListDialog(context, items);
        dialog.setItemClickListener(new ListDialog.ItemClickListener() {
            @Override
            public void onItemClick(BaseAdapter adapter, int position) {
                if (position == 0) {
                    ActivityNavigator.startSetTopicWithTopic(context, homeId, topic, allTimes, tempTimes);
                } else if (position == 1) {
                    GroupApi.deleteTopic(topic.getId(), new RoomApi.ErrorToastCallback() {
                        @Override
                        public void onSuccess(Object tag, JSONObject response) {
                            suggestTopics.remove(topic);
                            refreshLists();
                        }
                    });
                }
            }
        });
        dialog.show();
    }

    /**
     * Sorts in place by TimeUtil.compareTime on the time strings. Collections.sort is stable, so
     * entries with equal times keep insertion order, with schedule entries ahead of temp ones.
     */
    private void sortTopics(ArrayList<Topic> tempTopics) {
        Collections.sort(tempTopics, new Comparator<Topic>() {
            @Override
            public int compare(Topic o1, Topic o2) {
                return TimeUtil.compareTime(o1.getTime(), o2.getTime());
            }
        });
    }

    /**
     * Each key of the schedule object is a time. A key without an object value becomes a
     * placeholder Topic carrying only that time. Entries of the temp array are appended flagged as
     * temp. The combined list is then sorted and the derived time strings recomputed. A missing
     * schedule yields an empty iterator, so the loop never dereferences a null schedule.
     */
    private void parseSchedule(JSONObject response) {
        JSONObject schedule = JsonUtils.getTypedJsonValue(response, "schedule", JSONObject.class);
        Iterator<String> iterator = schedule != null ? schedule.keys() : new JSONObject().keys();
        scheduleTopics.clear();
        while (iterator.hasNext()) {
            String time = iterator.next();
            Topic topic = null;
            // A key whose data fails to parse is logged and skipped, and the remaining keys are
            // still read.
            try {
                JSONObject data = schedule.optJSONObject(time);
                if (data == null) {

                    topic = new Topic();
                    topic.setTime(time);
                } else {
                    topic = new Topic(data);
                }
                scheduleTopics.add(topic);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        JSONArray temp = JsonUtils.getTypedJsonValue(response, "temp", JSONArray.class);
        if (temp != null && temp.length() > 0) {
            for (int i = 0; i < temp.length(); i++) {
                JSONObject data = temp.optJSONObject(i);
                Topic topic = new Topic(data);
                topic.setTemp(true);
                scheduleTopics.add(topic);
            }
        }

        sortTopics(scheduleTopics);
        computeTimes();
    }

    /**
     * Builds the join choice from the cached current home. When the fans flag is 0, the fan and
     * villager panels both show. Otherwise the fan panel is hidden and its title is reused for
     * villager rights in the accent color. Button labels then reflect the person's status and
     * identity, and the click handlers read those labels back to decide whether to call
     * joinCircle.
     */
    private void showJoinDialog() {
        final VirtualHomeInfo homeInfo = (VirtualHomeInfo) BaseApplication.getInstance()
                .getHome();
        if (homeInfo == null) {
            LogToast.showToast(context, "圈子信息异常");
            return;
        }
        // The title holds a numeric identity; a visitor's record without one reads as 0. joinCircle
        // writes "5" for a fan and "4" for a villager, which are the values compared below.
        final int identity = StringUtil.parseFirstInt(homeInfo.getHomePerson().getTitle());
        View page = View.inflate(context, R.layout.dialog_join_village, null);
        final AlertDialog dialog = new AlertDialog.Builder(context).create();
        dialog.setView(page);
        dialog.show();
        final ImageView iv_cancle = (ImageView) page.findViewById(R.id.iv_cancle);
        final CardView cv_fans = (CardView) page.findViewById(R.id.cv_fans);
        final TextView tv_fans = (TextView) page.findViewById(R.id.tv_fans);
        final CardView cv_village = (CardView) page.findViewById(R.id.cv_village);
        final TextView tv_village = (TextView) page.findViewById(R.id.tv_village);
        TextView tv_fans_title = (TextView) page.findViewById(R.id.tv_fans_title);
        TextView tv_fans_content = (TextView) page.findViewById(R.id.tv_fans_content);
        TextView tv_village_title = (TextView) page.findViewById(R.id.tv_village_title);
        LinearLayout ll_fans = (LinearLayout) page.findViewById(R.id.ll_fans);
        TextView tv_cancle_fans = (TextView) page.findViewById(R.id.tv_cancle_fans);

        // The cancel-fan text is hidden for every case in this dialog.
        tv_cancle_fans.setVisibility(View.GONE);
        if (homeInfo.getFansFlag() == 0) {
            ll_fans.setVisibility(View.VISIBLE);
            tv_village_title.setVisibility(View.VISIBLE);
            tv_fans_title.setText("圈粉权益");
        } else {
            ll_fans.setVisibility(View.GONE);
            tv_village_title.setVisibility(View.GONE);
            tv_fans_title.setText("村民权益");
            tv_fans_content.setTextColor(Color.parseColor("#fd6e76"));
            tv_fans_title.setTextColor(Color.parseColor("#fd6e76"));
        }
        // Example: status 1 with title "5" gives identity 5, so the fan card turns grey and reads
        // 已是圈粉, and its click then does nothing.
        if(homeInfo.getHomePerson().getStatus() ==1 && identity==5){
            cv_fans.setCardBackgroundColor(Color.parseColor("#e4e4e4"));
            tv_fans.setText("已是圈粉");
            tv_fans.setTextColor(Color.parseColor("#222222"));
        } else {
            cv_fans.setCardBackgroundColor(Color.parseColor("#3da0ff"));
            tv_fans.setText("成为圈粉");
            tv_fans.setTextColor(Color.parseColor("#FFFFFF"));
        }
        // Example: status 1 with title "4" hides the fan card and greys the villager card.
        // Clicking the villager card then only shows a toast.
        if (homeInfo.getHomePerson().getStatus() ==1 && identity==4) {
            cv_fans.setVisibility(View.GONE);
            cv_village.setCardBackgroundColor(Color.parseColor("#e4e4e4"));
            tv_village.setText("已是村民");
            tv_village.setTextColor(Color.parseColor("#222222"));
        }
        iv_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        cv_fans.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label text set above is the only state flag here, so the check string must
                // match the text assigned for the already-fan case.
                if (!tv_fans.getText().toString().trim().equals("已是圈粉")) {
                    dialog.dismiss();
                    joinCircle(0);
                }
            }
        });
        cv_village.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // joinCircle(1) requests villager membership, while the fan card calls it with 0.
                if (tv_village.getText().toString().trim().equals("已是村民")) {
                    showToast("已是村民");
                } else {
                    dialog.dismiss();
                    joinCircle(1);
                }

            }
        });
    }

    /**
     * The last setTitleFlags argument is isOwner, and owners also get the settings icon at slot 4.
     * The left handler opens topic settings, and the right handler closes the activity.
     */
    private void initTopbar() {
        topbar = (Topbar) findView(R.id.topbar);
        topbar.setTitleFlags("提问预告", true, false, isOwner);
        if (isOwner) {
            topbar.setIconRes(R.drawable.top_setting_icon, 4);
        }
        topbar.setmListener(new Topbar.OnTopbarClickListener() {
            @Override
            public void onLeftClick(View view) {
                openSettings();
            }

            @Override
            public void onRight2Click(View view) {
            }

            @Override
            public void onRightClick(View view) {
                finish();
            }
        });
    }

    private void openSettings() {
        ActivityNavigator.startTopicSetting(context, homeId);
    }

    /**
     * Called from both load callbacks and after a topic delete, so it is synchronized. The first
     * call creates each adapter, hands it its list and attaches it; later calls only notify. The
     * timeline's state-0 label text is refreshed from forecastTime each time.
     */
    private synchronized void refreshLists() {
        if (forecastAdapter == null) {
            forecastAdapter = new TopicForecastAdapter(context);
            forecastAdapter.setHomeId(homeId);
            forecastAdapter.setOnDeleteListener(new TopicForecastAdapter.OnForecastDeleteListener() {
                @Override
                public void onDelete(final String time) {
                    // Deleting a time slot reloads both lists from the server instead of editing
                    // scheduleTopics locally.
                    GroupApi.deleteTopicTime(homeId, time, new RoomApi.ErrorToastCallback() {
                        @Override
                        public void onSuccess(Object tag, JSONObject response) {
                            loadData();
                        }
                    });
                }
            });
            forecastAdapter.setItems(scheduleTopics);
            forecastListView.setAdapter(forecastAdapter);
        } else {
            forecastAdapter.notifyDataSetChanged();
        }
        forecastAdapter.setUserName(forecastTime);

        if (suggestionAdapter == null) {
            suggestionAdapter = new TopicSuggestionAdapter(context);
            suggestionAdapter.setShowMoreButton(isOwner);
            suggestionAdapter.setItems(suggestTopics);
            suggestionAdapter.setOnTopicClickListener(new CusTopicView.TopicMoreListener() {
                @Override
                public void onTopicMore(Topic topic) {
                    showTopicMenu(topic);
                }
            });
            listView.getRefreshableView().setAdapter(suggestionAdapter);
        } else {
            suggestionAdapter.notifyDataSetChanged();
        }
    }

    /**
     * type 0 asks to become a fan and 1 a villager. On success the cached home is patched in
     * place: status 1, title "5" or "4", and join flag 1. Those are the values showJoinDialog and
     * the suggestion click check, so both reflect the join without a reload. Failures only show
     * the error.
     */
    private void joinCircle(final int type) {
        showWaiting();
        GroupApi.joinHome(homeId, type, new RoomApi.ResponseCallback() {
            @Override
            public void onSuccess(Object tag, JSONObject response) {
                dismissLoadingDialogIfShown();
                // Broadcasts on the event bus so other screens can reload their village lists.
                eventBus.post(new Intent("com.valleren.action.action.ACTION_UPDATE_QUAN_VILLAGE_LIST"));
                VirtualHomeInfo virtualHomeInfo = (VirtualHomeInfo) BaseApplication.getInstance().getHome();
                virtualHomeInfo.getHomePerson().setStatus(1);
                if (type == 0) {
                    showToast("已成为圈粉");
                    BaseApplication.getInstance().onMessageEvent(homeId, "5");
                    virtualHomeInfo.getHomePerson().setTitle("5");
                } else {
                    showToast("已成为村民");
                    BaseApplication.getInstance().onMessageEvent(homeId, "4");
                    virtualHomeInfo.getHomePerson().setTitle("4");
                }
                virtualHomeInfo.setJoinFlag(1);
            }

            @Override
            public void onFailure(Object tag, String error) {
                dismissLoadingDialogIfShown();
                showToast(error);
            }
        });
    }

    /**
     * Example: sorted entries 08:00 (id 12), 12:00 (id 0) and 20:00 (id 0) give allTimes
     * "08:00,12:00,20:00" and tempTimes "12:00,20:00". nextTime is reset to "" and stays so when
     * no id-0 entry exists.
     */
    private void computeTimes() {
        allTimes = "";
        tempTimes = "";
        nextTime = "";
        for (int i = 0; i < scheduleTopics.size(); i++) {
            Topic topic = scheduleTopics.get(i);
            allTimes += topic.getTime() + ",";

            if (topic.getId() == 0) {
                tempTimes += topic.getTime() + ",";
            }
        }

        allTimes = StringUtil.removeTrailingComma(allTimes);
        tempTimes = StringUtil.removeTrailingComma(tempTimes);

        // Walks the id-0 times in sorted order and keeps the first whose timeDiffMinutes against
        // the current hour and minute is positive. If none qualifies, nextTime stays "".
        if (!TextUtils.isEmpty(tempTimes)) {
            String currentTime = TimeUtil.formatHourMinute(System.currentTimeMillis());
            String[] times = tempTimes.split(",");
            for (int i = 0; i < times.length; i++) {
                String time = times[i];
                int diff = TimeUtil.timeDiffMinutes(time, currentTime);
                if (diff > 0) {
                    nextTime = time;
                    break;
                }
            }
        }
    }

    /**
     * Runs only after a successful forecast parse, so scheduleTopics is current. Both outcomes
     * refresh the lists and end the pull-to-refresh.
     */
    private void loadTimeSetting() {
        GroupApi.getTopicHomeSetting(homeId, new RoomApi.ResponseCallback() {
            @Override
            public void onSuccess(Object tag, JSONObject response) {
                int timebefore = JsonUtils.getTypedJsonValue(response, "timebefore", Integer.class);
                String lockTime = "";
                // timebefore 0 means "00:00". Any other value n indexes TIME_OPTIONS at n - 1, so
                // 3 picks TIME_OPTIONS[2].
                if (timebefore == 0) {
                    lockTime = "00:00";
                } else {
                    lockTime = TopicSettingAct.TIME_OPTIONS[timebefore - 1];
                }

                // forecastTime comes from the first non-temp entry in sorted order. If every entry
                // is temp, it ends as "" and state-0 rows show no reveal text. If the schedule is
                // empty, the previous value is kept.
                if (scheduleTopics.size() > 0) {
                    forecastTime = "";
                    for (int i = 0; i < scheduleTopics.size(); i++) {
                        Topic topic = scheduleTopics.get(i);
                        if (!topic.isTemp()) {
                            forecastTime = TimeUtil.formatTimeDiff(topic.getTime(), lockTime);
                            break;
                        }
                    }
                }
                refreshLists();

                showLoadingView();
                listView.onRefreshComplete();
            }

            @Override
            public void onFailure(Object tag, String error) {
                refreshLists();

                showLoadingView();
                listView.onRefreshComplete();
            }
        });
    }

    /**
     * The two requests are independent and may answer in either order, and each refreshes the
     * lists on its own. Only a forecast failure ends the refresh indicator; a topic-list failure
     * just shows a toast.
     */
    private void loadData() {
        GroupApi.getForecast(homeId, new RoomApi.ResponseCallback() {
            @Override
            public void onSuccess(Object tag, JSONObject response) {
                parseSchedule(response);
                loadTimeSetting();
            }

            @Override
            public void onFailure(Object tag, String error) {
                LogToast.showToast(context, error);

                showLoadingView();
                listView.onRefreshComplete();
            }
        });

        GroupApi.getHomeTopicList(homeId, new RoomApi.ResponseCallback() {
            @Override
            public void onSuccess(Object tag, JSONObject response) {
                try {
                    JSONArray array = JsonUtils.getTypedJsonValue(response, "list", JSONArray.class);
                    // Entries are collected in a temporary list first, so a parse exception leaves
                    // the previous suggestTopics untouched instead of half-cleared.
                    ArrayList<Topic> tempTopics = new ArrayList<Topic>();
                    if (array != null && array.length() > 0) {
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject data = array.getJSONObject(i);
                            tempTopics.add(new Topic(data));
                        }
                    }

                    // 更新备选话题列表
                    suggestTopics.clear();
                    suggestTopics.addAll(tempTopics);

                    refreshLists();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Object tag, String error) {
                LogToast.showToast(context, error);
            }
        });
    }

    /**
     * Binds each suggested Topic into a CusTopicView, forwarding the more-button flag and the
     * listener that opens the owner menu.
     */
    public static class TopicSuggestionAdapter extends SwipeListAdapter {

        private boolean showMoreButton = true;
        private boolean canClickLike = true;
        private CusTopicView.TopicMoreListener listener;

        public TopicSuggestionAdapter(Context mContext) {
            super(mContext);
        }

        @Override
        public void bindItemView(ViewHolder holder, Object item) {
            bindTopic(holder, (Topic) item);
        }

        public void bindTopic(ViewHolder holder, final Topic topic) {
            CusTopicView topicView = ((CusTopicView) holder.findView(R.id.topic_view));
            topicView.setShowMoreButton(showMoreButton);
            topicView.setCanClickLikeButton(canClickLike);
            topicView.bind(topic, listener);
        }

        public void setOnTopicClickListener(CusTopicView.TopicMoreListener listener) {
            this.listener = listener;
        }

        @Override
        public int getItemLayoutId() {
            return R.layout.item_suggestion_list;
        }

        public void setShowMoreButton(boolean showMoreButton) {
            this.showMoreButton = showMoreButton;
        }
    }

    /**
     * Renders timeline rows. Content and time are shown, or the time alone when there is no
     * content, and the state code picks the status label. State 2 rows may offer a delete action
     * that goes through the listener.
     */
    public static class TopicForecastAdapter extends SwipeListAdapter {

        private OnForecastDeleteListener deleteListener;
        /**
         * Used only to look up the application's retry count for this home when binding state-2
         * rows.
         */
        private long homeId;
        private String userName;
        private boolean canDelete = true;

        public void setHomeId(long homeId) {
            this.homeId = homeId;
        }

        public TopicForecastAdapter(Context mContext) {
            super(mContext);
        }

        @Override
        public void bindItemView(ViewHolder holder, Object item) {
            bindTopic(holder, (Topic) item);
        }

        public void bindTopic(ViewHolder holder, final Topic topic) {
            TextView txtContent = (TextView) holder.findView(R.id.topic_content);
            TextView txtTime = (TextView) holder.findView(R.id.time);
            TextView txtState = (TextView) holder.findView(R.id.topic_status);
            View frame = holder.findView(R.id.item_frame);
            holder.findView(R.id.root);
            frame.setVisibility(View.VISIBLE);

            String content = topic.getContent();
            String time = topic.getTime();
            if (TextUtils.isEmpty(content)) {
                txtTime.setVisibility(View.GONE);
                txtContent.setText(time);
            } else {
                txtContent.setVisibility(View.VISIBLE);
                txtTime.setVisibility(View.VISIBLE);
                txtContent.setText(content);
                txtTime.setText(time);
            }

            int state = topic.getState();
            // Views are recycled, so the click listener and text color are reset before each state
            // is applied.
            txtState.setOnClickListener(null);
            txtState.setTextColor(Color.WHITE);
            // State codes: 4 ended, 2 deletable, 3 in progress, 0 waiting for reveal. Any other
            // value leaves the label blank.
            if (state == 4) {
                // 已结束
                txtState.setBackgroundResource(R.color.transparent);
                txtState.setTextColor(context.getResources().getColor(R.color.public_txt_color_666666));
                txtState.setText("已结束");
            } else if (state == 2) {
                // A retry count above 2, or canDelete being false, leaves the label blank. The
                // early return is safe because nothing follows the state chain.
                if (!canDelete || BaseApplication.getInstance().getRetryCount(homeId) > 2) {
                    txtState.setText("");
                    txtState.setBackgroundResource(R.color.transparent);
                    return;
                }
                txtState.setBackgroundResource(R.drawable.round_solid_f63b3b_r_3dp);
                txtState.setText("废除");
                txtState.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The state is checked again at click time, so a topic whose state changed
                        // after binding does not trigger a delete.
                        if (topic.getState() == 2 && deleteListener != null) {
                            deleteListener.onDelete(topic.getTime());
                        }
                    }
                });
            } else if (state == 3) {
                // 进行中
                txtState.setBackgroundResource(R.drawable.round_solid_0ecdf0_r_3dp);
                txtState.setText("进行中...");
            } else if (state == 0) {
                txtState.setTextColor(context.getResources().getColor(R.color.public_txt_color_666666));
                txtState.setBackgroundResource(R.color.transparent);
                // userName holds forecastTime from the activity. When it is non-empty, the label
                // reads that text followed by 揭晓.
                if (TextUtils.isEmpty(userName)) {
                    txtState.setText("");
                } else {
                    txtState.setText(userName + "揭晓");
                }
            } else {
                txtState.setText("");
                txtState.setTextColor(context.getResources().getColor(R.color.public_txt_color_666666));
                txtState.setBackgroundResource(R.color.transparent);
            }
        }

        public void setOnDeleteListener(OnForecastDeleteListener deleteListener) {
            this.deleteListener = deleteListener;
        }

        @Override
        public int getItemLayoutId() {
            return R.layout.item_forecast_list;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }

        /**
         * Receives the time string of the row being deleted; the activity sends it to
         * deleteTopicTime.
         */
        public interface OnForecastDeleteListener {
            void onDelete(String data);
        }

        /**
         * Passing false removes the 废除 action from state-2 rows on the next bind.
         */
        public void setCanDelete(boolean canDelete) {
            this.canDelete = canDelete;
        }
    }

    /**
     * Null intents are ignored; only the time-set-list action triggers a full reload.
     */
    @Override
    public void onEventMainThread(Intent it) {
        if (it == null) {
            return;
        }
        if ("com.valleren.action.action.update.topic.time.set.list".equals(it.getAction())) {
            loadData();
        }
    }

    /**
     * Registration here is paired with unregister in onRelease, so no events arrive after release.
     */
    @Override
    public void initWidgetsAfter() {
        eventBus.register(this);
    }

    @Override
    public void onRelease() {
        eventBus.unregister(this);
    }

}
