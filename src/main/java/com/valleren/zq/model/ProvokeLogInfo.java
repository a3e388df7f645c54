/*
 * Holds one log entry read from JSON: an id, the logo and name of the from and to profiles, an
 * operation count, a sub type and a time. Each profile is read only when its key is present, so an
 * absent profile leaves its logo and name null rather than empty.
 */
package com.valleren.zq.model;

import java.io.Serializable;

import org.json.JSONObject;

public class ProvokeLogInfo implements Serializable {
    private static final long serialVersionUID = -8966527592407489274L;

    private String toLogo;

    private long addTime;

    private String fromLogo;
    private String fromName;
    private String toName;
    /**
     * title is not read from JSON; it stays null until setTitle is called.
     */
    private String title;
    private int opTimes;
    private long id;

    private int subType;

    /**
     * opTimes, subType and addTime fall back to 0 when missing. Inside a profile object that is
     * present, a missing logo or name becomes an empty string through optString.
     */
    public ProvokeLogInfo(JSONObject json) {
        this.id = json.optLong("id");
        if (json.has("toprofile")) {
            JSONObject array = json.optJSONObject("toprofile");
            this.toLogo = array.optString("logo");
            this.toName = array.optString("name");
        }
        if (json.has("fromprofile")) {
            JSONObject array = json.optJSONObject("fromprofile");
            this.fromLogo = array.optString("logo");
            this.fromName = array.optString("name");
        }
        this.subType = json.optInt("subType");
        this.opTimes = json.optInt("opTimes");
        this.addTime = json.optLong("addTime");
    }

    public long getAddTime() {
        return addTime;
    }

    public String getFromLogo() {
        return fromLogo;
    }

    public String getFromName() {
        return fromName;
    }

    public long getId() {
        return id;
    }

    public int getOpTimes() {
        return opTimes;
    }

    public int getSubType() {
        return subType;
    }

    public String getTitle() {
        return title;
    }

    public String getToLogo() {
        return toLogo;
    }

    public String getToName() {
        return toName;
    }

    public void setAddTime(long addTime) {
        this.addTime = addTime;
    }

    public void setFromLogo(String fromLogo) {
        this.fromLogo = fromLogo;
    }

    public void setFromName(String fromName) {
        this.fromName = fromName;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setOpTimes(int opTimes) {
        this.opTimes = opTimes;
    }

    public void setSubType(int subType) {
        this.subType = subType;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setToLogo(String toLogo) {
        this.toLogo = toLogo;
    }

    public void setToName(String toName) {
        this.toName = toName;
    }
}
