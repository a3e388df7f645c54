/* Stand-in for the Baidu map SDK's Projection (com.baidu.mapapi.map): not a copy; converts view pixels to
   coordinates around the map's current centre with a flat approximation (2^(18-zoom) metres per pixel). */
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

public final class Projection {
    private static final double METRES_PER_DEGREE = 111320.0;
    private final BaiduMap map;

    Projection(BaiduMap map) {
        this.map = map;
    }

    private double metresPerPixel() {
        return Math.pow(2, 18 - map.getMapStatus().zoom);
    }

    public LatLng fromScreenLocation(Point point) {
        MapStatus status = map.getMapStatus();
        double mpp = metresPerPixel();
        double dx = point.x - map.getViewWidth() / 2.0;
        double dy = point.y - map.getViewHeight() / 2.0;
        double lat = status.target.latitude - dy * mpp / METRES_PER_DEGREE;
        double cos = Math.max(0.01, Math.cos(Math.toRadians(status.target.latitude)));
        double lng = status.target.longitude + dx * mpp / (METRES_PER_DEGREE * cos);
        return new LatLng(lat, lng);
    }
}
