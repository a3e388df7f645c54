package com.valleren.core.location;

import android.content.Context;

/**
 * Distance from the user's last stored position to a point, as text.
 */
public class LocationUtil {
	private static final double EARTH_RADIUS_METERS = 6371000;

	/**
	 * "850m" below one kilometre, "1.2km" above; "" when the user's position or the point is
	 * unknown (-180).
	 */
	public static String formatDistance(Context context, double lat, double lng) {
		double myLat = LocationHelper.getLatitude(context);
		double myLng = LocationHelper.getLongitude(context);
		if (myLat == -180.0 || myLng == -180.0 || lat == -180.0 || lng == -180.0) {
			return "";
		}
		double meters = distance(myLat, myLng, lat, lng);
		if (meters < 1000) {
			return (int) meters + "m";
		}
		return String.format("%.1fkm", meters / 1000);
	}

	/** Great-circle distance in metres. */
	private static double distance(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return EARTH_RADIUS_METERS * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}
}
