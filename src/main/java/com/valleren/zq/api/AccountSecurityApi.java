/*
 * Wraps the account privacy, lock and device endpoints as static URLs built on
 * ServerConfig.baseUrlWithSlash. Each helper method builds a fresh HttpParams form and posts it
 * through HttpRequest.postAsync, so the server's reply reaches only the HttpCallback the caller
 * passes in. No state is kept between calls. Some URL constants here, such as auto join room, auto
 * add friend, recommend room, social id search and the stranger view settings, have no helper
 * method in this class.
 */
package com.valleren.zq.api;

import android.content.Context;

import com.valleren.core.config.ServerConfig;
import com.valleren.core.http.HttpCallback;
import com.valleren.core.http.HttpParams;
import com.valleren.core.http.HttpRequest;
import com.valleren.util.AndroidSysUtil;
import com.valleren.util.StringUtil;

/**
 * 账户安全接口
 */
public class AccountSecurityApi {
    /**
     * 自动加入房间
     */
    public static final String autoJoinRoomUrl = ServerConfig.baseUrlWithSlash + "account/setAutoJoinRoom";
    /**
     * 自动添加好友
     */
    public static final String autoAddFriendUrl = ServerConfig.baseUrlWithSlash + "account/setAutoAddFriend";
    /**
     * 禁止接受推荐群主信息
     */
    public static final String disableRecommendRoomUrl = ServerConfig.baseUrlWithSlash + "account/setDisableRecommendRoom";
    /**
     * 禁止手机号搜索
     */
    public static final String disableMobileSearchUrl = ServerConfig.baseUrlWithSlash + "account/setDisableMobileSearch";
    /**
     * 禁止社交号搜索
     */
    public static final String disableSocialIdSearchUrl = ServerConfig.baseUrlWithSlash + "account/setDisableSocialIdSearch";
    /**
     * 陌生人查看动态信息权限
     */
    public static final String strangerViewDynamicUrl = ServerConfig.baseUrlWithSlash + "account/setStrangerViewDynamic";
    /**
     * 陌生人查看用户信息权限
     */
    public static final String strangerViewInfoUrl = ServerConfig.baseUrlWithSlash + "account/setStrangerViewInfo";
    /**
     * 锁定，发送依赖的验证码
     */
    public static final String sendDependSafeCodeUrl = ServerConfig.baseUrlWithSlash + "account/sendDependSafeCode";
    /**
     * 锁定账号
     */
    public static final String defendAccountUrl = ServerConfig.baseUrlWithSlash + "account/defendAccount";
    /**
     * 解锁
     */
    public static final String undefendAccountUrl = ServerConfig.baseUrlWithSlash + "account/undefendAccount";
    /**
     * Endpoint for listing the account's devices; findDeviceView posts to it with an empty form.
     */
    public static final String findDeviceViewUrl = ServerConfig.baseUrlWithSlash + "account/findDeviceView";
    /**
     * 删除设备
     */
    public static final String deleteDeviceUrl = ServerConfig.baseUrlWithSlash + "account/deleteDevice";
    /**
     * 关注通知免打扰
     */
    public static final String followMsgDisturbFlagUrl = ServerConfig.baseUrlWithSlash + "account/setFollowMsgDisturbFlag";
    /**
     * 社区信息免打扰
     */
    public static final String homeMsgDisturbFlagUrl = ServerConfig.baseUrlWithSlash + "account/setHomeMsgDisturbFlag";

    /**
     * 禁止手机号搜索
     *
     * @param disableMobileSearch int
     */
    public static void setDisableMobileSearch(int disableMobileSearch, HttpCallback callback) {
        // A new form is built per call, so nothing from an earlier request is carried over.
        HttpParams params = new HttpParams();
        // The int is sent as its decimal string, so 1 becomes "1" and 0 becomes "0"; the range of
        // accepted values is left to the server.
        params.putString("disableMobileSearch", "" + disableMobileSearch);
        HttpRequest.postAsync(disableMobileSearchUrl, params, callback);
    }

    /**
     * 锁定账户（除了自己现有设备，其他设备无法登陆）
     */
    public static void defendAccountWithCode(Context mContext, String validateCode, HttpCallback callback) {
        // The verification code travels in the "code" field together with this device's id and
        // name. sendDependSafeCode posts to the endpoint named for sending that code, and it takes
        // no arguments.
        HttpParams params = new HttpParams();
        params.putString("code", validateCode);  // 校验码
        // The mobile id is read from the passed Context through AndroidSysUtil.
        params.putString("mobileId", AndroidSysUtil.getMobileId(mContext)); // 手机的唯一标识
        // getOsBrand is called twice, once to test it and once to send it; when the test fails, an
        // empty string is sent in place of the brand.
        params.putString("deviceName", StringUtil.isNotEmpty(AndroidSysUtil.getOsBrand(mContext)) ? AndroidSysUtil.getOsBrand(mContext) : "");// 设备的昵称（系统提供）
        HttpRequest.postAsync(defendAccountUrl, params, callback);
    }

    /**
     * 获取动态验证码
     */
    public static void sendDependSafeCode(HttpCallback callback) {
        // The form is empty; the request carries no field of its own.
        HttpParams params = new HttpParams();
        HttpRequest.postAsync(sendDependSafeCodeUrl, params, callback);
    }

    /**
     * 删除设备（移除其他设备的登录状态）
     */
    public static void deleteDevice(String mobileId, HttpCallback callback) {
        // The id is sent as given, with no check here, so an empty or null id goes straight to the
        // server.
        HttpParams params = new HttpParams();
        params.putString("mobileId", mobileId);
        HttpRequest.postAsync(deleteDeviceUrl, params, callback);
    }

    /*
     * 关注通知免打扰
     */
    public static void setFollowMsgDisturbFlag(int disturbFlag, HttpCallback callback) {
        HttpParams params = new HttpParams();
        // The same field name "disturbFlag" is used by setHomeMsgDisturbFlag; only the URL tells
        // the two settings apart.
        params.putString("disturbFlag", "" + disturbFlag);
        HttpRequest.postAsync(followMsgDisturbFlagUrl, params, callback);
    }

    /*
     * 解锁
     */
    public static void undefendAccount(HttpCallback callback) {
        // Unlocking sends an empty form, unlike defendAccountWithCode, which needs a code and
        // device details.
        HttpParams params = new HttpParams();
        HttpRequest.postAsync(undefendAccountUrl, params, callback);
    }

    /*
     * 社区信息免打扰
     */
    public static void setHomeMsgDisturbFlag(int disturbFlag, HttpCallback callback) {
        HttpParams params = new HttpParams();
        // The flag is sent as a decimal string, just as in setFollowMsgDisturbFlag, but to the
        // home message URL.
        params.putString("disturbFlag", "" + disturbFlag);
        HttpRequest.postAsync(homeMsgDisturbFlagUrl, params, callback);
    }

    /**
     * 查找设备
     */
    public static void findDeviceView(HttpCallback callback) {
        HttpParams params = new HttpParams();
        HttpRequest.postAsync(findDeviceViewUrl, params, callback);
    }
}
