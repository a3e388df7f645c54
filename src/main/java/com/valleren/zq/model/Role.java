/*
 * Holds one contact's location and profile data on top of CloudContact: coordinates, a marker flag
 * with a repeat count and a list of other Role objects, credit and score numbers, distance, time
 * and several optional type strings. Both constructors leave every field at its default, and the
 * class has no logic beyond getters and setters, so each value is either that default or whatever
 * the last setter call stored. The address getter and setter are overridden to use the field
 * declared in this class.
 */
package com.valleren.zq.model;

import com.valleren.core.model.CloudContact;

import java.util.ArrayList;

import org.json.JSONObject;

public class Role extends CloudContact{

    private String gfreeflower;
    private int showFlag;
    private String address;
    /**
     * lat and lng stay 0.0 until their setters run, so from these fields alone an unset Role
     * cannot be told apart from one that really sits at 0,0.
     */
    private double lat;
    private double lng;
    private boolean isMarker;
    //重复多少点
    private int markerRepeatNum = 1;
    /**
     * Null until setRepeatList is called; the getter hands back the stored list itself, so a
     * caller that adds to it changes this Role's list.
     */
    private ArrayList<Role> repeatList;

    private int constellation;
    private String occupation;
    private String areaCode;
    private int credit;                 //诚信度
    private int gcontrol;
    private int score;                 //精准度
    private double distance;
    private long time;

    //附属属性，可选
    private String aTypes;
    private String bTypes;
    private String gtypes;
    private String sceneTypes;
    /**
     * Kept as a String although its note speaks of true, so readers compare text, not a boolean.
     */
    private String typeRelations;       //true 表示身份认同关系

    //是否在好友列表中
    private boolean isMyContact;
    public Role() {

    }

    public Role(JSONObject json) {

    }

    public String getATypes() {
        return aTypes;
    }

    /**
     * Reads the address field of this class instead of calling the parent's accessor; setAddress
     * is overridden to match, so the pair must change together.
     */
    @Override
    public String getAddress() {
        return address;
    }

    public String getAreaCode() {
        return areaCode;
    }

    public String getBTypes() {
        return bTypes;
    }

    public int getConstellation() {
        return constellation;
    }

    public int getCredit() {
        return credit;
    }

    public double getDistance() {
        return distance;
    }

    public int getGcontrol() {
        return gcontrol;
    }

    public String getGfreeflower() {
        return gfreeflower;
    }

    public String getGtypes() {
        return gtypes;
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

    public String getOccupation() {
        return occupation;
    }

    public ArrayList<Role> getRepeatList() {
        return repeatList;
    }

    public String getSceneTypes() {
        return sceneTypes;
    }

    public int getScore() {
        return score;
    }

    public int getShowFlag() {
        return showFlag;
    }

    public long getTime() {
        return time;
    }

    public String getTypeRelations() {
        return typeRelations;
    }

    public boolean isMarker() {
        return isMarker;
    }

    public boolean isMyContact() {
        return isMyContact;
    }

    public void setATypes(String aTypes) {
        this.aTypes = aTypes;
    }

    @Override
    public void setAddress(String address) {
        this.address = address;
    }

    public void setAreaCode(String areaCode) {
        this.areaCode = areaCode;
    }

    public void setBTypes(String bTypes) {
        this.bTypes = bTypes;
    }

    public void setConstellation(int constellation) {
        this.constellation = constellation;
    }

    public void setCredit(int credit) {
        this.credit = credit;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public void setGcontrol(int gcontrol) {
        this.gcontrol = gcontrol;
    }

    public void setGfreeflower(String gfreeflower) {
        this.gfreeflower = gfreeflower;
    }

    public void setGtypes(String gtypes) {
        this.gtypes = gtypes;
    }

    public void setIsMyContact(boolean isMyContact) {
        this.isMyContact = isMyContact;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public void setMarker(boolean isMarker) {
        this.isMarker = isMarker;
    }

    public void setMarkerRepeatNum(int markerRepeatNum) {
        this.markerRepeatNum = markerRepeatNum;
    }

    public void setOccupation(String occupation) {
        this.occupation = occupation;
    }

    public void setRepeatList(ArrayList<Role> repeatList) {
        this.repeatList = repeatList;
    }

    public void setSceneTypes(String sceneTypes) {
        this.sceneTypes = sceneTypes;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public void setShowFlag(int showFlag) {
        this.showFlag = showFlag;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setTypeRelations(String typeRelations) {
        this.typeRelations = typeRelations;
    }

}
