/*
 * Builds the heartbeat home page from one JSON object: four integer counters, two optional
 * HeartbeatRecordModel records and a list of GameVisitor entries. Everything is read once in the
 * constructor and is only read afterwards through getters, with no setters.
 */
package com.valleren.zq.model;

import java.io.Serializable;
import java.util.ArrayList;
import org.json.JSONArray;

import org.json.JSONObject;

// 心跳主页：统计、最佳心跳、最近心跳和访客
public class HeartbeatPageHome implements Serializable {

    private int sumoflove;
    private int bestlove;
    private int uv;
    private int pv;
    private HeartbeatRecordModel loveMostModel;
    private HeartbeatRecordModel reentdoModel;
    private ArrayList<GameVisitor> visitorList;

    /**
     * A null json leaves every counter at 0 and both records and the visitor list null. Otherwise
     * a missing counter reads as 0, and each record is built only when its key holds a JSON
     * object.
     */
    public HeartbeatPageHome(JSONObject json) {
        if (json == null) {
            return;
        }
        sumoflove = json.optInt("sumoflove");
        bestlove = json.optInt("bestlove");
        uv = json.optInt("uv");
        pv = json.optInt("pv");
        if (json.optJSONObject("loveMost") != null) {
            loveMostModel = new HeartbeatRecordModel(json.optJSONObject("loveMost"));
        }
        if (json.optJSONObject("reentdo") != null) {
            reentdoModel = new HeartbeatRecordModel(json.optJSONObject("reentdo"));
        }
        // The list is created before the array is checked, so for non-null json it is never null
        // and is empty when "visitorList" is absent or not an array.
        visitorList = new ArrayList<GameVisitor>();
        JSONArray visitors = json.optJSONArray("visitorList");
        if (visitors != null) {
            for (int i = 0; i < visitors.length(); i++) {
                visitorList.add(new GameVisitor(visitors.optJSONObject(i)));
            }
        }
    }

    public int getSumoflove() {
        return sumoflove;
    }

    public int getBestlove() {
        return bestlove;
    }

    public int getUv() {
        return uv;
    }

    public int getPv() {
        return pv;
    }

    public HeartbeatRecordModel getLoveMostModel() {
        return loveMostModel;
    }

    public HeartbeatRecordModel getReentdoModel() {
        return reentdoModel;
    }

    public ArrayList<GameVisitor> getVisitorList() {
        return visitorList;
    }
}
