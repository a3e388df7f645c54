/*
 * Parses a notification about activity the user follows: `messageType` comes from the top level,
 * the IM delivery details and sender from the "im" object, and the group and post details from
 * "im.extJson". All parsing runs inside one try block, so an exception stops at the failing step,
 * leaves the later fields at their defaults and is printed instead of thrown. The read state is
 * not taken from the JSON; it starts false and changes only through `setRead`.
 */
package com.valleren.zq.model;

import com.valleren.core.model.CloudContact;
import com.valleren.util.JsonUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class ConcernActive implements Serializable {

	private static final long serialVersionUID = -7960929055151457849L;
	private int apnsFlag;
	private long createTime;
	private int followFlag;
	private int imActivetype;
	private long imId;
	private int messageType;
	private long receiverAccountId;
	private int soundFlag;
	/** 点击动态，需要的东西 */
	// 圈子
	private String homeName;
	private int privacy;
	private String homeLogo;
	// 动态
	private long homeId;
	private long id;
	private int homeType;
	private String msg;
	/**
	 * Starts as an empty contact so `getSender` is non-null even when the profile is missing.
	 */
	private CloudContact sender = new CloudContact();
	private int fileType;
	/** 是否已读 */
	private boolean isRead=false;
	
	

	public ConcernActive() {
		super();
	}

	public ConcernActive(JSONObject json) {
		// A null `json` or any other failure is caught below, so the constructor always returns an
		// object, possibly only partly filled.
		try {
			this.messageType = json.optInt("messageType");
			/** im */
			JSONObject im = json.optJSONObject("im");
			// Without "im", only `messageType` is set.
			if (im != null) {
				this.createTime = im.optLong("createTime");
				this.receiverAccountId = im.optLong("receiverAccountId");
				this.imActivetype = im.optInt("imActivetype");
				this.apnsFlag = im.optInt("apnsFlag");
				this.soundFlag = im.optInt("soundFlag");
				this.followFlag = im.optInt("followFlag");
				this.id = im.optLong("id");
				// Checked for a non-null object before conversion so the sender keeps its empty
				// default when the profile is absent.
				JSONObject sProfile = JsonUtils.getTypedJsonValue(im,
						"sProfileSimple", JSONObject.class);
				if (sProfile != null) {
					this.sender = CloudContact.toCloudContact(im,
							"sProfileSimple");
				}
				/** extjson中获取圈子名，圈子id，动态类型，动态id，动态内容,动态类型fileType */
				JSONObject ext = JsonUtils.getTypedJsonValue(im, "extJson",
						JSONObject.class);
				if (ext != null) {
					// The group name, logo and privacy are filled only when "homeJson" is present;
					// otherwise they keep their defaults.
					if (ext.has("homeJson")) {
						JSONObject home = ext.optJSONObject("homeJson");
						this.homeName = home.optString("name");
						this.homeLogo = home.optString("logo");
						this.privacy = home.optInt("privacy");
					}
					// These post fields are read whether or not "homeJson" exists.
					this.homeType = ext.optInt("homeType");
					this.homeId = ext.optLong("homeId");
					// `imId` comes from the "id" inside extJson, while `id` comes from the "id"
					// inside "im", so the two ids can differ.
					this.imId = ext.optLong("id");
					this.msg = ext.optString("msg");
					this.fileType = ext.optInt("fileType");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public int getApnsFlag() {
		return apnsFlag;
	}

	public long getCreateTime() {
		return createTime;
	}

	public int getFileType() {
		return fileType;
	}

	public int getFollowFlag() {
		return followFlag;
	}

	public long getHomeId() {
		return homeId;
	}

	public String getHomeLogo() {
		return homeLogo;
	}

	public String getHomeName() {
		return homeName;
	}

	public int getHomeType() {
		return homeType;
	}

	public long getId() {
		return id;
	}

	public int getImActivetype() {
		return imActivetype;
	}

	public long getImId() {
		return imId;
	}

	public int getMessageType() {
		return messageType;
	}

	public String getMsg() {
		return msg;
	}

	public int getPrivacy() {
		return privacy;
	}

	public long getReceiverAccountId() {
		return receiverAccountId;
	}

	public CloudContact getSender() {
		return sender;
	}

	public int getSoundFlag() {
		return soundFlag;
	}

	public boolean isRead() {
		return isRead;
	}

	public void setApnsFlag(int apnsFlag) {
		this.apnsFlag = apnsFlag;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public void setFileType(int fileType) {
		this.fileType = fileType;
	}

	public void setFollowFlag(int followFlag) {
		this.followFlag = followFlag;
	}

	public void setHomeId(long homeId) {
		this.homeId = homeId;
	}

	public void setHomeLogo(String homeLogo) {
		this.homeLogo = homeLogo;
	}

	public void setHomeName(String homeName) {
		this.homeName = homeName;
	}

	public void setHomeType(int homeType) {
		this.homeType = homeType;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setImActivetype(int imActivetype) {
		this.imActivetype = imActivetype;
	}

	public void setImId(long imId) {
		this.imId = imId;
	}

	public void setMessageType(int messageType) {
		this.messageType = messageType;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public void setPrivacy(int privacy) {
		this.privacy = privacy;
	}

	public void setRead(boolean isRead) {
		this.isRead = isRead;
	}

	public void setReceiverAccountId(long receiverAccountId) {
		this.receiverAccountId = receiverAccountId;
	}

	public void setSender(CloudContact sender) {
		this.sender = sender;
	}

	public void setSoundFlag(int soundFlag) {
		this.soundFlag = soundFlag;
	}

}
