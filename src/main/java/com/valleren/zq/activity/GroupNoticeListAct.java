/*
 * Lists the notices of one chat group, with pull-to-refresh. initParams resolves the group from
 * the room id kept in saved state, and initViews does nothing without a group. Otherwise initViews
 * first shows the notices cached on the group, then fetches the list from the server. Each fetch
 * replaces the shared notices list, refreshes the adapter, stores the list on the group and saves
 * it through ChatGroupManager. Event-bus intents for this room, or with no room id, trigger a
 * refetch, and onDestroy calls readAllNotice and saves the group again.
 */
package com.valleren.zq.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Space;
import android.widget.TextView;

import com.valleren.core.log.LogToast;
import com.valleren.core.widget.activity.AbsBaseFragmentActivity;
import com.valleren.core.widget.adapter.SwipeListAdapter;
import com.valleren.core.widget.adapter.ViewHolder;
import com.valleren.core.widget.session.BaseApplication;
import com.valleren.core.widget.view.CusFameLayout;
import com.valleren.core.widget.view.Topbar;
import com.valleren.core.widget.view.image.CircularImage;
import com.valleren.plugin.im.ChatGroup;
import com.valleren.plugin.im.ChatGroupManager;
import com.valleren.plugin.im.GroupMember;
import com.valleren.plugin.im.Notice;
import com.valleren.plugin.im.RoomApi;
import com.valleren.plugin.pulltorefresh.library.PullToRefreshBase;
import com.valleren.plugin.pulltorefresh.library.PullToRefreshListView;
import com.valleren.util.DateUtil;
import com.valleren.util.ImageLoader;
import com.valleren.util.JsonUtils;
import com.valleren.zq.R;
import com.valleren.zq.api.ActivityNavigator;
import com.valleren.zq.api.GroupApi;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupNoticeListAct extends AbsBaseFragmentActivity {
    private long roomId;
    private PullToRefreshListView listView;
    private Topbar topbar;
    private ChatGroup group;
    /**
     * Backing list for the adapter. The loaders clear and refill it in place, so the adapter
     * created once in refreshAdapter keeps working on this same list.
     */
    private ArrayList<Notice> notices = new ArrayList<Notice>();

    /**
     * Binds one Notice per row, using item_notice_list_layout as the row layout.
     */
    private class NoticeAdapter extends SwipeListAdapter {
        public NoticeAdapter(Context context) {
            super(context);
        }

        @Override
        public int getItemLayoutId() {
            return R.layout.item_notice_list_layout;
        }

        @Override
        public void bindItemView(ViewHolder vh, Object item) {
            bindNotice(vh, (Notice) item);
        }

        public void bindNotice(ViewHolder vh, Notice notice) {
            // Prefers the member record cached in ChatGroupManager for this group over the creator
            // embedded in the notice, so reputations, logo and name follow the local copy when
            // there is one.
            GroupMember creator = notice.getCreator();
            GroupMember gm = ChatGroupManager.getInstance().findMember(group.getId(), creator.getAccountId());
            if (gm != null) {
                creator = gm;
            }
            CusFameLayout reputation = (CusFameLayout) vh.findView(R.id.reputation);
            reputation.setReputations(creator.getReputations(),ChatGroupManager.getInstance().getNonRecommendGroupKeys());
            CircularImage logo = (CircularImage) vh.findView(R.id.logo);
            ImageLoader.getInstance().display(context, logo, creator.getLogo());
            TextView name = (TextView) vh.findView(R.id.name);
            name.setText(creator.getName());
            TextView date = (TextView) vh.findView(R.id.time);
            date.setText(DateUtil.formatTime(notice.getEditTime()));
            TextView title = (TextView) vh.findView(R.id.title);
            // A notice without a title hides the title view, and one without a picture URL hides
            // the image frame.
            if (TextUtils.isEmpty(notice.getTitle())) {
                title.setVisibility(View.GONE);
            } else {
                title.setVisibility(View.VISIBLE);
                title.setText(notice.getTitle());
            }
            View imgFrame = vh.findView(R.id.img_frame);
            ImageView imgV = (ImageView) vh.findView(R.id.img);
            String picUrl = notice.getPicUrl();
            if (!TextUtils.isEmpty(picUrl)) {
                imgFrame.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().display(context, imgV, picUrl);
            } else {
                imgFrame.setVisibility(View.GONE);
            }
            TextView content = (TextView) vh.findView(R.id.content);
            content.setText(notice.getDetail());

            ImageView topFlag = (ImageView) vh.findView(R.id.top_flag);
            // The pin icon shows only on the notice whose id equals the group's top notice id.
            if (group.getTopNoticeId() == notice.getId()) {
                topFlag.setVisibility(View.VISIBLE);
            } else {
                topFlag.setVisibility(View.GONE);
            }

            Space tailSpace = (Space) vh.findView(R.id.tail_space);
            // Only the last row shows the tail spacer; with 5 notices, that is position 4.
            if (vh.getPosition() == getCount() - 1) {
                tailSpace.setVisibility(View.VISIBLE);
            } else {
                tailSpace.setVisibility(View.GONE);
            }

        }
    }

    private NoticeAdapter adapter;

    private void initTopbar() {
        topbar = (Topbar) findView(R.id.topbar);
        // Any nonzero admin flag for the current account adds the add icon, which opens
        // NoticeEditAct for this room.
        if (group.getMemberAdminFlag(BaseApplication.getInstance().getAccountId()) != 0) {
            topbar.setTitleFlags("群公告", true, false, true);
            topbar.setIconRes(R.drawable.topbar_icon_add, 4);
        } else {
            topbar.setTitleFlags("群公告", true, false, false);
        }
        topbar.setmListener(new Topbar.OnTopbarClickListener() {

            @Override
            public void onRightClick(View v) {
                finish();
            }

            @Override
            public void onRight2Click(View v) {

            }

            @Override
            public void onLeftClick(View v) {
                Intent intent = new Intent(context, NoticeEditAct.class);
                intent.putExtra("roomId", roomId);
                startActivity(intent);
            }
        });

    }

    /**
     * Creates the adapter on first use and binds it to notices; later calls only notify it of
     * changes.
     */
    private void refreshAdapter() {
        if (adapter == null) {
            adapter = new NoticeAdapter(context);
            adapter.setItems(notices);
            listView.setAdapter(adapter);
        }
        adapter.notifyDataSetChanged();
    }
    /**
     * 从群里加载notice
     */
    private void loadNoticesFromGroup() {
        // Shows the locally cached notices at once, before requestNotices replaces them with the
        // server's list.
        ArrayList<Notice> gnotices = group.getNotices();
        notices.clear();
        notices.addAll(gnotices);
        refreshAdapter();
    }
    /**
     * 请求notice
     */
    private void requestNotices(final boolean needRefreshDetail) {

        // Requests this room's notice list. needRefreshDetail only decides whether the detail
        // screen is told to refresh once the list is stored.
        GroupApi.getNoticeList(roomId, 1, new RoomApi.ResponseCallback() {

            @Override
            public void onSuccess(Object requestCode, JSONObject response) {
                // A missing or empty list still clears the shown notices below. An entry that
                // fails to parse is skipped, and the rest are kept.
                JSONArray jsonList = JsonUtils.getTypedJsonValue(response, "list", JSONArray.class);
                ArrayList<Notice> noticesLst = new ArrayList<Notice>();
                if (jsonList != null && jsonList.length() > 0) {
                    for (int i = 0; i < jsonList.length(); i++) {
                        try {
                            JSONObject json = jsonList.getJSONObject(i);
                            Notice notice = new Notice(json);
                            // Notices fetched from the server are marked read as they are built.
                            notice.setRead(true);
                            noticesLst.add(notice);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                }
                // 修改群的notice.
                notices.clear();
                notices.addAll(noticesLst);
                refreshAdapter();
                // Writes the new list back to the group and saves it, so loadNoticesFromGroup
                // shows it on the next visit.
                group.setNotices(notices);
                ChatGroupManager.getInstance().saveGroup(context, group);
                if (needRefreshDetail) {
                    eventBus.post(new Intent("com.valleren.zq.ACTION_UPDATE_GROUP_NOTICE_DETAIL"));
                }
                // The refresh indicator is ended here and in onFailure, so it stops whichever way
                // the request ends.
                listView.onRefreshComplete();
            }

            @Override
            public void onFailure(Object requestCode, String msg) {
                LogToast.showToast(context, msg);
                listView.onRefreshComplete();
            }
        });
    }
    @Override
    protected void initParams(Bundle savedInstanceState) {
        // The room id is read only from saved state, under ARG_ROOM_ID. Without saved state, or
        // for an unknown room, group stays null and initViews returns early.
        if (savedInstanceState != null) {
            roomId = savedInstanceState.getLong("ARG_ROOM_ID");
            group = ChatGroupManager.getInstance().getGroupById(roomId);
            if (group == null) {
                finish();
            }
        }
    }

    @Override
    protected void initViews(View contentView) {
        // Everything below uses group without checking it again, so this early return must stay
        // first.
        if (group == null) {
            return;
        }
        View no_data = findView(R.id.rl_no_data);
        TextView tv = (TextView) findView(R.id.tv_no_data);
        tv.setText("还没有群公告哦");
        listView = (PullToRefreshListView) findView(R.id.pull_to_refresh_list);
        listView.setVisibility(View.VISIBLE);
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        // 使ListView的Item分割线不显示
        listView.getRefreshableView().setDivider(null);
        listView.getRefreshableView().setSelector(R.color.transparent);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // List positions count the refresh header views, so subtracting them gives the
                // index into notices; with one header, position 1 is notice 0.
                position = position - listView.getRefreshableView().getHeaderViewsCount();

                Notice notice = notices.get(position);

                Intent intent = new Intent(context, NoticeDetailAct.class);
                intent.putExtra("roomId", roomId);
                intent.putExtra("notice", notice);
                // The detail screen receives the current account's admin flag for this group.
                intent.putExtra("adminFlag", group.getMemberAdminFlag(BaseApplication.getInstance().getAccountId()));
                ActivityNavigator.startActivity(context, intent);
            }
        });
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                requestNotices(false);
            }
        });
        // The no-data view stands in for the list whenever the adapter is empty.
        listView.setEmptyView(no_data);

        initTopbar();
        // Cached notices are shown first; the server fetch below then replaces them.
        loadNoticesFromGroup();
        // 数据刷新
        requestNotices(false);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_group_notice_list;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Marks the notices read through readAllNotice and saves the group, so the read state is
        // stored when the screen closes.
        if (group != null) {
            group.readAllNotice();
            ChatGroupManager.getInstance().saveGroup(context, group);
        }
    }

    @Override
    public void initWidgetsAfter() {
        // Pairs with the unregister in onRelease; this registration is what lets onEventMainThread
        // receive notice intents.
        eventBus.register(this);
    }

    @Override
    public void onEventMainThread(Intent iEvent) {
        if (iEvent == null) {
            return;
        }
        // A room id of 0, which is also the default when the extra is missing, is accepted by
        // every open notice list.
        long rId = iEvent.getLongExtra("roomId", 0l);
        if (rId == 0l || rId == roomId) {
            String action = iEvent.getAction();
            // Only these two actions trigger a refetch. needRefreshDetail is passed on, so the
            // refetch can then post the detail-update intent.
            if (action.equals("com.valleren.zq.ACTION_UPDATE_GROUP_NOTICE_LIST") || action.equals("com.valleren.lx.help.group.ACTION_NEW_GROUP_NOTICE")) {
                boolean nrf = iEvent.getBooleanExtra("needRefreshDetail", false);
                requestNotices(nrf);
            }

        }

    }

    @Override
    public void onRelease() {
        eventBus.unregister(this);
    }

}
