/*
 * Models a discussion topic parsed from server JSON: its sender, counts, related home, last chat
 * message, rooms, liker and answerer avatars, mentioned names and two debate viewpoints with their
 * supporters. The JSON constructor first sets the same defaults as the no-arg constructor, then
 * overwrites them field by field and keeps the whole source text in bodyStr. The sender is kept as
 * raw JSON text that getSenderName and getSmallSenderLogo parse on each call. setLikeFlag keeps
 * likeCount in step with the like flag, and the viewpoint helpers add supporters, join their logos
 * and map curPoint to a viewpoint's text.
 */
package com.valleren.zq.model;

import android.text.TextUtils;

import com.valleren.plugin.im.IM;
import com.valleren.util.ImageUrls;
import com.valleren.util.JsonUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

//脱口而出话题model
public class Topic implements Serializable {

    /**
     * id
     */
    private long id;
    /**
     * 极简主页id
     */
    private long hid;
    /**
     * 发布人aid
     */
    private long aid;
    /**
     * 内容
     */
    private String content;
    /**
     * topic创建时间
     */
    private long createTime;
    /**
     * 0无效话题，1只有建议话题，2有建议但未给出答案题，3有答案在有效期内，4有答案但过有效期
     */
    private int state;
    /**
     * 大家都在谈简短状态
     */
    private String time;
    /**
     * 发送者简要信息
     */
    private String senderProfileJsonStr;
    /**
     * 点赞人数
     */
    private int likeCount;
    /**
     * 0 表示未点赞  1表示已点赞
     */
    private int likeFlag;
    /**
     * 评论人数
     */
    private int imCount;
    /**
     * 查看人数
     */
    private int viewCount;
    private int redPackLikeCount;
    /**
     * Holds the full JSON text the topic was built from; empty for a topic made with the no-arg
     * constructor.
     */
    private String bodyStr;
    /**
     * 当前日期的话题结束时间
     */
    private long nowTopicEndTime;
    /**
     * 沟通时间
     */

    private long startTime;
    //关联话题信息
    private VirtualHomeInfo homeInfo;
    private IM lastChatRecord;

    /**
     * Mentioned people's names joined by "、"; empty when none were given.
     */
    private String atPerson;

    /**
     * 用户头像
     */
    private ArrayList<String> likePersonList;
    private ArrayList<String> answerPersonList;
    private int personCount;

    /**
     * 话题类型，2 为来自其他虚拟空间
     */
    private int topicType;
    /**
     * 辩论话题：正方观点、反方观点，各自人数和参与人
     */
    private String viewpoint1;
    private String viewpoint2;
    private int viewpoint1Num;
    private int viewpoint2Num;
    /**
     * Both supporter lists are created here, so they are non-null after either constructor and the
     * add methods can insert at once.
     */
    private ArrayList<SimpleProfile> viewpoint1Person = new ArrayList<SimpleProfile>();
    private ArrayList<SimpleProfile> viewpoint2Person = new ArrayList<SimpleProfile>();
    /**
     * 我支持的观点："1" 正方，"2" 反方，空为未参与
     */
    private String curPoint = "";

    public long getAid() {
        return aid;
    }

    public ArrayList<String> getAnswerPersonList() {
        return answerPersonList;
    }

    public String getAtPerson() {
        return atPerson;
    }

    public String getContent() {
        return content;
    }

    public long getCreateTime() {
        return createTime;
    }

    /**
     * 进入非开放群需要用到
     */
    private Hall defaultEnterRoom;

    //房间信息，用于聊天模块
    private ArrayList<Hall> hallList;
    private boolean hasBeenDelayedTime;

    public Hall getDefaultEnterRoom() {
        return defaultEnterRoom;
    }

    public ArrayList<Hall> getHallList() {
        return hallList;
    }

    public long getHid() {
        return hid;
    }

    public VirtualHomeInfo getHomeInfo() {
        return homeInfo;
    }

    public long getId() {
        return id;
    }

    public int getImCount() {
        return imCount;
    }

