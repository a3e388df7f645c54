/*
 * Holds one advertisement read from a JSON object, with setters for building it by hand.
 */
package com.valleren.zq.model;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 广告
 * 
 */
public class Advert implements Serializable {

	private static final long serialVersionUID = 5862555707684580509L;

	private long id;
	/**广告名字*/
	private String name;
	/**广告图片路径*/
	private String imgPath;
	/**企业号的id*/
	private long enterpriseID;
	
	

	public Advert() {
	}

	public Advert(JSONObject json) {
		this.id = json.optLong("id");
		this.enterpriseID = json.optLong("enterpriseID");
		// The display name is read from the key "adName", not "name"; any key missing from the
		// JSON leaves its field at the value `optLong` or `optString` returns for absent keys.
		this.name = json.optString("adName");
		this.imgPath=json.optString("imgPath");
	}

	public long getEnterpriseID() {
		return enterpriseID;
	}

	public long getId() {
		return id;
	}

	public String getImgPath() {
		return imgPath;
	}

	public String getName() {
		return name;
	}

	public void setEnterpriseID(long enterpriseID) {
		this.enterpriseID = enterpriseID;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setImgPath(String imgPath) {
		this.imgPath = imgPath;
	}

	public void setName(String name) {
		this.name = name;
	}
}
