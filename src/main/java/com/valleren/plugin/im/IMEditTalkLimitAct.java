/*
 * Edits two speaking limits for one chat group: a minimum interval between messages, picked from
 * presets or typed in, and a switch that mutes all members. Each change goes to RoomApi first;
 * only on success is the value written to the per-account settingsStore under a key built from the
 * group ID, and the views are then redrawn from that store. As a result, the screen always shows
 * the last value the server confirmed. onCreate creates viewController and settingsStore before
 * super.onCreate, initParams loads the group, and initViews registers views under indexes 0 to 4.
 */
package com.valleren.plugin.im;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.DigitsKeyListener;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.valleren.core.controller.ViewHolder;
import com.valleren.core.settings.ChatHistoryClearer;
import com.valleren.core.settings.SettingKeys;
import com.valleren.core.log.LogToast;
import com.valleren.core.widget.activity.AbsBaseFragmentActivity;
import com.valleren.core.widget.session.BaseApplication;
import com.valleren.core.widget.view.DialogBuilder;
import com.valleren.core.widget.view.ListDialog;
import com.valleren.core.widget.view.Topbar;
import com.valleren.plugin.AppResources;
import com.valleren.util.AndroidSysUtil;

import org.json.JSONObject;

public class IMEditTalkLimitAct extends AbsBaseFragmentActivity implements View.OnClickListener {

	private long groupId;
	private ChatGroup group;
	private ViewHolder viewController;
	private ChatHistoryClearer settingsStore;
	private InputMethodManager inputMethodManager;
	/**
	 * Replaced each time the custom-value dialog is built; the dialog's listeners read this field,
	 * so they act on the latest dialog's input.
	 */
	private EditText inputEditText;

	/**
	 * On a missing group this shows a toast and finishes; initViews() checks group for null
	 * because finish does not stop the current call.
	 */
	private void loadGroup() {
		group = ChatGroupManager.getInstance().getGroupAndRefresh(BaseApplication.getInstance().getAccountId(), groupId, 0, false, null);
		if (group == null) {
			LogToast.showToast3(context, "");
			this.finish();
		}
	}

	/**
	 * The keyboard is hidden before the result is checked, so it closes in every case; -2 shows a
	 * toast, and -1 (empty input) does nothing.
	 */
	private void saveLimit(EditText linkEt) {
		String content = linkEt.getEditableText().toString();
		int limit = parseLimit(content);
		AndroidSysUtil.hideKeyboard(context, linkEt);
		if (limit == -2) {
			LogToast.showToast3(context, "");
			return;
		}
		if (limit == -1) {
			return;
		}
		requestFrequency(limit);
	}

	/**
	 * Private no-argument overload, called from initViews(View) after the views are registered.
	 */
	private void initViews() {
		if (group == null) {
			return;
		}
		showFrequency();
		refreshMuteState();
	}

	// -1 for empty input, -2 for input that is no number between 0 and 60
	private int parseLimit(String content) {
		// Worked cases: "" gives -1, "30" gives 30, "75" gives -2, and text that Integer.parseInt
		// rejects lands in the catch and gives -2.
		try {
			if (TextUtils.isEmpty(content)) {
				return -1;
			}
			int limit = Integer.parseInt(content);
			if (limit < 0 || limit > 60) {
				return -2;
			}
			return limit;
		} catch (Exception e) {
			return -2;
		}
	}

	private void refreshMuteState() {
		String key = SettingKeys.buildKey(group.getId(), "KEY_GROUP_DISABLE_CHAT");
		// A missing entry reads as 2, which getFirstSwitchFlag turns into the checkbox state.
		int state = settingsStore.getValue(key, Integer.class, 2);
		boolean muted = ImOptionLists.getFirstSwitchFlag(state);
		viewController.getViewAs(3, CheckBox.class).setChecked(muted);
		// The mute frame (index 2) and its description (index 4) show only when the account's
		// admin flag for this group is 2.
		if (group.getMemberAdminFlag(BaseApplication.getInstance().getAccountId()) == 2) {
			viewController.getView(2).setVisibility(View.VISIBLE);
			View view = viewController.getView(4);
			view.setVisibility(View.VISIBLE);
		} else {
			viewController.getView(2).setVisibility(View.GONE);
			viewController.getView(4).setVisibility(View.GONE);
		}
	}

