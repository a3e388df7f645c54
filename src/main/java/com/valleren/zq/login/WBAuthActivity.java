/*
 * Weibo sign-in step: it reuses a stored access token while that token is valid, and otherwise
 * runs SSO authorization through the SDK before loading the user's profile. The profile response
 * and uid are wrapped in an Intent whose action is the response type the caller passed in, and
 * that Intent is posted on the default EventBus. Every callback shown ends by finishing the
 * activity.
 */
package com.valleren.zq.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.valleren.core.config.ServerConfig;
import com.valleren.plugin.share.myShare.WeiboTokenStore;
import com.valleren.zq.R;
import com.valleren.zq.login.auth.WeiboUserInfoRequest;

import org.greenrobot.eventbus.EventBus;

public class WBAuthActivity extends Activity {

    private com.sina.weibo.sdk.auth.WeiboAuth weiboAuth;
    private com.sina.weibo.sdk.auth.Oauth2AccessToken accessToken;

    private SsoHandler ssoHandler;
    /**
     * Read from the launching intent; it becomes the action of the result Intent posted on
     * EventBus.
     */
    private String responseType;
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        responseType = this.getIntent().getStringExtra("com.valleren.plugin.activity.WBAuthActivity_RESPONSE_TYPE");
        // 创建微博实例

        weiboAuth = new com.sina.weibo.sdk.auth.WeiboAuth(this, ServerConfig.appId,
                                      "https://api.weibo.com/oauth2/default.html",
                                      "email,direct_messages_read,direct_messages_write,"
                                      + "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
                                      + "follow_app_official_microblog,"
                                      + "invitation_write");
        // ssoHandler must exist before authorize runs and before onActivityResult forwards results
        // to it.
        ssoHandler = new SsoHandler(WBAuthActivity.this, weiboAuth);
      
        // 读取上次已保存好的 AccessToken，有效则直接获取用户信息
        accessToken = WeiboTokenStore.loadToken(this);
        // A valid saved token skips authorization and goes straight to the profile request.
        if (accessToken.isSessionValid()) {
            requestUserInfo(true);
        } else {
            authorize();
        }
    }
    /**
     * 当 SSO 授权 Activity 退出时，该函数被调用。
     * 
     * @see {@link Activity#onActivityResult}
     */ 
    @Override 
    protected void onActivityResult(int requestCode, int resultCode, Intent data) { 
        super.onActivityResult(requestCode, resultCode, data);     
        // SSO 授权回调
        if (ssoHandler != null) {
            // Passes the SSO result back to the SDK, which reports it through AuthCallback.
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }  
    
    /**
     * 获取用户信息请求的监听器，成功后通过 EventBus 发送结果。
     */
    private com.sina.weibo.sdk.net.RequestListener requestListener = new com.sina.weibo.sdk.net.RequestListener() {
        @Override
        public void onComplete(String response) {
          // The uid comes from whichever token is current, the loaded one or the one just parsed.
          Intent intent = new Intent(responseType);
          intent.putExtra("com.valleren.plugin.activity.WBAuthActivity_RESPONSE_DATA", response);               
          intent.putExtra("com.valleren.plugin.activity.WBAuthActivity_RESPONSE_openid", accessToken.getUid());               

          EventBus.getDefault().post(intent);

            finish();
        }

        @Override
        public void onWeiboException(WeiboException e) {
            Toast.makeText(WBAuthActivity.this, 
                    "",
                    Toast.LENGTH_LONG).show();
            finish();
        }
    };
    
    private void requestUserInfo(boolean showBaseInfo) {
        WeiboUserInfoRequest request = new WeiboUserInfoRequest(WBAuthActivity.this, ServerConfig.appId, accessToken);
        // Long.parseLong throws NumberFormatException if the token's uid is not a number.
        request.loadUserInfo(Long.parseLong(accessToken.getUid()), requestListener);
    }
    
    /**
     * 微博授权结果的回调。
     */
    class AuthCallback implements com.sina.weibo.sdk.auth.WeiboAuthListener {

		@Override
        public void onComplete(Bundle values) {
          // 从 Bundle 中解析 Token
          accessToken = com.sina.weibo.sdk.auth.Oauth2AccessToken.parseAccessToken(values);
          accessToken.getPhoneNum();
                // With a valid token, the profile request starts and the token is saved; finish
                // then runs in both branches.
                if (accessToken.isSessionValid()) {
                  requestUserInfo(false);

                    // 保存 Token
                    WeiboTokenStore.saveToken(WBAuthActivity.this, accessToken);
                } else {
                    // With an invalid token, the code value from the bundle is appended to the
                    // failure toast when it is present.
                    String code = values.getString("code");
                    String message = getString(R.string.weibosdk_demo_toast_auth_failed);
                    if (!TextUtils.isEmpty(code)) {
                        message = message + "\nObtained the code: " + code;
                    }
                    Toast.makeText(WBAuthActivity.this, message, Toast.LENGTH_LONG).show();
                }
                finish();
        }

        @Override
        public void onCancel() {
            finish();
        }

        @Override
        public void onWeiboException(WeiboException e) {
            Toast.makeText(WBAuthActivity.this, 
                    "Auth exception : " + e.getMessage(), Toast.LENGTH_LONG).show();
            finish();
        }
    }
    /**
	 * 发起微博授权，结果通过 AuthCallback 回调。
	 */
	public void authorize() {
		// Starts SSO; the outcome comes back through onActivityResult and then AuthCallback.
		ssoHandler.authorize(new AuthCallback());
	}
}
