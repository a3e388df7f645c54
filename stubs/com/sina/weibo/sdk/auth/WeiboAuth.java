/* Stand-in for the Weibo SDK's WeiboAuth (com.sina.weibo.sdk.auth): not a copy; holds the app key, redirect
   URL and scope of a Weibo sign-in. */
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class WeiboAuth {
    private final String appKey;
    private final String redirectUrl;
    private final String scope;

    public WeiboAuth(Context context, String appKey, String redirectUrl, String scope) {
        this.appKey = appKey;
        this.redirectUrl = redirectUrl;
        this.scope = scope;
    }
}
