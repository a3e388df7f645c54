/*
 * Stores the last known position and its address parts in the SharedPreferences file named by
 * MAIN_MAP_ADDRESS_NEARBY, and keeps flags in the same file for an apk change, a custom location
 * and a pending update. saveLocation writes the position and then posts it to the editLatlng
 * endpoint with no callback. refreshLocationIfNeeded uses the apk-change flag and its timestamp to
 * decide whether to broadcast LOCATION_UPDATE_AGAIN, and then clears the flag. The getters return
 * -180 for a missing or unparsable coordinate and an empty string for missing text.
 */
package com.valleren.core.location;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.valleren.core.config.ServerConfig;
import com.valleren.core.http.HttpCallback;
import com.valleren.core.http.HttpParams;
import com.valleren.core.http.HttpRequest;
import com.valleren.core.http.RequestParams;
import com.valleren.util.StringUtil;

public class LocationHelper {
	private static final String BASE_URL = ServerConfig.baseUrl;
	private static final String LOCATION_UPDATE_AGAIN = "com.valleren.help.location.updata.again";
	private static final String MAIN_MAP_LAT = "main_map_lat_";
	private static final String MAIN_MAP_LON = "main_map_lng_";
	private static final String MAIN_MAP_TIME = "main_map_last_time";
	private static final String MAIN_MAP_ADDRESS = "main_map_addr_name";
	private static final String MAIN_MAP_PROVINCE_NAME = "main_map_province_name";
	private static final String MAIN_MAP_CITY_NAME = "main_map_city_name";
	private static final String MAIN_MAP_DISTRICT_NAME = "main_map_district_name";
	private static final String MAIN_MAP_STREET_NAME = "main_map_street_name";
	private static final String MAIN_MAP_STREETNUMBER_NAME = "main_map_streetnumber_name";
	private static final String LOCATION_CHANGE_APK = "locate.help.change.apk";
	private static final String LOCATION_CHANGE_APK_TIME = "locate.help.change.apk.time";
	private static final String LOCATION_CHANGE_CUSTOM = "locate.help.change.custom";
	private static final String LOCATION_CHANGE_NEED_UPDATA = "locate.help.change.need.updata";
	private static final String MAIN_MAP_ADDRESS_NEARBY = "locate.help.nearby.adderss";

	private static final String editLatlngUrl = BASE_URL + "/account/editLatlng";

