/*
 * Models one member of a home by joining membership data (income, settings, counters, title) with
 * the member's profile data (id, name, logo, age and so on). It serves a multi-type list adapter
 * and any code that expects a CloudContact. Instances are built from three JSON shapes: two
 * separate objects, a wrapper holding homePerson and profileSimple children plus per-room counts,
 * or a flat object read by homePersonJson. homePersonJson hands off to the wrapper constructor
 * whenever a homePerson child exists. Profile values read later overwrite earlier ones, so the
 * read order decides which id, name and logo win. Many CloudContact accessors are overridden to
 * read and write this class's own fields instead.
 */
package com.valleren.zq.model;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.valleren.core.model.CloudContact;
import com.valleren.core.model.SchoolInfo;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * Implementing MultiItemEntity lets a multi-type adapter call getItemType to choose the row
 * layout, and Serializable lets instances be passed through Java serialization.
 */
public class VirtualHomeMember extends CloudContact implements MultiItemEntity, Serializable {
    /**
     * 长老角色(存入)
     */
    public static final String TITLE_CUN_ZHANG_1 = "1";
    /**
     * 管理角色(存入)
     */
    public static final String TITLE_GUAN_LI_YUAN_2 = "2";
    /**
     * 尊者角色(存入)
     */
    public static final String TITLE_CUN_GAN_3 = "3";
    public static final String TITLE_HUI_YUAN_4 = "4";
    //稻草人(存入)
    public static final String TITLE_FEN_SI_5 = "5";

    /**
     * Integer twins of the string titles above, using the same values 1 to 5. title is kept as a
     * String such as "2", so compare it with the string constants; realTitle is an int and matches
     * these.
     */
    public static final int TITLE_INT_CUN_ZHANG_1 = 1;
    public static final int TITLE_INT_GUAN_LI_YUAN_2 = 2;
    public static final int TITLE_INT_CUN_GAN_3 = 3;
    public static final int TITLE_INT_HUI_YUAN_4 = 4;
    public static final int TITLE_INT_FEN_SI_5 = 5;

    /**
     * A fixed value keeps stored or passed serialized instances readable after recompiling, as
     * long as the field layout stays compatible.
     */
    private static final long serialVersionUID = -1546083450014172647L;
    /**
     * 家庭朋友收入的人气值共享
     */
    private int income;
    /**
     * 家庭朋友最后活跃时间-用于表示在线状态
     */
    private long lastActiveTime;
    /**
     * 加入家庭时间
     */
    private long joinTime;
    /**
     * 捐助次数-用于家庭朋友排序/很多地方不需要显示，需要时点击用户再单独查询
     */
    private int payTime;
    /**
     * 对于新朋友设置 0-接受，1-接受并加好友，2-拒绝
     */
    private int newMemberSetting;
    /**
     * 捐赠给家族的人气值
     */
    private int expense;
    /**
     * 访客相关信息
     */
    private String guestInfo;
    /**
     * 在里家庭的角色---可以改变
     */
    private String title;
    /**
     * 方式改变后，拿家庭内设置角色进行比对，初始为该角色因，当不相等时，会改变该值
     */
    private int realTitle;
    /**
     * 新成员加入时间长度
     */
    private long newMemberTime;
    /**
     * 家庭消息接收 0-接受，1-拒绝
     */
    private int feedSetting;
    /**
     * 标识新消息读取位置/默认为0表示家庭没有消息
     */
    private long lastReadFeedId;
    /**
     * 私信消息 0-接受，1-拒绝
     */
    private int msgSetting;
    /**
     * 家庭ID
     */
    private long homeId;
    /**
     * 朋友的状态
     */
    private int status;
    //===========================================新家庭==================================================
    /**
     * 私信条数，此状态是每个朋友对本家庭的数据
     */
    private long sendImCount;
    /**
     * 被评论数
     */
    private long beCommentCount;
    /**
     * 被点赞数
     */
    private long bePraiseCount;
    /**
     * 用户ID
     */
    private long aid;
    /**
     * 用户昵称
     */
    private String name;
    /**
     * 用户图像
     */
    private String logo;
    /**
     * 用户描述
     */
    private String des;
    /**
     * 年龄
     */
    private int age;
    /**
     * Filled only from profile JSON. The month is kept as the text received, and optString leaves
     * it empty when the key is missing.
     */
    private int birthdayYear;
    private String birthdayMonth;
    /**
     * 性别(0-男，1-女)
     */
    private int gender;
    /**
     * Only the wrapper constructor sets this, from profileSimple.profile.
     */
    private String profile;
    /**
     * 当前用户联系人标识（0：不是联系人，1：正在等待对方确认的联系人，2：是联系人，11：等待我确认的联系人）
     */
    private int contactFlag;
    /**
     * 是否加入标识
     */
    private int joinFlag;
    /**
     * 封禁状态
     */
    private int banStatus;
    /**
     * These three are read only by the wrapper constructor's profileSimple block; titleJson is
     * kept as raw text and is not parsed.
     */
    private long banTime;
    private int summonFlag;
    private String titleJson;
    /**
     * 关注标识
     */
    private int followFlag;
    /**
     * Built from profileSimple.socialJson only when that value is a JSON object; otherwise it
     * stays null.
     */
    private SchoolInfo schoolInfo;
    //用来设置顺序
    private int order;
    /**
     * Per-room counters taken from the wrapper's top-level imCount and beCommentCount. They are
     * separate from the homePerson counters sendImCount and beCommentCount.
     */
    private long sendImCountForOneTopicOneRoom;
    private long beCommentCountForOneTopicOneRoom;

