/*
 * Serializable record of one income entry, holding an id, a creation time and a detail text.
 */
package com.valleren.zq.wallet;

import java.io.Serializable;

import org.json.JSONObject;

public class MyIncome implements Serializable {

	private static final long serialVersionUID = 2874398260596801730L;

	private long id;
	private long createTime;
	private String details;

	public MyIncome() {
		super();
	}

	/**
	 * Reads only id, which is 0 when the key is absent; createTime stays 0 and details stays null.
	 */
	public MyIncome(JSONObject json) {
		id = json.optLong("id");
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
