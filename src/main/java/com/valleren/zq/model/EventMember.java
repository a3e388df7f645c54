/*
 * Holds one person signed up for an event, copied from JSON with opt* defaults: 0 for numbers, ""
 * for strings and false for flags. Only rejectFlag has a setter, so it is the one value that can
 * change locally after parsing.
 */
package com.valleren.zq.model;

import java.io.Serializable;

import org.json.JSONObject;

// 活动报名人
public class EventMember implements Serializable {

    private long userId;
    private String userName;
    private String logo;
    private int gender;
    private String mobile;
    private String title;
    private boolean signFlag;
    private boolean rejectFlag;

    public EventMember(JSONObject json) {
        // A null argument leaves every field at its Java default: 0, null strings and false.
        if (json == null) {
            return;
        }
        userId = json.optLong("userId");
        userName = json.optString("userName");
        logo = json.optString("logo");
        // Read as an int, and 0 when the key is missing.
        gender = json.optInt("gender");
        mobile = json.optString("mobile");
        title = json.optString("title");
        signFlag = json.optBoolean("signFlag");
        rejectFlag = json.optBoolean("rejectFlag");
    }

    public long getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getLogo() {
        return logo;
    }

    public int getGender() {
        return gender;
    }

    public String getMobile() {
        return mobile;
    }

    public String getTitle() {
        return title;
    }

    public boolean isSignFlag() {
        return signFlag;
    }

    public boolean isRejectFlag() {
        return rejectFlag;
    }

    /**
     * Lets the caller mark the member as rejected locally without parsing the JSON again.
     */
    public void setRejectFlag(boolean rejectFlag) {
        this.rejectFlag = rejectFlag;
    }
}
