/*
 * Maps a numeric login type to a short provider code. Only 1, 2 and 11 have codes, and every other
 * value, including 0, falls to "_adhoc".
 */
package com.valleren.zq.login.auth;

/**
 * 登录方式：0 手机号/密码，1 新浪微博，2 QQ，11 微信
 */
public class AuthType {

    public static String getProviderName(int authType) {
        switch (authType) {
            case 1:
                return "WB";
            case 2:
                return "QQ";
            case 11:
                return "WX";
            default:
                return "_adhoc";
        }
    }
}