    public IM getLastChatRecord() {
        return lastChatRecord;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public int getLikeFlag() {
        return likeFlag;
    }

    public ArrayList<String> getLikePersonList() {
        return likePersonList;
    }

    public long getNowTopicEndTime() {
        return nowTopicEndTime;
    }

    public int getPersonCount() {
        return personCount;
    }

    public int getRedPackLikeCount() {
        return redPackLikeCount;
    }

    public String getSenderProfileJsonStr() {
        return senderProfileJsonStr;
    }

    public long getStartTime() {
        return startTime;
    }

    public int getState() {
        return state;
    }

    public String getTime() {
        return time;
    }

    public int getViewCount() {
        return viewCount;
    }

    public boolean isHasBeenDelayedTime() {
        return hasBeenDelayedTime;
    }

    public void setAid(long aid) {
        this.aid = aid;
    }

    public void setAnswerPersonList(ArrayList<String> answerPersonList) {
        this.answerPersonList = answerPersonList;
    }

    public void setAtPerson(String atPerson) {
        this.atPerson = atPerson;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setHasBeenDelayedTime(boolean hasBeenDelayedTime) {
        this.hasBeenDelayedTime = hasBeenDelayedTime;
    }

    public void setHid(long hid) {
        this.hid = hid;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setImCount(int imCount) {
        this.imCount = imCount;
    }

    public void setLastChatRecord(IM lastChatRecord) {
        this.lastChatRecord = lastChatRecord;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    /**
     * Any change of flag moves likeCount by one: 1 adds and any other value subtracts, clamped at
     * 0. E.g. count 5, flag 0 to 1 gives 6; setting 1 again keeps 6; flag 1 to 0 with count 0
     * gives -1, then 0. A move from 0 to 2 also subtracts.
     */
    public void setLikeFlag(int likeFlag) {
        if (this.likeFlag != likeFlag) {
            if (likeFlag == 1) {
                setLikeCount(likeCount + 1);
            } else {
                setLikeCount(likeCount - 1);
                if (likeCount < 0) {
                    likeCount = 0;
                }
            }
        }
        this.likeFlag = likeFlag;

    }

    public void setLikePersonList(ArrayList<String> likePersonList) {
        this.likePersonList = likePersonList;
    }

    public void setNowTopicEndTime(long nowTopicEndTime) {
        this.nowTopicEndTime = nowTopicEndTime;
    }

    public void setPersonCount(int personCount) {
        this.personCount = personCount;
    }

    public void setRedPackLikeCount(int redPackLikeCount) {
        this.redPackLikeCount = redPackLikeCount;
    }

    public void setSenderProfileJsonStr(String senderProfileJsonStr) {
        this.senderProfileJsonStr = senderProfileJsonStr;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setViewCount(int viewCount) {
        this.viewCount = viewCount;
    }

    /**
     * In numeric order the state codes are NULL 0, SUGGESTION 1, NOT_START 2, ONGOING 3 and END 4,
     * matching the notes on the state field.
     */
    public static final int STATE_NULL = 0;        //无效话题
    public static final int STATE_NOT_START = 2;    //有建议但未给出答案题
    public static final int STATE_ONGOING = 3;    //有答案在有效期内
    public static final int STATE_SUGGESTION = 1;    //只有建议话题
    public static final int STATE_END = 4;    //有答案超时

    public static final String START_TIME = "02:00";
    public static final String END_TIME = "23:30";

    public static final int LIKE_FLAG_NO = 0;
    public static final int LIKE_FLAG_YES = 1;

    private static final long serialVersionUID = -7317165950159859715L;

    private int type;
    private boolean isTemp;//是否是临时会话

    /**
     * Sets the same defaults as the first block of the JSON constructor; keep the two in step when
     * adding fields.
     */
    public Topic() {
        this.content = "";
        this.bodyStr = "";
        this.state = STATE_NULL;
        this.likeFlag = LIKE_FLAG_NO;
        hallList = new ArrayList<Hall>();
        hasBeenDelayedTime = false;
        type = 0;
        answerPersonList = new ArrayList<String>();
        likePersonList = new ArrayList<String>();
        atPerson = "";
    }

    /**
     * json must not be null, because json.toString() below would throw a NullPointerException.
     */
    public Topic(JSONObject json) {
        content = "";
        bodyStr = "";
        state = STATE_NULL;
        likeFlag = LIKE_FLAG_NO;
        hallList = new ArrayList<Hall>();
        hasBeenDelayedTime = false;
        type = 0;
        answerPersonList = new ArrayList<String>();
        likePersonList = new ArrayList<String>();
        atPerson = "";

        bodyStr = json.toString();
        id = json.optLong("id");
        createTime = json.optLong("createTime");
        aid = json.optLong("aid");
        hid = json.optLong("hid");
        content = json.optString("content");
        // Read as a raw int, so values outside 0 to 4 are kept as given.
        state = json.optInt("state");
        time = json.optString("time");

        // Empty when sender is absent or not an object; the sender helpers below parse this text.
        if (json.optJSONObject("sender") != null) {
            senderProfileJsonStr = json.optJSONObject("sender").toString();
        } else {
            senderProfileJsonStr = "";
        }

        likeCount = json.optInt("likeCount");
        likeFlag = json.optInt("likeFlag");
        imCount = json.optInt("imCount");
        viewCount = json.optInt("viewCount");
        redPackLikeCount = json.optInt("redPackLikeCount");
        nowTopicEndTime = json.optLong("nowTopicEndTime");

        // optString turns a numeric value into its text, e.g. 1700 into "1700", which parses back
        // to 1700. Empty text gives 0; unparsable text is ignored and startTime keeps its default
        // of 0.
        String startTimeStr = json.optString("startTime");
        if (TextUtils.isEmpty(startTimeStr)) {
            startTime = 0;
        } else {
            try {
                startTime = Long.parseLong(startTimeStr);
            } catch (Exception e) {
            }
        }

        // has() is true for any value under home, including non-objects, for which optJSONObject
        // returns null, and that null is what the constructor receives.
        if (json.has("home")) {
            JSONObject homeObj = json.optJSONObject("home");
            homeInfo = new VirtualHomeInfo(homeObj);
        }

        if (json.has("lastChatRecord")) {
            JSONObject lastChatObj = json.optJSONObject("lastChatRecord");
            lastChatRecord = new IM(lastChatObj);
        }

        // Each room is parsed on its own; an entry that is not an object or whose Hall constructor
        // throws is logged and skipped, and the rest are kept.
        if (json.has("rooms")) {
            JSONArray rmCnvs = json.optJSONArray("rooms");
            if (rmCnvs != null && rmCnvs.length() > 0) {
                for (int i = 0; i < rmCnvs.length(); i++) {
                    try {
                        JSONObject r = rmCnvs.getJSONObject(i);
                        hallList.add(new Hall(r));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        // Only each entry's logo is kept, in array order; an entry without one adds "".
        if (json.has("answerPerson")) {
            JSONArray rmCnvs = json.optJSONArray("answerPerson");
            if (rmCnvs != null && rmCnvs.length() > 0) {
                for (int i = 0; i < rmCnvs.length(); i++) {
                    try {
                        JSONObject r = rmCnvs.getJSONObject(i);
                        answerPersonList.add(r.optString("logo"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        if (json.has("likePerson")) {
            JSONArray rmCnvs = json.optJSONArray("likePerson");
            if (rmCnvs != null && rmCnvs.length() > 0) {
                // Walks from the last entry to the first, so [A, B, C] is stored as [C, B, A];
                // reading index i - 1 keeps the range from length - 1 down to 0.
                for (int i = rmCnvs.length(); i > 0; i--) {
                    try {
                        JSONObject r = rmCnvs.getJSONObject(i - 1);
                        likePersonList.add(r.optString("logo"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        if (json.has("atPerson")) {
            JSONArray rmCnvs = json.optJSONArray("atPerson");
            if (rmCnvs != null && rmCnvs.length() > 0) {
                for (int i = 0; i < rmCnvs.length(); i++) {
                    JSONObject atPersonJson = rmCnvs.optJSONObject(i);
                    VirtualHomeMember atPerson = VirtualHomeMember.homePersonJson(atPersonJson);

                    // The loop variable atPerson shadows the field here, so this. is needed to
                    // append to the field.
                    this.atPerson += "、" + atPerson.getName();

                }
                // Outside the loop atPerson is the field again; dropping the first character
                // removes the leading separator, e.g. "、Li、Wang" becomes "Li、Wang". This runs only
                // for a non-empty array, so the string always starts with that separator here.
                atPerson = atPerson.substring(1);
            }
        }

        personCount = json.optInt("personCount");
        topicType = json.optInt("topicType");
        viewpoint1 = json.optString("viewpoint1");
        viewpoint2 = json.optString("viewpoint2");
        viewpoint1Num = json.optInt("viewpoint1Num");
        viewpoint2Num = json.optInt("viewpoint2Num");
        curPoint = json.optString("curPoint");
        // A non-object element gives null, which SimpleProfile accepts, so it adds a profile with
        // all fields at their defaults.
        JSONArray point1Persons = json.optJSONArray("viewpoint1Person");
        if (point1Persons != null) {
            for (int i = 0; i < point1Persons.length(); i++) {
                viewpoint1Person.add(new SimpleProfile(point1Persons.optJSONObject(i)));
            }
        }
        JSONArray point2Persons = json.optJSONArray("viewpoint2Person");
        if (point2Persons != null) {
            for (int i = 0; i < point2Persons.length(); i++) {
                viewpoint2Person.add(new SimpleProfile(point2Persons.optJSONObject(i)));
            }
        }
        if (json.has("defaultEnterRoom")) {
            JSONObject defaultRoom = json.optJSONObject("defaultEnterRoom");
            defaultEnterRoom = new Hall(defaultRoom);
        }
    }

    public int getType() {
        return type;
    }

    /**
     * Parses the stored sender text on every call and returns "" rather than null when the name is
     * missing.
     */
    public String getSenderName() {
        String name = JsonUtils.getJsonValueFromString(senderProfileJsonStr, "name", String.class);
        return name == null ? "" : name;
    }

    public boolean isTemp() {
        return isTemp;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setTemp(boolean isTemp) {
        this.isTemp = isTemp;
    }

    public void setBodyStr(String bodyStr) {
        this.bodyStr = bodyStr;
    }

    public String getBodyStr() {
        return bodyStr;
    }

    /**
     * Uses the sender's logo, or "" when it is missing, and returns what ImageUrls.getMediumUrl
     * makes of it.
     */
    public String getSmallSenderLogo() {
        String logo = JsonUtils.getJsonValueFromString(senderProfileJsonStr, "logo", String.class);
        return ImageUrls.getMediumUrl(logo == null ? "" : logo);
    }

    public int getTopicType() {
        return topicType;
    }

    public String getViewpoint1() {
        return viewpoint1;
    }

    public String getViewpoint2() {
        return viewpoint2;
    }

    public int getViewpoint1Num() {
        return viewpoint1Num;
    }

    public void setViewpoint1Num(int viewpoint1Num) {
        this.viewpoint1Num = viewpoint1Num;
    }

    public int getViewpoint2Num() {
        return viewpoint2Num;
    }

    public void setViewpoint2Num(int viewpoint2Num) {
        this.viewpoint2Num = viewpoint2Num;
    }

    public ArrayList<SimpleProfile> getViewpoint1Person() {
        return viewpoint1Person;
    }

    public void setViewpoint1Person(ArrayList<SimpleProfile> viewpoint1Person) {
        this.viewpoint1Person = viewpoint1Person;
    }

    public ArrayList<SimpleProfile> getViewpoint2Person() {
        return viewpoint2Person;
    }

    public void setViewpoint2Person(ArrayList<SimpleProfile> viewpoint2Person) {
        this.viewpoint2Person = viewpoint2Person;
    }

    /**
     * 新参与的人排在最前
     */
    public void addViewpoint1Person(JSONObject profile) {
        // Inserts at index 0 so the newest supporter comes first; a null profile is ignored, and
        // viewpoint1Num is not changed, so update it with setViewpoint1Num.
        if (profile != null) {
            viewpoint1Person.add(0, new SimpleProfile(profile));
        }
    }

    /**
     * Works like addViewpoint1Person for the second viewpoint; viewpoint2Num must be updated
     * separately.
     */
    public void addViewpoint2Person(JSONObject profile) {
        if (profile != null) {
            viewpoint2Person.add(0, new SimpleProfile(profile));
        }
    }

    /**
     * 前 count 个参与人的头像，以逗号分隔
     */
    public String getViewpoint1PersonLogosStr(int count) {
        return joinLogos(viewpoint1Person, count);
    }

    public String getViewpoint2PersonLogosStr(int count) {
        return joinLogos(viewpoint2Person, count);
    }

    /**
     * Takes at most count entries: with logos a, b, c and a count of 2 it returns "a,b"; a count
     * of 0 or less, or an empty list, gives "". Each logo comes through getLogo, so URLs are
     * resolved.
     */
    private static String joinLogos(ArrayList<SimpleProfile> persons, int count) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < persons.size() && i < count; i++) {
            if (i > 0) {
                sb.append(",");
            }
            sb.append(persons.get(i).getLogo());
        }
        return sb.toString();
    }

    public String getCurPoint() {
        return curPoint;
    }

    public void setCurPoint(String curPoint) {
        this.curPoint = curPoint;
    }

    /**
     * 我支持的观点内容，未参与时为空
     */
    public String getCurPointText() {
        // Maps "1" to viewpoint1 and "2" to viewpoint2; calling equals on the literal also handles
        // a null curPoint, which gives "".
        if ("1".equals(curPoint)) {
            return viewpoint1;
        }
        if ("2".equals(curPoint)) {
            return viewpoint2;
        }
        return "";
    }
}
