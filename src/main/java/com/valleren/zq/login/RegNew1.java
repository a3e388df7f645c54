/*
 * First registration screen: it collects a mobile number and a password, checks both locally, asks
 * the server to send a registration SMS code to that number, and on an ok reply opens RegNew2 with
 * both values as intent extras. It extends BaseSmsAuthCodeAct and fills in its hooks.
 * validateMobile checks the input, sendAuthCode issues the request and onSendSuccess reads the
 * JSON reply, while the continue button hands the mobile field to the inherited sendCodeFromInput.
 * The text in authCodeLayout is validated and forwarded as the password. The agreement line
 * carries a tappable span that shows terms text from an asset in a dialog.
 */
package com.valleren.zq.login;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.valleren.core.http.HttpCallbackAdapter;
import com.valleren.core.widget.view.Topbar;
import com.valleren.util.StringUtil;
import com.valleren.zq.R;

import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册第一步：输入手机号和密码
 */
@SuppressWarnings("unchecked")
public class RegNew1 extends BaseSmsAuthCodeAct {

    private Topbar topbar;

    // 输入注册手机号和密码
    private LoginEditLayout mobileLayout;
    /**
     * The text of this layout is checked with isValidPassword in validateMobile and forwarded as
     * the password extra in goToRegNew2.
     */
    private LoginEditLayout authCodeLayout;
    private Button regGoonButton;
    private TextView loginText;
    private TextView agreeText;

    @Override
    protected int getLayoutId() {
        return R.layout.act_login_reg_new_1;
    }

