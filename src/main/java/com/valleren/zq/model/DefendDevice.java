/*
 * Holds one device entry read from JSON, with the device name stored in `title`.
 */
package com.valleren.zq.model;

import java.io.Serializable;

import org.json.JSONObject;

public class DefendDevice implements Serializable{

	private String deviceId;
	private String title;
	private long deviceTime;
	
	public DefendDevice() {
		super();
	}

	public DefendDevice(JSONObject json) {
		// The title is read from the key "deviceName"; the id and time keys match their field
		// names.
		this.title=json.optString("deviceName");
		this.deviceId=json.optString("deviceId");
		this.deviceTime=json.optLong("deviceTime");
	}

	public String getDeviceId() {
		return deviceId;
	}

	public long getDeviceTime() {
		return deviceTime;
	}

	public String getTitle() {
		return title;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public void setDeviceTime(long deviceTime) {
		this.deviceTime = deviceTime;
	}

	public void setTitle(String title) {
		this.title = title;
	}
	
}
