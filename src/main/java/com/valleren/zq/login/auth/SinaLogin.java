/*
 * Runs Weibo login through WBAuthActivity, which answers with an EventBus Intent whose action is
 * the response type set in start. For a matching event that has both openid and response data, it
 * saves the auth info and user data, then reports success with provider code 1. A matching event
 * missing either value, or a null intent, reports failure with code 1. stop unsubscribes from the
 * default bus.
 */
package com.valleren.zq.login.auth;

import android.content.Context;
import android.content.Intent;

import com.valleren.plugin.share.myShare.WeiboTokenStore;
import com.valleren.util.StringUtil;
import com.valleren.zq.login.WBAuthActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SinaLogin extends AuthLogin {

    public SinaLogin(Context context, LoginListener listener) {
        super(context, listener);
        // The guard avoids the exception EventBus throws when a subscriber registers twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void start() {
        Intent i = new Intent(context, WBAuthActivity.class);
        // This must stay equal to the action checked in onEvent.
        i.putExtra("com.valleren.plugin.activity.WBAuthActivity_RESPONSE_TYPE",
                "com.valleren.plugin.login.thirdLogin_SinaLogin");
        context.startActivity(i);
    }

    @Override
    public void stop() {
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(Intent intent) {
        if (intent != null) {
            // Intents with other actions are skipped without any listener callback.
            if ("com.valleren.plugin.login.thirdLogin_SinaLogin".equals(intent.getAction())) {
                String openid = intent.getStringExtra("com.valleren.plugin.activity.WBAuthActivity_RESPONSE_openid");
                String response = intent.getStringExtra("com.valleren.plugin.activity.WBAuthActivity_RESPONSE_DATA");
                if (StringUtil.isNotEmpty(openid) && StringUtil.isNotEmpty(response)) {
                    // The token comes from WeiboTokenStore rather than the event, so the auth
                    // activity has to store it before posting the result.
                    saveAuthInfo(openid, WeiboTokenStore.loadToken(context).getToken(), 1);
                    saveUserInfo(openid, response, 1);
                    listener.onLoginSuccess(openid, 1);
                } else {
                    listener.onLoginFailed(1);
                }
            }
        } else {
            listener.onLoginFailed(1);
        }
    }
}