    /**
     * Leaves every field at its default, so title and the strings are null. homePersonJson's flat
     * branch starts from this and fills the fields through setters.
     */
    public VirtualHomeMember() {
    }
    /**
     * No constructor or parser sets titleNumber or isChange; only their setters do.
     */
    private int titleNumber;
    /**
     * Only setProfileSimple assigns this field, and homePersonJson's flat branch calls it.
     * Instances built by the constructors leave it null.
     */
    private CloudContact profileSimple;

    private boolean isChange;

    /**
     * Light constructor for building a member in code; title and every other field keep their
     * defaults.
     */
    public VirtualHomeMember(long aid, String name, String logo, int gender) {
        this.aid = aid;
        this.name = name;
        this.logo = logo;
        this.gender = gender;
    }
    public VirtualHomeMember(String name) {
        this.name = name;
    }



    /**
     * Same as the two-argument wrapper constructor with the flag set to true.
     */
    public VirtualHomeMember(JSONObject json) {
        this(json,true);
    }

    /**
     * Either argument may be null; that half is skipped and its fields keep their defaults. A
     * missing title gives optInt 0, stored as "0". Unlike the wrapper constructor, this one does
     * not read contactFlag, profile, ban, summon, follow or school data.
     */
    public VirtualHomeMember(JSONObject homeMember, JSONObject simple) {
        if (null != homeMember) {
            this.income = homeMember.optInt("income");
            this.lastActiveTime = homeMember.optLong("lastActiveTime");
            this.joinTime = homeMember.optLong("joinTime");
            this.payTime = homeMember.optInt("payTime");
            this.newMemberSetting = homeMember.optInt("newMemberSetting");
            this.expense = homeMember.optInt("expense");
            this.guestInfo = homeMember.optString("guestInfo");
            this.title = homeMember.optInt("title") + "";
            this.realTitle = homeMember.optInt("realTitle");
            this.newMemberTime = homeMember.optLong("newMemberTime");
            this.feedSetting = homeMember.optInt("feedSetting");
            this.lastReadFeedId = homeMember.optLong("lastReadFeedId");
            this.msgSetting = homeMember.optInt("msgSetting");
            this.homeId = homeMember.optLong("homeId");
            this.status = homeMember.optInt("status");
            this.sendImCount = homeMember.optLong("sendImCount");
            this.beCommentCount = homeMember.optLong("beCommentCount");
            this.bePraiseCount = homeMember.optLong("bePraiseCount");
        }
        if (null != simple) {
            this.aid = simple.optLong("aid");
            this.name = simple.optString("name");
            this.logo = simple.optString("logo");
            this.des = simple.optString("des");
            this.age = simple.optInt("age");
            this.birthdayYear = simple.optInt("birthdayYear");
            this.birthdayMonth = simple.optString("birthdayMonth");
            this.gender = simple.optInt("gender");
        }

    }

