/*
 * Holds a set of numeric values and two optional nested objects, all read from one JSON object.
 * The only constructor copies each key with optInt or optLong, so a missing key leaves 0. It
 * builds VirtualHomeInfo and VirtualHomeMember objects only when the home and profileSimple
 * objects are present. After construction the getters and setters read and replace fields one at a
 * time, and nothing here is computed from them.
 */
package com.valleren.zq.model;

import java.io.Serializable;

import org.json.JSONObject;

public class PowerInfo implements Serializable {
    /**
     * Serialization also writes homeInfo and member, so their types must be serializable too.
     */
    private static final long serialVersionUID = -9220262436228173174L;

    private long id;
    private long ahid;
    /**
     * The three refresh values are ints read with optInt; each missing key gives 0.
     */
    private int refreshWeek;
    private int refreshMonth;
    private int refreshYear;
    private int status;
    private int type;
    private int homeTag;
    /**
     * These date values are kept as plain ints from the JSON; this class neither interprets nor
     * converts them.
     */
    private int lastLoginDate;
    private int dayDate;
    private int weekDate;
    private long walletValue;
    /**
     * The s-prefixed values are longs read with optLong. Nothing here relates them to one another;
     * for example, no value is checked against sMax.
     */
    private long sTotal;
    private long sWeek;
    private long sDay;
    private long sYear;
    private long sMonth;
    private long sValue;
    private long sMax;
    /**
     * Same shape as the s-prefixed group, filled from the r-prefixed keys.
     */
    private long rTotal;
    private long rWeek;
    private long rYear;
    private long rDay;
    private long rMonth;
    private long rValue;
    private long rMax;
    private int changedRanking;
    /**
     * Null unless the JSON has a home object.
     */
    private VirtualHomeInfo homeInfo;
    /**
     * Null unless profileSimple is present. It is built with the single-argument VirtualHomeMember
     * constructor, whereas PostComment passes two objects.
     */
    private VirtualHomeMember member;

    /**
     * There is no no-argument constructor, so every instance starts from JSON, and the argument
     * must not be null.
     */
    public PowerInfo(JSONObject json) {
        this.id = json.optLong("id");
        this.ahid = json.optLong("ahid");
        this.refreshWeek = json.optInt("refreshWeek");
        this.refreshMonth = json.optInt("refreshMonth");
        this.refreshYear = json.optInt("refreshYear");
        this.status = json.optInt("status");
        this.type = json.optInt("type");
        this.homeTag = json.optInt("homeTag");
        this.lastLoginDate = json.optInt("lastLoginDate");
        this.dayDate = json.optInt("dayDate");
        this.weekDate = json.optInt("weekDate");
        this.walletValue = json.optLong("walletValue");
        this.sTotal = json.optLong("sTotal");
        this.sWeek = json.optLong("sWeek");
        this.sDay = json.optLong("sDay");
        this.sYear = json.optLong("sYear");
        this.sMonth = json.optLong("sMonth");
        this.sValue = json.optLong("sValue");
        this.sMax = json.optLong("sMax");
        this.rTotal = json.optLong("rTotal");
        this.rWeek = json.optLong("rWeek");
        this.rYear = json.optLong("rYear");
        this.rDay = json.optLong("rDay");
        this.rMonth = json.optLong("rMonth");
        this.rValue = json.optLong("rValue");
        this.rMax = json.optLong("rMax");
        this.changedRanking = json.optInt("changedRanking");
        // optJSONObject returns null both for a missing key and for a value that is not an object,
        // so either case leaves homeInfo null.
        if (json.optJSONObject("home") != null) {
            this.homeInfo = new VirtualHomeInfo(json.optJSONObject("home"));
        }
        if (json.optJSONObject("profileSimple") != null) {
            this.member = new VirtualHomeMember(
                    json.optJSONObject("profileSimple"));
        }
    }

    public long getAhid() {
        return ahid;
    }

    public int getChangedRanking() {
        return changedRanking;
    }

