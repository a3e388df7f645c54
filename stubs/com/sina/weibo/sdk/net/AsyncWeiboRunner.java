/* Stand-in for the Weibo SDK's AsyncWeiboRunner (com.sina.weibo.sdk.net): not a copy. The Weibo API is a
   remote service this build does not reach: requestAsync answers, on the main thread, with
   RequestListener.onWeiboException. */
package com.sina.weibo.sdk.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.exception.WeiboException;

public class AsyncWeiboRunner {
    public AsyncWeiboRunner(Context context) {
    }

    public void requestAsync(final String url, WeiboParameters params, String httpMethod,
                             final RequestListener listener) {
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onWeiboException(new WeiboException("Weibo API is not available: " + url));
            }
        });
    }
}
