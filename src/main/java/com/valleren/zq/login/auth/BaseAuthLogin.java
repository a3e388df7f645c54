package com.valleren.zq.login.auth;

import android.content.Context;
import android.text.TextUtils;

/**
 * 授权接口的基类
 */
public abstract class BaseAuthLogin {
    private static final String TAG = BaseAuthLogin.class.getName();

    protected com.sina.weibo.sdk.auth.b authInfo;

    protected String appKey;
    protected Context context;

    public BaseAuthLogin(Context context, String appKey, com.sina.weibo.sdk.auth.b authInfo) {
        this.context = context;
        this.appKey = appKey;
        this.authInfo = authInfo;
    }

    protected void sendAuthorizedRequest(String url, com.sina.weibo.sdk.net.f params, String httpMethod,
                                         com.sina.weibo.sdk.net.d listener) {
        if (authInfo == null || TextUtils.isEmpty(url) || params == null
                || TextUtils.isEmpty(httpMethod) || listener == null) {
            com.sina.weibo.sdk.b.d.c(TAG, "Argument error!");
            return;
        }
        params.a("access_token", authInfo.c());

        new com.sina.weibo.sdk.net.a(context).a(
                url, params, httpMethod, listener);
    }
}
