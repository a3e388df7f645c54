/*
 * Models a discussion group read from a JSON object, with a getter and setter for each field. The
 * constructor fills every field except onlineIds and onlineLogos by key through JsonUtils; those
 * two are set only through their setters, so they stay null on a freshly parsed object.
 */
package com.valleren.plugin.im;

import java.io.Serializable;

import com.valleren.util.JsonUtils;

import org.json.JSONObject;

public class ChatDiscuss implements Serializable {

	private static final long serialVersionUID = 1376972616419694023L;
	private long creatorId;
	private long createTime;
	private int onlineCount;
	private String name;
	private String logo;
	private int end;
	private long id;
	private long roomId;
	private String creatorName;
	private String onlineIds;
	private String onlineLogos;
	//default discuss flag
	private boolean defaultFlag;

	public ChatDiscuss(JSONObject json) {
		// The creator id is read from the "accountId" key.
		creatorId = JsonUtils.getTypedJsonValue(json, "accountId", Long.class);
		onlineCount = JsonUtils.getTypedJsonValue(json, "onlineCount",
				Integer.class);
		createTime = JsonUtils.getTypedJsonValue(json, "createTime", Long.class);
		name = JsonUtils.getTypedJsonValue(json, "name", String.class);
		logo = JsonUtils.getTypedJsonValue(json, "logo", String.class);
		end = JsonUtils.getTypedJsonValue(json, "end", Integer.class);
		id = JsonUtils.getTypedJsonValue(json, "id", Long.class);
		roomId = JsonUtils.getTypedJsonValue(json, "roomId", Long.class);
		
		defaultFlag = JsonUtils.getTypedJsonValue(json, "defaultFlag", Boolean.class);
		creatorName = JsonUtils.getTypedJsonValue(json, "creatorName",
				String.class);
	}

	public long getCreateTime() {
		return createTime;
	}

	public long getCreatorId() {
		return creatorId;
	}

	public String getCreatorName() {
		return creatorName;
	}

	public int getEnd() {
		return end;
	}

	public long getId() {
		return id;
	}

	public String getLogo() {
		return logo;
	}

	public String getName() {
		return name;
	}

	public int getOnlineCount() {
		return onlineCount;
	}

	public String getOnlineIds() {
		return onlineIds;
	}

	public String getOnlineLogos() {
		return onlineLogos;
	}

	public long getRoomId() {
		return roomId;
	}
	
	public boolean isDefaultFlag() {
		return defaultFlag;
	}
	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public void setCreatorId(long creatorId) {
		this.creatorId = creatorId;
	}

	public void setCreatorName(String creatorName) {
		this.creatorName = creatorName;
	}
	
	public void setDefaultFlag(boolean defaultFlag) {
		this.defaultFlag = defaultFlag;
	}

	public void setEnd(int end) {
		this.end = end;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setOnlineCount(int onlineCount) {
		this.onlineCount = onlineCount;
	}

	public void setOnlineIds(String onlineIds) {
		this.onlineIds = onlineIds;
	}

	public void setOnlineLogos(String onlineLogos) {
		this.onlineLogos = onlineLogos;
	}

	public void setRoomId(long roomId) {
		this.roomId = roomId;
	}

}