    /**
     * json must not be null, because optJSONObject is called on it directly. Both children are
     * optional.
     */
    public VirtualHomeMember(JSONObject json,boolean isFromServer) {
        if (null != json.optJSONObject("homePerson")) {
            JSONObject homeMember=json.optJSONObject("homePerson");
            this.income = homeMember.optInt("income");
            this.lastActiveTime = homeMember.optLong("lastActiveTime");
            this.joinTime = homeMember.optLong("joinTime");
            this.payTime = homeMember.optInt("payTime");
            this.newMemberSetting = homeMember.optInt("newMemberSetting");
            this.expense = homeMember.optInt("expense");
            this.guestInfo = homeMember.optString("guestInfo");
            this.title = homeMember.optInt("title") + "";
            this.realTitle = homeMember.optInt("realTitle");
            this.newMemberTime = homeMember.optLong("newMemberTime");
            this.feedSetting = homeMember.optInt("feedSetting");
            this.lastReadFeedId = homeMember.optLong("lastReadFeedId");
            this.msgSetting = homeMember.optInt("msgSetting");
            this.homeId = homeMember.optLong("homeId");
            this.status = homeMember.optInt("status");
            this.sendImCount = homeMember.optLong("sendImCount");
            this.beCommentCount = homeMember.optLong("beCommentCount");
            this.bePraiseCount = homeMember.optLong("bePraiseCount");
            // aid is taken from homePerson first. The profileSimple block below overwrites it when
            // present, so the profile id wins when both children exist.
            this.aid = homeMember.optLong("aid");
        }
        if (null != json.optJSONObject("profileSimple")) {
            JSONObject simple=json.optJSONObject("profileSimple");
            this.aid = simple.optLong("aid");
            this.name = simple.optString("name");
            this.logo = simple.optString("logo");
            this.profile = simple.optString("profile");
            this.contactFlag = simple.optInt("contactFlag");
            this.age = simple.optInt("age");
            this.joinFlag = simple.optInt("joinFlag");
            this.banStatus = simple.optInt("banStatus");
            this.banTime = simple.optLong("banTime");
            this.summonFlag = simple.optInt("summonFlag");
            this.gender = simple.optInt("gender");
            this.titleJson = simple.optString("titleJson");
            this.followFlag = simple.optInt("followFlag");

            this.birthdayYear = simple.optInt("birthdayYear");
            this.birthdayMonth = simple.optString("birthdayMonth");
            this.des = simple.optString("des");
            // SchoolInfo is created only from an object-valued socialJson. A string or a missing
            // key leaves schoolInfo as it was.
            JSONObject jSchool = simple.optJSONObject("socialJson");
            if (jSchool != null){
                schoolInfo = new SchoolInfo(jSchool,1);
            }
        }

        // These top-level keys are read whether or not the children exist, and a missing key gives
        // 0. imCount and beCommentCount go through optInt before being stored as long.
        this.order = json.optInt("order");
        this.sendImCountForOneTopicOneRoom = json.optInt("imCount");
        this.beCommentCountForOneTopicOneRoom = json.optInt("beCommentCount");
    }

    /**
     * json must not be null. For example, {"homePerson":{...}} goes to the wrapper constructor,
     * while {"aid":5,"name":"a","title":2} takes the flat branch and ends with aid 5, name "a" and
     * title "2".
     */
    public static VirtualHomeMember homePersonJson(JSONObject json) {
        VirtualHomeMember virtualHomeMember = null;
        if (json.optJSONObject("homePerson") != null){
            virtualHomeMember = new VirtualHomeMember(json);
        }else {
            virtualHomeMember = new VirtualHomeMember();
            virtualHomeMember.setIncome(json.optInt("income"));
            virtualHomeMember.setLastActiveTime(json.optLong("lastActiveTime"));
            virtualHomeMember.setJoinTime(json.optLong("joinTime"));
            virtualHomeMember.setPayTime(json.optInt("payTime"));
            virtualHomeMember.setNewMemberSetting(json.optInt("newMemberSetting"));
            virtualHomeMember.setExpense(json.optInt("expense"));
            // isNull is true both for a missing key and for an explicit JSON null, and either case
            // stores an empty guestInfo.
            if (json.isNull("guestInfo")) {
                virtualHomeMember.setGuestInfo("");
            }else {
                virtualHomeMember.setGuestInfo(json.optString("guestInfo"));
            }
            // A numeric title such as 3 becomes "3", which equals TITLE_CUN_GAN_3. A missing title
            // becomes "0".
            virtualHomeMember.setTitle(json.optInt("title") + "");
            virtualHomeMember.setRealTitle(json.optInt("realTitle"));
            virtualHomeMember.setNewMemberTime(json.optLong("newMemberTime"));
            virtualHomeMember.setFeedSetting(json.optInt("feedSetting"));
            virtualHomeMember.setLastReadFeedId(json.optLong("lastReadFeedId"));
            virtualHomeMember.setMsgSetting(json.optInt("msgSetting"));
            virtualHomeMember.setHomeId(json.optLong("homeId"));
            virtualHomeMember.setStatus(json.optInt("status"));
            virtualHomeMember.setFollowFlag(json.optInt("followFlag"));
            virtualHomeMember.setSendImCount(json.optLong("sendImCount"));
            virtualHomeMember.setBeCommentCount(json.optLong("beCommentCount"));
            virtualHomeMember.setBePraiseCount(json.optLong("bePraiseCount"));
            virtualHomeMember.setFansCount(json.optInt("fansCount"));
            // Top-level aid, name and logo are set first so they act as fallbacks. Either profile
            // block below replaces all three.
            virtualHomeMember.setAid(json.optLong("aid"));
            virtualHomeMember.setName(json.optString("name"));
            virtualHomeMember.setLogo(json.optString("logo"));
            // profileSimple is applied before profile, so when both objects exist, the values from
            // profile are the ones left in place. Each block copies name, logo and id from the
            // parsed contact, so aid follows that contact's getId.
            if (null != json.optJSONObject("profileSimple")) {
                virtualHomeMember.setProfileSimple(CloudContact.toCloudContact(json, "profileSimple"));
                virtualHomeMember.setName(virtualHomeMember.getProfileSimple().getName());
                virtualHomeMember.setLogo(virtualHomeMember.getProfileSimple().getLogo());
                virtualHomeMember.setAid(virtualHomeMember.getProfileSimple().getId());
            }
            if (null != json.optJSONObject("profile")) {
                virtualHomeMember.setProfileSimple(CloudContact.toCloudContact(json, "profile"));
                virtualHomeMember.setName(virtualHomeMember.getProfileSimple().getName());
                virtualHomeMember.setLogo(virtualHomeMember.getProfileSimple().getLogo());
                virtualHomeMember.setAid(virtualHomeMember.getProfileSimple().getId());
            }
        }

        return virtualHomeMember;
    }

