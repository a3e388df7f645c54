/* Stand-in for the Baidu map SDK's PoiInfo (com.baidu.mapapi.search.core): not a copy; one place in a search
   answer (public fields, filled in by the run that supplies the answer). */
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

public class PoiInfo {
    public String name;
    public String uid;
    public String address;
    public String city;
    public LatLng location;

    public PoiInfo() {
    }

    public PoiInfo(String name, String address, String city, LatLng location) {
        this.name = name;
        this.address = address;
        this.city = city;
        this.location = location;
    }
}
