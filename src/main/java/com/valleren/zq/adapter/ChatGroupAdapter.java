/*
 * Binds chat group rows on top of the person-list binding. The inherited bindItem fills the shared
 * fields first, then the member count label is filled. bindItem and bindItemView both go through
 * bindChatGroup, so either entry point produces the same row.
 */
package com.valleren.zq.adapter;

import android.content.Context;
import android.widget.TextView;

import com.valleren.core.model.AbsModel;
import com.valleren.core.widget.adapter.PersonAdapter;
import com.valleren.core.widget.adapter.ViewHolder;
import com.valleren.plugin.im.ChatGroup;
import com.valleren.zq.R;

import java.util.ArrayList;

public class ChatGroupAdapter extends PersonAdapter {

	public ChatGroupAdapter(Context context, ArrayList items) {
		super(context, items);
	}
	/**
	 * An OnCountBindListener that returns true takes over the label. When the listener is null or
	 * returns false, the group's count is written as text, and a layout with no number view is
	 * skipped.
	 */
	private void setMemberCount(ViewHolder holder, ChatGroup group, TextView moembernum) {
		if (listener != null && ((OnCountBindListener) listener).onCountBind(holder, group, moembernum)) {

		} else {
			if (moembernum != null) {
				moembernum.setText(group.getMemberCount() + "");
			}
		}
	}
	@Override
	public void bindItem(ViewHolder holder, AbsModel item) {

		bindChatGroup(holder, (ChatGroup) item);

	}
	public void bindChatGroup(ViewHolder holder, ChatGroup group) {
		super.bindItem(holder, group);
		TextView moembernum = (TextView) holder.findView(R.id.number);
		setMemberCount(holder, group, moembernum);
	}

	@Override
	public int getItemLayoutId() {
		return R.layout.item_normal_chat_group_layout;
	}

	@Override
	public void bindItemView(ViewHolder holder, Object itemObj) {
		bindChatGroup(holder, (ChatGroup)itemObj);
	}

	public static interface OnCountBindListener {
		public boolean onCountBind(ViewHolder holder, ChatGroup group, TextView moembernum);
	}

}
