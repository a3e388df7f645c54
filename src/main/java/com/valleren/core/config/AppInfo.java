/*
 * Reads the installed package's version name, version code and channel meta-data through the
 * application instance's package manager. Each lookup failure becomes a fallback: an empty name,
 * code 0, null meta-data or the default channel.
 */
package com.valleren.core.config;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.valleren.core.widget.session.BaseApplication;

/**
 * Version and channel of the installed app, read from the package manager.
 */
public class AppInfo {
	private static final String CHANNEL_KEY = "UMENG_CHANNEL";
	private static final String DEFAULT_CHANNEL = "official";

	/**
	 * Returns null when the application is not set or the lookup throws, so both version getters
	 * must check for null.
	 */
	private static PackageInfo getPackageInfo() {
		Context context = BaseApplication.getInstance();
		if (context == null) {
			return null;
		}
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (Exception e) {
			return null;
		}
	}

	public static String getVersionName() {
		PackageInfo info = getPackageInfo();
		if (info == null || info.versionName == null) {
			return "";
		}
		return info.versionName;
	}

	public static int getVersionCode() {
		PackageInfo info = getPackageInfo();
		if (info == null) {
			return 0;
		}
		return info.versionCode;
	}

	/** Release flag sent with every request: 1 for a release build, 0 while debugging. */
	public static int getReserved() {
		return ServerConfig.debugMode ? 0 : 1;
	}

	public static String getMetaData(Context context, String key) {
		if (context == null) {
			return null;
		}
		try {
			ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			if (appInfo.metaData == null) {
				return null;
			}
			Object value = appInfo.metaData.get(key);
			// Meta-data that is not text, such as a number, is turned into its text form.
			return value == null ? null : String.valueOf(value);
		} catch (Exception e) {
			return null;
		}
	}

	public static String getChannelName() {
		String channel = getMetaData(BaseApplication.getInstance(), CHANNEL_KEY);
		// A missing, unreadable or empty channel entry falls back to "official".
		if (channel == null || channel.length() == 0) {
			return DEFAULT_CHANNEL;
		}
		return channel;
	}

	/**
	 * The id and the name are the same text.
	 */
	public static String getChannelId() {
		return getChannelName();
	}
}
