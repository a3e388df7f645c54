package com.valleren.plugin.im;

import android.database.Cursor;
import android.text.TextUtils;

import com.valleren.util.ImageUrls;
import com.valleren.util.JsonUtils;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * One row of the conversation table, built from a Cursor.
 */
public class IMConver implements Serializable {

    private static final long serialVersionUID = 1432255687934196596L;
    public static final int PRIVATE_CHAT_TYPE_NORMAL = 0;    //普通用户类型
    public static final int PRIVATE_CHAT_TYPE_STRANGER = 1;  //陌生人
    public final static String DEFAULT_GROUPNAME = "群聊";

    private long id;
    private String name; // 聊天窗口的名称
    private long date; // 跟某人最后发消息的时间
    private String msg = "";
    private long groupid;
    private long imgroupid;
    private long rids;
    private String logo;

    private int status;

    private int unreadCount;

    private int unreadConcernCount;

    private int someOneAtMeFlag = 0;

    private int type;

    private String extJson;

    private int privacy;

    private long organizationId;
    private long mType;

    private int roomType;

    /**
     * Every column read here must be present in the cursor, or getColumnIndexOrThrow throws
     * IllegalArgumentException. Column-to-field mapping: latesttime to date, imgroupname to name,
     * ext_1 to logo, ext_2 to the at-me flag, imgrouptype to privacy. groupid is not read from the
     * cursor and stays 0 until setGroupid is called.
     */
    public IMConver(Cursor c) {
        this.msg = c.getString(c.getColumnIndexOrThrow("msg"));
        this.date = c.getLong(c.getColumnIndexOrThrow("latesttime"));
        this.status = c.getInt(c.getColumnIndexOrThrow("status"));
        this.id = c.getLong(c.getColumnIndexOrThrow("_id"));
        this.rids = c.getLong(c.getColumnIndexOrThrow("rids"));
        this.unreadCount = c.getInt(c.getColumnIndexOrThrow("newmsgcount"));
        this.unreadConcernCount = c.getInt(c.getColumnIndexOrThrow("newmsgcount_concern"));

        this.imgroupid = c.getLong(c.getColumnIndexOrThrow("imgroupid"));
        this.name = c.getString(c.getColumnIndexOrThrow("imgroupname"));

        c.getInt(c.getColumnIndexOrThrow("imgroupnum"));

        this.logo = c.getString(c.getColumnIndexOrThrow("ext_1"));
        this.someOneAtMeFlag = c.getInt(c.getColumnIndexOrThrow("ext_2"));
        c.getInt(c.getColumnIndexOrThrow("ext_3"));

        this.type = c.getInt(c.getColumnIndexOrThrow("type"));
        organizationId = c.getLong(c.getColumnIndexOrThrow("organizationId"));

        mType = c.getLong(c.getColumnIndexOrThrow("mtype"));
        roomType = c.getInt(c.getColumnIndexOrThrow("roomType"));
        this.privacy = c.getInt(c.getColumnIndexOrThrow("imgrouptype"));
        this.extJson = c.getString(c.getColumnIndexOrThrow("extJson"));
    }

    /**
     * Returns the srcroomid from extJson, or 0 when extJson is empty or the id is not positive.
     */
    public static long getFromGroupId(String extJson) {
        if (TextUtils.isEmpty(extJson)) {
            return 0;
        }
        long groupId = JsonUtils.getJsonValueFromString(extJson, "srcroomid", Long.class);
        if (groupId <= 0) {
            return 0;
        }
        return groupId;
    }

    public long getDate() {
        return date;
    }

    public String getExtJson() {
        return extJson;
    }


    /**
     * An empty nodeName reads key from the top level of extJson. Otherwise the key is read from
     * the nested object named nodeName. Any exception is printed and null is returned.
     */
    public <T> T getExtJsonNode(String nodeName, String key, Class<T> cls) {
        T t = null;
        try {
            if (!TextUtils.isEmpty(nodeName)) {
                JSONObject node = JsonUtils.getJsonValueFromString(extJson, nodeName, JSONObject.class);
                t = JsonUtils.getTypedJsonValue(node, key, cls);
            } else {
                t = JsonUtils.getJsonValueFromString(extJson, key, cls);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return t;
    }

    public long getFromGroupId() {
        return getFromGroupId(extJson);
    }

    //拿到转发信息
    public String getFromGroupName() {
        // Returns null when extJson is empty or srcroomid is not positive. Otherwise the type_b
        // and name from srcroomjson are used, but a locally known group overrides both. The two
        // are joined without a separator, and optString supplies "" for a missing key.
        if (TextUtils.isEmpty(extJson)) {
            return null;
        }
        long groupId = JsonUtils.getJsonValueFromString(extJson, "srcroomid", Long.class);
        if (groupId <= 0) {
            return null;
        } else {
            JSONObject groupJsonObject = JsonUtils.getJsonValueFromString(extJson, "srcroomjson", JSONObject.class);
            long groupJid = groupJsonObject.optLong("id");

            String type_b = groupJsonObject.optString("type_b");
            String name = groupJsonObject.optString("name");

            ChatGroup chatGroup = ChatGroupManager.getInstance().getGroupById(groupJid);
            if (chatGroup != null) {
                type_b = chatGroup.getTypeB();
                name = chatGroup.getName();
            }

            return type_b + name;
        }
    }

    public long getGroupid() {
        return groupid;
    }

    // 跟某人聊天记录的ID
    public long getId() {
        return id;
    }

    public long getImgroupid() {
        return imgroupid;
    }

    /**
     * Returns the medium-size URL built by getSmallLogo, not the raw value passed to setLogo.
     */
    public String getLogo() {
        return getSmallLogo();
    }

    public String getMsg() {
        return msg;
    }

    public String getName() {
        return name;
    }

    public int getPrivacy() {
        return privacy;
    }

    public long getRids() {
        return rids;
    }

    //房间类型
    public int getRoomType() {
        return roomType;
    }

    public String getSmallLogo() {
        return ImageUrls.getMediumUrl(logo);
    }

    public int getSomeOneAtMeFlag() {
        return someOneAtMeFlag;
    }

    public int getStatus() {
        return status;
    }

    public int getType() {
        return type;
    }

    public int getUnreadConcernCount() {
        return unreadConcernCount;
    }

    /**
     * Caps the value from getUnreadCount. With maxCount 99, a count of 120 gives "99+" and a count
     * of 99 gives "99".
     */
    public String getUnreadConcernCountStr(int maxCount) {
        int unreadCount = getUnreadCount();

        String unreadCountStr = unreadCount > maxCount ? maxCount + "+" : unreadCount + "";
        return unreadCountStr;
    }

    public int getUnreadCount() {
        return unreadCount;
    }


    public void setDate(long date) {
        this.date = date;
    }

    public void setExtJson(String extJson) {
        this.extJson = extJson;
    }

    public void setGroupid(long groupid) {
        this.groupid = groupid;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setImgroupid(long imgroupid) {
        this.imgroupid = imgroupid;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPrivacy(int privacy) {
        this.privacy = privacy;
    }

    public void setRids(long rids) {
        this.rids = rids;
    }

    public void setRoomType(int roomType) {
        this.roomType = roomType;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUnreadConcernCount(int unreadConcernCount) {
        this.unreadConcernCount = unreadConcernCount;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    public long getmType() {
        return mType;
    }

}
