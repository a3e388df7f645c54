/*
 * Runs an image-captcha check for a password passed in the intent extra "password". The captcha
 * picture is downloaded on a worker thread, and the result goes back to imageHandler as message
 * 1001 (the drawable) or 1002 (failure). The imageLoading flag blocks a second download until the
 * handler has processed the first. Submitting sends the password and typed code to
 * PasswordVerifier. handleVerifyResult then closes the screen on success, reloads the picture on
 * code -3, and otherwise shows the server message and closes.
 */
package com.valleren.zq.login;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.valleren.core.config.ServerConfig;
import com.valleren.core.http.HTTPException;
import com.valleren.core.http.HttpCallback;
import com.valleren.core.log.LogToast;
import com.valleren.core.widget.activity.AbsBaseFragmentActivity;
import com.valleren.core.widget.session.BaseApplication;
import com.valleren.core.widget.view.Topbar;
import com.valleren.plugin.location.PasswordVerifier;
import com.valleren.util.StringUtil;
import com.valleren.zq.R;

import java.io.InputStream;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class PwdAuthCodeAct extends AbsBaseFragmentActivity {

	private EditText authCodeEdit;
	private ImageView authCodeImage;
	private String password;

	private void initViews() {
		Topbar topbar = (Topbar) findView(R.id.topbar);
		topbar.setTitle("验证");
		topbar.setTexts("", "", getResources().getString(R.string.ok));
		// The right-hand slot carries the OK label, but its handler only closes the screen;
		// verifyAuthCode is bound to the left click.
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
				verifyAuthCode();
			}
		});

		authCodeEdit = (EditText) findView(R.id.edit);
		authCodeImage = (ImageView) findView(R.id.image);

		TextView hintText = (TextView) findView(R.id.hintText);
		// Tapping the hint fetches a fresh picture; the tap is ignored while a download is still
		// running.
		hintText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				loadAuthCodeImage();
			}
		});
		loadAuthCodeImage();
	}

	/**
	 * Set on the UI thread in loadAuthCodeImage and cleared only inside imageHandler, so this path
	 * starts at most one download at a time.
	 */
	private boolean imageLoading = false;

	@SuppressLint("HandlerLeak")
	private Handler imageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1001:
				Drawable drawable = (Drawable) msg.obj;
				authCodeImage.setImageDrawable(drawable);
				imageLoading=false;
				break;
			case 1002:
				authCodeImage.setImageResource(R.drawable.login_authocode_image_fail);
				imageLoading=false;
				break;
			}
			super.handleMessage(msg);
		}
	};

	private void loadAuthCodeImage() {
		if(imageLoading) return;
		imageLoading=true;
		final String codeUrl = ServerConfig.baseUrlWithSlash + "account/getRandomImageByAid?apiCode=" + BaseApplication.getInstance().getApiCode2();
		Log.v("login", "downAuthCode codeUrl=" + codeUrl);
		// The download runs off the main thread because Android forbids network I/O on it; only
		// the Handler touches views.
		new Thread(new Runnable() {
			@Override
			public void run() {
				Drawable drawable = downloadAuthImage(codeUrl);
				if (null != drawable) {
					imageHandler.obtainMessage(1001, drawable).sendToTarget();
				} else {
					imageHandler.obtainMessage(1002).sendToTarget();
				}
			}
		}).start();
	}

	public void verifyAuthCode() {
		String code =authCodeEdit.getText().toString();
		// An empty code shows a toast and never reaches the network.
		if (StringUtil.isEmpty(code)) {
			showToastRes(R.string.authritycode_cant_empty);
		} else {
			// The waiting dialog is dismissed in both callbacks, so it closes whether the request
			// succeeds or fails.
			showWaiting();
			PasswordVerifier.verifyPassword(password, code, new HttpCallback() {
				@Override
				public void onSuccess(Object tag, String strResult) {
					dismissLoadingDialogIfShown();
					handleVerifyResult(strResult);
				}

				@Override
				public void onFailure(Object taskTag, HTTPException e) {
					dismissLoadingDialogIfShown();
					showToastRes(R.string.net_error);
				}

			});
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.act_login_authcode;
	}

	@Override
	protected void initParams(Bundle bundle) {
		// Read once at setup; if the extra is absent, password is null when it is sent for
		// verification.
		password = getIntent().getStringExtra("password");
	}

	@Override
	protected void initViews(View parent) {
		initViews();
	}

	public void handleVerifyResult(String results) {
		try {
			JSONObject root = new JSONObject(results);
			// The opt getters default missing keys, so a reply of {} gives ok false and code 0;
			// that shows an empty message and closes the screen.
			boolean ok = root.optBoolean("ok");
			String msg = root.optString("msg");
			long code = root.optLong("code");
			if (ok) {
				showToast("验证成功");
				finish();
			} else {
				// Code -3 keeps the screen open, clears the input and fetches a new picture so the
				// user can retry.
				if (code == -3) {
					authCodeEdit.setText("");
					loadAuthCodeImage();
					LogToast.showToast(context, getString(R.string.login_authcode_error));
				} else {
					showToast(msg);
					finish();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			showToastRes(R.string.unkonw_error);
		}
	}

	/**
	 * Returns null for an empty URL, a null stream or any exception, and the caller turns null
	 * into message 1002.
	 */
	public Drawable downloadAuthImage(String imageUrl) {
		Drawable d = null;
		InputStream is = null;

		if (StringUtil.isEmpty(imageUrl)) {
			return null;
		}

		try {
			URL m = new URL(imageUrl);
			is = (InputStream) m.getContent();
			if (null != is) {
				d = Drawable.createFromStream(is, "src");
				is.close();
			} else {
				return null;
			}

		} catch (Exception e) {
			return null;
		}

		return d;
	}
}
