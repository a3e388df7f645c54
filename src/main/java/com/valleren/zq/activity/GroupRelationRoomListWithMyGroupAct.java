/*
 * Shows a single chat group, looked up by the room id passed in the launch bundle, as the only row
 * of a list with pulling turned off. initViews relies on initParams having already set chatGroup,
 * because it puts that field straight into groupList. If no group matches the id, initParams shows
 * a toast and finishes the activity. The top bar's left action opens GroupFindFellowshipAct, and
 * its right action closes this screen.
 */
package com.valleren.zq.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.valleren.core.log.LogToast;
import com.valleren.core.widget.activity.AbsBaseFragmentActivity;
import com.valleren.core.widget.adapter.SwipeListAdapter;
import com.valleren.core.widget.adapter.ViewHolder;
import com.valleren.core.widget.view.Topbar;
import com.valleren.plugin.im.ChatGroup;
import com.valleren.plugin.im.ChatGroupManager;
import com.valleren.plugin.pulltorefresh.library.PullToRefreshBase;
import com.valleren.plugin.pulltorefresh.library.PullToRefreshListView;
import com.valleren.zq.R;
import com.valleren.zq.view.CusGroupWithRelationsView;

import java.util.ArrayList;

public class GroupRelationRoomListWithMyGroupAct extends AbsBaseFragmentActivity {

    private Topbar topbar;
    /**
     * Read from the bundle and used only to look up chatGroup.
     */
    private long roomId;
    /**
     * Backing list for the adapter; the only thing added to it is chatGroup in initViews.
     */
    private ArrayList<ChatGroup> groupList = new ArrayList<ChatGroup>();
    private GroupChatAdapter adapter;
    private PullToRefreshListView listView;
    private ChatGroup chatGroup;

    private void initTopbar() {
        topbar = (Topbar) findView(R.id.topbar);
        // Only the third button slot gets an icon; the first two pass 0.
        topbar.setupButtons(0, 0, R.drawable.topbar_icon_add);
        topbar.setTitleFlags("和本群互动的", true, false, true);
        topbar.setTexts("", "", "");
        topbar.setmListener(new Topbar.OnTopbarClickListener() {

            @Override
            public void onRightMenu(View v) {
            }

            @Override
            public void onRightClick(View v) {
                GroupRelationRoomListWithMyGroupAct.this.finish();
            }

            @Override
            public void onLeftClick(View v) {
                // Opens the next screen with no extras, and this activity stays on the back stack.
                Intent it = new Intent(context, GroupFindFellowshipAct.class);
                startActivity(it);
            }
        });
    }

    @Override
    protected void initParams(Bundle bundle) {
        // Bundle.getLong returns 0 when the key is absent, and that 0 is then passed to the lookup
        // like any other id.
        roomId = bundle.getLong("ARG_ROOM_ID");
        chatGroup = ChatGroupManager.getInstance().getGroupById(roomId);
        // A null group means the manager holds no group for roomId.
        if (chatGroup == null) {
            LogToast.showToast(context, "");
            finish();
        }
    }

    @Override
    protected void initViews(View view) {
        initTopbar();
        listView = (PullToRefreshListView) findView(R.id.pull_refresh_list);
        // Pull gestures are disabled because the list never reloads; its contents are fixed at
        // creation.
        listView.setMode(PullToRefreshBase.Mode.DISABLED);
        groupList.add(chatGroup);
        adapter = new GroupChatAdapter(context);
        adapter.setItems(groupList);
        listView.setAdapter(adapter);
    }

    /**
     * Inflates item_group_to_group_list for each row and hands the row's group to a
     * CusGroupWithRelationsView.
     */
    private class GroupChatAdapter extends SwipeListAdapter {

        public GroupChatAdapter(Context context) {
            super(context);
        }

        public void bindGroup(ViewHolder holder, ChatGroup group) {
            CusGroupWithRelationsView view = (CusGroupWithRelationsView) holder.findView(R.id.group_view);
            view.setNoClickAndAlwaysExtend(true);// 1、不响应item点击事件，2、让item始终可以扩展
            view.setGroup(group);
        }

        @Override
        public int getItemLayoutId() {
            return R.layout.item_group_to_group_list;
        }

        @Override
        public void bindItemView(ViewHolder holder, Object item) {
            // Every item comes from groupList, so the cast to ChatGroup holds.
            bindGroup(holder, (ChatGroup) item);
        }

    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_group_relation_room_list_with_my_group;
    }
}
