/*
 * Holds one event as sent by the server. The JSON constructor copies each field by key with opt*
 * defaults (0, false, or "" for strings), so absent keys never throw. It also builds the sender
 * contact, media list and join list from nested objects and arrays. Getters and setters expose the
 * values for display and local edits, and getPayTypeStr turns the pay type code into a label. With
 * the no-argument constructor or a null JSON object nothing is filled, and both lists stay null.
 */
package com.valleren.zq.model;

import com.valleren.core.model.CloudContact;
import com.valleren.core.model.MediaResource;
import java.io.Serializable;
import java.util.ArrayList;
import org.json.JSONArray;

import org.json.JSONObject;

// 活动model
public class Event implements Serializable {

    private long id;
    private long aid;
    private long home_id;
    private String title;
    private String content;
    private String logo;
    private String address;
    private double lat;
    private double lng;
    private long startTime;
    private long endTime;
    private long ctime;
    private int onlineType;
    /**
     * The codes getPayTypeStr labels are 1, 2 and 3. A missing key leaves 0.
     */
    private int payType;
    private int limit;
    private double average;
    private int nameFlag;
    private int mobileFlag;
    private int emailFlag;
    private String mobile;
    private int jiezhiFlag;
    private long jiezhi;
    private int state;
    /**
     * Read as a string, unlike the other flags, which are ints or booleans.
     */
    private String baomingFlag;
    private int joinCount;
    private int saveCount;
    private int commentCount;
    /**
     * These booleans are read with optBoolean and are false when the key is missing.
     */
    private boolean guanfangFlag;
    private boolean joinFlag;
    private boolean saveFlag;
    private boolean signFlag;
    private boolean rejectFlag;
    private String pingzheng;
    /**
     * Null when the JSON had no "sender" object.
     */
    private CloudContact senderCloudContact;
    /**
     * Empty but non-null after JSON construction. Null after the no-argument constructor.
     */
    private ArrayList<MediaResource> medialist;
    private ArrayList<CloudContact> joinList;

    public Event() {
    }

    public Event(JSONObject json) {
        // A null argument leaves every field at its default, so getMedialist and getJoinList
        // return null in that case.
        if (json == null) {
            return;
        }
        id = json.optLong("id");
        aid = json.optLong("aid");
        home_id = json.optLong("home_id");
        title = json.optString("title");
        content = json.optString("content");
        logo = json.optString("logo");
        address = json.optString("address");
        // lat and lng fall back to 0 when the key is missing or not numeric.
        lat = json.optDouble("lat", 0);
        lng = json.optDouble("lng", 0);
        // The JSON keys are "start" and "end", not the field names.
        startTime = json.optLong("start");
        endTime = json.optLong("end");
        ctime = json.optLong("ctime");
        onlineType = json.optInt("onlineType");
        payType = json.optInt("payType");
        limit = json.optInt("limit");
        // Falls back to 0 when the key is missing or not numeric, the same as lat and lng.
        average = json.optDouble("average", 0);
        nameFlag = json.optInt("nameFlag");
        mobileFlag = json.optInt("mobileFlag");
        emailFlag = json.optInt("emailFlag");
        mobile = json.optString("mobile");
        jiezhiFlag = json.optInt("jiezhiFlag");
        jiezhi = json.optLong("jiezhi");
        state = json.optInt("state");
        baomingFlag = json.optString("baomingFlag");
        joinCount = json.optInt("joinCount");
        saveCount = json.optInt("saveCount");
        commentCount = json.optInt("commentCount");
        guanfangFlag = json.optBoolean("guanfangFlag");
        joinFlag = json.optBoolean("joinFlag");
        saveFlag = json.optBoolean("saveFlag");
        signFlag = json.optBoolean("signFlag");
        rejectFlag = json.optBoolean("rejectFlag");
        pingzheng = json.optString("pingzheng");
        // The sender is parsed only when "sender" holds a JSON object. Otherwise
        // senderCloudContact stays null.
        if (json.optJSONObject("sender") != null) {
            senderCloudContact = CloudContact.toCloudContact(json.optJSONObject("sender"));
        }
        // Both lists are created even when their array is missing, so after JSON construction they
        // are empty rather than null.
        medialist = new ArrayList<MediaResource>();
        JSONArray mediaArr = json.optJSONArray("medialist");
        if (mediaArr != null) {
            for (int i = 0; i < mediaArr.length(); i++) {
                // Entries are added in array order. optJSONObject gives null for an entry that is
                // not an object, and that null is passed on as is.
                medialist.add(MediaResource.newInstanceWithStr(mediaArr.optJSONObject(i)));
            }
        }
        joinList = new ArrayList<CloudContact>();
        JSONArray joinArr = json.optJSONArray("joinList");
        if (joinArr != null) {
            for (int i = 0; i < joinArr.length(); i++) {
                // One contact per array element, in array order.
                joinList.add(CloudContact.toCloudContact(joinArr.optJSONObject(i)));
            }
        }
    }

    public long getId() {
        return id;
    }

    public long getAid() {
        return aid;
    }

    public long getHome_id() {
        return home_id;
    }

    public void setHome_id(long home_id) {
        this.home_id = home_id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public long getCtime() {
        return ctime;
    }

    public int getOnlineType() {
        return onlineType;
    }

    public void setOnlineType(int onlineType) {
        this.onlineType = onlineType;
    }

    public int getPayType() {
        return payType;
    }

    public void setPayType(int payType) {
        this.payType = payType;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public double getAverage() {
        return average;
    }

    public void setAverage(double average) {
        this.average = average;
    }

    public void setNameFlag(int nameFlag) {
        this.nameFlag = nameFlag;
    }

    public void setMobileFlag(int mobileFlag) {
        this.mobileFlag = mobileFlag;
    }

    public int getEmailFlag() {
        return emailFlag;
    }

    public void setEmailFlag(int emailFlag) {
        this.emailFlag = emailFlag;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setJiezhiFlag(int jiezhiFlag) {
        this.jiezhiFlag = jiezhiFlag;
    }

    public void setJiezhi(long jiezhi) {
        this.jiezhi = jiezhi;
    }

    public int getState() {
        return state;
    }

    public String getBaomingFlag() {
        return baomingFlag;
    }

    public int getJoinCount() {
        return joinCount;
    }

    public int getSaveCount() {
        return saveCount;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public boolean isGuanfangFlag() {
        return guanfangFlag;
    }

    public boolean isJoinFlag() {
        return joinFlag;
    }

    public void setJoinFlag(boolean joinFlag) {
        this.joinFlag = joinFlag;
    }

    public boolean isSaveFlag() {
        return saveFlag;
    }

    public void setSaveFlag(boolean saveFlag) {
        this.saveFlag = saveFlag;
    }

    public boolean isSignFlag() {
        return signFlag;
    }

    public boolean isRejectFlag() {
        return rejectFlag;
    }

    public String getPingzheng() {
        return pingzheng;
    }

    public CloudContact getSenderCloudContact() {
        return senderCloudContact;
    }

    public ArrayList<MediaResource> getMedialist() {
        // Returns the list held by this event, so changes made by the caller show up here.
        return medialist;
    }

    public ArrayList<CloudContact> getJoinList() {
        return joinList;
    }

    /**
     * 支付类型：1 免费，2 收费，3 AA制
     */
    public String getPayTypeStr() {
        // For example, payType 3 gives "AA制", while 0 from a missing key, or any other code, gives
        // "".
        switch (payType) {
            case 1:
                return "免费";
            case 2:
                return "收费";
            case 3:
                return "AA制";
            default:
                return "";
        }
    }
}
