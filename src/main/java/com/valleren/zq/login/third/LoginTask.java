/*
 * Provides the shared base and helpers for third-party login or binding. Subclasses implement
 * start and stop. The static helpers read what AuthLogin saved in the "third_login" preferences:
 * the token per type and account, and a profile reduced to a name, an avatar and a gender code.
 */
package com.valleren.zq.login.third;

import android.content.Context;

import com.valleren.zq.login.auth.AuthLogin;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 第三方登录/绑定任务，type：1 新浪微博，2 QQ，11 微信
 */
public abstract class LoginTask {

    public static final String PREFS_NAME = "third_login";

    /**
     * Lets callers implement only onResult and onError. The default methods forward the
     * AuthLogin.LoginListener callbacks to them, so one object serves both interfaces.
     */
    public interface Listener extends AuthLogin.LoginListener {
        void onResult(String account, int type);

        void onError(int type);

        default void onLoginSuccess(String openid, int type) {
            onResult(openid, type);
        }

        default void onLoginFailed(int type) {
            onError(type);
        }
    }

    public abstract void start();

    public abstract void stop();

    public static String getThirdType(int type) {
        switch (type) {
            case 1:
                return "sina";
            case 2:
                return "qq";
            case 11:
                return "weixin";
            default:
                // Unknown types fall back to the number as text, for example 5 gives "5".
                return String.valueOf(type);
        }
    }

    public static String getThirdId(Context context, String account, int type) {
        // Returns the token stored under type_account_token by AuthLogin.saveAuthInfo, or "" if
        // none was saved for that pair.
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .getString(type + "_" + account + "_token", "");
    }

    /**
     * 授权时保存的用户信息：thirdName 昵称，thirdLogo 头像，gender 性别（1 男 2 女）
     */
    public static Map<String, Object> getThirdInfo(Context context, String account, int type) {
        Map<String, Object> map = new HashMap<String, Object>();
        String data = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .getString(type + "_" + account + "_info", "");
        JSONObject obj = null;
        // A missing entry reads as "", which fails to parse. The empty object used instead yields
        // "" for name and avatar and gender 1.
        try {
            obj = new JSONObject(data);
        } catch (Exception e) {
            obj = new JSONObject();
        }
        if (type == 1) {
            // optString with a fallback uses screen_name when present and otherwise name. The
            // avatar works the same way, with avatar_large tried before profile_image_url.
            map.put("thirdName", obj.optString("screen_name", obj.optString("name")));
            map.put("thirdLogo", obj.optString("avatar_large", obj.optString("profile_image_url")));
            // Only "f" maps to 2. Any other value, or a missing field, maps to 1.
            map.put("gender", "f".equals(obj.optString("gender")) ? 2 : 1);
        } else if (type == 2) {
            map.put("thirdName", obj.optString("nickname"));
            map.put("thirdLogo", obj.optString("figureurl_qq_2", obj.optString("figureurl_qq_1")));
            map.put("gender", "女".equals(obj.optString("gender")) ? 2 : 1);
        } else {
            map.put("thirdName", obj.optString("nickname"));
            map.put("thirdLogo", obj.optString("headimgurl"));
            map.put("gender", obj.optInt("sex", 1) == 2 ? 2 : 1);
        }
        return map;
    }
}
