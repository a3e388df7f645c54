/*
 * Parses a personal tag from JSON into an id and a keyword. A null json leaves the id 0 and the
 * keyword null; missing keys read as 0 and an empty string.
 */
package com.valleren.zq.model;

import java.io.Serializable;

import org.json.JSONObject;

// 个人标签
public class PersonTag implements Serializable {

    private long id;
    private String keyword;

    public PersonTag(JSONObject json) {
        if (json == null) {
            return;
        }
        id = json.optLong("id");
        keyword = json.optString("keyword");
    }

    public long getId() {
        return id;
    }

    public String getKeyword() {
        return keyword;
    }
}
