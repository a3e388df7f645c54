/*
 * Builds a room's reputation summary, including name, logo, member count, reputation level and
 * description, from a flat server JSON object, and maps a JSON array into a list of such
 * summaries. Only type_b is read from a nested roomName object; every other field comes from the
 * top level.
 */
package com.valleren.zq.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 房间基本信息
 *
 */
public class RoomReputation implements Serializable {

    /**
     * Changing this value makes previously serialized RoomReputation instances fail to
     * deserialize.
     */
    private static final long serialVersionUID = 12612907235620121L;


    private String name;
    private String logo;
    private int memberCount;
    private String reputationDesc;
    private int type_a;
    private int hideDynFlag;
    private int reputationLevel;
    /**
     * The field, its accessors and the JSON key all use the spelling peivacy, so renaming one
     * without the others stops the value from being read.
     */
    private int peivacy;
    private long roomId;
    private String type_b;


    public RoomReputation() {

    }

    /**
     * A null res leaves all fields at their defaults; for a missing key optString yields "" and
     * optInt or optLong yield 0.
     */
    public RoomReputation(JSONObject res) {
        if (res != null) {

            name = res.optString("name");
            logo = res.optString("logo");
            reputationDesc = res.optString("reputationDesc");
            type_a= res.optInt("type_a");
            memberCount = res.optInt("memberCount");
            hideDynFlag = res.optInt("hideDynFlag");
            reputationLevel= res.optInt("reputationLevel");
            peivacy= res.optInt("peivacy");
            // Only the roomId key is read here, unlike RoomInfo, which also tries roomid.
            roomId = res.optLong("roomId");

            // When roomName is absent or not an object, type_b stays null rather than "", unlike
            // the other string fields.
            JSONObject obj = res.optJSONObject("roomName");
            if (obj != null) {
                type_b = obj.optString("type_b");
            }
        }
    }

    public static List<RoomReputation> getRoomInfoList(JSONArray arr) {

        List<RoomReputation> list = new ArrayList<RoomReputation>();
        if (arr != null) {
            for (int i = 0; i < arr.length(); i++) {
                // A non-object entry gives null, which the constructor accepts, so it becomes an
                // all-default entry instead of being skipped.
                JSONObject res = arr.optJSONObject(i);
                RoomReputation roomInfo = new RoomReputation(res);
                list.add(roomInfo);
            }
        }
        return list;
    }


    public int getHideDynFlag() {
        return hideDynFlag;
    }

    public String getLogo() {
        return logo;
    }

    public int getMemberCount() {
        return memberCount;
    }

    public String getName() {
        return name;
    }

    public int getPeivacy() {
        return peivacy;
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

    public int getType_a() {
        return type_a;
    }

    public String getType_b() {
        return type_b;
    }

    public void setHideDynFlag(int hideDynFlag) {
        this.hideDynFlag = hideDynFlag;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public void setMemberCount(int memberCount) {
        this.memberCount = memberCount;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPeivacy(int peivacy) {
        this.peivacy = peivacy;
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

    public void setType_a(int type_a) {
        this.type_a = type_a;
    }

    public void setType_b(String type_b) {
        this.type_b = type_b;
    }
}
