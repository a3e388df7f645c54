package com.valleren.zq.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.valleren.core.http.HttpCallbackAdapter;
import com.valleren.core.widget.view.Topbar;
import com.valleren.util.StringUtil;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * 第三方账号绑定手机号的第二步：为手机号设置密码并提交绑定（safeCode 来自第一步的验证）
 */
public class BindOauthMobileAct1 extends CustomLoginAct {

    private String title;
    private String phone;
    private String safeCode;
    private int defendFlag;

    @Override
    protected void initParams(Bundle params) {
        if (params != null) {
            title = params.getString("title");
            phone = params.getString("phone");
            safeCode = params.getString("safeCode");
            defendFlag = params.getInt("defendFlag");
        }
    }

    @Override
    public void setupViews() {
        newPwdLayout.setEditTextHint("请设置密码");
        confirmPwdLayout.setEditTextHint("确认密码");
        newPwdLayout.setPasswordInput();
        confirmPwdLayout.setPasswordInput();
        extraLayout.setVisibility(View.GONE);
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

    @Override
    public boolean validateInput() {
        String str1 = newPwdLayout.getEditText().getText().toString().trim();
        String str2 = confirmPwdLayout.getEditText().getText().toString().trim();
        if (StringUtil.isEmpty(str1)) {
            Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
        } else if (!AccountLoginApi.isValidPassword(str1)) {
            Toast.makeText(this, "密码不符合规范", Toast.LENGTH_SHORT).show();
        } else if (!str1.equals(str2)) {
            Toast.makeText(this, "两次输入的密码不一样请重新输入！", Toast.LENGTH_SHORT).show();
        } else {
            return true;
        }
        return false;
    }

    @Override
    public void submitNewPassword(HttpCallbackAdapter callback) {
        AccountLoginApi.bindAccount(this, phone, newPwdLayout.getEditText().getText().toString().trim(),
                confirmPwdLayout.getEditText().getText().toString().trim(), safeCode, defendFlag, callback);
    }

    @Override
    public void onPasswordUpdated(String response) {
        try {
            JSONObject json = new JSONObject(response);
            if (json.optBoolean("ok")) {
                EventBus.getDefault().post(new Intent("com.valleren.zq.bind.accound.success"));
                showToast("绑定成功");
                finish();
            } else {
                showToast(json.optString("msg"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            showToast("绑定失败");
        }
    }
}
