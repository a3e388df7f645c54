/*
 * Handles a lost session. logout signs the account out and clears the unread manager's state.
 * reLogin does the same, then opens the login screen with an error message when the app is in the
 * foreground, or finishes every activity when it is in the background. reLogin does nothing when a
 * login screen is already on top, so a second login screen is never stacked.
 */
package com.valleren.zq.util;

import android.app.Activity;
import android.content.Context;

import com.valleren.core.controller.ActivityStack;
import com.valleren.util.AndroidSysUtil;
import com.valleren.zq.application.GroupApplication;
import com.valleren.zq.login.AccountLoginApi;
import com.valleren.zq.login.LoginDlgList;
import com.valleren.zq.login.PreLogin;

public class LoginHelper {
    private final static String TAG = LoginHelper.class.getSimpleName();

    /**
     * 彻底退出登录
     * 
     * @param context
     */
    public static void logout(Context context) {
        AccountLoginApi.logout(context);
        GroupApplication.getInstance().getUnreadManager().logout(context);
    }

    public static void reLogin(Context context, String errMsg) {
        // 如果在当前处在登录页面，就不再进行跳转到登录界面了
        if (isLoginPageTop()) {
            return;
        }
        logout(context);
        loginIfNetworkAvailable(context, errMsg);
    }

    /**
     * 检查登陆页面是否在最顶层
     */
    public static boolean isLoginPageTop() {
        Activity activity = ActivityStack.getInstance().getTopActivity();
        if (activity != null) {
            String simpleName = activity.getClass().getSimpleName();
            // Compares simple class names only, so the top activity counts as a login page
            // whenever its class name matches either login class.
            if (simpleName.equals(PreLogin.class.getSimpleName())
                    || simpleName.equals(LoginDlgList.class.getSimpleName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * 如果应用在前台
     * 
     * @param context
     */
    public static void loginIfNetworkAvailable(Context context, String errMsg) {
        // The branch depends only on whether the app is in the foreground; no network state is
        // checked here.
        if (AndroidSysUtil.isTixaAppForeground(context)) {// 如果应该在前台
            AccountLoginApi.goLoginActAndShowErrorMsg(context, errMsg);
        } else {
            // 关闭所有应用状态下的页面
            ActivityStack.getInstance().finishAllActivities();
        }
    }

}
