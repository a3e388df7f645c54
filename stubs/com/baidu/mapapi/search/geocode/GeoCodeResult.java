/* Stand-in for the Baidu map SDK's GeoCodeResult (com.baidu.mapapi.search.geocode): not a copy; the answer to
   a geocode, built by the run that supplies it (GeoCoder.setGeoCodeAnswer). */
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

public class GeoCodeResult extends SearchResult {
    private LatLng location;
    private String address;

    public GeoCodeResult() {
    }

    public GeoCodeResult(ERRORNO error) {
        super(error);
    }

    public LatLng getLocation() { return location; }
    public void setLocation(LatLng location) { this.location = location; }
    public String getAddress() { return address; }
    public void setAddress(String address) { this.address = address; }
}
