/*
 * Lets the user pick one of their other active chat groups to pair with a given target group, then
 * sends either an invite or an apply request for that pair. initParams reads the target
 * GroupModel, and initViews adds a header row showing that group with a checkbox. It then fills
 * the list with the active groups from ChatGroupManager, leaving out the target. Tapping a list
 * row selects that group only if it has joined the division. The top-bar submit checks the header
 * checkbox and the selection, and a registered receiver reloads the list when group info changes
 * until onRelease unregisters it.
 */
package com.valleren.zq.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.valleren.core.message.ReceiverUtils;
import com.valleren.core.config.ServerConfig;
import com.valleren.core.http.HTTPException;
import com.valleren.core.http.HttpCallback;
import com.valleren.core.widget.activity.AbsBaseFragmentActivity;
import com.valleren.core.widget.session.BaseApplication;
import com.valleren.core.widget.view.LXDialog_Deprecated;
import com.valleren.core.widget.view.Topbar;
import com.valleren.core.widget.view.image.RoundRectImage;
import com.valleren.plugin.im.ChatGroup;
import com.valleren.plugin.im.ChatGroupManager;
import com.valleren.plugin.im.ImIntents;
import com.valleren.plugin.im.RoomApi;
import com.valleren.plugin.pulltorefresh.library.PullToRefreshListView;
import com.valleren.plugin.util.GroupIconLoader;
import com.valleren.util.ImageUrls;
import com.valleren.zq.R;
import com.valleren.zq.adapter.GroupSelectAdapter;
import com.valleren.zq.model.GroupModel;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupApplyInteraction extends AbsBaseFragmentActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private Topbar topbar;
    private PullToRefreshListView groupListView;
    private GroupSelectAdapter adapter;
    private ArrayList<GroupModel> groupList = new ArrayList<>();
    /**
     * Target group from the extras. It is shown in the header, skipped in the list, and sent as
     * the second id in both requests. initParams finishes the activity when it is null, because
     * later methods dereference it.
     */
    private GroupModel group;
    /**
     * The last tapped row whose group has joined the division. It is reset to null when the tapped
     * group has not joined, so the submit check rejects it.
     */
    private GroupModel selectedGroup;
    /**
     * Passed unchanged as the third argument of both requests.
     */
    private int selectedIndex = 0;//头部勾选框选中时为 1，否则为 0

    private View headerView;
    private RoundRectImage logoImage;
    private TextView titleView;
    private LinearLayout checkLayout;
    private CheckBox checkBox;

    /**
     * Created in initWidgetsAfter and unregistered in onRelease.
     */
    private GroupUpdateReceiver updateReceiver;

    @Override
    protected void initParams(Bundle extras) {
        if (extras != null) {
            group = (GroupModel) extras.getSerializable("groupModel");
        }
        // Missing extras or a missing groupModel both end here with an error toast and finish().
        if (group == null) {
            showToast("参数异常");
            finish();
        }
    }

    @Override
    protected void initViews(View v) {
        topbar = (Topbar) findView(R.id.topbar);
        groupListView = (PullToRefreshListView) findView(R.id.list);
        groupListView.setOnItemClickListener(this);
        initTopbar();
        // The header is added before loadGroups sets the adapter, which is the order older
        // ListView versions need for header views.
        addGroupHeader();
        loadGroups();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_group_interaction_list;
    }

    private void initTopbar() {
        topbar.setTitle("选择群");
        topbar.setTexts("", "", "申请");
        // onLeftClick performs the submit; onRightClick only closes the activity.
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
                // Submitting needs two things, checked in this order: the header checkbox must be
                // ticked (selectedIndex 1), and a joined group must be selected.
                if (selectedIndex <= 0) {
                    showToast("请选择专区");
                } else {
                    if (selectedGroup == null) {
                        showToast("请选择和对方互动的群");
                    } else {
                        // An invite is sent when the current account created either the target
                        // group or the selected group. For example, owning only the selected group
                        // still leads to an invite. In every other case the apply request is used.
                        if (group.getCreatorId() == BaseApplication.getInstance().getAccountId() || selectedGroup.getCreatorId() == BaseApplication.getInstance().getAccountId()) {
                            sendInviteRequest();//房主帮房客邀群互动
                        } else {
                            sendApplyRequest();//房客主动申请群互动
                        }
                    }
                }

            }

        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_check:
                toggleCheck();
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // List positions count header views. With one header, tapping position 1 maps to groupList
        // index 0. Taps on a header give a negative index and are ignored.
        int index = position - groupListView.getRefreshableView().getHeaderViewsCount();
        if (index < 0 || index >= groupList.size()) return;
        selectedGroup = groupList.get(index);
        // Groups that have not joined the division cannot stay selected. The creator is offered a
        // dialog to open the division and other users get a toast. In both cases every selection
        // flag is then cleared.
        if (selectedGroup.isJoinDivision()) {
            //选中
            selectGroup(groupList, index);
        } else {
            //弹出提示
            if (selectedGroup.getCreatorId() == BaseApplication.getInstance().getAccountId()) {
                showOpenDivisionDialog(selectedGroup);
            } else {
                showToast("该群未加入专区");
            }
            selectedGroup = null;
            selectGroup(groupList, -1);
        }
        // Selection state is stored on the models, so the adapter must redraw to show the new
        // check marks.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void initWidgetsAfter() {
        registerReceiver();
    }

    @Override
    public void onRelease() {
        ReceiverUtils.unregisterReceiver(context, updateReceiver);
    }

    private void showOpenDivisionDialog(final GroupModel groupModel) {
        if (groupModel != null) {
            String message = "\"" + groupModel.getName() + "\"尚未开启\"宿舍对舍专区\",是否开启";
            LXDialog_Deprecated dialog = new LXDialog_Deprecated(context, "提示", message);
            dialog.setPositiveText("开启");
            dialog.setListener(new LXDialog_Deprecated.DialogListener() {
                @Override
                public void onPositive() {
                    // Opens the join-zone screen for this group, passing its relation room info
                    // and address.
                    ImIntents.openJoinZone(context, groupModel.getGroupId(), groupModel.getRelationRoomInfo(), groupModel.getAddress(), true);
                }

                @Override
                public void onNegative() {

                }
            });
            dialog.show();
        }
    }

    /**
     * Sets the selected flag only on the model at selectPosition and clears it on every other
     * model, so passing -1 clears them all. Null entries are skipped.
     */
    private void selectGroup(ArrayList<GroupModel> groupList, int selectPosition) {
        for (int i = 0; i < groupList.size(); i++) {
            GroupModel groupModel = groupList.get(i);
            if (groupModel != null) {
                groupModel.setSelect(selectPosition == i);
            }
        }
    }


    /**
     * Appends to groupList instead of replacing it, so a reload must clear the list first, as the
     * receiver does. The target group is skipped by id so it cannot be paired with itself.
     */
    private void loadGroups() {
        ArrayList<ChatGroup> chatGroups = ChatGroupManager.getInstance().getActiveGroups();
        if (null != chatGroups && 0 < chatGroups.size()) {
            for (int i = 0; i < chatGroups.size(); i++) {
                ChatGroup chatGroup = chatGroups.get(i);
                if (group.getGroupId() == chatGroup.getId()) continue;
                GroupModel model = GroupModel.chatGropuToModel(chatGroup);
                groupList.add(model);
            }
        }
        refreshAdapter();
    }

    private void sendApplyRequest() {
        showWaiting();
        // The arguments are the selected group id, the target group id and the header checkbox
        // flag.
        RoomApi.applyInvite(selectedGroup.getGroupId(), group.getGroupId(), selectedIndex, new HttpCallback() {

            @Override
            public void onFailure(Object tag, HTTPException e) {
                dismissLoadingDialogIfShown();
                showLoadingView();
                showToast(getString(R.string.net_error));
            }

            @Override
            public void onSuccess(Object tag, String result) {
                dismissLoadingDialogIfShown();
                showLoadingView();
                // When ok is true, the code shows a toast, posts an update-list intent on the
                // event bus and closes the screen. Otherwise the server's msg is shown and the
                // code is logged. Unparseable JSON is only printed, and the screen stays open.
                try {
                    JSONObject object = new JSONObject(result);
                    String msg = object.optString("msg");
                    boolean ok = object.optBoolean("ok");
                    int code = object.optInt("code");
                    if (ok) {
                        showToast("申请成功");
                        eventBus.post(new Intent("com.valleren.calendar.ACTION_UPDATE_GROUP_PLUS_LIST"));
                        finish();
                    } else {
                        showToast(msg);
                        Log.e("TAG", "errorcode" + code + "msg" + msg);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    private void sendInviteRequest() {
        showWaiting();
        // Takes the same arguments and handles the response the same way as sendApplyRequest, but
        // calls invite for the case where the user owns a group.
        RoomApi.invite(selectedGroup.getGroupId(), group.getGroupId(), selectedIndex, new HttpCallback() {
            @Override
            public void onFailure(Object tag, HTTPException e) {
                dismissLoadingDialogIfShown();
                showLoadingView();
                showToast(getString(R.string.net_error));
            }

            @Override
            public void onSuccess(Object tag, String result) {
                dismissLoadingDialogIfShown();
                showLoadingView();
                try {
                    JSONObject object = new JSONObject(result);
                    String msg = object.optString("msg");
                    boolean ok = object.optBoolean("ok");
                    int code = object.optInt("code");
                    if (ok) {
                        showToast("申请成功");
                        eventBus.post(new Intent("com.valleren.calendar.ACTION_UPDATE_GROUP_PLUS_LIST"));
                        finish();
                    } else {
                        showToast(msg);
                        Log.e("TAG", "errorcode" + code + "msg" + msg);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void refreshAdapter() {
        // The first call creates the adapter and attaches it to the list. Later calls reuse it and
        // hand it the same groupList instance again.
        if (adapter == null) {
            adapter = new GroupSelectAdapter(context);
            adapter.setItems(groupList);
            adapter.setEditable(true);
            groupListView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        } else {
            adapter.setItems(groupList);
            adapter.setEditable(true);
            adapter.notifyDataSetChanged();
        }
    }

    private void addGroupHeader() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with a null parent because the view is attached through addHeaderView below.
        headerView = inflater.inflate(R.layout.view_group_interaction_header, null);
        logoImage = (RoundRectImage) headerView.findViewById(R.id.logoView);
        titleView = (TextView) headerView.findViewById(R.id.tv_title);
        checkLayout = (LinearLayout) headerView.findViewById(R.id.ll_check);
        checkBox = (CheckBox) headerView.findViewById(R.id.check_btn);
        checkLayout.setOnClickListener(this);
        bindHeaderData();
        ListView lv = groupListView.getRefreshableView();
        lv.addHeaderView(headerView);

    }

    private void bindHeaderData() {
        // The logo URL is resolved against the current server domain before loading. Privacy and
        // type are also passed to choose the image.
        GroupIconLoader.loadGroupImage(context, ImageUrls.resolveUrl(group.getLogo(), ServerConfig.currentDomain), group.getPrivacy(), group.getType(), logoImage);
        titleView.setText(group.getName());
    }

    /**
     * Flips the header checkbox and keeps selectedIndex in step with it: checked gives 1,
     * unchecked gives 0.
     */
    private void toggleCheck() {
        if (checkBox.isChecked()) {
            checkBox.setChecked(false);
            selectedIndex = 0;
        } else {
            checkBox.setChecked(true);
            selectedIndex = 1;
        }
    }

    private void registerReceiver() {
        updateReceiver = new GroupUpdateReceiver();
        ReceiverUtils.registerCustomReceiver(context, updateReceiver, "com.valleren.action.im.update_group_info");
    }

    class GroupUpdateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Clearing before loadGroups stops the active groups from being appended a second
            // time.
            if (null != intent && intent.getAction().equals("com.valleren.action.im.update_group_info")) {
                if (null != groupList && 0 < groupList.size()) {
                    groupList.clear();
                }
                loadGroups();
            }
        }
    }

}
