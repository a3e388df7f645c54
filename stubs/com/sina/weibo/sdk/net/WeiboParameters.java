/* Stand-in for the Weibo SDK's WeiboParameters (com.sina.weibo.sdk.net): not a copy; the key/value
   parameters of a Weibo API request. */
package com.sina.weibo.sdk.net;

import java.util.LinkedHashMap;

public class WeiboParameters {
    private final String appKey;
    private final LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();

    public WeiboParameters(String appKey) {
        this.appKey = appKey;
    }

    public void put(String key, String value) {
        params.put(key, value);
    }
}
