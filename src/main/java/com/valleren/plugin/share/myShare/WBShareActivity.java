package com.valleren.plugin.share.myShare;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.AsyncWeiboRunner;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.net.WeiboParameters;
import com.valleren.core.config.ServerConfig;

import java.io.Serializable;

/**
 * Posts the SinaShareData of the extra "key_share_data" to the signed-in Weibo account as a status,
 * then closes. Without a valid Weibo token nothing is posted and the user is told to sign in first.
 */
public class WBShareActivity extends Activity {

    private static final String SHARE_URL = "https://api.weibo.com/2/statuses/share.json";

    /** What to share: 1 text, 2 picture, 5 picture with a link. */
    public static class SinaShareData implements Serializable {
        public int shareDataType;
        public String actionUrl;
        public String shareImageUrl;
        public String shareSummary;
        public String defaultText;
        public String mediaTitle;
        public String mediaDescription;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SinaShareData data = (SinaShareData) getIntent().getSerializableExtra("key_share_data");
        Oauth2AccessToken token = WeiboTokenStore.loadToken(this);
        if (data == null) {
            finish();
            return;
        }
        if (token == null || !token.isSessionValid()) {
            Toast.makeText(this, "请先登录新浪微博", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        WeiboParameters params = new WeiboParameters(ServerConfig.appId);
        params.put("access_token", token.getToken());
        params.put("status", buildStatus(data));
        new AsyncWeiboRunner(this).requestAsync(SHARE_URL, params, "POST", new RequestListener() {
            @Override
            public void onComplete(String response) {
                Toast.makeText(WBShareActivity.this, "分享成功", Toast.LENGTH_SHORT).show();
                finish();
            }

            @Override
            public void onWeiboException(WeiboException e) {
                Toast.makeText(WBShareActivity.this, "分享失败", Toast.LENGTH_SHORT).show();
                finish();
            }
        });
    }

    /** The status text: the summary (else the title, else the default text), then the link. */
    private static String buildStatus(SinaShareData data) {
        String text = !TextUtils.isEmpty(data.shareSummary) ? data.shareSummary
                : (!TextUtils.isEmpty(data.mediaTitle) ? data.mediaTitle : data.defaultText);
        if (text == null) {
            text = "";
        }
        if (data.shareDataType == 5 && !TextUtils.isEmpty(data.actionUrl)) {
            text = text + " " + data.actionUrl;
        }
        return text;
    }
}
