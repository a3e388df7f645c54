/* Stand-in for the Weibo SDK's AsyncWeiboRunner (com.sina.weibo.sdk.net): not a copy. The Weibo API is a
   remote service this build does not reach: requestAsync answers, on the main thread, with
   RequestListener.onWeiboException, unless a run has set an answer with setAnswer (a static setter for runs
   and tests); then every request answers that text through RequestListener.onComplete. */
package com.sina.weibo.sdk.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.exception.WeiboException;

public class AsyncWeiboRunner {
    private static String answer;

    /** For runs and tests: the answer to every request (null: the Weibo API is not available). */
    public static void setAnswer(String response) {
        answer = response;
    }

    public AsyncWeiboRunner(Context context) {
    }

    public void requestAsync(final String url, WeiboParameters params, String httpMethod,
                             final RequestListener listener) {
        if (listener == null) {
            return;
        }
        final String response = answer;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (response != null) {
                    listener.onComplete(response);
                } else {
                    listener.onWeiboException(new WeiboException("Weibo API is not available: " + url));
                }
            }
        });
    }
}
