/*
 * Shows the management switches of one circle (privacy, member approval and follower management)
 * and the count of members with title "2" on the admin bar, all read from and written to the
 * VirtualHomeInfo held by GroupSettingsManager. initViews wires the bars, bindSettingBars fills
 * them from homeInfo and installs the checkbox listeners, and loadMembers then fetches members and
 * calls bindSettingBars again so the admin count appears. A switch change goes to the server only
 * when the home person's status is 1; otherwise the checkbox is flipped back at once. Each change
 * sends 2 (on) or 0 (off), updates homeInfo and broadcasts it through HomeInfoHelper on success,
 * and flips the checkbox back on failure or a non-ok reply. Intents on the event bus can replace
 * homeInfo or trigger a delayed member reload.
 */
package com.valleren.zq.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.valleren.core.analytics.Analytics;
import com.valleren.core.http.HTTPException;
import com.valleren.core.http.HttpCallback;
import com.valleren.core.model.CloudContact;
import com.valleren.core.widget.activity.AbsBaseFragmentActivity;
import com.valleren.core.widget.view.CusSettingBar;
import com.valleren.core.widget.view.Topbar;
import com.valleren.zq.api.ActivityNavigator;
import com.valleren.zq.R;
import com.valleren.zq.api.VirtualHomeApi;
import com.valleren.zq.model.VirtualHomeInfo;
import com.valleren.zq.model.VirtualHomeMember;
import com.valleren.zq.util.GroupSettingsManager;
import com.valleren.zq.util.HomeInfoHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 圈子信息——管理器
 */
public class QCInformationArtifactManageAct extends AbsBaseFragmentActivity implements View.OnClickListener {

	private Topbar mTopbar;
	private CusSettingBar csbPrivacy;
	private CusSettingBar csbFensi;
	private CusSettingBar csbQuanming;
	private CusSettingBar csbAdminBar;

