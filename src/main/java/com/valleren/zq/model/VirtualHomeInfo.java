/*
 * Holds one home (group) record as parsed from a server JSON object, along with client-side list
 * state such as the expanded, changed and new-message flags. The JSON constructor reads each
 * scalar with an opt* call, so missing keys fall back to 0, "" or NaN. It builds nested objects
 * such as the last chat record, topics, contacts, summon rooms and notice only when their
 * sub-objects are present. It turns the numbered "titleJson" objects into ordered string lists.
 * Getters derive display values from the stored fields: a default logo path by type, a name
 * suffix, up to nine icon URLs, a message summary and date, and the mute state read from
 * per-account settings. The member list object is kept for the life of the instance and refilled
 * in place, while the guest, fans and room lists are swapped by reference.
 */
package com.valleren.zq.model;

import com.valleren.zq.R;

import android.text.TextUtils;

import com.valleren.core.settings.ChatHistoryClearer;
import com.valleren.core.settings.SettingKeys;
import com.valleren.core.model.CloudContact;
import com.valleren.core.widget.session.BaseApplication;
import com.valleren.plugin.im.IM;
import com.valleren.plugin.im.ImThreadHelper;
import com.valleren.plugin.im.Notice;
import com.valleren.plugin.model.SummonRoom;
import com.valleren.util.DateUtil;
import com.valleren.util.ImageUrls;
import com.valleren.util.StringUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serializable, so every non-transient field is written with the instance; a field added here must
 * hold a serializable type or be marked transient.
 */
public class VirtualHomeInfo implements Serializable {

    /**
     * Fixed serialization version; changing it makes previously serialized instances fail to
     * deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = -4891912320069703225L;
    /**
     * 1:领头人(校长、院长、组长)
     */
    public static final int LEADER = 1;
    /**
     * 2:管理员(主任、班主任、副组长)
     */
    public static final int MANAGER = 2;
    /**
     * 3:访客/住客（老师、学生、收租员）
     */
    public static final int GUEST = 3;
    /**
     * 5:粉丝
     */
    public static final int FANS = 5;
    /**
     * 4:村民
     */
    public static final int VILLAGER = 4;

    /**
     * 公开
     */
    public static final int PRIVACY_PUBLIC = 0;
    /**
     * 私密
     */
    public static final int PRIVACY_PRIVATE = 1;

    /**
     * 无访客权限：管理员、访客、通用群、粉丝、村民
     */
    public static final int PRIVACY_ALL = -1;

    /**
     * Home id; isMute looks it up in the per-account mute setting string.
     */
    private long id;
    private String logo;
    private String name;
    private String des;
    private String keywords;// 搜索关键词
    private int keywordNum;// 关键词数量
    private long createTime;// 我的家创建时间
    private long approvalTime;//我的家审核通过时间
    private long creatorAid;// 我的家的创建人、(村委、Room)、(班委、Group)
    /**
     * getLogo picks a default path for types 1 to 3, and getChannelStr maps 1 to 5 to a label.
     */
    private int type;// 我的家类型 逻辑类型1：(大)家庭，2：家族，3：公会 ,4:机构,5:应用店
    private double lat;
    private double lng;
    private String address;
    private int genderPrivacy;// 性别可见范围 0-公开，1-成员，2-自己
    private int socialPrivacy;// 社会身份 0-公开，1-成员，2-自己
    private int childrenFlag;// 亲属关系
    private int privacy;// 隐私 0-公开，1-私密
    private int approvalFlag;// 1:不用审核 2:通过好友 3：通过管理员审核
    private int imTopFlag;// 加群魔法阵开关(1:为关, 2:为开)
    /**
     * These permission settings are kept as the raw strings from JSON; optString gives "" when a
     * key is missing, so an absent setting reads as empty rather than null.
     */
    private String editSetting;// 编辑（0:家族长;1:管理员）
    private String topicSetting;// 发布话题（0:家族长;1:管理员;2:成员）
    private String createRoomSetting;// 创建群组 （0:家族长;1:管理员;2:成员）
    private String deleteFansSetting;// 移除粉丝/贴吧
    private String deleteFeedSetting; //贴子删除权
    private String deleteCommentSetting; // 回复删除权
    private String checkFeedSetting;// 贴子审批权 （0:家族长;1:管理员） 
    private String viewStatisticsSetting;// 访客量查看权 (0:家族长;1:管理员) 

