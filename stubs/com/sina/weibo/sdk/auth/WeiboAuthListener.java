/* Stand-in for the Weibo SDK's WeiboAuthListener (com.sina.weibo.sdk.auth): not a copy; where a Weibo sign-in
   answers. */
package com.sina.weibo.sdk.auth;

import android.os.Bundle;

import com.sina.weibo.sdk.exception.WeiboException;

public interface WeiboAuthListener {
    void onComplete(Bundle values);

    void onWeiboException(WeiboException e);

    void onCancel();
}
