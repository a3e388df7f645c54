/*
 * Holds one visitor record parsed from JSON: the visit time and the visitor's profile.
 */
package com.valleren.zq.model;

import com.valleren.core.model.CloudContact;
import java.io.Serializable;

import org.json.JSONObject;

// 访客记录
public class GameVisitor implements Serializable {

    private long addTime;
    private CloudContact account_profile;

    public GameVisitor(JSONObject json) {
        if (json == null) {
            return;
        }
        addTime = json.optLong("addTime");
        // account_profile stays null unless "account_profile" holds a JSON object. A null argument
        // also leaves addTime at 0.
        if (json.optJSONObject("account_profile") != null) {
            account_profile = CloudContact.toCloudContact(json.optJSONObject("account_profile"));
        }
    }

    public long getAddTime() {
        return addTime;
    }

    public CloudContact getAccount_profile() {
        return account_profile;
    }
}
