/*
 * Holds one chat hall inside a group, parsed from JSON. It keeps the counts, the caller's
 * membership and message settings, the current and next topic, the owning group, the creator and
 * the last chat record. Nested objects are built only when present, so each of those references
 * may be null. The hall's group id falls back to the id of the nested "home" object when the
 * top-level "homeId" is missing or 0. Callers update local state through the setters and
 * clearTopic.
 */
package com.valleren.zq.model;

import com.valleren.plugin.im.IM;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONObject;

// 聊天厅（圈子里的房间）model
public class Hall implements Serializable {

    private long id;
    private long homeId;
    private String name;
    private String des;
    private String roomIcon;
    private int memberCount;
    /**
     * 1 表示是成员
     */
    private int memberFlag;
    /**
     * 1 接收并提醒，2 接收不提醒，3 不接收
     */
    private int myMessageFlag;
    private int followFlag;
    /**
     * 1 表示已开始
     */
    private int startState;
    private int imCount;
    private int seeCount;
    private long endTime;
    /**
     * Raw JSON text of the "memberArr" array, kept unparsed, and null when the array is absent.
     */
    private String memberArrStr;
    /**
     * Read from "unreadImCount" and 0 when the key is missing.
     */
    private int unreadImCount;
    /**
     * Not read from JSON. Only setInTheHall changes it.
     */
    private boolean inTheHall;
    private Topic nowTopic;
    private Topic nextTopic;
    private VirtualHomeInfo homeInfo;
    private VirtualHomeMember creatorInfo;
    private IM lastChatRecord;

    public Hall() {
    }

    public Hall(JSONObject json) {
        // A null argument leaves every field at its default and every nested reference null.
        if (json == null) {
            return;
        }
        id = json.optLong("id");
        homeId = json.optLong("homeId");
        name = json.optString("name");
        des = json.optString("des");
        roomIcon = json.optString("roomIcon");
        memberCount = json.optInt("memberCount");
        memberFlag = json.optInt("memberFlag");
        myMessageFlag = json.optInt("myMessageFlag");
        followFlag = json.optInt("followFlag");
        startState = json.optInt("startState");
        imCount = json.optInt("imCount");
        seeCount = json.optInt("seeCount");
        endTime = json.optLong("endTime");
        unreadImCount = json.optInt("unreadImCount");
        JSONArray memberArr = json.optJSONArray("memberArr");
        if (memberArr != null) {
            memberArrStr = memberArr.toString();
        }
        JSONObject obj = json.optJSONObject("nowTopic");
        if (obj != null) {
            nowTopic = new Topic(obj);
        }
        obj = json.optJSONObject("nextTopic");
        if (obj != null) {
            nextTopic = new Topic(obj);
        }
        obj = json.optJSONObject("home");
        if (obj != null) {
            homeInfo = new VirtualHomeInfo(obj);
            // For example, a missing "homeId" with home.id 42 gives homeId 42. A non-zero
            // top-level homeId is kept.
            if (homeId == 0) {
                homeId = homeInfo.getId();
            }
        }
        obj = json.optJSONObject("creator");
        if (obj != null) {
            creatorInfo = new VirtualHomeMember(obj);
        }
        obj = json.optJSONObject("lastChatRecord");
        if (obj != null) {
            lastChatRecord = new IM(obj, true);
        }
    }

    public long getId() {
        return id;
    }

    public long getHomeId() {
        return homeId;
    }

    public String getName() {
        return name;
    }

    public String getDes() {
        return des;
    }

    public String getRoomIcon() {
        return roomIcon;
    }

    public int getMemberCount() {
        return memberCount;
    }

    public int getMemberFlag() {
        return memberFlag;
    }

    public int getMyMessageFlag() {
        return myMessageFlag;
    }

    public void setMyMessageFlag(int myMessageFlag) {
        this.myMessageFlag = myMessageFlag;
    }

    public void setFollowFlag(int followFlag) {
        this.followFlag = followFlag;
    }

    public int getStartState() {
        return startState;
    }

    public void setStartState(int startState) {
        this.startState = startState;
    }

    public int getImCount() {
        return imCount;
    }

    public int getSeeCount() {
        return seeCount;
    }

    public long getEndTime() {
        return endTime;
    }

    public String getMemberArrStr() {
        return memberArrStr;
    }

    public int getUnreadImCount() {
        return unreadImCount;
    }

    public boolean isInTheHall() {
        return inTheHall;
    }

    public void setInTheHall(boolean inTheHall) {
        this.inTheHall = inTheHall;
    }

    public Topic getNowTopic() {
        return nowTopic;
    }

    public Topic getNextTopic() {
        return nextTopic;
    }

    /**
     * 当前话题，没有则为下一个话题
     */
    public Topic getAvailableTopic() {
        // With no current topic the next one is returned. The result is null only if both are
        // absent.
        return nowTopic != null ? nowTopic : nextTopic;
    }

    /**
     * 话题到时结束：清除当前话题
     */
    public void clearTopic(long topicId) {
        // Only the current topic is cleared, and only when its id matches, so a different id
        // leaves it unchanged. nextTopic is not touched, and getAvailableTopic returns it
        // afterwards.
        if (nowTopic != null && nowTopic.getId() == topicId) {
            nowTopic = null;
        }
    }

    public VirtualHomeInfo getHomeInfo() {
        return homeInfo;
    }

    public void setHomeInfo(VirtualHomeInfo homeInfo) {
        this.homeInfo = homeInfo;
    }

    public VirtualHomeMember getCreatorInfo() {
        return creatorInfo;
    }

    public void setCreatorInfo(VirtualHomeMember creatorInfo) {
        this.creatorInfo = creatorInfo;
    }

    public IM getLastChatRecord() {
        return lastChatRecord;
    }
}
