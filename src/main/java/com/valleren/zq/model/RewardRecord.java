/*
 * Reward entry read from JSON, with fromJson as a static shortcut to the JSON constructor. A null
 * object leaves every field at its default, and the embedded profile is parsed into a
 * SimpleProfile.
 */
package com.valleren.zq.model;

import org.json.JSONException;
import org.json.JSONObject;

public class RewardRecord {

    private double value;

    private SimpleProfile profile;

    private int id;

    private long roomId;

    private long accountId;

    private long createTime;

    private String tag;

    public RewardRecord(JSONObject jsonObject) {
        if (jsonObject != null) {
            value = jsonObject.optDouble("value");
            id = jsonObject.optInt("id");
            roomId = jsonObject.optLong("roomId");
            createTime = jsonObject.optLong("createTime");
            accountId = jsonObject.optLong("accountId");
            tag = jsonObject.optString("tag");
            try {
                // profileSimple is fetched as text and parsed again, which works whether it is a
                // nested object or a JSON string. When the key is missing, parsing fails with a
                // JSONException, which is logged, and profile stays null.
                profile = SimpleProfile.newInstanceWithStr(new JSONObject(jsonObject.optString("profileSimple")));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    public RewardRecord() {

    }

    public static RewardRecord fromJson(JSONObject jsonObject) {
        return new RewardRecord(jsonObject);
    }


    public double getValue() {
        return value;
    }

    public int getId() {
        return id;
    }

    public long getCreateTime() {
        return createTime;
    }

    public String getTag() {
        return tag;
    }

    public SimpleProfile getProfile() {
        return profile;
    }
}
