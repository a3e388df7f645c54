/*
 * Creates or schedules a topic for a home in the mode given by KEY_TYPE. Mode 0 creates a topic
 * with typed content, an optional start time and invitees. Mode 1 sets a start time on an existing
 * topic passed in the bundle. Mode 2 creates a topic with content only. initParams reads the
 * bundle and splits the comma-separated time lists, and initViews shows the widgets for the mode
 * and wires the start-time chooser and the invite screen. submit validates and then calls the
 * GroupApi method for the mode. On success it returns a locally built Topic with setResult and
 * finishes. Invitees come back through onActivityResult under request code 1001 and fill inviteIds
 * and atPersons, which submit uses.
 */
package com.valleren.zq.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valleren.core.log.LogToast;
import com.valleren.core.model.CloudContact;
import com.valleren.core.widget.activity.AbsBaseFragmentActivity;
import com.valleren.core.widget.view.CusSettingBar;
import com.valleren.core.widget.view.ListDialog;
import com.valleren.core.widget.view.Topbar;
import com.valleren.plugin.im.RoomApi;
import com.valleren.util.TimeUtil;
import com.valleren.zq.R;
import com.valleren.zq.api.ActivityNavigator;
import com.valleren.zq.api.GroupApi;
import com.valleren.zq.application.GroupApplication;
import com.valleren.zq.controller.TimeRangePicker;
import com.valleren.zq.model.Topic;
import com.valleren.zq.view.CusTopicView;

import java.util.ArrayList;

import org.json.JSONObject;