	private void showFrequency() {
		String key = SettingKeys.buildKey(group.getId(), "KEY_GROUP_CHAT_FREQUENCY");
		int second = settingsStore.getValue(key, Integer.class, 0);
		String text = "";
		// Only a stored value from 1 to 59 is shown as its number, e.g. 30 shows "30"; 0, 60 and
		// out-of-range values get the empty text.
		if (second == 60) {
			text = "";
		} else if (second <= 0 || second >= 60) {
			text = "";
		} else {
			text = second + "";
		}
		viewController.getTextView(1).setText(text);
	}

	private void showFrequencyDialog() {
		// The positive button and the keyboard's Done action both call saveLimit; Done also
		// dismisses the dialog itself.
		DialogBuilder builder = new DialogBuilder.Builder(context).setCancelable(true).setTitle("\u8bbe\u7f6e\u53d1\u8a00\u9891\u7387").setPositiveButton(new DialogBuilder.Builder.ButtonClickListener() {
			@Override
			public void onClick(DialogInterface dialog, View v) {
				saveLimit(inputEditText);
			}
		}).setNegativeButton(new DialogBuilder.Builder.ButtonClickListener() {
			@Override
			public void onClick(DialogInterface dialog, View v) {
				AndroidSysUtil.hideKeyboard(context, inputEditText);
			}
		}).build();
		inputEditText = builder.getEditText();
		// The number input type and the digits-only key listener together limit the field to
		// digits.
		inputEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
		inputEditText.setKeyListener(DigitsKeyListener.getInstance());
		inputEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					saveLimit(inputEditText);
					builder.dismiss();
					return true;
				} else {
					return false;
				}
			}
		});
		inputEditText.setHint("");
		builder.show();
		inputEditText.setFocusable(true);
		inputEditText.setFocusableInTouchMode(true);
		inputEditText.requestFocus();
		// The keyboard is requested 200 ms after the dialog is shown and the field has focus.
		AndroidSysUtil.showKeyboardDelayed(this, inputEditText, 200L);
	}

	/**
	 * Stores the mute state locally only; callers invoke it after the server has accepted the
	 * change.
	 */
	private void saveMuteState(int state) {
		String key = SettingKeys.buildKey(group.getId(), "KEY_GROUP_DISABLE_CHAT");
		settingsStore.putValue(context, key, state);
	}

	private void initTopbar() {
		ViewHolder viewHolder = viewController;
		Topbar topbar = (Topbar) findView(AppResources.PluginId.topbar);
		// Index 1000 keeps the top bar apart from the content views at indexes 0 to 4.
		viewHolder.putView(topbar, 1000);
		topbar.setTitleFlags("\u7fa4\u5185\u53d1\u8a00\u9650\u5236", true, false, false);
		topbar.setmListener(new Topbar.OnTopbarClickListener() {
			@Override
			public void onRightClick(View v) {
				IMEditTalkLimitAct.this.finish();
			}

			@Override
			public void onRight2Click(View v) {
			}

			@Override
			public void onLeftClick(View v) {
			}
		});
	}

	private void saveFrequency(int limit) {
		String key = SettingKeys.buildKey(group.getId(), "KEY_GROUP_CHAT_FREQUENCY");
		settingsStore.putValue(context, key, limit);
	}

	/**
	 * On success the dialog is dismissed, the limit is stored, and showFrequency redraws the text
	 * from the store; on failure the stored value stays and the server message is shown.
	 */
	private void requestFrequency(int limit) {
		RoomApi.ResponseCallback responseCallback = new RoomApi.ResponseCallback() {
			@Override
			public void onSuccess(Object tag, JSONObject object) {
				IMEditTalkLimitAct.this.dismissLoadingDialog();
				IMEditTalkLimitAct.this.saveFrequency(limit);
				IMEditTalkLimitAct.this.showFrequency();
			}

			@Override
			public void onFailure(Object tag, String message) {
				IMEditTalkLimitAct.this.dismissLoadingDialog();
				LogToast.showToast3(IMEditTalkLimitAct.this.context, "" + message);
			}
		};
		RoomApi.changeChatRestriction(group.getId(), limit, responseCallback);
	}

	@Override
	protected int getLayoutId() {
		return AppResources.LayoutIds.act_im_edit_talk_limit;
	}

	@Override
	protected void initParams(Bundle params) {
		groupId = params.getLong("ARG_GROUP_ID");
		loadGroup();
	}

	@Override
	protected void initViews(View rootView) {
		// Indexes: 0 is the interval row, 1 its value text, 2 the mute row, 3 the mute checkbox
		// and 4 its description.
		viewController.putView(findView(AppResources.PluginId.talk_limit_frame), 0);
		viewController.putView(findView(AppResources.PluginId.talk_limit_type), 1);

		viewController.putView(findView(AppResources.PluginId.silent_all_frame), 2);
		viewController.putView(findView(AppResources.PluginId.checkbox_silent_all), 3);
		viewController.putView(findView(AppResources.PluginId.silent_all_desc), 4);

		viewController.getView(0).setOnClickListener(this);
		viewController.getView(2).setOnClickListener(this);

		initTopbar();
		initViews();
	}

	@Override
	public void onClick(View v) {
		if (v == viewController.getView(0)) {
			String[] oprStrings = { "", "", "", "", "", "" };

			ListDialog listDialog = new ListDialog(context, oprStrings);

			// the last entry opens a dialog for a custom value
			final int[] frequencies = { 0, 5, 10, 30, 60 };
			ListDialog.ItemClickListener listener = new ListDialog.ItemClickListener() {
				@Override
				public void onItemClick(BaseAdapter baseAdapter, int index) {
					if (index == 5) {
						showFrequencyDialog();
					} else {
						requestFrequency(frequencies[index]);
					}
				}
			};
			listDialog.setOnItemClickListener(listener);
			listDialog.show();
		}

		if (v == viewController.getView(2)) {
			CheckBox muted = viewController.getViewAs(3, CheckBox.class);
			// The checkbox is flipped before the request; on failure refreshMuteState resets it to
			// the stored state, which only changes on success.
			muted.setChecked(!muted.isChecked());
			final int state = ImOptionLists.booleanToGroupJoinMode(muted.isChecked());
			showWaiting();
			RoomApi.ResponseCallback responseCallback = new RoomApi.ResponseCallback() {
				@Override
				public void onSuccess(Object tag, JSONObject object) {
					IMEditTalkLimitAct.this.dismissLoadingDialog();
					IMEditTalkLimitAct.this.saveMuteState(state);
					IMEditTalkLimitAct.this.refreshMuteState();
				}

				@Override
				public void onFailure(Object tag, String message) {
					IMEditTalkLimitAct.this.dismissLoadingDialog();
					IMEditTalkLimitAct.this.refreshMuteState();
					LogToast.showToast3(IMEditTalkLimitAct.this.context, "" + message);
				}
			};
			RoomApi.changeDisableChatFlag(group.getId(), state, responseCallback);
		}
	}

	@Override
	protected void onCreate(Bundle arg0) {
		// Created before super.onCreate because initViews(View) puts views into it without
		// creating it.
		viewController = new ViewHolder();
		settingsStore = ChatHistoryClearer.getInstance(this, BaseApplication.getInstance().getAccountId());
		super.onCreate(arg0);
		inputMethodManager = (InputMethodManager) context.getSystemService("input_method");
	}

}
