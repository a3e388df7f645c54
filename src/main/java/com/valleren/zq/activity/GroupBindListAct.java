/*
 * Shows the account-binding settings: rows for the account id, password change, phone and WeChat,
 * built from bind records fetched with GroupApi.findBindView. initViews attaches an empty adapter
 * and starts the fetch. The response fills bindInfos, readBindNicks copies names out of it, and
 * buildSetItems rebuilds the rows. Clicks go through onItemClick to each row's listener: the
 * password row runs a verify-then-ModifyPwd flow, and the WeChat row starts a LoginTask whose
 * onResult leads to submitBind. A successful bind or unbind posts an event on eventBus that this
 * activity receives itself, and it answers by fetching again.
 */
package com.valleren.zq.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.valleren.core.http.HTTPException;
import com.valleren.core.http.HttpCallback;
import com.valleren.core.log.LogToast;
import com.valleren.core.widget.activity.AbsBaseFragmentActivity;
import com.valleren.core.widget.session.BaseApplication;
import com.valleren.core.widget.view.LXDialog_Deprecated;
import com.valleren.core.widget.view.Topbar;
import com.valleren.plugin.location.PasswordVerifier;
import com.valleren.util.AndroidSysUtil;
import com.valleren.util.StringUtil;
import com.valleren.zq.R;
import com.valleren.zq.adapter.GroupSetItemAdapter;
import com.valleren.zq.api.GroupApi;
import com.valleren.zq.login.BindOauthMobileAct0;
import com.valleren.zq.login.ModifyPwd;
import com.valleren.zq.login.PwdAuthCodeAct;
import com.valleren.zq.login.AccountLoginApi;
import com.valleren.zq.login.auth.LoginFactory;
import com.valleren.zq.login.third.LoginTask;
import com.valleren.zq.model.GroupBindInfo;
import com.valleren.zq.model.GroupSetItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账号绑定设置列表
 */
