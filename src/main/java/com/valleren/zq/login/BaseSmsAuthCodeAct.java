/*
 * Base for screens that send an SMS code to a phone number and then submit it, with a per-second
 * countdown and automatic pickup of the code from incoming SMS. Sending validates the number, sets
 * codeRequested, resets the countdown and calls the subclass's sendAuthCode. A failed send stops
 * the countdown; the countdown itself starts only through startCountdown. Each tick goes through
 * mHandler, which decrements countSeconds, shows it and reposts smsRunnable until the count drops
 * below zero. initWidgetsAfter registers an SMS receiver whose text extractSmsCode scans, and
 * onRelease unregisters it.
 */
package com.valleren.zq.login;

import android.annotation.SuppressLint;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.EditText;

import com.valleren.core.http.HTTPException;
import com.valleren.core.http.HttpCallbackAdapter;
import com.valleren.core.log.LogToast;
import com.valleren.core.widget.activity.AbsBaseFragmentActivity;
import com.valleren.util.StringUtil;
import com.valleren.zq.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 基础的通过短信验证码来做某项业务的activity， 需要手机，验证码的输入框，并有验证码的倒计时的ui
 */
public abstract class BaseSmsAuthCodeAct extends AbsBaseFragmentActivity {

	/**
	 * 一共要计时的秒数
	 */
	public int totalSeconds = 60;

	/**
	 * 还要计时的秒数
	 */
	private int countSeconds = totalSeconds;

	/**
	 * 是否准备拦截短信并提取验证码，每当请求发送验证码时置为true
	 */
	public boolean codeRequested = false;

