/*
 * Sends a password check to the server asynchronously, passing the password through
 * HashUtils.encrypt before it is sent.
 */
package com.valleren.plugin.location;

import com.valleren.core.config.ServerConfig;
import com.valleren.core.http.HttpCallback;
import com.valleren.core.http.HttpParams;
import com.valleren.core.http.HttpRequest;
import com.valleren.util.HashUtils;

public class PasswordVerifier {

    /**
     * Built from the configured base URL, with the endpoint path exactly as written.
     */
    public static final String VERIFY_PASSWORD_URL = ServerConfig.baseUrlWithSlash + "account/verityPassword";

    /**
     * 校验密码
     *
     * @param password 密码
     * @param callback 回调
     */
    public static void verifyPassword(String password, HttpCallback callback) {
        // Sends an empty random value.
        verifyPassword(password, "", callback);
    }

    /**
     * 校验密码
     *
     * @param password 密码
     * @param random   随机
     * @param callback 回调
     */
    public static void verifyPassword(String password, String random, HttpCallback callback) {
        HttpParams params = new HttpParams();
        try {
            params.putString("password", HashUtils.encrypt(password));
        } catch (Exception e) {
            e.printStackTrace();
            params.putString("password", password);
        }
        // random is sent exactly as given.
        params.putString("random", random);
        // Returns at once. The server's answer reaches the caller only through callback.
        HttpRequest.postAsync(VERIFY_PASSWORD_URL, params, callback);
    }
}
