/*
 * Shows a pull-to-refresh list of recent activity from followed people, plus an empty-state tip
 * when there is none. refreshList copies items from the per-account ConcernActiveManager into the
 * actives list. The adapter is bound once to that same list, so each reload only needs a
 * data-change notification. Reloads come from a pull, from event-bus events and from a repeated
 * tap on the tab; the isAtTop and isTabSelected flags decide whether a reload also scrolls to the
 * first row. Row buttons follow or mute a sender through GroupApi, and a row tap opens that item's
 * home. The event bus is registered in onViewReady and unregistered in onPreDestroy.
 */
package com.valleren.zq.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.valleren.core.log.LogToast;
import com.valleren.core.model.TypedValue2;
import com.valleren.core.widget.activity.AbsBaseFragmentActivity;
import com.valleren.core.widget.fragment.AbsBaseFragment;
import com.valleren.core.widget.session.BaseApplication;
import com.valleren.core.widget.view.Topbar;
import com.valleren.core.widget.view.TouchBlockableRelativeLayout;
import com.valleren.plugin.im.RoomApi;
import com.valleren.plugin.pulltorefresh.library.PullToRefreshBase;
import com.valleren.plugin.pulltorefresh.library.PullToRefreshListView;
import com.valleren.util.StringUtil;
import com.valleren.zq.R;
import com.valleren.zq.activity.AcceptInViteAct;
import com.valleren.zq.activity.FindQJRecommendAct;
import com.valleren.zq.activity.GroupSearchList;
import com.valleren.zq.adapter.ConcernAdapter;
import com.valleren.zq.api.ActivityNavigator;
import com.valleren.zq.api.GroupApi;
import com.valleren.zq.application.GroupApplication;
import com.valleren.zq.model.ConcernActive;
import com.valleren.zq.presenter.JoinAndQuitHomePresenter;
import com.valleren.zq.util.ConcernActiveManager;

import java.util.ArrayList;

import org.json.JSONObject;

public class QJConcernHomeFrag extends AbsBaseFragment implements AdapterView.OnItemClickListener {
    private Topbar topbar;
    private LinearLayout tipLayout;
    private PullToRefreshListView listView;
    private ImageView tipImage;
    private TextView tipText;
    private TextView gotoFindView;
    private ConcernAdapter adapter;
    private TouchBlockableRelativeLayout belowTopLayout;
    /**
     * The adapter holds this exact list object, so it is refilled in place and never replaced once
     * the adapter exists.
     */
    private ArrayList<ConcernActive> actives = new ArrayList<ConcernActive>();
    /**
     * Set by the scroll listener and read only by the TypedValue2 event handler.
     */
    private boolean isAtTop = true;
    /**
     * False after onPause or a tab event whose selectedTabId is non-zero; true after onResume or a
     * tab event with selectedTabId 0.
     */
    private boolean isTabSelected = true;

    /**
     * Hands the home and IM ids to the presenter and needs the host activity to be an
     * AbsBaseFragmentActivity, since it is cast without a check.
     */
    private void openHome(long homeId, long imId) {
        JoinAndQuitHomePresenter.joinHomeWithFlag((AbsBaseFragmentActivity) getActivity(), homeId, imId);
    }

    /**
     * Shows a waiting dialog until GroupApi answers. On success it marks the item as followed,
     * redraws the rows and saves the concern list. On failure it shows the returned error code as
     * a toast.
     */
    private void followSender(final ConcernActive active) {
        showWaitingDialog();
        GroupApi.followPerson(active.getSender().getId(),
                new RoomApi.ResponseCallback() {

                    @Override
                    public void onSuccess(Object msg, JSONObject response) {
                        dismissDialog();
                        finishLoading();
                        active.setFollowFlag(1);
                        setupAdapter();
                        ConcernActiveManager.getInstance(BaseApplication.getInstance().getAccountId());
                        ConcernActiveManager.saveConcernList(BaseApplication.getInstance());
                    }

                    @Override
                    public void onFailure(Object msg, String errCode) {
                        dismissDialog();
                        finishLoading();
                        LogToast.showToast(mActivity, errCode);
                    }
                });
    }

