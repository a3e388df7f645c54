/*
 * A short-lived activity that runs one QQ share or QQ login request and reports the result through
 * EventBus before finishing. onCreate reads the intent extras. The action type selects either a
 * share path (share to QQ, share to Qzone or publish to Qzone) or the login path. After login, the
 * user-info request is also answered through shareListener. That listener posts an Intent whose
 * action is the caller-supplied response type and which carries the response JSON, open id and
 * access token. onActivityResult must pass SDK results to the listener that matches actType, or no
 * callback fires.
 */
package com.valleren.plugin.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.valleren.core.log.LogToast;
import com.valleren.plugin.share.ShareSuccessPoster;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class QQCallBackAct extends Activity {

    /**
     * Set from the intent in onCreate and defaults to 1. It decides which listener
     * onActivityResult forwards to and whether a completed response triggers ShareSuccessPoster.
     */
    private int actType = 1;//'1'分享功能，其他为登入功能

    private Activity activity;
    /**
     * Action string of the Intent posted on EventBus, which lets the caller recognise the reply.
     */
    private String responseType;

    private Handler handler = new Handler();
    private Tencent tencent;

    /**
     * 自定义分享回调类
     */
    IUiListener shareListener = new IUiListener() {

        @Override
        public void onComplete(Object response) {
            // Logins also end here, because fetchUserInfo passes this listener. In that case the
            // posted data is the user-info JSON rather than a share result.
            Intent it = new Intent(responseType);
            it.putExtra("com.valleren.plugin.activity.QQCallBackAct_RESPONSE_DATA", ((JSONObject) response).toString());
            it.putExtra("com.valleren.plugin.activity.QQCALLBACKACT_RESPONSE_OPENID", tencent.getOpenId());
            it.putExtra("com.valleren.plugin.activity.QQCALLBACKACT_RESPONSE_ACCESSTOKEN", tencent.getAccessToken());
            EventBus.getDefault().post(it);
            LogToast.logError("shareSucGuide","shareSucGuide");
            // Only when actType is 1 is ShareSuccessPoster called, so user-info completions after
            // a login skip it.
            if (actType == 1) {
                ShareSuccessPoster.postSuccess(getApplicationContext());
            }
            finish();
        }

        @Override
        public void onError(UiError ui) {
            // Errors and cancels close the activity without posting any event.
            finish();
        }

        @Override
        public void onCancel() {
            finish();
        }
    };

    /**
     * 自定义第三方登入实现类
     */
    IUiListener loginListener = new IUiListener() {

        @Override
        public void onComplete(Object values) {
            if (values == null) {
                Toast.makeText(activity, "登录失败", Toast.LENGTH_SHORT).show();
                finish();
                return;
            }
            JSONObject jsonResponse = (JSONObject) values;
            // A JSON object with no keys is handled the same way as a null response.
            if (jsonResponse != null && jsonResponse.length() == 0) {
                Toast.makeText(activity, "登录失败", Toast.LENGTH_SHORT).show();
                finish();
                return;
            }
            handleAuthResult((JSONObject) values);
        }

        protected void handleAuthResult(JSONObject response) {
            // The token must be stored first, because fetchUserInfo only sends its request while
            // the session is valid.
            saveAuthInfo(response);
            fetchUserInfo();//获取用户的个人信息，同时返回到调用界面
        }

        @Override
        public void onError(UiError arg0) {
            Toast.makeText(activity, "登录失败", Toast.LENGTH_SHORT).show();
            finish();
        }

        @Override
        public void onCancel() {
            Toast.makeText(activity, "取消登录", Toast.LENGTH_SHORT).show();
            finish();
        }

    };

    /**
     * 获取用户的个人信息
     *
     */
    private void fetchUserInfo() {
        // With no valid session no request is made, so no event is posted from here.
        if (tencent != null && tencent.isSessionValid()) {
            UserInfo userInfo = new UserInfo(activity, tencent.getQQToken());
            userInfo.getUserInfo(shareListener);
        }
    }

    /**
     * 调起qq分享信息
     */
    private void shareToQQ(Bundle params) {
        // Posted to the Handler created on the main thread, so the SDK call runs after onCreate
        // has returned.
        handler.post(new Runnable() {
            @Override
            public void run() {
                tencent.shareToQQ(activity, params, shareListener);
            }
        });
    }

    private void shareToQzone(Bundle params) {
        handler.post(new Runnable() {

            @Override
            public void run() {
                tencent.shareToQzone(activity, params, shareListener);
            }
        });
    }

    private void publishToQzone(Bundle params) {
        handler.post(new Runnable() {

            @Override
            public void run() {
                tencent.publishToQzone(activity, params, shareListener);
            }
        });
    }

    /**
     * 将返回的数据（由JSON字符串转换而来）的关键项存储起来用于以后验证和调用腾讯API时使用。
     *
     * @param values
     *            由JSON字符串转换而来的数据
     */
    public void saveAuthInfo(JSONObject values) {
        try {
            String accessToken = values.getString("access_token");
            String expires = values.getString("expires_in");
            String openId = values.getString("openid");
            // The token is stored only when all three values are non-empty. A missing key throws
            // instead, and the activity is then finished in the catch block.
            if (!TextUtils.isEmpty(accessToken) && !TextUtils.isEmpty(expires) && !TextUtils.isEmpty(openId)) {
                tencent.setAccessToken(accessToken, expires);
                tencent.setOpenId(openId);
            }
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (actType == 1) {
            // The SDK delivers its results through onActivityResult. Forwarding to the wrong
            // listener would send share results to login handling, or the reverse.
            Tencent.onActivityResultData(requestCode, resultCode, data, shareListener);
        } else {
            Tencent.onActivityResultData(requestCode, resultCode, data, loginListener);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        activity = this;
        super.onCreate(savedInstanceState);
        tencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
        Intent intent = getIntent();
        // For example, actType 1 with share_type 0 shares to QQ. Share_type 1 with req_type 1 in
        // the bundle shares to Qzone, and any other req_type publishes to Qzone.
        actType = intent.getIntExtra("com.valleren.plugin.activity.QQCallBackAct_ACT_TYPE", 1);
        responseType = intent.getStringExtra("com.valleren.plugin.activity.QQCallBackAct_RESPONSE_TYPE");
        if (actType == 1) {
            int type = intent.getIntExtra("com.valleren.plugin.activity.QQCallBackAct_share_type", 0);
            Bundle params = intent.getBundleExtra("com.valleren.plugin.activity.QQCallBackAct_share_data");
            if (type == 0) {
                shareToQQ(params);
            } else {
                int shareType = params.getInt("req_type");
                if (shareType == 1) {
                    shareToQzone(params);
                } else {
                    publishToQzone(params);
                }
            }
        } else {//登入
            // If the session is already valid, the login call is skipped.
            if (!tencent.isSessionValid()) {
                tencent.login(activity, "all", loginListener);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (tencent != null) {
            // Ends the QQ session and releases SDK resources when the activity is destroyed.
            tencent.logout(this);
            tencent.releaseResource();
        }

    }

}
