/*
 * Stores the push server host and port for an account in a SharedPreferences file named after the
 * account id. The values come either from a URL string or from a host and port passed directly.
 */
package com.valleren.core.push.connection;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import com.valleren.core.log.LogToast;
import com.valleren.util.StringUtil;

public class PushCenterConfig {
	private static final String TAG = PushCenterConfig.class.getSimpleName();
	
	public static void savePushCenterInfo(Context context, long accountId, String urlStr) {

		LogToast.logVerbose(TAG, "savePushCenterInfo accountId = " + accountId + ",hostInfo = " + urlStr);
		
		// An empty URL stores nothing, and any exception during parsing is printed and nothing is
		// stored.
		if (StringUtil.isEmpty(urlStr)) return;
		
		Uri uri;
		try {
			
			uri = Uri.parse(urlStr);
			int port = uri.getPort();
			String host = uri.getHost();
			savePushCenterInfo(context, accountId, host, port);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void savePushCenterInfo(Context context, long accountId, String host, int port) {

		LogToast.logVerbose(TAG, "savePushCenterInfo accountId = " + accountId + ",hostUrl = " + host + ",port=" + port);
		// commit writes synchronously, so the values are stored by the time this returns.
		SharedPreferences settings = context.getSharedPreferences("PUSH_CONFIG_"+accountId, Context.MODE_APPEND);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("push_url_host", host);
		editor.putInt("push_url_port", port);
		editor.commit();
	}
}
