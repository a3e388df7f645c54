/*
 * Keeps, for one member, a picture path plus a used count and a remaining count for each of six
 * face types. Callers read or change these counts through a numeric face id. Instances come either
 * from JSON or from a direct constructor: the JSON form leaves groupMember null, and the direct
 * form leaves every count at 0. All five id-based methods use the same switch mapping, noted above
 * clearTypeRemainNumber, so adding a face type means extending all five switches together.
 */
package com.valleren.zq.model;

import com.valleren.plugin.im.GroupMember;

import java.io.Serializable;

import org.json.JSONObject;

public class ProvokeMemberInfo implements Serializable {
    /**
     * Serialization also writes groupMember, so GroupMember must be serializable too.
     */
    private static final long serialVersionUID = -1501316152104928321L;
    private String url;
    private long kiss;//亲一下次数
    private long shit;
    private long flower;//送花次数
    private long bomb;//丢炸弹次数
    private long love;//send a heart
    private long egg;//砸个鸡蛋
    private long kissRemain;//亲一下剩余次数
    private long shitRemain;//拍砖剩余次数
    private long flowerRemain;//送花剩余次数
    private long bombRemain;//丢炸弹剩余次数
    private long loveRemain;
    private long eggRemain;//砸个鸡蛋剩余次数

    private GroupMember groupMember;

    /**
     * Sets only url and groupMember; every count and remaining count starts at 0.
     */
    public ProvokeMemberInfo(String url, GroupMember groupMember) {
        this.url = url;
        this.groupMember = groupMember;
    }

    public ProvokeMemberInfo(JSONObject json) {
        // The url and the six counts are read only when facedata exists and contains a path key;
        // otherwise the counts stay 0 and url stays null.
        if (json.has("facedata")) {
            JSONObject array = json.optJSONObject("facedata");
            if (array.has("path")) {
                this.url = array.optString("path");
                this.kiss = array.optLong("kiss");
                this.shit = array.optLong("shit");
                this.flower = array.optLong("flower");
                this.bomb = array.optLong("bomb");
                this.love = array.optLong("love");
                this.egg = array.optLong("egg");
            }
        }
        // Remaining counts come from top-level keys, independent of facedata. They are read as
        // ints and widened to long, and a missing key gives 0.
        this.kissRemain = json.optInt("kiss_remain");
        this.shitRemain = json.optInt("shit_remain");
        this.flowerRemain = json.optInt("flower_remain");
        this.bombRemain = json.optInt("bomb_remain");
        this.loveRemain = json.optInt("love_remain");
        this.eggRemain = json.optInt("egg_remain");
    }

    // face ids: 0 kiss, 1 love, 2 flower, 3 bomb, 4 egg, 5 shit
    public void clearTypeRemainNumber(int faceId) {
        // Ids outside 0 to 5 match no case and leave every value unchanged.
        switch (faceId) {
            case 0:
                kissRemain = 0;
                break;
            case 1:
                loveRemain = 0;
                break;
            case 2:
                flowerRemain = 0;
                break;
            case 3:
                bombRemain = 0;
                break;
            case 4:
                eggRemain = 0;
                break;
            case 5:
                shitRemain = 0;
                break;

        }
    }

    public long getBomb() {
        return bomb;
    }

    public long getBombRemain() {
        return bombRemain;
    }

    public long getEgg() {
        return egg;
    }

    public long getEggRemain() {
        return eggRemain;
    }

    public long getFlower() {
        return flower;
    }

    public long getFlowerRemain() {
        return flowerRemain;
    }

    public GroupMember getGroupMember() {
        return groupMember;
    }

    public long getKiss() {
        return kiss;
    }

    public long getKissRemain() {
        return kissRemain;
    }

    public long getLove() {
        return love;
    }

    public long getLoveRemain() {
        return loveRemain;
    }

    public long getShit() {
        return shit;
    }

    public long getShitRemain() {
        return shitRemain;
    }


