/*
 * Lists a group's pending join requests and lets the user accept them singly or as a selected
 * batch. initParams reads the group id, loads the group, finishing when it is missing, and takes
 * the notification store. setupAdapter then fills NotificationNodeAdapter with WAIT nodes of type
 * 210007 for that group. Acceptance goes through acceptApplies to RoomApi.dealJoinRoom and then
 * updates each node's stored state. Edit mode, toggled from the topbar and left by Back, shows the
 * agree button, and an event of type 100 on the bus reloads the list.
 */
package com.valleren.zq.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.valleren.core.controller.ViewHolder;
import com.valleren.core.log.LogToast;
import com.valleren.core.model.TypedValue2;
import com.valleren.core.widget.activity.AbsBaseFragmentActivity;
import com.valleren.core.widget.session.BaseApplication;
import com.valleren.core.widget.view.Topbar;
import com.valleren.plugin.im.ChatGroup;
import com.valleren.plugin.im.ChatGroupManager;
import com.valleren.plugin.im.RoomApi;
import com.valleren.util.JsonUtils;
import com.valleren.util.SystemSettingsJumper;
import com.valleren.zq.R;
import com.valleren.zq.adapter.NotificationNodeAdapter;
import com.valleren.zq.room.notification.NotificationConstants;
import com.valleren.zq.room.notification.NotificationManager2;
import com.valleren.zq.room.notification.NotificationNode;

import java.util.ArrayList;

import org.json.JSONObject;

public class GroupJoinGroupApplyAct extends AbsBaseFragmentActivity implements View.OnClickListener {

	private ViewHolder viewHelper;

	private NotificationNodeAdapter applyAdapter;

	private long groupId;

	private ChatGroup chatGroup;

	private boolean isEditMode = false;

	private NotificationManager2 notificationRepo;

	@Override
	protected void initParams(Bundle extras) {
		groupId = extras.getLong("ARG_GROUP_ID");
		loadGroup();
	}

	/**
	 * 加载群信息和通知管理
	 */
	private void loadGroup() {
		chatGroup = ChatGroupManager.getInstance().getGroupAndRefresh(BaseApplication.getInstance().getAccountId(),
				groupId, 0, false, null);
		if (chatGroup == null) {
			LogToast.showToast3(activity, "该群不存在");
			// finish() does not end this method, so notificationRepo is still assigned for a
			// missing group.
			finish();
		}

		notificationRepo = NotificationManager2.getInstance(activity, BaseApplication.getInstance().getAccountId());
	}

	@Override
	protected void initViews(View view) {
		viewHelper = new ViewHolder();
		// Keys: 0 is the list, 1 the agree button and 1000 the topbar; setEditMode and onClick
		// look views up by these keys.
		viewHelper.putView(findView(R.id.list_view), 0);
		viewHelper.putView(findView(R.id.agree), 1);
		viewHelper.getView(1).setOnClickListener(this);

		setupTopbar();
		setupAdapter();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.act_join_group_apply;
	}

