/*
 * Log record filled from a JSON object through org.json opt* reads, so absent keys become 0 or
 * empty strings rather than errors. The no-arg constructor together with the setters builds one by
 * hand, and any entry can hold child entries.
 */
package com.valleren.zq.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class LogEntry {
    private int id;

    private String targetName;

    private int logType;

    private String des;

    private int value;

    private long createTime;

    public LogEntry(JSONObject jsonObject) {
        des = jsonObject.optString("des");
        value = jsonObject.optInt("value");
        logType = jsonObject.optInt("logType");
        id = jsonObject.optInt("id");
        // targetName is the name inside the nested tProfileSimple object, or an empty string when
        // that object is missing.
        targetName = jsonObject.optJSONObject("tProfileSimple") == null ? "" : jsonObject.optJSONObject("tProfileSimple").optString("name");
        createTime = jsonObject.optLong("createTime");

    }

    public LogEntry() {

    }

    /**
     * Starts empty and is never filled from JSON; getChildren returns this live list, so callers
     * attach child entries by adding to it.
     */
    private List<LogEntry> children = new ArrayList<>();

    public String getDes() {
        return des;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setDes(String des) {
        this.des = des;
    }

    public int getValue() {
        return value;
    }

    public long getCreateTime() {
        return createTime;
    }

    public int getLogType() {
        return logType;
    }

    public int getId() {
        return id;
    }

    public String getTargetName() {
        return targetName;
    }

    public List<LogEntry> getChildren() {
        return children;
    }
}
