/*
 * Holds one city parsed from JSON and turns it into a row for the local t_city table. Only the
 * size of "subList" is kept, not its contents. sortLetters is never read from JSON, so it is null
 * in toDB unless setSortLetters was called first.
 */
package com.valleren.zq.model;

import android.content.ContentValues;
import java.io.Serializable;

import org.json.JSONObject;

// 城市，对应本地表 t_city
public class GroupCity implements Serializable {

    private long id;
    private String name;
    private String code;
    private int subListSize;
    private String sortLetters;

    public GroupCity(JSONObject json) {
        if (json == null) {
            return;
        }
        id = json.optLong("id");
        name = json.optString("name");
        code = json.optString("code");
        org.json.JSONArray subList = json.optJSONArray("subList");
        // A missing or non-array subList counts as 0. For example, three sub-entries give 3.
        subListSize = subList == null ? 0 : subList.length();
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }

    public int getSubListSize() {
        return subListSize;
    }

    public String getSortLetters() {
        return sortLetters;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }

    /**
     * 转换为 t_city 表的一行
     */
    public ContentValues toDB() {
        // Column names match the field names. A null sortLetters is stored as a null value.
        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("name", name);
        values.put("code", code);
        values.put("subListSize", subListSize);
        values.put("sortLetters", sortLetters);
        return values;
    }
}