	private VirtualHomeInfo homeInfo;
	/**
	 * Holds the members kept by parseMemberList; only its size is read, for the admin bar's tail
	 * text.
	 */
	protected ArrayList<CloudContact> cloudContacts = new ArrayList<CloudContact>();
	private TextView tvDescPrivacy;
	private TextView tvDescFensi;
	private TextView tvDescQuanmin;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_qc_info_artifact_manage;
	}

	@Override
	protected void initParams(Bundle savedInstanceState) {
		// The shared circle object; every switch handler below mutates this same instance before
		// broadcasting it.
		homeInfo = GroupSettingsManager.getInstance().getHomeInfo();
		if (homeInfo == null) {
			showToast("");
			finish();
			return;
		}
	}

	@Override
	protected void initViews(View view) {
		mTopbar = (Topbar) findView(R.id.topbar);

		csbPrivacy = (CusSettingBar) findView(R.id.csb_qc_privacy);
		csbFensi = (CusSettingBar) findView(R.id.csb_qc_fensi);
		csbQuanming = (CusSettingBar) findView(R.id.csb_qc_quanmin);
		csbAdminBar = (CusSettingBar) findView(R.id.csb_qc_guanliyuan);

		tvDescPrivacy = (TextView) findView(R.id.tv_desc_privacy);
		tvDescFensi = (TextView) findView(R.id.tv_desc_fensi);
		tvDescQuanmin = (TextView) findView(R.id.tv_desc_quanmin);

		csbPrivacy.setOnClickListener(this);
		csbFensi.setOnClickListener(this);
		csbQuanming.setOnClickListener(this);
		csbAdminBar.setOnClickListener(this);

		// Bars are filled from homeInfo first so the switches show their state at once; the admin
		// count stays empty until loadMembers answers and rebinds.
		setupTopbar();
		bindSettingBars();
		// Guarded because initParams may have found no homeInfo, and loadMembers reads its id.
		if (homeInfo != null) {
			loadMembers();
		}
	}

	/**
	 * 设置title
	 */
	private void setupTopbar() {

		mTopbar.setTitle("");
		mTopbar.setRightButton("", 4);
		// The right button closes the page; the left one opens the approval list, passing homeInfo
		// under the extra "homeInfo", and logs an analytics event.
		mTopbar.setmListener(new Topbar.OnTopbarClickListener() {

			@Override
			public void onRightClick(View view) {
				finish();
			}

			@Override
			public void onMiddleClick(View view) {
			}

			@Override
			public void onLeftClick(View view) {// 审批
				Intent intent = new Intent(context, QCInfoMemberApplyListAct.class);
				intent.putExtra("homeInfo", homeInfo);
				ActivityNavigator.startActivity(context, intent);
				Analytics.getInstance().onEvent("clk_mgtHome_redirect_approval");
			}
		});
	}

	/**
	 * 解析成员列表返回的json
	 */
	private ArrayList<VirtualHomeMember> parseMemberList(String result) {
		// Returns an empty list when "ok" is false or "data.list" is missing or empty, and null
		// when any step throws, including a member with a null title; only members whose title
		// equals "2" are kept, so titles "1", "2", "2" give two entries.
		ArrayList<VirtualHomeMember> list = new ArrayList<VirtualHomeMember>();
		try {
			JSONObject jObject = new JSONObject(result);
			boolean isRet = jObject.optBoolean("ok");
			String msg = jObject.optString("msg");
			if (isRet) {
				JSONObject dataObject = jObject.optJSONObject("data");
				JSONArray jsonArray = dataObject.optJSONArray("list");
				if (jsonArray != null && jsonArray.length() > 0) {
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject homem = jsonArray.getJSONObject(i);
						VirtualHomeMember member = VirtualHomeMember.homePersonJson(homem);
						if (member.getTitle().equals("2")) {
							list.add(member);
						}
					}
				}
			}
		} catch (Exception e) {
			return null;
		}
		return list;
	}

	/**
	 * 绑定设置内容
	 */
	private void bindSettingBars() {
		// Runs again after every member load, so it re-reads all switch states from homeInfo and
		// sets the three listeners anew.
		if (homeInfo != null) {
			// Zero members leave the tail empty rather than showing "0"; two members show "2".
			csbAdminBar.setTailText(cloudContacts.size() > 0 ? cloudContacts.size() + "" : "");
			refreshPrivacyViews();

			// 圈子隐私(私密和公开)
			csbPrivacy.setCheckBoxStateChangeListener(new CusSettingBar.CheckBoxStateListener() {

				@Override
				public void onCheckBoxStateChanged(CusSettingBar cloudSettingBar, CheckBox checkBox, boolean checked) {
					// Only a home person with status 1 may change a switch; anyone else gets a
					// toast and the checkbox, which already shows the new state, is inverted back.
					if (homeInfo.getHomePerson().getStatus() != 1) {
						showToast("");
						csbPrivacy.setCheckBoxState(!csbPrivacy.getCheckBoxState());
					} else {
						changePrivacy();
					}
				}
			});
			// 成员审批(开启和关闭)
			csbQuanming.setCheckBoxStateChangeListener(new CusSettingBar.CheckBoxStateListener() {

				@Override
				public void onCheckBoxStateChanged(CusSettingBar cloudSettingBar, CheckBox checkBox, boolean checked) {
					if (homeInfo.getHomePerson().getStatus() != 1) {
						showToast("");
						csbQuanming.setCheckBoxState(!csbQuanming.getCheckBoxState());
					} else {
						changeApproval();
					}
				}
			});
			// 粉丝管理
			csbFensi.setCheckBoxStateChangeListener(new CusSettingBar.CheckBoxStateListener() {

				@Override
				public void onCheckBoxStateChanged(CusSettingBar cloudSettingBar, CheckBox checkBox, boolean checked) {
					if (homeInfo.getHomePerson().getStatus() != 1) {
						showToast("");
						csbFensi.setCheckBoxState(!csbFensi.getCheckBoxState());
					} else {
						changeFollowerFlag();
					}

				}
			});
		}
	}

	/**
	 * 刷新圈子属性显示
	 */
	private void refreshPrivacyViews() {
		// Privacy 2 means private and checks the privacy box; the follower switch and its
		// description are shown only then, so privacy 0 hides them. For the fans and follower
		// flags any non-zero value counts as on.
		if (homeInfo.getPrivacy() != 2) {
			csbFensi.setVisibility(View.GONE);
			tvDescFensi.setVisibility(View.GONE);
			tvDescPrivacy.setText("启用后，圈子只可被搜索到，圈子内容只在本圈可见。默认圈粉、圈民进圈需要审批");
		} else {
			tvDescPrivacy.setText("关闭后，圈子成为公开状态。");
			csbFensi.setVisibility(View.VISIBLE);
			tvDescFensi.setVisibility(View.VISIBLE);
		}
		if (homeInfo.getPrivacy() != 2) {
			csbPrivacy.setCheckBoxState(false);
		} else {
			csbPrivacy.setCheckBoxState(true);
		}
		if (homeInfo.getFollowerFlag() != 0) {
			csbFensi.setCheckBoxState(true);
		} else {
			csbFensi.setCheckBoxState(false);
		}
		if (homeInfo.getFansFlag() != 0) {
			csbQuanming.setCheckBoxState(true);
		} else {
			csbQuanming.setCheckBoxState(false);
		}
	}

	/**
	 * 改变隐私类型
	 */
	private void changePrivacy() {
		showLoadingDialog();
		// The checkbox already holds the new state, so checked sends 2 and unchecked sends 0.
		final int flag = csbPrivacy.getCheckBoxState() ? 2 : 0; // 0:关闭 2：开启
		Analytics.getInstance().onEvent(csbPrivacy.getCheckBoxState() ? "clk_mgtHome_open_private" : "clk_mgtHome_close_private");
		VirtualHomeApi.updatePrivacy(homeInfo.getId(), flag, new HttpCallback() {

			@Override
			public void onFailure(Object t, HTTPException e) {
				dismissLoadingDialog();
				// The request failed, so the checkbox is inverted back to match the unchanged
				// server state.
				csbPrivacy.setCheckBoxState(!csbPrivacy.getCheckBoxState());
				showToast("");
			}

			@Override
			public void onSuccess(Object t, String ret) {
				dismissLoadingDialog();
				try {
					JSONObject jb = new JSONObject(ret);
					boolean isRet = jb.optBoolean("ok");
					String msg = jb.optString("msg");
					if (isRet) {
						homeInfo.setPrivacy(flag);
						// Turning private off clears the follower flag; turning it on sets both
						// approval flags to 2, so after refreshPrivacyViews all three boxes appear
						// checked and the follower bar becomes visible.
						if (homeInfo.getPrivacy() != 2) {
							homeInfo.setFollowerFlag(0);
						} else {
							homeInfo.setFansFlag(2); // 默认必须审批
							homeInfo.setFollowerFlag(2); // 默认必须审批
						}
						// Broadcasts the changed homeInfo on eventBus so other screens holding the
						// circle can update.
						HomeInfoHelper.notifyHomeInfoChanged(homeInfo, eventBus);
						refreshPrivacyViews();
					} else {
						showToast(msg);
						csbPrivacy.setCheckBoxState( !csbPrivacy.getCheckBoxState());
					}
				} catch (Exception e2) {
					showToast("");
					csbPrivacy.setCheckBoxState( !csbPrivacy.getCheckBoxState());
				}
			}
		});
	}

	/**
	 * 改变审批类型
	 */
	private void changeApproval() {
		showLoadingDialog();
		final int flag = csbQuanming.getCheckBoxState() ? 2 : 0; // 0:关闭 2：开启审批
		Analytics.getInstance().onEvent(
				csbQuanming.getCheckBoxState() ? "clk_mgtHome_people_openApproval" : "clk_mgtHome_people_closeApproval");
		VirtualHomeApi.updateFansFlag(homeInfo.getId(), flag, new HttpCallback() {

			@Override
			public void onFailure(Object t, HTTPException e) {
				dismissLoadingDialog();
				csbQuanming.setCheckBoxState(!csbQuanming.getCheckBoxState());
				showToast("");
			}

			@Override
			public void onSuccess(Object t, String ret) {
				dismissLoadingDialog();
				try {
					JSONObject jb = new JSONObject(ret);
					boolean isRet = jb.optBoolean("ok");
					String msg = jb.optString("msg");
					if (isRet) {
						// Only this switch's flag changes and the box already shows it, so no view
						// refresh is needed.
						homeInfo.setFansFlag(flag);
						HomeInfoHelper.notifyHomeInfoChanged(homeInfo, eventBus);
					} else {
						showToast(msg);
						csbQuanming.setCheckBoxState(!csbQuanming.getCheckBoxState());
					}
				} catch (Exception e2) {
					showToast("");
					csbQuanming.setCheckBoxState(!csbQuanming.getCheckBoxState());
				}
			}
		});

	}

	/**
	 * 改变圈子粉丝管理开关
	 */
	private void changeFollowerFlag() {
		showLoadingDialog();
		// Checked sends 2 and unchecked sends 0, as for the other switches.
		final int flag = csbFensi.getCheckBoxState() ? 2 : 0; // 0:关闭 2：开启审批
		VirtualHomeApi.updateFollowerFlag(homeInfo.getId(), flag, new HttpCallback() {

			@Override
			public void onFailure(Object t, HTTPException e) {
				dismissLoadingDialog();
				csbFensi.setCheckBoxState(!csbFensi.getCheckBoxState());
				showToast("");
			}

			@Override
			public void onSuccess(Object t, String ret) {
				dismissLoadingDialog();
				try {
					JSONObject jb = new JSONObject(ret);
					boolean isRet = jb.optBoolean("ok");
					String msg = jb.optString("msg");
					if (isRet) {
						homeInfo.setFollowerFlag(flag);
						HomeInfoHelper.notifyHomeInfoChanged(homeInfo, eventBus);
					} else {
						showToast(msg);
						csbFensi.setCheckBoxState(!csbFensi.getCheckBoxState());
					}
				} catch (Exception e2) {
					showToast("");
					csbFensi.setCheckBoxState(!csbFensi.getCheckBoxState());
				}

			}
		});
	}

	/**
	 * 加载成员列表
	 */
	private void loadMembers() {
		// On success the list in cloudContacts is replaced, not appended, so repeated reloads do
		// not double the count; a failed request leaves the previous list and count as they were.
		VirtualHomeApi.getMemberList(homeInfo.getId(), 2, 1, 1001, 3, new HttpCallback() {

			@Override
			public void onFailure(Object t, HTTPException e) {
				dismissLoadingDialog();
				hideLoadingView();
			}

			@Override
			public void onSuccess(Object t, String ret) {
				dismissLoadingDialog();
				hideLoadingView();
				cloudContacts.clear();
				ArrayList<VirtualHomeMember> members = parseMemberList(ret);
				// A parse failure gives null, leaving the list empty and the admin tail blank.
				if (members != null) {
					cloudContacts.addAll(members);
				}
				// Rebinds so the admin bar shows the new member count.
				bindSettingBars();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1001:
				if (data != null) {
					data.getIntExtra("selectType", 0);
				}
				break;
			case 1002:
				if (data != null) {
					data.getDoubleExtra("price", 0);
				}
				break;
			}
		}
	}

	@Override
	public void registerEventBus() {
		eventBus.register(this);
	}

	@Override
	public void unregisterEventBus() {
		eventBus.unregister(this);
	}

	@Override
	public void onEventMainThread(Intent intent) {
		if (intent != null) {
			// Replaces the homeInfo used by the switch handlers with the one carried in the event
			// under "homeInfo".
			if (intent.getAction() == "com.valleren.action.updata.qc_set") { // 设置
				homeInfo = (VirtualHomeInfo) intent.getSerializableExtra("homeInfo");
			}
			if (intent.getAction() == "com.valleren.action.updata.qc_member") { // 成员更新
				// Reloads members one second later through a Handler on the calling thread.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						loadMembers();
					}
				}, 1000);
			}
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.csb_qc_guanliyuan:
			// Only the admin bar reacts to a click; it opens the admin setup page with the current
			// homeInfo.
			HomeInfoHelper.startWithHomeInfo(context, homeInfo, QJInfoSetGuanLiYuanAct.class);
			break;
		}
	}

}
