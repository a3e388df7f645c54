/*
 * Asks the Weibo user-profile endpoint for one user. The app key and uid become request
 * parameters. The inherited sendAuthorizedRequest sends them as a GET with the access token given
 * at construction and hands the reply to the caller's listener.
 */
package com.valleren.zq.login.auth;

import android.content.Context;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.net.WeiboParameters;

/**
 * 微博用户信息接口 users/show
 */
public class WeiboUserInfoRequest extends BaseAuthLogin {

    private static final String USER_SHOW_URL = "https://api.weibo.com/2/users/show.json";

    public WeiboUserInfoRequest(Context context, String appKey, Oauth2AccessToken accessToken) {
        super(context, appKey, accessToken);
    }

    public void loadUserInfo(long uid, RequestListener listener) {
        WeiboParameters params = new WeiboParameters(appKey);
        // The numeric uid is sent as its decimal text, for example 12345 becomes "12345".
        params.put("uid", String.valueOf(uid));
        sendAuthorizedRequest(USER_SHOW_URL, params, "GET", listener);
    }
}
