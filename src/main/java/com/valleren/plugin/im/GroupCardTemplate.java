/*
 * Holds one card template entry: a description, a type, an ID, content, hint text and a delete
 * mark, with plain getters and setters. It is Serializable so a list of entries can travel in an
 * Intent extra, and it can also be built from a JSON object.
 */
package com.valleren.plugin.im;

import java.io.Serializable;

import org.json.JSONObject;

public class GroupCardTemplate implements Serializable {

    private String content;
    private String desc;
    private int id;
    private int type;
    private String hintDes;

    private boolean isDelete;


    public GroupCardTemplate() {
    }

    /**
     * Reads only desc and type; optString gives "" and optInt gives 0 when a key is missing, and
     * every other field keeps its default of null, 0 or false.
     */
    public GroupCardTemplate(JSONObject object) {

        this.desc = object.optString("desc");
        this.type = object.optInt("type");
    }


    public String getContent() {
        return content;
    }

    public String getDesc() {
        return desc;
    }

    public String getHintDes() {
        return hintDes;
    }

    public int getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public boolean isDelete() {
        return isDelete;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setDelete(boolean delete) {
        isDelete = delete;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setHintDes(String hintDes) {
        this.hintDes = hintDes;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * content is left out of this text.
     */
    @Override
    public String toString() {
        return "GroupCardTemplate{" +
                "desc='" + desc + '\'' +
                ", type=" + type +
                ", id=" + id +
                ", hintDes='" + hintDes + '\'' +
                ", isDelete=" + isDelete +
                '}';
    }
}