public class SetTopicAct extends AbsBaseFragmentActivity {
	private Topbar topbar;
	private CusSettingBar startTimeBar;
	private CusTopicView topicView;
	private EditText contentEdit;
	private long homeId;
	/**
	 * Mode 0, 1 or 2 selects the title, action text, visible widgets, validation and API call;
	 * getInt falls back to 0 when the key is absent.
	 */
	private int type = 0;
	private LinearLayout inviteLayout;
	private TextView inviteText;
	/**
	 * Full time list, passed to the custom picker; null when the bundle string is empty.
	 */
	private String[] allTimes;
	private String allTimeStr;
	/**
	 * Times offered in the start-time list dialog; null when the bundle string is empty.
	 */
	private String[] notSetTimes;
	private String notSetTimeStr;
	private String timeStr;
	private Topic topic;
	private ArrayList<CloudContact> selectedContacts = new ArrayList<CloudContact>();
	/**
	 * Contact ids joined by ",", with the names in atPersons joined by "、"; both stay empty until
	 * the invite screen returns.
	 */
	private String inviteIds = "";
	private String atPersons = "";
	private void initTopbar() {
		topbar = (Topbar) findView(R.id.topbar);
		topbar.setTitleFlags(getTitleText(), true, false, true);
		topbar.setTexts("", "", getActionText());
		topbar.setmListener(new Topbar.OnTopbarClickListener() {

			@Override
			public void onLeftClick(View v) {
				// The left button carries the action text ("发布" or "完成") and submits; the right
				// button closes.
				submit();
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
	private void submit() {
		if (validate()) {
			// One callback serves all three modes.
			RoomApi.ResponseCallback submitCallback = new RoomApi.ResponseCallback() {
				@Override
				public void onSuccess(Object context, JSONObject result) {
					dismissLoadingDialogIfShown();
					Intent i = new Intent();
					Topic topic = new Topic();
					// Builds the returned topic locally: the current account as sender, the id
					// from the result's "id" (optLong gives 0 if it is missing) and the current
					// time. The content comes from the passed topic in mode 1, otherwise from the
					// edit text.
					topic.setAid(GroupApplication.getInstance().getAccountId());
					topic.setId(result.optLong("id"));
					topic.setCreateTime(System.currentTimeMillis());
					topic.setSenderProfileJsonStr("{\"logo\":\"" + GroupApplication.getInstance().getAccountLogo() + "\",\"name\":\"" + GroupApplication.getInstance().getAccountName() + "\"}");
					topic.setContent(type == 1 ? SetTopicAct.this.topic.getContent() : contentEdit.getText().toString());
					topic.setAtPerson(atPersons);
					topic.setType(1);
					i.putExtra("topic", topic);
					setResult(RESULT_OK, i);
					finish();
				}
				@Override
				public void onFailure(Object context, String error) {
					dismissLoadingDialog();
					LogToast.showToast(SetTopicAct.this.context, error);
				}
			};
			showWaiting();
			switch (type) {
				case 0:
					//创建
					GroupApi.createTopic(homeId, contentEdit.getText().toString(), "未设置".equals(timeStr) ? null : timeStr, inviteIds, submitCallback);
					break;
				case 1:
					//设为提问
					GroupApi.updateTopicTime(homeId, topic.getId(), timeStr, submitCallback);
					break;
				case 2:
					//建议提问
					GroupApi.createTopic(homeId, contentEdit.getText().toString(), null, null, submitCallback);
					break;
			}
		}
	}

	private boolean validate() {
		switch (type) {
			case 0:
				if (TextUtils.isEmpty(contentEdit.getText().toString())) {
					LogToast.showToast(context, "请填写提问内容");
					return false;
				}
				break;
			case 1:
				if (TextUtils.isEmpty(timeStr) || "未设置".equals(timeStr)) {
					LogToast.showToast(context, "请填写提问开始时间");
					return false;
				}
				break;
			case 2:
				if (TextUtils.isEmpty(contentEdit.getText().toString())) {
					LogToast.showToast(context, "请填写提问内容");
					return false;
				}
				break;
		}
		return true;
	}
	private void initViews() {
		startTimeBar = (CusSettingBar) findView(R.id.setting_start_time);
		topicView = (CusTopicView) findView(R.id.topic_view);
		contentEdit = (EditText) findView(R.id.editview);
		inviteLayout = (LinearLayout) findView(R.id.ll_invite);
		inviteText = (TextView) findView(R.id.tv_invite);
		switch (type) {
			case 0:
				startTimeBar.setVisibility(View.GONE);
				topicView.setVisibility(View.GONE);
				contentEdit.setVisibility(View.VISIBLE);
				break;
			case 1:
				startTimeBar.setVisibility(View.VISIBLE);
				topicView.setVisibility(View.VISIBLE);
				topicView.bind(topic, null);
				topicView.setShowMoreButton(false);
				contentEdit.setVisibility(View.GONE);
				break;
			case 2:
				startTimeBar.setVisibility(View.GONE);
				topicView.setVisibility(View.GONE);
				contentEdit.setVisibility(View.VISIBLE);
				break;
		}
		// An empty time is replaced by the placeholder so the bar shows it; validate and submit
		// treat the placeholder as unset.
		if (TextUtils.isEmpty(timeStr)) {
			timeStr = "未设置";
		}
		startTimeBar.setTailText(timeStr);
		startTimeBar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				//提取当前时间往后的时间作为选项
				int firstValidIndex = -1;
				// Keeps only the entries from the first one the diff places after now through to
				// the end. For example, five entries with the first match at index 2 give
				// validSelCount 3, so the dialog lists those three plus the custom item.
				if (notSetTimes != null && notSetTimes.length > 0) {
					String currentTime = TimeUtil.formatHourMinute(System.currentTimeMillis());
					for (int i = 0; i < notSetTimes.length; i++) {
						if (TimeUtil.timeDiffMinutes(notSetTimes[i], currentTime) > 0) {
							firstValidIndex = i;
							break;
						}
					}
				}
				// With no list, or no entry after now, only the custom item is offered.
				int validSelCount = (notSetTimes == null || firstValidIndex == -1) ? 0 : notSetTimes.length - firstValidIndex;
				final String[] validTimeSels = new String[1 + validSelCount];
				for (int i = 0; i < validSelCount; i++) {
					validTimeSels[i] = notSetTimes[firstValidIndex + i];
				}
				// The last item is always the custom-time choice.
				validTimeSels[validTimeSels.length - 1] = "自定义时间（仅一次）";
				ListDialog ld = new ListDialog(context, validTimeSels);
				ld.setItemClickListener(new ListDialog.ItemClickListener() {

					@Override
					public void onItemClick(BaseAdapter adapter, int pos) {
						// Every position except the last takes the listed time directly; the last
						// one opens the free picker.
						if (pos < validTimeSels.length - 1) {
							timeStr = validTimeSels[pos];
							startTimeBar.setTailText(timeStr);
						}
						else {
							showStartTimePicker();
						}
					}
				});
				ld.show();
			}
		});
		inviteLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Request code 1001 is the one onActivityResult handles.
				ActivityNavigator.startTopicInvitePerson(context, homeId, 1001);
			}
		});
	}

	private void showStartTimePicker() {
		TimeRangePicker trp = new TimeRangePicker(context);
		String currentTime = TimeUtil.formatHourMinute(System.currentTimeMillis());
		String minPickerTime;
		//2:00以内始终从02:00开始
		if (TimeUtil.timeDiffMinutes(currentTime, "02:00") <= 0) {
			minPickerTime = "02:00";
		}
		//当前到了23:30之后，则不再允许定义时间点
		else if (TimeUtil.timeDiffMinutes(currentTime, "23:30") >= 0) {
			LogToast.showToast(context, "今天已经没有可选的提问时段了");
			return;
		}
		else {
			// Otherwise the earliest choice is now, rounded up to the next half hour.
			minPickerTime = TimeUtil.roundUpToHalfHour(System.currentTimeMillis());
		}
		// Limits the picker to minPickerTime through 23:30, passing the full time list as existing
		// selections.
		trp.setTimeRange(minPickerTime, "23:30", allTimes);
		trp.setListener(new TimeRangePicker.TimeSelectListenerAdapter() {
			@Override
			public void onConfirm(String startTime, String endTime) {
				// Same start:end form as the one-day editor.
				timeStr = startTime + ":" + endTime;
				startTimeBar.setTailText(timeStr);
			}
		});
		trp.showPicker();
	}

	private String getTitleText() {
		switch (type) {
			case 0:
				return "提问";
			case 1:
				return "设为提问";
			case 2:
				return "建议提问";
			default:
				return "提问";
		}
	}

	private String getActionText() {
		switch (type) {
			case 0:
			case 1:
				return "发布";
			case 2:
				return "完成";
			default:
				return "发布";
		}
	}

	@Override
	protected void initParams(Bundle b) {
		// With no bundle the screen finishes and every field keeps its default.
		if (b == null) {
			finish();
		}
		else {
			homeId = b.getLong("KEY_HOME_ID");
			type = b.getInt("KEY_TYPE");
			// The "" defaults mean a missing key skips the split steps below instead of passing
			// null to TextUtils.
			timeStr = b.getString("KEY_TIME_STR", "");
			notSetTimeStr = b.getString("KEY_HOT_CHAT_NOT_SET_TIME_STR", "");
			allTimeStr = b.getString("KEY_HOT_CHAT_ALL_TIME_STR", "");
			topic = (Topic) b.getSerializable("KEY_TOPIC");
			if (!TextUtils.isEmpty(notSetTimeStr)) {
				notSetTimes = notSetTimeStr.split(",");
			}
			if (!TextUtils.isEmpty(allTimeStr)) {
				allTimes = allTimeStr.split(",");
			}
		}
	}

	@Override
	protected void initViews(View fv) {
		initTopbar();
		initViews();
	}
	@Override
	protected int getLayoutId() {
		return R.layout.act_set_topic;
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result without data, such as a cancelled invite, is ignored.
		if (data != null) {
			switch (requestCode) {
				case 1001:
					selectedContacts.clear();
					atPersons = "";
					inviteIds = "";
					// A new result replaces the previous selection entirely.
					selectedContacts.addAll((ArrayList<CloudContact>) data.getSerializableExtra("list"));
					for (CloudContact cloudContact : selectedContacts) {
						atPersons += "、" + cloudContact.getName();
						inviteIds += "," + cloudContact.getId();
					}
					// Strips the leading separator: contacts A and B with ids 1 and 2 give
					// atPersons "A、B" and inviteIds "1,2".
					if (atPersons.length() > 0)
						atPersons = atPersons.substring(1);
					if (inviteIds.length() > 0)
						inviteIds = inviteIds.substring(1);
					inviteText.setText(atPersons);
					break;
			}
		}
	}
}
