/*
 * Declares what every HTTP backend must offer (synchronous and asynchronous post, get and upload)
 * and holds shared static settings and helpers. HttpParams reads the key-name fields each time it
 * adds the common fields to a request. checkResponse looks for a server code in a body and sends
 * an app-wide broadcast when that code equals tokenTimeoutCode. broadcastErrorCode announces an
 * HTTP status the same way.
 */
package com.valleren.core.http;

import android.content.Intent;

import com.valleren.core.widget.session.BaseApplication;
import com.valleren.util.BitmapUtils;
import com.valleren.util.StringUtil;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class HttpBase {

    public static String protocol = "http";

    /**
     * Public and non-final, so these key names can be reassigned at runtime; HttpParams reads them
     * on every build, so a change affects later requests.
     */
    public static String apiCodeKey = "apiCode";
    public static String accountIdKey = "accountId";
    public static String releaseKey = "isRelease";
    public static String deviceIdKey = "";
    public static String appVersionKey = "";
    public static String extraKey = "";
    public static String clientTypeKey = "clientType";
    public static long tokenTimeoutCode = -2004;

    public static String tokenTimeoutAction = "com.valleren.action.token.timeout";
    public static String errorCodeAction = "com.valleren.action.error.code";

    public abstract void postAsync(String url, RequestParams param, HttpCallback callback);

    public abstract String postSync(String url, RequestParams param);

    public abstract void getAsync(String url, RequestParams param, HttpCallback callback);

    public abstract String uploadSync(String url, String filePath, Object... args) throws IOException;

    public abstract void uploadAsync(String url, String filePath, HttpCallback callback, Object... args);

    /**
     * Any receiver registered for errorCodeAction gets the status in the int extra "code".
     */
    public final static void broadcastErrorCode(int errorCode) {
        Intent intent = new Intent(errorCodeAction);
        intent.putExtra("code", errorCode);
        BitmapUtils.sendBroadcast(BaseApplication.getInstance(), intent);
    }

    private final static void handleTokenTimeout(long code){
        if (code == tokenTimeoutCode) {
            BitmapUtils.sendBroadcast(BaseApplication.getInstance(), new Intent(tokenTimeoutAction));
        }
    }

    // the body is either a JSON object carrying "code" or a bare numeric code
    public final static void checkResponse(String body) {
        // Exceptions are printed and swallowed, so a body that cannot be parsed does not interrupt
        // the caller's success or failure handling.
        try {
            if (StringUtil.isNotEmpty(body)) {
                body = body.trim();

                // A body starting with '[' is an array and is skipped. A bare "-2004" parses to
                // -2004 and matches the default tokenTimeoutCode, while "ok" fails parsing and is
                // ignored.
                if (body.startsWith("{")) {
                    try {
                        JSONObject jo = new JSONObject(body);
                        if (jo.has("code")) {
                            long code = jo.optLong("code");
                            handleTokenTimeout(code);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else if (!body.startsWith("[")) {
                    try {
                        long code = Long.parseLong(body);
                        handleTokenTimeout(code);
                    } catch (NumberFormatException ex) {
                    }

                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Any code not listed, and 502 and 503 explicitly, yields an empty string, so an empty result
     * means there is no text to show.
     */
    public final static String getErrorMessage(int errorCode) {

        String errorMsg = "";

        if (errorCode == 400) {
            errorMsg = "擦嘞！出错了！";
        } else if (errorCode== 401) {
            errorMsg = "介个~您没权限啊！";
        } else if (errorCode == 402) {
            errorMsg = "亲，需要付费哦！";
        } else if (errorCode == 403) {
            errorMsg = "介个~您没权限啊！";
        } else if (errorCode == 404) {
            errorMsg = "擦嘞！，页面不见了！";
        } else if (errorCode == 407) {
            errorMsg = "亲，需要使用代理认证哦！";
        } else if (errorCode == 415) {
            errorMsg = "暂不支持的您的文件格式！";
        } else if (errorCode == 500) {
            errorMsg = "哎呀~服务器出错了！";
        } else if (errorCode == 501) {
            errorMsg = "暂不支持您使用的工具！";
        } else if (errorCode == 502) {
            errorMsg = "";
        } else if (errorCode == 503) {
            errorMsg = "";
        }
        return errorMsg;
    }


}
