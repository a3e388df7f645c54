/*
 * Verifies the user's saved unlock gesture and routes onward on success. initParams reads the
 * caller's type and the saved gesture from WalletPrefs, and setupViews hands that gesture to the
 * lock view as the answer and reacts to its match callbacks. A correct gesture opens the next
 * screen chosen by type and closes this one, and each wrong try shows the tries left. Passing the
 * failure limit closes the page. The forget link instead checks the stored trade password and, if
 * it matches, opens gesture editing in mode 5.
 */
package com.valleren.zq.wallet;

import android.os.Bundle;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.TextView;

import com.valleren.core.widget.activity.AbsBaseFragmentActivity;
import com.valleren.core.widget.view.LXDialog_Deprecated;
import com.valleren.core.widget.view.Topbar;
import com.valleren.util.StringUtil;
import com.valleren.zq.R;

/**
 * 验证手势密码页面
 *
 */
public class GestureVerifyActivity extends AbsBaseFragmentActivity {
	private Topbar topbar;
	private TextView desc;// 描述文字
	private TextView forgetView;// 忘记密码?
	private GestureLockViewGroup gestureLockGroup;// 手势解锁view
	/**
	 * Stays empty until initParams loads it, and setupViews passes it to the lock view as the
	 * expected gesture.
	 */
	private String answer = "";// 已保存的手势内容
	/**
	 * Comes from the caller's bundle and stays 0 when no bundle is given; type 0 on a match only
	 * closes the page.
	 */
	private int type = 0;
	LXDialog_Deprecated dialog;
	String inputPassword = "";

	@Override
	protected void initParams(Bundle params) {
		if (params != null) {
			type = params.getInt("type");
		}
		this.answer = WalletPrefs.getGestureDetails(this.context);
	}

	@Override
	protected void initViews(View view) {
		topbar = (Topbar) findView(R.id.topbar);
		desc = (TextView) findView(R.id.tv_desc);
		forgetView = (TextView) findView(R.id.tv_forget);
		gestureLockGroup = (GestureLockViewGroup) findView(R.id.id_gestureLockViewGroup);
		setupViews();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.act_wallet_gesture_verify;
	}

	private void setupViews() {
		topbar.setTitle("手势密码");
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
		// Reads answer, so initParams must already have loaded it.
		gestureLockGroup.setAnswer(answer);
		gestureLockGroup.setPathVisible(false);
		// Five wrong tries trigger onUnmatchedExceedBoundary below.
		gestureLockGroup.setUnMatchExceedBoundary(5);
		gestureLockGroup.setOnGestureLockViewListener(new GestureLockViewGroup.OnGestureLockViewListener() {
			@Override
			public void onFirstSetPassword(boolean matched) {

			}

			@Override
			public void onGestureEvent(boolean matched) {
				if (matched) {
					// Type 4 reopens gesture editing with 4 and type 7 opens the wallet home; any
					// other type only finishes.
					if (type == 4) {
						WalletNavigator.openGestureEdit(context, 4);
					} else if (type == 7) {

						WalletNavigator.openWalletHome(context);
					}
					finish();
				} else {

					// Builds the text from the count the lock view reports, e.g. a count of 3
					// shows 手势错误，还剩3次.
					desc.setText("手势错误，还剩" + gestureLockGroup.getmTryTimes() + "次");
				}
			}

			@Override
			public void onBlockSelected(int id) {
			}

			@Override
			public void onUnmatchedExceedBoundary() {
				showToast("错误5次...");
				finish();
			}
		});
		forgetView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPasswordDialog();

			}
		});

	}

	private void showPasswordDialog() {
		dialog = new LXDialog_Deprecated(context, "验证交易密码", "请输入交易密码.");
		dialog.getEditText().setVisibility(View.VISIBLE);
		dialog.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
		dialog.getEditText().setTransformationMethod(
				new PasswordTransformationMethod());
		dialog.setListener(new LXDialog_Deprecated.DialogListener() {
			@Override
			public void onPositive() {
				inputPassword = dialog.getInput();
				if (StringUtil.isEmpty(inputPassword)) {
					showToast("请输入密码");
				} else {
					// Compares the typed number with the stored trade password exactly; on a match
					// the page is replaced by gesture editing in mode 5, otherwise only a toast is
					// shown.
					String oldDealPass = WalletPrefs.getDealPwd(context);
					if (inputPassword.equals(oldDealPass)) {
						WalletNavigator.openGestureEdit(context, 5);
						finish();
					} else {
						showToast("密码不正确");
					}
				}

			}

			@Override
			public void onNegative() {

			}
		});
		dialog.show();
	}
}
