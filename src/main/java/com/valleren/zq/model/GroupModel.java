/*
 * Holds one group's attributes and can be built three ways: copied from a `ChatGroup` by the
 * static factory, parsed from a JSON object, or filled from five values given directly. Each way
 * sets a different subset of fields, and every field it skips keeps its default. Equality and
 * hashing use `groupId` alone, so hash-based collections treat two models with the same `groupId`
 * as one entry even when their other fields differ. The class is `Serializable`, so instances can
 * be written out and read back whole.
 */
package com.valleren.zq.model;

import com.valleren.plugin.im.ChatGroup;
import com.valleren.plugin.model.RelationRoomInfo;

import java.io.Serializable;

import org.json.JSONObject;

public class GroupModel implements Serializable {

    /**
     * Fixed so that serialized instances can still be read back after the class changes; altering
     * this value makes objects written earlier fail to deserialize.
     */
    private static final long serialVersionUID = -7729025490810260267L;

    public static final int NOT_JOINED = 1;
    public static final int JOINED = 2;
    private String logo;
    private String name;
    private String description;
    private int num;
    private int max;
    private int verifyType;
    private int privacy;
    /**
     * Defaults to 1 for the no-argument constructor and the `ChatGroup` factory; the JSON
     * constructor overwrites it and stores 0 when the "type" key is absent.
     */
    private int type = 1;
    private long groupId;
    private int searchCount;
    /**
     * Starts as an empty string rather than null, so `getSearchKey` returns "" until
     * `setSearchKey` runs; no constructor assigns it.
     */
    private String searchKey = "";
    private String searchDesc;
    private long creatorId;
    private long createDate;
    private double lat;
    private double lng;
    /**
     * Reached only through `getId` and `setId`; it is separate from `groupId`, which is the value
     * equality uses.
     */
    private long msgId;
    private int joinFlag;
    private long joinTime;
    private String tags;
    private int memberCount;
    private int onlineCount;

    private int type_a;
    private String type_b;
    private double roomScore;
    // 威望值
    private double prestige;
    // 地址
    private String address;
    // 男生、女生
    private int nan;
    private int nv;
    /**
     * Never null after the JSON constructor, but the factory copies whatever the `ChatGroup`
     * returns and the other constructors leave it null, which is why `isJoinDivision` checks for
     * null.
     */
    private RelationRoomInfo relationRoomInfo;
    /**
     * No constructor sets this, so it starts false and changes only through `setSelect`.
     */
    private boolean isSelect;

    /**
     * 將ChatGroup轉換為model
     */
    public static GroupModel chatGropuToModel(ChatGroup cg) {

        // A model is returned even when `cg` is null, carrying only defaults (`type` 1,
        // `searchKey` "", numbers zero, other references null), so callers never get null back.
        GroupModel gm = new GroupModel();

        if (cg != null) {
            // Copies only creator, id, name, logo, address, `nan`, `nv`, room score, prestige and
            // relation info; description, counts, coordinates, join data and tags keep their
            // defaults.
            gm.setCreatorId(cg.getCreatorId());
            gm.setGroupId(cg.getId());
            gm.setName(cg.getName());
            gm.setLogo(cg.getLogo());
            gm.setAddress(cg.getAddress());
            gm.setNan(cg.getNan());
            gm.setNv(cg.getNv());
            gm.setRoomScore(cg.getRoomScore());
            gm.setPrestige(cg.getPrestige());
            gm.setRelationRoomInfo(cg.getRelationRoomInfo());
        }

        return gm;
    }

    public GroupModel() {

    }

    /**
     * `j` must not be null. Under org.json's opt* rules an absent key gives "" for strings, 0 for
     * ints and longs, and NaN for doubles, so a missing "lat" makes `lat` NaN rather than 0.
     */
    public GroupModel(JSONObject j) {
        name = j.optString("name");
        logo = j.optString("logo");
        // Several JSON keys differ from the field names: "des" feeds `description`, "creator_id"
        // feeds `creatorId`, "id" feeds `groupId` and "valid" feeds `verifyType`.
        description = j.optString("des");
        creatorId = j.optLong("creator_id");
        groupId = j.optLong("id");
        max = j.optInt("max");
        privacy = j.optInt("privacy");
        verifyType = j.optInt("valid");
        type = j.optInt("type");
        lng = j.optDouble("lng");
        lat = j.optDouble("lat");

        address = j.optString("address");
        joinTime = j.optLong("joinTime");
        joinFlag = j.optInt("joinFlag");
        memberCount = j.optInt("memberCount");
        onlineCount = j.optInt("onlineCount");
        tags = j.optString("tags");
        type_a = j.optInt("type_a");
        type_b = j.optString("type_b");
        roomScore = j.optDouble("roomScore");
        prestige = j.optDouble("prestige");
        nan = j.optInt("nan");
        nv = j.optInt("nv");
        // Reads the nested object from the key "relationRoomInfo_1", not "relationRoomInfo".
        JSONObject object = j.optJSONObject("relationRoomInfo_1");

        // When the nested object is missing, an empty `RelationRoomInfo` is stored instead, so
        // this constructor always leaves the field non-null.
        if (object != null) {
            relationRoomInfo = new RelationRoomInfo(object);
        } else
            relationRoomInfo = new RelationRoomInfo();

    }

    /**
     * Sets only logo, name, `verifyType` (from `valid`), privacy and type; `groupId` stays 0, so
     * all models built this way are equal to one another until `setGroupId` is called.
     */
    public GroupModel(String logo, String name, int valid, int privacy,
            int type) {
        this.logo = logo;
        this.name = name;
        this.verifyType = valid;
        this.privacy = privacy;
        this.type = type;
    }