	/**
	 * Stamps the current time on every call, including when the flag is set to false, so
	 * refreshLocationIfNeeded can measure how long ago the mark was made; commit writes
	 * synchronously.
	 */
	public static void markApkChanged(Context context, boolean isChanged) {
		SharedPreferences settings = context.getSharedPreferences(MAIN_MAP_ADDRESS_NEARBY, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(LOCATION_CHANGE_APK, isChanged);
		editor.putLong(LOCATION_CHANGE_APK_TIME, System.currentTimeMillis());
		editor.commit();
	}

	/**
	 * Defaults to true, so before anything is stored the apk counts as changed.
	 */
	public static boolean isApkChanged(Context context) {
		SharedPreferences settings = context.getSharedPreferences(MAIN_MAP_ADDRESS_NEARBY, Context.MODE_PRIVATE);
		return settings.getBoolean(LOCATION_CHANGE_APK, true);
	}

	/**
	 * Returns 0 when nothing has been marked; together with isApkChanged's true default, the first
	 * refresh sees a huge elapsed time and broadcasts.
	 */
	public static long getApkChangeTime(Context context) {
		SharedPreferences settings = context.getSharedPreferences(MAIN_MAP_ADDRESS_NEARBY, Context.MODE_PRIVATE);
		return settings.getLong(LOCATION_CHANGE_APK_TIME, 0);
	}

	/**
	 * Example: marked changed at time t, a call at t + 6 min sees 6 min > 5 min and broadcasts
	 * with upload true, while a call at t + 3 min does not; both calls then reset the flag, so
	 * later calls stay quiet until markApkChanged(context, true) runs again.
	 */
	public static void refreshLocationIfNeeded(Context context) {
		// 标记为已变更且距上次标记超过5分钟时，发送位置更新广播
		if (isApkChanged(context) && System.currentTimeMillis() - getApkChangeTime(context) > 1000 * 60 * 5) {
			sendLocationUpdateBroadcast(context, true);
		}
		// Runs whether or not the broadcast was sent, and also restamps the change time.
		markApkChanged(context, false);
	}

	public static void setCustomLocation(Context context, boolean isCustomLocation) {
		SharedPreferences settings = context.getSharedPreferences(MAIN_MAP_ADDRESS_NEARBY, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(LOCATION_CHANGE_CUSTOM, isCustomLocation);
		editor.commit();
	}

	public static void setNeedUpdate(Context context, boolean needUpdate) {
		SharedPreferences settings = context.getSharedPreferences(MAIN_MAP_ADDRESS_NEARBY, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(LOCATION_CHANGE_NEED_UPDATA, needUpdate);
		editor.commit();
	}

	/**
	 * Defaults to false when nothing has been stored.
	 */
	public static boolean isNeedUpdate(Context context) {
		SharedPreferences settings = context.getSharedPreferences(MAIN_MAP_ADDRESS_NEARBY, Context.MODE_PRIVATE);
		return settings.getBoolean(LOCATION_CHANGE_NEED_UPDATA, false);
	}

	/**
	 * 发送位置更新广播，isUpData 表示是否需要上传
	 */
	public static void sendLocationUpdateBroadcast(Context context, boolean isUpData) {
		// Receivers (CoreService) get the flag under the extra key "isUpadate".
		Intent intent = new Intent(LOCATION_UPDATE_AGAIN);
		// Receivers read the flag under the extra key "isUpadate", so the key must stay unchanged
		// on both sides.
		intent.putExtra("isUpadate", isUpData);
		context.sendBroadcast(intent);
	}

	public static void saveLocation(Context context, double lat, double lon, String address, String provinceName, String cityName,
			String districtName, String streetName, String streetNumberName) {
		SharedPreferences settings = context.getSharedPreferences(MAIN_MAP_ADDRESS_NEARBY, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		// With an empty address, both coordinates become -180, the same value the getters return
		// for a missing position, so an unresolved place reads as absent.
		if (StringUtil.isEmpty(address)) {
			lon = lat = -180;
		}
		// Coordinates are stored as strings, for example 31.2 becomes "31.2", and getLatitude and
		// getLongitude parse them back.
		editor.putString(MAIN_MAP_LAT, lat + "");
		editor.putString(MAIN_MAP_LON, lon + "");
		editor.putLong(MAIN_MAP_TIME, System.currentTimeMillis());
		editor.putString(MAIN_MAP_ADDRESS, address);
		editor.putString(MAIN_MAP_PROVINCE_NAME, provinceName);
		editor.putString(MAIN_MAP_CITY_NAME, cityName);
		editor.putString(MAIN_MAP_DISTRICT_NAME, districtName);
		editor.putString(MAIN_MAP_STREET_NAME, streetName);
		editor.putString(MAIN_MAP_STREETNUMBER_NAME, streetNumberName);
		editor.commit();
		// Uploads the values as written, including the -180 replacement, using the province and
		// city names as shengName and shiName.
		uploadLocation(lat, lon, provinceName, cityName, address);
	}

	// 上传当前位置到服务器
	public static void uploadLocation(double lat, double lng, String shengName, String shiName, String lbsAddress) {
		HttpParams params = new HttpParams();
		params.putDouble("lat", lat);
		params.putDouble("lng", lng);
		params.putString("shengName", shengName);
		params.putString("shiName", shiName);
		params.putString("lbsAddress", lbsAddress);
		// With a null callback, the response and any failure are not seen here.
		HttpRequest.postAsync(editLatlngUrl, (RequestParams) params, (HttpCallback) null);
	}

	public static long getLastLocateTime(Context context) {
		SharedPreferences settings = context.getSharedPreferences(MAIN_MAP_ADDRESS_NEARBY, Context.MODE_PRIVATE);
		return settings.getLong(MAIN_MAP_TIME, 0);
	}

	public static String getAddressName(Context context) {
		SharedPreferences settings = context.getSharedPreferences(MAIN_MAP_ADDRESS_NEARBY, Context.MODE_PRIVATE);
		return settings.getString(MAIN_MAP_ADDRESS, "");
	}

	/** The address of the last stored position. */
	public static String getLocationName(Context context) {
		// Reads the same stored value as getAddressName.
		return getAddressName(context);
	}

	public static String getCityName(Context context) {
		SharedPreferences settings = context.getSharedPreferences(MAIN_MAP_ADDRESS_NEARBY, Context.MODE_PRIVATE);
		return settings.getString(MAIN_MAP_CITY_NAME, "");
	}

	public static String getStreetName(Context context) {
		SharedPreferences settings = context.getSharedPreferences(MAIN_MAP_ADDRESS_NEARBY, Context.MODE_PRIVATE);
		return settings.getString(MAIN_MAP_STREET_NAME, "");
	}

	public static double getLatitude(Context context) {
		SharedPreferences settings = context.getSharedPreferences(MAIN_MAP_ADDRESS_NEARBY, Context.MODE_PRIVATE);
		// A missing key yields "", which returns -180; an unparsable value such as "abc" is
		// printed and also yields -180.
		String latS = settings.getString(MAIN_MAP_LAT, "");
		try {
			if (!StringUtil.isNotEmpty(latS))
				return -180.0;
			return Double.parseDouble(latS);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return -180.0;
	}

	public static double getLongitude(Context context) {
		SharedPreferences settings = context.getSharedPreferences(MAIN_MAP_ADDRESS_NEARBY, Context.MODE_PRIVATE);
		// Same rules as getLatitude: missing, empty or unparsable values give -180.
		String lonS = settings.getString(MAIN_MAP_LON, "");
		try {
			if (!StringUtil.isNotEmpty(lonS)) {
				return -180.0;
			}
			return Double.parseDouble(lonS);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return -180.0;
	}
}
