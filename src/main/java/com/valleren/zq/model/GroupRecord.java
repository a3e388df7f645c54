/*
 * Parses one record entry from JSON: ids, text, creation time, score, type codes, a logo, the
 * `raid` and `said` aids, an anonymous flag, one profile, and a `RoomInfo` built from the same
 * JSON object. `getRecordList` maps a JSON array to a list in array order. The profile comes from
 * "sProfileSimple" when that object is present, otherwise from "rProfileSimple", so at most one of
 * the two is kept.
 */
package com.valleren.zq.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GroupRecord implements Serializable {

    private static final long serialVersionUID = 13517907235621121L;
    private long id;
    private SimpleProfile profile;
    private String content;// content
    private long createTime;// createTime
    /**
     * Read directly from "roomId", separately from the `RoomInfo` that the constructor builds from
     * the same JSON object.
     */
    private long roomId;

    private int score;// 积分
    private int type;// 类型
    private int subType;
    private String logo;

    private long raid;// 被评论人的aid
    private long said;// 评论人的aid
    private RoomInfo roomInfo;
    /**
     * Stored exactly as read, 0 when the key is absent; nothing in this class interprets it.
     */
    private int anonymousFlag;

    /**
     * `json` must not be null. Absent numeric keys read as 0 and absent string keys as "",
     * following org.json's opt* defaults.
     */
    public GroupRecord(JSONObject json) {
        id = json.optLong("id");
        content = json.optString("content");
        createTime = json.optLong("createTime");
        raid = json.optLong("raid");
        said = json.optLong("said");
        anonymousFlag = json.optInt("anonymousFlag");
        subType = json.optInt("subType");
        score = json.optInt("score");
        roomId = json.optLong("roomId");
        type = json.optInt("type");
        logo = json.optString("logo");
        // 赋值profile
        JSONObject sProfileJson = json.optJSONObject("sProfileSimple");
        JSONObject rProfileJson = json.optJSONObject("rProfileSimple");

        // When both profile objects exist, the "s" one wins; when neither exists, `profile` stays
        // null and `getProfile` returns null.
        if (sProfileJson != null) {
            profile = SimpleProfile.newInstanceWithStr(sProfileJson);
        } else if (rProfileJson != null) {
            profile = SimpleProfile.newInstanceWithStr(rProfileJson);
        }

        // 赋值room
        roomInfo = new RoomInfo(json);
    }

    public static List<GroupRecord> getRecordList(JSONArray jsonArray) {
        List<GroupRecord> list = new ArrayList<>();
        // A null array gives an empty list, not null; otherwise each element is parsed in index
        // order.
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                GroupRecord rate = new GroupRecord(jsonArray.optJSONObject(i));
                list.add(rate);
            }
        }
        return list;

    }

    public int getAnonymousFlag() {
        return anonymousFlag;
    }

    public String getContent() {
        return content;
    }

    public long getCreateTime() {
        return createTime;
    }

    public long getId() {
        return id;
    }

    public String getLogo() {
        return logo;
    }

    public SimpleProfile getProfile() {
        return profile;
    }

    public long getRaid() {
        return raid;
    }

    public long getRoomId() {
        return roomId;
    }

    public RoomInfo getRoomInfo() {
        return roomInfo;
    }

    public long getSaid() {
        return said;
    }

    public int getScore() {
        return score;
    }

    public int getSubType() {
        return subType;
    }

    public int getType() {
        return type;
    }

    public void setAnonymousFlag(int anonymousFlag) {
        this.anonymousFlag = anonymousFlag;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public void setProfile(SimpleProfile profile) {
        this.profile = profile;
    }

    public void setRaid(long raid) {
        this.raid = raid;
    }

    public void setRoomId(long roomId) {
        this.roomId = roomId;
    }

    public void setRoomInfo(RoomInfo roomInfo) {
        this.roomInfo = roomInfo;
    }

    public void setSaid(long said) {
        this.said = said;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public void setSubType(int subType) {
        this.subType = subType;
    }

    public void setType(int type) {
        this.type = type;
    }

}