    private int fansViewFlag;// 粉丝累计：0单独展示，1-合并到成员数中
    private int fansFlag;// 粉丝开关：0关，1-开启
    private int followerFlag;// 关注者加入：0关，1-开启，2-须审批
    private int fansNum;// 粉丝数
    private int adminNum;// 管理员数量
    private int guestNum;// 访客住客数量
    private int totalNum;// 总成员数
    private int memberNum;// 单独成员数
    /**
     * The value 3 alone makes isMute return true, whatever the mute setting string holds.
     */
    private int myMessageFlag;// 我的群消息设置 每个家的消息免打扰标志 1：关闭，2：仅会对我@列表中人员免打扰，3：免打扰
    /**
     * memberCount等于memberNum
     */
    private int memberCount;// 成员数
    /**
     * Read straight from JSON, with no link in this class to totalNum, memberNum or guestNum.
     */
    private int hisTotalNum;// 历史成员总数（访客、村民、住客）
    private int feedNum; // 公开帖子数目
    private int topicNum;// 公开话题数目
    private int newMemberNum;// 新增成员数
    private int newFansNum;// 新增粉丝数
    private double price;// 价格
    private int newFeedCount;// 新动态数目
    private int checkNum;// 待审批动态数目
    private int setupFlag;// 是否开通了频道/镇村（0-否；1-是）

    /**
     * Comma-separated icon paths; getChatGroupLogos splits them and keeps the first nine.
     */
    private String icon;// 前9群成员icon
    private int unreadImCount;// 未读群消息数(包括@、@me)
    private int unreadImCommentCount;// 未读群消息中评论数
    /**
     * Every constructor starts this at true, so a freshly built home shows as expanded.
     */
    private boolean isExpand;// 群列表是否展开
    private boolean isChange;// 群消息状态是否改变
    private boolean hasNewMsg;
    /**
     * Stays null unless the JSON has a "lastChatRecord" object; getLastImMsg and getLastImDateStr
     * both treat null as "".
     */
    private IM lastChatRecord;
    // 颜色，1-橙色 2-蓝色 3-绿色 4-红色
    private int color;
    private long setupTime;
    private long flagImId;
    /**
     * Created in every constructor and never reassigned afterwards, because setMemberList copies
     * into it, so a list obtained from getMemberList keeps seeing later updates.
     */
    private ArrayList<VirtualHomeMember> memberList;
    /**
     * Unlike memberList, setGuestList replaces this reference, so it can become null and earlier
     * references go stale.
     */
    private ArrayList<VirtualHomeMember> guestList;
    private ArrayList<VirtualHomeMember> fansList;
    /**
     * Drives isInThisHome; the JSON constructor always assigns it, so it is non-null there unless
     * a setter clears it.
     */
    private VirtualHomeMember homePerson;
    private int watchVisitorNum; //查看访客数列表开关
    private int watchFansNum; //查看粉丝数列表开关
    private int watchGuestNum; //查看住客数列表开关
    private CloudContact profileSimple;
    private CloudContact creator; //家的创建人
    private Topic nowTopic; //当前轮值话题
    private Topic nextTopic; //下一轮值话题
    /**
     * Null unless the JSON carries a "titleJson" object; when present it holds the titles in
     * numeric key order.
     */
    private ArrayList<String> titleJson; //领头人称号
    private int tag;//邀请卡片
    /**
     * Not read by the JSON constructor; it changes only through setNumber.
     */
    private int number;//邀请人数

    private int modifyFlag;//是否有信息需要变更
    /**
     * Holds the text of the "modifyJson" sub-object, or "" when it is absent; the modify* fields
     * below stay null in that case.
     */
    private String modifyJson;//具体变更内容
    private String modifyLogo;
    private String modifyDes;
    private String modifyKeywords;
    private String modifyGenderPrivacy;
    private String modifySocialPrivacy;
    private ArrayList<String> modifyTitleJson;

    private int joinFlag;// 是否加入过
    private int summonFlag;// 是否召唤过
    /**
     * Public and assignable from outside, which is why getRoomList re-creates it when it finds
     * null.
     */
    public ArrayList<SummonRoom> roomList;

    private int powerValue;// 权力积分
    private double powerRate;// 比总榜提高的百分比
    private int powerRanking;// 权力值排名
    /**
     * Set only when the JSON has a "notice" object and parsing up to that point in the try block
     * succeeded.
     */
    private Notice notice;

    public int getJoinFlag() {
        return joinFlag;
    }

    public void setJoinFlag(int joinFlag) {
        this.joinFlag = joinFlag;
    }

    public int getSummonFlag() {
        return summonFlag;
    }

    public void setSummonFlag(int summonFlag) {
        this.summonFlag = summonFlag;
    }

