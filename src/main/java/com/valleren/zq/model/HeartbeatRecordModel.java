/*
 * Parses one heartbeat record from JSON: a timestamp, three counters and the contacts on either
 * side, converted with CloudContact.toCloudContact. Values are set only in the constructor and are
 * read through getters.
 */
package com.valleren.zq.model;

import com.valleren.core.model.CloudContact;
import java.io.Serializable;

import org.json.JSONObject;

// 心跳记录
public class HeartbeatRecordModel implements Serializable {

    private long addTime;
    private int opTimes;
    private int maxopTimes;
    private int sumofop;
    private CloudContact fromprofile;
    private CloudContact toprofile;

    /**
     * A null json leaves all numbers at 0 and both contacts null. A missing number reads as 0, and
     * a contact stays null unless its key holds a JSON object.
     */
    public HeartbeatRecordModel(JSONObject json) {
        if (json == null) {
            return;
        }
        addTime = json.optLong("addTime");
        opTimes = json.optInt("opTimes");
        maxopTimes = json.optInt("maxopTimes");
        sumofop = json.optInt("sumofop");
        if (json.optJSONObject("fromprofile") != null) {
            fromprofile = CloudContact.toCloudContact(json.optJSONObject("fromprofile"));
        }
        if (json.optJSONObject("toprofile") != null) {
            toprofile = CloudContact.toCloudContact(json.optJSONObject("toprofile"));
        }
    }

    public long getAddTime() {
        return addTime;
    }

    public int getOpTimes() {
        return opTimes;
    }

    public int getMaxopTimes() {
        return maxopTimes;
    }

    public int getSumofop() {
        return sumofop;
    }

    public CloudContact getFromprofile() {
        return fromprofile;
    }

    public CloudContact getToprofile() {
        return toprofile;
    }
}
