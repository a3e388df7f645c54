/*
 * Lists the messages matching the search words inside one group chat, opened from SearchResultAct
 * with "roomId" and "search_words". After initParams reads those two values, initViews finds the
 * views and calls loadGroups. loadGroups groups local IM message matches by group through
 * ImSearchUtils, keeps this room's list, swaps the search bar for a titled top bar and binds the
 * rows. Tapping a row opens that chat at the chosen message.
 */
package com.valleren.zq.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valleren.core.widget.activity.AbsBaseFragmentActivity;
import com.valleren.core.widget.view.Topbar;
import com.valleren.plugin.im.ChatGroup;
import com.valleren.plugin.im.ChatGroupManager;
import com.valleren.plugin.im.ImIntents;
import com.valleren.zq.R;
import com.valleren.zq.adapter.GroupSearchAdapter;
import com.valleren.zq.model.GroupModel;
import com.valleren.zq.util.ImSearchUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 某个群聊中的搜索结果页面
 */
public class SearchResultSeeMoreAct extends AbsBaseFragmentActivity implements View.OnClickListener {

	private static final String TAG = SearchResultSeeMoreAct.class.getSimpleName();

	private ArrayList<GroupModel> groups;

	private String searchWords;

	private Topbar topbar;
	private View searchBar;
	private TextView typeText;
	private EditText searchEdit;
	private TextView cancelText;
	private ImageView clearButton;

	private ListView listView;

	private GroupSearchAdapter adapter;

	private long roomId;

	@Override
	protected void initParams(Bundle parms) {
		super.initParams(parms);

		// Defaults to 0 when the extra is missing.
		roomId = getIntent().getLongExtra("roomId", 0);
		searchWords = getIntent().getStringExtra("search_words");

	}

	@Override
	protected void initViews(View view) {

		topbar = (Topbar) findView(R.id.topbar);
		searchBar = view.findViewById(R.id.search_bar);
		typeText = (TextView) searchBar.findViewById(R.id.tv_type);
		typeText.setOnClickListener(this);
		searchEdit = (EditText) searchBar.findViewById(R.id.editText_Search);
		cancelText = (TextView) searchBar.findViewById(R.id.tv_cancel);
		cancelText.setOnClickListener(this);
		clearButton = (ImageView) searchBar.findViewById(R.id.btn_del_search);
		clearButton.setOnClickListener(this);

		listView = (ListView) view.findViewById(R.id.list_view);

		showSearchWords();

		loadGroups();
	}

	private void showSearchWords() {
		searchEdit.setText(searchWords);
		clearButton.setVisibility(View.VISIBLE);
	}

	private void loadGroups() {
		// The map is keyed by group id, so groups is null when this room has no entry.
		HashMap<Long, ArrayList<GroupModel>> groupIm = ImSearchUtils.groupImMessagesByGroup(context, searchWords);

		groups = groupIm.get(roomId);

		updateTopbar();

		adapter = new GroupSearchAdapter(context, 2, searchWords);
		adapter.setSearchMode(false);
		adapter.setItems(groups);
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
				// Passes the row's group id and message id so the chat opens at that message.
				ImIntents.openChatWithMsg(context, groups.get(position).getGroupId(), groups.get(position).getId(), 0);
			}
		});
	}
	
	private void updateTopbar() {
		topbar.setVisibility(View.VISIBLE);
		searchBar.setVisibility(View.GONE);
		
		// The title is the group's name when ChatGroupManager knows the room, and otherwise a
		// generic label.
		ChatGroup group = ChatGroupManager.getInstance().getGroupById(roomId);
		if (null != group) {
			topbar.setTitle(group.getName());
		} else {
			topbar.setTitle("群聊记录");
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.act_search_result;
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		// The search bar is hidden by updateTopbar, but its buttons keep the listeners that close
		// the screen.
		case R.id.btn_del_search:
		case R.id.tv_cancel:
			finish();
			break;

		default:
			break;
		}

	}

}
