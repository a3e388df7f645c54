/*
 * Shows and edits the circle settings of the home passed in under "homeInfo": the join price,
 * whether new members need approval, the message review level and the new-member setting, with
 * links to the permission and blacklist pages. initParams reads the model first, then initViews
 * binds the setting bars and fills them from it. Each edit calls a HomeApi method, and only a
 * reply with "ok" true changes the shared homeInfo, refreshes the bar and posts the change on the
 * event bus. On failure or rejection the approval and new-member toggles are put back. Update
 * events replace homeInfo while the page is registered between initWidgetsAfter and onRelease.
 */
package com.valleren.zq.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import com.valleren.core.http.HTTPException;
import com.valleren.core.http.HttpCallback;
import com.valleren.core.widget.activity.AbsBaseFragmentActivity;
import com.valleren.core.widget.view.CusSettingBar;
import com.valleren.core.widget.view.Topbar;
import com.valleren.util.SystemSettingsJumper;
import com.valleren.zq.R;
import com.valleren.zq.api.HomeApi;
import com.valleren.zq.model.VirtualHomeInfo;
import com.valleren.zq.util.VirtualHomeUtils;

import org.json.JSONObject;

public class QCInformationManageAct extends AbsBaseFragmentActivity implements
		View.OnClickListener {
	private Topbar topBar;

	private CusSettingBar memberStyleBar;

	private CusSettingBar memberAuditBar;

	private CusSettingBar messageAuditBar;

	private CusSettingBar yellowLabelBar;

	private CusSettingBar managePermissionBar;

	private CusSettingBar blackListBar;

	/**
	 * The home being edited. The save callbacks change it only after a successful reply, and
	 * update events replace it whole.
	 */
	private VirtualHomeInfo homeInfo;

	private void initTopbar() {
		topBar.setTitle("管理圈子");
		topBar.setmListener(new Topbar.TopbarListener() {

			@Override
			public void onLeftClick(View v) {
			}

			@Override
			public void onRightClick(View v) {
			}

			// Only the second right button does anything: it closes the page.
			@Override
			public void onRight2Click(View v) {
				finish();
			}
		});
	}

	/**
	 * A price above zero is rounded and shown in the tail, so 29.6 shows "30大米/月", and the
	 * approval bar is hidden. Zero or less shows "免费" and brings the bar back. Either way the
	 * approval checkbox is then set again from the model.
	 */
	private void refreshPriceView(double price) {
		if (price > 0) {
			memberStyleBar.getTailTextView().setTextColor(
					getResources().getColor(R.color.public_bottom_menu));
			memberStyleBar.setTailText(Math.round(price) + "大米/月");
			memberAuditBar.setVisibility(View.GONE);
		} else {
			memberStyleBar.getTailTextView().setTextColor(
					getResources().getColor(
							R.color.public_txt_color_666666));
			memberStyleBar.setTailText("免费");
			memberAuditBar.setVisibility(View.VISIBLE);
		}

		showAuditState();

	}

	private void showAuditState() {
		// A flag of 1 leaves the box unchecked, and any other value, such as 0, checks it.
		memberAuditBar.setCheckBoxState(homeInfo.getApprovalFlag() != 1);
	}

	/**
	 * Price and approval flag go to the server together, so a change to either sends the other one
	 * unchanged.
	 */
	private void saveAuditPrice(final double price, final int approvalFlag) {
		showWaiting();
		HomeApi.updatePrice(homeInfo.getId(), price, approvalFlag,
				new HttpCallback() {
					@Override
					public void onFailure(Object arg0, HTTPException arg1) {
						dismissLoadingDialogIfShown();

						// The local model still holds the server's flag, so the box is reset from
						// it, whether or not the user flipped it before this request.
						showAuditState();
						showToast("网络异常");
					}

					@Override
					public void onSuccess(Object arg0, String content) {
						dismissLoadingDialogIfShown();

						try {
							JSONObject jobj = new JSONObject(content);
							boolean result = jobj.optBoolean("ok");
							String message = jobj.optString("msg");

							if (result) {
								// The flag is stored before refreshPriceView runs, so that
								// showAuditState inside it reads the new value.
								homeInfo.setApprovalFlag(approvalFlag);
								homeInfo.setPrice(price);

								refreshPriceView(homeInfo.getPrice());
								VirtualHomeUtils.postHomeUpdate(homeInfo,
										eventBus);
							} else {
								showToast(message);
								// The model was not changed, so this puts the box back to the
								// server's last accepted flag.
								showAuditState();
							}
						} catch (Exception e) {
							showToast("网络异常");
							showAuditState();
						}
					}
				});
	}

	/**
	 * Puts the model under "homeInfo", the same key that initParams reads.
	 */
	public static void launchPage(Context context, VirtualHomeInfo homeInfo,
			Class<?> target) {
		Intent intent = new Intent(context, target);
		intent.putExtra("homeInfo", homeInfo);
		SystemSettingsJumper.startActivityWithContext(context, intent);
	}

	private void initSettingBars() {
		// Initial values are set before the change listeners are attached below.
		refreshPriceView(homeInfo.getPrice());
		messageAuditBar.setTailText(feedTitleLabel(homeInfo
				.getCheckFeedTitle()));

		// A setting of 1 checks the box, and any other value clears it.
		if (homeInfo.getHomePerson().getNewMemberSetting() != 1) {
			yellowLabelBar.setCheckBoxState(false);
		} else {
			yellowLabelBar.setCheckBoxState(true);
		}

		yellowLabelBar
				.setCheckBoxStateChangeListener(new CusSettingBar.CheckBoxStateListener() {

					@Override
					public void onCheckBoxStateChanged(
							CusSettingBar setting, CheckBox checkbox,
							boolean checked) {
						saveNewMemberSetting();
					}
				});

		memberAuditBar
				.setCheckBoxStateChangeListener(new CusSettingBar.CheckBoxStateListener() {

					@Override
					public void onCheckBoxStateChanged(
							CusSettingBar setting, CheckBox checkbox,
							boolean checked) {

						// A checked box sends flag 0 and an unchecked box sends 1, the reverse of
						// how showAuditState reads the flag. The current price is sent again
						// unchanged.
						saveAuditPrice(homeInfo.getPrice(), memberAuditBar
								.getCheckBoxState() ? 0 : 1);
					}
				});

	}

	private void saveNewMemberSetting() {
		showWaiting();
		// The sent value is kept so that the success handler stores exactly what the server
		// accepted.
		final int value = yellowLabelBar.getCheckBoxState() ? 1 : 0;
		HomeApi.setNewMemberSetting(homeInfo.getId(), value,
				new HttpCallback() {

					@Override
					public void onFailure(Object arg0, HTTPException arg1) {
						dismissLoadingDialogIfShown();

						// Undoes the user's toggle by inverting the current state. The model was
						// never changed.
						yellowLabelBar.setCheckBoxState(!yellowLabelBar
								.getCheckBoxState());
						showToast("网络异常");
					}

					@Override
					public void onSuccess(Object arg0, String content) {
						dismissLoadingDialogIfShown();

						try {
							JSONObject jobj = new JSONObject(content);
							boolean result = jobj.optBoolean("ok");
							String message = jobj.optString("msg");

							if (result) {
								homeInfo.getHomePerson().setNewMemberSetting(value);
								VirtualHomeUtils.postHomeUpdate(homeInfo,
										eventBus);
							} else {
								showToast(message);
								yellowLabelBar.setCheckBoxState(!yellowLabelBar
										.getCheckBoxState());
							}
						} catch (Exception e) {
							showToast("网络异常");
							// The same inversion as above, for a reply that fails to parse.
							yellowLabelBar
									.setCheckBoxState(yellowLabelBar
											.getCheckBoxState() ? false : true);
						}
					}
				});
	}

	/**
	 * Maps review levels 0 to 3 to their labels. Any other value gives an empty label.
	 */
	private String feedTitleLabel(int feedTitle) {
		String label = "";
		if (feedTitle == 0) {
			label = "不审核";
		} else if (feedTitle == 1) {
			label = "圈粉";
		} else if (feedTitle == 2) {
			label = "村民和圈粉";
		} else if (feedTitle == 3) {
			label = "村民、圈粉和圈董";
		}

		return label;
	}

	/**
	 * Nothing needs undoing on failure, because the tail label changes only after success.
	 */
	private void saveFeedTitle(final int selectType) {
		showWaiting();
		HomeApi.updateCheckFeedTitle(homeInfo.getId(), selectType,
				new HttpCallback() {

					@Override
					public void onFailure(Object arg0, HTTPException arg1) {
						dismissLoadingDialogIfShown();
						showToast("网络异常");
					}

					@Override
					public void onSuccess(Object arg0, String content) {
						dismissLoadingDialogIfShown();

						try {
							JSONObject jobj = new JSONObject(content);
							boolean result = jobj.optBoolean("ok");
							String message = jobj.optString("msg");

							if (result) {
								homeInfo.setCheckFeedTitle(selectType);
								messageAuditBar.setTailText(feedTitleLabel(homeInfo
										.getCheckFeedTitle()));
								VirtualHomeUtils.postHomeUpdate(homeInfo,
										eventBus);
							} else {
								showToast(message);
							}
						} catch (Exception e) {
							showToast("网络异常");
						}
					}
				});
	}

	/**
	 * If the bundle is missing or has no model, homeInfo stays null and only a toast is shown.
	 */
	@Override
	protected void initParams(Bundle params) {
		if (params != null) {
			homeInfo = (VirtualHomeInfo) params.getSerializable("homeInfo");
		}

		if (homeInfo == null) {
			showToast("参数异常");
		}
	}

	@Override
	protected void initViews(View contentView) {
		topBar = (Topbar) findView(R.id.topbar);
		memberStyleBar = (CusSettingBar) findView(R.id.csb_member_style);
		memberAuditBar = (CusSettingBar) findView(R.id.csb_member_audit);
		messageAuditBar = (CusSettingBar) findView(R.id.csb_message_audit);
		yellowLabelBar = (CusSettingBar) findView(R.id.csb_yellow_label);
		managePermissionBar = (CusSettingBar) findView(R.id.csb_qc_manage_permission);
		blackListBar = (CusSettingBar) findView(R.id.csb_qc_black);

		memberStyleBar.setOnClickListener(this);
		memberAuditBar.setOnClickListener(this);
		messageAuditBar.setOnClickListener(this);
		yellowLabelBar.setOnClickListener(this);
		managePermissionBar.setOnClickListener(this);
		blackListBar.setOnClickListener(this);

		initTopbar();

		initSettingBars();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_qc_info_manage;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			// Result from the review-level picker. A missing "selectType" falls back to 0.
			case 1001:// 消息审核设置
				if (data != null) {
					int selectType = data.getIntExtra("selectType", 0);
					saveFeedTitle(selectType);
				}
				break;
			case 1002:// 申请审核设置
				if (data != null) {
					// A missing price falls back to 0, which is shown as free. The current
					// approval flag is kept.
					double price = data.getDoubleExtra("price", 0);
					saveAuditPrice(price, homeInfo.getApprovalFlag());
				}
				break;
			}
		}

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Clicks on the approval and new-member bars do nothing here, because their checkbox
		// listeners do the saving.
		if (id == R.id.csb_member_style) {
				showToast("暂时免费");
		} else if (id == R.id.csb_member_audit) {
		} else if (id == R.id.csb_message_audit) {
			Intent intent = new Intent(context, QCSelectAuthFeedTitleAct.class);
			// The current level is sent under the same key that the result is read from.
			intent.putExtra("selectType", homeInfo.getCheckFeedTitle());
			startActivityForResult(intent, 1001);

		} else if (id == R.id.csb_yellow_label) {

		} else if (id == R.id.csb_qc_manage_permission) {
			launchPage(context, homeInfo, QCInformationManagePermissionAct.class);
		} else if (id == R.id.csb_qc_black) {
			launchPage(context, homeInfo, QCInformationBlackListAct.class);
		}

	}

	@Override
	public void onEventMainThread(Intent intent) {
		// Only the model is replaced. The bars are not redrawn until the next local save refreshes
		// them.
		if (intent != null
				&& "com.valleren.action.updata.qc_set".equals(intent.getAction())) {
			homeInfo = (VirtualHomeInfo) intent.getSerializableExtra(
					"homeInfo");
		}
	}

	@Override
	public void initWidgetsAfter() {
		// Registration is paired with the unregister in onRelease.
		eventBus.register(this);
	}

	@Override
	public void onRelease() {
		eventBus.unregister(this);
	}
}
