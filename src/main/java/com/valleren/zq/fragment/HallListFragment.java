/*
 * Shows the user's halls in a pull-to-refresh list topped by a horizontal pager of recommended
 * halls. loadHalls fetches one response, fills recommendHalls for the pager and hallList with
 * joined halls followed by followed halls, records each hall's last chat and unread count in the
 * per-account message helper, then reapplies any collapsed state and redraws. Each group's header
 * is simply its first hall row. Collapsing a group parks its other halls in a hidden list, and
 * expanding puts them back. sortHalls keeps joined halls ahead of followed ones and runs after
 * every change to hallList.
 */
package com.valleren.zq.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.valleren.core.model.TypedValue2;
import com.valleren.core.widget.activity.AbsBaseFragmentActivity;
import com.valleren.core.widget.adapter.SwipeListAdapter;
import com.valleren.core.widget.adapter.ViewHolder;
import com.valleren.core.widget.fragment.AbsBaseFragment;
import com.valleren.core.widget.session.BaseApplication;
import com.valleren.core.widget.view.Topbar;
import com.valleren.core.widget.view.image.CircularImage;
import com.valleren.core.widget.view.ultraviewpager.UltraViewPager;
import com.valleren.core.widget.view.ultraviewpager.transformer.ZoomPageTransformer;
import com.valleren.plugin.im.IM;
import com.valleren.plugin.im.RoomApi;
import com.valleren.plugin.pulltorefresh.library.PullToRefreshBase;
import com.valleren.plugin.pulltorefresh.library.PullToRefreshListView;
import com.valleren.util.ActivityViewUtil;
import com.valleren.util.DensityUtil;
import com.valleren.util.ImageLoader;
import com.valleren.util.JsonUtils;
import com.valleren.zq.R;
import com.valleren.zq.api.ActivityNavigator;
import com.valleren.zq.api.GroupApi;
import com.valleren.zq.activity.GroupSearchList;
import com.valleren.zq.model.Hall;
import com.valleren.zq.presenter.JoinAndQuitHomePresenter;
import com.valleren.zq.util.HallListMsgDisplayHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @ClassName: HallListFragment
 * @Description: 圈子列表
 */
public class HallListFragment extends AbsBaseFragment implements AdapterView.OnItemClickListener{
    private Topbar topBar;
    private PullToRefreshListView listView;
    /**
     * Lives inside the list header view, so it scrolls with the pager; refreshList shows it only
     * while hallList has no rows.
     */
    private View emptyView;
    private HallListAdapter adapter;
    private UltraPagerAdapter recommendAdapter;
    private UltraViewPager recommendViewPager;
    private View recommendRoot;
    /**
     * Built on the first sortHalls call and reused afterwards.
     */
    private Comparator<Hall> hallComparator;
    /**
     * 0 when the last response had any joined halls, else -1; set only by loadHalls.
     */
    private int myRoomHeaderIndex = -1;
    /**
     * Equals the number of joined halls in the response, e.g. 3 joined halls put it at row 3, and
     * is -1 when no followed halls came back.
     */
    private int concernHeaderIndex = -1;
    /**
     * Full group sizes from the response, shown on the toggles even while a group is collapsed.
     */
    private int myRoomCount;
    private int concernRoomCount;
    /**
     * Survives reloads, so a group left collapsed is collapsed again on the fresh rows.
     */
    private boolean showMyRooms = true;
    private boolean showConcernRooms = true;

    private ArrayList<Hall> hallList = new ArrayList<Hall>();
    /**
     * Each collapse clears this and refills it from the current rows, so an expand never
     * re-inserts halls from an older response.
     */
    private ArrayList<Hall> hiddenMyRooms = new ArrayList<Hall>();
    private ArrayList<Hall> hiddenConcernRooms = new ArrayList<Hall>();
    private ArrayList<Hall> recommendHalls = new ArrayList<Hall>();

    @Override
    protected void initData(Bundle savedInstanceState) {
    }

    @Override
    protected void initView(View contentView) {
        initTopbar(contentView);
        initListView(contentView);
    }

