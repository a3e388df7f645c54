/*
 * Shows the question time settings for each of the seven weekdays of one home and lets the user
 * open a one-day editor for any day. initParams stores the settings JSON string and home id from
 * the launch bundle. initViews wires the top bar and the seven day views, and fillTimeSettings
 * fills each view from keys "1" to "7". Tapping a day view opens the one-day editor. When the
 * update action arrives on the event bus, fetchTimeSetList reloads the "time" object from the
 * server and refills the views. The event bus registration in initWidgetsAfter is paired with
 * unregistration in onRelease.
 */
package com.valleren.zq.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.valleren.core.widget.activity.AbsBaseFragmentActivity;
import com.valleren.core.widget.view.Topbar;
import com.valleren.plugin.im.RoomApi;
import com.valleren.util.JsonUtils;
import com.valleren.zq.R;
import com.valleren.zq.api.ActivityNavigator;
import com.valleren.zq.api.GroupApi;
import com.valleren.zq.view.HotChatTimeSetView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SetHotChatTimeAct extends AbsBaseFragmentActivity implements View.OnClickListener {
	/**
	 * Day-of-week characters in order; fillTimeSettings reads dayNames[i - 1] for JSON key i, so
	 * key "1" gets the first entry.
	 */
	private static final String[] dayNames = {"一", "二", "三", "四", "五", "六", "日"};
	private Topbar topbar;
	/**
	 * Holds the day views in day order: index i - 1 belongs to day i and JSON key i, so the add
	 * order in initDayViews must not change.
	 */
	private ArrayList<HotChatTimeSetView> dayViews = new ArrayList<HotChatTimeSetView>();
	private String timeSetJsonStr;
	private long homeId;
	private void initTopbar() {
		topbar = (Topbar) findView(R.id.topbar);
		topbar.setTitleFlags("设置提问时段", true, false, false);
		topbar.setmListener(new Topbar.OnTopbarClickListener() {

			@Override
			public void onLeftClick(View v) {
			}

			@Override
			public void onRight2Click(View v) {
			}

			// The right button only closes the screen; nothing is saved here because each day is
			// saved from its own editor.
			@Override
			public void onRightClick(View v) {
				finish();
			}
		});
	}

	private void initDayViews() {
		initTopbar();
		HotChatTimeSetView daySet = (HotChatTimeSetView) findView(R.id.hot_chat_time_set_1);
		// Day numbers 1 to 7 match the JSON keys read in fillTimeSettings and are passed on to the
		// one-day editor in onClick.
		daySet.setDayInt(1);
		dayViews.add(daySet);

		daySet = (HotChatTimeSetView) findView(R.id.hot_chat_time_set_2);
		daySet.setDayInt(2);
		dayViews.add(daySet);

		daySet = (HotChatTimeSetView) findView(R.id.hot_chat_time_set_3);
		daySet.setDayInt(3);
		dayViews.add(daySet);

		daySet = (HotChatTimeSetView) findView(R.id.hot_chat_time_set_4);
		daySet.setDayInt(4);
		dayViews.add(daySet);

		daySet = (HotChatTimeSetView) findView(R.id.hot_chat_time_set_5);
		daySet.setDayInt(5);
		dayViews.add(daySet);

		daySet = (HotChatTimeSetView) findView(R.id.hot_chat_time_set_6);
		daySet.setDayInt(6);
		dayViews.add(daySet);

		daySet = (HotChatTimeSetView) findView(R.id.hot_chat_time_set_7);
		daySet.setDayInt(7);
		dayViews.add(daySet);

		for (int i = 0; i < dayViews.size(); i++) {
			dayViews.get(i).setOnClickListener(this);
		}
		fillTimeSettings();
	}

	private void fillTimeSettings() {
		try {
			// If parsing fails, the exception is caught below and the day views are left without
			// titles or times.
			JSONObject timeSets = new JSONObject(timeSetJsonStr);
			for (int i = 1; i < 8; i++) {
				// optJSONObject returns null for a missing or non-object key, so settings with
				// only "1" and "3" give setTime(null) for the other five days.
				JSONObject oneDay = timeSets.optJSONObject(i + "");
				dayViews.get(i - 1).setTitle(String.format("周%s提问时间", dayNames[i - 1]));
				if (oneDay != null && !TextUtils.isEmpty(oneDay.toString())) {
					dayViews.get(i - 1).setTime(oneDay);
				} else {
					dayViews.get(i - 1).setTime(null);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void fetchTimeSetList() {
		GroupApi.getTopicHomeSetting(homeId, new RoomApi.ResponseCallback() {
			@Override
			public void onSuccess(Object context, JSONObject result) {
				// Storing the fresh object in timeSetJsonStr means fillTimeSettings and any later
				// refill use the server data instead of the launch bundle.
				JSONObject timeJson = JsonUtils.getTypedJsonValue(result, "time", JSONObject.class);
				timeSetJsonStr = timeJson.toString();
				fillTimeSettings();
			}
			@Override
			public void onFailure(Object context, String error) {
			}
		});
	}

	@Override
	protected void initParams(Bundle b) {
		super.initParams(b);
		timeSetJsonStr = b.getString("KEY_TIME_SET_JSON_STR");
		homeId = b.getLong("KEY_HOME_ID");
	}

	@Override
	protected void initViews(View fv) {
		initTopbar();
		initDayViews();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.act_set_hot_chat_time;
	}
	@Override
	public void onClick(View v) {
		if (v instanceof HotChatTimeSetView) {
			int day = ((HotChatTimeSetView) v).getDayInt();
			String timeStr = ((HotChatTimeSetView) v).getCurrentTimeStr();
			// Hands over the day number and the view's current time string; the one-day editor
			// saves to the server itself.
			ActivityNavigator.startSetOneDayHotChatTime(context, homeId, day, timeStr);
		}
	}
	@Override
	public void onEventMainThread(Intent intent) {
		if (intent != null) {
			// The one-day editor posts this action after a successful save, so the week view is
			// reloaded from the server.
			if ("com.valleren.action.action.update.topic.time.set.list".equals(intent.getAction())) {
				fetchTimeSetList();
			}
		}
	}
	@Override
	public void initWidgetsAfter() {
		eventBus.register(this);
	}
	@Override
	public void onRelease() {
		eventBus.unregister(this);
	}
}
