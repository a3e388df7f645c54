/*
 * Builds the login handler for a numeric provider type and keeps the newest one in a static field.
 * The previous handler is stopped first, so it drops off the event bus before its replacement
 * subscribes.
 */
package com.valleren.zq.login.auth;

import android.content.Context;

public class LoginFactory {
    private static AuthLogin current = null;

    public static AuthLogin create(Context context, int type, AuthLogin.LoginListener listener) {
        if (current != null) {
            current.stop();
        }
        // The types match the provider codes each handler reports back: 1 Sina, 2 QQ, 11 WeChat.
        switch (type) {
            case 1:
                current = new SinaLogin(context, listener);
                break;
            case 2:
                current = new QQLogin(context, listener);
                break;
            case 11:
                current = new WeChatLogin(context, listener);
                break;
        }
        return current;
    }
}
