/* Stand-in for the Weibo SDK's SsoHandler (com.sina.weibo.sdk.auth.sso): not a copy. There is no Weibo
   client: authorize reports it as not installed through WeiboAuthListener.onWeiboException, unless a run has
   set a sign-in answer with setAuthorizeAnswer (a static setter for runs and tests); then authorize hands
   that Bundle to WeiboAuthListener.onComplete on the main thread, as the SDK does when the sign-in returns. */
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

public class SsoHandler {
    private static Bundle authorizeAnswer;

    /** For runs and tests: the sign-in answer (uid, access_token, expires_in, ...); null: no Weibo client. */
    public static void setAuthorizeAnswer(Bundle values) {
        authorizeAnswer = values;
    }

    public SsoHandler(Activity activity, WeiboAuth weiboAuth) {
    }

    public void authorize(final WeiboAuthListener listener) {
        if (listener != null) {
            final Bundle answer = authorizeAnswer;
            if (answer == null) {
                listener.onWeiboException(new WeiboException("Weibo client is not installed"));
                return;
            }
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onComplete(answer);
                }
            });
        }
    }

    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
