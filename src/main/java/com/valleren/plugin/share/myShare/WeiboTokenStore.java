/*
 * Persists a Weibo SDK OAuth2 access token in a named SharedPreferences file and reads it back
 * field by field; saveToken and loadToken share the same four keys.
 */
package com.valleren.plugin.share.myShare;

import android.content.Context;
import android.content.SharedPreferences;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

public class WeiboTokenStore
{
	private static final String PREFERENCES_NAME = "com_weibo_sdk_android";

	/**
	 * A null context returns null; otherwise a token is always returned, with empty strings and
	 * expiry 0 for fields never saved, so callers must check its validity rather than test for
	 * null.
	 */
	public static Oauth2AccessToken loadToken(Context context)
	{
		Oauth2AccessToken token = null;

		if (null != context)
		{
			token = new Oauth2AccessToken();

			SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_APPEND);
			token.setUid(pref.getString("uid", ""));
			token.setToken(pref.getString("access_token", ""));
			token.setRefreshToken(pref.getString("refresh_token", ""));
			token.setExpiresTime(pref.getLong("expires_in", 0));
		}

		return token;
	}

	public static void saveToken(Context context, Oauth2AccessToken token)
	{
		if (null != context && null != token)
		{
			SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_APPEND).edit();
			editor.putString("uid", token.getUid());
			editor.putString("access_token", token.getToken());
			editor.putString("refresh_token", token.getRefreshToken());
			editor.putLong("expires_in", token.getExpiresTime());
			// commit writes synchronously on the calling thread; a null context or token saves
			// nothing.
			editor.commit();
		}
	}
}
