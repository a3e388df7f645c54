/*
 * Builds the query string and the parameter map for push HTTP requests, adding four fixed client
 * fields from AppInfo after the caller's own parameters.
 */
package com.valleren.core.push.connection;

import android.util.Log;

import com.valleren.core.config.AppInfo;
import com.valleren.core.http.HttpBase;
import com.valleren.core.http.HttpParams;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

public class PushParamsRequest extends HttpParams {
	public static final String TAG = "IPC-" + PushParamsRequest.class.getSimpleName();
	@Override
	public String toQueryString()
	{
		StringBuilder sb = new StringBuilder();
		
		// Each value is URL-encoded as UTF-8 and followed by &, so key a with value "x y" becomes
		// a=x+y&. Key order follows the map's iteration order.
		for (String key : this.params.keySet())
		{
			try {
				sb.append(key).append("=").append(URLEncoder.encode(this.params.get(key), "utf-8")).append("&");
			} catch (UnsupportedEncodingException e) {
				Log.e(TAG, "encode to GBK is error!!!");
				e.printStackTrace();
				sb.append(key).append("=").append(params.get(key)).append("&");
			}
		}

		// The fixed tail ends with no trailing &, so the result never ends in &.
		sb.append(HttpBase.deviceIdKey).append("=").append(AppInfo.getVersionName())
			.append("&").append(HttpBase.appVersionKey).append("=").append(AppInfo.getVersionCode()).append("&")
			.append(HttpBase.releaseKey).append("=").append(AppInfo.getReserved()).append("&")
			.append(HttpBase.clientTypeKey).append("=").append(1);

		return sb.toString();
	}

	@Override
	public HashMap<String, String> getParams() {
		// These puts change the shared params map, so a later toQueryString lists these keys from
		// the map and again in its tail.
		this.params.put(HttpBase.deviceIdKey, AppInfo.getVersionName());
		this.params.put(HttpBase.appVersionKey, String.valueOf(AppInfo.getVersionCode()));
		this.params.put(HttpBase.releaseKey, String.valueOf(AppInfo.getReserved()));
		this.params.put(HttpBase.clientTypeKey, String.valueOf(1));
		return this.params;
	}

}
