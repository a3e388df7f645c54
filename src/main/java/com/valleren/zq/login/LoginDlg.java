/*
 * Three static entry points open the login page identically, each passing mobile, password and a
 * message that LoginDlgList.initParams reads to prefill the fields and show a toast.
 */
package com.valleren.zq.login;

import android.content.Context;
import android.content.Intent;

import com.valleren.core.log.LogToast;
import com.valleren.util.StringUtil;

/**
 * 登录页（与 LoginDlgList 相同）；注册后自动登录失败时带着手机号和密码打开它
 */
public class LoginDlg extends LoginDlgList {

    public static void showLoginFailed(Context context, String mobile, String password, int code, String msg) {
        openWithError(context, mobile, password, code, msg);
    }

    public static void showLoginError(Context context, String mobile, String password, int code, String msg) {
        openWithError(context, mobile, password, code, msg);
    }

    public static void handleLoginFailure(Context context, String mobile, String password, int code, String msg) {
        openWithError(context, mobile, password, code, msg);
    }

    /**
     * Only the error code is logged; an empty msg is replaced by a generic prompt so the page
     * always has something to show.
     */
    private static void openWithError(Context context, String mobile, String password, int code, String msg) {
        LogToast.logError("login", "login failed, code " + code);
        Intent intent = new Intent(context, LoginDlg.class);
        intent.putExtra("mobile", mobile);
        intent.putExtra("password", password);
        intent.putExtra("msg", StringUtil.isNotEmpty(msg) ? msg : "登录失败，请重新登录");
        context.startActivity(intent);
    }
}
