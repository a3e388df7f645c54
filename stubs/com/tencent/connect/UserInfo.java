/* Stand-in for the QQ SDK's UserInfo (com.tencent.connect): not a copy; there is no QQ service, so
   getUserInfo reports an error through the caller's IUiListener. */
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

public class UserInfo {
    public UserInfo(Context context, QQToken token) {
    }

    public void getUserInfo(IUiListener listener) {
        if (listener != null) {
            listener.onError(new UiError(-6, "QQ client is not installed", null));
        }
    }
}
