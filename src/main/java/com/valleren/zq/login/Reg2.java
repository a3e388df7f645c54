/*
 * Second registration screen: it takes the mobile number, password and auth code from the previous
 * step, collects a nickname, a gender and an optional avatar, registers the account and then logs
 * in with the same credentials. Submission runs as a chain of callbacks. The form is validated,
 * the avatar is uploaded if one was picked, regMobile is called with the uploaded or default
 * avatar path, and a successful reply leads to a login that saves the account and opens Reg3.
 * Picking an avatar is a round trip through two activities: the photo picker returns a path, which
 * is sent to the square cropper, and the cropper's result becomes avatarPath. Fields such as
 * password, gender and avatarUrl are shared state that listeners and callbacks write and that is
 * read when the requests are built.
 */
package com.valleren.zq.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.text.method.SingleLineTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioGroup;

import com.flaviofaria.kenburnsview.KenBurnsView;
import com.valleren.core.http.HTTPException;
import com.valleren.core.http.HttpCallback;
import com.valleren.core.http.HttpCallbackAdapter;
import com.valleren.core.http.HttpRequest;
import com.valleren.core.log.LogToast;
import com.valleren.core.manager.AppManager;
import com.valleren.core.widget.activity.AbsBaseFragmentActivity;
import com.valleren.core.widget.view.image.CircularImage;
import com.valleren.plugin.widget.view.clipview.ClipImageAct;
import com.valleren.plugin.widget.view.selectphoto.widget.PicSelectAct;
import com.valleren.util.ImageLoader;
import com.valleren.util.ImageUrls;
import com.valleren.util.JsonUtils;
import com.valleren.util.StringUtil;
import com.valleren.util.TempConfig;
import com.valleren.zq.R;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册第二步
 *
 */
public class Reg2 extends AbsBaseFragmentActivity {

	private LoginEditLayout nicknameLayout;// 昵称
	private LoginEditLayout passwordLayout;// 密码

	private LoginTopbar topbar;
	private KenBurnsView backgroundView;

	private CircularImage avatarView;// 头像
	private ImageView addAvatarButton;// 添加头像按钮
	private RadioGroup genderGroup;
	private Button submitButton;// 提交

	// 传递过来的
	private String mobile;
	private String password;
	private String authCode;

	// 头像地址
	private String avatarPath;

	// 性别，默认是1,2:女
	private int gender = 1;

	// 昵称
	private String nickname;

	// 头像url
	private String avatarUrl = "";

	/**
	 * Server-relative avatar path that is sent to regMobile when no avatar was picked, in place of
	 * an uploaded file path.
	 */
	private String defaultAvatarUrl = "/upload/common/male_DefaultLogo_1.png";

