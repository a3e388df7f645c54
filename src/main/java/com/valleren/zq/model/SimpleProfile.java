/*
 * Holds a short user profile (account ID, name, logo, gender, age) read from JSON, plus a
 * praiseAid value that is only set through its setter. It can be serialized and shallow-cloned.
 */
package com.valleren.zq.model;

import com.valleren.util.ImageUrls;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 通用的简单信息，含昵称/头像/ID/性别/年龄信息
 */
public class SimpleProfile implements Serializable, Cloneable {

    private static final long serialVersionUID = -1251790723562012017L;
    private long aid; // 账号ID
    private String name; // 昵称
    private String logo; // 头像地址
    private int gender; // 性别 1 男; <>1 女
    private int age; // 年龄
    private long praiseAid;// 喜欢号码


    public SimpleProfile() {
    }

    /**
     * A null json leaves every field at its default; missing string keys become "" and missing
     * numbers 0.
     */
    public SimpleProfile(JSONObject json) {
        if (json != null) {
            aid = json.optLong("aid");
            age = json.optInt("age");
            gender = json.optInt("gender");
            name = json.optString("name");
            logo = json.optString("logo");
        }
    }


    /**
     * 根据json实例化简介信息
     */
    public static SimpleProfile newInstanceWithStr(JSONObject json) {
        return new SimpleProfile(json);
    }

    @Override
    public Object clone() {
        Object o = null;
        try {
            o = super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return o;
    }

    public int getAge() {
        return age;
    }

    public long getAid() {
        return aid;
    }

    public int getGender() {
        return gender;
    }

    public String getLogo() {
        // Returns the stored logo passed through ImageUrls.resolveUrl, so the result may differ
        // from the value given to setLogo or read from JSON.
        return ImageUrls.resolveUrl(logo);
    }

    public String getName() {
        return name;
    }


    /**
     * 喜欢号码
     */
    public long getPraiseAid() {
        return praiseAid;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public void setAid(long aid) {
        this.aid = aid;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPraiseAid(long praiseAid) {
        this.praiseAid = praiseAid;
    }
}
