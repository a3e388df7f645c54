/*
 * Renders a list of halls, each with a logo built from the comma-separated room icon string and a
 * member line built from the JSON member array. Each row also shows the hall's name and its
 * available topic, with a prefix chosen by the topic's state. The steps match the hall section of
 * FeedAdapter, except that views are found through the ViewHolder rather than a section root.
 */
package com.valleren.zq.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.valleren.core.widget.adapter.SwipeListAdapter;
import com.valleren.core.widget.adapter.ViewHolder;
import com.valleren.plugin.im.MultiLogoView;
import com.valleren.util.ImageUrls;
import com.valleren.util.StringUtil;
import com.valleren.zq.R;
import com.valleren.zq.model.Hall;
import com.valleren.zq.model.Topic;
import com.valleren.zq.model.VirtualHomeMember;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HallAdapter extends SwipeListAdapter {
	public HallAdapter(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	public int getItemLayoutId() {
		return R.layout.item_find_qc_coil_chat_list;
	}

	@Override
	public void bindItemView(ViewHolder holder, Object item) {
		bindHall(holder, (Hall) item);
	}

	public void bindHall(ViewHolder holder, Hall hall) {
		MultiLogoView logoView = (MultiLogoView) holder.findView(R.id
				.logoView);
		TextView title = (TextView) holder.findView(R.id.title);
		TextView member = (TextView) holder.findView(R.id.member);
		TextView topic = (TextView) holder
				.findView(R.id.topic);

		bindLogo(hall, logoView);
		bindMembers(hall, member);
		title.setText(hall.getName());
		Topic availableTopic = hall.getAvailableTopic();
		// A hall without an available topic shows no topic line.
		if (availableTopic == null) {
			topic.setVisibility(View.GONE);
		} else {
			topic.setVisibility(View.VISIBLE);

			int state = availableTopic.getState();
			String start = "提问";
			// States 1 to 4 give the not-started, scheduled, hot-chat and ended prefixes; any
			// other state keeps "提问" without a colon. For state 2 and a time of "9:00", the line
			// reads "9:00\n开始:" followed by the content.
			switch (state) {
				case 1:
					start = "未开始提问:";
					break;
				case 2:
					start = String.format("%s\n开始", availableTopic.getTime()) +
							":";
					break;
				case 3:
					start = "热聊提问:";
					break;
				case 4:
					start = "已结束提问:";
					break;
			}
			topic.setText(start + availableTopic.getContent());
		}
	}

	/**
	 * Keeps only members whose title parses to an int of 3 or less, and names at most the first
	 * two of them after "圈董:". "等N人" is appended when the raw array has more than two entries,
	 * with N counting kept members. Three entries with titles 1, 1, 4 for A, B, C list A and B,
	 * then "等2人".
	 */
	private void bindMembers(Hall hall, TextView tvMembers) {
		String arr = hall.getMemberArrStr();
		if (TextUtils.isEmpty(arr)) {
			tvMembers.setVisibility(View.GONE);
		} else {
			try {
				JSONArray msgArry = new JSONArray(arr);
				if (msgArry != null && msgArry.length() > 0) {
					tvMembers.setVisibility(View.VISIBLE);

					ArrayList<VirtualHomeMember> temp = new ArrayList<>();
					for (int i = 0; i < msgArry.length(); i++) {
						final JSONObject jo = msgArry.getJSONObject(i);
						final VirtualHomeMember virtualhomemember = new VirtualHomeMember(jo);
						int appointmentNo = Integer.valueOf(virtualhomemember.getTitle());
						if (appointmentNo <= 3) {
							temp.add(virtualhomemember);
						}
					}
					String member = "圈董:";
					for (int i = 0; i < temp.size(); i++) {
						if (i < 2) {
							member += temp.get(i).getName() + ",";
						}
					}
					member = StringUtil.removeTrailingComma
							(member);
					if (msgArry.length() > 2) {
						member += "等" + temp.size() + "人";
					}
					member = StringUtil.removeTrailingComma(member);
					tvMembers.setText(member);
				} else {
					tvMembers.setVisibility(View.GONE);
				}
			} catch (JSONException e) {
				// Text that org.json cannot parse as an array hides the member line.
				e.printStackTrace();
				tvMembers.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Empty icon text clears the logo with null. Otherwise each comma-separated entry becomes one
	 * small-size URL, in the same order.
	 */
	private void bindLogo(Hall hall, MultiLogoView logoView) {
		String roomIcon = hall.getRoomIcon();
		if (TextUtils.isEmpty(roomIcon)) {
			logoView.setImage(null);
		} else {
			ArrayList<String> logos = new ArrayList<>();
			String[] list = roomIcon.split(",");
			for (int i = 0; i < list.length; i++) {
				logos.add(ImageUrls.getSmallUrl(list[i]));
			}
			logoView.setImage(logos);
		}
	}
}
