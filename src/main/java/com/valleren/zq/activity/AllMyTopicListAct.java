/*
 * Lists the user's topics in one of two modes chosen by pageType, which only a restored instance
 * state can set. Mode 0 shows period tabs and a time-slot selector and loads forecast topics for
 * the selected slot. Any other mode shows a titled top bar and loads running topics. Each load
 * refills the shared topics list and refreshes a single adapter; pulling to refresh repeats the
 * load, and tapping an item opens a screen chosen by the topic's state. TIME_SLOTS ties each
 * period index 0, 1 and 2 to its slot array, and timeType only ever takes those values.
 */
package com.valleren.zq.activity;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.valleren.core.log.LogToast;
import com.valleren.core.widget.activity.AbsBaseFragmentActivity;
import com.valleren.core.widget.adapter.SwipeListAdapter;
import com.valleren.core.widget.adapter.ViewHolder;
import com.valleren.core.widget.view.Topbar;
import com.valleren.plugin.im.RoomApi;
import com.valleren.plugin.pulltorefresh.library.PullToRefreshBase;
import com.valleren.plugin.pulltorefresh.library.PullToRefreshListView;
import com.valleren.zq.R;
import com.valleren.zq.api.ActivityNavigator;
import com.valleren.zq.api.GroupApi;
import com.valleren.zq.model.Hall;
import com.valleren.zq.model.Topic;
import com.valleren.zq.model.VirtualHomeInfo;
import com.valleren.zq.presenter.JoinAndQuitHomePresenter;
import com.valleren.zq.view.TopicListLinearSelector;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AllMyTopicListAct extends AbsBaseFragmentActivity {

    private TextView morningTab;
    private TextView afternoonTab;
    private TextView nightTab;
    private View backView;
    private View topbarTypeAll;
    private TopicListLinearSelector timeSelector;
    private Topbar topbar;

    /**
     * Shared by both load callbacks and the click handler. Each successful load clears and refills
     * it, so click indexes map onto it after header views are subtracted.
     */
    private ArrayList<Topic> topics = new ArrayList<Topic>();
    private PullToRefreshListView listView;
    private TopicAdapter2 adapter;

    /**
     * Only initParams sets this, from saved state; otherwise it stays 0 and forecast mode is
     * shown.
     */
    private int pageType = 0;
    // 0，早上  1，下午  2，晚上
    private int timeType = 0;

    /**
     * Slot chosen in the selector, such as "09:30". It is null until a tab is picked or a state is
     * restored, and it is sent as the query value for forecast topics.
     */
    private String timeStr;


    private static final String[] MORNING_SLOTS = new String[]{
            "05:00", "05:30",
            "06:00", "06:30",
            "07:00", "07:30",
            "08:00", "08:30",
            "09:00", "09:30",
            "10:00", "10:30",
            "11:00", "11:30",
            "12:00",
    };

    private static final String[] AFTERNOON_SLOTS = new String[]{
            "12:30", "13:00",
            "13:30", "14:00",
            "14:30", "15:00",
            "15:30", "16:00",
            "16:30", "17:00",
            "17:30", "18:00",
    };

    private static final String[] NIGHT_SLOTS = new String[]{
            "18:30", "19:00",
            "19:30", "20:00",
            "20:30", "21:00",
            "21:30", "22:00",
            "22:30", "23:00",
            "23:30", "02:00",
            "02:30", "03:00",
            "03:30", "04:00",
            "04:30",
    };


    /**
     * Row order must match timeType, 0 morning, 1 afternoon and 2 night, because updateTabs reads
     * TIME_SLOTS[timeType].
     */
    private static final String[][] TIME_SLOTS = new String[][]{
            MORNING_SLOTS,
            AFTERNOON_SLOTS,
            NIGHT_SLOTS
    };

    /**
     * Sets timeType to the index of the array that contains timeStr. Arrays are searched morning
     * first and the first match returns. With an empty or unlisted timeStr, timeType keeps its
     * value; "02:00", for example, is found only in NIGHT_SLOTS, giving 2.
     */
    private void resolveTimeType() {


        if (!TextUtils.isEmpty(timeStr)) {

            for (int i = 0; i < MORNING_SLOTS.length; i++) {
                String str = MORNING_SLOTS[i];
                if (str.equals(timeStr)) {
                    timeType = 0;
                    return;
                }
            }
            for (int i = 0; i < AFTERNOON_SLOTS.length; i++) {
                String str = AFTERNOON_SLOTS[i];
                if (str.equals(timeStr)) {
                    timeType = 1;
                    return;
                }

            }
            for (int i = 0; i < NIGHT_SLOTS.length; i++) {
                String str = NIGHT_SLOTS[i];
                if (str.equals(timeStr)) {
                    timeType = 2;
                    return;
                }

            }
        }

    }


    /**
     * Fetches the home's details, then opens the no-op home screen for openType 0 and the topic
     * forecast screen otherwise. The waiting dialog shown here is dismissed on both outcomes.
     */
    private void loadVirtualHome(long mHomeId, final int openType) {
        showWaiting();
        GroupApi.getHomeDetail(mHomeId, new RoomApi.ErrorToastCallback() {
            @Override
            public void onSuccess(Object obj, JSONObject result) {
                VirtualHomeInfo virtualHome = new VirtualHomeInfo(result);
                if (openType == 0) {
                    ActivityNavigator.startNoopHome(context, virtualHome);
                } else {
                    ActivityNavigator.startTopicForecast(context, virtualHome);
                }
                dismissLoadingDialog();
            }

            @Override
            public void onFailure(Object obj, String response) {
                // Keeps the base callback's failure handling before the dialog is closed.
                super.onFailure(obj, response);
                dismissLoadingDialog();
            }
        });
    }

    /**
     * The first call creates the adapter, gives it topics and attaches it to the list. Later calls
     * only notify it, relying on topics having been refilled in place.
     */
    private void refreshAdapter() {
        if (adapter == null) {
            adapter = new TopicAdapter2(context);
            adapter.addItems(topics);
            listView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Maps a slot to its period label using the same search order as resolveTimeType. Null or
     * unlisted times return an empty string, and "12:30" yields the afternoon label.
     */
    public static String getPeriodName(String time) {
        for (int i = 0; i < MORNING_SLOTS.length; i++) {
            String str = MORNING_SLOTS[i];
            if (str.equals(time)) {
                return "上午场";
            }
        }
        for (int i = 0; i < AFTERNOON_SLOTS.length; i++) {
            String str = AFTERNOON_SLOTS[i];
            if (str.equals(time)) {
                return "下午场";
            }

        }
        for (int i = 0; i < NIGHT_SLOTS.length; i++) {
            String str = NIGHT_SLOTS[i];
            if (str.equals(time)) {
                return "晚场";
            }

        }
        return "";
    }

    private void loadTopics() {
        // Mode 0 asks for forecast topics of timeStr, even while it is still null on the first
        // load.
        if (pageType == 0) {
            GroupApi.getMyHomeYugaoTopicList(timeStr, new RoomApi.ResponseCallback() {
                @Override
                public void onSuccess(Object obj, JSONObject result) {
                    // ignore responses for a time slot that is no longer selected
                    if (timeStr == null ? obj == null : timeStr.equals(obj)) {
                        JSONArray jsonArray = result.optJSONArray("list");
                        try {

                            // Cleared before parsing, so each reply replaces the list rather than
                            // adding to it; a missing or empty array leaves it empty.
                            topics.clear();
                            if (jsonArray != null && jsonArray.length() > 0) {
                                for (int i = 0; i < jsonArray.length(); i++) {

                                    JSONObject jsonObj = jsonArray.getJSONObject(i);
                                    Topic topic = new Topic(jsonObj);
                                    topics.add(topic);
                                }

                            }
                            refreshAdapter();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Completion and dismissal sit outside the try, so they run even when
                        // parsing throws.
                        listView.onRefreshComplete();
                        dismissLoadingDialog();
                    }
                }

                @Override
                public void onFailure(Object obj, String response) {
                    listView.onRefreshComplete();
                    LogToast.showToast(context, response);
                    dismissLoadingDialog();
                }
            });
        } else {
            // Other modes load running topics with no slot and no stale-reply check.
            GroupApi.getMyHomeRunningTopicList(new RoomApi.ResponseCallback() {
                @Override
                public void onSuccess(Object obj, JSONObject result) {
                    JSONArray jsonArray = result.optJSONArray("list");
                    try {
                        topics.clear();
                        if (jsonArray != null && jsonArray.length() > 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObj = jsonArray.getJSONObject(i);
                                Topic topic = new Topic(jsonObj);
                                topics.add(topic);
                            }

                        }
                        refreshAdapter();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    listView.onRefreshComplete();
                    dismissLoadingDialog();
                }

                @Override
                public void onFailure(Object obj, String response) {
                    listView.onRefreshComplete();
                    LogToast.showToast(context, response);
                    dismissLoadingDialog();
                }
            });
        }
    }

    @Override
    protected void initParams(Bundle savedInstanceState) {
        // Mode and slot are restored only on recreation; a fresh start keeps pageType 0 and a null
        // timeStr. The default "" finds no match, so timeType stays 0.
        if (savedInstanceState != null) {
            pageType = savedInstanceState.getInt("KEY_CURRENT_PAGE_TYPE", 0);
            timeStr = savedInstanceState.getString("KEY_CURRENT_TIME_STR", "");
            resolveTimeType();

        }
    }

    @Override
    protected void initViews(View vContent) {
        timeSelector = (TopicListLinearSelector) findViewById(R.id.topic_list_linear_selector);
        // Here a tab is selected only by the user, or by updateTabs when it selects the restored
        // timeStr.
        timeSelector.setSelectFirstByDefault(false);
        timeSelector.setOnChangeTabListener(new TopicListLinearSelector.TopicListTabListener(timeSelector) {
            @Override
            public void onTabTitleSelected(int first, int second, String str) {
                // Picking a slot stores it and reloads at once, so the stale-reply check compares
                // replies against this new value.
                timeStr = str;
                showWaiting();
                loadTopics();
            }
        });

        // timeSelector is already found and pageType already set, both of which initTopbar needs
        // to show or hide the selector and call updateTabs.
        initTopbar();

        listView = (PullToRefreshListView) findView(R.id.pull_list_view);
        View emptyView = LayoutInflater.from(context).inflate(R.layout.layout_public_empty_view, null);
        listView.setEmptyView(emptyView);
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                loadTopics();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                // List positions count header views, so those are subtracted first; with one
                // header, position 1 maps to topics index 0.
                int index = pos - listView.getRefreshableView().getHeaderViewsCount();
                Topic topic = topics.get(index);
                int state = topic.getState();
                // State 2 opens the forecast screen and state 3 the no-op home, both after the
                // home is loaded. State 4 opens the history of the topic's default room. Other
                // states do nothing, as does a missing home or room.
                if (state == 2) {
                    VirtualHomeInfo home = topic.getHomeInfo();
                    if (home != null) {
                        loadVirtualHome(home.getId(), 1);
                    }
                } else if (state == 3) {
                    VirtualHomeInfo home = topic.getHomeInfo();
                    if (home != null) {
                        loadVirtualHome(home.getId(), 0);
                    }
                } else if (state == 4) {
                    Hall room = topic.getDefaultEnterRoom();
                    if (room != null) {
                        JoinAndQuitHomePresenter.openHallHistory(context, room, topic.getId(), room.getImCount());
                    }

                }
            }
        });

        showWaiting();
        loadTopics();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_all_my_topic_list;
    }

    private void initTopbar() {
        topbarTypeAll = this.findViewById(R.id.topbar_type_all);
        topbar = (Topbar) this.findViewById(R.id.topbar);
        if (pageType == 0) {
            topbarTypeAll.setVisibility(View.VISIBLE);
            timeSelector.setVisibility(View.VISIBLE);
            topbar.setVisibility(View.GONE);
            backView = this.findViewById(R.id.back);
            backView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });

            morningTab = (TextView) this.findViewById(R.id.title_shangwu);
            afternoonTab = (TextView) this.findViewById(R.id.title_xiawu);
            nightTab = (TextView) this.findViewById(R.id.title_wanshang);
            morningTab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Period tabs only swap the slot row; they neither change timeStr nor reload,
                    // and tapping the current period does nothing.
                    if (timeType != 0) {
                        timeType = 0;
                        updateTabs();
                    }

                }
            });
            afternoonTab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (timeType != 1) {
                        timeType = 1;
                        updateTabs();
                    }

                }
            });
            nightTab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (timeType != 2) {
                        timeType = 2;
                        updateTabs();
                    }
                }
            });

            // Colours the tabs and fills the selector for the restored timeType on entry.
            updateTabs();
        } else {
            topbarTypeAll.setVisibility(View.GONE);
            timeSelector.setVisibility(View.GONE);
            topbar.setVisibility(View.VISIBLE);
            topbar.setTitleFlags("全部热聊提问", true, false, false);
            topbar.setmListener(new Topbar.OnTopbarClickListener() {
                @Override
                public void onLeftClick(View v) {

                }

                @Override
                public void onRightClick(View v) {
                    finish();
                }

                @Override
                public void onRight2Click(View v) {

                }
            });
        }

    }

    /**
     * Greys all three period tabs, marks the current one black, then loads its slots into the
     * selector. If timeStr is in that row, its tab is selected and scrolled to; for example,
     * timeType 1 with timeStr "13:30" selects index 2. Otherwise nothing is selected.
     */
    private void updateTabs() {
        morningTab.setTextColor(context.getResources().getColor(R.color.public_txt_color_999999));
        afternoonTab.setTextColor(context.getResources().getColor(R.color.public_txt_color_999999));
        nightTab.setTextColor(context.getResources().getColor(R.color.public_txt_color_999999));
        switch (timeType) {
            case 0:
                morningTab.setTextColor(context.getResources().getColor(R.color.black));
                break;
            case 1:
                afternoonTab.setTextColor(context.getResources().getColor(R.color.black));
                break;
            case 2:
                nightTab.setTextColor(context.getResources().getColor(R.color.black));
                break;
        }
        String[] slots = TIME_SLOTS[timeType];
        timeSelector.setTitles(slots);
        int pos = -1;
        for (int i = 0; i < slots.length; i++) {
            String slot = slots[i];
            if (slot.equals(timeStr)) {
                pos = i;
                break;
            }
        }
        if (pos != -1) {
            final int index = pos;
            // Posted to the selector's queue, so the selection and scrolling run after the current
            // UI-thread work rather than straight after setTitles.
            timeSelector.post(new Runnable() {
                @Override
                public void run() {
                    timeSelector.selectTab(index);
                    timeSelector.scrollToTab(index);
                }
            });
        }
    }

    /**
     * Binds each Topic row: its content, its participant count, and its home name with an icon
     * that depends on the creator check.
     */
    private class TopicAdapter2 extends SwipeListAdapter {
        public TopicAdapter2(Context context) {
            super(context);
        }

        @Override
        public int getItemLayoutId() {
            return R.layout.item_all_my_topic_list;
        }

        @Override
        public void bindItemView(ViewHolder viewHolder, Object item) {
            bindTopic(viewHolder, (Topic) item);
        }

        public void bindTopic(ViewHolder viewHolder, Topic topic) {
            TextView topicContentView = (TextView) viewHolder.findView(R.id.topic_content);
            TextView joinPersonCountView = (TextView) viewHolder.findView(R.id.join_person_count_view);
            TextView homeNameView = (TextView) viewHolder.findView(R.id.home_name);
            topicContentView.setText(topic.getContent());
            // A count of 0 hides the view instead of showing a zero count.
            if (topic.getPersonCount() == 0) {
                joinPersonCountView.setVisibility(View.GONE);
            } else {
                joinPersonCountView.setVisibility(View.VISIBLE);
                joinPersonCountView.setText(String.format("%d人参与", topic.getPersonCount()));
            }
            homeNameView.setText(topic.getHomeInfo() != null ? topic.getHomeInfo().getName() : "");
            Drawable drawable;
            // True only when the topic has a home whose home person has title "1"; a topic without
            // a home gets the non-creator icon.
            boolean isCreator = topic.getHomeInfo() != null && "1".equals(topic.getHomeInfo().getHomePerson().getTitle());
            if (isCreator) {
                drawable = context.getResources().getDrawable(R.drawable.icon_village_small);
            } else {
                drawable = context.getResources().getDrawable(R.drawable.icon_village_small_not_creator);
            }
            // setCompoundDrawables draws using the drawable's bounds, so they are first set to its
            // intrinsic size; with empty bounds the icon would not appear.
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            homeNameView.setCompoundDrawables(drawable, null, null, null);
        }
    }

}
