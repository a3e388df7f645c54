/*
 * Performs WeChat OAuth login in two HTTP steps that are told apart by the state field. onEvent
 * takes the authorization code from an EventBus Intent, sets state 11 and requests an access
 * token. Because this object is the HttpCallback for both requests, onSuccess switches on state:
 * it saves the token, moves to 12 and asks for user info, then saves the profile and reports with
 * provider code 11. start only triggers WechatShare.authorize, and stop unsubscribes from the bus.
 */
package com.valleren.zq.login.auth;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.valleren.core.config.ServerConfig;
import com.valleren.core.http.HTTPException;
import com.valleren.core.http.HttpCallback;
import com.valleren.core.http.HttpParams;
import com.valleren.core.http.HttpRequest;
import com.valleren.core.http.RequestParams;
import com.valleren.plugin.share2.WechatShare;
import com.valleren.util.StringUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * 微信第三方登录
 *
 * requestAccessToken----->requestUserInfo
 *
 */
public class WeChatLogin extends AuthLogin implements HttpCallback {
    /**
     * A value of 11 means the access-token reply is awaited and 12 the user-info reply; any other
     * value makes onSuccess ignore the response.
     */
    private int state;

    private String accessToken;
    private String refreshToken;
    /**
     * This is kept from the token reply and reused when the user-info reply is saved and reported.
     */
    private String openId;

    public WeChatLogin(Context context, LoginListener listener) {
        super(context, listener);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void start() {
        WechatShare.authorize(context);
    }

    @Override
    public void onFailure(Object o, HTTPException e) {
        // An HTTP failure in either step reports code 11; state is left unchanged.
        listener.onLoginFailed(11);
    }

    @Override
    public void onSuccess(Object o, String response) {
        Log.v("TAG", "response received, state == " + state);
        try {
            switch (state) {
                // access token response
                case 11:
                    JSONObject responseObj = new JSONObject(response);
                    accessToken = responseObj.optString("access_token");
                    refreshToken = responseObj.optString("refresh_token");
                    openId = responseObj.optString("openid");
                    // The state moves to 12 before the next request is sent, so the following
                    // onSuccess is read as the profile reply.
                    state = 12;
                    saveAuthInfo(openId, accessToken, 11);
                    requestUserInfo(accessToken, openId, this);
                    break;
                // user info response
                case 12:
                    // An empty user-info response ends the flow with no listener callback.
                    if (StringUtil.isNotEmpty(response)) {
                        JSONObject obj = new JSONObject(response);
                        // optLong returns 0 when errcode is absent, so a profile without errcode
                        // counts as success, while any nonzero code fails.
                        if (obj.optLong("errcode") == 0) {
                            saveUserInfo(openId, response, 11);
                            listener.onLoginSuccess(openId, 11);
                        } else {
                            listener.onLoginFailed(11);
                        }
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The form parameters are posted asynchronously, and the reply arrives in onSuccess while
     * state is 11.
     */
    public void requestAccessToken(String code, HttpCallback httpCallback) {
        HttpParams hp = new HttpParams();
        hp.storeString("appid", ServerConfig.wxAppId);
        hp.storeString("secret", ServerConfig.wxAppSecret);
        hp.storeString("code", code);
        hp.storeString("grant_type", "authorization_code");
        HttpRequest.postAsync("https://api.weixin.qq.com/sns/oauth2/access_token", (RequestParams) hp, httpCallback);
    }

    public void requestUserInfo(String accessToken, String openId, HttpCallback httpCallback) {
        HttpParams hp = new HttpParams();
        hp.storeString("openid", openId);
        hp.storeString("access_token", accessToken);
        HttpRequest.postAsync("https://api.weixin.qq.com/sns/userinfo", (RequestParams) hp, httpCallback);
    }

    @Override
    public void stop() {
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(Intent intent) {
        if (intent != null) {
            if ("com.valleren.plugin.login.thirdLogin_WX".equals(intent.getAction())) {
                Bundle authData = intent.getBundleExtra("key_auth_data");
                // This key must match the one the posting side puts into the auth bundle.
                String code = authData.getString("_wxapi_sendauth_resp_token");
                // An empty code sends no request and calls no listener method.
                if (StringUtil.isNotEmpty(code)) {
                    state = 11;
                    requestAccessToken(code, WeChatLogin.this);
                }
            }
        }
    }

}