	private Runnable smsRunnable = new Runnable() {
		@Override
		public void run() {
			// Each tick is sent as a message rather than run directly, so handleMessage can drop
			// it once the activity is finishing.
			mHandler.sendEmptyMessage(101000);
		}
	};

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(final Message msg) {
			if (isFinishing()) {
				return;
			}
			switch (msg.what) {
			case 101000:
				// Example with totalSeconds 60: the ticks show 59 down to 0, one per second. The
				// tick after 0 reaches -1 and stops, so the reset happens about 61 seconds after
				// startCountdown.
				countSeconds--;
				if (countSeconds >= 0) { // 继续计时
					tickCountdown();
				} else { // 验证码时间到
					stopCountdown();
				}
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Runs the reset hook first, then restores the full count, which the next tick starts from.
	 */
	private void resetCountdown() {
		onCountdownReset();
		countSeconds = totalSeconds;
	}

	private void tickCountdown() {
		showCountdown(countSeconds);
		mHandler.postDelayed(smsRunnable, 1000);
	}

	/**
	 * Only schedules the first tick one second out; the display is first updated by that tick.
	 */
	public void startCountdown() {
		mHandler.postDelayed(smsRunnable, 1000);
	}

	/**
	 * 停止验证码计时
	 */
	public void stopCountdown() {
		// Removing the pending runnable halts the chain, since each tick reposts the next one.
		mHandler.removeCallbacks(smsRunnable);
		resetSendButton();
	}

	/**
	 * 初始化或者重置 恢复初始视图
	 */
	public void resetSendButton() {
		resetCountdownView();
	}

	public void resetCountdownView() {
		onCountdownFinished();
	}

	public void onCountdownFinished() {
	}

	/**
	 * 显示验证码倒计时
	 * @param countSeconds
	 *            ： 剩余秒数
	 */
	public abstract void showCountdown(int countSeconds);

	/**
	 * 重置计时时要做的事情
	 */
	public void onCountdownReset() {
		// Reaches onCountdownStarted through refreshViews, so subclasses can override either
		// level.
		refreshViews();
	}

	public void refreshViews() {
		onCountdownStarted();
	}

	public void onCountdownStarted() {
	}

	/**
	 * 发送验证码；子类需要实现具体请求
	 * 
	 * @param listener
	 */
	public abstract void sendAuthCode(HttpCallbackAdapter listener);

	/**
	 * 验证码发送成功后要做的事情
	 */
	public abstract void onSendSuccess(String result);


	/**
	 * 从用户输入框尝试发送验证码至指定手机
	 */
	public void sendCodeFromInput(final EditText mobileView) {
		// Nothing is sent when validation fails; validateMobile has already shown a toast and
		// focused the field.
		if (validateMobile(mobileView)) {
			codeRequested = true;

			showWaiting();

			resetCountdown();

			sendAuthCode(new HttpCallbackAdapter() {
				@Override
				public void onSuccess(Object msg, String result) {
					onSendSuccess(result);
				}

				@Override
				public void onFailure(Object msg, HTTPException e) {
					dismissLoadingDialogIfShown();
					LogToast.showNetError(mActivity);
					stopCountdown();
				}
			});
		}
	}

	/**
	 * 向给定手机号发送验证码
	 *
	 * @param mobile
	 */
	public void sendCodeToMobile(String mobile) {
		// Same flow as sendCodeFromInput but for a number already in hand; an invalid number is
		// ignored with no message.
		if (AccountLoginApi.isValidMobile(mobile)) {
			codeRequested = true;

			showWaiting();

			resetCountdown();

			sendAuthCode(new HttpCallbackAdapter() {
				@Override
				public void onSuccess(Object msg, String result) {
					onSendSuccess(result);
				}

				@Override
				public void onFailure(Object msg, HTTPException e) {
					dismissLoadingDialogIfShown();
					LogToast.showNetError(mActivity);
					stopCountdown();
				}
			});
		}
	}

	public abstract void submitRequest(HttpCallbackAdapter listener);

	/**
	 * 用户点击输入手机，验证码后， 提交后所做的业务
	 * 
	 * @param mobileView
	 * @param codeView
	 */
	public void verifyAndSubmit(EditText mobileView, final EditText codeView) {
		// Both checks must pass. The countdown is stopped only after a successful submit and keeps
		// running on failure.
		if (validateMobile(mobileView) && verifyAuthCode(codeView)) {
			showWaiting();
			submitRequest(new HttpCallbackAdapter() {
				@Override
				public void onFailure(Object msg, HTTPException e) {
					dismissLoadingDialogIfShown();
					LogToast.showToast(mActivity,getString(R.string.net_error));
				}

				@Override
				public void onSuccess(Object msg, String text) {
					stopCountdown();
					onSubmitResponse(text);
				}
			});
		}
	}

	/**
	 * 校验验证码输入框后提交
	 *
	 * @param autoCode
	 * @param codeView
	 */
	public void submitWithCode(String autoCode, final EditText codeView) {
		// Unlike verifyAndSubmit, this does not recheck the phone number.
		if (verifyAuthCode(codeView)) {
            showWaiting();
            submitRequest(new HttpCallbackAdapter() {
                @Override
                public void onFailure(Object msg, HTTPException e) {
                    dismissLoadingDialogIfShown();
					LogToast.showToast(mActivity,getString(R.string.net_error));
                }

                @Override
                public void onSuccess(Object msg, String text) {
                    stopCountdown();
                    onSubmitResponse(text);
                }
            });


		}
	}

	@Override
	protected void initParams(Bundle bundle) {

	}

	@Override
	protected void onAfterCreate(boolean savedInstanceStat) {

	}

	/**
	 * 校验验证码输入框不为空
	 *
	 * @param codeView
	 * @return
	 */
	public boolean verifyAuthCode(EditText codeView) {
		if (codeView == null) {
			LogToast.logError("login",
					"BaseSmsAuthCodeAct verifiAuthCode editText is null");
			return false;
		}

		// Only emptiness is checked here.
		String authCode = codeView.getText().toString();

		if (StringUtil.isEmpty(authCode)) {
			LogToast.showToast(mActivity, "验证码不能为空");
			codeView.requestFocus();
			return false;
		}
		return true;
	}

	/**
	 * 验证手机号是否符合格式
	 *
	 * @param userView
	 * @return
	 */
	public boolean validateMobile(EditText userView) {
		if (userView == null) {
			LogToast.logError("login",
					"BaseSmsAuthCodeAct verifiMobile editText is null");
			return false;
		}

		String user = userView.getText().toString();

		// An empty number and a malformed one get different messages, and both return focus to the
		// field.
		if (StringUtil.isEmpty(user)) {
			LogToast.showToast(mActivity, "请输入手机号");
			userView.requestFocus();
			return false;
		} else if (!AccountLoginApi.isValidMobile(user)) {
			showToastRes(R.string.moible_noncompliant);
			userView.requestFocus();
			return false;
		}
		return true;
	}

	/**
	 * Hands the submit reply on to onVerifyResult.
	 *
	 * @param test the reply text
	 */
	public void onSubmitResponse(String test) {
		onVerifyResult(test);
	}

	public void onVerifyResult(String result) {
		onVerifyResponse(result);
	}

	public void onVerifyResponse(String result) {
	}

	private SmsCodeReceiver smsReceiver;

	/**
	 * 收到短信回调的验证码
	 */
	public abstract void onCodeReceived(String code);
	/**
	 * 从短信文字中提取验证码
	 *
	 * @param msg
	 */
	public void extractSmsCode(String msg) {
		try {
            if(codeRequested){
                // The text must mention the app name and the code keyword, and is scanned only
                // after a send was requested. Every run of four to six digits is matched and the
                // last one wins; a message with 1234 then 583920 yields 583920.
                if (msg.contains(mActivity.getString(R.string.app_name)) && msg.contains("验证码")) {

                    Matcher matcher = Pattern.compile("[0-9]{4,6}").matcher(msg);

                    String code = "";

                    while (matcher.find()) {
                        code = matcher.group(0);
                        LogToast.logDebug("sms", "find code " + code);
                    }
                    if (StringUtil.isNotEmpty(code)) {
                        onCodeReceived(code);
                    }
                }
            }
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void initWidgetsAfter() {
		// Listens for the SMS broadcast; onRelease must balance this registration.
		smsReceiver = new SmsCodeReceiver(mActivity,
				new SmsCodeReceiver.SmsCodeListener() {

					@Override
					public void onCodeReceived(String msg) {
						extractSmsCode(msg);
					}
				});
		registerReceiver(smsReceiver, new IntentFilter(
				"android.provider.Telephony.SMS_RECEIVED"));
	}

	@Override
	public void onRelease() {
		unregisterReceiver(smsReceiver);
	}
}