    private void initTopbar(View contentView) {
        topBar = (Topbar) contentView.findViewById(R.id.topbar);
        topBar.setTitleFlags("圈董", false, true, true);
        topBar.setIconRes(R.drawable.top_search, 4);
        // Only the left button acts, opening the group search screen; both right callbacks are
        // empty.
        topBar.setmListener(new Topbar.OnTopbarClickListener() {
            @Override
            public void onRightClick(View v) {

            }

            @Override
            public void onRight2Click(View v) {

            }

            @Override
            public void onLeftClick(View v) {
                Intent intent = new Intent(mActivity, GroupSearchList.class);
                ActivityNavigator.startActivityWithIntent(mActivity, intent);
            }
        });
    }

    private void initListView(View contentView) {
        listView = (PullToRefreshListView) contentView.findViewById(R.id.list);
        // Only pull-down from the top is enabled, and each pull reloads everything; there is no
        // paging.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                loadHalls();
            }
        });
        listView.setOnItemClickListener(this);
        ((ListView) listView.getRefreshableView()).setDivider(null);
        // One header view holds both the recommend pager and the empty hint. It is added before
        // refreshList sets the adapter, which older ListView versions require for header views.
        View headView = LayoutInflater.from(mActivity).inflate(R.layout.layout_recommend_hall_header, null);
        recommendRoot = headView.findViewById(R.id.recommend_root);
        recommendViewPager = (UltraViewPager) headView.findViewById(R.id.recommend_viewpager);
        recommendAdapter = new UltraPagerAdapter(true);
        recommendViewPager.setScrollMode(UltraViewPager.ScrollMode.HORIZONTAL);
        recommendViewPager.setAdapter(recommendAdapter);
        emptyView = headView.findViewById(R.id.empty_view);
        emptyView.findViewById(R.id.text_go_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, GroupSearchList.class);
                ActivityNavigator.startActivityWithIntent(mActivity, intent);
            }
        });
        // Page width is fixed at 260 dp and given to the pager as a fraction of the screen width.
        // For example, if 260 dp converts to 780 px on a 1080 px screen, multiScreen is 780 / 1080
        // ≈ 0.72.
        int pageWidthDP = 260;//指定 page 宽度, 单位:dp
        int pageWidth = DensityUtil.dpToPx(mActivity, pageWidthDP);//转换成 px
        int screenWidth = ActivityViewUtil.getScreenWidth(mActivity);//获取屏幕宽度
        float multiScreen = pageWidth / (float) screenWidth;//计算 page 宽度 占 屏幕宽度 的比例
        int offset = (int) (screenWidth * ((1 - multiScreen) / 2)) + DensityUtil.dpToPx(mActivity, 0);//一边需要偏移的量
        recommendViewPager.setMultiScreen(multiScreen);//等效于 pageWidth / screenWidth;
        recommendViewPager.setItemRatio(1.5);

        recommendViewPager.setAutoMeasureHeight(true);
        recommendViewPager.setPageTransformer(true, new ZoomPageTransformer(mActivity));
        (((ListView) listView.getRefreshableView())).addHeaderView(headView);
        // Drawing the still-empty list first creates the adapter, which the refresh methods later
        // notify without a null check, and shows the empty hint until data arrives.
        refreshList();
        loadHalls();
    }

    /**
     * Sorts, then creates the adapter on the first call or only notifies it on later calls.
     */
    private void refreshList() {
        sortHalls();
        if (adapter == null) {
            adapter = new HallListAdapter(mActivity);
            adapter.setItems(hallList);
            listView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
        if (hallList.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * On success every list is rebuilt from scratch, so a pull, an idle timeout and both reload
     * intents can share this method.
     */
    private void loadHalls() {
        //网络获取数据
        GroupApi.getHallList(new RoomApi.ErrorToastCallback() {
            @Override
            public void onSuccess(Object tag, JSONObject content) {
                try {
                    // markAllForRemoval runs before any upsertNode and removeMarked only after all
                    // of them, so these calls must keep this order around the loops below.
                    HallListMsgDisplayHelper helper = HallListMsgDisplayHelper.forAccount(BaseApplication.getInstance().getAccountId());
                    helper.markAllForRemoval();
                    recommendHalls.clear();
                    //推荐
                    JSONArray tuijianRooms = JsonUtils.getTypedJsonValue(content, "tuijianRoom", JSONArray.class);
                    // A missing or empty tuijianRoom array leaves recommendHalls empty and hides
                    // the whole recommend area.
                    if (tuijianRooms != null && tuijianRooms.length() > 0) {
                        for (int i = 0; i < tuijianRooms.length(); i++) {
                            JSONObject json = tuijianRooms.getJSONObject(i);
                            Hall h = new Hall(json);
                            recommendHalls.add(h);
                        }
                    }
                    if (recommendHalls.isEmpty()) {
                        recommendRoot.setVisibility(View.GONE);
                    } else {
                        recommendRoot.setVisibility(View.VISIBLE);
                    }
                    // Re-setting the adapter makes the pager rebuild its pages from the refilled
                    // recommendHalls instead of keeping pages from the previous list.
                    recommendViewPager.setAdapter(recommendAdapter);
                    //我参与的圈子
                    ArrayList<Hall> tmpAllHalls = new ArrayList<Hall>();
                    JSONArray myRooms = JsonUtils.getTypedJsonValue(content, "myRoom", JSONArray.class);
                    myRoomHeaderIndex = -1;
                    myRoomCount = 0;
                    if (myRooms != null && myRooms.length() > 0) {
                        myRoomCount = myRooms.length();
                        for (int i = 0; i < myRooms.length(); i++) {
                            JSONObject json = myRooms.getJSONObject(i);
                            Hall h = new Hall(json);
                            // The inTheHall flag is what sortHalls and both collapse loops use to
                            // tell the groups apart.
                            h.setInTheHall(true);
                            tmpAllHalls.add(h);
                            helper.upsertNode(h.getId(), h.getLastChatRecord(), h.getUnreadImCount(), true, false);
                        }
                        myRoomHeaderIndex = 0;
                    }
                    //我关注的圈子
                    concernHeaderIndex = -1;
                    concernRoomCount = 0;
                    JSONArray concernRooms = JsonUtils.getTypedJsonValue(content, "guanzhuRoom", JSONArray.class);
                    if (concernRooms != null && concernRooms.length() > 0) {
                        concernRoomCount = concernRooms.length();
                        // The followed header comes right after the joined halls, at row 0 when
                        // there are none.
                        concernHeaderIndex = tmpAllHalls.size();
                        for (int i = 0; i < concernRooms.length(); i++) {
                            JSONObject json = concernRooms.getJSONObject(i);
                            Hall h = new Hall(json);
                            h.setInTheHall(false);
                            tmpAllHalls.add(h);
                            helper.upsertNode(h.getId(), h.getLastChatRecord(), h.getUnreadImCount(), false, false);
                        }
                    }
                    helper.removeMarked();
                    HallListMsgDisplayHelper.persistNodes(mActivity);
                    HallListMsgDisplayHelper.postListRefresh();
                    hallList.clear();
                    hallList.addAll(tmpAllHalls);
                    //刷新我的圈子数据
                    refreshMyRooms(true);
                    //刷新关注的圈子数据
                    refreshConcernRooms(true);
                    //设置列表和视图
                    refreshList();
                    listView.onRefreshComplete();
                    finishLoading();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(Object tag, String msg) {
                super.onFailure(tag, msg);
                // The lists keep their previous rows; only the pull indicator and loading state
                // are ended.
                listView.onRefreshComplete();
                finishLoading();
            }
        });
    }

    /**
     * Collapsing keeps row 0 as the header and moves the following joined halls into
     * hiddenMyRooms, stopping at the first followed hall: [J1, J2, J3, F1] becomes [J1, F1] with
     * hidden [J2, J3]. Expanding re-inserts the hidden halls from row 1 in removal order. With
     * isListReInited true, right after a load, the expand branch does nothing because the new rows
     * are already complete, and the notify is left to the caller.
     */
    private void refreshMyRooms(boolean isListReInited) {
        if (showMyRooms) {
            if (!isListReInited) {
                for (int i = 0; i < hiddenMyRooms.size(); i++) {
                    Hall h = hiddenMyRooms.get(i);
                    hallList.add(i + 1, h);
                }
            }
        } else {
            hiddenMyRooms.clear();
            for (int i = 0; i < hallList.size(); i++) {
                // If row 0 is not a joined hall, the response had no joined halls, and the method
                // returns without sorting or notifying.
                if (i == 0) {
                    Hall h = hallList.get(i);
                    if (!h.isInTheHall()) {
                        return;
                    }
                } else {
                    Hall h = hallList.get(i);
                    if (h.isInTheHall()) {
                        // Removing the hall and stepping i back keeps the index on the next
                        // unchecked row.
                        hallList.remove(h);
                        hiddenMyRooms.add(h);
                        i--;
                    } else {
                        break;
                    }
                }
            }
        }
        // The sort also runs after an expand, so re-inserted halls end up in date order.
        sortHalls();
        if (!isListReInited) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Collapsing walks backwards from the last row, moving each hall into hiddenConcernRooms until
     * it reaches a row whose predecessor is a joined hall, or row 0, and keeps that row as the
     * header. [J1, F1, F2, F3] loses F3 and then F2 and keeps F1. With no followed halls, nothing
     * is removed. Expanding appends the hidden halls, and the sort restores their order.
     */
    private void refreshConcernRooms(boolean isListReInited) {
        if (showConcernRooms) {
            if (!isListReInited) {
                for (int i = 0; i < hiddenConcernRooms.size(); i++) {
                    Hall h = hiddenConcernRooms.get(i);
                    hallList.add(h);
                }
            }
        } else {
            hiddenConcernRooms.clear();
            //移除关注的圈子
            for (int i = hallList.size() - 1; i >= 0; i--) {
                boolean isMyRoom = false;
                if (i >= 1) {
                    Hall h = hallList.get(i - 1);
                    if (h.isInTheHall()) {
                        isMyRoom = true;
                    }
                }
                if (isMyRoom || i == 0) {
                    break;
                }
                Hall h = hallList.get(i);
                hallList.remove(h);
                hiddenConcernRooms.add(h);
            }
        }
        sortHalls();
        if (!isListReInited) {
            adapter.notifyDataSetChanged();
        }


    }

    /**
     * Sorts hallList in place. Joined halls come before followed ones. Within a group, a hall with
     * a latest message comes before one without, and a newer date comes first. Ties return 0, and
     * because Collections.sort is stable, tied halls keep their current order.
     */
    private void sortHalls() {
        if (hallComparator == null) {
            hallComparator = new Comparator() {
                @Override
                public int compare(Object lhs, Object rhs) {
                    Hall h1 = (Hall) lhs;
                    Hall h2 = (Hall) rhs;
                    if (h1.isInTheHall() && !h2.isInTheHall()) {
                        return -1;
                    }
                    if (!h1.isInTheHall() && h2.isInTheHall()) {
                        return 1;
                    }
                    // The dates compared are those of the messages mergeLatestIM returns from the
                    // current account's helper for each hall's last chat record.
                    HallListMsgDisplayHelper helper = HallListMsgDisplayHelper.forAccount(BaseApplication.getInstance().getAccountId());
                    IM im1 = helper.mergeLatestIM(h1.getLastChatRecord());
                    IM im2 = helper.mergeLatestIM(h2.getLastChatRecord());

                    if (im1 == null && im2 != null) {
                        return 1;
                    }
                    if (im1 != null && im2 == null) {
                        return -1;
                    }
                    if (im1 != null && im2 != null) {
                        long im1Date = im1.getDate();
                        long im2Date = im2.getDate();
                        // With dates 100 for h1 and 200 for h2 this returns 1, placing the newer
                        // h2 first.
                        if (im1Date < im2Date) {
                            return 1;
                        }
                        if (im1Date > im2Date) {
                            return -1;
                        }
                    }
                    return 0;
                }
            };
        }
        Collections.sort(hallList, hallComparator);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fra_hall_list;
    }

    @Override
    public void onViewReady() {
        // Paired with unregister in onPreDestroy, so the onEventMainThread handlers run only
        // between the two.
        mEventBus.register(this);
    }

    @Override
    public void onPreDestroy() {
        mEventBus.unregister(this);
    }

    @Override
    public void onIdleTimeout() {
        loadHalls();
    }

    @Override
    public void onEventMainThread(Intent intent) {
        // A null intent or any other action is ignored; either of the two actions triggers a full
        // reload.
        if (intent == null) {
            return;
        }
        if ("com.valleren.action.action.ACTION_FOLLOW_HALL_CHANGE_STATE".equals(intent.getAction())) {
            loadHalls();
        }
        if ("com.valleren.action.action.update.hall.list".equals(intent.getAction())) {
            loadHalls();
        }
    }

    @Override
    public void onEventMainThread(TypedValue2 tv) {
        // Type 110 only re-sorts and redraws the existing rows without a network call, and does
        // nothing before the adapter exists.
        if (tv.getType() == 110) {
            if (adapter != null) {
                sortHalls();
                adapter.notifyDataSetChanged();
            }

        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // ListView positions count every header view, so these are subtracted to get a hallList
        // index; with one header, position 1 maps to hall 0.
        position = position - (((ListView) listView.getRefreshableView()).getHeaderViewsCount());
        // 点击头部视图时不对应任何圈子
        if (position < 0 || position >= hallList.size()) {
            return;
        }
        Hall h = hallList.get(position);
        JoinAndQuitHomePresenter.enterHall((AbsBaseFragmentActivity) mActivity, h);
    }

    /**
     * Draws each group header inside the first row of its group rather than as a separate item.
     * The header's toggle changes the group through the fragment's refresh methods.
     */
    private class HallListAdapter extends SwipeListAdapter {

        public HallListAdapter(Context context) {
            super(context);
        }

        @Override
        public int getItemLayoutId() {
            return R.layout.item_home_hall_list;
        }

        @Override
        public void bindItemView(ViewHolder viewHolder, Object o) {
            bindHall(viewHolder, (Hall) o);
        }

        /**
         * Redraws the tapped toggle at once, then moves rows through refreshMyRooms(false), which
         * also notifies the adapter.
         */
        private void toggleMyRooms(TextView showOrHide) {
            if (showMyRooms) {
                showMyRooms = false;
            } else {
                showMyRooms = true;
            }
            updateToggle(showOrHide, showMyRooms, myRoomCount);
            refreshMyRooms(false);
        }

        /**
         * Shows an up arrow when the group is expanded and a down arrow when it is collapsed, with
         * the group's full count as text.
         */
        private void updateToggle(TextView showOrHide, boolean toggleTo, int count) {
            if (toggleTo) {
                showOrHide.setBackgroundResource(R.drawable.icon_hall_list_arrow_up_frame);
            } else {
                showOrHide.setBackgroundResource(R.drawable.icon_hall_list_arrow_down_frame);
            }
            showOrHide.setText(count + "");
        }

        private void toggleConcernRooms(TextView showOrHide) {
            if (showConcernRooms) {
                showConcernRooms = false;
            } else {
                showConcernRooms = true;
            }
            updateToggle(showOrHide, showConcernRooms, concernRoomCount);
            refreshConcernRooms(false);
        }

        /**
         * The followed header's row: concernHeaderIndex while joined rooms are expanded or absent,
         * else 1, the row after the collapsed joined header.
         */
        private int concernHeaderPosition() {
            return (showMyRooms || myRoomHeaderIndex < 0) ? concernHeaderIndex : 1;
        }

        /**
         * A header row always shows its section bar and toggle. It hides its own hall content when
         * its group is collapsed, so a collapsed group shows as just its bar.
         */
        public void bindHall(ViewHolder viewHolder, final Hall h) {
            final View hall_view_frame = viewHolder.findView(R.id.hall_view_frame);
            final int position = viewHolder.getPosition();
            View sec_hall_list_section = viewHolder.findView(R.id.section);
            TextView sec_section_text = (TextView) viewHolder.findView(R.id.section_text);
            final TextView showOrHide = (TextView) viewHolder.findView(R.id.show_or_hide);
            // Headers are ordinary hall rows at a group's first index. Once joined rooms collapse
            // to their single header row, the followed header moves to position 1, so
            // concernHeaderIndex only applies while joined rooms are expanded or absent.
            if (position == myRoomHeaderIndex) {
                //我参与的圈子头部标记
                if (showMyRooms) {
                    hall_view_frame.setVisibility(View.VISIBLE);
                } else {
                    hall_view_frame.setVisibility(View.GONE);
                }
                updateToggle(showOrHide, showMyRooms, myRoomCount);
                sec_hall_list_section.setVisibility(View.VISIBLE);
                showOrHide.setVisibility(View.VISIBLE);
                showOrHide.setText(myRoomCount + "");
                sec_section_text.setText("我参与的");
                // The bounds are set to a 20 dp square because setCompoundDrawables draws with the
                // drawable's existing bounds.
                Drawable drawable1 = context.getResources().getDrawable(R.drawable.icon_hall_list_i_join);
                drawable1.setBounds(0, 0, DensityUtil.dpToPx(context, 20), DensityUtil.dpToPx(context, 20));
                sec_section_text.setCompoundDrawables(drawable1, null, null, null);
            } else if (position == concernHeaderPosition()) {
                //我关注的圈子头部标记
                if (showConcernRooms) {
                    hall_view_frame.setVisibility(View.VISIBLE);
                } else {
                    hall_view_frame.setVisibility(View.GONE);
                }
                updateToggle(showOrHide, showConcernRooms, concernRoomCount);
                sec_hall_list_section.setVisibility(View.VISIBLE);
                showOrHide.setVisibility(View.VISIBLE);
                showOrHide.setText(concernRoomCount + "");
                sec_section_text.setText("我关注的");
                Drawable drawable1 = context.getResources().getDrawable(R.drawable.icon_hall_list_i_concern);
                drawable1.setBounds(0, 0, DensityUtil.dpToPx(context, 20), DensityUtil.dpToPx(context, 20));
                sec_section_text.setCompoundDrawables(drawable1, null, null, null);
            } else {
                //普通圈子
                hall_view_frame.setVisibility(View.VISIBLE);
                sec_hall_list_section.setVisibility(View.GONE);
            }
            // Every row gets a listener, but the click re-tests the position captured at bind time
            // and toggles only the matching group.
            showOrHide.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (position == myRoomHeaderIndex) {
                        //展开收起我参与的圈子
                        toggleMyRooms(showOrHide);
                    } else {
                        if (position == concernHeaderPosition()) {
                            //展开收起我关注的圈子
                            toggleConcernRooms(showOrHide);
                        }
                    }
                }
            });
        }
    }

    /**
     * Each page is freshly inflated from recommendHalls with no view reuse. isViewFromObject
     * matches by identity because instantiateItem returns the page view itself, and destroyItem
     * removes that view again.
     */
    public class UltraPagerAdapter extends PagerAdapter {

        private boolean loop = false;

        public UltraPagerAdapter(boolean isLoop) {
            this.loop = isLoop;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((ViewGroup) object);
        }

        @Override
        public int getCount() {
            return recommendHalls.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final Hall h = recommendHalls.get(position);
            ViewGroup ll = (ViewGroup) LayoutInflater.from(container.getContext()).inflate(R.layout.item_recommend_hall, null);
            TextView person_count_view = (TextView) ll.findViewById(R.id.person_count_view);
            person_count_view.setText(h.getMemberCount() + "人");
            CircularImage img1 = (CircularImage) ll.findViewById(R.id.img_1);
            CircularImage img2 = (CircularImage) ll.findViewById(R.id.img_2);
            CircularImage img3 = (CircularImage) ll.findViewById(R.id.img_3);
            CircularImage img4 = (CircularImage) ll.findViewById(R.id.img_4);
            ArrayList<CircularImage> imgs = new ArrayList<CircularImage>();
            imgs.add(img1);
            imgs.add(img2);
            imgs.add(img3);
            imgs.add(img4);
            // The icon string is split on commas to fill up to four avatars in order. "a,b" shows
            // img_1 and img_2 and hides the other two, URLs past the fourth are ignored, and an
            // empty string hides all four.
            String roomIconURLsStr = h.getRoomIcon();
            if (TextUtils.isEmpty(roomIconURLsStr)) {
                for (int i = 0; i < imgs.size(); i++) {
                    imgs.get(i).setVisibility(View.GONE);
                }
            } else {
                String[] roomIconURLs = roomIconURLsStr.split(",");
                for (int i = 0; i < imgs.size(); i++) {
                    CircularImage img = imgs.get(i);
                    if (i < roomIconURLs.length) {
                        img.setVisibility(View.VISIBLE);
                        ImageLoader.getInstance().display(mActivity, img, roomIconURLs[i]);
                    } else {
                        img.setVisibility(View.GONE);
                    }
                }
            }
            TextView title_view = (TextView) ll.findViewById(R.id.hall_name_view);
            title_view.setText(h.getName());
            TextView des_view = (TextView) ll.findViewById(R.id.hall_des_view);
            des_view.setText(h.getDes());
            // A card tap enters the hall through the same presenter call as a list row tap.
            ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //进入圈子详情
                    JoinAndQuitHomePresenter.enterHall((AbsBaseFragmentActivity) mActivity, h);
                }
            });
            // The page must be attached here, since the returned view is the key destroyItem later
            // removes.
            container.addView(ll);
            return ll;
        }
    }

}