    @Override
    protected void initViews(View rootView) {

        topbar = findView(R.id.topbar);

        regGoonButton = findView(R.id.regGoon);
        mobileLayout = findView(R.id.cv_single_mobile);
        authCodeLayout = findView(R.id.cv_single_authcode);
        agreeText = findView(R.id.tv_agree);
        loginText = findView(R.id.tv_login);

        // Both calls dereference the fields found just above, so they must stay after the findView
        // calls.
        initInputLayouts();

        setupListeners();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * 设置监听器
     */
    public void setupListeners() {

        topbar.setTitle("");
        // Only the right topbar action does anything, and it closes this screen.
        topbar.setmListener(new Topbar.OnTopbarClickListener() {

            @Override
            public void onRightClick(View v) {
                finish();
            }

            @Override
            public void onLeftClick(View v) {
            }

            @Override
            public void onRight2Click(View v) {

            }
        });

        mobileLayout.getEditText().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        authCodeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        loginText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Starting the login screen and then finishing this one leaves the registration
                // page off the back stack.
                startActivity(new Intent(context,LoginDlg.class));
                finish();
            }
        });

        regGoonButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The mobile field goes to the inherited sendCodeFromInput, which starts the send
                // flow from BaseSmsAuthCodeAct.
                sendCodeFromInput(mobileLayout.getEditText());
            }
        });
    }

    @Override
    public void resetSendButton() {

    }

    public void initInputLayouts() {

        authCodeLayout.setIcon(R.color.transparent);
        mobileLayout.setIcon(R.color.transparent);
        authCodeLayout.getEditText().setHint(R.string.input_authcode_hint);
        // This empty hint replaces the resource hint set on the previous line, so the field ends
        // up with no hint.
        authCodeLayout.getEditText().setHint("");

        authCodeLayout.initInput();
        initAgreementText();

    }

    @Override
    public void sendAuthCode(HttpCallbackAdapter callback) {
        // Sends the untrimmed mobile text only. The password is not part of this request.
        AccountLoginApi.sendRegisterSafeCode(mobileLayout.getEditText().getText().toString(), callback);
    }

    /**
     * Only checks that the code is non-empty. When it is empty, it shows a toast, focuses
     * authCodeLayout and returns false.
     */
    @Override
    public boolean verifyAuthCode(EditText codeInput) {
        String code = codeInput.getText().toString();
        boolean r = false;
        if (StringUtil.isEmpty(code)) {
            showToastRes(R.string.authritycode_cant_empty);
            authCodeLayout.getEditText().requestFocus();
        } else {
            r = true;
        }
        return r;
    }

    /**
     * The checks run in a fixed order and stop at the first failure: empty mobile, malformed
     * mobile, empty password, malformed password. It returns true only when all four pass. The
     * password is trimmed before checking but the mobile is not, so surrounding spaces reach
     * isValidMobile as typed.
     */
    @Override
    public boolean validateMobile(EditText phoneInput) {
        String mobile = phoneInput.getText().toString();
        String password = authCodeLayout.getEditText().getText().toString()
                .trim();
        boolean ret = false;
        if (StringUtil.isEmpty(mobile)) {
            showToastRes(R.string.input_mobile);
            mobileLayout.getEditText().requestFocus();
        } else if (!AccountLoginApi.isValidMobile(mobile)) {
            showToastRes(R.string.moible_noncompliant);

        } else if (StringUtil.isEmpty(password)) {
            showToast("");
            authCodeLayout.getEditText().requestFocus();
        } else if (!AccountLoginApi.isValidPassword(password)) {
            showToast("密码不符合规范");

        } else {
            ret = true;
        }
        return ret;
    }

    @Override
    public void onCountdownReset() {

    }

    @Override
    public void submitRequest(HttpCallbackAdapter callback) {
        String mobile = mobileLayout.getEditText().getText().toString();
        String code = authCodeLayout.getEditText().getText().toString();
        // Sends the mobile together with the authCodeLayout text as the code to confirm.
        AccountLoginApi.confirmRegisterSafeCode(context, mobile, code, callback);
    }

    @Override
    public void onSendSuccess(String response) {
        // The loading dialog is dismissed first, so it closes on every path, including a JSON
        // parse failure.
        dismissLoadingDialogIfShown();

        try {
            String mobile = mobileLayout.getEditText().getText().toString();
            JSONObject resp = new JSONObject(response);

            // optBoolean yields false when "ok" is absent, so such a reply takes the failure
            // branch and shows msg, which is empty if missing.
            boolean result = resp.optBoolean("ok");
            long code = resp.optLong("code");
            String msg = resp.optString("msg");

            if (result) {
                showToastRes(R.string.authcode_sended);
                goToRegNew2();
            } else {
                showToast(msg);
            }

        } catch (JSONException e) {
            showToastRes(R.string.reg_info_error);
        }
    }

    @Override
    public void onVerifyResult(String response) {
        dismissLoadingDialogIfShown();
    }

    @Override
    public void showCountdown(int count) {
    }

    /**
     * Puts the received code into authCodeLayout and moves the cursor to its end. Then it passes
     * both fields to the inherited verifyAndSubmit.
     */
    @Override
    public void onCodeReceived(String code) {
        authCodeLayout.getEditText().setText(code);
        authCodeLayout.getEditText().setSelection(code.length());
        verifyAndSubmit(mobileLayout.getEditText(), authCodeLayout.getEditText());
    }

    public void initAgreementText() {

        String str1 = "注册后即表示您同意";
        String str2 = "《用户许可协议》";
        String str3 = "";

        // str3 is empty, so the full text is str1 followed by str2.
        String decStr = str1 + str2 + str3;

        try {

            SpannableString sp = new SpannableString(decStr);
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    showTermsDialog();
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    // Gives the link its own colour and removes the default underline.
                    ds.setColor(getResources().getColor(R.color.public_bg_color_24c6d1));
                    ds.setUnderlineText(false);
                }
            };
            // Both indices come from the first match of str2, and the span ends at start plus
            // str2's length. With str1 at 9 characters and str2 at 8, the link covers positions 9
            // to 17 of the 17-character text.
            int start = decStr.indexOf(str2);
            int end = decStr.indexOf(str2);
            sp.setSpan(clickableSpan, start, end + str2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            // A transparent highlight stops a tinted background from staying on the text after the
            // link is tapped.
            agreeText.setHighlightColor(getResources().getColor(R.color.transparent));
            // LinkMovementMethod is what routes taps on the TextView to the ClickableSpan. Without
            // it the link would not respond.
            agreeText.setMovementMethod(LinkMovementMethod.getInstance());
            agreeText.setText(sp);

        } catch (Exception e) {
            e.printStackTrace();
            // If building the span fails, the same sentence is shown as plain, non-clickable text.
            agreeText.setText(decStr);
        }

    }

    /**
     * Sizes the buffer from available(), fills it with a single read and decodes it as UTF-8. Any
     * exception is printed and the initial empty string is returned, so the dialog then shows no
     * text.
     */
    public String readAssetText(String file) {
        String laws = "";
        try {
            InputStream open = getResources().getAssets().open(file);
            int available = open.available();
            byte[] bs = new byte[available];
            open.read(bs);
            laws = new String(bs, "UTF-8");
            open.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return laws;
    }

    /**
     * 下一步，跳转到输入验证码
     */
    private void goToRegNew2() {
        Intent iRegNew2 = new Intent(context, RegNew2.class);
        // These extra keys must match the ones RegNew2.initParams reads.
        iRegNew2.putExtra("intent_arg_reg_mobile", mobileLayout.getEditText().getText().toString());
        iRegNew2.putExtra("intent_arg_reg_password", authCodeLayout.getEditText().getText().toString());
        startActivity(iRegNew2);
    }

    private void showTermsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // The dialog body is the full text of terms_of_service.txt from the app's assets.
        builder.setMessage(readAssetText("terms_of_service.txt"));
        // The button has an empty label and a no-op listener. Tapping an AlertDialog button still
        // dismisses the dialog.
        builder.setPositiveButton("", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.show();
    }

}
