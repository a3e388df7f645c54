/*
 * Parses one rating entry from JSON: a profile, a reputation, a numeric rate and an aid.
 * `getRateList` turns a JSON array into a list holding one entry per element, in array order.
 */
package com.valleren.zq.model;

import com.valleren.core.model.Reputation;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GroupRate implements Serializable {

    private static final long serialVersionUID = 13517907235621120L;
    private SimpleProfile profile;
    private Reputation reputation;
    private double rate;
    private long aid;

    /**
     * `json` must not be null. The nested "profileSimple" and "curReputation" objects are passed
     * straight to `SimpleProfile` and `Reputation`, which get null when a key is missing; a
     * missing "rate" becomes NaN and a missing "aid" becomes 0.
     */
    public GroupRate(JSONObject json) {
        profile = SimpleProfile
                .newInstanceWithStr(json.optJSONObject("profileSimple"));
        reputation = new Reputation(json.optJSONObject("curReputation"));
        rate = json.optDouble("rate");
        aid = json.optLong("aid");
    }

    public static List<GroupRate> getRateList(JSONArray jsonArray) {
        List<GroupRate> list = new ArrayList<>();
        // A null array yields an empty list rather than null, so callers can iterate the result
        // without checking.
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                GroupRate rate = new GroupRate(jsonArray.optJSONObject(i));
                list.add(rate);
            }
        }
        return list;

    }

    public long getAid() {
        return aid;
    }

    public SimpleProfile getProfile() {
        return profile;
    }

    public double getRate() {
        return rate;
    }

    public Reputation getReputation() {
        return reputation;
    }

    public void setAid(long aid) {
        this.aid = aid;
    }

    public void setProfile(SimpleProfile profile) {
        this.profile = profile;
    }

    /**
     * Takes an int that widens into the double field, so a fractional rate can only come from the
     * JSON constructor.
     */
    public void setRate(int rate) {
        this.rate = rate;
    }

    public void setReputation(Reputation reputation) {
        this.reputation = reputation;
    }

}