    /**
     * On success the item is removed from the manager's data only. Because actives is a separate
     * copy, the visible row stays until the next refreshList.
     */
    private void muteSender(final ConcernActive active) {
        showWaitingDialog();
        GroupApi.setFollowMsgDisturb(active.getSender().getId(), 1,
                new RoomApi.ResponseCallback() {

                    @Override
                    public void onSuccess(Object msg, JSONObject response) {
                        dismissDialog();
                        finishLoading();
                        ConcernActiveManager.getInstance(BaseApplication.getInstance().getAccountId()).removeActive(active);
                    }

                    @Override
                    public void onFailure(Object msg, String errCode) {
                        dismissDialog();
                        finishLoading();
                        LogToast.showToast(mActivity, errCode);
                    }
                });
    }

    /**
     * Rebuilds the visible list from the manager, closes any dialog or loading state and notifies
     * the adapter. It then updates the empty tip and handles any pending deep-link Uri, so a Uri
     * is processed on every reload.
     */
    private void refreshList(final boolean scrollToTop) {
        if (actives == null)
            actives = new ArrayList<ConcernActive>();
        actives.clear();
        // The scrollToTop flag is passed through to getActives unchanged, so the same flag affects
        // both which items are fetched and whether the list scrolls.
        actives.addAll(ConcernActiveManager.getInstance(BaseApplication.getInstance().getAccountId()).getActives(scrollToTop));
        dismissDialog();
        finishLoading();
        setupAdapter();
        // Runs one second after the adapter is notified. It scrolls to the first row only when
        // scrollToTop is true, but always calls listView.onRefreshComplete().
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                if (scrollToTop)
                    ((ListView) listView.getRefreshableView()).smoothScrollToPosition(0);
                listView.onRefreshComplete();
            }
        }, 1000L);
        // Runs right after the data swap rather than after the one-second delay, so the tip
        // matches the new contents at once.
        updateEmptyView();
        handleUriIntent();
    }

    /**
     * The first call creates the adapter and attaches it; listView must already be found, which is
     * why initView calls this after findView. Later calls only notify.
     */
    private void setupAdapter() {
        if (adapter == null) {
            adapter = new ConcernAdapter(mActivity);
            adapter.setTouchLayout(belowTopLayout);
            adapter.setItems(actives);
            listView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        } else
            adapter.notifyDataSetChanged();

        // The listener is replaced on every call. Its positions index actives directly, with no
        // header offset.
        adapter.setOnConcernListener(new ConcernAdapter.OnConcernListener() {

            @Override
            public void onConcernClick(int position) {
                if (position < 0 || position > actives.size())
                    return;
                ConcernActive active = actives.get(position);
                followSender(active);
            }

            @Override
            public void onInterestClick(int position) {
                if (position < 0 || position > actives.size())
                    return;
                ConcernActive active = actives.get(position);
                muteSender(active);
            }
        });
    }

    /**
     * Consumes the Uri stored on GroupApplication, then clears it so the same link is not acted on
     * twice.
     */
    private void handleUriIntent() {
        Uri uri = GroupApplication.getInstance().getUri();
        if (uri != null) {
            // A missing type parameter gives 0 and takes the invitation branch. For example,
            // "type=3&showAccountId=42" opens person info for account 42 with type 1. A
            // non-numeric value makes Integer.valueOf throw.
            int type = StringUtil.isNotEmpty(uri.getQueryParameter("type")) ? Integer.valueOf(uri.getQueryParameter("type")) : 0;
            if (type == 3) {
                long showAccountId = StringUtil.isNotEmpty(uri.getQueryParameter("showAccountId")) ? Long.valueOf(uri.getQueryParameter("showAccountId")) : 0L;
                ActivityNavigator.startPersonInfoOfType((Context) mActivity, showAccountId, 1);
            } else {
                // Posts a tab-select intent with tab 1 on the event bus, then opens
                // AcceptInViteAct with the whole Uri as its data.
                Intent intent = new Intent("com.valleren.action.select.home.tab");
                intent.putExtra("tab", 1);
                mEventBus.post(intent);
                Intent intent1 = new Intent(mActivity, AcceptInViteAct.class);
                intent1.setData(uri);
                mActivity.startActivity(intent1);
            }
            GroupApplication.getInstance().setUri(null);
        }
    }

    /**
     * Does nothing while actives is null. With items, the tip is hidden. With none, it shows a
     * welcome-back image and text if the account follows anyone, and the "not following anyone
     * yet" prompt otherwise.
     */
    private void updateEmptyView() {
        if (actives != null) {
            if (actives.size() > 0)
                tipLayout.setVisibility(View.GONE);
            else {
                tipLayout.setVisibility(View.VISIBLE);
                if (BaseApplication.getInstance().getAccountInfo().getFollowCount() > 0L) {
                    tipImage.setImageResource(R.drawable.bg_home_concern_come_back);
                    tipText.setText("欢迎再次回到圈际");
                } else {
                    tipImage.setImageResource(R.drawable.bg_home_concern_empty);
                    tipText.setText("你还没有关注的人哦\n关注喜欢的人，可收到对方的最新消息");
                }
            }
        }
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    protected void initView(View view) {
        topbar = (Topbar) findView(R.id.topbar);
        tipLayout = (LinearLayout) findView(R.id.rl_tip);
        listView = (PullToRefreshListView) findView(R.id.list);
        tipImage = (ImageView) findView(R.id.iv_tip);
        tipText = (TextView) findView(R.id.tv_tip);
        gotoFindView = (TextView) findView(R.id.goto_find);
        belowTopLayout = (TouchBlockableRelativeLayout) findView(R.id.lay_belowTop);
        topbar.setTitleFlags("关注", false, false, true);
        topbar.setIconRes(R.drawable.top_search, 4);
        topbar.setBackgroundColor(mActivity.getResources().getColor(R.color.public_bg_ffd559));

        topbar.setmListener(new Topbar.OnTopbarClickListener() {

            @Override
            public void onRightClick(View view) {

            }

            @Override
            public void onRight2Click(View view) {

            }

            // The left topbar button opens group search.
            @Override
            public void onLeftClick(View view) {
                Intent intent = new Intent(mActivity, GroupSearchList.class);
                ActivityNavigator.startIntent(mActivity, intent);
            }
        });
        setupAdapter();
        listView.setOnItemClickListener(this);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                refreshList(true);
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Only the first visible row counts, so a partly scrolled first row still sets
                // isAtTop to true.
                if (firstVisibleItem == 0) {
                    isAtTop = true;
                } else {
                    isAtTop = false;
                }
            }
        });
        gotoFindView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, FindQJRecommendAct.class);
                mActivity.startActivity(intent);
            }
        });
        // The first load happens as the view is built, scrolling to the top.
        refreshList(true);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.frag_qj_concern_home_list;
    }

    @Override
    public void onViewReady() {
        // Events arrive through the onEventMainThread overloads from here until onPreDestroy
        // unregisters them.
        mEventBus.register(this);
    }

    @Override
    public void onPreDestroy() {
        mEventBus.unregister(this);
    }

    @Override
    public void onEventMainThread(Intent intent) {
        String action = intent.getAction();
        // A repeated tap on the concern tab jumps to the first row. After 200 ms it calls
        // listView.setRefreshing() and reloads. Skipped while listView.isRefreshing() returns true.
        if(intent!=null&&"com.valleren.action.select.tab.concern.double.updata".equals(action)){
            if(!listView.isRefreshing()){
                ((ListView) listView.getRefreshableView()).setSelection(0);
                new Handler().postDelayed(new Runnable() {
                    
                    @Override
                    public void run() {
                        listView.setRefreshing();
                        refreshList(true);
                    }
                }, 200L);
                
            }
        }
        // A tab change event: selectedTabId 0 marks this tab as selected, and any other value or a
        // missing extra marks it as not selected.
        if (intent != null && "com.valleren.action.select.tab.updata".equals(action)) {
            if (intent.getIntExtra("selectedTabId", 0) == 0)
                isTabSelected = true;
            else {
                isTabSelected = false;
            }
        }
    }

    @Override
    public void onEventMainThread(TypedValue2 eventBusValue) {
        // Type 210 reloads only when the list is at its top and the tab is selected, and otherwise
        // does nothing.
        if (eventBusValue.getType() == 210) {
            if (isAtTop && isTabSelected) {
                refreshList(true);
            }
        } else if (eventBusValue.getType() == 410) {
            // Type 410 always reloads. It passes true only when at the top with the tab selected,
            // and false otherwise, so a user scrolled down keeps their place.
            if (isAtTop && isTabSelected) {
                refreshList(true);
            } else
                refreshList(false);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // For example, with one header view a raw position of 3 maps to actives index 2. Any
        // exception during the lookup or navigation is printed and the tap is ignored.
        try {
            // list positions include the header views
            position = position - ((ListView) listView.getRefreshableView()).getHeaderViewsCount();
            if (position < 0 || position > actives.size())
                return;
            openHome(actives.get(position).getHomeId(), actives.get(position).getImId());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing stops TypedValue2 events from triggering top-scrolling reloads until onResume
        // sets the flag again.
        isTabSelected = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        isTabSelected = true;
    }
}
