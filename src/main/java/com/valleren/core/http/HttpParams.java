/*
 * Collects request parameters as strings in a map and adds common fields whenever a request is
 * built from them. getParams writes the api code (when an account id is positive) and the version,
 * release and client-type fields into the map itself, so they stay for later calls. toQueryString
 * appends the same fields to its output only.
 */
package com.valleren.core.http;

import android.text.TextUtils;
import android.util.Log;

import com.valleren.core.config.AppInfo;
import com.valleren.core.widget.session.BaseApplication;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

public class HttpParams implements RequestParams {

    /**
     * Keys are unique, so a second put with the same key replaces the first. HashMap order is
     * unspecified, so the order of query fields is too.
     */
    protected HashMap<String, String> params = new HashMap<String, String>();

    protected Object tag;

    /** Names the request in the log and in the callback's tag, as setTag. */
    public HttpParams setRequestName(String name) {
        return setTag(name);
    }

    public HttpParams setTag(Object tag) {
        this.tag = tag;
        return this;
    }


    public HttpParams()
    {

    }

    public HttpParams putDouble(String key,double value)
    {
        storeDouble(key,value);
        return this;
    }

    public HttpParams putInt(String key,int value)
    {
        storeInt(key, value);
        return this;
    }

    public HttpParams putLong(String key,long value)
    {
        storeLong(key,value);
        return this;
    }

    public HttpParams putString(String key,String value)
    {
        storeString(key,value);
        return this;
    }



    @Override
    public Object getTag() {
        return tag;
    }

    @Override
    public String toQueryString() {

        StringBuilder sb = new StringBuilder();

        // Values are URL-encoded as UTF-8, but keys are appended as they are.
        for (String key : params.keySet()) {

            try {
                sb.append(key).append("=").append(URLEncoder.encode(params.get(key), "utf-8")).append("&");
            } catch (UnsupportedEncodingException e) {
                Log.e("encodeUrl", "encode to GBK is error!!!");
                e.printStackTrace();
                sb.append(key).append("=").append(params.get(key)).append("&");
            }

        }


        // Only a positive account id adds the api code, so an id of 0 sends none.
        if (BaseApplication.getInstance().getAccountId() > 0) {
            sb.append(HttpBase.apiCodeKey).append("=").append(BaseApplication.getInstance().getApiCode2()).append("&");
        }

        if (!params.containsKey(HttpBase.accountIdKey)) {
        }


        sb.append(HttpBase.deviceIdKey).append("=").append(AppInfo.getVersionName()).append("&");
        sb.append(HttpBase.appVersionKey).append("=").append(AppInfo.getVersionCode()).append("&");
        sb.append(HttpBase.releaseKey).append("=").append(AppInfo.getReserved()).append("&");
        // The last field has no trailing '&', so the string never ends with a separator, even when
        // the map is empty.
        sb.append(HttpBase.clientTypeKey).append("=").append(1);


        return sb.toString();
    }

    public void storeDouble(String key, double value) {
        params.put(key, String.valueOf(value));
    }

    public void storeInt(String key, int value) {
        params.put(key, String.valueOf(value));
    }

    public void storeLong(String key, long value) {
        params.put(key, String.valueOf(value));
    }

    /**
     * A null value or an empty key is dropped without notice. The numeric store methods accept any
     * key.
     */
    public void storeString(String key, String value) {
        if (!TextUtils.isEmpty(key) && value != null) {
            params.put(key, value);
        }
    }

    @Override
    public HashMap<String, String> getParams() {
        // Returns the internal map itself, so the caller sees and can change the same instance.
        if (BaseApplication.getInstance().getAccountId() > 0 ) {
            params.put(HttpBase.apiCodeKey, BaseApplication.getInstance().getApiCode2());
        }

        if (!params.containsKey(HttpBase.accountIdKey)) {
        }

        params.put(HttpBase.deviceIdKey, AppInfo.getVersionName());
        params.put(HttpBase.appVersionKey, String.valueOf(AppInfo.getVersionCode()));
        params.put(HttpBase.releaseKey, String.valueOf(AppInfo.getReserved()));
        params.put(HttpBase.clientTypeKey, String.valueOf(1));

        return params;
    }


}
