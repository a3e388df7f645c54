/*
 * Builds a room summary from a server JSON object and maps a JSON array into a list of these
 * summaries. The constructor reads the descriptive fields from a nested roomdescrib object when
 * one is present, but it reads the room ID from the outer object in every case.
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
public class RoomInfo implements Serializable {

    private static final long serialVersionUID = 12617907235620121L;
    private long roomId;
    /**
     * 房间名称
     */
    private String name;

    /**
     * 房间类型 1:班级，2:商家，3:官微 5/6/7：线下 8线下班级群
     */
    private int type_a;

    private String type_b;//群子类型

    /**
     * 房间类型 1:公开的聊天室，2:默认私有，3:完全私有的聊天室
     */
    private int privacy;

    /**
     * A null argument leaves every field at its default: roomId, privacy and type_a are 0 and both
     * strings are null.
     */
    public RoomInfo(JSONObject res) {
        if (res != null) {
            // Falls back to res itself when roomdescrib is missing or not an object, so both
            // nested and flat payloads are accepted.
            JSONObject room = res.optJSONObject("roomdescrib");

            if (room == null) {
                room = res;
            }

            type_b = room.optString("type_b");
            name = room.optString("name");
            type_a = room.optInt("type_a");
            privacy = room.optInt("privacy");

            // Tries the roomid key first; if that is absent or 0, roomId is read instead, e.g.
            // {"roomId":42} gives 0 and then 42.
            long roomid = res.optLong("roomid");
            if (roomid == 0) {
                roomid = res.optLong("roomId");
            }

            roomId = roomid;
        }
    }

    public static List<RoomInfo> getRoomInfoList(JSONArray arr) {

        List<RoomInfo> list = new ArrayList<RoomInfo>();
        if (arr != null) {
            for (int i = 0; i < arr.length(); i++) {
                // A non-object entry yields null here, which the constructor turns into a default
                // RoomInfo, so the list has arr.length() entries; a null arr gives an empty list.
                JSONObject res = arr.optJSONObject(i);
                RoomInfo roomInfo = new RoomInfo(res);
                list.add(roomInfo);
            }
        }
        return list;
    }

    public String getName() {
        return name;
    }

    public int getPrivacy() {
        return privacy;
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

    public void setName(String name) {
        this.name = name;
    }

    public void setPrivacy(int privacy) {
        this.privacy = privacy;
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
