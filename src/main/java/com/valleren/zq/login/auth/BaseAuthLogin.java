/*
 * Holds a Weibo access token, app key and context for subclasses. It sends asynchronous Weibo API
 * requests with that token attached as the access_token parameter.
 */
package com.valleren.zq.login.auth;

import android.content.Context;
import android.text.TextUtils;

/**
 * 授权接口的基类
 */
public abstract class BaseAuthLogin {
    private static final String TAG = BaseAuthLogin.class.getName();

    protected com.sina.weibo.sdk.auth.Oauth2AccessToken authInfo;

    protected String appKey;
    protected Context context;

    public BaseAuthLogin(Context context, String appKey, com.sina.weibo.sdk.auth.Oauth2AccessToken authInfo) {
        this.context = context;
        this.appKey = appKey;
        this.authInfo = authInfo;
    }

    protected void sendAuthorizedRequest(String url, com.sina.weibo.sdk.net.WeiboParameters params, String httpMethod,
                                         com.sina.weibo.sdk.net.RequestListener listener) {
        // A null token, URL, params, method or listener only logs an error and returns, so the
        // listener gets no callback.
        if (authInfo == null || TextUtils.isEmpty(url) || params == null
                || TextUtils.isEmpty(httpMethod) || listener == null) {
            com.sina.weibo.sdk.utils.LogUtil.e(TAG, "Argument error!");
            return;
        }
        // The caller's params object is changed in place, and any access_token it already held is
        // overwritten.
        params.put("access_token", authInfo.getToken());

        // The request runs asynchronously and its result reaches the caller through the listener.
        new com.sina.weibo.sdk.net.AsyncWeiboRunner(context).requestAsync(
                url, params, httpMethod, listener);
    }
}