	/**
	 * Fills the password field from the password extra when one was passed. The field cannot be
	 * edited here; only its masking can be toggled.
	 */
	private void setupViews() {
		nicknameLayout.setIcon(R.color.transparent);
		nicknameLayout.getEditText().setHint("");
		nicknameLayout.getEditText().setInputType(InputType.TYPE_CLASS_TEXT);

		passwordLayout.setIcon(R.color.transparent);
		passwordLayout.getEditText().setHint("");
		passwordLayout.setRightImg(R.drawable.login_icon_reg_hide_pwd);
		passwordLayout.disableEditing();

		if (StringUtil.isNotEmpty(password)) {
			passwordLayout.getEditText().setText(password);
		}

		// The right text of the top bar is hidden but keeps its space, because it is set INVISIBLE
		// and not GONE.
		topbar.getRightText().setVisibility(View.INVISIBLE);

		topbar.getLeftImg().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	/**
	 * Opens ClipImageAct on path with a fixed 1:1 aspect. When a fragment is given, the result
	 * goes to that fragment; otherwise it goes to the activity. Reg2 calls this with no fragment
	 * and request code 7012, which onActivityResult treats as a crop result.
	 */
	public static void startClipActivity(Activity activity,
			Fragment fragment, String path, int requestCode) {
		Intent intent = new Intent(activity, ClipImageAct.class);
		intent.putExtra("image-path", path);
		intent.putExtra("scale", true);
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		if (fragment != null) {
			fragment.startActivityForResult(intent, requestCode);
		} else {
			activity.startActivityForResult(intent, requestCode);
		}

	}

	/**
	 * Opens the third step without finishing this screen, so Reg2 stays on the back stack.
	 */
	private void gotoRegister3() {

		Intent intent = new Intent();
		intent.setClass(context, Reg3.class);
		startActivity(intent);
	}

	private void bindListeners() {
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Runs before submitForm on every click, including clicks that then fail
				// validation.
				AppManager.getInstance().onSwitchAccount(context, "clk_register_complete");
				submitForm();
			}
		});

		// The nickname field's right text clears the typed nickname.
		nicknameLayout.getRightText().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				nicknameLayout.getEditText().setText("");
			}
		});

		passwordLayout.getRightText().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A masked field is switched to a plain single-line transformation and gets the
				// show icon. Any other state is switched back to a password transformation with
				// the hide icon.
				if (passwordLayout.getEditText().getTransformationMethod() instanceof PasswordTransformationMethod) {
					passwordLayout
							.setRightImg(R.drawable.login_icon_reg_show_pwd);

					passwordLayout
							.getEditText()
							.setTransformationMethod(
									new SingleLineTransformationMethod());
					// Moves the cursor to the end of the text after the switch; a null text gives
					// position 0.
					passwordLayout.getEditText().setSelection(
							passwordLayout.getEditText().getText() != null ? passwordLayout
									.getEditText().getText().length()
									: 0);

				} else {
					passwordLayout
							.setRightImg(R.drawable.login_icon_reg_hide_pwd);

					passwordLayout
							.getEditText()
							.setTransformationMethod(
									new PasswordTransformationMethod());
					passwordLayout.getEditText().setSelection(
							passwordLayout.getEditText().getText() != null ? passwordLayout
									.getEditText().getText().length()
									: 0);
				}
			}
		});

		// The avatar image and the add button both open the photo picker with request code 7015,
		// which onActivityResult handles. TempConfig.setMaxThreads(1) is called before each
		// launch.
		avatarView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent intent = new Intent(context, PicSelectAct.class);
				TempConfig.setMaxThreads(1);
				startActivityForResult(intent, 7015);

			}
		});

		addAvatarButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent intent = new Intent(context, PicSelectAct.class);
				TempConfig.setMaxThreads(1);
				startActivityForResult(intent, 7015);

			}
		});

		genderGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Any checked id other than rb_boy or rb_girl leaves gender unchanged, so it keeps
				// its previous value, which is 1 by default.
				int radioButtonId = group.getCheckedRadioButtonId();
				// 根据ID获取RadioButton的实例
				if (radioButtonId == R.id.rb_boy) {
					gender = 1;
				} else if (radioButtonId == R.id.rb_girl) {
					gender = 2;
				}

			}
		});
	}

	/**
	 * Parses the regMobile reply. On ok it logs in with the same mobile and password and returns.
	 * A refused reply shows the server msg and an unparsable one shows an empty toast; both then
	 * go on to AccountLoginApi.goRegQC1.
	 */
	private void handleRegisterResult(String result) {
		try {
			JSONObject json = new JSONObject(result);
			boolean r = json.optBoolean("ok");
			String msg = json.optString("msg");
			if (r) {
				loginAfterRegister(context);
				return;
			}
			LogToast.showToast(context, msg);
		} catch (JSONException e) {
			e.printStackTrace();
			LogToast.showToast(context, "");
		}

		AccountLoginApi.goRegQC1(context);
	}

	private void initExtras() {

	}

	/**
	 * 解析登陆结果
	 */
	private void handleLoginResult(String data) {
		// 标识是否登陆成功
		boolean flag = false;

		// Declared outside the try so the failure dialog still gets the server code when a later
		// step throws. It stays 0 if the reply is not JSON.
		int code = 0;

		try {
			JSONObject json = new JSONObject(data);
			code = json.optInt("code");
			// 标识是否操作成功
			boolean result = json.optBoolean("ok");
			String message = json.optString("msg");
			if (result) {
				// Type 0 is passed to saveLoginAccountDb as given, together with the mobile and
				// the password that submitForm read.
				int type = 0;
				// 登陆成功
				AccountLoginApi.saveLoginAccountDb(context, mobile, password,
						json, type, true);
				gotoRegister3();
				flag = true;
			} else {
				flag = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			flag = false;
		}

		// Any non-ok reply or exception ends in the login-failed dialog, including one thrown
		// while saving the account or opening Reg3.
		if (!flag) {
			// 登陆失败
			LoginDlg.showLoginFailed(context, mobile, password, code, "");
		}
	}

	/**
	 * Checks run in a fixed order and stop at the first failure: nickname present, password
	 * present, password accepted by isValidPassword, nickname at most 10 characters. After that it
	 * picks the path with or without an upload.
	 */
	private void submitForm() {

		nickname = nicknameLayout.getEditText().getText().toString().trim();
		// Replaces the password passed in from the previous step with the trimmed field text, and
		// that value is what regMobile and the later login use.
		password = passwordLayout.getEditText().getText().toString().trim();

		if (StringUtil.isEmpty(nickname)) {
			showToast("");
			return;
		}

		if (StringUtil.isEmpty(password)) {
			showToast("");
			passwordLayout.getEditText().requestFocus();
			return;

		}

		if (!AccountLoginApi.isValidPassword(password)) {
			showToast("密码不符合规范");
			return;
		}

		// The length counts UTF-16 chars after trimming, so a 10-character nickname passes and an
		// 11-character one is refused.
		if (nickname.length() > 10) {
			showToast("昵称不能超过十个字");
			return;
		}

		// Resets any value of 0 or below to the default 1.
		if (gender <= 0) {
			gender = 1;
		}
		// With no avatar picked, the default path is used and registration starts at once.
		// Otherwise registration waits for the upload callback.
		if (StringUtil.isEmpty(avatarPath)) {
			// 没有头像
			avatarUrl = defaultAvatarUrl;

			submitRegistration();
		} else {
			// 先上传头像
			uploadAvatar();
		}

	}

	/**
	 * Uploads the cropped file at avatarPath. Only an ok reply continues to submitRegistration,
	 * with avatarUrl taken from data.filePath. Any other outcome shows a toast and ends the chain
	 * with the form left as it was.
	 */
	private void uploadAvatar() {
		showLoadingView();
		try {
			HttpRequest.uploadAsync(
					ImageUrls.buildUploadUrl(2, 1, 1),
					avatarPath,
					new HttpCallback() {

						@Override
						public void onSuccess(Object msg, String result) {

							dismissLoadingDialogIfShown();
							try {
								JSONObject json = new JSONObject(result);
								boolean r = json.optBoolean("ok");
								String message = json.optString("msg");
								if (r) {
									JSONObject data = json.optJSONObject("data");
									avatarUrl = JsonUtils.getTypedJsonValue(
											data, "filePath", String.class);
									submitRegistration();
								} else {
									showToast("头像上传失败");
								}
							} catch (JSONException e) {
								e.printStackTrace();
								showToast("头像上传失败");
							}

						}

						@Override
						public void onFailure(Object msg, HTTPException e) {
							dismissLoadingDialogIfShown();
							showToast("头像上传失败");
						}
					}, null);
		} catch (IOException e) {
			// If uploadAsync throws, only the loading view is dismissed and no toast is shown.
			e.printStackTrace();
			dismissLoadingDialogIfShown();
		}
	}

	/**
	 * Sends the registration with the current mobile, password, nickname, gender, avatarUrl and
	 * authCode. Both callbacks dismiss the loading view before the reply is handled.
	 */
	private void submitRegistration() {
		showLoadingView();
		AccountLoginApi.regMobile(mobile, password, nickname, gender, "", "",
				avatarUrl, "", authCode, false, new HttpCallbackAdapter() {
					@Override
					public void onSuccess(Object msg, String result) {
						dismissLoadingDialogIfShown();
						handleRegisterResult(result);
					}

					@Override
					public void onFailure(Object msg, HTTPException e) {
						dismissLoadingDialogIfShown();
						LogToast.showNetError(context);
					}
				});
	}

	/**
	 * Logs in right after registration without a loading view. The network-error toast uses the
	 * context parameter, not the field.
	 */
	protected void loginAfterRegister(Context context) {
		AccountLoginApi.loginByMobile(mobile, password,
				new HttpCallbackAdapter() {
					@Override
					public void onSuccess(Object t, String s) {
						handleLoginResult(s);
					}

					@Override
					public void onFailure(Object t, HTTPException e) {
						LogToast.showNetError(context);
					}

				});
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Ignores cancelled results and request 7014. Request 7015 is the picker result, and its first
	 * path goes to the cropper as request 7012. Requests 7012 and 7011 are crop results whose
	 * image-path becomes the avatar. Any other code shows an empty toast.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode != RESULT_OK || requestCode == 7014) {
			return;
		}
		if (requestCode == 7015) {

			if (data != null) {
				ArrayList<String> strlist = data
						.getStringArrayListExtra("images_strlist");
				if (strlist != null && !strlist.isEmpty()) {
					// Only the first picked image is used; from a list of three paths, just the
					// first is cropped.
					String tempFilePath1 = strlist.get(0);
					Log.v("test", "PHOTO_CROP tempFilePath111 ="
							+ tempFilePath1);
					startClipActivity(context, null, tempFilePath1,
							7012);
				} else {
					LogToast.showToast(context, "");
				}
			} else {
				LogToast.showToast(context, "");
			}

		}else if(requestCode == 7012 || 7011 == requestCode){
			if (data != null) {
				String path = data.getStringExtra("image-path");
				Log.v("test", "PHOTO_CROP path =" + path);
				if (StringUtil.isNotEmpty(path)) {
					if (!path.startsWith("file://")) {
						path = "file://" + path;
					}
					
					avatarPath = path;
					ImageLoader.getInstance().display(context, avatarView,
							avatarPath);
				}

			} else {
				LogToast.showToast(context, "");
			}
		} else {
			LogToast.showToast(context, "");
		}
	}

	@Override
	protected void initParams(Bundle intent) {

		// Reads the three values from the launching intent, not from the Bundle argument.
		mobile = getIntent().getStringExtra(
				"intent_arg_reg_mobile");
		password = getIntent().getStringExtra(
				"intent_arg_reg_password");
		authCode = getIntent().getStringExtra(
				"intent_arg_reg_authcode");

	}

	@Override
	protected void initViews(View container) {
		submitButton = (Button) findView(R.id.regGoon); // 提交
		nicknameLayout = (LoginEditLayout) findView(R.id.cv_single_username);// 昵称
		passwordLayout = (LoginEditLayout) findView(R.id.cv_single_password);// 密码
		topbar = (LoginTopbar) findView(R.id.cv_topbar);
		backgroundView = (KenBurnsView) findView(R.id.iv_main_bg);

		avatarView = (CircularImage) findView(R.id.cv_headLogo);
		addAvatarButton = (ImageView) findView(R.id.tv_add);
		genderGroup = (RadioGroup) findView(R.id.rb_gender);

		// Runs after all the views are found, because these methods use the fields set above.
		setupViews();
		initExtras();
		bindListeners();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.act_login_reg_2;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
