/*
 * Presents forwarding options as a two-level list and returns the chat groups the user picks as
 * this activity's result. initParams reads isShare from the intent and loads the active chat
 * groups. initViews then pairs option titles with child lists and hands both to
 * ChatGroupSyncAdapter. The topbar's left click reads the adapter's selection and returns it.
 */
package com.valleren.zq.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;

import com.valleren.core.controller.ViewHolder;
import com.valleren.core.widget.activity.AbsBaseFragmentActivity;
import com.valleren.core.widget.view.Topbar;
import com.valleren.plugin.im.ChatGroup;
import com.valleren.plugin.im.ChatGroupManager;
import com.valleren.zq.R;
import com.valleren.zq.adapter.ChatGroupSyncAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 圈友转发到群的选择界面
 */
public class GroupFriendTransmitToOtherChatGroup extends AbsBaseFragmentActivity {

	private ExpandableListView expandableList;
	private ChatGroupSyncAdapter adapter;
	private ViewHolder viewHelper;
	private long groupId;
	private boolean isShare;
	/**
	 * Filled by loadChatGroups and added as the last child list, so the adapter is handed this
	 * same list object.
	 */
	private ArrayList<ChatGroup> chatGroups = new ArrayList<ChatGroup>();
	private ArrayList<String> groupTitles = new ArrayList<String>();
	private List<ArrayList<ChatGroup>> groupChildren = new ArrayList<ArrayList<ChatGroup>>();

	@Override
	protected void initParams(Bundle extras) {
		groupId = getIntent().getLongExtra("ARG_GROUP_ID", 0);
		// Defaults to false when absent, which keeps the extra not-forwarding option in
		// buildGroupItems.
		isShare = getIntent().getBooleanExtra("isShare", false);
		loadChatGroups();
	}

	@Override
	protected void initViews(View view) {
		viewHelper = new ViewHolder();
		// The list is stored under key 0 for setupList to fetch; the topbar goes under key 1000.
		viewHelper.putView(findView(R.id.list), 0);
		buildGroupItems();
		setupTopbar();
		setupList();
	}

	/**
	 * 加载群列表
	 */
	private void loadChatGroups() {
		chatGroups = ChatGroupManager.getInstance().getActiveGroups();
		// A null result becomes an empty list, so the adapter's last child list is never null.
		if (chatGroups == null) {
			chatGroups = new ArrayList<ChatGroup>();
		}
	}

	/**
	 * 构建主Group条目
	 */
	private void buildGroupItems() {
		// Titles and child lists are paired by index, so the add calls must stay in this order.
		// With isShare false this gives three titles and children [empty, empty, chatGroups]. With
		// isShare true it gives two titles and [empty, chatGroups]. Only the last, partial option
		// lists the chat groups. This relies on loadChatGroups having filled chatGroups first.
		groupTitles.add("全部转发,全部所圈子");
		if(!isShare) {
			groupTitles.add("不转发,仅当前群可见");
			groupChildren.add(new ArrayList<ChatGroup>());
		}
		
		groupTitles.add("部分转发,已选择的群可见");
		groupChildren.add(new ArrayList<ChatGroup>());
		groupChildren.add(chatGroups);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.act_group_synchro_list;
	}

	private void setupTopbar() {
		Topbar topbar = (Topbar) findView(R.id.topbar);
		viewHelper.putView(topbar, 1000);
		topbar.setTitleFlags("转发到", true, false, true);
		topbar.setRightText("确定", 4);
		// Left click returns the selection; right click finishes without calling setResult here.
		topbar.setmListener(new Topbar.OnTopbarClickListener() {

			@Override
			public void onRightClick(View view) {
				finish();
			}

			@Override
			public void onRight2Click(View view) {

			}

			@Override
			public void onLeftClick(View view) {
				sendSelectedGroups();
			}
		});
	}

	/**
	 * 列表显示
	 */
	private void setupList() {
		expandableList = viewHelper.getViewAs(0, ExpandableListView.class);
		adapter = new ChatGroupSyncAdapter(activity, expandableList);
		// Both lists are given before the adapter is attached, so the first layout already sees
		// every title and child.
		adapter.setGroupTitles(groupTitles);
		adapter.setChildGroups(groupChildren);
		expandableList.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}

	/**
	 * 返回选中的群
	 */
	private void sendSelectedGroups() {
		ArrayList<ChatGroup> list = adapter.getSelectedGroups();

		Intent data = new Intent();
		// ArrayList is Serializable, so the selection travels as a Serializable extra under
		// "selected_group".
		data.putExtra("selected_group", list);
		setResult(RESULT_OK, data);
		finish();

	}

}
