/*
 * Sets a new password after a safe-code step, reusing the CustomLoginAct screen with two password
 * fields. validateInput checks the entries and returns true only when all checks pass.
 * submitNewPassword sends both entries plus the safeCode extra. onPasswordUpdated closes the
 * screen on success, or stays open with a failure toast.
 */
package com.valleren.zq.login;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.valleren.core.http.HttpCallbackAdapter;
import com.valleren.core.log.LogToast;
import com.valleren.core.manager.AppManager;
import com.valleren.core.widget.view.Topbar;
import com.valleren.util.StringUtil;
import com.valleren.zq.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 *         修改密码界面
 * 
 */
public class ModifyPwd extends CustomLoginAct {
	/**
	 * Null if the screen was opened without extras; it is sent as-is with the new password.
	 */
	private String safeCode;
	private String title = "设置密码";

	@Override
	public void setupViews() {
		rootLayout.setBackgroundResource(R.color.public_bgd);
		newPwdLayout.setIcon(R.color.transparent);
		confirmPwdLayout.setIcon(R.color.transparent);
		newPwdLayout.setEditTextHint("请输入新密码");
		confirmPwdLayout.setEditTextHint("确认新密码");
		newPwdLayout.setPasswordInput();
		confirmPwdLayout.setPasswordInput();
		extraLayout.setVisibility(View.GONE);

		topbar.setVisibility(View.VISIBLE);
		topbar.setTitle(title);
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

	@Override
	protected void initParams(Bundle parms) {
		if (parms != null) {
			safeCode = parms.getString("safeCode");
		}
	}

	@Override
	public void submitNewPassword(HttpCallbackAdapter callback) {
		AccountLoginApi.changePassword(newPwdLayout.getEditText().getText()
				.toString(), confirmPwdLayout.getEditText().getText()
				.toString(), safeCode, callback);
	}

	@Override
	public boolean validateInput() {
		// Checks run in order and stop at the first failure: empty new password, invalid new
		// password, empty confirmation, mismatch. For example, "abc123" against "abc124" fails the
		// last check, shows a toast and clears both fields. Validation compares trimmed text,
		// while submitNewPassword sends the fields' untrimmed text.
		String str1 = newPwdLayout.getEditText().getText().toString().trim();
		String str2 = confirmPwdLayout.getEditText().getText().toString()
				.trim();
		if (StringUtil.isEmpty(str1)) {
			Toast.makeText(context, "请输入新密码", Toast.LENGTH_SHORT).show();
		} else if (!AccountLoginApi.isValidPassword(str1)) {
			Toast.makeText(context, "密码不符合规范", Toast.LENGTH_SHORT).show();
		} else if (StringUtil.isEmpty(str2)) {
			Toast.makeText(context, "请再输人一次密码", Toast.LENGTH_SHORT).show();
		} else if (!str1.equals(str2)) {
			Toast.makeText(context, "两次输入的密码不一样请重新输入！",
					Toast.LENGTH_SHORT).show();
			newPwdLayout.getEditText().setText("");
			confirmPwdLayout.getEditText().setText("");
		} else {
            // This call is made on every passing validation, whatever the server's later reply is.
            AppManager.getInstance().onSwitchAccount(context,"clk_forget_pwd_confirm");

			return true;
		}
		return false;
	}

	@Override
	public void onPasswordUpdated(String s) {
		try {
			JSONObject jsonObject = new JSONObject(s);
			boolean ok = jsonObject.optBoolean("ok");
			String msg = jsonObject.optString("msg");
			// Any reply without ok true, including unparseable text, keeps the screen open with
			// the same failure message.
			if (ok) {
				LogToast.showToast(context, getString(R.string.find_pwd_success));
				finish();
			} else {
				LogToast.showToast(context, getString(R.string.update_pwd_fail));
			}
		} catch (JSONException e) {
			e.printStackTrace();
			LogToast.showToast(context, getString(R.string.update_pwd_fail));
		}
	}
}
