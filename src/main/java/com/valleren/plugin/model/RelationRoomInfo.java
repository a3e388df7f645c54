/*
 * Serializable holder for six relation details, built empty, from explicit values or from a JSON
 * object, and printable through toString.
 */
package com.valleren.plugin.model;

import java.io.Serializable;

import org.json.JSONObject;

public class RelationRoomInfo implements Serializable {
    private static final long serialVersionUID = -8694808806793736171L;
    private int flag;
    private String identity;
    private String school;
    private String grade;
    private int gender;
    private String number;

    /**
     * Leaves strings null and ints at 0, unlike the JSON constructor, which gives empty strings
     * for missing keys.
     */
    public RelationRoomInfo(){

    }

    public RelationRoomInfo(int flag, String identity, String school, String grade, int gender, String number) {
        this.flag = flag;
        this.identity = identity;
        this.school = school;
        this.grade = grade;
        this.gender = gender;
        this.number = number;
    }



    /**
     * Missing keys give 0 for flag and gender and an empty string for the rest; e.g. {"flag":2}
     * yields flag 2, gender 0 and an empty identity.
     */
    public RelationRoomInfo(JSONObject json) {
        flag = json.optInt("flag");
        identity = json.optString("identity");
        school = json.optString("school");
        grade = json.optString("grade");
        gender = json.optInt("gender");
        number = json.optString("number");
    }

    public int getFlag() {
        return flag;
    }

    public int getGender() {
        return gender;
    }

    public String getGrade() {
        return grade;
    }

    public String getIdentity() {
        return identity;
    }

    public String getNumber() {
        return number;
    }

    public String getSchool() {
        return school;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public void setIdentity(String identity) {
        this.identity = identity;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setSchool(String school) {
        this.school = school;
    }

    @Override
    public String toString() {
        // Wraps each string field in single quotes, so a null field prints as 'null'; e.g. flag 1
        // and identity "a" start the output as RelationRoomInfo{flag=1, identity='a'.
        return "RelationRoomInfo{" +
                "flag=" + flag +
                ", identity='" + identity + '\'' +
                ", school='" + school + '\'' +
                ", grade='" + grade + '\'' +
                ", gender=" + gender +
                ", number='" + number + '\'' +
                '}';
    }
}
