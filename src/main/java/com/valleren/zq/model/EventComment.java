/*
 * Holds one event comment parsed from JSON: id, text, creation time and the posting member, with
 * opt* defaults for missing keys.
 */
package com.valleren.zq.model;

import com.valleren.core.model.CloudContact;
import java.io.Serializable;

import org.json.JSONObject;

// 活动评论
public class EventComment implements Serializable {

    private long id;
    private String content;
    private long ctime;
    private CloudContact member;

    public EventComment(JSONObject json) {
        if (json == null) {
            return;
        }
        id = json.optLong("id");
        content = json.optString("content");
        ctime = json.optLong("ctime");
        // member stays null unless "member" holds a JSON object. A null argument leaves every
        // field at its default.
        if (json.optJSONObject("member") != null) {
            member = CloudContact.toCloudContact(json.optJSONObject("member"));
        }
    }

    public long getId() {
        return id;
    }

    public String getContent() {
        return content;
    }

    public long getCtime() {
        return ctime;
    }

    public CloudContact getMember() {
        return member;
    }
}
