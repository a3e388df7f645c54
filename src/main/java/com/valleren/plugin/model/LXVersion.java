/*
 * Serializable holder for version update details, filled from a JSON object and then read or
 * replaced through plain getters and setters. The JSON constructor reads each field with optInt or
 * optString, so a missing key yields 0 or an empty string instead of an exception. One field is
 * set to a fixed number rather than read from the JSON.
 */
package com.valleren.plugin.model;

import java.io.Serializable;

import org.json.JSONObject;

public class LXVersion implements Serializable {
	/**
	 * Fixed serialization id; changing it makes this class incompatible with instances serialized
	 * before the change.
	 */
	private static final long serialVersionUID = -45517907245620220L;
	private String force;
	private int isCompleteUpdate;
	private int latestVersionId;
	private String latestVersionName;
	private String latestVersionSize;
	private String latestVersionTime;
	private long minSpaceRequiredToInstall;
	private int mustUpdate;
	private String isExpiry;
	private String patchFileSize;
	private String updateLog;
	private String updateUrl;


	public LXVersion(JSONObject json) {
		latestVersionId = json.optInt("latestVersionId");
		updateLog = json.optString("updateLog") ;
		latestVersionName = json.optString("latestVersionName") ;
		latestVersionSize = json.optString("latestVersionSize") ;
		latestVersionTime = json.optString("latestVersionTime") ;
		// isCompleteUpdate takes its value from the isExpiry key read as an int, while isExpiry
		// reads the same key as a string; e.g. {"isExpiry":"1"} gives 1 and "1".
		isCompleteUpdate = json.optInt("isExpiry") ;
		force = json.optString("force") ;
		updateUrl = json.optString("updateUrl") ;
		patchFileSize = json.optString("patchFileSize") ;
		mustUpdate = json.optInt("mustUpdate") ;
		isExpiry = json.optString("isExpiry") ;
		patchFileSize = json.optString("patchFileSize") ;
		// Not read from the JSON: always 15 after this constructor, until
		// setMinSpaceRequiredToInstall changes it.
		minSpaceRequiredToInstall = 15L ;
	}
	
	public String getForce() {
		return force;
	}

	public int getIsCompleteUpdate() {
		return isCompleteUpdate;
	}

	public int getLatestVersionId() {
		return latestVersionId;
	}

	public String getLatestVersionName() {
		return latestVersionName;
	}

	public String getLatestVersionSize() {
		return latestVersionSize;
	}

	public String getLatestVersionTime() {
		return latestVersionTime;
	}

	public long getMinSpaceRequiredToInstall() {
		return minSpaceRequiredToInstall;
	}

	public int getMustUpdate() {
		return mustUpdate;
	}

	public String getPatchFileSize() {
		return patchFileSize;
	}

	public String getUpdateLog() {
		return updateLog;
	}

	public String getUpdateUrl() {
		return updateUrl;
	}

	public void setForce(String force) {
		this.force = force;
	}

	public void setIsCompleteUpdate(int isCompleteUpdate) {
		this.isCompleteUpdate = isCompleteUpdate;
	}

	public void setLatestVersionId(int latestVersionId) {
		this.latestVersionId = latestVersionId;
	}

	public void setLatestVersionName(String latestVersionName) {
		this.latestVersionName = latestVersionName;
	}

	public void setLatestVersionSize(String latestVersionSize) {
		this.latestVersionSize = latestVersionSize;
	}

	public void setLatestVersionTime(String latestVersionTime) {
		this.latestVersionTime = latestVersionTime;
	}

	public void setMinSpaceRequiredToInstall(long minSpaceRequiredToInstall) {
		this.minSpaceRequiredToInstall = minSpaceRequiredToInstall;
	}

	public void setMustUpdate(int mustUpdate) {
		this.mustUpdate = mustUpdate;
	}

	public void setPatchFileSize(String patchFileSize) {
		this.patchFileSize = patchFileSize;
	}

	public void setUpdateLog(String updateLog) {
		this.updateLog = updateLog;
	}

	public void setUpdateUrl(String updateUrl) {
		this.updateUrl = updateUrl;
	}

}