    @Override
    public int getAge() {
        return age;
    }

    public long getAid() {
        return aid;
    }

    public int getBanStatus() {
        return banStatus;
    }

    public long getBanTime() {
        return banTime;
    }

    public long getBeCommentCount() {
        return beCommentCount;
    }

    public long getBeCommentCountForOneTopicOneRoom() {
        return beCommentCountForOneTopicOneRoom;
    }

    public long getBePraiseCount() {
        return bePraiseCount;
    }

    public String getBirthdayMonth() {
        return birthdayMonth;
    }

    public int getBirthdayYear() {
        return birthdayYear;
    }

    @Override
    public int getContactFlag() {
        return contactFlag;
    }

    public String getDes() {
        return des;
    }

    public int getExpense() {
        return expense;
    }

    public int getFeedSetting() {
        return feedSetting;
    }

    public int getFollowFlag() {
        return followFlag;
    }

    @Override
    public int getGender() {
        return gender;
    }

    public String getGuestInfo() {
        return guestInfo;
    }

    public long getHomeId() {
        return homeId;
    }

    /**
     * Returns aid rather than any state held by the superclass, so setAid and setId both change
     * what this returns.
     */
    @Override
    public long getId() {
        return aid;
    }

    public int getIncome() {
        return income;
    }

    /**
     * A constant 1, so every member asks the adapter for the same view type.
     */
    @Override
    public int getItemType() {
        return 1;
    }

    public int getJoinFlag() {
        return joinFlag;
    }

    public long getJoinTime() {
        return joinTime;
    }

    public long getLastActiveTime() {
        return lastActiveTime;
    }

    public long getLastReadFeedId() {
        return lastReadFeedId;
    }

    @Override
    public String getLogo() {
        return logo;
    }

    public int getMsgSetting() {
        return msgSetting;
    }

    @Override
    public String getName() {
        return name;
    }

    public int getNewMemberSetting() {
        return newMemberSetting;
    }

    public long getNewMemberTime() {
        return newMemberTime;
    }

    public int getOrder() {
        return order;
    }

    public int getPayTime() {
        return payTime;
    }

    public String getProfile() {
        return profile;
    }

    /**
     * Null unless homePersonJson's flat branch found a profile object or setProfileSimple was
     * called.
     */
    public CloudContact getProfileSimple() {
        return profileSimple;
    }

    /**
     * Parsed from the numeric realTitle key and kept as an int. It is separate from title, which
     * is a String that setTitle can replace.
     */
    public int getRealTitle() {
        return realTitle;
    }

    @Override
    public SchoolInfo getSchoolInfo() {
        return schoolInfo;
    }

    public long getSendImCount() {
        return sendImCount;
    }

    public long getSendImCountForOneTopicOneRoom() {
        return sendImCountForOneTopicOneRoom;
    }

    @Override
    public int getStatus() {
        return status;
    }

    @Override
    public int getSummonFlag() {
        return summonFlag;
    }

    @Override
    public String getTitle() {
        return title;
    }

    public String getTitleJson() {
        return titleJson;
    }

