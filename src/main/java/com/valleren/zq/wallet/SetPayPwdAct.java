/*
 * Sets a payment password by having it entered twice on an on-screen keypad and saving it when
 * both entries match. The type read in initParams picks the title, and type together with stage
 * picks the hint. PayPsdInputView reports a first entry, a match or a mismatch, and these
 * callbacks move stage between 0 and 1. A match saves the password through WalletPrefs, posts a
 * success intent on the event bus and finishes. The system soft keyboard is suppressed so that
 * only VirtualKeyboardView fills the input.
 */
package com.valleren.zq.wallet;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.valleren.core.widget.activity.AbsBaseFragmentActivity;
import com.valleren.core.widget.view.Topbar;
import com.valleren.plugin.widget.view.PayPsdInputView;
import com.valleren.plugin.widget.view.VirtualKeyboardView;
import com.valleren.zq.R;

import java.lang.reflect.Method;

//设置支付密码
public class SetPayPwdAct extends AbsBaseFragmentActivity implements View.OnClickListener {

	private Topbar topbar;
	private TextView descView;
	private PayPsdInputView psdInput;
	private VirtualKeyboardView keyboard;

	private String titleText = "";
	private String hintText = "";

	/**
	 * Flips to 1 after the first entry and back to 0 on a mismatch; getHintText reads it.
	 */
	private int stage = 0;// 0，第一次输入，1第二次输入
	// 0 设置支付密码、 1修改交易密码、 2忘记交易密码 、 3,4,5手势密码,6 开启指纹支付
	private int type = 0;

	@Override
	protected void initParams(Bundle params) {
		if (params != null) {
			// getInt returns 0 when the key is missing, so a bundle without "type" gives the
			// set-password mode.
			type = params.getInt("type");
		}
	}

	private void initLoadingView() {
		// On API 10 or lower the input type is cleared. On newer levels soft input is hidden and
		// setShowSoftInputOnFocus(false) is called by reflection; a failure there is printed and
		// ignored.
		if (Build.VERSION.SDK_INT <= 10) {// API 10 及以下直接禁用输入法
			psdInput.setInputType(InputType.TYPE_NULL);
		} else {
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			try {
				Class<EditText> clazz = EditText.class;
				Method setShowSoftInputOnFocus = clazz.getMethod("setShowSoftInputOnFocus", boolean.class);
				setShowSoftInputOnFocus.setAccessible(true);
				setShowSoftInputOnFocus.invoke(psdInput, false);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		psdInput.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				keyboard.show();
			}
		});
		keyboard.setInputView(psdInput);
		keyboard.setListener(new VirtualKeyboardView.KeyInputListener() {
			@Override
			public void onKeyInput(String pPassword) {
				// The keypad sends the whole password string, which replaces the text, and the
				// cursor is then moved to its end.
				psdInput.setText(pPassword);
				// 方法直接设定光标位置，到输入框的末尾
				Editable editable = psdInput.getText();
				int editableSize = editable.length();
				psdInput.setSelection(editableSize);
			}
		});
	}

	/**
	 * A type outside 0 to 6 leaves titleText at its earlier value, "" at first, so the title is
	 * empty.
	 */
	private String getTitleText() {
		if (type == 0) {
			titleText = "设置交易密码";
		} else if (type == 1) {
			titleText = "修改交易密码";
		} else if (type == 2) {
			titleText = "忘记密码";
		} else if (type == 3) {
			titleText = "开启手势密码";
		} else if (type == 4) {
			titleText = "修改手势密码";
		} else if (type == 5) {
			titleText = "忘记手势密码";
		} else if (type == 6) {
			titleText = "开启指纹支付";
		}
		return titleText;
	}

	/**
	 * Type 1 and every type from 3 upward share the new-password hints.
	 */
	private String getHintText() {
		if (type == 0) {
			hintText = stage == 0 ? "为了您的资金安全，请设置交易密码" : "请再次输入";
		} else if (type == 1) {
			hintText = stage == 0 ? "请输入新密码" : "请再次输入新密码";
		} else if (type == 2) {
			hintText = stage == 0 ? "请设置交易密码" : "请再次输入";
		} else {
			hintText = stage == 0 ? "请输入新密码" : "请再次输入新密码";
		}
		return hintText;
	}

	@Override
	protected void initViews(View mRootView) {
		topbar = (Topbar) findView(R.id.topbar);
		descView = (TextView) findView(R.id.tv_desc);
		psdInput = (PayPsdInputView) findView(R.id.psdView);
		keyboard = (VirtualKeyboardView) findView(R.id.virtualKeyboardView);

		descView.setText(getHintText());
		topbar.setTitle(getTitleText());
		topbar.setupButtons(0, 0, 0);
		topbar.setTexts("", "", "");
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

		// An empty compare value means a first entry is expected. onFirstInput stores that entry
		// as the compare value and clears the box. onMismatch resets the compare value to "" and
		// stage to 0, so the user starts over.
		psdInput.setComparePassword("", new PayPsdInputView.PasswordListener() {
			@Override
			public void onMismatch() {
				showToast("两次密码输入不同");
				psdInput.setmComparePassword("");
				psdInput.setText("");
				stage = 0;
				descView.setText(getHintText());
			}

			@Override
			public void onFirstInput(String payPsd) {
				psdInput.setmComparePassword(payPsd);
				psdInput.setText("");
				stage = 1;
				descView.setText(getHintText());
			}

			@Override
			public void onMatch(String password) {
				// The password is saved before the event is posted and the screen finishes, so
				// listeners see the stored value.
				WalletPrefs.saveDealPwd(context, password);
				// 设置成功通知UI刷新
				Intent intent = new Intent("com.valleren.zq.set.pay.success");
				eventBus.post(intent);
				finish();
			}
		});

		initLoadingView();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.act_wallet_set_pay_pwd;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.psdView) {
		}
	}
}
