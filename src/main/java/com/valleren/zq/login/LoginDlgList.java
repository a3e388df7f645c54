/*
 * onAfterCreate builds the views, prefills them from the extras and hooks up the buttons; login
 * checks the inputs and sends them, and handleLoginResult picks one of three outcomes from the
 * answer. The entered mobile and password travel with the request callback, so the result is
 * handled with exactly what was sent. Third-party login is handled entirely inside
 * LXauthBottomLayout.
 */
package com.valleren.zq.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valleren.core.http.HTTPException;
import com.valleren.core.http.HttpCallbackAdapter;
import com.valleren.core.log.LogToast;
import com.valleren.core.widget.activity.AbsBaseFragmentActivity;
import com.valleren.core.widget.view.Topbar;
import com.valleren.util.StringUtil;

import org.json.JSONObject;

/**
 * 登录页：手机号 + 密码登录，成功后保存账号并进入主界面；可转到注册。
 * 打开时可带 "msg"（要提示的错误）、"mobile"、"password"（预填）。视图由代码构建，底部是第三方登录入口。
 * 开启了账号保护的账号（应答 data.defendFlag 为 1）先到 LoginVerificationAct 验证，由它保存账号。
 */
public class LoginDlgList extends AbsBaseFragmentActivity {

    protected Topbar topbar;
    protected LoginEditLayout mobileLayout;
    protected LoginEditLayout passwordLayout;
    protected Button loginButton;
    protected TextView registerText;
    protected LXauthBottomLayout authBottomLayout;

    /**
     * Read once in initParams; a missing bundle leaves all three null, which the prefill code
     * treats as absent.
     */
    private String msg;
    private String mobile;
    private String password;

    @Override
    protected void initParams(Bundle bundle) {
        if (bundle != null) {
            msg = bundle.getString("msg");
            mobile = bundle.getString("mobile");
            password = bundle.getString("password");
        }
    }

    @Override
    protected int getLayoutId() {
        return 0;
    }

    @Override
    protected void initViews(View root) {
    }

    @Override
    protected void onAfterCreate(boolean isInited) {
        super.onAfterCreate(isInited);
        LinearLayout rootLayout = new LinearLayout(this);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        topbar = new Topbar(this);
        topbar.setTitle("登录");
        rootLayout.addView(topbar, matchWidth());
        mobileLayout = new LoginEditLayout(this);
        mobileLayout.setEditTextHint("请输入手机号");
        mobileLayout.getEditText().setInputType(InputType.TYPE_CLASS_PHONE);
        rootLayout.addView(mobileLayout, matchWidth());
        passwordLayout = new LoginEditLayout(this);
        passwordLayout.setEditTextHint("请输入密码");
        passwordLayout.setPasswordInput();
        rootLayout.addView(passwordLayout, matchWidth());
        loginButton = new Button(this);
        loginButton.setText("登录");
        rootLayout.addView(loginButton, matchWidth());
        registerText = new TextView(this);
        registerText.setText("注册新账号");
        rootLayout.addView(registerText, matchWidth());
        // A zero-height spacer with weight 1 takes the leftover height and pushes the third-party
        // bar to the bottom.
        rootLayout.addView(new View(this), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        authBottomLayout = new LXauthBottomLayout(this);
        rootLayout.addView(authBottomLayout, matchWidth());
        setContentView(rootLayout);

        // A mobile extra wins; otherwise the stored login passport is shown.
        if (StringUtil.isNotEmpty(mobile)) {
            mobileLayout.getEditText().setText(mobile);
        } else {
            mobileLayout.getEditText().setText(AccountLoginApi.getLoginPassport(this));
        }
        // The password is prefilled only from the extra, never from storage.
        if (StringUtil.isNotEmpty(password)) {
            passwordLayout.getEditText().setText(password);
        }
        if (StringUtil.isNotEmpty(msg)) {
            showToast(msg);
        }
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
        registerText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AccountLoginApi.goRegQC1(LoginDlgList.this);
            }
        });
    }

    /**
     * A new params object per call, because each added view keeps the one it is given.
     */
    private LinearLayout.LayoutParams matchWidth() {
        return new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Checks run on trimmed text, so input of only spaces counts as empty, and only the first
     * missing field is reported.
     */
    private void login() {
        final String mobile = mobileLayout.getEditText().getText().toString().trim();
        final String password = passwordLayout.getEditText().getText().toString().trim();
        if (StringUtil.isEmpty(mobile)) {
            showToast("请输入手机号");
            return;
        }
        if (StringUtil.isEmpty(password)) {
            showToast("请输入密码");
            return;
        }
        showWaiting();
        AccountLoginApi.loginByMobile(mobile, password, new HttpCallbackAdapter() {
            @Override
            public void onFailure(Object tag, HTTPException e) {
                dismissLoadingDialogIfShown();
                LogToast.showNetError(LoginDlgList.this);
            }

            @Override
            public void onSuccess(Object tag, String response) {
                dismissLoadingDialogIfShown();
                handleLoginResult(mobile, password, response);
            }
        });
    }

    /**
     * Example: {"ok":true,"data":{"defendFlag":1}} goes to verification with the raw response; ok
     * true with defendFlag 0 or no data saves the account and enters; ok false shows msg or the
     * fallback; unparseable text shows the fallback.
     */
    private void handleLoginResult(String mobile, String password, String response) {
        try {
            JSONObject json = new JSONObject(response);
            JSONObject data = json.optJSONObject("data");
            // On this path the page neither saves the account nor finishes.
            if (json.optBoolean("ok") && data != null && data.optInt("defendFlag") == 1) {
                Intent intent = new Intent(this, LoginVerificationAct.class);
                intent.putExtra("mobile", mobile);
                intent.putExtra("password", password);
                intent.putExtra("json", response);
                startActivity(intent);
            } else if (json.optBoolean("ok")) {
                // Type 0 here, where third-party logins pass their provider type.
                AccountLoginApi.saveLoginAccount(this, mobile, password, json, 0);
                AccountLoginApi.enterMainActDefault(this);
            } else {
                showToast(StringUtil.isNotEmpty(json.optString("msg")) ? json.optString("msg") : "登录失败");
            }
        } catch (Exception e) {
            e.printStackTrace();
            showToast("登录失败");
        }
    }
}
