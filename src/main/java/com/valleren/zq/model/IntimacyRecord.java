/*
 * Parses one intimacy entry from JSON: who acted (aid, name), toward whom (toAid, toName), when,
 * the content and a score, plus an optional home, post and main post. Two helpers read the record
 * from a given viewer's side: isAuthor compares the viewer with aid, and getActionText uses that
 * result to pick the other party's name.
 */
package com.valleren.zq.model;

import java.io.Serializable;

import org.json.JSONObject;

// 亲密度记录：type 101/1001 说话，201/1101/301 发帖，401 问答评论，501 留言
public class IntimacyRecord implements Serializable {

    private long intimacyId;
    private int type;
    private long aid;
    private String name;
    private long toAid;
    private String toName;
    private long createTime;
    private String content;
    private double score;
    private String scoreText;
    private String homeName;
    private VirtualHomeInfo home;
    private VirtualHomePostInfo postInfo;
    private VirtualHomePostInfo mainPost;

    public IntimacyRecord(JSONObject json) {
        if (json == null) {
            return;
        }
        intimacyId = json.optLong("intimacyId");
        type = json.optInt("type");
        aid = json.optLong("aid");
        name = json.optString("name");
        toAid = json.optLong("toAid");
        toName = json.optString("toName");
        createTime = json.optLong("createTime");
        content = json.optString("content");
        // The 0 fallback makes a missing or non-numeric score read as 0; optDouble without a
        // fallback gives NaN instead.
        score = json.optDouble("score", 0);
        scoreText = json.optString("scoreText");
        homeName = json.optString("homeName");
        if (json.optJSONObject("home") != null) {
            home = new VirtualHomeInfo(json.optJSONObject("home"));
        }
        if (json.optJSONObject("post") != null) {
            postInfo = new VirtualHomePostInfo(json.optJSONObject("post"));
        }
        if (json.optJSONObject("mainPost") != null) {
            mainPost = new VirtualHomePostInfo(json.optJSONObject("mainPost"));
        }
        // optString yields an empty string for a missing key, so the length check is what lets the
        // home's own name fill in. A non-empty homeName from the JSON is kept.
        if (home != null && (homeName == null || homeName.length() == 0)) {
            homeName = home.getName();
        }
    }

    public long getIntimacyId() {
        return intimacyId;
    }

    public int getType() {
        return type;
    }

    public long getCreateTime() {
        return createTime;
    }

    public String getContent() {
        return content;
    }

    public double getScore() {
        return score;
    }

    public String getScoreText() {
        return scoreText;
    }

    public String getHomeName() {
        return homeName;
    }

    public VirtualHomeInfo getHome() {
        return home;
    }

    public VirtualHomePostInfo getPostInfo() {
        return postInfo;
    }

    public VirtualHomePostInfo getMainPost() {
        return mainPost;
    }

    /**
     * 是否由 aid 发起
     */
    public boolean isAuthor(long aid) {
        return this.aid == aid;
    }

    /**
     * 以 aid 为视角显示的对方名称
     */
    public String getActionText(long aid) {
        // For example, with aid 5, name "A" and toName "B", viewer 5 gets "B" and any other viewer
        // gets "A".
        return isAuthor(aid) ? toName : name;
    }
}
