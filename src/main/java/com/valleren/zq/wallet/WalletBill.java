/*
 * A serializable bill entry holding an id, a creation time and a details string.
 */
package com.valleren.zq.wallet;

import java.io.Serializable;

import org.json.JSONObject;

public class WalletBill implements Serializable {
    private static final long serialVersionUID = 1899147594336459478L;
    private long id;
    private long createTime;
    private String details;

    public WalletBill() {

    }

    /**
     * Reads only id from the JSON, and optLong gives 0 when the key is missing. createTime stays 0
     * and details stays null until the setters are called.
     */
    public WalletBill(JSONObject jsonObject) {
        this.id = jsonObject.optLong("id");
    }

    public long getCreateTime() {
        return createTime;
    }

    public String getDetails() {
        return details;
    }

    public long getId() {
        return id;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public void setId(long id) {
        this.id = id;
    }
}
