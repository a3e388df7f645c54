/*
 * Plain mutable holder for one map location: coordinates, name, address, city, a distance and a
 * checked flag, with no parsing or logic of its own. It can be filled through setters after the
 * empty constructor, or mostly at once through the five-argument constructor.
 */
package com.valleren.zq.model;

import java.io.Serializable;

// 地图上的一个地点
public class MapPoiInfo implements Serializable {

    private double lat;
    private double lng;
    private String name;
    private String adress;
    private String city;
    private double distance;
    private boolean checked;

    public MapPoiInfo() {
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAdress() {
        return adress;
    }

    public void setAdress(String adress) {
        this.adress = adress;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    /**
     * Sets every field except distance and checked, which stay 0 and false until their setters
     * run. Note that the argument order puts name before lat and lng.
     */
    public MapPoiInfo(String name, double lat, double lng, String adress, String city) {
        this.name = name;
        this.lat = lat;
        this.lng = lng;
        this.adress = adress;
        this.city = city;
    }
}
