/*
 * Serves as the base for third-party sign-in tasks. Subclasses keep the context and listener,
 * store the returned token and the raw profile text in the shared "third_login" preferences, and
 * report through the listener. Keys take the form type_openid_token and type_openid_info, the same
 * ones LoginTask.getThirdId and getThirdInfo read back.
 */
package com.valleren.zq.login.auth;

import android.content.Context;
import android.content.SharedPreferences;

import com.valleren.zq.login.third.LoginTask;

/**
 * 第三方授权登录的基类：保存授权信息和用户信息，结果交给 listener
 */
public abstract class AuthLogin extends LoginTask {

    public interface LoginListener {
        void onLoginSuccess(String openid, int type);

        void onLoginFailed(int type);
    }

    protected Context context;
    protected LoginListener listener;

    public AuthLogin(Context context, LoginListener listener) {
        this.context = context;
        this.listener = listener;
    }

    protected void saveAuthInfo(String openid, String token, int type) {
        SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // For type 2 and openid "abc" the key is "2_abc_token". apply() writes in the background
        // and replaces any token saved earlier under the same key.
        sp.edit().putString(type + "_" + openid + "_token", token).apply();
    }

    protected void saveUserInfo(String openid, String data, int type) {
        SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        sp.edit().putString(type + "_" + openid + "_info", data).apply();
    }
}
