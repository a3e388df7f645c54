/*
 * Second step of mobile registration: using the phone number and safeCode from RegQC1, the user
 * sets a password and submits. The next button asks for READ_PHONE_STATE; once it is granted, the
 * trimmed password is validated and regMobile is called. After a successful registration the app
 * logs in with the same number and password, saves the account and opens RegPerfectInformationAct.
 * A failed registration sends the user back to RegQC1, and a failed login goes to
 * LoginDlg.handleLoginFailure. The mobile and password fields carry the values through all of
 * these steps.
 */
package com.valleren.zq.login;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.method.SingleLineTransformationMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.valleren.core.controller.IPermissionEnum;
import com.valleren.core.http.HTTPException;
import com.valleren.core.http.HttpCallbackAdapter;
import com.valleren.core.log.LogToast;
import com.valleren.core.widget.activity.AbsBaseFragmentActivity;
import com.valleren.core.widget.view.Topbar;
import com.valleren.util.StringUtil;
import com.valleren.zq.R;

import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class RegQC2
  extends AbsBaseFragmentActivity
{
  private Topbar topbar;
  private LoginEditLayout mobileLayout;
  private LoginEditLayout passwordLayout;
  private Button nextButton;
  private TextView agreeText;
  private TextView loginText;
  /**
   * Set from the intent in initParams. It is used for registration, login, the saved account and
   * the next screen.
   */
  private String mobile;
  /**
   * Set only in handlePermissionResult, after trimming. doLogin and gotoPerfectInfo read it only
   * after it has passed validation and registration succeeded.
   */
  private String password;
  /**
   * nickName, gender and headUrl are sent to regMobile with these starting values; nothing in this
   * class changes them.
   */
  private String nickName = "";
  private int gender = 0;
  private String headUrl = ""; 
  private String defaultMaleHeadUrl = "/upload/common/male_DefaultLogo_1.png";
  /**
   * The safeCode that RegQC1 received from the server, sent to regMobile as its code argument.
   */
  private String authCode;

  //--------------------------------------------------------------------------------
  // 读取Assets目录下的纯文本文件
  //--------------------------------------------------------------------------------
  public String readAssetText(String assetFileName) {
    String str = "" ;
    // 读取文件
    try {
      AssetManager am = getResources().getAssets();
      InputStream is = am.open(assetFileName);
	  // Works as in RegQC1: the buffer is sized by available() and decoded as UTF-8, and any
	  // exception is printed and str is returned unchanged.
	  int size = is.available();
	  byte[] buffer = new byte[size];
	  is.read(buffer);
	  str = new String(buffer, "UTF-8");
	  is.close();
    } catch(Exception e) {
      e.printStackTrace();
    }
    return str;
  }
  
  //--------------------------------------------------------------------------------
  // 显示服务条款
  //--------------------------------------------------------------------------------
  private void showTermsOfService() {

    // Shows the terms asset in a dialog whose only button closes it; it opens from the span built
    // in setAgreeTextSpan.
    AlertDialog.Builder builder  = new AlertDialog.Builder(context);
    String tos = readAssetText("terms_of_service.txt");
    builder.setMessage(tos);
    builder.setPositiveButton("", new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
        }
    });
    builder.show();
  }

  @Override
  protected int getLayoutId() {
    return R.layout.act_login_reg_qc_2;
  }

  @Override
  protected void initParams(Bundle arg0) {
    // Both extras are written by RegQC1.navigateToRegQC2. If either is missing, getStringExtra
    // leaves its field null.
    mobile = getIntent().getStringExtra("intent_arg_reg_mobile");
    authCode = getIntent().getStringExtra("intent_arg_reg_authcode");
  }

  @Override
  protected void initViews(View view) {
    // The password field is the view with id cv_single_authcode. The fields are bound before
    // initInputs and bindListeners, which use them.
    topbar = (Topbar) findView(R.id.topbar);
    nextButton = (Button) findView(R.id.regGoon);
    mobileLayout = (LoginEditLayout)findView(R.id.cv_single_mobile);
    passwordLayout = (LoginEditLayout)findView(R.id.cv_single_authcode);
    agreeText = (TextView) findView(R.id.tv_agree);
    loginText = (TextView)findView(R.id.tv_login);
    initInputs();
    bindListeners();
  }

  @Override
  public boolean handlePermissionResult(int requestCode, IPermissionEnum.PERMISSION[] permissions, boolean[] grantResults) {
    // Acts only on request 2001 when checkPermissions accepts the grants. An empty password gets
    // focus; a non-empty one that fails isValidPassword gets a toast; only a valid password
    // reaches submitRegister.
    if (requestCode == 2001 && checkPermissions(grantResults)) {
      password = passwordLayout.getEditText().getText().toString().trim();
      if (StringUtil.isEmpty(password)) {
        showToast("");
        passwordLayout.getEditText().requestFocus();
      } else if (!AccountLoginApi.isValidPassword(password)) {
        showToast("密码不符合规范");
      } else {
        submitRegister();
      }
    }
    return true;
  }

  public void bindListeners() {

    topbar.setTitle("");
    topbar.setmListener(new Topbar.TopbarListener() {
        @Override
        public void onLeftClick(View view) {
        }
        @Override
        public void onRight2Click(View view) {
        }
        @Override
        public void onRightClick(View view) {
          finish();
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
          requestPermissions(2001, new IPermissionEnum.PERMISSION[]{IPermissionEnum.PERMISSION.READ_PHONE_STATE});
        }
      });
    
    // 切换密码明文/密文显示
    passwordLayout.getRightText().setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // The current transformation decides the toggle. If the text is masked, it switches to
          // SingleLineTransformationMethod with the show icon; otherwise it goes back to masked
          // with the hide icon. Each branch then sets the selection to the text length, which
          // keeps the cursor at the end, or 0 for null text.
          if (passwordLayout.getEditText().getTransformationMethod() instanceof PasswordTransformationMethod) {
            passwordLayout.setRightImg(R.drawable.login_icon_reg_show_pwd);
            passwordLayout.getEditText().setTransformationMethod(new SingleLineTransformationMethod());
            passwordLayout.getEditText().setSelection(passwordLayout.getEditText().getText() != null ? passwordLayout.getEditText().getText().length() : 0);
          } else {
            passwordLayout.setRightImg(R.drawable.login_icon_reg_hide_pwd);
            passwordLayout.getEditText().setTransformationMethod(new PasswordTransformationMethod());
            passwordLayout.getEditText().setSelection(passwordLayout.getEditText().getText() != null ? passwordLayout.getEditText().getText().length() : 0);
          }
        }
      });
  }


  /**
   * @description 隐私协议控制.
   */
  public void setAgreeTextSpan(){
    // Builds the agreement text with a clickable span that opens the terms dialog in blue without
    // an underline. If anything throws, it falls back to the plain text.
    String protocolDesc = new StringBuilder().append("注册后即表示您同意")
        .append("").append("")
        .toString();

    try {
      SpannableString spanableInfo = new SpannableString(protocolDesc);

      ClickableSpan spanSrv = new ClickableSpan() {
          @Override
          public void onClick(View view) {
            showTermsOfService();
          }
          @Override
          public void updateDrawState(TextPaint paint) {
            super.updateDrawState(paint);
            paint.setColor(RegQC2.this.getResources().getColor(R.color.public_txt_color_007aff));
            paint.setUnderlineText(false);
          }
        };
      int startIndex = protocolDesc.indexOf("");
      int endIndex = protocolDesc.indexOf("");
      spanableInfo.setSpan(spanSrv, startIndex, "".length() + endIndex,
                           Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
      agreeText.setHighlightColor(getResources().getColor(R.color.transparent));
      agreeText.setMovementMethod(LinkMovementMethod.getInstance());
      agreeText.setText(spanableInfo);
    } catch (Exception e) {
      e.printStackTrace();
      agreeText.setText(protocolDesc);
    }

  }

  /**
   *@description 提交注册.
   */
  private void submitRegister() {
    // The waiting dialog is shown before the request, and both callbacks dismiss it first. A
    // network failure only shows a toast and leaves the user here to try again.
    showWaiting();
    AccountLoginApi.regMobile(mobile, password, nickName, gender, "", "", headUrl, "", authCode,
                              false,
                              new HttpCallbackAdapter() {
                                @Override
                                public void onFailure(Object paramObject, HTTPException paramHTTPException) {
                                  dismissLoadingDialogIfShown();
                                  LogToast.showNetError(context);
                                }
                                @Override
                                public void onSuccess(Object paramObject, String paramString) {
                                  dismissLoadingDialogIfShown();
                                  RegQC2.this.handleRegisterResponse(paramString); } });
  }

  /**
   * @description 初始化界面.
   */
  public void initInputs() {
    // Shows the mobile as received from RegQC1, masks the password through setPasswordInput and
    // focuses it. The right icon starts as hide, matching the masked state the toggle tests.
    passwordLayout.setIcon(R.color.transparent);
    mobileLayout.setIcon(R.color.transparent);
    mobileLayout.getEditText().setText(mobile);
    passwordLayout.getEditText().setHint(R.string.input_authcode_hint);
    passwordLayout.getEditText().setHint("");
    passwordLayout.setRightImg(R.drawable.login_icon_reg_hide_pwd);
    passwordLayout.setPasswordInput();
    passwordLayout.getEditText().requestFocus();
    setAgreeTextSpan();
  }


  /**
   *@description 处理注册结果，成功则登录，否则返回上一步.
   */
  private void handleRegisterResponse(String body) {

    // ok=true moves on to login. ok=false shows the server msg, and a body that is not JSON shows
    // a toast; both then return to RegQC1 through AccountLoginApi.goRegQC1.
    try {
      JSONObject obj = new JSONObject(body);
      boolean isSuccess = obj.optBoolean("ok");
      String msg = obj.optString("msg");
      if (isSuccess) {
        doLogin(context);
      } else {
        LogToast.showToast(context, msg);
        AccountLoginApi.goRegQC1(context);
      }
    } catch (JSONException e) {
      e.printStackTrace();
      LogToast.showToast(context, "");
      AccountLoginApi.goRegQC1(context);
    }

  }

  /**
   *@description 注册成功后，进入完善信息界面。
   */
  private void gotoPerfectInfo(){

    // Passes mobile and password to the next screen and finishes this one, so back from there does
    // not return here.
    Intent intent = new Intent(context, RegPerfectInformationAct.class);
    intent.putExtra("intent_arg_reg_mobile", mobile);
    intent.putExtra("intent_arg_reg_password", password);
    startActivity(intent);
    finish();

  }

  /**
   * @param context
   * @description 处理登录，成功直接进入-否则返回登录界面.
   */
  protected void doLogin(Context context) {
    // Logs in with the credentials just registered. No waiting dialog is shown, and a network
    // failure only shows an error toast.
    AccountLoginApi.loginByMobile(mobile, password, new HttpCallbackAdapter() {
        @Override
        public void onFailure(Object paramObject, HTTPException paramHTTPException) {
          LogToast.showNetError(context);
        }
        @Override
        public void onSuccess(Object paramObject, String body) {
          handleAuthResponse(body);
        }
      });
  }

  /**
   *@description 处理登录结果.
   */
  private void handleAuthResponse(String body) {

    // loginSuccess turns true only after saving and navigating. A reply with ok=false, a parse
    // error or any exception thrown before that point therefore ends in handleLoginFailure. code
    // stays 0 when the body is not JSON, and optInt returns 0 when the key is absent.
    boolean loginSuccess = false;
    int code = 0;
    try {
      JSONObject obj = new JSONObject(body);
      code = obj.optInt("code");
      boolean isSuccess = obj.optBoolean("ok");
      obj.optString("msg");
      if (isSuccess) {
        // Stores the mobile, the password and the whole reply object in the local login data
        // before leaving the screen.
        AccountLoginApi.saveLoginAccountDb(context, mobile, password, obj, 0, true);
        // 注册成功后，进入完善信息界面
        gotoPerfectInfo();
        loginSuccess = true;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

    // 登录失败
    if (!loginSuccess) {
      LoginDlg.handleLoginFailure(context, mobile, password, code, "");
    }
  }


  @Override
  public void onBackPressed() {
    // Closes the screen directly instead of using the superclass back handling.
    finish();
  }

  @Override
  public void onDestroy() {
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