    public int getPowerValue() {
        return powerValue;
    }

    public void setPowerValue(int powerValue) {
        this.powerValue = powerValue;
    }

    public double getPowerRate() {
        return powerRate;
    }

    public void setPowerRate(double powerRate) {
        this.powerRate = powerRate;
    }

    public int getPowerRanking() {
        return powerRanking;
    }

    public void setPowerRanking(int powerRanking) {
        this.powerRanking = powerRanking;
    }

    /**
     * Both plain constructors start with the same empty lists and isExpand true as the JSON
     * constructor; every other field keeps its Java default.
     */
    public VirtualHomeInfo() {
        this.isExpand = true;
        this.memberList = new ArrayList<VirtualHomeMember>();
        this.guestList = new ArrayList<VirtualHomeMember>();
        this.fansList = new ArrayList<VirtualHomeMember>();
    }

    public VirtualHomeInfo(String name) {
        this.isExpand = true;
        this.memberList = new ArrayList<VirtualHomeMember>();
        this.guestList = new ArrayList<VirtualHomeMember>();
        this.fansList = new ArrayList<VirtualHomeMember>();
        this.name = name;
    }

    /**
     * Parses one home object; nested objects are created only when their keys hold objects, and
     * the final try block limits failures in the summon list or notice to those two fields.
     */
    public VirtualHomeInfo(JSONObject json) {
        this.isExpand = true;
        this.memberList = new ArrayList<VirtualHomeMember>();
        this.guestList = new ArrayList<VirtualHomeMember>();
        this.fansList = new ArrayList<VirtualHomeMember>();
        this.id = json.optLong("id");
        this.logo = json.optString("logo");
        this.name = json.optString("name");
        this.des = json.optString("des");
        this.keywords = json.optString("keywords");
        this.keywordNum = json.optInt("keywordNum");
        this.createTime = json.optLong("createTime");
        this.approvalTime = json.optLong("approvalTime");
        this.creatorAid = json.optLong("creatorAid");
        this.type = json.optInt("type");
        // optDouble without a fallback returns NaN for a missing or non-numeric key, so lat and
        // lng are NaN, not 0, when coordinates are absent; price below passes 0 as its fallback.
        this.lat = json.optDouble("lat");
        this.lng = json.optDouble("lng");
        this.address = json.optString("address");
        this.genderPrivacy = json.optInt("genderPrivacy");
        // checkFeedTitle and followCount are declared at the end of the class; they have no
        // initializers, so declaration order does not matter here.
        this.checkFeedTitle = json.optInt("checkFeedTitle");
        this.followCount = json.optInt("followCount");
        this.socialPrivacy = json.optInt("socialPrivacy");
        this.childrenFlag = json.optInt("childrenFlag");
        this.privacy = json.optInt("privacy");
        this.approvalFlag = json.optInt("approvalFlag");
        this.imTopFlag = json.optInt("imTopFlag");
        this.editSetting = json.optString("editSetting");
        this.topicSetting = json.optString("topicSetting");
        this.createRoomSetting = json.optString("createRoomSetting");
        this.deleteFansSetting = json.optString("deleteFansSetting");
        this.deleteFeedSetting = json.optString("deleteFeedSetting");
        this.deleteCommentSetting = json.optString("deleteCommentSetting");
        this.checkFeedSetting = json.optString("checkFeedSetting");
        this.viewStatisticsSetting = json.optString("viewStatisticsSetting");
        this.fansViewFlag = json.optInt("fansViewFlag");
        this.fansFlag = json.optInt("fansFlag");
        this.followerFlag = json.optInt("followerFlag");
        this.fansNum = json.optInt("fansNum");
        this.adminNum = json.optInt("adminNum");
        this.guestNum = json.optInt("guestNum");
        this.totalNum = json.optInt("totalNum");
        this.memberNum = json.optInt("memberNum");
        this.myMessageFlag = json.optInt("myMessageFlag");
        // memberCount is copied once at parse time; setMemberNum later does not update it.
        this.memberCount = this.memberNum;
        this.hisTotalNum = json.optInt("hisTotalNum");
        this.feedNum = json.optInt("feedNum");
        this.topicNum = json.optInt("topicNum");
        this.newMemberNum = json.optInt("newMemberNum");
        this.newFansNum = json.optInt("newFansNum");
        this.price = json.optDouble("price", 0);
        this.newFeedCount = json.optInt("newFeedCount");
        this.checkNum = json.optInt("checkNum");
        this.setupFlag = json.optInt("setupFlag");

        this.icon = json.optString("icon");
        this.unreadImCount = json.optInt("unreadImCount");
        this.unreadImCommentCount = json.optInt("unreadImCommentCount");
        JSONObject imJson = json.optJSONObject("lastChatRecord");
        if (imJson != null) {
            this.lastChatRecord = new IM(imJson);
        }
        // When StringUtil.isEmpty reports the color string empty, color defaults to 1; "2" gives
        // 2, and a non-numeric string makes Integer.parseInt throw NumberFormatException, which is
        // outside the try and escapes the constructor.
        if (StringUtil.isEmpty(json.optString("color"))) {
            this.color = 1;
        } else {
            this.color = Integer.parseInt(json.optString("color"));
        }
        this.setupTime = json.optLong("setupTime");
        // Built from the same top-level object rather than a nested one, so homePerson is always
        // non-null after this constructor.
        this.homePerson = new VirtualHomeMember(json);
        JSONObject profileJson = json.optJSONObject("profileSimple");
        if (profileJson != null) {
            // toCloudContact receives the parent object and the key name, not profileJson; the
            // null check only decides whether it runs, leaving profileSimple null when the key is
            // absent.
            this.profileSimple = CloudContact.toCloudContact(json, "profileSimple");
        }
        profileJson = json.optJSONObject("creatorProfileSimple");
        if (profileJson != null) {
            this.creator = CloudContact.toCloudContact(json, "creatorProfileSimple");
        }

        // Each topic is built only when its key holds an object; otherwise nowTopic and nextTopic
        // stay null.
        JSONObject nowTopicJson = json.optJSONObject("nowTopic");
        if (nowTopicJson != null) {
            this.nowTopic = new Topic(json.optJSONObject("nowTopic"));
        }
        JSONObject nextTopicJson = json.optJSONObject("nextTopic");
        if (nextTopicJson != null) {
            this.nextTopic = new Topic(json.optJSONObject("nextTopic"));
        }

        // Keys are collected into a map and then looked up as "1" to "n", where n is the map size.
        // For example, {"1":"A","2":"B","3":""} gives ["A","B"] because empty values are skipped.
        // {"2":"A","5":"B"} looks up only "1" and "2" and gives ["A"], so keys outside 1..n are
        // dropped and the order follows the numbers, not the JSON order.
        JSONObject titleJsonObject = json.optJSONObject("titleJson");
        if (titleJsonObject != null) {
            titleJson = new ArrayList<>();
            Map<String, String> map = new HashMap<String, String>();
            for (Iterator it = titleJsonObject.keys(); it.hasNext(); ) {
                String key = it.next().toString();
                if (!TextUtils.isEmpty(key)) {
                    map.put(key, titleJsonObject.optString(key));
                }
            }
            for (int i = 0; i < map.size(); i++) {
                String title1 = map.get((i + 1) + "");
                if (!TextUtils.isEmpty(title1)) {
                    titleJson.add(title1);
                }
            }
        }
        this.tag = json.optInt("tag");

        this.modifyFlag = json.optInt("modifyFlag");
        JSONObject modifyJs = json.optJSONObject("modifyJson");
        // Stores the sub-object's JSON text so it survives as a plain string; the individual
        // modify* fields are filled only inside the following block.
        this.modifyJson = modifyJs == null ? "" : modifyJs.toString();
        if (modifyJs != null) {
            this.modifyLogo = modifyJs.optString("logo");
            this.modifyDes = modifyJs.optString("des");
            this.modifyKeywords = modifyJs.optString("keywords");
            this.modifyGenderPrivacy = modifyJs.optString("genderPrivacy");
            this.modifySocialPrivacy = modifyJs.optString("socialPrivacy");

            // Uses the same numbered-key scheme as titleJson above; modifyTitleJson stays null
            // when the object is absent.
            JSONObject modifyTitleObject = modifyJs.optJSONObject("titleJson");
            if (modifyTitleObject != null) {
                modifyTitleJson = new ArrayList<>();
                Map<String, String> map = new HashMap<String, String>();
                for (Iterator it = modifyTitleObject.keys(); it.hasNext(); ) {
                    String key = it.next().toString();
                    if (!TextUtils.isEmpty(key)) {
                        map.put(key, modifyTitleObject.optString(key));
                    }
                }
                for (int i = 0; i < map.size(); i++) {
                    String title1 = map.get((i + 1) + "");
                    if (!TextUtils.isEmpty(title1)) {
                        modifyTitleJson.add(title1);
                    }
                }
            }
        }

        this.joinFlag = json.optInt("joinFlag");
        this.summonFlag = json.optInt("summonFlag");
        this.powerValue = json.optInt("powerValue");
        // Like lat and lng, powerRate becomes NaN when the key is missing.
        this.powerRate = json.optDouble("powerRate");
        this.powerRanking = json.optInt("powerRanking");

        // roomList is assigned before anything here can throw, so it is never null after
        // construction. If getJSONObject throws on a non-object element, rooms already added are
        // kept and notice parsing is skipped.
        try {
            this.roomList = new ArrayList<SummonRoom>();
            JSONArray array = json.optJSONArray("summon_list");
            if (array != null && array.length() > 0) {
                JSONObject object;
                SummonRoom room;
                for (int index = 0; index < array.length(); ++index) {
                    object = array.getJSONObject(index);
                    room = new SummonRoom(object);
                    roomList.add(room);
                }
            }

            if (json.optJSONObject("notice") != null) {
                this.notice = new Notice(json.optJSONObject("notice"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Notice getNotice() {
        return notice;
    }

    public void setNotice(Notice notice) {
        this.notice = notice;
    }

    public String getModifyLogo() {
        return modifyLogo;
    }

    public void setModifyLogo(String modifyLogo) {
        this.modifyLogo = modifyLogo;
    }

    public String getModifyDes() {
        return modifyDes;
    }

    public void setModifyDes(String modifyDes) {
        this.modifyDes = modifyDes;
    }

    public String getModifyKeywords() {
        return modifyKeywords;
    }

    public void setModifyKeywords(String modifyKeywords) {
        this.modifyKeywords = modifyKeywords;
    }

    public String getModifyGenderPrivacy() {
        return modifyGenderPrivacy;
    }

    public void setModifyGenderPrivacy(String modifyGenderPrivacy) {
        this.modifyGenderPrivacy = modifyGenderPrivacy;
    }

    public String getModifySocialPrivacy() {
        return modifySocialPrivacy;
    }

    public void setModifySocialPrivacy(String modifySocialPrivacy) {
        this.modifySocialPrivacy = modifySocialPrivacy;
    }

    public ArrayList<String> getModifyTitleJson() {
        return modifyTitleJson;
    }

    public void setModifyTitleJson(ArrayList<String> modifyTitleJson) {
        this.modifyTitleJson = modifyTitleJson;
    }

    public int getTag() {
        return tag;
    }

    public void setTag(int tag) {
        this.tag = tag;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public ArrayList<String> getTitleJson() {
        return titleJson;
    }

    public void setTitleJson(ArrayList<String> titleJson) {
        this.titleJson = titleJson;
    }

    public CloudContact getProfileSimple() {
        return profileSimple;
    }

    public void setProfileSimple(CloudContact profileSimple) {
        this.profileSimple = profileSimple;
    }

    public CloudContact getCreator() {
        return creator;
    }

    public Topic getNowTopic() {
        return nowTopic;
    }

    public void setNowTopic(Topic nowTopic) {
        this.nowTopic = nowTopic;
    }

    public Topic getNextTopic() {
        return nextTopic;
    }

    public void setNextTopic(Topic nextTopic) {
        this.nextTopic = nextTopic;
    }

    /**
     * True only when all of these hold: homePerson exists, its account id is nonzero, its title is
     * non-null and not "0", and its status is 1. For example, title "2" with status 1 gives true,
     * while the same member with status 0 gives false.
     */
    public boolean isInThisHome() {
        if (this.homePerson != null && this.homePerson.getAccountId() != 0 && homePerson.getTitle() != null
                && !homePerson.getTitle().equals("0") && homePerson.getStatus() == 1) {
            return true;
        }
        return false;
    }

    public VirtualHomeMember getHomePerson() {
        return homePerson;
    }

    public void setHomePerson(VirtualHomeMember homePerson) {
        this.homePerson = homePerson;
    }

    public int getWatchVisitorNum() {
        return watchVisitorNum;
    }

    public void setWatchVisitorNum(int watchVisitorNum) {
        this.watchVisitorNum = watchVisitorNum;
    }

    public int getWatchFansNum() {
        return watchFansNum;
    }

    public void setWatchFansNum(int watchFansNum) {
        this.watchFansNum = watchFansNum;
    }

    public int getWatchGuestNum() {
        return watchGuestNum;
    }

    public void setWatchGuestNum(int watchGuestNum) {
        this.watchGuestNum = watchGuestNum;
    }

    public int getModifyFlag() {
        return modifyFlag;
    }

    public void setModifyFlag(int modifyFlag) {
        this.modifyFlag = modifyFlag;
    }

    public String getModifyJson() {
        return modifyJson;
    }

    public void setModifyJson(String modifyJson) {
        this.modifyJson = modifyJson;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    /**
     * 名称加“圈”后缀，已以“圈”结尾则不再加
     */
    public String getNameAddSuffix() {
        // Example: "读书" becomes "读书圈", "读书圈" is returned unchanged, and a null name gives "".
        if (name == null) {
            return "";
        }
        return name.endsWith("圈") ? name : name + "圈";
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Lazily writes the default relative path into the field for types 1 to 3, so later calls and
     * serialization carry it. Any other type returns the empty or null value unchanged.
     */
    public String getLogo() {
        if (TextUtils.isEmpty(this.logo)) {
            if (getType() == 1) {
                this.logo = "/upload/common/home/home_logo1_1.png";
            } else if (getType() == 2) {
                logo = "/upload/common/home/home_logo2_1.png";
            } else if (getType() == 3) {
                logo = "/upload/common/home/home_logo3_1.png";
            }
        }
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getDes() {
        return des;
    }

    public void setDes(String des) {
        this.des = des;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getApprovalTime() {
        return approvalTime;
    }

    public void setApprovalTime(long approvalTime) {
        this.approvalTime = approvalTime;
    }

    public long getCreatorAid() {
        return creatorAid;
    }

    public void setCreatorAid(long creatorAid) {
        this.creatorAid = creatorAid;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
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

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getGenderPrivacy() {
        return genderPrivacy;
    }

    public void setGenderPrivacy(int genderPrivacy) {
        this.genderPrivacy = genderPrivacy;
    }

    public int getSocialPrivacy() {
        return socialPrivacy;
    }

    public void setSocialPrivacy(int socialPrivacy) {
        this.socialPrivacy = socialPrivacy;
    }

    public int getChildrenFlag() {
        return childrenFlag;
    }

    public void setChildrenFlag(int childrenFlag) {
        this.childrenFlag = childrenFlag;
    }

    public int getPrivacy() {
        return privacy;
    }

    public void setPrivacy(int privacy) {
        this.privacy = privacy;
    }

    public int getApprovalFlag() {
        return approvalFlag;
    }

    public void setApprovalFlag(int approvalFlag) {
        this.approvalFlag = approvalFlag;
    }

    public int getFansViewFlag() {
        return fansViewFlag;
    }

    public void setFansViewFlag(int fansViewFlag) {
        this.fansViewFlag = fansViewFlag;
    }

    public int getFansFlag() {
        return fansFlag;
    }

    public void setFansFlag(int fansFlag) {
        this.fansFlag = fansFlag;
    }

    public int getFollowerFlag() {
        return followerFlag;
    }

    public void setFollowerFlag(int followerFlag) {
        this.followerFlag = followerFlag;
    }

    /**
     * 没有头像时显示的本地默认头像
     */
    public int getLogoDefaultResId() {
        return R.drawable.default_home_logo;
    }

    /**
     * 类型名称：1 家庭，2 家族，3 公会，4 机构，5 应用店，其他为空
     */
    public String getChannelStr(int type) {
        // Maps the argument, not this.type, so it returns a label for whatever value is passed in.
        switch (type) {
            case 1:
                return "家庭";
            case 2:
                return "家族";
            case 3:
                return "公会";
            case 4:
                return "机构";
            case 5:
                return "应用店";
            default:
                return "";
        }
    }

    public int getFansNum() {
        return fansNum;
    }

    public void setFansNum(int fansNum) {
        this.fansNum = fansNum;
    }

    public int getAdminNum() {
        return adminNum;
    }

    public void setAdminNum(int adminNum) {
        this.adminNum = adminNum;
    }

    public int getGuestNum() {
        return guestNum;
    }

    public void setGuestNum(int guestNum) {
        this.guestNum = guestNum;
    }

    public int getTotalNum() {
        return totalNum;
    }

    public void setTotalNum(int totalNum) {
        this.totalNum = totalNum;
    }

    public int getMemberNum() {
        return memberNum;
    }

    public void setMemberNum(int memberNum) {
        this.memberNum = memberNum;
    }

    public int getHisTotalNum() {
        return hisTotalNum;
    }

    public void setHisTotalNum(int hisTotalNum) {
        this.hisTotalNum = hisTotalNum;
    }

    public int getFeedNum() {
        return feedNum;
    }

    public void setFeedNum(int feedNum) {
        this.feedNum = feedNum;
    }

    public int getTopicNum() {
        return topicNum;
    }

    public void setTopicNum(int topicNum) {
        this.topicNum = topicNum;
    }

    public int getNewMemberNum() {
        return newMemberNum;
    }

    public void setNewMemberNum(int newMemberNum) {
        this.newMemberNum = newMemberNum;
    }

    public int getNewFansNum() {
        return newFansNum;
    }

    public void setNewFansNum(int newFansNum) {
        this.newFansNum = newFansNum;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public int getNewFeedCount() {
        return newFeedCount;
    }

    public void setNewFeedCount(int newFeedCount) {
        this.newFeedCount = newFeedCount;
    }

    public int getCheckNum() {
        return checkNum;
    }

    public void setCheckNum(int checkNum) {
        this.checkNum = checkNum;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    /**
     * 获取群聊头像（最多9个）
     */
    public ArrayList<String> getChatGroupLogos() {
        // String.split drops only trailing empty strings, so "a,,b" yields three entries,
        // including an empty one, and each is passed to ImageUrls.normalizeSuffix. With eleven
        // entries, the loop still visits all of them but adds only the first nine.
        ArrayList<String> logos = new ArrayList<String>();
        if (!TextUtils.isEmpty(this.icon)) {
            String[] iconArr = this.icon.split(",");
            for (int i = 0; i < iconArr.length; i++) {
                if (i < 9) {
                    logos.add(ImageUrls.normalizeSuffix(iconArr[i]));
                }
            }
        }
        return logos;
    }

    public int getUnreadImCount() {
        return unreadImCount;
    }

    public void setUnreadImCount(int unreadImCount) {
        this.unreadImCount = unreadImCount;
    }

    public int getUnreadImCommentCount() {

        return unreadImCommentCount;
    }

    public void setUnreadImCommentCount(int unreadImCommentCount) {
        this.unreadImCommentCount = unreadImCommentCount;
    }

    public boolean isExpand() {
        return isExpand;
    }

    public void setExpand(boolean isExpand) {
        this.isExpand = isExpand;
    }

    public boolean isChange() {
        return isChange;
    }

    public void setChange(boolean isChange) {
        this.isChange = isChange;
    }

    public boolean isHasNewMsg() {
        return hasNewMsg;
    }

    public void setHasNewMsg(boolean hasNewMsg) {
        this.hasNewMsg = hasNewMsg;
    }

    public IM getLastChatRecord() {
        return lastChatRecord;
    }

    /**
     * Works on the record passed in rather than the field. An imId of 0 returns the stored msg
     * text directly, while any other id goes through ImThreadHelper.formatMessageSummary.
     */
    public String getLastImMsg(IM lastChatRecord) {
        String msg = "";
        if (lastChatRecord == null) {
            return msg;
        } else if (lastChatRecord.getImId() == 0) {
            msg = lastChatRecord.getMsg();
        } else {
            msg = ImThreadHelper.formatMessageSummary(lastChatRecord);
        }
        return msg;
    }

    /**
     * Returns "" for a null record; otherwise formats the record's date with DateUtil.formatDate.
     */
    public String getLastImDateStr(IM lastChatRecord) {
        String dateStr = "";
        if (lastChatRecord == null) {
            return dateStr;
        }
        dateStr = DateUtil.formatDate(lastChatRecord.getDate());
        return dateStr;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getMyMessageFlag() {
        return myMessageFlag;
    }

    public void setMyMessageFlag(int myMessageFlag) {
        this.myMessageFlag = myMessageFlag;
    }

    public int getMemberCount() {
        return memberCount;
    }

    public void setMemberCount(int memberCount) {
        this.memberCount = memberCount;
    }

    public int getSetupFlag() {
        return setupFlag;
    }

    public void setSetupFlag(int setupFlag) {
        this.setupFlag = setupFlag;
    }

    public long getSetupTime() {
        return setupTime;
    }

    public void setSetupTime(long setupTime) {
        this.setupTime = setupTime;
    }

    public ArrayList<VirtualHomeMember> getMemberList() {
        return memberList;
    }

    public void setMemberList(ArrayList<VirtualHomeMember> memberList) {
        // The identity check matters because clearing this.memberList when the same list is passed
        // would empty it before addAll ran, losing every member. A null argument just clears the
        // list.
        if (memberList == this.memberList) {
            return;
        }
        this.memberList.clear();
        if (memberList != null) {
            this.memberList.addAll(memberList);
        }
    }

    // 刪除成员
    public void removePerson(long aid) {
        // Removes only the first member with a matching account id; the break right after remove
        // avoids skipping an element when later indices shift.
        for (int i = 0; i < this.memberList.size(); i++) {
            if (this.memberList.get(i).getAccountId() == aid) {
                this.memberList.remove(i);
                break;
            }
        }

    }

    public ArrayList<VirtualHomeMember> getGuestList() {
        return guestList;
    }

    /**
     * Replaces the reference instead of copying, so the caller's list becomes this object's list
     * and later changes to it show up here.
     */
    public void setGuestList(ArrayList<VirtualHomeMember> guestList) {
        this.guestList = guestList;
    }

    public ArrayList<VirtualHomeMember> getFansList() {
        return fansList;
    }

    public void setFansList(ArrayList<VirtualHomeMember> fansList) {
        this.fansList = fansList;
    }

    // 返回Room的免打扰状态
    public boolean isMute() {
        // The mute string is read from the current account's settings on every call, so the result
        // follows changes made elsewhere without refreshing this object; a missing key reads as
        // "".
        String key = SettingKeys.getMuteKey();
        ChatHistoryClearer clearer = ChatHistoryClearer.getInstance(BaseApplication.getInstance(), BaseApplication.getInstance().getAccountId());
        String value = clearer.getString(key, "");

        // The room counts as muted if the per-account mute setting string holds this id as one
        // of its entries, or if myMessageFlag is 3 (免打扰).
        if (StringUtil.containsId(value, getId())
                || getMyMessageFlag() == 3) {
            return true;
        }
        return false;
    }

    public ArrayList<SummonRoom> getRoomList() {
        // Lazily restores an empty list when roomList was set to null, so callers of this getter
        // never receive null.
        if (this.roomList == null) {
            this.roomList = new ArrayList<SummonRoom>();
        }
        return roomList;
    }

    public void setRoomList(ArrayList<SummonRoom> roomList) {
        this.roomList = roomList;
    }

    public long getFlagImId() {
        return flagImId;
    }

    public void setFlagImId(long flagImId) {
        this.flagImId = flagImId;
    }

    public String getEditSetting() {
        return editSetting;
    }

    public void setEditSetting(String editSetting) {
        this.editSetting = editSetting;
    }

    public String getTopicSetting() {
        return topicSetting;
    }

    public void setTopicSetting(String topicSetting) {
        this.topicSetting = topicSetting;
    }

    public String getCreateRoomSetting() {
        return createRoomSetting;
    }

    public void setCreateRoomSetting(String createRoomSetting) {
        this.createRoomSetting = createRoomSetting;
    }

    public String getDeleteFansSetting() {
        return deleteFansSetting;
    }

    public void setDeleteFansSetting(String deleteFansSetting) {
        this.deleteFansSetting = deleteFansSetting;
    }

    public String getDeleteFeedSetting() {
        return deleteFeedSetting;
    }

    public void setDeleteFeedSetting(String deleteFeedSetting) {
        this.deleteFeedSetting = deleteFeedSetting;
    }

    public String getDeleteCommentSetting() {
        return deleteCommentSetting;
    }

    public void setDeleteCommentSetting(String deleteCommentSetting) {
        this.deleteCommentSetting = deleteCommentSetting;
    }

    public String getCheckFeedSetting() {
        return checkFeedSetting;
    }

    public int getCheckFeedTitle() {
        return checkFeedTitle;
    }

    public void setCheckFeedTitle(int checkFeedTitle) {
        this.checkFeedTitle = checkFeedTitle;
    }

    public void setCheckFeedSetting(String checkFeedSetting) {
        this.checkFeedSetting = checkFeedSetting;
    }

    public String getViewStatisticsSetting() {
        return viewStatisticsSetting;
    }

    public void setViewStatisticsSetting(String viewStatisticsSetting) {
        this.viewStatisticsSetting = viewStatisticsSetting;
    }

    public int getImTopFlag() {
        return imTopFlag;
    }

    public void setImTopFlag(int imTopFlag) {
        this.imTopFlag = imTopFlag;
    }

    public int getKeywordNum() {
        return keywordNum;
    }

    public void setKeywordNum(int keywordNum) {
        this.keywordNum = keywordNum;
    }

    public String getKeywords() {
        return keywords;
    }

    public void setKeywords(String keywords) {
        this.keywords = keywords;
    }

    public int getFollowCount() {
        return followCount;
    }

    public void setFollowCount(int followCount) {
        this.followCount = followCount;
    }

    /**
     * Filled by the JSON constructor from "checkFeedTitle" and "followCount", defaulting to 0 when
     * those keys are missing.
     */
    private int checkFeedTitle;
    private int followCount;

}