public class GroupBindListAct extends AbsBaseFragmentActivity implements
		AdapterView.OnItemClickListener, LoginTask.Listener {

	private ListView listView;
	// 设置项表单
	private ArrayList<GroupSetItem> setItems;
	// 设置项适配器
	private GroupSetItemAdapter setAdapter;
	/**
	 * Third-party login started by the WeChat row; it is stopped after each result or error and
	 * again on destroy.
	 */
	private LoginTask bindTask;
	/**
	 * Account and type handed back by LoginTask.onResult; submitBind and the result handlers read
	 * them to pick the request and the row to update.
	 */
	private String bindAccount;
	private int bindType;
	/**
	 * Display name taken from LoginTask.getThirdInfo in submitBind; it is copied into the WeChat
	 * or QQ nick only after the server confirms a bind.
	 */
	private String thirdName;

	/**
	 * Kept in fields so handleBindResult and handleUnbindResult can rename rows in place without
	 * rebuilding the list.
	 */
	private GroupSetItem phoneItem;
	private GroupSetItem weixinItem;
	private List<GroupBindInfo> bindInfos = new ArrayList<GroupBindInfo>();
	/**
	 * Set by readBindNicks. Whether weixinNick or qqNick is empty decides between bind and unbind
	 * in submitBind. phone is forwarded to the phone screen only when non-empty.
	 */
	private String phone = "";
	private String weixinNick = "";
	private String qqNick = "";

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Positions map one-to-one onto setItems, separator items included, so the adapter must be
		// showing this exact list.
		setItems.get(position).getListener().onClick();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Finishes on Back and still passes the key on to the superclass.
			GroupBindListAct.this.finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	private void refreshList() {
		// The first call, from initViews, creates the adapter around a fresh empty list. Later
		// calls hand it whatever list buildSetItems last created, because that method replaces
		// setItems instead of changing it.
		if (setAdapter == null) {
			setItems = new ArrayList<GroupSetItem>();
			setAdapter = new GroupSetItemAdapter(GroupBindListAct.this,
					setItems);
			this.listView.setAdapter(setAdapter);
			setAdapter.notifyDataSetChanged();
		} else {
			setAdapter.setItems(setItems);
			setAdapter.notifyDataSetChanged();
		}
	}

	private void loadBindData() {
		// The waiting dialog is dismissed by either callback in requestBindInfo.
		this.showWaiting();
		requestBindInfo();
	}

	private void requestBindInfo() {
		GroupApi.findBindView(new HttpCallback() {

			@Override
			public void onFailure(Object tag, HTTPException error) {
				dismissLoadingDialogIfShown();
				showToast(getString(R.string.net_error));
			}

			@Override
			public void onSuccess(Object tag, String body) {
				dismissLoadingDialogIfShown();
				try {
					JSONObject result = new JSONObject(body);

					String msg = result.optString("msg");
					boolean successFlag = result.optBoolean("ok");
					int errorCode = result.optInt("code");

					if (successFlag) {

						// Only a response tagged findBindView rebuilds the rows. A false ok flag
						// is only logged, which leaves the current rows unchanged.
						if (tag.equals("findBindView")) {

							JSONObject data = result.getJSONObject("data");
							// Replaces any list received through initParams.
							bindInfos = GroupBindInfo
									.newInstanceWithStr(data);
							buildSetItems();
						}

					} else {
						Log.e("TAG", "errorcode" + errorCode + "msg" + msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 打开修改密码
	 */
	private void openModifyPwd(String safeCode) {
		// The safe code returned by password verification travels to ModifyPwd under the safeCode
		// extra.
		Intent intent = new Intent(context, ModifyPwd.class);
		intent.putExtra("safeCode", safeCode);
		startActivity(intent);
	}

	/**
	 * 构造设置项列表
	 */
	private void buildSetItems() {
		// A new list is made each time, so refreshList must pass it on to the adapter.
		// readBindNicks runs first so the phone and WeChat rows are built with current names.
		this.setItems = new ArrayList<GroupSetItem>();
		readBindNicks();
		GroupSetItem headField = new GroupSetItem(true);
		this.setItems.add(headField);

		GroupSetItem privacy = new GroupSetItem(
				"", new GroupSetItem.Listener() {  //tixa_id

					@Override
					public void onClick() {

					}

				});
		// Account row: shows the account id, and its click handler does nothing.
		privacy.setType(0);
		privacy.setName(""//tixa_id
				+ BaseApplication.getInstance().getAccountId());
		this.setItems.add(privacy);
		GroupSetItem resetPwd = new GroupSetItem(
				"", new GroupSetItem.Listener() {//修改密码

					@Override
					public void onClick() {
						showPasswordDialog();
					}

				});
		// Password row; a click opens the original-password dialog.
		resetPwd.setType(2);
		resetPwd.setShowDivide(true);
		this.setItems.add(resetPwd);

		GroupSetItem headphone = new GroupSetItem(true);
		this.setItems.add(headphone);

		phoneItem = new GroupSetItem("", new GroupSetItem.Listener() {//手机

					@Override
					public void onClick() {
						Intent intent = new Intent(context,
								BindOauthMobileAct0.class);
						// The known phone is passed only when one is set; defendFlag is always 0
						// from here.
						if (!phone.equals("")) {
							intent.putExtra("phone", phone);
						}
						intent.putExtra("defendFlag", 0);
						startActivity(intent);
					}

				});
		phoneItem.setType(2);
		phoneItem.setName(phone);
		this.setItems.add(phoneItem);

		weixinItem = new GroupSetItem("", new GroupSetItem.Listener() {//微信

					@Override
					public void onClick() {
						// With WeChat installed, a click starts the type-11 LoginTask only while
						// no WeChat nick is recorded; once bound, the click does nothing. Without
						// WeChat, only a toast is shown.
						if (AndroidSysUtil.isPackageInstalled(context,
								"com.tencent.mm")) {
							if (weixinNick.equals("")) {
								// 绑定
								bindTask = LoginFactory.create(context,
										11,
										GroupBindListAct.this);
								bindTask.start();
							} 
						} else {
							LogToast.showToast(context,
									context.getString(R.string.weixin_uninstall));
						}
					}

				});
		weixinItem.setType(2);
		weixinItem.setName(weixinNick);
		this.setItems.add(weixinItem);

		GroupSetItem foot1 = new GroupSetItem(true);
		this.setItems.add(foot1);
		refreshList();
	}

	/**
	 * On ok, type 11 sets the WeChat nick and renames its row, while type 2 sets only qqNick,
	 * since no QQ row exists here. The posted event comes back through onEventMainThread and
	 * triggers a refetch. A false ok shows the server msg, and any parse error shows a toast.
	 */
	private void handleBindResult(String body) {
		try {
			JSONObject res = new JSONObject(body);

			long code = res.optLong("code");
			boolean success = res.optBoolean("ok");
			String msg = res.optString("msg");

			if (success) {
				if (bindType == 11) {
					weixinNick = thirdName;
					weixinItem.setName(weixinNick);
				} else if (bindType == 2) {
					qqNick = thirdName;
				}
				setAdapter.notifyDataSetChanged();
				Intent intent = new Intent("com.valleren.zq.bind.accound.success");
				eventBus.post(intent);
				LogToast.showToast(context, "");
			} else {
				LogToast.showToast(context, msg);
			}
		} catch (Exception e) {
			LogToast.showToast(context, "");
		}
	}

	// 输入的原密码
	String inputPassword = "";

	/**
	 * Held in a field so the positive callback can read the typed password back out of it.
	 */
	LXDialog_Deprecated bindDialog;

	/**
	 * remind dialog.
	 */
	private void showPasswordDialog() {
		bindDialog = new LXDialog_Deprecated(context,
				"", "为保障你的数据安全，修改密码前请填写原密码。");
		// The edit box is made visible so the dialog collects the original password.
		bindDialog.getEditText().setVisibility(View.VISIBLE);
		bindDialog.setListener(new LXDialog_Deprecated.DialogListener() {

			@Override
			public void onPositive() {

				inputPassword = bindDialog.getInput();
				// An empty entry only shows a toast. Otherwise the password is checked on the
				// server and the reply goes to handleSafeCodeResult.
				if (StringUtil
						.isEmpty(inputPassword)) {
					showToast("");
				} else {
					PasswordVerifier.verifyPassword(inputPassword,
							new HttpCallback() {

								@Override
								public void onFailure(Object tag,
										HTTPException error) {
									dismissLoadingDialogIfShown();
									showToastRes(R.string.net_error);
								}

								@Override
								public void onSuccess(Object tag, String body) {
									dismissLoadingDialogIfShown();
									handleSafeCodeResult(body);
								}
							});

				}
			}

			@Override
			public void onNegative() {
			}
		});
		bindDialog.show();
	}

	/**
	 * Mirror of handleBindResult for unbinding: on ok the matching nick is cleared, so the next
	 * submitBind of that type binds again.
	 */
	private void handleUnbindResult(String body) {
		try {
			JSONObject res = new JSONObject(body);

			long code = res.optLong("code");
			boolean success = res.optBoolean("ok");
			String msg = res.optString("msg");

			if (success) {
				if (bindType == 11) {
					weixinNick = "";
					weixinItem.setName(weixinNick);
				} else if (bindType == 2) {
					qqNick = "";
				}
				setAdapter.notifyDataSetChanged();
				Intent intent = new Intent("com.valleren.zq.bind.accound.success");
				eventBus.post(intent);
				LogToast.showToast(context, "");
			} else {
				LogToast.showToast(context, msg);
			}
		} catch (Exception e) {
			LogToast.showToast(context, "");
		}
	}

	/**
	 * Called from onResult after bindAccount and bindType are set. For types 11 and 2 it binds
	 * when the stored nick is empty and unbinds otherwise; any other type sends no request. Every
	 * callback dismisses the waiting dialog shown first.
	 */
	private void submitBind() {
		this.showWaiting();

		Map<String, Object> map = LoginTask.getThirdInfo(context, bindAccount,
				bindType);
		// Stored now but applied to a nick only once the bind succeeds.
		this.thirdName = (String) map.get("thirdName");
		String thirdId = LoginTask.getThirdId(context, bindAccount, bindType);
		String thirdType = LoginTask.getThirdType(bindType);
		if (bindType == 11) {
			if (weixinNick.equals("")) {

				AccountLoginApi.bindThirdPartAccount(bindAccount, thirdId, thirdType,
						thirdName, new HttpCallback() {

							@Override
							public void onFailure(Object tag, HTTPException e) {
								dismissLoadingDialogIfShown();
								LogToast.showNetError(context);
							}

							@Override
							public void onSuccess(Object tag,
									String responseBody) {
								dismissLoadingDialogIfShown();
								handleBindResult(responseBody);
							}
						});				

			} else {

				AccountLoginApi.unbindThirdPartAccount(bindAccount, thirdId, thirdType,
						new HttpCallback() {

							@Override
							public void onFailure(Object tag, HTTPException e) {
								dismissLoadingDialogIfShown();
								LogToast.showNetError(context);
							}

							@Override
							public void onSuccess(Object tag,
									String responseBody) {
								dismissLoadingDialogIfShown();
								handleUnbindResult(responseBody);
							}
						});
			}
		} else if (bindType == 2) {
			if (qqNick.equals("")) {

				AccountLoginApi.bindThirdPartAccount(bindAccount, thirdId, thirdType,
						thirdName, new HttpCallback() {

							@Override
							public void onFailure(Object tag, HTTPException e) {
								dismissLoadingDialogIfShown();
								LogToast.showNetError(context);
							}

							@Override
							public void onSuccess(Object tag,
									String responseBody) {
								dismissLoadingDialogIfShown();
								handleBindResult(responseBody);
							}
						});
			} else {
				AccountLoginApi.unbindThirdPartAccount(bindAccount, thirdId, thirdType,
						new HttpCallback() {

							@Override
							public void onFailure(Object tag, HTTPException e) {
								dismissLoadingDialogIfShown();
								LogToast.showNetError(context);
							}

							@Override
							public void onSuccess(Object tag,
									String responseBody) {
								dismissLoadingDialogIfShown();
								handleUnbindResult(responseBody);
							}
						});
			}
		}
	}

	/**
	 * Each record that matches a type branch sets phone, qqNick or weixinNick: its nick name when
	 * getBindFlag() is 1, otherwise empty. Branches are tried in order and only the first match
	 * applies. A later record of the same type overwrites an earlier one, and with no records the
	 * values stay as they were.
	 */
	public void readBindNicks() {

		for (int i = 0; i < bindInfos.size(); i++) {
			GroupBindInfo bindInfo = bindInfos.get(i);
			if (bindInfo.getBindType().equals("")) {
				phone = (bindInfo.getBindFlag() == 1) ? bindInfo.getNickName()
						: "";
			} else if (bindInfo.getBindType().equals(
					"")) {
				qqNick = (bindInfo.getBindFlag() == 1) ? bindInfo.getNickName()
						: "";
			} else if (bindInfo.getBindType().equals(
					"")) {
				weixinNick = (bindInfo.getBindFlag() == 1) ? bindInfo
						.getNickName() : "";
			}
		}
	}

	/**
	 * Left empty; the initial load is started from initViews.
	 */
	@Override
	protected void onAfterCreate(boolean firstTime) {

	}

	/**
	 * 处理获取安全码结果
	 * 
	 * @param body
	 */
	public void handleSafeCodeResult(String body) {
		// On ok, the safeCode inside data opens ModifyPwd. On failure the server msg is shown, and
		// code -2 also opens PwdAuthCodeAct with the password typed into the dialog. Unparseable
		// JSON shows the unknown-error toast.
		String msg = "";
		try {
			JSONObject obj = new JSONObject(body);
			boolean success = obj.optBoolean("ok");
			msg = obj.optString("msg");
			long code = obj.optLong("code");
			if (success) {
				JSONObject data = obj.optJSONObject("data");
				String safeCode = data.optString("safeCode");
				openModifyPwd(safeCode);
			} else {
				if (code == -2) {
					Intent intent = new Intent(context,
							PwdAuthCodeAct.class);
					intent.putExtra("password", inputPassword);
					context.startActivity(intent);
				}
				showToast(msg);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			showToastRes(R.string.unkonw_error);
		}
	}

	@Override
	protected void initParams(Bundle bundle) {
		// Bind records passed in under groupBindInfos are replaced by the fetch that initViews
		// starts.
		if (bundle != null) {
			bindInfos = (ArrayList<GroupBindInfo>) bundle
					.getSerializable("groupBindInfos");
		}

	}

	@Override
	protected void initViews(View contentView) {
		Topbar topbar = (Topbar) findView(R.id.topbar);
		topbar.setTitleWithAction("", 0, null);
		listView = (ListView) findView(R.id.set_list);
		listView.setOnItemClickListener(this);
		// Order matters: refreshList creates the adapter before loadBindData, whose response calls
		// buildSetItems and so refreshList again.
		refreshList();
		loadBindData();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.act_group_set;
	}

	@Override
	public void onRelease() {
		// Paired with the register in initWidgetsAfter, so events stop reaching a released
		// activity.
		eventBus.unregister(this);
	}

	@Override
	public void initWidgetsAfter() {
		eventBus.register(this);
	}

	@Override
	public void onEventMainThread(Intent msg) {
		if (msg != null) {
			String action = msg.getAction();
			// A profile update only redraws the rows; a bind success fetches the bind records
			// again and rebuilds the rows.
			if ("com.valleren.action.update.my.profile".equals(action) && setAdapter != null) {
				setAdapter.notifyDataSetChanged();
			}
			if ("com.valleren.zq.bind.accound.success".equals(action)) {
				requestBindInfo();
			}

		}
	}

	@Override
	public void onResult(String account, int type) {
		// An empty account shows a toast and binds nothing. In both cases the task is stopped
		// afterwards.
		if (StringUtil.isEmpty(account)) {
			LogToast.showToast(context, "");
		} else {
			this.bindAccount = account;
			this.bindType = type;
			submitBind();
		}
		if (bindTask != null) {
			bindTask.stop();
		}
	}

	@Override
	public void onError(int type) {
		// A login failure only clears the dialog and stops the task; the rows stay as they were.
		dismissLoadingDialogIfShown();
		if (bindTask != null) {
			bindTask.stop();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		

	}

	@Override
	protected void onPause() {
		super.onPause();
		

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops a login that is still running when the screen goes away.
		if (bindTask != null) {
			bindTask.stop();
		}
	}

}
