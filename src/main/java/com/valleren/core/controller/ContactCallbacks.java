/*
 * Groups the callback that ContactController.loadContacts uses to report a cached result first and
 * a network result afterwards.
 */
package com.valleren.core.controller;

public class ContactCallbacks {

    /**
     * loadContacts passes the cached HashMap as Object, null to onCacheEmpty and an empty string
     * to onError.
     */
    public interface ContactCallback {
        /**
         * 加载缓存完成
         */
        public void onCacheLoaded(Object friends);

        /**
         * 加载缓存结束
         *
         * @param error_info
         */
        public void onCacheEmpty(String error_info);

        /**
         * 加载远端完成
         *
         * @param response
         */
        public void onSuccess(String response);

        /**
         * 远端失败
         *
         * @param error_info
         */
        public void onError(String error_info);
    }
}
