/*
 * Builds a topic page: a pull-to-refresh scroll view holding a recommend carousel, two horizontal
 * topic rows (now and yugao) and a suggestion list. initView wires the top bar and all views, then
 * loadMyTopics requests the topic list for the current slot. The response goes to bindTopics,
 * which refills four shared ArrayList fields that the adapters read and notifies each adapter.
 * Tapping a topic either fetches its home through enterHome and opens startNoopHome or
 * startTopicForecast, or passes a hall to JoinAndQuitHomePresenter. Each pull-down runs
 * loadMyTopics again and replaces all four lists.
 */
package com.valleren.zq.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.valleren.core.widget.activity.AbsBaseFragmentActivity;
import com.valleren.core.widget.adapter.SwipeListAdapter;
import com.valleren.core.widget.adapter.ViewHolder;
import com.valleren.core.widget.fragment.AbsBaseFragment;
import com.valleren.core.widget.session.BaseApplication;
import com.valleren.core.widget.view.NoScrollListView;
import com.valleren.core.widget.view.Topbar;
import com.valleren.core.widget.view.ultraviewpager.UltraViewPager;
import com.valleren.plugin.im.RoomApi;
import com.valleren.plugin.pulltorefresh.library.PullToRefreshBase;
import com.valleren.plugin.pulltorefresh.library.PullToRefreshScrollView;
import com.valleren.util.ActivityViewUtil;
import com.valleren.util.DensityUtil;
import com.valleren.util.TimeUtil;
import com.valleren.zq.R;
import com.valleren.zq.api.ActivityNavigator;
import com.valleren.zq.api.GroupApi;
import com.valleren.zq.activity.AllMyTopicListAct;
import com.valleren.zq.activity.GroupSearchList;
import com.valleren.zq.model.Hall;
import com.valleren.zq.model.Topic;
import com.valleren.zq.model.VirtualHomeInfo;
import com.valleren.zq.presenter.JoinAndQuitHomePresenter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TopicListFragment extends AbsBaseFragment {
    private Topbar topBar;

    private PullToRefreshScrollView pullRefreshScrollView;

    private UltraViewPager recommendPager;
    private RecommendPagerAdapter recommendAdapter; // 推荐话题

    private View allHotChatButton;
    private RecyclerView allHotChatList; // 正在进行的话题
    private View allHotChatEmpty;
    private TopicAdapter2 allHotChatAdapter;

    private View yugaoButton;
    private RecyclerView yugaoList;
    private View yugaoEmpty;
    private TopicAdapter2 yugaoAdapter;

    private TextView changciTypeText;
    private TextView changciTimeText;

    private NoScrollListView suggestionList; // 话题建议
    private SuggestionAdapter suggestionAdapter;
    private View suggestionFrame;

    /**
     * Backing lists for the four sections. nowTopics, yugaoTopics and newTopics are handed to
     * adapters in initViews, so bindTopics clears and refills them in place; assigning a new list
     * to one of these fields would leave its adapter showing the old one. RecommendPagerAdapter
     * reads recommendTopics from the field on every call.
     */
    private ArrayList<Topic> recommendTopics = new ArrayList<>();
    private ArrayList<Topic> nowTopics = new ArrayList<>();
    private ArrayList<Topic> yugaoTopics = new ArrayList<>();
    private ArrayList<Topic> newTopics = new ArrayList<>();

    /**
     * Both are empty until the first loadMyTopics and are recomputed on every load. currentDate is
     * the request argument and the header label; each value is also passed to AllMyTopicListAct by
     * one of the two "all" buttons.
     */
    private String currentDate = "";
    private String currentTime = "";

    // type: 0 进行中，1 预告
    private void enterHome(long homeId, final int type) {
        // Looks up the home by id, then opens it: type 0 goes to startNoopHome and any other value
        // to startTopicForecast. Callers pass 0 from the now row, and 1 from the yugao row and
        // from state-2 recommend cards. Nothing opens if the request fails.
        showWaitingDialog();
        GroupApi.getHomeDetail(homeId, new RoomApi.ErrorToastCallback() {
            @Override
            public void onSuccess(Object tag, JSONObject res) {
                VirtualHomeInfo homeInfo = new VirtualHomeInfo(res);
                if (type == 0) {
                    ActivityNavigator.startNoopHome(mActivity, homeInfo);
                } else {
                    ActivityNavigator.startTopicForecast(mActivity, homeInfo);
                }
                // Both callbacks call showDialog, pairing it with the showWaitingDialog made
                // before the request.
                showDialog();
            }

            @Override
            public void onFailure(Object tag, String msg) {
                // super.onFailure keeps the base ErrorToastCallback failure handling before the
                // dialog call.
                super.onFailure(tag, msg);
                showDialog();
            }
        });
    }

    /**
     * Refills the sections from the response arrays tuijian, nowTopicList, yugaoTopicList and
     * newTopicList, in that order. An exception in one section ends the method, so later sections
     * are neither refilled nor notified. One such exception is the null that optJSONArray returns
     * for an absent key, followed by the call to length().
     */
    private void bindTopics(JSONObject res) {
        try {
            recommendTopics.clear();
            JSONArray tuijianList = res.optJSONArray("tuijian");
            for (int i = 0; i < tuijianList.length(); i++) {
                JSONObject jsonObject = tuijianList.getJSONObject(i);
                Topic topic = new Topic(jsonObject);
                recommendTopics.add(topic);
            }
            // Only the carousel is hidden when it is empty; the two rows rely on the empty views
            // set on their adapters instead.
            if (recommendTopics.isEmpty()) {
                recommendPager.setVisibility(View.GONE);
            } else {
                recommendPager.setVisibility(View.VISIBLE);
            }
            // getItemPosition returns POSITION_NONE, so pages already built are rebuilt from
            // recommendTopics along with the page count.
            recommendPager.getAdapter().notifyDataSetChanged();

            nowTopics.clear();
            JSONArray nowTopicList = res.optJSONArray("nowTopicList");
            for (int i = 0; i < nowTopicList.length(); i++) {
                JSONObject jsonObject = nowTopicList.getJSONObject(i);
                Topic topic = new Topic(jsonObject);
                nowTopics.add(topic);
            }
            // This list object was handed to the adapter in initViews, so notifying is enough to
            // show the new data.
            allHotChatAdapter.notifyDataSetChanged();

            yugaoTopics.clear();
            JSONArray yugaoTopicList = res.optJSONArray("yugaoTopicList");
            for (int i = 0; i < yugaoTopicList.length(); i++) {
                JSONObject jsonObject = yugaoTopicList.getJSONObject(i);
                Topic topic = new Topic(jsonObject);
                yugaoTopics.add(topic);
            }
            yugaoAdapter.notifyDataSetChanged();

            newTopics.clear();
            JSONArray newTopicList = res.optJSONArray("newTopicList");
            for (int i = 0; i < newTopicList.length(); i++) {
                JSONObject jsonObject = newTopicList.getJSONObject(i);
                Topic topic = new Topic(jsonObject);
                newTopics.add(topic);
            }
            // The whole suggestion frame is hidden, not just the list, when there are no new
            // topics.
            if (newTopics.isEmpty()) {
                suggestionFrame.setVisibility(View.GONE);
            } else {
                suggestionFrame.setVisibility(View.VISIBLE);
            }
            suggestionAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fra_topic_list;
    }

    @Override
    protected void initView(View view) {
        // Runs when the fragment's view is built. After wiring the views, it shows the waiting
        // dialog and starts the first load, and loadMyTopics' callbacks follow it with showDialog.
        initTopbar(view);

        // This must run before loadMyTopics, because it assigns the views that loadMyTopics
        // writes to (changciTimeText, changciTypeText, pullRefreshScrollView).
        initViews();
        showWaitingDialog();
        loadMyTopics();
    }

    /**
     * Finds and configures the views and adapters of every section; no request is made here.
     */
    private void initViews() {
        pullRefreshScrollView = (PullToRefreshScrollView) findView(R.id.scroll_view);
        // Refresh is only by pulling down from the top. Each pull reloads the whole page through
        // loadMyTopics.
        pullRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        pullRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                loadMyTopics();
            }
        });

        recommendAdapter = new RecommendPagerAdapter();
        recommendPager = (UltraViewPager) findView(R.id.recommend_viewpager);
        recommendPager.setScrollMode(UltraViewPager.ScrollMode.HORIZONTAL);
        recommendPager.setAdapter(recommendAdapter);
        // Sizes carousel pages around a 247dp card centred on screen. f is the card's share of the
        // screen width, and offset is half the leftover width plus 4dp, used as both the left and
        // right item margin. Example: a 1080px screen at density 3 gives cardWidth 741 and f ≈
        // 0.686; (1 - f) / 2 * 1080 ≈ 169.5, truncated to 169, plus 12 gives an offset of 181.
        int cardWidth = DensityUtil.dp2px(mActivity, 247.0F);
        int screenWidth = ActivityViewUtil.getScreenWidth(mActivity);
        float f = (float) cardWidth / screenWidth;
        int offset = (int) (screenWidth * ((1.0F - f) / 2.0F)) + DensityUtil.dp2px(mActivity, 4.0F);
        recommendPager.setMultiScreen(f);
        recommendPager.setItemRatio(2.0);
        recommendPager.setItemMargin(offset, 0, offset, 0);
        recommendPager.setAutoMeasureHeight(true);

        // 正在进行中的话题
        allHotChatButton = findView(R.id.all_hot_chat_btn);
        allHotChatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the full list for the now section with currentTime and page type 1. The
                // yugao button below uses currentDate and type 0 instead.
                Intent intent = new Intent(mActivity, AllMyTopicListAct.class);
                intent.putExtra("KEY_CURRENT_TIME_STR", currentTime);
                intent.putExtra("KEY_CURRENT_PAGE_TYPE", 1);
                startActivity(intent);
            }
        });
        allHotChatList = (RecyclerView) findView(R.id.recycler_all_hot_chat);
        LinearLayoutManager manager = new LinearLayoutManager(mActivity);
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        allHotChatList.setLayoutManager(manager);
        allHotChatEmpty = findView(R.id.empty_view_all_hot_chat);
        allHotChatAdapter = new TopicAdapter2(R.layout.item_all_ongoing_topic, nowTopics);
        allHotChatAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Subtracts the header count to turn the adapter position into a data index. The
                // null checks ignore clicks that yield no topic or no home.
                Topic topic = (Topic) adapter.getItem(position - allHotChatAdapter.getHeaderLayoutCount());
                if (topic != null) {
                    VirtualHomeInfo homeInfo = topic.getHomeInfo();
                    if (homeInfo != null) {
                        enterHome(homeInfo.getId(), 0);
                    }
                }
            }
        });
        allHotChatList.setAdapter(allHotChatAdapter);
        ((ViewGroup) allHotChatEmpty.getParent()).removeView(allHotChatEmpty);
        allHotChatAdapter.setEmptyView(allHotChatEmpty);

        // 预告中
        yugaoButton = findView(R.id.yugao_btn);
        yugaoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, AllMyTopicListAct.class);
                intent.putExtra("KEY_CURRENT_TIME_STR", currentDate);
                intent.putExtra("KEY_CURRENT_PAGE_TYPE", 0);
                startActivity(intent);
            }
        });
        yugaoList = (RecyclerView) findView(R.id.recycler_all_yugao);
        manager = new LinearLayoutManager(mActivity);
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        yugaoList.setLayoutManager(manager);
        yugaoEmpty = findView(R.id.empty_view_all_yugao);
        yugaoAdapter = new TopicAdapter2(R.layout.item_all_ongoing_topic, yugaoTopics);
        yugaoList.setAdapter(yugaoAdapter);
        yugaoAdapter.setEmptyView(R.layout.topic_list_empty_all_yugao, (ViewGroup) yugaoList.getParent());
        changciTypeText = (TextView) findView(R.id.current_chang_ci_type);
        changciTimeText = (TextView) findView(R.id.changci_time_text);

        ((ViewGroup) yugaoEmpty.getParent()).removeView(yugaoEmpty);
        yugaoAdapter.setEmptyView(yugaoEmpty);
        yugaoAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Topic topic = (Topic) adapter.getItem(position - yugaoAdapter.getHeaderLayoutCount());
                if (topic != null) {
                    VirtualHomeInfo homeInfo = topic.getHomeInfo();
                    if (homeInfo != null) {
                        // Yugao topics open with type 1, which leads to the forecast screen.
                        enterHome(homeInfo.getId(), 1);
                    }
                }
            }
        });

        // 新加入的 话题建议
        suggestionList = (NoScrollListView) findView(R.id.suggestion_list_view);
        suggestionAdapter = new SuggestionAdapter(mActivity);
        // The adapter's items are the newTopics list that bindTopics refills.
        suggestionAdapter.setItems(newTopics);
        suggestionList.setAdapter(suggestionAdapter);
        suggestionFrame = findView(R.id.topic_suggestion_frame);
    }

    /**
     * Computes the two half-hour slot strings from the current clock, shows the slot label and
     * period name, then requests the topic list for currentDate. Both callbacks end the
     * pull-to-refresh, but only success rebinds, so a failed refresh keeps the previous lists.
     */
    private void loadMyTopics() {
        currentDate = TimeUtil.roundUpToHalfHour(System.currentTimeMillis());
        currentTime = TimeUtil.roundDownToHalfHour(System.currentTimeMillis());
        // The label is set before the request returns, so it shows the new slot even when the
        // request fails.
        changciTimeText.setText(currentDate + "场");
        changciTypeText.setText(AllMyTopicListAct.getPeriodName(currentDate));
        GroupApi.getMyTopicList(currentDate, new RoomApi.ResponseCallback() {
            @Override
            public void onSuccess(Object tag, JSONObject res) {
                bindTopics(res);
                pullRefreshScrollView.onRefreshComplete();
                showDialog();
            }

            @Override
            public void onFailure(Object tag, String msg) {
                pullRefreshScrollView.onRefreshComplete();
                showDialog();
            }
        });
    }

    private void initTopbar(View view) {
        // Looked up on the passed view rather than through findView, before initViews runs.
        topBar = (Topbar) view.findViewById(R.id.topbar);
        topBar.setTitleFlags("提问", false, false, true);
        // The search icon opens group search; the other handlers do nothing.
        topBar.setIconRes(R.drawable.top_search, 4);
        topBar.setmListener(new Topbar.OnTopbarClickListener() {

            @Override
            public void onLeftClick(View v) {
                // 跳转群搜索
                Intent intent = new Intent(mActivity, GroupSearchList.class);
                ActivityNavigator.startActivity(mActivity, intent);
            }

            @Override
            public void onRightClick(View v) {

            }

            @Override
            public void onRight2Click(View v) {

            }
        });
    }

    /**
     * Left empty; the first load is started from initView.
     */
    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    /**
     * Binds each Topic of a horizontal row to its item views. The now row and the yugao row both
     * use this class, each with its own list.
     */
    private class TopicAdapter2 extends BaseQuickAdapter<Topic, BaseViewHolder> {

        public TopicAdapter2(int layoutResId, List<Topic> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, Topic item) {
            // convert is the library hook called for each item being shown; it delegates to
            // bindTopic.
            bindTopic(helper, item);
        }

        @SuppressWarnings("deprecation")
        protected void bindTopic(BaseViewHolder holder, Topic topic) {
            TextView content = holder.getView(R.id.topic_content);
            TextView homeName = holder.getView(R.id.home_name);
            Drawable drawable;
            content.setText(topic.getContent());
            // A fixed fallback label is shown when the topic has no home info.
            homeName.setText(topic.getHomeInfo() != null ? topic.getHomeInfo().getName() : "圈子");

            // Creator rule: the home person's title equals "1", or the home's creator account id
            // equals the logged-in account id. The result only picks which small icon appears.
            // RecommendPagerAdapter repeats the same rule.
            boolean isCreator = false;
            if (topic.getHomeInfo() != null) {
                if ("1".equals(topic.getHomeInfo().getHomePerson().getTitle())
                        || topic.getHomeInfo().getCreatorAid() == BaseApplication.getInstance().getAccountId()) {
                    isCreator = true;
                }
            }

            if (isCreator) {
                drawable = mActivity.getResources().getDrawable(R.drawable.icon_village_small);
            } else {
                drawable = mActivity.getResources().getDrawable(R.drawable.icon_village_small_not_creator);
            }
            // setCompoundDrawables uses the drawable's existing bounds, so they are set to its
            // intrinsic size first.
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            homeName.setCompoundDrawables(drawable, null, null, null);
        }
    }

    /**
     * One page per recommendTopics entry; each page is built fresh in instantiateItem.
     */
    private class RecommendPagerAdapter extends PagerAdapter {

        /**
         * Card backgrounds cycle by position, for example position 4 takes index 4 % 3 = 1.
         */
        final int cardColors[] = {0xfff7fdff, 0xfffffdf7, 0xfffff7f7};

        @Override
        public int getCount() {
            return recommendTopics.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ViewGroup pageView = (ViewGroup) LayoutInflater.from(container.getContext())
                    .inflate(R.layout.item_recommend_topic, null);
            CardView cardView = (CardView) pageView.findViewById(R.id.cv_cv);
            TextView joinPersonCountView = (TextView) pageView.findViewById(R.id.join_person_count_view);
            TextView villageNameView = (TextView) pageView.findViewById(R.id.village_name_view);
            TextView topicNameView = (TextView) pageView.findViewById(R.id.topic_name_view);
            cardView.setCardBackgroundColor(cardColors[position % cardColors.length]);
            final Topic topic = recommendTopics.get(position);
            // A count of zero hides the label instead of showing zero.
            if (topic.getPersonCount() == 0) {
                joinPersonCountView.setVisibility(View.GONE);
            } else {
                joinPersonCountView.setVisibility(View.VISIBLE);
                joinPersonCountView.setText(String.format("%d人参与", topic.getPersonCount()));
            }
            villageNameView.setText(topic.getHomeInfo() != null ? topic.getHomeInfo().getName() : "圈子");
            topicNameView.setText(topic.getContent());

            boolean isCreator = false;
            if (topic.getHomeInfo() != null) {
                if ("1".equals(topic.getHomeInfo().getHomePerson().getTitle())
                        || topic.getHomeInfo().getCreatorAid() == BaseApplication.getInstance().getAccountId()) {
                    isCreator = true;
                }
            }
            Drawable drawable;
            if (isCreator) {
                drawable = mActivity.getResources().getDrawable(R.drawable.icon_village_small);
            } else {
                drawable = mActivity.getResources().getDrawable(R.drawable.icon_village_small_not_creator);
            }
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            villageNameView.setCompoundDrawables(drawable, null, null, null);

            pageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click depends on topic state: 2 opens the forecast through enterHome
                    // type 1, 3 enters the default hall, and 4 opens that hall's history with the
                    // topic id and the hall's IM count. Other states do nothing, and neither does
                    // a missing home or hall.
                    int state = topic.getState();
                    if (state == 2) {
                        VirtualHomeInfo homeInfo = topic.getHomeInfo();
                        if (homeInfo != null) {
                            enterHome(homeInfo.getId(), 1);
                        }
                    } else if (state == 3) {
                        Hall hall = topic.getDefaultEnterRoom();
                        if (hall != null) {
                            // The cast requires the host activity to be an
                            // AbsBaseFragmentActivity.
                            JoinAndQuitHomePresenter.enterHall((AbsBaseFragmentActivity) mActivity, hall);
                        }
                    } else if (state == 4) {
                        Hall hall = topic.getDefaultEnterRoom();
                        if (hall != null) {
                            JoinAndQuitHomePresenter.openHallHistory((AbsBaseFragmentActivity) mActivity, hall, topic.getId(), hall.getImCount());
                        }
                    }
                }
            });
            container.addView(pageView);
            return pageView;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // Each page is its own key, so identity comparison is enough.
            return view == o;
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removing the returned view undoes instantiateItem, which adds only that view.
            ViewGroup pageView = (ViewGroup) object;
            container.removeView(pageView);
        }
    }

    /**
     * Lists newTopics as rows, each with a like button, through SwipeListAdapter's item layout and
     * bind hooks.
     */
    private class SuggestionAdapter extends SwipeListAdapter {
        public SuggestionAdapter(Context context) {
            super(context);
        }

        @Override
        public int getItemLayoutId() {
            return R.layout.item_topic_fra_topic_suggestion;
        }

        @Override
        public void bindItemView(ViewHolder vh, Object object) {
            bindItem(vh, (Topic) object);
        }

        /**
         * Listeners are set on every bind because a row's views may be reused for another topic;
         * each closure captures the topic of this row.
         */
        public void bindItem(ViewHolder vh, final Topic topic) {
            TextView topicContent = (TextView) vh.findView(R.id.topic_content);
            final TextView askTimesView = (TextView) vh.findView(R.id.topic_ask_times);
            TextView personName = (TextView) vh.findView(R.id.person_name);
            View root = vh.findView(R.id.root);

            updateLikeView(topic, askTimesView);

            askTimesView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    likeTopic(topic, askTimesView);
                }
            });
            personName.setText(topic.getSenderName());
            topicContent.setText(topic.getContent());
            root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    VirtualHomeInfo homeInfo = topic.getHomeInfo();
                    // Opens the topic's home on the forecast screen, passing homeInfo as it is.
                    ActivityNavigator.startTopicForecast(context, homeInfo);

                }
            });
        }

        private void updateLikeView(Topic topic, TextView textView) {
            // A flag of 1 shows the filled style with white text; any other value shows the
            // outlined style. The label always shows the topic's like count.
            boolean islike = topic.getLikeFlag() == 1;
            if (islike) {
                textView.setBackgroundResource(R.drawable.round_solid_0ecdf0_r_3dp);
                textView.setTextColor(Color.WHITE);
            } else {
                textView.setBackgroundResource(R.drawable.cus_solid_white_stroke_gray_b2b1b1_radius_2dp);
                textView.setTextColor(context.getResources().getColor(R.color.public_txt_color_666666));
            }
            textView.setText(String.format("同问（%d）", topic.getLikeCount()));
        }

        /**
         * Only a topic that has home info and a flag of 0 sends a like; tapping an already-liked
         * topic does nothing. On success, only the flag is set locally, and updateLikeView redraws
         * the button from the topic.
         */
        private void likeTopic(final Topic topic, final TextView textView) {
            VirtualHomeInfo homeInfo = topic.getHomeInfo();
            if (homeInfo != null) {
                final boolean islike = topic.getLikeFlag() == 0;
                if (islike) {
                    GroupApi.likeTopic(topic.getId(), new RoomApi.ErrorToastCallback() {
                        @Override
                        public void onSuccess(Object tag, JSONObject res) {
                            topic.setLikeFlag(islike ? 1 : 0);
                            updateLikeView(topic, textView);
                        }
                    });
                }
            }
        }
    }
}
