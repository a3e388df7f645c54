/*
 * First step of changing the phone number bound to an OAuth login: it shows the current number and
 * asks for the account password before moving on. A correct password returns a safeCode, which
 * goToBindAct1 passes along with the incoming extras to BindOauthMobileAct1 before closing this
 * screen. When the bundle has no phone, initParams goes straight to that next screen with a bind
 * title and an empty safeCode.
 */
package com.valleren.zq.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.valleren.core.http.HTTPException;
import com.valleren.core.http.HttpCallback;
import com.valleren.core.widget.activity.AbsBaseFragmentActivity;
import com.valleren.core.widget.view.LXDialog_Deprecated;
import com.valleren.core.widget.view.Topbar;
import com.valleren.plugin.location.PasswordVerifier;
import com.valleren.util.StringUtil;
import com.valleren.zq.R;

import org.json.JSONException;
import org.json.JSONObject;

public class BindOauthMobileAct0 extends AbsBaseFragmentActivity {

	private String title = "修改绑定";
	private String phone;
	private int defendFlag;
	private String oauthId = "";
	private int oauthType;
	private String json = "";
	private Button goonButton;
	public Topbar topbar;
	public ImageView bindImage;
	public TextView phoneText;
	/**
	 * Kept after the dialog closes so the code -2 branch can hand it to PwdAuthCodeAct.
	 */
	String password = "";
	LXDialog_Deprecated passwordDialog;

	@Override
	protected void initParams(Bundle bundle) {
		if (bundle != null) {
			phone = bundle.getString("phone");
			defendFlag = bundle.getInt("defendFlag");
			oauthId = bundle.getString("oauthId");
			oauthType = bundle.getInt("oauthType");
			json = bundle.getString("json");
		}
		// The changed title is the one BindOauthMobileAct1 receives.
		if (StringUtil.isEmpty(phone)) {
			title = "绑定手机号码";
			goToBindAct1(title, phone, "", oauthId, oauthType, json);
		}
	}

	@Override
	protected void initViews(View view) {
		goonButton = (Button) findView(R.id.btn_goon);
		topbar = (Topbar) findView(R.id.topbar);
		bindImage=(ImageView)findView(R.id.iv_bind);
		phoneText=(TextView) findView(R.id.tv_phone);
		setupViews();
	}

	public void setupViews() {
		topbar.setTitle(title);
		phoneText.setText("当前绑定手机号:" + phone);
		topbar.setmListener(new Topbar.OnTopbarClickListener() {

			@Override
			public void onRightClick(View view) {
				finish();
			}

			@Override
			public void onRight2Click(View view) {
			}

			@Override
			public void onLeftClick(View view) {
			}
		});
		goonButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPasswordDialog();
			}
		});
	}

	/**
	 * 验证原密码
	 */
	private void showPasswordDialog() {
		passwordDialog = new LXDialog_Deprecated(mActivity, "验证原密码",
				"为保障你的数据安全，修改绑定前请填写原密码。");
		passwordDialog.getEditText().setVisibility(View.VISIBLE);
		passwordDialog.setListener(new LXDialog_Deprecated.DialogListener() {
			@Override
			public void onPositive() {
				// An empty entry only shows a toast. Otherwise the password is checked through
				// PasswordVerifier and the reply is handled in onPasswordVerified.
				password = passwordDialog.getInput();
				if (StringUtil.isEmpty(password)) {
					showToast("请输入密码");
				} else {
					PasswordVerifier.verifyPassword(password,
							new HttpCallback() {

								@Override
								public void onSuccess(Object message,
										String resp) {
									dismissLoadingDialogIfShown();
									onPasswordVerified(resp);
								}

								@Override
								public void onFailure(Object message,
										HTTPException error) {
									dismissLoadingDialogIfShown();
									showToastRes(R.string.net_error);
								}
							});
				}
			}

			@Override
			public void onNegative() {
			}
		});
		passwordDialog.show();
	}

	public void onPasswordVerified(String resp) {
		try {
			JSONObject root = new JSONObject(resp);
			// The reply carries ok, msg and code at the root, and on success a data object holding
			// safeCode.
			boolean ok = root.optBoolean("ok");
			String msg = root.optString("msg");
			long code = root.optLong("code");
			if (ok) {
				JSONObject jdata = root.optJSONObject("data");
				String safeCode = jdata.optString("safeCode");
				goToBindAct1(title, phone, safeCode, oauthId, oauthType, json);
			} else {
				// Code -2 opens the code-verification screen with the typed password. msg is
				// toasted in every failed case, including this one.
				if (code == -2) {
					// code为-2时跳转到验证码验证页面
					Intent intent = new Intent(mActivity, PwdAuthCodeAct.class);
					intent.putExtra("password", password);
					mActivity.startActivity(intent);
				}
				showToast(msg);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			showToastRes(R.string.unkonw_error);
		}
	}

	private void goToBindAct1(String title, String phone, String safeCode,
			String oauthId, int oauthType, String json) {
		Intent intent = new Intent(mActivity, BindOauthMobileAct1.class);
		intent.putExtra("title", title);
		intent.putExtra("phone", phone);
		intent.putExtra("safeCode", safeCode);
		// defendFlag comes from the field rather than a parameter, so both callers pass on the
		// value read in initParams.
		intent.putExtra("defendFlag", defendFlag);
		intent.putExtra("oauthId", oauthId);
		intent.putExtra("oauthType", oauthType);
		intent.putExtra("json", json);
		startActivity(intent);
		// Finishing here means Back from the next screen does not return to this one.
		this.finish();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.act_login_find_bind_0;
	}
}
