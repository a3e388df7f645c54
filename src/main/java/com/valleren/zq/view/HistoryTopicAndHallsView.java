/*
 * Shows one past topic as a title above a list of its halls. setData stores the topic, builds a
 * fresh HallAdapter over the shared halls list, refills that list from the topic's rooms and then
 * calls the onDataChanged hook. HallAdapter binds each row: it fills in the counts, logos and end
 * time and hides the divider on the last row. Clicking a row records a view and opens the hall's
 * history. Subclasses can supply another layout through getInflateLayout, but that layout must
 * still hold the topic and list ids.
 */
package com.valleren.zq.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.valleren.core.controller.ActivityStack;
import com.valleren.core.widget.activity.AbsBaseFragmentActivity;
import com.valleren.core.widget.adapter.SwipeListAdapter;
import com.valleren.core.widget.adapter.ViewHolder;
import com.valleren.plugin.im.MultiLogoView;
import com.valleren.util.DateUtil;
import com.valleren.util.ImageUrls;
import com.valleren.zq.R;
import com.valleren.zq.api.GroupApi;
import com.valleren.zq.model.Hall;
import com.valleren.zq.model.HistoryTopicAndHalls;
import com.valleren.zq.presenter.JoinAndQuitHomePresenter;

import java.util.ArrayList;

public class HistoryTopicAndHallsView extends LinearLayout {
	private TextView topicView;
	protected ListView listView;
	private HallAdapter adapter;
	protected HistoryTopicAndHalls historyTopicAndHalls;
	private ArrayList<Hall> halls = new ArrayList<>();

	private Context context;

	public HistoryTopicAndHallsView(Context context) {
		super(context);
		initView(context);
	}

	public HistoryTopicAndHallsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public HistoryTopicAndHallsView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	private void initView(Context context) {
		// getInflateLayout is called from the constructor, so an override runs before the
		// subclass's own fields are initialized.
		LayoutInflater.from(context).inflate(getInflateLayout(), this);
		topicView = (TextView) findViewById(R.id.topic);
		listView = (ListView) findViewById(R.id.list);
		this.context = context;


	}

	private synchronized void setHallLogos(Hall hall, MultiLogoView logos, final boolean disableAnim) {
		String logoStr = hall.getRoomIcon();
		// An empty icon string clears the logos. Otherwise each comma-separated entry becomes a
		// small-image URL, so "a,b" gives two URLs in that order.
		if (TextUtils.isEmpty(logoStr)) {
			logos.setImage(null);

		}
		else {
			ArrayList<String> logoList = new ArrayList<String>();
			String[] logos_ = logoStr.split(",");
			for (int i = 0; i < logos_.length; i++) {
				logoList.add(ImageUrls.getSmallUrl(logos_[i]));
			}
			logos.setImage(logoList);
		}

	}

	/**
	 * Runs at the end of setData. It is empty here so subclasses can react to new data.
	 */
	protected void onDataChanged() {

	}

	public HistoryTopicAndHalls getHistoryTopicAndHalls() {
		return historyTopicAndHalls;
	}

	protected int getInflateLayout() {
		return R.layout.layout_history_topic_and_halls;
	}

	public void setData(final HistoryTopicAndHalls historyTopicAndHalls) {
		this.historyTopicAndHalls = historyTopicAndHalls;
		adapter = new HallAdapter(context);
		// The adapter is handed the halls list before the list is refilled; the
		// notifyDataSetChanged call below then asks the list to redraw with the new rows.
		adapter.setItems(halls);
		listView.setAdapter(adapter);
		halls.clear();
		halls.addAll(this.historyTopicAndHalls.getRoomList());
		adapter.notifyDataSetChanged();
		topicView.setText(historyTopicAndHalls.getContent());
		onDataChanged();
	}

	private class HallAdapter extends SwipeListAdapter {

		public HallAdapter(Context context) {
			super(context);
		}

		public void bindHall(ViewHolder holder, final Hall hall) {
			MultiLogoView logos = (MultiLogoView) holder.findView(R.id.logos);
			TextView hallName = (TextView) holder.findView(R.id.hall_name);
			TextView commentCount = (TextView) holder.findView(R.id.comment_count);
			TextView watchCount = (TextView) holder.findView(R.id.watch_count);
			TextView endTime = (TextView) holder.findView(R.id.end_time);

			View root = holder.findView(R.id.root);
			View line = holder.findView(R.id.line);

			root.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The view is counted before the hall history opens. The topic id comes from
					// the data stored by setData, so rows must only be clicked after setData has
					// run.
					GroupApi.addViewCount(hall.getId(), historyTopicAndHalls.getId(), null);
					// The top activity from the stack is cast to AbsBaseFragmentActivity, so such
					// an activity has to be in front when a row is clicked.
					JoinAndQuitHomePresenter.openHallHistory((AbsBaseFragmentActivity) ActivityStack.getInstance().getTopActivity(), hall, historyTopicAndHalls.getId(), hall.getImCount());
				}
			});

			setHallLogos(hall, logos, true);

			hallName.setText(hall.getName());
			commentCount.setText(hall.getImCount() + "");
			watchCount.setText(hall.getSeeCount() + "");
			// The formatted end time is shown after a fixed Chinese label.
			endTime.setText(String.format("结束时间：%s", DateUtil.formatTime(hall.getEndTime())));

			// no divider under the last item
			if (holder.getPosition() == getCount() - 1) {
				line.setVisibility(View.GONE);
			}
			else {
				line.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public int getItemLayoutId() {
			return R.layout.item_history_topic_inner_rooms;
		}

		@Override
		public void bindItemView(ViewHolder holder, Object item) {
			// Every item handed to this adapter must be a Hall, or the cast fails.
			bindHall(holder, (Hall) item);
		}

	}
}