	private void setupTopbar() {
		Topbar topbar = (Topbar) findView(R.id.topbar);
		viewHelper.putView(topbar, 1000);
		topbar.setTitleFlags("入群申请", true, false, true);
		topbar.setRightText("选择", 4);
		topbar.setmListener(new Topbar.OnTopbarClickListener() {
			@Override
			public void onLeftClick(View view) {
				// Left click toggles edit mode, while right click closes the screen.
				setEditMode(!isEditMode);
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

	private void setupAdapter() {
		applyAdapter = new NotificationNodeAdapter(activity);
		applyAdapter.setListener(new NotificationNodeAdapter.NodeActionListener() {
			@Override
			public void onNodesAgree(NotificationNode... nodes) {
				// Single-node and batch agree both end in acceptApplies.
				GroupJoinGroupApplyAct.this.acceptApplies(nodes);
			}

			@Override
			public void onNodeClick(NotificationNode node) {
				Intent intent = new Intent(activity, GroupAssistantDetailAct.class);
				intent.putExtra("ARG_NOTIFICATION_NODE", node);
				SystemSettingsJumper.startActivityWithContext(activity, intent);
			}
		});
		viewHelper.getViewAs(0, ListView.class).setAdapter(applyAdapter);

		this.loadPendingNotifications();
	}

	private void loadPendingNotifications() {
		ArrayList<NotificationNode> nodes = notificationRepo.getNotificationNodes(groupId,
				210007L, NotificationConstants.State.WAIT);
		applyAdapter.setData(nodes);
		applyAdapter.notifyDataSetChanged();
	}

	private void acceptApplies(final NotificationNode... nodes) {
		// The account ids go to the server in one call; the uids are used afterwards to update
		// each node's stored state.
		ArrayList<Long> membersToJoin = new ArrayList<Long>();
		for (int i = 0; i < nodes.length; i++) {
			membersToJoin.add(nodes[i].getAccountId());
		}

		showWaiting();
		RoomApi.dealJoinRoom(groupId, membersToJoin, 1, "", 0, new RoomApi.ResponseCallback() {
			@Override
			public void onSuccess(Object arg0, JSONObject arg1) {
				dismissLoadingDialog();

				for (int i = 0; i < nodes.length; i++) {
					String uid = nodes[i].getUid();
					notificationRepo.changeNodeState(activity, groupId, uid, NotificationConstants.State.AGREE);
				}

				notificationRepo.refreshNotification();
			}

			@Override
			public void onFailure(Object arg0, String arg1) {
				LogToast.showToast(activity, arg1 + "");
				dismissLoadingDialog();
			}

			@Override
			public void onMessageError(Object data, String url, String resposne) {
				// Code -3 marks every node as handled by someone else; other message errors leave
				// the nodes as they were.
				if (isRequestExpired(resposne)) {
					for (int i = 0; i < nodes.length; i++) {
						String uid = nodes[i].getUid();
						notificationRepo.changeNodeState(activity, groupId, uid, NotificationConstants.State.DEAL_BY_OTHER);
					}
					notificationRepo.refreshNotification();
				}
			}
		});
	}

	private void setEditMode(boolean isEdit) {
		// Select mode, the agree button and the right-hand text change together, so they always
		// match isEditMode.
		isEditMode = (isEdit);

		applyAdapter.setSelectMode(isEditMode);

		Topbar topbar = viewHelper.getViewAs(1000, Topbar.class);
		if (isEditMode) {
			viewHelper.getView(1).setVisibility(View.VISIBLE);
			topbar.setRightText("取消", 4);
		} else {
			viewHelper.getView(1).setVisibility(View.GONE);
			topbar.setRightText("选择", 4);
		}
	}

	@Override
	public void onBackPressed() {
		// Back first leaves edit mode and only closes the screen when not editing.
		if (isEditMode) {
			setEditMode(false);
		} else {
			super.onBackPressed();
		}
	}

	private boolean isRequestExpired(String json) {
		int code = JsonUtils.getJsonValueFromString(json, "code", Integer.class);
		return code == -3;
	}

	@Override
	public void onClick(View v) {
		// Only the agree button, registered under key 1, is handled.
		if (v == viewHelper.getView(1)) {

			applyAdapter.submitSelected();

		}
	}

	@Override
	public void initWidgetsAfter() {
		// Paired with unregister in onRelease, so the bus stops delivering events to this
		// activity.
		eventBus.register(this);
	}

	@Override
	public void onEventMainThread(TypedValue2 event) {
		if (event != null) {
			switch (event.getType()) {
			// Type 100 reloads the pending list; other event types are ignored.
			case 100: {
				this.loadPendingNotifications();
			}
				break;
			}
		}
	}

	@Override
	public void onRelease() {
		eventBus.unregister(this);
	}

}
