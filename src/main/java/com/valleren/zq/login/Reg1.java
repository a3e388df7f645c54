/*
 * Drives a two-step phone registration screen by overriding the hooks of BaseSmsAuthCodeAct. The
 * authCodeSent flag selects the step. While it is false, the next button sends an SMS code for the
 * typed mobile number. Once a send reply returns ok, the flag turns true, the view fades to the
 * code input and a countdown starts. The next button then verifies and submits, and a successful
 * verify opens Reg2 with the mobile number and the server's safeCode. Back and the top-left image
 * return to the mobile step when a code was sent; otherwise they close the screen.
 */
package com.valleren.zq.login;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.valleren.core.http.HttpCallbackAdapter;
import com.valleren.core.manager.AppManager;
import com.valleren.util.StringUtil;
import com.valleren.zq.R;

import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class Reg1 extends BaseSmsAuthCodeAct {


	private LoginTopbar topbar;
	private TextView agreeText;
	private Button nextButton;
	private TextView sendCodeText;
	private ImageView logoImage;
	private TextView hintText;
	private TextView loginText;
	private LoginEditLayout authCodeLayout;
	private LoginEditLayout mobileLayout;
	private LXauthBottomLayout bottomLayout;
	/**
	 * Becomes true only after an ok send reply and is cleared by animateToMobileInput. It picks
	 * the next-button action, the back behaviour and the analytics event for the agreement link.
	 */
	private boolean authCodeSent = false;

	public void tickCountdown() {

	}

	@Override
	public void sendAuthCode(HttpCallbackAdapter cb) {
		// The mobile number is read from the field at send time.
		AccountLoginApi.sendRegisterSafeCode(mobileLayout.getEditText().getText().toString(), cb);
	}

	@Override
	public void showCountdown(int sec) {
		// With sec = 60, the format puts 60 into the resend label. The label stays disabled until
		// onCountdownFinished enables it again.
		sendCodeText.setText(String.format(getString(R.string.resend_authcode_not_line), sec));
		sendCodeText.setEnabled(false);
	}

	@Override
	public boolean validateMobile(EditText et) {

		String mobile = et.getText().toString();
		// Emptiness is checked first, so an empty field shows the input prompt rather than the
		// format error; focus is moved only in the empty case.
		if (StringUtil.isEmpty(mobile)) { // 手机号为空
			showToastRes(R.string.input_mobile);
			mobileLayout.getEditText().requestFocus();
		} else if (!AccountLoginApi.isValidMobile(mobile)) { // 手机号不符合规范
			showToastRes(R.string.moible_noncompliant);
		} else
			return true;
		return false;
	}

	@Override
	public boolean verifyAuthCode(EditText codeEdit) {
		String code = codeEdit.getText().toString();
		// Checks only that the code is not empty; whether it is correct is left to the server.
		if (StringUtil.isEmpty(code)) {
			showToastRes(R.string.authritycode_cant_empty);
			authCodeLayout.getEditText().requestFocus();
			return false;
		}
		return true;
	}

	@Override
	public void submitRequest(HttpCallbackAdapter cb) {
		String mobile = mobileLayout.getEditText().getText().toString();
		String code = authCodeLayout.getEditText().getText().toString();
		AccountLoginApi.confirmRegisterSafeCode(context, mobile, code, cb);
	}

	@Override
	public void onVerifyResult(String strResult) {
		// The dialog is dismissed before parsing, so it also closes when the reply is not valid
		// JSON.
		dismissLoadingDialogIfShown();
		try {
			JSONObject root = new JSONObject(strResult);
			boolean ok = root.optBoolean("ok");
			String msg = root.optString("msg");
			if (ok) {
				stopCountdown();
				JSONObject data = root.optJSONObject("data");
				gotoReg2(data.optString("safeCode"));
			} else {
				// On a rejected code, the field is cleared and codeRequested reset while the
				// screen stays on the code step.
				showToast(msg);
				authCodeLayout.getEditText().setText("");
				codeRequested = false;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			showToastRes(R.string.reg_info_error);
		}

	}

	@Override
	public void onSendSuccess(String strResult) {
		dismissLoadingDialogIfShown();
		try {
			String mobile = mobileLayout.getEditText().getText().toString();
			JSONObject root = new JSONObject(strResult);
			boolean ok = root.optBoolean("ok");
			long code = root.optLong("code");
			String msg = root.optString("msg");
			if (ok) {
				// On success: set the step flag, start the fade to the code input, start the
				// countdown, then confirm with a toast.
				authCodeSent = true;
				animateToCodeInput();
				startCountdown();
				showToastRes(R.string.authcode_sended);
			} else {
				// A failed or unparsable send reply stops the countdown so the user can request
				// again.
				stopCountdown();
				showToast(msg);
			}
		} catch (JSONException e) {
			showToastRes(R.string.reg_info_error);
			stopCountdown();
		}
	}

	@Override
	public void onCodeReceived(String code) {
		// Moves the cursor to the end of the filled code, then submits at once without a button
		// tap.
		authCodeLayout.getEditText().setText(code);
		authCodeLayout.getEditText().setSelection(code.length());
		verifyAndSubmit(mobileLayout.getEditText(), authCodeLayout.getEditText());
	}

	@Override
	public void onCountdownFinished() {
		sendCodeText.setText(R.string.send_authcode);
		sendCodeText.setEnabled(true);
	}

	@Override
	public void onCountdownStarted() {

	}

	public void resetCountdown() {
		// Clears the field icons, sets the code hint, hides the topbar right text and builds the
		// agreement link; initViews calls this before wiring the listeners.
		authCodeLayout.setIcon(R.color.transparent);
		mobileLayout.setIcon(R.color.transparent);
		authCodeLayout.getEditText().setHint(R.string.input_authcode_hint);
		topbar.getRightText().setVisibility(View.INVISIBLE);
		setupAgreementText();
		initPlaceholder();
	}

	@Override
	protected void initViews(View parent) {
		topbar = (LoginTopbar) findView(R.id.cv_topbar);
		agreeText = (TextView) findView(R.id.tv_agree);
		nextButton = (Button) findView(R.id.regGoon);
		sendCodeText = (TextView) findView(R.id.tv_show);
		logoImage = (ImageView) findView(R.id.iv_logo);
		hintText = (TextView) findView(R.id.tv_hite);
		loginText = (TextView) findView(R.id.tv_login);
		authCodeLayout = (LoginEditLayout) findView(R.id.cv_single_authcode);
		mobileLayout = (LoginEditLayout) findView(R.id.cv_single_mobile);
		bottomLayout = (LXauthBottomLayout) findView(R.id.login_reg_auth_layout);
		resetCountdown();
		setupClickListeners();
		tickCountdown();

	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void animateToCodeInput() {
		// Both fades run together for 1000 ms. The listener is added after start(), but it still
		// gets the end event, which comes on a later frame, and showCodeInput then swaps the
		// visible views.
		AnimatorSet set = new AnimatorSet();
		ObjectAnimator fadeOut = ObjectAnimator.ofFloat(hintText, "alpha", 1f, 0f);
		fadeOut.setInterpolator(new AccelerateInterpolator());
		fadeOut.setDuration(1000);
		ObjectAnimator fadeIn = ObjectAnimator.ofFloat(sendCodeText, "alpha", 0f, 1f);
		fadeIn.setInterpolator(new AccelerateInterpolator());
		fadeIn.setDuration(1000);
		set.play(fadeOut).with(fadeIn);
		set.start();
		set.addListener(new AnimatorListenerAdapter() {
			public void onAnimationEnd(Animator animation) {
				showCodeInput();
				super.onAnimationEnd(animation);
			};
		});
	}

	private void showCodeInput() {
		hintText.setVisibility(View.GONE);
		authCodeLayout.setVisibility(View.VISIBLE);
		sendCodeText.setVisibility(View.VISIBLE);
		logoImage.setImageResource(R.drawable.icon_reg_code);
		// A placeholder label, disabled until showCountdown replaces its text.
		sendCodeText.setText("正在获取...");
		sendCodeText.setEnabled(false);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void animateToMobileInput() {
		// The flag is cleared and the countdown stopped before the fade begins, so the screen
		// counts as the mobile step during the animation.
		authCodeSent = false;
		stopCountdown();
		AnimatorSet set = new AnimatorSet();
		ObjectAnimator fadeOut = ObjectAnimator.ofFloat(sendCodeText, "alpha", 1f, 0f);
		fadeOut.setInterpolator(new AccelerateInterpolator());
		fadeOut.setDuration(1000);
		ObjectAnimator fadeIn = ObjectAnimator.ofFloat(hintText, "alpha", 0f, 1f);
		fadeIn.setInterpolator(new AccelerateInterpolator());
		fadeIn.setDuration(1000);

		set.play(fadeOut).with(fadeIn);
		set.start();
		set.addListener(new AnimatorListenerAdapter() {
			public void onAnimationEnd(Animator animation) {
				showMobileInput();
				super.onAnimationEnd(animation);
			};
		});
	}

	private void showMobileInput() {
		hintText.setVisibility(View.VISIBLE);
		authCodeLayout.setVisibility(View.GONE);
		logoImage.setImageResource(R.drawable.icon_reg_phone);
		sendCodeText.setVisibility(View.GONE);
		sendCodeText.setText("");
		// Cleared so that returning to the mobile step starts without a pending request flag.
		codeRequested = false;
	}

	@Override
	public void onBackPressed() {
		// Same rule as the top-left image: step back if a code was sent, otherwise close.
		if (authCodeSent) {
			animateToMobileInput();
		} else
			finish();
	}

	private void gotoReg2(String code) {
		Intent intent = new Intent(context, Reg2.class);
		intent.putExtra("intent_arg_reg_mobile", mobileLayout.getEditText().getText().toString());
		// The safeCode from the verify reply is passed on, not the SMS code the user typed; this
		// screen is not finished, so it stays below Reg2.
		intent.putExtra("intent_arg_reg_authcode", code);

		startActivity(intent);
	}

	public void setupClickListeners() {
		topbar.getLeftImg().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (authCodeSent) {
					animateToMobileInput();
				} else
					finish();
			}
		});

		mobileLayout.getEditText().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});

		authCodeLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
			}
		});
		loginText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(context, LoginDlg.class));
				finish();
			}
		});

		nextButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Logs a click event through onSwitchAccount with a step-specific name, then sends
				// the code or verifies, according to the current step.
				if (!authCodeSent) { // 第一步进行时
					AppManager.getInstance().onSwitchAccount(context, "clk_register_edit_phone_next");
					sendCodeFromInput(mobileLayout.getEditText());
				} else {
					AppManager.getInstance().onSwitchAccount(context, "clk_register_authcode_next");
					verifyAndSubmit(mobileLayout.getEditText(), authCodeLayout.getEditText());
				}
			}
		});

		sendCodeText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppManager.getInstance().onSwitchAccount(context, "clk_register_authcode_again");
				// Marks the request as a resend before sending.
				codeRequested = true;
				sendCodeFromInput(mobileLayout.getEditText());
			}
		});

	}

	private void initPlaceholder() {

	}

	//设置文案
	public void setupAgreementText() {
		String text = "点击\"下一步\"即表示您同意《" + "用户许可协议" + "》";
		try {

			SpannableString ss = new SpannableString(text);
			ClickableSpan clickSpan = new ClickableSpan() {

				@Override
				public void onClick(View widget) {
					if (authCodeSent) {
						AppManager.getInstance().onSwitchAccount(context, "clk_register_authcode_user_agreement");
					} else {
						AppManager.getInstance().onSwitchAccount(context, "clk_register_user_agreement");
					}
					showTermsDialog();
				}

				@Override
				public void updateDrawState(TextPaint ds) {
					super.updateDrawState(ds);
					ds.setColor(getResources().getColor(R.color.public_txt_color_222222));
					ds.setUnderlineText(true);
				}
			};
			// Both indices find the same phrase, so the span runs from start to end plus its
			// length. In this text, start = end = 14, so the span covers [14, 20): the six
			// characters of the phrase, without the closing bracket.
			int start = text.indexOf("用户许可协议");
			int end = text.indexOf("用户许可协议");
			ss.setSpan(clickSpan, start, end + "用户许可协议".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			// A transparent highlight avoids a coloured background on tap, and LinkMovementMethod
			// is what lets the ClickableSpan receive clicks.
			agreeText.setHighlightColor(getResources().getColor(R.color.transparent));
			agreeText.setMovementMethod(LinkMovementMethod.getInstance());
			agreeText.setText(ss);
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure falls back to the plain text with no link.
			agreeText.setText(text);
		}

	}

	private void showTermsDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// If the asset cannot be read, the dialog shows an empty message.
		String readAssetText = readAssetText("terms_of_service.txt");
		builder.setMessage(readAssetText);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {

			}
		});
		builder.show();
	}

	public String readAssetText(String assetFileName) {
		// Returns an empty string on any failure; otherwise the buffer is sized by available(),
		// filled by one read call and decoded as UTF-8.
		String ret = "";
		try {
			InputStream is = getResources().getAssets().open(assetFileName);
			int size = is.available();
			byte[] buffer = new byte[size];
			is.read(buffer);
			ret = new String(buffer, "UTF-8");
			is.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.act_login_reg_1;
	}

	@Override
	public void onDestroy() {
		// Releases the bottom layout before the base teardown, skipping it when the view was never
		// assigned.
		if (bottomLayout != null) {
			bottomLayout.release();
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

}
