/*
 * A single cast vote, read from JSON: the voter's account id, the chosen option text and the vote
 * time, plus a SimpleProfile built field by field from profileSimple.
 */
package com.valleren.zq.model;

import java.io.Serializable;

import org.json.JSONObject;

public class VotedPerson implements Serializable {

	private long votorId;

	private String target;

	private long votedTime;

	private SimpleProfile sp;

	public SimpleProfile getSp() {
		return sp;
	}

	public String getTarget() {
		return target;
	}

	public long getVotedTime() {
		return votedTime;
	}

	public long getVotorId() {
		return votorId;
	}

	public void setSp(SimpleProfile sp) {
		this.sp = sp;
	}

	public void setTarget(String target) {
		this.target = target;
	}

	public void setVotedTime(long votedTime) {
		this.votedTime = votedTime;
	}

	public void setVotorId(long votorId) {
		this.votorId = votorId;
	}

	/**
	 * Maps the JSON keys accountId, choose and time onto votorId, target and votedTime, with
	 * missing keys becoming 0 or an empty string. sp is always non-null afterwards.
	 */
	public VotedPerson(JSONObject jsonObject) {
		votorId = jsonObject.optLong("accountId");
		target = jsonObject.optString("choose");
		votedTime = jsonObject.optLong("time");
		formSimleProfile(jsonObject.optJSONObject("profileSimple"));

	}

	private void formSimleProfile(JSONObject jsonProfile) {

		// The profile is copied field by field into a new SimpleProfile; if profileSimple is
		// absent from the JSON, the SimpleProfile is left with its defaults.
		sp = new SimpleProfile();
		if (jsonProfile == null) {
			return;
		}
		// Only age, aid, gender, logo and name are copied; other keys in profileSimple are
		// ignored.
		sp.setAge(jsonProfile.optInt("age"));
		sp.setAid(jsonProfile.optLong("aid"));
		sp.setGender(jsonProfile.optInt("gender"));
		sp.setLogo(jsonProfile.optString("logo"));
		sp.setName(jsonProfile.optString("name"));

	}
}