    /**
     * Two models are equal exactly when they are of the same runtime class and share a `groupId`;
     * names, counts and every other field are ignored, and an instance of a subclass never equals
     * a plain `GroupModel`.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null || getClass() != obj.getClass())
            return false;

        GroupModel that = (GroupModel) obj;

        if (groupId != that.groupId)
            return false;
        return true;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit `groupId` into an int by XOR-ing its high and low 32 bits, the same
        // result as `Long.hashCode`. For example, `groupId` 0x100000002 gives 1 ^ 2 = 3. Because
        // it uses only `groupId`, it matches `equals`.
        return (int) (groupId ^ (groupId >>> 32));
    }

    public String getAddress() {
        return address;
    }

    public long getCreateDate() {
        return createDate;
    }

    public long getCreatorId() {
        return creatorId;
    }

    public String getDescription() {
        return description;
    }

    public long getGroupId() {
        return groupId;
    }

    /**
     * Returns `msgId`, not the group id; use `getGroupId` for the value that equality is based on.
     */
    public long getId() {
        return this.msgId;
    }

    public int getJoinFlag() {
        return joinFlag;
    }

    public long getJoinTime() {
        return joinTime;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    public String getLogo() {
        return logo;
    }

    public int getMax() {
        return max;
    }

    public int getMemberCount() {
        return memberCount;
    }

    public String getName() {
        return name;
    }

    public int getNan() {
        return nan;
    }

    public int getNum() {
        return num;
    }

    public int getNv() {
        return nv;
    }

    public int getOnlineCount() {
        return onlineCount;
    }

    public double getPrestige() {
        return prestige;
    }

    public int getPrivacy() {
        return privacy;
    }

    public RelationRoomInfo getRelationRoomInfo() {
        return relationRoomInfo;
    }

    public double getRoomScore() {
        return roomScore;
    }

    public int getSearchCount() {
        return searchCount;
    }

    public String getSearchDesc() {
        return searchDesc;
    }

    public String getSearchKey() {
        return searchKey;
    }

    public String getTags() {
        return tags;
    }

    public int getType() {
        return type;
    }

    public int getType_a() {
        return type_a;
    }

    public String getType_b() {
        return type_b;
    }

    public int getVerifyType() {
        return verifyType;
    }

    /**
     * True only when `relationRoomInfo` is non-null and its flag equals exactly 1; a null
     * reference or any other flag value gives false.
     */
    public boolean isJoinDivision() {

        if (relationRoomInfo != null) {
            if (relationRoomInfo.getFlag() == 1) {
                return true;
            } else
                return false;
        } else
            return false;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setCreateDate(long createDate) {
        this.createDate = createDate;
    }

    public void setCreatorId(long creatorId) {
        this.creatorId = creatorId;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }

    public void setId(long id) {
        this.msgId = id;
    }

    public void setJoinFlag(int joinFlag) {
        this.joinFlag = joinFlag;
    }

    public void setJoinTime(long joinTime) {
        this.joinTime = joinTime;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public void setMax(int max) {
        this.max = max;
    }

    public void setMemberCount(int memberCount) {
        this.memberCount = memberCount;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNan(int nan) {
        this.nan = nan;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public void setNv(int nv) {
        this.nv = nv;
    }

    public void setOnlineCount(int onlineCount) {
        this.onlineCount = onlineCount;
    }

    public void setPrestige(double prestige) {
        this.prestige = prestige;
    }

    public void setPrivacy(int privacy) {
        this.privacy = privacy;
    }

    public void setRelationRoomInfo(RelationRoomInfo relationRoomInfo) {
        this.relationRoomInfo = relationRoomInfo;
    }

    public void setRoomScore(double roomScore) {
        this.roomScore = roomScore;
    }

    public void setSearchCount(int searchCount) {
        this.searchCount = searchCount;
    }

    public void setSearchDesc(String searchDesc) {
        this.searchDesc = searchDesc;
    }

    public void setSearchKey(String searchKey) {
        this.searchKey = searchKey;
    }

    public void setSelect(boolean isSelect) {
        this.isSelect = isSelect;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setType_a(int type_a) {
        this.type_a = type_a;
    }

    public void setType_b(String type_b) {
        this.type_b = type_b;
    }

    public void setVerifyType(int verifyType) {
        this.verifyType = verifyType;
    }

    /**
     * Prints fields from logo through `memberCount`; `searchDesc`, `msgId`, `onlineCount`,
     * `type_a`, `type_b`, score, prestige, address, `nan`, `nv`, relation info and the selection
     * flag are not included.
     */
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("GroupModel{");
        sb.append("logo='").append(logo).append('\'');
        sb.append(", name='").append(name).append('\'');
        sb.append(", description='").append(description).append('\'');
        sb.append(", num=").append(num);
        sb.append(", max=").append(max);
        sb.append(", verifyType=").append(verifyType);
        sb.append(", privacy=").append(privacy);
        sb.append(", type=").append(type);
        sb.append(", groupId=").append(groupId);
        sb.append(", searchCount=").append(searchCount);
        // String fields are wrapped in single quotes, so the default search key prints as
        // `searchKey=''`, while a null string prints as `'null'`.
        sb.append(", searchKey='").append(searchKey).append('\'');
        sb.append(", creatorId=").append(creatorId);
        sb.append(", createDate=").append(createDate);
        sb.append(", lat=").append(lat);
        sb.append(", lng=").append(lng);
        sb.append(", joinFlag=").append(joinFlag);
        sb.append(", joinTime=").append(joinTime);
        sb.append(", tags='").append(tags).append('\'');
        sb.append(", memberCount=").append(memberCount);
        sb.append('}');
        return sb.toString();
    }
}
