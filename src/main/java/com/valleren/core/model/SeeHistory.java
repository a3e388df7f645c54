/*
 * Holds one history entry from JSON: a name, thumbnail logo, account id, gender, age and birthday
 * flag, with the latest time and a count of visits, plus a list of individual visit times. The
 * delete toggle isShowDel starts false in both constructors.
 */
package com.valleren.core.model;

import com.valleren.util.ImageUrls;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;

public class SeeHistory implements Serializable {
	private static final long serialVersionUID = 6255800193560984867L;
	private String name;
	private String logo;
	private long showAccountId;
	private long latestTime;
	private int gender;
	private int visitCount;
	private int age;
	private int birthdayFlag;
	private boolean isShowDel;
	private ArrayList<VisitJar> visitJar;
	

	public SeeHistory() {
		super();
		isShowDel = false;
	}

	public SeeHistory(JSONObject obj) {
		super();
		this.isShowDel = false;
		this.name = obj.optString("name");
		this.showAccountId = obj.optLong("aid");
		// The stored logo is the result of ImageUrls.getThumbnailUrl, not the raw JSON value.
		this.logo = ImageUrls.getThumbnailUrl(obj.optString("logo"));
		this.latestTime = obj.optLong("time");
		this.visitCount = obj.optInt("visitViews");
		this.gender = obj.optInt("gender");
		this.age = obj.optInt("age");
		this.birthdayFlag = obj.optInt("birthdayFlag");
		
		// When visitJar is present and non-empty, its length replaces the visitViews count, e.g.
		// visitViews 10 with three entries gives visitCount 3; present but empty or not an array
		// leaves an empty list and visitViews as the count; absent leaves visitJar null.
		if (obj.has("visitJar")) {
			visitJar = new ArrayList<SeeHistory.VisitJar>();
			JSONArray visitJarArr = obj.optJSONArray("visitJar");
			if (visitJarArr != null && visitJarArr.length() > 0) {
				visitCount = visitJarArr.length();
				for (int i = 0; i < visitJarArr.length(); i++) {
					JSONObject visitObj = visitJarArr.optJSONObject(i);
					VisitJar bean = new VisitJar(visitObj);
					visitJar.add(bean);
				}
				// 反转为倒序
				Collections.reverse(visitJar);
			}
		}
	}

	public int getAge() {
		return age;
	}

	public int getBirthdayFlag() {
		return birthdayFlag;
	}

	public int getGender() {
		return gender;
	}

	public long getLatestTime() {
		return latestTime;
	}

	public String getLogo() {
		return logo;
	}

	public String getName() {
		return name;
	}

	public long getShowAccountId() {
		return showAccountId;
	}

	public int getVisitCount() {
		return visitCount;
	}

	/**
	 * Never returns null, but when no list is held it returns a new empty list on each call, so
	 * items added to it are not stored.
	 */
	public ArrayList<VisitJar> getVisitJar() {
		if (visitJar == null) {
			return new ArrayList<VisitJar>();
		}
		return visitJar;
	}

	public boolean isShowDel() {
		return isShowDel;
	}

	public void setAge(int age) {
		this.age = age;
	}

	public void setBirthdayFlag(int birthdayFlag) {
		this.birthdayFlag = birthdayFlag;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public void setIsShowDel(boolean isShowDel) {
		this.isShowDel = isShowDel;
	}

	public void setLatestTime(long latestTime) {
		this.latestTime = latestTime;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setShowAccountId(long showAccountId) {
		this.showAccountId = showAccountId;
	}

	public void setVisitCount(int visitCount) {
		this.visitCount = visitCount;
	}

	public void setVisitJar(ArrayList<VisitJar> visitJar) {
		this.visitJar = visitJar;
	}
	
	/**
	 * A non-static inner class, so each instance keeps a reference to its SeeHistory and must be
	 * created through one; serializing it also serializes that SeeHistory.
	 */
	public class VisitJar implements Serializable{
		private static final long serialVersionUID = -1627787857893014520L;
		private long time;
		
		public VisitJar(JSONObject obj) {
			super();
			this.time = obj.optLong("time");
		}

		public long getTime() {
			return time;
		}

		public void setTime(long time) {
			this.time = time;
		}
	}
}
