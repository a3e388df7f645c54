/*
 * Pairs an aid and a report count, both read from JSON, with a `GroupMember` parsed from that same
 * JSON object. It also carries a settle flag that only `setSettle` changes.
 */
package com.valleren.zq.model;

import com.valleren.plugin.im.GroupMember;

import java.io.Serializable;

import org.json.JSONObject;

public class GroupReportMember implements Serializable {

    private static final long serialVersionUID = 4443359287014701246L;

    private long aid;

    private int reportCount;
    /**
     * Not read from JSON; it starts false and is changed only through `setSettle`.
     */
    private boolean settle;

    private GroupMember groupMember;

    /**
     * `json` must not be null; absent "aid" or "reportCount" keys read as 0.
     */
    public GroupReportMember(JSONObject json) {
        aid = json.optLong("aid");
        reportCount = json.optInt("reportCount");
        // `GroupMember` gets the whole object, so it reads its own keys from the same level as
        // "aid" and "reportCount".
        groupMember = new GroupMember(json);
    }

    public long getAid() {
        return aid;
    }

    public GroupMember getGroupMember() {
        return groupMember;
    }

    public int getReportCount() {
        return reportCount;
    }

    public boolean isSettle() {
        return settle;
    }

    public void setAid(long aid) {
        this.aid = aid;
    }

    public void setGroupMember(GroupMember groupMember) {
        this.groupMember = groupMember;
    }

    public void setReportCount(int reportCount) {
        this.reportCount = reportCount;
    }

    public void setSettle(boolean settle) {
        this.settle = settle;
    }

    /**
     * The output omits the settle flag, so two members that differ only in that flag print the
     * same.
     */
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("GroupReportMember{");
        sb.append("aid=").append(aid);
        sb.append(", reportCount=").append(reportCount);
        sb.append(", groupMember=").append(groupMember);
        sb.append('}');
        return sb.toString();
    }
}
