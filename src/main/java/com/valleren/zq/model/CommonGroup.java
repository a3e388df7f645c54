/*
 * Represents a group with its settings, counters, location and flags. A list of groups is built
 * from a JSON array by creating one empty instance per element and handing it to
 * `JsonUtils.fillFieldsFromJson`, so how each field gets its value is decided by that helper and
 * not by code in this class. Every other member is a plain getter or setter with no checks, so any
 * value, including null strings, can be stored and read back unchanged. The no-argument
 * constructor is the only constructor, which is what lets the factory create blank instances
 * before filling them.
 */
package com.valleren.zq.model;

import com.valleren.util.JsonUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * 圈子
 * 
 */
public class CommonGroup implements Serializable {

	/**
	 * Fixed serial id, so serialized instances keep matching the class as long as it is not
	 * changed.
	 */
	private static final long serialVersionUID = -12512926235620120L;
	private long aid;
	private long areacode;
	private String card;
	private String cardEnable;
	private String cardFormat;
	private String chatFrequency;
	private String disableChat;
	private long createDate;// 创建日期
	private long creator_id;// 创建者accountId
	private String desc;// 简介
	private int friendFlag;
	private int hideFlag;
	private int joinFlag;
	private long id;
	private int inviteFlag;// 邀请范围
	private long joinTime;// 加入时间
	/**
	 * Latitude and longitude are held as whole numbers, so any scaling is up to whoever writes and
	 * reads them.
	 */
	private long lat;
	private long lng;
	private String logo;
	private int max;// 最大人数
	private int memberCount;
	private String name;
	private int nan;
	private int nv;
	private int privacy;// 隐私等级
	private String rule;
	private String ruleEnable;
	private int seetype;
	private String shareFlag;
	/**
	 * The only floating-point field; every other numeric field is an int or a long.
	 */
	private double roomScore;
	private String tags;
	private int tempChatFlag;
	private int type;// 类型id
	private int type_a;
	private String type_b;
	private int valid;

	/**
	 * Builds a group list with one entry per array index, in array order; for example, a
	 * three-element array yields three groups at indexes 0, 1 and 2.
	 */
	public static List<CommonGroup> newInstanceWithStr(JSONArray array) {
		List<CommonGroup> list = new ArrayList<CommonGroup>();
		// A null array gives an empty list rather than null, so callers can iterate without a
		// check.
		if(array != null){
			for(int i = 0;i < array.length();i++){
				// A group is added for every index, even when `optJSONObject` returns null for a
				// slot that is not an object, so the list length always equals the array length.
				CommonGroup group = new CommonGroup();
				// The object returned by `optJSONObject`, null for a non-object slot, is passed
				// straight to the helper, which decides how such a slot is handled.
				JsonUtils.fillFieldsFromJson(array.optJSONObject(i), group);
				list.add(group);
			}
		}
		return list;
	}
	
	// ---------get and set -------------------

	public long getAid() {
		return aid;
	}

	public long getAreacode() {
		return areacode;
	}

	public String getCard() {
		return card;
	}

	public String getCardEnable() {
		return cardEnable;
	}

	public String getCardFormat() {
		return cardFormat;
	}

	public String getChatFrequency() {
		return chatFrequency;
	}

	public long getCreateDate() {
		return createDate;
	}

	public long getCreator_id() {
		return creator_id;
	}

	public String getDesc() {
		return desc;
	}

	public String getDisableChat() {
		return disableChat;
	}

	public int getFriendFlag() {
		return friendFlag;
	}

	public int getHideFlag() {
		return hideFlag;
	}

	public long getId() {
		return id;
	}

	public int getInviteFlag() {
		return inviteFlag;
	}

	public int getJoinFlag() {
		return joinFlag;
	}

	public long getJoinTime() {
		return joinTime;
	}

	public long getLat() {
		return lat;
	}

	public long getLng() {
		return lng;
	}

	public String getLogo() {
		return logo;
	}

	public int getMax() {
		return max;
	}

	public int getMemberCount() {
		return memberCount;
	}

	public String getName() {
		return name;
	}

	public int getNan() {
		return nan;
	}

	public int getNv() {
		return nv;
	}

	public int getPrivacy() {
		return privacy;
	}

	public double getRoomScore() {
		return roomScore;
	}

	public String getRule() {
		return rule;
	}

	public String getRuleEnable() {
		return ruleEnable;
	}

	public int getSeetype() {
		return seetype;
	}

	public String getShareFlag() {
		return shareFlag;
	}

	public String getTags() {
		return tags;
	}

	public int getTempChatFlag() {
		return tempChatFlag;
	}

	public int getType() {
		return type;
	}

	public int getType_a() {
		return type_a;
	}

	public String getType_b() {
		return type_b;
	}

	public int getValid() {
		return valid;
	}

	public void setAid(long aid) {
		this.aid = aid;
	}

	public void setAreacode(long areacode) {
		this.areacode = areacode;
	}

	public void setCard(String card) {
		this.card = card;
	}

	public void setCardEnable(String cardEnable) {
		this.cardEnable = cardEnable;
	}

	public void setCardFormat(String cardFormat) {
		this.cardFormat = cardFormat;
	}

	public void setChatFrequency(String chatFrequency) {
		this.chatFrequency = chatFrequency;
	}

	public void setCreateDate(long createDate) {
		this.createDate = createDate;
	}

	public void setCreator_id(long creator_id) {
		this.creator_id = creator_id;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public void setDisableChat(String disableChat) {
		this.disableChat = disableChat;
	}

	public void setFriendFlag(int friendFlag) {
		this.friendFlag = friendFlag;
	}

	public void setHideFlag(int hideFlag) {
		this.hideFlag = hideFlag;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setInviteFlag(int inviteFlag) {
		this.inviteFlag = inviteFlag;
	}

	public void setJoinFlag(int joinFlag) {
		this.joinFlag = joinFlag;
	}

	public void setJoinTime(long joinTime) {
		this.joinTime = joinTime;
	}

	public void setLat(long lat) {
		this.lat = lat;
	}

	public void setLng(long lng) {
		this.lng = lng;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public void setMax(int max) {
		this.max = max;
	}

	public void setMemberCount(int memberCount) {
		this.memberCount = memberCount;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setNan(int nan) {
		this.nan = nan;
	}

	public void setNv(int nv) {
		this.nv = nv;
	}

	public void setPrivacy(int privacy) {
		this.privacy = privacy;
	}

	public void setRoomScore(double roomScore) {
		this.roomScore = roomScore;
	}

	public void setRule(String rule) {
		this.rule = rule;
	}

	public void setRuleEnable(String ruleEnable) {
		this.ruleEnable = ruleEnable;
	}

	public void setSeetype(int seetype) {
		this.seetype = seetype;
	}

	public void setShareFlag(String shareFlag) {
		this.shareFlag = shareFlag;
	}

	public void setTags(String tags) {
		this.tags = tags;
	}

	public void setTempChatFlag(int tempChatFlag) {
		this.tempChatFlag = tempChatFlag;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setType_a(int type_a) {
		this.type_a = type_a;
	}

	public void setType_b(String type_b) {
		this.type_b = type_b;
	}

	public void setValid(int valid) {
		this.valid = valid;
	}

}
