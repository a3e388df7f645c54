/*
 * Holds one map point for a post, built from its JSON by the constructor, plus marker grouping
 * state that callers set later through setters. isMarker, markerRepeatNum and dyList are not read
 * from JSON; they start as false, 1 and null.
 */
package com.valleren.zq.model;

import com.valleren.core.model.MediaResource;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GroupMapAction implements Serializable {
  private static final long serialVersionUID = -826915964640700901L;
  private long fkid;
  private long id;
  private long aid;
  private double lat;
  private double lng;
  private double distance;//距离
  private boolean isMarker;//是否是Marker
  private int markerRepeatNum = 1;//用作计算Marker的重复点个数，默认为1
  private ArrayList<GroupMapAction> dyList;//重点的动态
  private SimpleProfile profile;
  private MediaResource mediaResource;

  public GroupMapAction(JSONObject jsonObject) {
    this.fkid = jsonObject.optLong("fkid");
    this.id = jsonObject.optLong("id");
    this.aid = jsonObject.optLong("aid");
    // optDouble returns NaN for a missing or non-numeric key, so absent coordinates and distance
    // become NaN, not 0, while the three long ids default to 0.
    this.lat = jsonObject.optDouble("lat");
    this.lng = jsonObject.optDouble("lng");
    this.distance = jsonObject.optDouble("distance");
    
    JSONObject obj  = jsonObject.optJSONObject("ownerprofile");
    // profile stays null when ownerprofile is absent.
    if (obj != null)
      profile = new SimpleProfile(obj);
    
    JSONArray array = jsonObject.optJSONArray("medialist");
    // Only the first media entry is kept; an empty or absent medialist leaves mediaResource null.
    if (array != null && array.length() > 0) {
      mediaResource = MediaResource.newInstanceWithStr(array.optJSONObject(0));
    }
  }

  public long getAid() {
    return aid;
  }

  public double getDistance() {
    return distance;
  }

  public ArrayList<GroupMapAction> getDyList() {
    return dyList;
  }

  public long getFkid() {
    return fkid;
  }

  public long getId() {
    return id;
  }

  public double getLat() {
    return lat;
  }

  public double getLng() {
    return lng;
  }

  public int getMarkerRepeatNum() {
    return markerRepeatNum;
  }

  public MediaResource getMediaResource() {
    return mediaResource;
  }

  public SimpleProfile getProfile() {
    return profile;
  }

  public boolean isMarker() {
    return isMarker;
  }

  public void setAid(long aid) {
    this.aid = aid;
  }

  public void setDistance(double distance) {
    this.distance = distance;
  }

  public void setDyList(ArrayList<GroupMapAction> dyList) {
    this.dyList = dyList;
  }

  public void setFkid(long fkid) {
    this.fkid = fkid;
  }

  public void setId(long id) {
    this.id = id;
  }

  public void setLat(double lat) {
    this.lat = lat;
  }

  public void setLng(double lng) {
    this.lng = lng;
  }
  
  /**
   * The long argument widens to double; a call with a long argument binds here rather than to
   * setLng(double).
   */
  public void setLng(long lng) {
    this.lng = lng;
  }
  
  public void setMarker(boolean isMarker) {
    this.isMarker = isMarker;
  }

  public void setMarkerRepeatNum(int markerRepeatNum) {
    this.markerRepeatNum = markerRepeatNum;
  }

  public void setMediaResource(MediaResource mediaResource) {
    this.mediaResource = mediaResource;
  }

  public void setProfile(SimpleProfile profile) {
    this.profile = profile;
  }

  @Override
  public String toString() {
    // dyList prints through the list's toString, which calls toString on each nested
    // GroupMapAction in turn.
    return "GroupMapAction{" +
        "fkid=" + fkid +
        ", id=" + id +
        ", aid=" + aid +
        ", lat=" + lat +
        ", lng=" + lng +
        ", distance=" + distance +
        ", isMarker=" + isMarker +
        ", markerRepeatNum=" + markerRepeatNum +
        ", dyList=" + dyList +
        ", profile=" + profile +
        ", mediaResource=" + mediaResource +
        '}';
  }
}
