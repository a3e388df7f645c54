/*
 * Builds ShareData payloads for an event id or for any URL, and hands a payload to the channel
 * that ShareFactory creates for a share type string. Both builders use the server logo as the
 * image and the app_name string as the title.
 */
package com.valleren.plugin.share;

import android.content.Context;

import com.valleren.core.config.ServerConfig;
import com.valleren.core.widget.session.BaseApplication;
import com.valleren.plugin.AppResources;
import com.valleren.plugin.share.myShare.ShareData;
import com.valleren.plugin.share.myShare.ShareFactory;

public class ShareHelper
{
	/**
	 * createContent(long) appends the decimal id straight after eventid= to form the event page
	 * URL.
	 */
	public static final String eventUrlPrefix = ServerConfig.apiBaseUrl + "/h5/index.html?eventid=";
	/** Share type of a link (web page) share. */
	public static final int TYPE_LINK = 1;
	/** Share type used when the caller does not pick one: a link share. */
	public static final int DEFAULT_TYPE = TYPE_LINK;
	public static final String logoUrl = ServerConfig.apiBaseUrl + "/upload/common/logo/logo120.png";

	/**
	 * An eventId of 0 yields an empty ShareData with no URL, image or title; any other id fills
	 * both the target and web URL with the event page.
	 */
	public static ShareData createContent(long eventId)
	{
		ShareData content = null;
		if (eventId == 0)
		{
			content = new ShareData();

		} else
		{
			content = new ShareData();
			content.setTargetUrl(eventUrlPrefix + eventId);
			content.setWebUrl(eventUrlPrefix + eventId);
			content.setImageUrl(logoUrl);
			content.setTitle(BaseApplication.getInstance().getApplicationContext().getString(AppResources.StringIds.app_name));
		}
		return content;
	}

	/**
	 * targetUrl is not checked for null or emptiness; it goes into both URL fields as given.
	 */
	public static ShareData createContent(String targetUrl)
	{
		ShareData content = new ShareData();
		content.setTargetUrl(targetUrl);
		content.setWebUrl(targetUrl);
		content.setImageUrl(logoUrl);
		content.setTitle(BaseApplication.getInstance().getApplicationContext().getString(AppResources.StringIds.app_name));
		return content;
	}

	/**
	 * A new channel object is created on each call, and share runs on it at once.
	 */
	public static void share(Context context, String shareType, boolean isQuiet, ShareData content)
	{
		ShareFactory.createShare(context, shareType).share(content);
	}
}
