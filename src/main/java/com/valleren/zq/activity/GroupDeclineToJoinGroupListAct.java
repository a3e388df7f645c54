/*
 * Shows the declined persons of one chat room in a pull-to-refresh list and lets the user delete
 * entries from it. initParams reads the room id and calls loadMembers, which fetches the list
 * through RoomApi, rebuilds the shared members list and calls updateList. getDataList hands that
 * same list to the adapter. A pull-to-refresh and a successful delete each run loadMembers again,
 * so the screen is always rebuilt from a fresh server response. The intercept overrides cast each
 * row item to GroupMember and forward it to a handle method, and every handle method here returns
 * false.
 */
package com.valleren.zq.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valleren.core.log.LogToast;
import com.valleren.core.model.AbsModel;
import com.valleren.core.widget.adapter.PersonAdapter;
import com.valleren.core.widget.adapter.ViewHolder;
import com.valleren.core.widget.view.Topbar;
import com.valleren.core.widget.view.TouchBlockableRelativeLayout;
import com.valleren.plugin.im.GroupMember;
import com.valleren.plugin.im.RoomApi;
import com.valleren.plugin.pulltorefresh.library.PullToRefreshBase;
import com.valleren.plugin.pulltorefresh.library.PullToRefreshListView;
import com.valleren.util.JsonUtils;
import com.valleren.zq.adapter.GroupMemberDeclineAdapter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupDeclineToJoinGroupListAct extends AbsPersonListUsePullToRefreshListActivity {
    /**
     * Backing list for the adapter: getDataList returns this instance itself, and loadMembers
     * clears and refills it in place.
     */
    private ArrayList<GroupMember> members = new ArrayList<>();
    private long roomId;
    private boolean firstLoad = true;

    private void loadMembers() {
        showWaiting();
        RoomApi.getDeclinedPersonList(roomId, new RoomApi.ResponseCallback() {
            @Override
            public void onSuccess(Object tag, JSONObject response) {
                // Clearing first makes a reload replace the old entries rather than append to
                // them; a missing or empty "list" leaves members empty, for example after the last
                // entry is deleted.
                members.clear();
                JSONArray jsonArray = JsonUtils.getTypedJsonValue(response, "list", JSONArray.class);
                if (jsonArray != null && jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject json = null;
                        // A bad element is skipped and the rest are still added: with three
                        // elements where the second is not an object, two members are added.
                        try {
                            json = jsonArray.getJSONObject(i);
                            GroupMember member = new GroupMember(json);
                            members.add(member);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                updateList();
                // Both callbacks end the refresh, so the pull indicator stops whether the request
                // succeeded or failed.
                controller.getViewOfType(9009, PullToRefreshListView.class).onRefreshComplete();
                dismissLoadingDialog();
            }

            @Override
            public void onFailure(Object tag, String errorMsg) {
                dismissLoadingDialog();
                // Concatenating with "" turns a null message into the text "null" instead of
                // passing null to the toast.
                LogToast.showToast(context, "" + errorMsg);
                controller.getViewOfType(9009, PullToRefreshListView.class).onRefreshComplete();
            }
        });
    }

    @Override
    protected void initParams(Bundle paramBundle) {
        // With a null bundle, roomId stays 0 and nothing loads until the user pulls to refresh.
        if (paramBundle != null) {

            roomId = paramBundle.getLong("ARG_ROOM_ID");
            loadMembers();
        }
    }

    @Override
    protected void onItemSelected(AbsModel m) {
        onMemberClicked((GroupMember) m);
    }

    @Override
    protected void initTopbar(Topbar topbar) {
        topbar.setTitleFlags("黑名单", true, false, false);
        // Only the right button does anything, closing the screen; the left and second-right
        // handlers are empty.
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

            }
        });
    }

    /**
     * Empty hook reached from onItemSelected, so tapping a row has no effect unless a subclass
     * overrides this.
     */
    protected void onMemberClicked(GroupMember item) {

    }

    @Override
    public boolean interceptCheckBox(ViewHolder h, Object item, CheckBox cb) {
        return handleCheckBox(h, (GroupMember) item, cb);
    }

    @Override
    public boolean interceptImage(ViewHolder h, Object item,
                                  ImageView image) {
        return handleImage(h, (GroupMember) item, image);
    }

    @Override
    public boolean interceptSectionText(ViewHolder h,
                                        Object item1, Object item2, TextView tv) {
        return handleTextPair(h, (GroupMember) item1, (GroupMember) item2, tv);
    }


    public boolean handleCheckBox(ViewHolder h, GroupMember item,
                                  CheckBox cb) {
        return false;
    }

    public boolean handleImage(ViewHolder h, GroupMember item,
                               ImageView image) {
        return false;
    }

    public boolean handleImageAction(ViewHolder h, GroupMember item,
                                     ImageView image) {
        return false;
    }

    public boolean handleTextPair(ViewHolder h, GroupMember item1,
                                  GroupMember item2, TextView tv) {

        return false;
    }

    /**
     * Falls back to an empty list so the adapter is never built with null, even if an override of
     * getDataList returns null.
     */
    protected GroupMemberDeclineAdapter createDeclineAdapter() {
        ArrayList<GroupMember> list = getDataList();
        if (list == null) {
            list = new ArrayList<GroupMember>();
        }

        return new GroupMemberDeclineAdapter(context, list);
    }

    @SuppressWarnings("rawtypes")
    @Override
    protected PersonAdapter createAdapter() {
        return createDeclineAdapter();
    }

    @Override
    protected ArrayList<GroupMember> getDataList() {
        return members;
    }

    @Override
    public boolean interceptTailImage(ViewHolder h, Object item,
                                      ImageView tailImage) {
        return handleImageAction(h, (GroupMember) item, tailImage);
    }

    @Override
    public boolean interceptHighlight(ViewHolder h, Object item,
                                      TextView highLightTextView) {
        return handleText(h, (GroupMember) item, highLightTextView);
    }

    public boolean handleText(ViewHolder h, GroupMember item,
                              TextView tv) {
        return false;
    }

    @Override
    public boolean interceptDataChange(ArrayList objs) {
        return false;
    }

    @Override
    protected void initData() {
        // Only pulling down from the top triggers a refresh, and each refresh reloads the whole
        // list.
        controller.getViewOfType(9009, PullToRefreshListView.class).setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        controller.getViewOfType(9009, PullToRefreshListView.class).setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                loadMembers();
            }
        });
        // Makes the side bar visible; no separate empty view is shown here.
        showEmptyView();
    }


    protected void showEmptyView() {
        getSideBar().setVisibility(View.VISIBLE);
    }

    @Override
    protected void setAdapterToList() {
        // The superclass call must come first so the adapter is attached. The cast relies on
        // createAdapter returning the GroupMemberDeclineAdapter built by createDeclineAdapter.
        super.setAdapterToList();
        ((GroupMemberDeclineAdapter) adapter).setListener(new GroupMemberDeclineAdapter.OnMemberDeleteListener() {
            @Override
            public void onDelete(GroupMember member) {
                // The swiped row is closed before the request is sent. A successful delete reloads
                // the list from the server. A failed delete only shows a toast and leaves the
                // member in place.
                adapter.resetSwipeState();
                RoomApi.deleteDeclinedPerson(roomId, member.getAccountId(), new RoomApi.ResponseCallback() {
                    @Override
                    public void onSuccess(Object tag, JSONObject response) {
                        loadMembers();
                    }

                    @Override
                    public void onFailure(Object tag, String errorMsg) {
                        LogToast.showToast(context, "" + errorMsg);
                    }
                });
            }
        });
        // Gives the adapter the view of type 9998 as its touch layout; this runs after the delete
        // listener is set.
        adapter.setTouchLayout(controller.getViewOfType(9998, TouchBlockableRelativeLayout.class));
    }
}