    public int getDayDate() {
        return dayDate;
    }

    public VirtualHomeInfo getHomeInfo() {
        return homeInfo;
    }

    public int getHomeTag() {
        return homeTag;
    }

    public long getId() {
        return id;
    }

    public int getLastLoginDate() {
        return lastLoginDate;
    }

    public VirtualHomeMember getMember() {
        return member;
    }

    public int getRefreshMonth() {
        return refreshMonth;
    }

    public int getRefreshWeek() {
        return refreshWeek;
    }

    public int getRefreshYear() {
        return refreshYear;
    }

    public int getStatus() {
        return status;
    }

    public int getType() {
        return type;
    }

    public long getWalletValue() {
        return walletValue;
    }

    public int getWeekDate() {
        return weekDate;
    }

    /**
     * Accessor names keep the lower-case letter that follows get or set so they match the field
     * names, for example getrDay for rDay.
     */
    public long getrDay() {
        return rDay;
    }

    public long getrMax() {
        return rMax;
    }

    public long getrMonth() {
        return rMonth;
    }

    public long getrTotal() {
        return rTotal;
    }

    public long getrValue() {
        return rValue;
    }

    public long getrWeek() {
        return rWeek;
    }

    public long getrYear() {
        return rYear;
    }

    public long getsDay() {
        return sDay;
    }

    public long getsMax() {
        return sMax;
    }

    public long getsMonth() {
        return sMonth;
    }

    public long getsTotal() {
        return sTotal;
    }

    public long getsValue() {
        return sValue;
    }

    public long getsWeek() {
        return sWeek;
    }

    public long getsYear() {
        return sYear;
    }

    /**
     * Each setter replaces exactly one field and touches nothing else.
     */
    public void setAhid(long ahid) {
        this.ahid = ahid;
    }

    public void setChangedRanking(int changedRanking) {
        this.changedRanking = changedRanking;
    }

    public void setDayDate(int dayDate) {
        this.dayDate = dayDate;
    }

    public void setHomeInfo(VirtualHomeInfo homeInfo) {
        this.homeInfo = homeInfo;
    }

    public void setHomeTag(int homeTag) {
        this.homeTag = homeTag;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setLastLoginDate(int lastLoginDate) {
        this.lastLoginDate = lastLoginDate;
    }

    public void setMember(VirtualHomeMember member) {
        this.member = member;
    }

    public void setRefreshMonth(int refreshMonth) {
        this.refreshMonth = refreshMonth;
    }

    public void setRefreshWeek(int refreshWeek) {
        this.refreshWeek = refreshWeek;
    }

    public void setRefreshYear(int refreshYear) {
        this.refreshYear = refreshYear;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setWalletValue(long walletValue) {
        this.walletValue = walletValue;
    }

    public void setWeekDate(int weekDate) {
        this.weekDate = weekDate;
    }

    public void setrDay(long rDay) {
        this.rDay = rDay;
    }

    public void setrMax(long rMax) {
        this.rMax = rMax;
    }

    public void setrMonth(long rMonth) {
        this.rMonth = rMonth;
    }

    public void setrTotal(long rTotal) {
        this.rTotal = rTotal;
    }

    public void setrValue(long rValue) {
        this.rValue = rValue;
    }

    public void setrWeek(long rWeek) {
        this.rWeek = rWeek;
    }

    public void setrYear(long rYear) {
        this.rYear = rYear;
    }

    public void setsDay(long sDay) {
        this.sDay = sDay;
    }

    public void setsMax(long sMax) {
        this.sMax = sMax;
    }

    public void setsMonth(long sMonth) {
        this.sMonth = sMonth;
    }

    public void setsTotal(long sTotal) {
        this.sTotal = sTotal;
    }

    public void setsValue(long sValue) {
        this.sValue = sValue;
    }

    public void setsWeek(long sWeek) {
        this.sWeek = sWeek;
    }

    public void setsYear(long sYear) {
        this.sYear = sYear;
    }
}
