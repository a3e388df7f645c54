/* Stand-in for the Baidu map SDK's MapStatusUpdate (com.baidu.mapapi.map): not a copy; a change of centre
   and/or zoom, applied by BaiduMap to its current status. */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class MapStatusUpdate {
    final LatLng target;     // null: keep the centre
    final float zoom;        // < 0: keep the zoom
    final float zoomBy;

    MapStatusUpdate(LatLng target, float zoom, float zoomBy) {
        this.target = target;
        this.zoom = zoom;
        this.zoomBy = zoomBy;
    }

    MapStatus applyTo(MapStatus current) {
        LatLng t = target != null ? target : current.target;
        float z = zoom >= 0 ? zoom : current.zoom + zoomBy;
        z = Math.max(BaiduMap.MIN_ZOOM, Math.min(BaiduMap.MAX_ZOOM, z));
        return new MapStatus(t, z);
    }
}
