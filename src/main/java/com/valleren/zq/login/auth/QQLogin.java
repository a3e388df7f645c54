/*
 * Runs QQ login through QQCallBackAct and receives the result as an EventBus Intent event. The
 * constructor subscribes to the default bus, and start launches the activity with a response type
 * that the result event must carry as its action. onEvent saves the openid, token and user data
 * through the base class, then reports success or failure with provider code 2. stop unsubscribes,
 * and LoginFactory calls it before creating another handler.
 */
package com.valleren.zq.login.auth;

import android.content.Context;
import android.content.Intent;

import com.valleren.plugin.activity.QQCallBackAct;
import com.valleren.util.StringUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class QQLogin extends AuthLogin {

    public QQLogin(Context context, LoginListener listener) {
        super(context, listener);
        registerEventBus();
    }

    /**
     * The isRegistered check matters because EventBus throws if the same subscriber is registered
     * twice.
     */
    private void registerEventBus() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void start() {
        Intent i = new Intent(context, QQCallBackAct.class);
        i.putExtra("com.valleren.plugin.activity.QQCallBackAct_ACT_TYPE", 2);
        // This response type must equal the action compared in onEvent, or the result is never
        // recognised.
        i.putExtra("com.valleren.plugin.activity.QQCallBackAct_RESPONSE_TYPE",
                "com.valleren.plugin.login.thirdLogin_QQLogin");
        context.startActivity(i);
    }

    @Override
    public void stop() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * The MAIN thread mode makes the listener callbacks run on the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(Intent intent) {
        // Events with a different action are ignored without a callback; only a null intent
        // reports failure here.
        if (intent != null) {
            if ("com.valleren.plugin.login.thirdLogin_QQLogin".equals(intent.getAction())) {
                String openid = intent.getStringExtra("com.valleren.plugin.activity.QQCALLBACKACT_RESPONSE_OPENID");
                String data = intent.getStringExtra("com.valleren.plugin.activity.QQCallBackAct_RESPONSE_DATA");
                String token = intent.getStringExtra("com.valleren.plugin.activity.QQCALLBACKACT_RESPONSE_ACCESSTOKEN");
                // Success needs only openid and data; the token may be empty and is still saved.
                if (StringUtil.isNotEmpty(openid) && StringUtil.isNotEmpty(data)) {
                    saveAuthInfo(openid, token, 2);
                    saveUserInfo(openid, data, 2);
                    listener.onLoginSuccess(openid, 2);
                } else {
                    listener.onLoginFailed(2);
                }
            }
        } else {
            listener.onLoginFailed(2);
        }
    }

}
