/*
 * Edits the list of question start slots for one weekday of one home and saves it. Slots live as
 * strings in slots, and the placeholder "未设置" marks an empty entry. initParams seeds three
 * placeholders, fillSlots overwrites them from the comma-separated time string, and
 * TimeSlotAdapter lists them. Tapping a row opens a TimeRangePicker whose confirm or cancel writes
 * back into slots; the add button appends a placeholder. saveSlots drops placeholders, sorts the
 * remaining times and sends them numbered from "1". On success it posts the update action that the
 * week screen listens for, then finishes.
 */
package com.valleren.zq.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.valleren.core.log.LogToast;
import com.valleren.core.widget.activity.AbsBaseFragmentActivity;
import com.valleren.core.widget.adapter.SwipeListAdapter;
import com.valleren.core.widget.view.CusSettingBar;
import com.valleren.core.widget.view.Topbar;
import com.valleren.plugin.im.RoomApi;
import com.valleren.util.TimeUtil;
import com.valleren.zq.R;
import com.valleren.zq.api.GroupApi;
import com.valleren.zq.controller.TimeRangePicker;

import java.util.ArrayList;

import org.json.JSONObject;

public class SetOneDayHotChatTimeAct extends AbsBaseFragmentActivity implements AdapterView.OnItemClickListener {
	private Topbar topbar;
	private View addButton;
	private String timeStr;
	private ListView listView;
	/**
	 * The same list is given to the adapter through setItems, so changes appear after
	 * notifyDataSetChanged; list positions equal row positions.
	 */
	private ArrayList<String> slots = new ArrayList<String>();
	private int dayInt;
	private long homeId;

	private class TimeSlotAdapter extends SwipeListAdapter {
		public TimeSlotAdapter(Context context) {
			super(context);
		}

		/**
		 * Rows past the end of slots, which getCount can add, show the placeholder instead of
		 * reading beyond the list.
		 */
		public String getSlotText(int position) {
			if (position < slots.size())
				return (String) super.getItem(position);
			else
				return "未设置";
		}
		@Override
		public Object getItem(int position) {
			return getSlotText(position);
		}
		@Override
		public int getCount() {
			// Always reports at least three rows, even if fewer items were set.
			return Math.max(3, super.getCount());
		}
		@Override
		public void bindItemView(com.valleren.core.widget.adapter.ViewHolder row, Object item) {
			bindItem(row, (String) item);
		}
		public void bindItem(com.valleren.core.widget.adapter.ViewHolder row, String itemData) {
			CusSettingBar csb = (CusSettingBar) row.findView(R.id.setting_bar);
			// Row titles count from 1, so position 0 is labelled as question 1.
			csb.setTitleText(String.format("提问%d开始时间", row.getPosition() + 1));
			csb.setTailText(itemData);
			// the last row uses a different background mode
			if (row.getPosition() == getCount() - 1) {
				csb.setBgMode(3);
			}
			else {
				csb.setBgMode(6);
			}
		}
		@Override
		public int getItemLayoutId() {
			return R.layout.item_set_one_day_hot_chat_time;
		}
	}
	private TimeSlotAdapter adapter;

	private void fillSlots() {
		//初始化时段
		if (timeStr != null) {
			// Each comma-separated entry lands at its index: two entries overwrite placeholders 0
			// and 1, and four entries grow the list to four.
			String[] timeSlots = timeStr.split(",");
			for (int i = 0; i < timeSlots.length; i++) {
				setSlot(i, timeSlots[i]);
			}
		}
	}

	private void setSlot(int i, String value) {
		// Pads with placeholders up to index i. For example, setSlot(5, x) on a list of 3 adds
		// three entries (indices 3–5) and then sets index 5. With i equal to the size, as the add
		// button does, exactly one entry is appended.
		if (i >= slots.size()) {
			int count = slots.size();
			for (int j = 0; j < i + 1 - count; j++) {
				slots.add("未设置");
			}
		}
		slots.set(i, value);
	}

	private void refreshAdapter() {
		// The adapter is built once on the shared list, and later calls only notify it.
		if (adapter == null) {
			adapter = new TimeSlotAdapter(context);
			adapter.setItems(slots);
			listView.setAdapter(adapter);
		}
		else {
			adapter.notifyDataSetChanged();
		}
	}

