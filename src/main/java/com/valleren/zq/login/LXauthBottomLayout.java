/*
 * Each entry click asks LoginFactory for an AuthLogin of that entry's type, with this layout as
 * listener, and starts it; the result is kept in current until the auth reports back. A success
 * callback exchanges the third-party identity for an app account through
 * AccountLoginApi.oauthLogin, and both callbacks release the auth. Toasts and navigation use the
 * view's own context.
 */
package com.valleren.zq.login;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valleren.core.http.HTTPException;
import com.valleren.core.http.HttpCallbackAdapter;
import com.valleren.core.log.LogToast;
import com.valleren.zq.login.auth.AuthLogin;
import com.valleren.zq.login.auth.LoginFactory;
import com.valleren.zq.login.third.LoginTask;

import org.json.JSONObject;

import java.util.Map;

/**
 * 注册/登录页底部的第三方登录入口：微信（11）、QQ（2）、微博（1）。
 * 授权成功后用第三方账号登录（oauthLogin），成功则保存账号并进入主界面。
 */
public class LXauthBottomLayout extends LinearLayout implements AuthLogin.LoginListener {

    /**
     * Null when no authorization is held; each click overwrites it.
     */
    private AuthLogin current;

    public LXauthBottomLayout(Context context) {
        this(context, null);
    }

    public LXauthBottomLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        addEntry("微信", 11);
        addEntry("QQ", 2);
        addEntry("微博", 1);
    }

    private void addEntry(String text, final int type) {
        TextView entry = new TextView(getContext());
        entry.setText(text);
        entry.setGravity(Gravity.CENTER);
        entry.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                current = LoginFactory.create(getContext(), type, LXauthBottomLayout.this);
                // A null from the factory leaves the click without effect.
                if (current != null) {
                    current.start();
                }
            }
        });
        // Zero width with weight 1 gives each of the three entries an equal share of the row.
        addView(entry, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }

    @Override
    public void onLoginSuccess(final String openid, int type) {
        final Context context = getContext();
        // The profile map supplies logo, name and gender by key; a missing key passes null for
        // that argument.
        Map<String, Object> info = LoginTask.getThirdInfo(context, openid, type);
        String token = LoginTask.getThirdId(context, openid, type);
        final int authType = type;
        AccountLoginApi.oauthLogin(openid, type, token, LoginTask.getThirdType(type),
                (String) info.get("thirdLogo"), (String) info.get("thirdName"), (Integer) info.get("gender"),
                new HttpCallbackAdapter() {
                    @Override
                    public void onFailure(Object tag, HTTPException e) {
                        LogToast.showNetError(context);
                    }

                    @Override
                    public void onSuccess(Object tag, String response) {
                        try {
                            JSONObject json = new JSONObject(response);
                            if (json.optBoolean("ok")) {
                                // The openid goes where LoginDlgList passes the mobile number,
                                // with an empty password and the provider type.
                                AccountLoginApi.saveLoginAccount(context, openid, "", json, authType);
                                AccountLoginApi.enterMainActDefault(context);
                            } else {
                                LogToast.showToast(context, json.optString("msg"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
        // Runs right after the request is sent, not after its answer, so the auth is stopped while
        // the login request is still in flight.
        release();
    }

    @Override
    public void onLoginFailed(int type) {
        LogToast.showToast(getContext(), "授权失败");
        release();
    }

    /**
     * 停止进行中的授权
     */
    public void release() {
        if (current != null) {
            current.stop();
            current = null;
        }
    }
}
