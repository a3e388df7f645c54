/*
 * Parses reputation records from JSON, each holding a member count, a level with its description,
 * a room id, a name, a privacy value and a hide flag. getReputationList turns a JSON array into a
 * list of these, one per element.
 */
package com.valleren.core.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Reputation implements Serializable {

    private int memberCount;
    private int reputationLevel;
    private String reputationDesc;
    private long roomId;
    private String name;
    private int privacy;
    private int hideDynFlag;

    private static final long serialVersionUID = 13617907235620121L;

    /**
     * A null object leaves every field at its default, 0 or null; a present object with missing
     * keys gets 0 for numbers and an empty string for text, as the opt methods return.
     */
    public Reputation(JSONObject jsonObject) {
        if (jsonObject != null) {
            this.memberCount = jsonObject.optInt("memberCount");
            this.reputationLevel = jsonObject.optInt("reputationLevel");
            this.reputationDesc = jsonObject.optString("reputationDesc");
            this.roomId = jsonObject.optLong("roomId");
            this.name = jsonObject.optString("name");
            this.privacy = jsonObject.optInt("privacy");
            this.hideDynFlag = jsonObject.optInt("hideDynFlag");

        }

    }

    /**
     * Always returns a list, empty for a null array; an element that is not an object becomes a
     * Reputation with default fields, so the list size equals the array length, e.g. three
     * elements including one number give three entries.
     */
    public static List<Reputation> getReputationList(JSONArray jsonArray) {
        List<Reputation> repuList = new ArrayList<>();
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.optJSONObject(i);
                Reputation reputation = new Reputation(jsonObject);
                repuList.add(reputation);
            }
        }
        return repuList;
    }


    public int getHideDynFlag() {
        return hideDynFlag;
    }

    public int getMemberCount() {
        return memberCount;
    }

    public String getName() {
        return name;
    }

    public int getPrivacy() {
        return privacy;
    }

    public String getReputationDesc() {
        return reputationDesc;
    }

    public int getReputationLevel() {
        return reputationLevel;
    }

    public long getRoomId() {
        return roomId;
    }

    public void setHideDynFlag(int hideDynFlag) {
        this.hideDynFlag = hideDynFlag;
    }

    public void setMemberCount(int memberCount) {
        this.memberCount = memberCount;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPrivacy(int privacy) {
        this.privacy = privacy;
    }

    public void setReputationDesc(String reputationDesc) {
        this.reputationDesc = reputationDesc;
    }

    public void setReputationLevel(int reputationLevel) {
        this.reputationLevel = reputationLevel;
    }

    public void setRoomId(long roomId) {
        this.roomId = roomId;
    }
}
