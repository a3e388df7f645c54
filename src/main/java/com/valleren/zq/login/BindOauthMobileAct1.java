/*
 * Runs inside the CustomLoginAct submit cycle: the base button calls validateInput, then
 * submitNewPassword, whose response reaches onPasswordUpdated, which starts a second request whose
 * answer goes to onBound. The code-sending button is separate and only asks the server to text a
 * code to the typed number. The mobile field captured at submit ties the confirmed code, the saved
 * account and the bind request to the same number even if the user edits the field meanwhile.
 */
package com.valleren.zq.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Toast;

import com.valleren.core.http.HTTPException;
import com.valleren.core.http.HttpCallbackAdapter;
import com.valleren.core.log.LogToast;
import com.valleren.core.widget.view.Topbar;
import com.valleren.util.StringUtil;
import com.valleren.zq.R;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * 绑定手机号的第二步：输入手机号和它收到的短信验证码（sendBindSafeCode），校验（confirmBindSafeCode）后
 * 改绑该手机号（modifyMobileNum，带第一步验证原密码得到的 safeCode，没有时用校验返回的 safeCode）。
 * 第三方登录后带来的 json 和 oauthType先保存为当前账号，使绑定请求带上这次登录，绑定成功后进入主界面；
 * 已登录账号绑定成功则通知并关闭。newPwdLayout 用作手机号输入框，confirmPwdLayout 用作验证码输入框。
 */
public class BindOauthMobileAct1 extends CustomLoginAct {

    private String title;
    private String phone;
    /**
     * From the earlier password-check step; when non-empty it takes precedence over any safeCode
     * in the confirmation response.
     */
    private String safeCode;
    private int defendFlag;
    private int oauthType;
    private String json;
    /**
     * Set only in submitNewPassword, so it is null until the first submit.
     */
    private String mobile;

    /**
     * Without a bundle every field keeps its default; json stays null, so a successful bind takes
     * the logged-in branch in onBound.
     */
    @Override
    protected void initParams(Bundle params) {
        if (params != null) {
            title = params.getString("title");
            phone = params.getString("phone");
            safeCode = params.getString("safeCode");
            defendFlag = params.getInt("defendFlag");
            oauthType = params.getInt("oauthType");
            json = params.getString("json");
        }
    }

    @Override
    public void setupViews() {
        newPwdLayout.setEditTextHint("请输入手机号");
        newPwdLayout.getEditText().setInputType(InputType.TYPE_CLASS_PHONE);
        newPwdLayout.setRightText("获取验证码");
        newPwdLayout.getRightText().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendCode();
            }
        });
        confirmPwdLayout.setEditTextHint("请输入验证码");
        extraLayout.setVisibility(View.GONE);
        // A blank title extra falls back to the default heading; the right button closes the page
        // while the left and second-right buttons do nothing.
        topbar.setTitle(StringUtil.isNotEmpty(title) ? title : "绑定手机号");
        topbar.setmListener(new Topbar.OnTopbarClickListener() {
            @Override
            public void onLeftClick(View v) {
            }

            @Override
            public void onRight2Click(View v) {
            }

            @Override
            public void onRightClick(View v) {
                finish();
            }
        });
    }

    /**
     * Checks the number locally before any request; on ok, focus moves to the code field so the
     * texted code can be typed straight away.
     */
    private void sendCode() {
        String str = newPwdLayout.getEditText().getText().toString().trim();
        if (!AccountLoginApi.isValidMobile(str)) {
            showToastRes(R.string.moible_noncompliant);
            return;
        }
        showWaiting();
        AccountLoginApi.sendBindSafeCode(str, new HttpCallbackAdapter() {
            @Override
            public void onSuccess(Object tag, String response) {
                dismissLoadingDialogIfShown();
                JSONObject result = parse(response);
                if (result.optBoolean("ok")) {
                    showToastRes(R.string.authcode_sended);
                    confirmPwdLayout.getEditText().requestFocus();
                } else {
                    showToast(result.optString("msg"));
                }
            }

            @Override
            public void onFailure(Object tag, HTTPException e) {
                dismissLoadingDialogIfShown();
                LogToast.showNetError(BindOauthMobileAct1.this);
            }
        });
    }

    /**
     * Any unparseable response becomes an empty object, so optBoolean("ok") is false and callers
     * take their failure branch; e.g. an empty body gives {} and the 绑定失败 toast in
     * onPasswordUpdated.
     */
    private static JSONObject parse(String response) {
        try {
            return new JSONObject(response);
        } catch (Exception e) {
            e.printStackTrace();
            return new JSONObject();
        }
    }

    /**
     * Checks the number first, then that a code was typed, and toasts only the first problem; true
     * lets the base class go on to submit.
     */
    @Override
    public boolean validateInput() {
        String str1 = newPwdLayout.getEditText().getText().toString().trim();
        String str2 = confirmPwdLayout.getEditText().getText().toString().trim();
        if (!AccountLoginApi.isValidMobile(str1)) {
            Toast.makeText(this, R.string.moible_noncompliant, Toast.LENGTH_SHORT).show();
        } else if (StringUtil.isEmpty(str2)) {
            Toast.makeText(this, R.string.authritycode_cant_empty, Toast.LENGTH_SHORT).show();
        } else {
            return true;
        }
        return false;
    }

    @Override
    public void submitNewPassword(HttpCallbackAdapter callback) {
        mobile = newPwdLayout.getEditText().getText().toString().trim();
        AccountLoginApi.confirmBindSafeCode(mobile, confirmPwdLayout.getEditText().getText().toString().trim(), callback);
    }

    @Override
    public void onPasswordUpdated(String response) {
        JSONObject result = parse(response);
        if (!result.optBoolean("ok")) {
            showToast(StringUtil.isNotEmpty(result.optString("msg")) ? result.optString("msg") : "绑定失败");
            return;
        }
        JSONObject data = result.optJSONObject("data");
        // Example: a first-step safeCode s1 is sent even if data holds s2; with no first-step code
        // and no data object, an empty code is sent.
        String code = StringUtil.isNotEmpty(safeCode) ? safeCode : (data != null ? data.optString("safeCode") : "");
        // If the stored json no longer parses, the exception is only printed and the bind request
        // still goes out.
        if (StringUtil.isNotEmpty(json)) {
            try {
                AccountLoginApi.saveLoginAccount(this, mobile, "", new JSONObject(json), oauthType);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The base callback has already dismissed its dialog before this method runs, so a new one
        // covers the bind request.
        showWaiting();
        AccountLoginApi.modifyMobileNum(mobile, code, new HttpCallbackAdapter() {
            @Override
            public void onSuccess(Object tag, String response) {
                dismissLoadingDialogIfShown();
                onBound(response);
            }

            @Override
            public void onFailure(Object tag, HTTPException e) {
                dismissLoadingDialogIfShown();
                LogToast.showNetError(BindOauthMobileAct1.this);
            }
        });
    }

    /**
     * Both success branches finish the page; a failed or unparseable answer keeps it open so the
     * user can retry. Binding from a logged-in account announces success on EventBus as an Intent
     * carrying that action string.
     */
    private void onBound(String response) {
        try {
            JSONObject result = new JSONObject(response);
            if (result.optBoolean("ok")) {
                showToast("绑定成功");
                if (StringUtil.isNotEmpty(json)) {
                    AccountLoginApi.enterMainActDefault(this);
                } else {
                    EventBus.getDefault().post(new Intent("com.valleren.zq.bind.accound.success"));
                }
                finish();
            } else {
                showToast(result.optString("msg"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            showToast("绑定失败");
        }
    }
}
