/*
 * Edits the sign-up settings of an event and returns them as intent extras: which fields
 * applicants must give (name, mobile, email), whether a deadline applies, and the deadline time.
 * initParams reads the current values from the launch arguments, and initViews sets the checkboxes
 * from them. The top bar's left button checks the values and returns them with RESULT_OK, while
 * the right button closes without a result. Flags use 1 for on and 2 for off, and the jiezhiFlag
 * value is the inverse of the authCheck box.
 */
package com.valleren.zq.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valleren.core.widget.activity.AbsBaseFragmentActivity;
import com.valleren.core.widget.view.Topbar;
import com.valleren.plugin.widget.view.DateTimePickerDialog;
import com.valleren.util.DateUtil;
import com.valleren.zq.R;

import java.util.Calendar;
import java.util.Date;

/**
 * 活动申请设置
 */

public class EventsApplySettingActivity extends AbsBaseFragmentActivity {

	private Topbar topbar;

	private CheckBox nameCheck;
	private CheckBox mobileCheck;
	private CheckBox emailCheck;
	private CheckBox authCheck;
	private LinearLayout deadlineLayout;
	private TextView deadlineText;

	private Calendar calendar;
	private DateTimePickerDialog pickerDialog;

	/** 名字 1：需要 2：不需要 */
	private int nameFlag = 1;
	/** 手机号 1：需要 2：不需要 */
	private int mobileFlag = 1;
	/** 邮箱 1：需要 2：不需要 */
	private int emailFlag = 2;
	/**
	 * Stored under jiezhiFlag. A value of 2 checks authCheck, which hides the deadline row, and 1
	 * leaves it unchecked with the row shown.
	 */
	private int authFlag = 2;
	/** 截止时间 */
	private long deadlineMillis = 0;

	@Override
	protected void initParams(Bundle arguments) {
		if (arguments != null) {
			nameFlag = arguments.getInt("nameFlag", nameFlag);
			mobileFlag = arguments.getInt("mobileFlag", mobileFlag);
			emailFlag = arguments.getInt("emailFlag", emailFlag);
			// These keys match the extras written on return, so a returned result can be passed
			// back in as arguments unchanged.
			authFlag = arguments.getInt("jiezhiFlag", authFlag);
			deadlineMillis = arguments.getLong("jiezhi", deadlineMillis);
		}
	}

	@Override
	protected void initViews(View root) {
		topbar = (Topbar) findView(R.id.topbar);
		nameCheck = (CheckBox) findView(R.id.cb_name);
		mobileCheck = (CheckBox) findView(R.id.cb_phone);
		emailCheck = (CheckBox) findView(R.id.cb_email);
		authCheck = (CheckBox) findView(R.id.cb_auth);
		deadlineLayout = (LinearLayout) findView(R.id.ll_deadline);
		deadlineText = (TextView) findView(R.id.tv_deadline);

		topbar.setSectionsVisible(true, false, true);
		topbar.setTitle("");
		topbar.setRightText("", 4);
		topbar.setmListener(new Topbar.OnTopbarClickListener() {
			@Override
			public void onLeftClick(View v) {
				// The deadline is checked only while authCheck is unchecked. With the default of 0
				// and no time picked, 0 is earlier than now, so the toast shows and the activity
				// stays open.
				if (!authCheck.isChecked()) {
					long lTime = deadlineMillis;
					// 当前时间
					long rightNow = System.currentTimeMillis();
					if (lTime < rightNow) {
						showToast("截止时间不能早于当前时间");
						return;
					}
				}
				Intent intent = new Intent();
				intent.putExtra("nameFlag", nameCheck.isChecked() ? 1 : 2);
				intent.putExtra("mobileFlag", mobileCheck.isChecked() ? 1 : 2);
				intent.putExtra("emailFlag", emailCheck.isChecked() ? 1 : 2);
				// This value is inverted: an unchecked authCheck (the deadline case) sends 1 and a
				// checked one sends 2. For example, a checked box returns 2, and setupViews turns
				// 2 back into a checked box.
				intent.putExtra("jiezhiFlag", !authCheck.isChecked() ? 1 : 2);
				// Sent whether or not a deadline applies.
				intent.putExtra("jiezhi", deadlineMillis);
				setResult(RESULT_OK, intent);
				finish();
			}

			@Override
			public void onRightClick(View v) {
				finish();
			}

			@Override
			public void onRight2Click(View v) {

			}
		});

		setupViews();
	}

	private void setupViews() {
		calendar = Calendar.getInstance();
		Date date;
		// A deadline of 0 or less shows the current time as a starting point but does not store it
		// in deadlineMillis.
		if (deadlineMillis > 0) {
			date = new Date(deadlineMillis);
		} else {
			date = new Date(System.currentTimeMillis());
		}
		long lTime = date.getTime();
		calendar.setTimeInMillis(lTime);
		deadlineText.setText(DateUtil.formatDate(date, "yyyy年MM月dd日 HH:mm"));
		// For the three field boxes, any value other than 2 counts as on.
		nameCheck.setChecked(nameFlag == 2 ? false : true);
		mobileCheck.setChecked(mobileFlag == 2 ? false : true);
		emailCheck.setChecked(emailFlag == 2 ? false : true);
		// For authCheck only 2 checks the box, the reverse of the field flags.
		authCheck.setChecked(authFlag == 2 ? true : false);
		if (authCheck.isChecked()) {
			deadlineLayout.setVisibility(View.GONE);
		} else {
			deadlineLayout.setVisibility(View.VISIBLE);
		}
		authCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					deadlineLayout.setVisibility(View.GONE);
				} else {
					deadlineLayout.setVisibility(View.VISIBLE);
				}
			}
		});
		deadlineText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDeadlinePicker();
			}
		});
	}

	private void showDeadlinePicker() {
		// Skips opening a second picker while one is already showing.
		if (pickerDialog == null || !pickerDialog.isShowing()) {
			// Seeds the picker from the displayed text, which is written and parsed with the same
			// pattern, so the picker reopens at the last chosen or default time.
			String t = deadlineText.getText().toString();
			if (!"".equals(t)) {
				long lTime = DateUtil.parseDate(t, "yyyy年MM月dd日 HH:mm").getTime();
				calendar.setTimeInMillis(lTime);
			}
			pickerDialog = new DateTimePickerDialog.Builder(activity, calendar).setRightButton("", new View.OnClickListener() {
				public void onClick(View v) {
					Calendar calendar = pickerDialog.getDateTime();
					// Only the confirm button writes deadlineMillis. Cancel leaves both the value
					// and the text as they were.
					deadlineMillis = DateTimePickerDialog.toMillis(calendar);

					String t1 = DateUtil.formatDate(new Date(deadlineMillis), "yyyy年MM月dd日 HH:mm");
					deadlineText.setText(t1);

					pickerDialog.dismiss();

				}
			}).setLeftButton("", new View.OnClickListener() {
				public void onClick(View v) {
					pickerDialog.dismiss();
				}
			}).setTitle("").setHourVisible(true).setYearVisible(false).create();
			pickerDialog.show();
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_events_apply_setting;
	}
}