    /**
     * Returns the used count for a face id, or 0 for an id outside 0 to 5, which looks the same as
     * a real count of zero.
     */
    public long getTypeNumber(int faceId) {
        long typeNumber = 0;
        switch (faceId) {
            case 0:
                typeNumber = getKiss();
                break;
            case 1:
                typeNumber = getLove();
                break;
            case 2:
                typeNumber = getFlower();
                break;
            case 3:
                typeNumber = getBomb();
                break;
            case 4:
                typeNumber = getEgg();
                break;
            case 5:
                typeNumber = getShit();
                break;

        }
        return typeNumber;
    }

    /**
     * Same lookup as getTypeNumber but over the remaining counts; unknown ids give 0.
     */
    public long getTypeRemainNumber(int faceId) {
        long typeNumber = 0;
        switch (faceId) {
            case 0:
                typeNumber = getKissRemain();
                break;
            case 1:
                typeNumber = getLoveRemain();
                break;
            case 2:
                typeNumber = getFlowerRemain();
                break;
            case 3:
                typeNumber = getBombRemain();
                break;
            case 4:
                typeNumber = getEggRemain();
                break;
            case 5:
                typeNumber = getShitRemain();
                break;

        }
        return typeNumber;
    }


    public String getUrl() {
        return url;
    }

    public void setBomb(long bomb) {
        this.bomb = bomb;
    }

    public void setBombRemain(long bombRemain) {
        this.bombRemain = bombRemain;
    }

    public void setEgg(long egg) {
        this.egg = egg;
    }

    public void setEggRemain(long eggRemain) {
        this.eggRemain = eggRemain;
    }

    public void setFlower(long flower) {
        this.flower = flower;
    }

    public void setFlowerRemain(long flowerRemain) {
        this.flowerRemain = flowerRemain;
    }

    public void setGroupMember(GroupMember groupMember) {
        this.groupMember = groupMember;
    }

    public void setKiss(long kiss) {
        this.kiss = kiss;
    }

    public void setKissRemain(long kissRemain) {
        this.kissRemain = kissRemain;
    }

    public void setLove(long love) {
        this.love = love;
    }

    public void setLoveRemain(long loveRemain) {
        this.loveRemain = loveRemain;
    }

    /**
     * Adds to the current count rather than replacing it: with kiss at 3, setNumber(0, 2) leaves
     * kiss at 5, and a negative number lowers it. Unknown types do nothing.
     */
    public void setNumber(int type, long number) {
        switch (type) {
            case 0:
                kiss = kiss + number;
                break;
            case 1:
                love = love + number;
                break;
            case 2:
                flower = flower + number;
                break;
            case 3:
                bomb = bomb + number;
                break;
            case 4:
                egg = egg + number;
                break;
            case 5:
                shit = shit + number;
                break;
        }
    }

    public void setShit(long shit) {
        this.shit = shit;
    }

    public void setShitRemain(long shitRemain) {
        this.shitRemain = shitRemain;
    }

    /**
     * Subtracts newNumber from the remaining count rather than storing it: with eggRemain at 5,
     * setTypeRemainNumber(4, 2) leaves 3. No lower bound is applied, so 1 minus 2 gives -1, and
     * unknown ids do nothing.
     */
    public void setTypeRemainNumber(int faceId, long newNumber) {
        switch (faceId) {
            case 0:
                kissRemain = kissRemain - newNumber;
                break;
            case 1:
                loveRemain = loveRemain - newNumber;
                break;
            case 2:
                flowerRemain = flowerRemain - newNumber;
                break;
            case 3:
                bombRemain = bombRemain - newNumber;
                break;
            case 4:
                eggRemain = eggRemain - newNumber;
                break;
            case 5:
                shitRemain = shitRemain - newNumber;
                break;
        }

    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * groupMember is printed through its own toString; the url is quoted, and the counts appear in
     * field order rather than face-id order.
     */
    @Override
    public String toString() {
        return "ProvokeMemberInfo{" +
                "url='" + url + '\'' +
                ", kiss=" + kiss +
                ", shit=" + shit +
                ", flower=" + flower +
                ", bomb=" + bomb +
                ", love=" + love +
                ", egg=" + egg +
                ", kissRemain=" + kissRemain +
                ", shitRemain=" + shitRemain +
                ", flowerRemain=" + flowerRemain +
                ", bombRemain=" + bombRemain +
                ", loveRemain=" + loveRemain +
                ", eggRemain=" + eggRemain +
                ", groupMember=" + groupMember +
                '}';
    }
}