	private void initTopbar() {
		topbar = (Topbar) findView(R.id.topbar);
		topbar.setTitleFlags("设置提问时段", true, false, true);
		topbar.setTexts("取消", "", "完成");

		topbar.setmListener(new Topbar.OnTopbarClickListener() {

			// 完成 saves; 取消 closes without saving.
			@Override
			public void onLeftClick(View v) {
				saveSlots();
			}

			@Override
			public void onRight2Click(View v) {
			}

			@Override
			public void onRightClick(View v) {
				finish();
			}
		});
	}

	private void saveSlots() {
		ArrayList<String> nonEmptySlots = new ArrayList<String>();
		JSONObject timeSlots = new JSONObject();
		for (int i = 0; i < slots.size(); i++) {
			String timeStr = slots.get(i);
			// Empty and placeholder entries are dropped, so a cleared slot disappears and the
			// later slots move up in numbering.
			if (!TextUtils.isEmpty(timeStr) && !"未设置".equals(timeStr))
			{
				nonEmptySlots.add(timeStr);
			}
		}
		// The numbering follows the sorted order: three kept times become keys "1", "2" and "3",
		// with no gaps.
		TimeUtil.sortTimes(nonEmptySlots);
		for (int i = 0, slotJsonIndex = 1; i < nonEmptySlots.size(); i++) {
			String timeStr = nonEmptySlots.get(i);
			try {
				timeSlots.put(slotJsonIndex + "", timeStr);
				slotJsonIndex++;
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
		showWaiting();
		GroupApi.setHomeTopicTime(homeId, dayInt, timeSlots.toString(), new RoomApi.ResponseCallback() {

			@Override
			public void onSuccess(Object context, JSONObject result) {
				dismissLoadingDialogIfShown();
				// The week screen reloads its settings on this action before this screen closes.
				eventBus.post(new Intent("com.valleren.action.action.update.topic.time.set.list"));
				finish();
			}
			@Override
			public void onFailure(Object context, String error) {
				// On failure the screen stays open with its slots unchanged, so the user can try
				// again.
				dismissLoadingDialog();
				LogToast.showToast(SetOneDayHotChatTimeAct.this.context, error);
			}
		});
	}

	@Override
	protected void initParams(Bundle b) {
		super.initParams(b);
		timeStr = b.getString("KEY_TIME_STR");
		dayInt = b.getInt("KEY_DAY_INT");
		homeId = b.getLong("KEY_HOME_ID");
		//初始3个
		slots.add("未设置");
		slots.add("未设置");
		slots.add("未设置");
	}

	@Override
	protected void initViews(View fv) {
		initTopbar();
		listView = (ListView) findView(R.id.list);
		listView.setOnItemClickListener(this);
		addButton = findView(R.id.add_chat_time);
		addButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Appends one placeholder row at the end.
				setSlot(slots.size(), "未设置");
				refreshAdapter();
			}
		});
		// The slots are filled before the adapter is created, so the first bind already shows the
		// passed-in times.
		fillSlots();
		refreshAdapter();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.act_set_one_day_hot_chat_time;
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
		// The picker gets every slot's value, with placeholders turned into null.
		String[] timeSels = slots.toArray(new String[]{});
		for (int i = 0; i < timeSels.length; i++) {
			if ("未设置".equals(timeSels[i]))
			{
				timeSels[i] = null;
			}
		}
		TimeRangePicker trp = new TimeRangePicker(context);
		trp.setCancelText("取消时段");
		trp.setTimeRange("02:00", "23:30", timeSels);
		trp.setListener(new TimeRangePicker.TimeSelectListener() {

			@Override
			public void onCancel() {
				// Cancel in the picker clears this row back to the placeholder; it does not leave
				// the old value.
				SetOneDayHotChatTimeAct.this.setSlot(position, "未设置");
				refreshAdapter();
			}
			@Override
			public void onConfirm(String startTime, String endTime) {
				// Stored as start and end joined by ":", the same form SetTopicAct builds for its
				// start time.
				String selectedTime = startTime + ":" + endTime;
				SetOneDayHotChatTimeAct.this.setSlot(position, selectedTime);
				refreshAdapter();
			}
		});
		trp.showPicker();
	}
}
