/*
 * Shows one history entry: the home's name as the title, a status label picked from a numeric
 * state code, and a fold control that hides or shows the inherited list together with a divider
 * line. onDataChanged looks up the views from the layout named by getInflateLayout, fills them
 * from historyTopicAndHalls, and syncs the fold icon with the list's visibility.
 */
package com.valleren.zq.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valleren.zq.R;

public class FindHistoryTopicAndHallsView extends HistoryTopicAndHallsView {

	public FindHistoryTopicAndHallsView(Context context) {
		super(context);
	}

	public FindHistoryTopicAndHallsView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FindHistoryTopicAndHallsView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	private TextView titleView;

	private TextView statusView;

	private ImageView foldIcon;

	private LinearLayout foldLayout;

	private View lineView;

	private void updateFoldIcon() {
		if (listView.getVisibility() == View.VISIBLE) {
			foldIcon.setImageResource(R.drawable.triangle_up);
		} else {
			foldIcon.setImageResource(R.drawable.triangle_down);
		}
	}

	@Override
	protected void onDataChanged() {
		// Views are looked up again on each data change, not cached at construction.
		titleView = (TextView) findViewById(R.id.home_title);
		statusView = (TextView) findViewById(R.id.tv_status);
		foldIcon = (ImageView) findViewById(R.id.iv_fold);
		foldLayout = (LinearLayout) findViewById(R.id.ll_fold);
		lineView = findViewById(R.id.line);

		titleView.setText(historyTopicAndHalls.getHome().getName());
		// The background is reset to gray on every call, so a view that showed state 3 does not
		// keep its red background.
		statusView.setBackgroundResource(R.drawable.bg_btn_find_topic_gray);

		int stateCode = historyTopicAndHalls.getState();
		// This default label is kept for any code outside 1 to 4, for example 0 or 5.
		String state = "提问";
		switch (stateCode) {
			case 1:
				state = "未开始";
				break;
			case 2:
				state = "即将开始";
				break;
			case 3:
				state = "提问中";
				statusView.setBackgroundResource(R.drawable.bg_btn_find_topic_red);
				break;
			case 4:
				state = "已结束";
				break;
			default:
				break;
		}

		statusView.setText(state);

		// The list's visibility carries over between data changes, so the icon is synced to it
		// here rather than reset.
		updateFoldIcon();

		// Each call replaces the click listener rather than adding another one.
		foldLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listView.getVisibility() == View.VISIBLE) {
					// The divider line is hidden and shown together with the list.
					listView.setVisibility(View.GONE);
					lineView.setVisibility(View.GONE);
				} else {
					listView.setVisibility(View.VISIBLE);
					lineView.setVisibility(View.VISIBLE);
				}
				updateFoldIcon();
			}
		});
	}

	@Override
	protected int getInflateLayout() {
		return R.layout.layout_history_topic_and_halls_find;
	}

}
