/*
 * First step of mobile registration: the user enters a phone number, requests an SMS code, ticks
 * the agreement box and submits the code. Both actions first ask for READ_PHONE_STATE, and
 * handlePermissionResult then sends the code (request 2002) or verifies and submits it (request
 * 2001, only when the agreement is ticked). The overridden hooks build the send and confirm
 * requests, parse their JSON replies and drive the countdown shown on the code link. A confirmed
 * code yields a safeCode from the server, which is passed with the phone number to RegQC2.
 */
package com.valleren.zq.login;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.valleren.core.controller.IPermissionEnum;
import com.valleren.core.http.HttpCallbackAdapter;
import com.valleren.core.widget.view.Topbar;
import com.valleren.util.StringUtil;
import com.valleren.zq.R;

import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class RegQC1
  extends BaseSmsAuthCodeAct
{
  private Button nextButton;
  private LoginEditLayout mobileLayout;
  private LoginEditLayout authCodeLayout;
  private TextView agreeText;
  private Topbar topbar;
  private TextView loginText;
  /**
   * Its checked state turns nextButton on or off (see initInputViews), and it is checked again
   * before a submit.
   */
  private CheckBox agreeCheckBox;

  //--------------------------------------------------------------------------------
  // 读取Assets目录下的纯文本文件
  //--------------------------------------------------------------------------------
  public String readAssetText(String assetFileName) {
    String str = "" ;
    // 读取文件
    try {
      AssetManager am = getResources().getAssets();
      InputStream is = am.open(assetFileName);
	  // available() sets the buffer size and a single read fills it; the bytes are decoded as
	  // UTF-8. Any exception while opening or reading is printed, and str is returned as it was
	  // initialised.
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

    // Shows the terms_of_service.txt asset in a dialog whose only button just closes it; this is
    // reached from the clickable span built in initAgreeText.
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
    return R.layout.act_login_reg_qc_1;
  }

  @Override
  protected void initViews(View view) {
    // The fields must be bound before initInputViews and bindListeners run, because both
    // dereference them.
    topbar = (Topbar) findView(R.id.topbar);
    nextButton = (Button) findView(R.id.regGoon);
    mobileLayout = (LoginEditLayout)findView(R.id.cv_single_mobile);
    authCodeLayout = (LoginEditLayout)findView(R.id.cv_single_authcode);
    agreeText = (TextView) findView(R.id.tv_agree);
    agreeCheckBox = (CheckBox)findView(R.id.cb_agree);
    loginText = (TextView)findView(R.id.tv_login);
    initInputViews();
    bindListeners();
  }

  @Override
  public boolean handlePermissionResult(int requestCode, IPermissionEnum.PERMISSION[] permissions, boolean[] grantResults) {
    // If checkPermissions rejects the grants, nothing happens; the method returns true for every
    // request code. 2001 comes from the next button and 2002 from the code link in bindListeners.
    if (checkPermissions(grantResults)) {
      if (requestCode == 2001) {
        // Submitting requires the agreement box to be ticked; otherwise only a toast is shown and
        // nothing is sent.
        if (agreeCheckBox.isChecked()) {
          verifyAndSubmit(mobileLayout.getEditText(), authCodeLayout.getEditText());
        } else {
          showToast("未同意用户协议");
        }
      } else if (requestCode == 2002) {
        codeRequested = true;                  // 已请求验证码
        sendCodeFromInput(mobileLayout.getEditText());
      }
    }
    return true;
  }

  public void bindListeners() {

    // Only the right topbar action does something: it closes this screen. The left and
    // second-right clicks are empty.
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
          // Opens the login screen and finishes this one, so back does not return to registration.
          startActivity(new Intent(context, LoginDlg.class));
          finish();
        }
      });

    nextButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // The real work happens in handlePermissionResult once the grant arrives, keyed by this
          // request code.
          requestPermissions(2001, new IPermissionEnum.PERMISSION[]{IPermissionEnum.PERMISSION.READ_PHONE_STATE});
        }
      });

	authCodeLayout.getRightText().setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
		  requestPermissions(2002, new IPermissionEnum.PERMISSION[]{IPermissionEnum.PERMISSION.READ_PHONE_STATE});
        }
      });
	
  }

  /**
   *@description 发送验证短信.
   */
  @Override
  public void sendAuthCode(HttpCallbackAdapter callback) {
    // The number is read from the field when the request goes out, so it is whatever is typed at
    // that moment.
    AccountLoginApi.sendRegisterSafeCode(mobileLayout.getEditText().getText().toString(), callback);
  }

  /**
   *@description 处理发送验证码的返回结果.
   */
  @Override
  public void onSendSuccess(String response) {
    // The reply is JSON with an ok flag and a msg. ok=true focuses the code field, starts the
    // countdown and confirms by toast. ok=false, which optBoolean also yields when the key is
    // missing, shows the server msg and stops the countdown. A body that is not JSON is treated
    // like a failure, with a generic message.
    dismissLoadingDialogIfShown();
    try {
      String mobile = mobileLayout.getEditText().getText().toString();
      JSONObject obj = new JSONObject(response);
      boolean isSuccess = obj.optBoolean("ok");
      long code = obj.optLong("code");
      String msg = obj.optString("msg");
      if (isSuccess) {
        authCodeLayout.getEditText().requestFocus();
        startCountdown();
        showToastRes(R.string.authcode_sended);
      } else {
        showToast(msg);
        stopCountdown();
      }
    } catch (JSONException e) {
      showToastRes(R.string.reg_info_error);
      stopCountdown();
    }
  }

  /**
   *@description 校验手机号
   */
  @Override
  public boolean validateMobile(EditText mobileTxt) {
    // Returns true only for a non-empty number that AccountLoginApi.isValidMobile accepts. An
    // empty field also gets focus; a malformed number only gets a toast.
    String mobile = mobileTxt.getText().toString();
    if (StringUtil.isEmpty(mobile)) {
      showToastRes(R.string.input_mobile);
      mobileLayout.getEditText().requestFocus();
    } else if (!AccountLoginApi.isValidMobile(mobile)) {
      showToastRes(R.string.moible_noncompliant);
    } else {
      return true;
    }
    return false;
  }

  /**
   *@description 校验验证码
   */
  @Override
  public boolean verifyAuthCode(EditText authCodeTxt) {
    // Checks only that the code is non-empty; whether it is correct is decided by the server
    // through submitRequest.
    String authCode = authCodeTxt.getText().toString();
    if (StringUtil.isEmpty(authCode)) {
      showToastRes(R.string.authritycode_cant_empty);
      authCodeLayout.getEditText().requestFocus();
    } else
      return true;
    return false;
  }

  /**
   *@description 提交验证码进行校验.
   */
  @Override
  public void submitRequest(HttpCallbackAdapter callback) {
    // Both values are read at submit time. Unlike sendRegisterSafeCode, this call also takes the
    // context.
    String mobile = mobileLayout.getEditText().getText().toString();
    String authCode = authCodeLayout.getEditText().getText().toString();
    AccountLoginApi.confirmRegisterSafeCode(context, mobile, authCode, callback);
  }

  /**
   *@description 验证码校验结果回调
   */
  @Override
  public void onVerifyResponse(String response) {
    dismissLoadingDialogIfShown();
    try {
      JSONObject obj = new JSONObject(response);
      // A reply without ok reads as false here, so it takes the failure branch.
      boolean isSuccess = obj.optBoolean("ok");
      String msg = obj.optString("msg");
      if (isSuccess) {
        stopCountdown();
        // 验证成功后，将返回的随机码传递到下一个界面进行下一步的注册
        String safeCode = obj.optJSONObject("data").optString("safeCode");
        navigateToRegQC2(safeCode);
      } else {
        showToast(msg);
        // 错误，清空验证码
        authCodeLayout.getEditText().setText("");
        // Clears the same flag that handlePermissionResult sets when a code is requested.
        codeRequested = false;
      }
    } catch (JSONException e) {
      // A parse error leaves the entered code and codeRequested unchanged.
      e.printStackTrace();
      showToastRes(R.string.reg_info_error);
    }
  }

  /**
   *@description 收到短信验证码.
   */
  @Override
  public void onCodeReceived(String code) {
    // Fills in the received SMS code, moves the cursor to its end and submits straight away,
    // without waiting for the next button.
    authCodeLayout.getEditText().setText(code);
    authCodeLayout.getEditText().setSelection(code.length());
    verifyAndSubmit(mobileLayout.getEditText(), authCodeLayout.getEditText());
  }

  @Override
  public void refreshViews() {
  }

  @Override
  public void showCountdown(int countNum) {
    // Disables the code link while counting down. countNum is formatted into the
    // resend_authcode_not_line template, so 45 puts 45 into that text. resetCountdownView undoes
    // each of these four changes.
    authCodeLayout.getRightText().setEnabled(false);
    authCodeLayout.setRightText(String.format(getString(R.string.resend_authcode_not_line), countNum));
    authCodeLayout.setRightImg(R.drawable.bg_login_get_code_again_bg);
    authCodeLayout.getRightText().setTextColor(getResources().getColor(R.color.public_txt_color_666666));
  }

  /**
   *@description 设置协议文字，点击高亮部分显示服务条款
   */
  public void initAgreeText(){

    // The span from startIndex up to endIndex plus the marker length opens the terms dialog.
    // LinkMovementMethod makes the span answer taps, and the transparent highlight hides the tap
    // flash. If setSpan or anything else throws, the unstyled text is shown instead.
    String protocolDesc = new StringBuilder().append("")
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
          // Draws the link text in blue with no underline.
          paint.setColor(RegQC1.this.getResources().getColor(R.color.public_txt_color_007aff));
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
   * @description 恢复获取验证码按钮.
   */
  @Override
  public void resetCountdownView() {
    authCodeLayout.setRightText("发送验证码");
    authCodeLayout.getRightText().setEnabled(true);
    authCodeLayout.setRightImg(R.drawable.bg_login_get_code_bg);
    authCodeLayout.getRightText().setTextColor(getResources().getColor(R.color.public_txt_color_007aff));
  }

  /**
   * 初始化输入框和协议文字，
   * 要勾选完协议才能点击下一步，
   * 并设置勾选状态变化时改变下一步按钮的状态
   */
  public void initInputViews() {
    // Blanks the left icons of both fields; the code field's right text is the link whose click is
    // bound in bindListeners.
    authCodeLayout.setIcon(R.color.transparent);
    mobileLayout.setIcon(R.color.transparent);
    mobileLayout.getEditText().setHint(R.string.input_mobile);
    authCodeLayout.getEditText().setHint(R.string.input_authcode_hint);
    authCodeLayout.setRightImg(R.drawable.bg_login_get_code_bg);
    authCodeLayout.getRightText().setTextColor(getResources().getColor(R.color.public_txt_color_007aff));
    authCodeLayout.setRightText("获取验证码");

    // The listener fires only on changes, so before the first toggle the next button keeps
    // whatever state the layout gives it.
    initAgreeText();
    agreeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        if (b) {
          nextButton.setEnabled(true);
          nextButton.setBackgroundResource(R.drawable.btn_group_black_bgd);
        } else {
          nextButton.setEnabled(false);
          nextButton.setBackgroundResource(R.drawable.btn_group_black_un_click_bgd);
        }
      }
    });
  }

  //-------- 验证码校验通过：进入下一个界面
  private void navigateToRegQC2(String randomCode){
    // These extra keys must match the ones RegQC2.initParams reads. This activity is not finished,
    // so RegQC2 sits on top of it.
    Intent intent = new Intent(context, RegQC2.class);
    intent.putExtra("intent_arg_reg_mobile",
                    mobileLayout.getEditText().getText().toString());
    intent.putExtra("intent_arg_reg_authcode",
                    randomCode);
    startActivity(intent);
  }

  @Override
  public void onBackPressed() {
    // Closes the screen directly instead of using the superclass back handling.
    finish();
  }

  @Override
  public void onDestroy() {
    // The lifecycle overrides only delegate to the superclass.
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
