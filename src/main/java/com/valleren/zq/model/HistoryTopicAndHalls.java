/*
 * Parses a past topic from JSON: its id, text and state, the optional home it belongs to, and the
 * Hall objects listed under "rooms". Getters expose the parsed values, which are set only in the
 * constructor.
 */
package com.valleren.zq.model;

import java.io.Serializable;
import java.util.ArrayList;
import org.json.JSONArray;

import org.json.JSONObject;

// 历史话题及其聊天厅
public class HistoryTopicAndHalls implements Serializable {

    private long id;
    private String content;
    private int state;
    private VirtualHomeInfo home;
    private ArrayList<Hall> roomList;

    public HistoryTopicAndHalls(JSONObject json) {
        if (json == null) {
            return;
        }
        id = json.optLong("id");
        content = json.optString("content");
        state = json.optInt("state");
        if (json.optJSONObject("home") != null) {
            home = new VirtualHomeInfo(json.optJSONObject("home"));
        }
        // For non-null json the list exists even when "rooms" is missing, so callers can iterate
        // it without a null check; a null json leaves it null.
        roomList = new ArrayList<Hall>();
        JSONArray rooms = json.optJSONArray("rooms");
        if (rooms != null) {
            for (int i = 0; i < rooms.length(); i++) {
                roomList.add(new Hall(rooms.optJSONObject(i)));
            }
        }
    }

    public long getId() {
        return id;
    }

    public String getContent() {
        return content;
    }

    public int getState() {
        return state;
    }

    public VirtualHomeInfo getHome() {
        return home;
    }

    public ArrayList<Hall> getRoomList() {
        return roomList;
    }
}
