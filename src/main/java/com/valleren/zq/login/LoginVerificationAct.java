/*
 * Shows the account-verification screen, where the user confirms a login with an SMS code for the
 * given mobile number. It overrides the hooks of BaseSmsAuthCodeAct: sendAuthCode and
 * submitRequest issue the requests, and onSendSuccess, onSubmitResponse, showCountdown,
 * onCountdownReset, resetSendButton and onCodeReceived drive the code field and its button. The
 * mobile, password and json extras read in initParams are kept so the account can be saved after a
 * successful check, or they are forwarded to the friend-verification screen.
 */
package com.valleren.zq.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.valleren.core.http.HttpCallbackAdapter;
import com.valleren.core.log.LogToast;
import com.valleren.core.widget.view.Topbar;
import com.valleren.util.StringUtil;
import com.valleren.zq.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录验证
 */
public class LoginVerificationAct extends BaseSmsAuthCodeAct {

	public Button submitButton;

	public LoginEditLayout editLayout;

	public Topbar topbar;

	public TextView phoneText;

	public TextView verificationFriendText;

	private String mobile = "";

	private String password = "";

	/**
	 * Raw JSON text carried over from the previous step; it is parsed only when the account is
	 * saved after a successful check.
	 */
	private String json = "";

	private void initCreateView() {
		editLayout.setIcon(R.color.transparent);
		editLayout.setEditTextHint("请输入验证码");
		editLayout.setRightImg(R.drawable.bg_login_get_code_bg);
		editLayout.getRightText().setTextColor(
				getResources().getColor(R.color.public_bg_color_24c6d1));
		editLayout.setRightText("获取验证码");
		phoneText.setText(mobile);
		topbar.setTitle("账号验证");
		// Only the right topbar button does anything here, and it closes the screen.
		topbar.setmListener(new Topbar.OnTopbarClickListener() {
			@Override
			public void onRightClick(View v) {
				finish();
			}

			@Override
			public void onRight2Click(View v) {

			}

			@Override
			public void onLeftClick(View v) {
			}
		});
	}

	private void setupListeners() {
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passes the code EditText itself, not its text, together with the stored mobile.
				submitWithCode(mobile, editLayout.getEditText());
			}
		});
		editLayout.getRightText().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendCodeToMobile(mobile);
			}
		});
		verificationFriendText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hands all three extras to the friend-verification screen and finishes this one,
				// so going back does not return here.
				Intent intent = new Intent(context, LoginVerificationFriend.class);
				intent.putExtra("mobile", mobile);
				intent.putExtra("password", password);
				intent.putExtra("json", json);
				startActivity(intent);
				finish();
			}
		});
	}

	@Override
    public void resetSendButton() {
		// Restores the enabled teal button; its label differs from the initial "获取验证码" set in
		// initCreateView.
		editLayout.setRightText("发送验证码");
		editLayout.getRightText().setEnabled(true);
		editLayout.setRightImg(R.drawable.bg_login_get_code_bg);
		editLayout.getRightText().setTextColor(
				getResources().getColor(R.color.public_bg_color_24c6d1));
	}

	@Override
	protected void initParams(Bundle parms) {
		if (parms != null) {
			mobile = parms.getString("mobile");
			password = parms.getString("password");
			json = parms.getString("json");
		}
		if (StringUtil.isEmpty(mobile)) {
			showToast("参数异常");
			finish();
		}
	}

	@Override
	protected void initViews(View rootView) {
		submitButton = (Button) findViewById(R.id.btn_goon);
		editLayout = (LoginEditLayout) findViewById(R.id.cv_single_authcode);
		topbar = (Topbar) findViewById(R.id.topbar);
		phoneText = (TextView) findView(R.id.tv_phone);
		verificationFriendText = (TextView) findView(R.id.tv_verification_friend);
		initCreateView();
		setupListeners();
	}

	/**
	 * :获取验证码
	 * @param responseListener
     */
	@Override
	public void sendAuthCode(HttpCallbackAdapter responseListener) {
		// Only the callback is passed; the mobile number is not part of this call.
		AccountLoginApi.sendDependLoginSafeCode(responseListener);

	}

	/**
	 * :倒计时重置
	 */
	@Override
	public void onCountdownReset() {
		editLayout.getRightText().setEnabled(false);
		editLayout.setRightText("正在获取...");
		editLayout.setRightImg(R.drawable.bg_login_get_code_bg);
		editLayout.getRightText().setTextColor(
				getResources().getColor(R.color.public_bg_color_24c6d1));
	}

	/**
	 * :提交请求
	 * @param responseListener  回调
     */
	@Override
	public void submitRequest(HttpCallbackAdapter responseListener) {
		// The code is read from the field when the request is built, so later edits do not affect
		// this request.
		AccountLoginApi.requestDefendConfirm(context, editLayout.getEditText()
				.getText().toString(), responseListener);
	}

	/**
	 * :发送成功返回数据
	 * @param s 返回的json
     */
	@Override
	public void onSendSuccess(String s) {
		dismissLoadingDialogIfShown();
		try {
			JSONObject json = new JSONObject(s);
			boolean ok = json.optBoolean("ok");
			String msg = json.optString("msg");
			if (ok) {
				editLayout.getEditText().requestFocus();
				startCountdown();
			} else {
				LogToast.showToast(context, msg);
				stopCountdown();
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// An unparseable reply is handled like a failed send: a fixed message is shown and the
			// countdown is stopped.
			LogToast.showToast(context, "输入帐号不存在，请重新输入...");
			stopCountdown();
		}
	}

	/**
	 * :验证码校验的响应
	 * @param s
     */
	@Override
	public void onSubmitResponse(String s) {
		dismissLoadingDialogIfShown();
		try {
			JSONObject json = new JSONObject(s);
			boolean ok = json.optBoolean("ok");
			String msg = json.optString("msg");
			if (ok) {
				// 保存登录账号
				try {
					// The 0 is passed through unchanged. If the stored json text cannot be parsed,
					// saving is skipped but the user still enters the main screen.
					AccountLoginApi.saveLoginAccount(context, mobile, password,
							new JSONObject(this.json), 0);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				AccountLoginApi.enterMainActDefault(context);
				finish();
			} else {
				// Clears the inherited flag after a rejected code, then shows the server's
				// message.
				codeRequested = false;
				LogToast.showToast(context, msg);
			}

		} catch (JSONException e) {
			e.printStackTrace();
			LogToast.showToast(context, "帐号不存在");
		}
	}

	/**
	 * :显示倒计时的响应
	 * @param tick 剩余秒数
     */
	@Override
	public void showCountdown(int tick) {
		editLayout.getRightText().setEnabled(false);
		// For tick 42 the label reads "重发验证码(42)", with the grey drawable and text colour, until
		// resetSendButton restores the teal style.
		editLayout.setRightText("重发验证码(" + tick + ")");
		editLayout.setRightImg(R.drawable.bg_login_get_code_again_bg);
		editLayout.getRightText().setTextColor(
				getResources().getColor(R.color.public_txt_color_666666));
	}

	/**
	 * :收到验证码
	 * @param code 验证码
     */
	@Override
	public void onCodeReceived(String code) {
		editLayout.getEditText().setText(code);
		// Moves the cursor after the code, then submits at once without waiting for a tap.
		editLayout.getEditText().setSelection(code.length());
		submitWithCode(mobile, editLayout.getEditText());
	}

	@Override
	protected int getLayoutId() {
		return R.layout.act_login_verification;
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
	public void onDestroy() {
		super.onDestroy();
	}
}
