/*
 * Lists the user's active chat groups so that the user can send one group's card into the current
 * chat. The groups are sorted with higher privacy values first, and a section label marks where
 * each privacy group starts. The base list activity drives this class through its overrides:
 * initParams loads the groups and builds the comparator, createAdapter and getDataList hand over
 * the same sorted chatGroups list, and the intercept hooks style each row. Picking a group asks
 * for confirmation, then returns it under "RETURN_KEY_GROUP" with RESULT_OK.
 */
package com.valleren.zq.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valleren.core.model.AbsModel;
import com.valleren.core.widget.adapter.PersonAdapter;
import com.valleren.core.widget.adapter.ViewHolder;
import com.valleren.core.widget.view.DialogBuilder;
import com.valleren.core.widget.view.Topbar;
import com.valleren.plugin.im.ChatGroup;
import com.valleren.plugin.im.ChatGroupManager;
import com.valleren.util.AndroidSysUtil;
import com.valleren.zq.R;
import com.valleren.zq.adapter.ChatGroupAdapter;
import com.valleren.zq.util.ZqSingletonUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * 选择群名片列表
 * 
 */
public class GroupSelectCardForChatGroupAct extends
		AbsPersonListUsePullToRefreshListActivity<ChatGroup> implements ChatGroupAdapter.OnCountBindListener{
	/**
	 * Sorts by privacy value in descending order, so privacy 2 groups come before privacy 0
	 * groups.
	 */
	protected Comparator<ChatGroup> comparator;
	/**
	 * The one list shared with the adapter. getDataList sorts this list in place and returns it.
	 */
	protected ArrayList<ChatGroup> chatGroups = new ArrayList<ChatGroup>();

	private void initHeader() {
		LayoutInflater inflater = LayoutInflater.from(mActivity);
		View header = inflater.inflate(R.layout.layout_select_card_header, null);
		controller.getViewOfType(9004, ListView.class).addHeaderView(header);
		TextView tv = (TextView) header.findViewById(R.id.title_name);
		tv.setText("选择通讯录");

		header.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the header closes this screen without setting a result.
				finish();
			}
		});
	}

	@Override
	protected void initParams(Bundle params) {
		loadChatGroups();
		initComparator();
	}

	/**
	 * 加载参与的群组信息
	 */
	protected void loadChatGroups() {
		ArrayList<ChatGroup> items = ChatGroupManager.getInstance().getActiveGroups();
		// When the manager returns null, the previous contents are kept.
		if (items != null) {
			chatGroups.clear();
			chatGroups.addAll(items);
		}
	}

	/**
	 * Must run before getDataList is first called, because getDataList sorts with this comparator.
	 */
	protected void initComparator() {
		if (adapter != null)
			adapter.setItems(chatGroups);
		comparator = new Comparator<ChatGroup>() {
			public int compare(ChatGroup lhs, ChatGroup rhs) {
				// Equal privacy returns 0, and Collections.sort is stable, so groups keep their
				// load order within each privacy value.
				if (lhs.getPrivacy() < rhs.getPrivacy()) {
					return 1;
				} else if (lhs.getPrivacy() > rhs.getPrivacy()) {
					return -1;
				}
				return 0;
			}
		};
	}

	@Override
	protected void onItemSelected(AbsModel item) {
		ChatGroup group = (ChatGroup) item;
		sendCard(group);
	}

	@Override
	protected void initTopbar(Topbar tb) {
		tb.setTitleFlags("选择群", true, false, false);
		tb.setmListener(new Topbar.OnTopbarClickListener() {
			@Override
			public void onRightClick(View v) {
				inputMethodManager.hideSoftInputFromWindow(controller
						.getViewById(9002)
						.getWindowToken(), 0);

				finish();
			}

			@Override
			public void onRight2Click(View v) {}

			@Override
			public void onLeftClick(View v) {}
		});
	}

	protected void sendCard(final ChatGroup group) {
		AndroidSysUtil.hideKeyboard(mActivity, controller.getViewById(9002));
		showSendDialog(group);
	}

	private void showSendDialog(final ChatGroup group) {
		new DialogBuilder.Builder(mActivity)
				.setMessage("发送" + group.getName() + "的名片到当前聊天？")
				.setPositiveButton(new DialogBuilder.Builder.ButtonClickListener() {
					@Override
					public void onClick(DialogInterface dialog, View view) {
						Intent intent = new Intent();
						// The caller reads this extra with getSerializableExtra.
						intent.putExtra("RETURN_KEY_GROUP", group);
						setResult(Activity.RESULT_OK, intent);
						finish();
					}
				})
				.create()
				.show();
	}

	@Override
	protected PersonAdapter<ChatGroup> createAdapter() {
		ArrayList<ChatGroup> items = getDataList();
		// Falls back to an empty list so that the adapter never gets null.
		if (items == null) {
			items = new ArrayList<ChatGroup>();
		}
		return new ChatGroupAdapter(mActivity, items);
	}

	@Override
	public boolean interceptCheckBox(ViewHolder holder, ChatGroup item, CheckBox chk) {
        return false;
    }

	@Override
	public boolean interceptImage(ViewHolder holder, ChatGroup item, ImageView logo) {
		// Loads the logo itself and returns true, unlike the other hooks in this class, which
		// return false.
		ZqSingletonUtil.loadGroupImage(mActivity, item.getLogo(), item.getPrivacy(), item.getRoomType(), logo);
        return true;
	}

	@Override
	public boolean interceptHighlight(ViewHolder holder, ChatGroup item, TextView title){
        return false;
	}

	@Override
	public boolean interceptSectionText(ViewHolder holder, ChatGroup item,
			ChatGroup preItem, TextView section) {
		// A label shows on the first row and where a privacy 2 row is followed by a privacy 0 row.
		// With the privacy order [2, 2, 0], rows 0 and 2 get labels, and row 1 hides its label.
		holder.findView(R.id.section).setVisibility(View.VISIBLE);
		if (holder.getPosition() == 0
				|| (preItem != null && preItem.getPrivacy() == 2 && item
						.getPrivacy() == 0)) {
			if (item.getPrivacy() == 2) {
				section.setText("私有群");
			} else {
				section.setText("公共群");
			}
		} else {
			holder.findView(R.id.section).setVisibility(View.GONE);
		}
		return true;
	}

	@Override
	protected ArrayList<ChatGroup> getDataList() {
		// Sorts on every call, so the adapter always gets the list in comparator order.
		interceptDataChange(chatGroups);
		return chatGroups;
	}

	@Override
	public boolean interceptTailImage(ViewHolder holder, ChatGroup item, ImageView secondary) {
		return false;
	}
	
	@Override
	public boolean onCountBind(ViewHolder convertView, ChatGroup item, TextView count){
		return false;
	}

	@Override
	public boolean interceptDataChange(ArrayList items) {
		Collections.sort(items, comparator);
		return true;
	}

	@Override
	protected void initData() {
		initHeader();
	}
}
