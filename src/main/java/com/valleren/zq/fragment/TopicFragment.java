/*
 * Lists a home's topics in two tabs, new (currentTab 0) and old (1), each with its own topic list,
 * paging id string and answer filter (0 all, 1 unanswered, 2 answered). A single TopicAdapter is
 * rebound between the two lists. loadTopics fetches pages through GroupApi.getTopicList, where
 * empty ids mean a first page and a string of loaded ids asks for more. Pull-to-refresh, tab
 * clicks, the filter popup and event-bus updates all lead to loadTopics. Item clicks go through
 * the join flow, and the question icon first checks membership. The event bus is registered in
 * onViewReady and unregistered in onPreDestroy.
 */
package com.valleren.zq.fragment;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.valleren.core.widget.activity.AbsBaseFragmentActivity;
import com.valleren.core.widget.fragment.AbsBaseFragment;
import com.valleren.core.widget.session.BaseApplication;
import com.valleren.plugin.im.RoomApi;
import com.valleren.plugin.pulltorefresh.library.recyclerview.DefaultFooter;
import com.valleren.plugin.pulltorefresh.library.recyclerview.DefaultHeader;
import com.valleren.plugin.pulltorefresh.library.recyclerview.SpringView;
import com.valleren.util.StringUtil;
import com.valleren.zq.R;
import com.valleren.zq.adapter.TopicAdapter;
import com.valleren.zq.api.ActivityNavigator;
import com.valleren.zq.api.GroupApi;
import com.valleren.zq.model.Topic;
import com.valleren.zq.model.VirtualHomeInfo;
import com.valleren.zq.presenter.JoinAndQuitHomePresenter;
import com.valleren.zq.util.HallListMsgDisplayHelper;
import com.valleren.zq.util.VirtualHomeImManager;
import com.valleren.zq.view.VillageJoinDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TopicFragment extends AbsBaseFragment implements View.OnClickListener {
    private RecyclerView recyclerView;
    private SpringView springView;
    private TopicAdapter topicAdapter;
    private TextView newTopicTab, oldTopicTab, statusText;
    private ImageView questionIcon;
    private PopupWindow filterPopup;
    private long homeId, creatorAccountId;
    /**
     * The id strings hold comma-joined ids of topics already loaded and are sent with load-more
     * requests. Resetting one to empty asks for a first page.
     */
    private String homeName, newTopicIds, oldTopicIds;
    private List<Topic> newTopics = new ArrayList<>(), oldTopics = new ArrayList<>();
    private int newFilterStatus = 0, oldFilterStatus = 0; //0全部,1未回答,2已回答
    private VirtualHomeInfo homeInfo;
    /**
     * selectedPosition is the last clicked row in the active tab and is reused when a delete event
     * arrives.
     */
    private int selectedPosition = 0, currentTab = 0;
    /**
     * needRefresh makes the next successful load clear its tab's list before appending.
     * pendingScrollTop holds a refresh until the list is at the top.
     */
    private boolean needRefresh = false, pendingScrollTop = false;


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_topic;
    }

    public static TopicFragment newInstance(VirtualHomeInfo mInfo) {
        TopicFragment instance = new TopicFragment();
        Bundle args = new Bundle();
        args.putSerializable("mInfo", mInfo);
        instance.setArguments(args);
        return instance;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Home fields are filled only from a saved-state bundle; on a first start they keep their
        // defaults, such as homeId 0 and a null homeInfo.
        if (savedInstanceState != null) {
            homeInfo = (VirtualHomeInfo) savedInstanceState.getSerializable("mInfo");
            if (homeInfo != null) {
                homeId = homeInfo.getId();
                creatorAccountId = homeInfo.getCreatorAid();
                homeName = homeInfo.getName();
            }
        }
    }

    @Override
    protected void initView(View rootView) {
        initViews();
        setupRecyclerView();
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
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data != null) {
            // 1001 is the request code the question icon uses when it opens the topic editor.
            if (requestCode == 1001) {
                Topic topic = (Topic) data.getSerializableExtra("topic");
                if (topic != null && newTopics != null && topicAdapter != null) {
                    // The new topic always goes to the head of the new-topic list, whichever tab
                    // is showing.
                    topic.setHid(homeId);
                    newTopics.add(0, topic);
                    // The first item gets a full refresh so the adapter swaps out its empty view;
                    // later items animate a single insert at the top.
                    if (newTopics.size() == 1) {
                        topicAdapter.notifyDataSetChanged();
                    } else if (newTopics.size() > 1) {
                        topicAdapter.notifyItemInserted(0);
                    }
                }
                // Passing pendingTop false means this scroll never starts a refresh.
                scrollToPosition(0, true, false);
            }
        }
    }

    private void initViews() {
        newTopicTab = (TextView) findView(R.id.tv_topic_new);
        oldTopicTab = (TextView) findView(R.id.tv_topic_old);
        springView = (SpringView) findView(R.id.swipeRefreshLayout);
        recyclerView = (RecyclerView) findView(R.id.recyclerView);
        questionIcon = (ImageView) findView(R.id.iv_question);
        statusText = (TextView) findView(R.id.tv_status);
    }

    private void setupRecyclerView() {
        recyclerView.setHasFixedSize(true);
        springView.setType(SpringView.Type.FOLLOW);
        springView.setGive(SpringView.Give.BOTH);
        springView.setHeader(new DefaultHeader(mActivity));
        springView.setFooter(new DefaultFooter(mActivity));
        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        // The adapter starts bound to the new-topic list instance, matching currentTab 0.
        topicAdapter = new TopicAdapter(mActivity, newTopics);
        recyclerView.setAdapter(topicAdapter);
        springView.setListener(new SpringView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull refresh empties the active tab and requests its first page with empty
                // ids.
                if (currentTab == 0) {
                    newTopicIds = "";
                    newTopics.clear();
                    loadTopics(newTopicIds, currentTab, newFilterStatus);
                } else {
                    oldTopicIds = "";
                    oldTopics.clear();
                    loadTopics(oldTopicIds, currentTab, oldFilterStatus);
                }
            }

            @Override
            public void onLoadMore() {
                if (currentTab == 0) {
                    if (newTopics != null && newTopics.size() > 0) {
                        // Each id is prepended, so topics 5, 7, 9 give "9,7,5," before
                        // removeTrailingComma runs. With no loaded topics, the previous id string
                        // is sent unchanged.
                        newTopicIds = "";
                        for (int i = 0; i < newTopics.size(); i++) {
                            newTopicIds = newTopics.get(i).getId() + "," + newTopicIds;
                        }
                        newTopicIds = StringUtil.removeTrailingComma(newTopicIds);
                    }
                    loadTopics(newTopicIds, currentTab, newFilterStatus);
                } else {
                    if (oldTopics != null && oldTopics.size() > 0) {
                        oldTopicIds = "";
                        for (int i = 0; i < oldTopics.size(); i++) {
                            oldTopicIds = oldTopics.get(i).getId() + "," + oldTopicIds;
                        }
                        oldTopicIds = StringUtil.removeTrailingComma(oldTopicIds);
                    }
                    loadTopics(oldTopicIds, currentTab, oldFilterStatus);
                }
            }
        });
        // The adapter shows this view whenever its bound list is empty.
        topicAdapter.setEmptyView(R.layout.view_empty_recycler, (ViewGroup) recyclerView.getParent());
        topicAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Topic topic = null;
                if (currentTab == 0) {
                    // The position is checked against the active tab's list, and out-of-range
                    // clicks are ignored.
                    if (position < 0 || position >= newTopics.size()) {
                        return;
                    }
                    topic = newTopics.get(position);
                } else {
                    if (position < 0 || position >= oldTopics.size()) {
                        return;
                    }
                    topic = oldTopics.get(position);
                }
                // Remembered so a later delete event removes this row.
                selectedPosition = position;
                // Opening the details goes through the join flow, using the topic's own home id.
                JoinAndQuitHomePresenter.joinHomeWithTopic((AbsBaseFragmentActivity) mActivity, topic.getHid(),
                        JoinAndQuitHomePresenter.JoinType.GO_TO_TOPIC_DETAILS_FROM_IN_SIDE, topic);
            }
        });
        newTopicTab.setSelected(true);
        questionIcon.setOnClickListener(this);
        newTopicTab.setOnClickListener(this);
        oldTopicTab.setOnClickListener(this);
        statusText.setOnClickListener(this);
        hideLoading();
        // Requests the new tab's first content with filter 0 as soon as the list is set up.
        loadTopics(newTopicIds, currentTab, newFilterStatus);
    }

    /**
     * tabType is captured so the response lands in the list of the tab that asked, even if the
     * user switched tabs meanwhile. answerType is only forwarded.
     */
    private void loadTopics(final String ids, final int tabType, int answerType) {
        GroupApi.getTopicList(homeId, ids, tabType, answerType, new RoomApi.ResponseCallback() {
            @Override
            public void onSuccess(Object tag, JSONObject response) {
                finishLoading();
                JSONArray list = response.optJSONArray("list");
                // needRefresh is set by a list-update event, so old contents are dropped only once
                // the replacement page has arrived.
                if (needRefresh) {
                    if (tabType == 0) {
                        newTopics.clear();
                    } else {
                        oldTopics.clear();
                    }
                    needRefresh = false;
                }
                if (list != null && list.length() > 0) {
                    for (int i = 0; i < list.length(); i++) {
                        Topic topic = new Topic(list.optJSONObject(i));
                        // Every parsed topic is tagged type 1 before being appended.
                        topic.setType(1);
                        if (tabType == 0) {
                            newTopics.add(topic);
                        } else {
                            oldTopics.add(topic);
                        }
                    }
                }

                // A first-page response rebinds the adapter only if its tab is still active.
                // Load-more results were appended to the list that is already bound, so a plain
                // notify is enough.
                if (StringUtil.isEmpty(ids)) {
                    if (tabType == 0 && currentTab == 0) {
                        topicAdapter.setNewData(newTopics);
                    } else if (tabType == 1 && currentTab == 1) {
                        topicAdapter.setNewData(oldTopics);
                    }
                } else {
                    topicAdapter.notifyDataSetChanged();
                }
                springView.finishRefresh();
            }

            @Override
            public void onFailure(Object tag, String errorMsg) {
                // On failure the lists stay as they were, and the refresh indicator is still
                // closed.
                finishLoading();
                showToast(errorMsg);
                springView.finishRefresh();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_question:
                // Asking a question requires membership; otherwise the join dialog opens instead.
                if (checkLoggedIn()) {
                    ActivityNavigator.startSetTopicByTimeForResult(mActivity, homeId, "", "", "", 1001);
                }
                break;
            case R.id.tv_topic_new:
                currentTab = 0;
                newTopicTab.setSelected(true);
                oldTopicTab.setSelected(false);
                questionIcon.setVisibility(View.VISIBLE);
                // Switching to the new tab rebinds the cached list without a request.
                topicAdapter.setNewData(newTopics);

                topicAdapter.notifyDataSetChanged();
                // The label mirrors the tab's stored filter: 0 all, 1 unanswered, any other value
                // answered.
                statusText.setText(newFilterStatus == 0 ? "全部" : newFilterStatus == 1 ? "未回答" : "已回答");
                break;
            case R.id.tv_topic_old:
                currentTab = 1;
                newTopicTab.setSelected(false);
                oldTopicTab.setSelected(true);
                questionIcon.setVisibility(View.GONE);
                // The old tab is fetched only when its list is empty; otherwise the cached list is
                // rebound.
                if (oldTopics.size() == 0) {
                    loadTopics(oldTopicIds, currentTab, oldFilterStatus);
                } else {
                    topicAdapter.setNewData(oldTopics);
                    topicAdapter.notifyDataSetChanged();
                }

                statusText.setText(oldFilterStatus == 0 ? "全部" : oldFilterStatus == 1 ? "未回答" : "已回答");
                break;
            case R.id.tv_status:
                showFilterPopup();
                break;
            // These three ids belong to the filter popup's rows, which use this fragment as their
            // click listener.
            case R.id.tv_all:
                filterByStatus(0);
                break;
            case R.id.tv_answer_no:
                filterByStatus(1);
                break;
            case R.id.tv_answer_yes:
                filterByStatus(2);
                break;
            default:
                break;
        }
    }

    private void filterByStatus(int type) {
        // Changing a filter discards the active tab's loaded topics and paging, then loads page
        // one with the new status.
        if (currentTab == 0) {
            newFilterStatus = type;
            newTopicIds = "";
            newTopics.clear();
            loadTopics(newTopicIds, currentTab, newFilterStatus);
        } else {
            oldFilterStatus = type;
            oldTopicIds = "";
            oldTopics.clear();
            loadTopics(oldTopicIds, currentTab, oldFilterStatus);
        }
        statusText.setText(type == 0 ? "全部" : type == 1 ? "未回答" : "已回答");
        // filterPopup exists here because these clicks come only from rows shown inside it.
        filterPopup.dismiss();
    }

    /**
     * answerStatus is forwarded to GroupApi.joinHome, and showLoginDialog passes 0.
     */
    private void joinHome(int answerStatus) {
        showWaitingDialog();
        GroupApi.joinHome(homeId, answerStatus, new RoomApi.ResponseCallback() {
            @Override
            public void onSuccess(Object tag, JSONObject response) {
                dismissDialog();
                mEventBus.post(new Intent("com.valleren.action.action.ACTION_UPDATE_QUAN_VILLAGE_LIST"));
                // On success, the cached member record gets status 1, title "5" and the current
                // account id, and is then stored with VirtualHomeImManager. homeInfo and its
                // person must be non-null here.
                homeInfo.getHomePerson().setStatus(1);
                homeInfo.getHomePerson().setTitle("5");
                homeInfo.getHomePerson().setAccountId(BaseApplication.getInstance().getAccountId());
                VirtualHomeImManager.getInstance().setHomeMember(homeInfo.getHomePerson());
                // Other screens are told through posted events to refresh their lists and title.
                HallListMsgDisplayHelper.postListRefresh();
                showToast("您已加入圈子");
                mEventBus.post(new Intent("HallIMListController_INTENT_REFRESH_TITLE_INFO"));
            }

            @Override
            public void onFailure(Object tag, String errorMsg) {
                dismissDialog();
                showToast(errorMsg);
            }
        });
    }

    @Override
    public void onEventMainThread(Intent intent) {
        // A delete removes the row at selectedPosition from the active tab, which relies on the
        // deleted topic being the one last clicked in that tab.
        if (intent.getAction().equals("com.valleren.action.ACTION_TOPIC_LIST_UPDATE")) {
            boolean isDelete = intent.getBooleanExtra("isDelete", false);
            if (isDelete) {
                if (currentTab == 0) {
                    newTopics.remove(selectedPosition);
                } else {
                    oldTopics.remove(selectedPosition);
                }
                topicAdapter.notifyItemRemoved(selectedPosition);
            } else {
                // Any other update reloads page one of the active tab. needRefresh makes the
                // success handler clear the list first, so rows are replaced, not duplicated.
                needRefresh = true;
                if (currentTab == 0) {
                    newTopicIds = "";
                    loadTopics(newTopicIds, currentTab, newFilterStatus);
                } else {
                    oldTopicIds = "";
                    loadTopics(oldTopicIds, currentTab, oldFilterStatus);
                }

            }
        }
    }

    private boolean checkLoggedIn() {
        // Returns whether the user belongs to this home, and opens the join dialog when not.
        boolean isInHome = VirtualHomeImManager.getInstance().isInThisHome();
        if (!isInHome) {
            showLoginDialog();
        }
        return isInHome;
    }

    private void showLoginDialog() {
        VillageJoinDialog villageJoinDialog = new VillageJoinDialog(mActivity);
        villageJoinDialog.setListener(new VillageJoinDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                joinHome(0); //进圈
            }
        });
        villageJoinDialog.show();
    }

    private void showFilterPopup() {
        // A new content view is inflated on each call, while the popup itself is built once and
        // reused with the new content.
        View popVIew = View.inflate(mActivity, R.layout.layout_topic_fragment_popup_window, null);
        TextView tv_all = (TextView) popVIew.findViewById(R.id.tv_all);
        TextView tv_answer_no = (TextView) popVIew.findViewById(R.id.tv_answer_no);
        TextView tv_answer_yes = (TextView) popVIew.findViewById(R.id.tv_answer_yes);
        tv_all.setOnClickListener(this);
        tv_answer_no.setOnClickListener(this);
        tv_answer_yes.setOnClickListener(this);
        if (filterPopup == null) {
            filterPopup = new PopupWindow(popVIew, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Focusable, with outside touch and a background drawable, so taps outside the popup
            // dismiss it.
            filterPopup.setFocusable(true);
            filterPopup.setTouchable(true);
            filterPopup.setOutsideTouchable(true);
            filterPopup.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.transparent)));
            filterPopup.setAnimationStyle(R.style.alpha_in_menu_animstyle);
            filterPopup.update();
        }
        filterPopup.setContentView(popVIew);
        filterPopup.showAsDropDown(statusText, 0, 0);
        // The arrow points up while the popup is open, and the dismiss listener turns it back
        // down.
        statusText.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.public_arrow_up), null);
        filterPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                statusText.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.public_arrow_down), null);
            }
        });
    }

    /**
     * pendingTop is stored and checked before the scroll starts, so a refresh fires at once only
     * if the list is already at the top. Otherwise the flag waits for a later
     * refreshIfPendingAtTop call.
     */
    public void scrollToPosition(int position, boolean smooth, boolean pendingTop) {
        if (recyclerView != null) {
            pendingScrollTop = pendingTop;
            refreshIfPendingAtTop();
            if (smooth) {
                recyclerView.smoothScrollToPosition(position);
            } else {
                recyclerView.scrollToPosition(position);
            }
        }
    }

    public void startRefresh() {
        // Guarded because it can be called before initView has created the views.
        if (springView != null) {
            springView.startRefresh();
        }
    }

    public void refreshIfPendingAtTop() {
        // canScrollVertically(-1) false means the list cannot scroll further up, so it is at the
        // top. The flag is cleared first, so one request starts one refresh.
        if (recyclerView != null
                && !recyclerView.canScrollVertically(-1) && pendingScrollTop) {
            pendingScrollTop = false;
            startRefresh();
        }
    }
}
