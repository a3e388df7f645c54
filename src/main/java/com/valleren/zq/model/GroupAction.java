/*
 * Holds one group activity entry parsed from JSON: the action type, the related account id, the
 * time, two contact profiles and any rooms involved. getActionListFromJson walks a response's list
 * and builds one entry per element, keeping their order.
 */
package com.valleren.zq.model;

import com.valleren.core.model.CloudContact;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;

import org.json.JSONObject;

// 群动态：actiontype 1 加入，2 被邀请加入，3 被移出 ...
public class GroupAction implements Serializable {

    private long id;
    private int actiontype;
    private long actionaid;
    private long addtime;
    private CloudContact actionProfile;
    private CloudContact ownProfile;
    private ArrayList<RoomInfo> roomInfos;

    public GroupAction(JSONObject json) {
        if (json == null) {
            return;
        }
        id = json.optLong("id");
        actiontype = json.optInt("actiontype");
        actionaid = json.optLong("actionaid");
        addtime = json.optLong("addtime");
        // Each profile is set only when its key holds a JSON object, and otherwise stays null.
        if (json.optJSONObject("actionProfile") != null) {
            actionProfile = CloudContact.toCloudContact(json.optJSONObject("actionProfile"));
        }
        if (json.optJSONObject("ownProfile") != null) {
            ownProfile = CloudContact.toCloudContact(json.optJSONObject("ownProfile"));
        }
        // Created whenever json is non-null, so it is empty rather than null when "rooms" is
        // missing.
        roomInfos = new ArrayList<RoomInfo>();
        JSONArray rooms = json.optJSONArray("rooms");
        if (rooms != null) {
            for (int i = 0; i < rooms.length(); i++) {
                roomInfos.add(new RoomInfo(rooms.optJSONObject(i)));
            }
        }
    }

    public long getId() {
        return id;
    }

    public int getActiontype() {
        return actiontype;
    }

    public long getActionaid() {
        return actionaid;
    }

    public long getAddtime() {
        return addtime;
    }

    public CloudContact getActionProfile() {
        return actionProfile;
    }

    public CloudContact getOwnProfile() {
        return ownProfile;
    }

    public List<RoomInfo> getRoomInfos() {
        // Returns the list held by this entry, so changes made by the caller show up here.
        return roomInfos;
    }

    /**
     * 解析接口返回的 data.list
     */
    public static List<GroupAction> getActionListFromJson(JSONObject json) {
        List<GroupAction> actions = new ArrayList<GroupAction>();
        // A null response gives an empty list, never null.
        if (json == null) {
            return actions;
        }
        JSONObject data = json.optJSONObject("data");
        // Reads data.list when "data" is an object, and otherwise a top-level "list". For example,
        // {"data":{"list":[a,b]}} and {"list":[a,b]} both give two actions.
        JSONArray list = (data != null ? data : json).optJSONArray("list");
        if (list != null) {
            for (int i = 0; i < list.length(); i++) {
                // An element that is not an object becomes an entry built from null, with default
                // fields and a null roomInfos.
                actions.add(new GroupAction(list.optJSONObject(i)));
            }
        }
        return actions;
    }
}