    /**
     * Holds whatever setTitleNumber last stored, or 0; no parsing path sets it.
     */
    public int getTitleNumber() {
        return titleNumber;
    }

    public boolean isChange() {
        return isChange;
    }

    @Override
    public void setAge(int age) {
        this.age = age;
    }

    public void setAid(long aid) {
        this.aid = aid;
    }

    public void setBanStatus(int banStatus) {
        this.banStatus = banStatus;
    }

    public void setBanTime(long banTime) {
        this.banTime = banTime;
    }

    public void setBeCommentCount(long beCommentCount) {
        this.beCommentCount = beCommentCount;
    }

    public void setBeCommentCountForOneTopicOneRoom(long beCommentCountForOneTopicOneRoom) {
        this.beCommentCountForOneTopicOneRoom = beCommentCountForOneTopicOneRoom;
    }

    public void setBePraiseCount(long bePraiseCount) {
        this.bePraiseCount = bePraiseCount;
    }

    public void setBirthdayMonth(String birthdayMonth) {
        this.birthdayMonth = birthdayMonth;
    }

    public void setBirthdayYear(int birthdayYear) {
        this.birthdayYear = birthdayYear;
    }

    public void setChange(boolean change) {
        isChange = change;
    }

    @Override
    public void setContactFlag(int contactFlag) {
        this.contactFlag = contactFlag;
    }

    public void setDes(String des) {
        this.des = des;
    }

    public void setExpense(int expense) {
        this.expense = expense;
    }

    public void setFeedSetting(int feedSetting) {
        this.feedSetting = feedSetting;
    }

    public void setFollowFlag(int followFlag) {
        this.followFlag = followFlag;
    }

    @Override
    public void setGender(int gender) {
        this.gender = gender;
    }

    public void setGuestInfo(String guestInfo) {
        this.guestInfo = guestInfo;
    }

    public void setHomeId(long homeId) {
        this.homeId = homeId;
    }

    /**
     * Writes both the superclass id and aid. setAid updates only aid, yet getId still reflects it
     * because getId reads aid.
     */
    @Override
    public void setId(long aid) {
        super.setId(aid);
        this.aid = aid;
    }

    public void setIncome(int income) {
        this.income = income;
    }

    public void setJoinFlag(int joinFlag) {
        this.joinFlag = joinFlag;
    }

    public void setJoinTime(long joinTime) {
        this.joinTime = joinTime;
    }

    public void setLastActiveTime(long lastActiveTime) {
        this.lastActiveTime = lastActiveTime;
    }

    public void setLastReadFeedId(long lastReadFeedId) {
        this.lastReadFeedId = lastReadFeedId;
    }

    /**
     * Overrides the superclass setter and stores only in this class's field, which getLogo reads.
     * The same pattern holds for setName, setGender and the other overridden accessors.
     */
    @Override
    public void setLogo(String logo) {
        this.logo = logo;
    }

    public void setMsgSetting(int msgSetting) {
        this.msgSetting = msgSetting;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    public void setNewMemberSetting(int newMemberSetting) {
        this.newMemberSetting = newMemberSetting;
    }

    public void setNewMemberTime(long newMemberTime) {
        this.newMemberTime = newMemberTime;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public void setPayTime(int payTime) {
        this.payTime = payTime;
    }

    public void setProfile(String profile) {
        this.profile = profile;
    }

    /**
     * Stores the contact reference only; it does not update name, logo or aid. homePersonJson
     * copies those values itself after calling this.
     */
    public void setProfileSimple(CloudContact profileSimple) {
        this.profileSimple = profileSimple;
    }

    public void setRealTitle(int realTitle) {
        this.realTitle = realTitle;
    }

    @Override
    public void setSchoolInfo(SchoolInfo schoolInfo) {
        this.schoolInfo = schoolInfo;
    }

    public void setSendImCount(long sendImCount) {
        this.sendImCount = sendImCount;
    }

    public void setSendImCountForOneTopicOneRoom(long sendImCountForOneTopicOneRoom) {
        this.sendImCountForOneTopicOneRoom = sendImCountForOneTopicOneRoom;
    }

    @Override
    public void setStatus(int status) {
        this.status = status;
    }

    @Override
    public void setSummonFlag(int summonFlag) {
        this.summonFlag = summonFlag;
    }

    /**
     * Callers should pass the same text form the parsers produce, such as "1" to "5", so that
     * comparisons with the string title constants still match.
     */
    @Override
    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitleJson(String titleJson) {
        this.titleJson = titleJson;
    }

    public void setTitleNumber(int titleNumber) {
        this.titleNumber = titleNumber;
    }
}
