/*
 * Holds one filter choice with a title and a selected state. The JSON constructor reads "name"
 * into the title, plus "count" and "areacode". The three-argument constructor builds items in code
 * with a type and an initial selection. Both factory methods call the same JSON constructor.
 */
package com.valleren.zq.model;

import java.io.Serializable;

import org.json.JSONObject;

// 筛选项
public class FilterModel implements Serializable {

    private String title;
    private int type;
    private boolean select;
    private String countStr;
    private String areacode;

    public FilterModel() {
    }

    public FilterModel(JSONObject json) {
        if (json == null) {
            return;
        }
        // The title comes from the "name" key. For JSON items, type and select keep 0 and false.
        title = json.optString("name");
        // Kept as text, so a numeric count arrives as its string form.
        countStr = json.optString("count");
        areacode = json.optString("areacode");
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    public String getCountStr() {
        return countStr;
    }

    public String getAreacode() {
        return areacode;
    }

    public FilterModel(String title, int type, boolean select) {
        this.title = title;
        this.type = type;
        this.select = select;
    }

    public static FilterModel filterModelSchool(JSONObject json) {
        return new FilterModel(json);
    }

    public static FilterModel filterModelArea(JSONObject json) {
        return new FilterModel(json);
    }
}
