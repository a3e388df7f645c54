/*
 * Holds one followed-activity entry built from a server JSON object: the shared fields and the
 * sender come from the top level, and the `type` code picks which branch of the nested "json"
 * object is parsed. Feed and order entries (1 and 5) fill `info`, contact entries (2) fill the
 * liked person, QC entries (3) fill `homeInfo`, and group entries (4) fill `hallInfo`. Every
 * payload field starts as an empty object, so a getter returns that empty default instead of null
 * when the JSON lacks the part or the type does not match, unless a setter has put null there.
 */
package com.valleren.zq.model;

import com.valleren.core.model.CloudContact;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 关注中的活动
 * 
 */
public class ActiveGZ implements Serializable {

	/**
	 * Type codes compared with `type` in the JSON constructor to choose the nested payload; codes
	 * outside 1 to 5 parse no payload at all.
	 */
	public static final int TYPE_FIGURE = 2;
	public static final int TYPE_FEED = 1;
	public static final int TYPE_QC = 3;
	public static final int TYPE_HALL = 4;
	public static final int TYPE_FEED_BUY = 5;
	
	private static final long serialVersionUID = -2853850829746705703L;
	private long accountId;
	private int hideFlag;
	private long createTime;
	private long id;
	private long homeId;
	private int isSearch;
	/** 1:feed,2:人脉,3:QC,4:圈子,5:订单*/
	private int type;
	// type == 2
	private long likelikePersonId;
	/**
	 * Created eagerly so `getLikelikePerson` never returns null for entries of other types.
	 */
	private CloudContact likelikePerson = new CloudContact();
	// type == 1 或 5
	private VirtualHomePostInfo info = new VirtualHomePostInfo();
	private CloudContact sender = new CloudContact();
	// type == 3
	private VirtualHomeInfo homeInfo = new VirtualHomeInfo();
	// type == 4
	private Hall hallInfo = new Hall();

	public ActiveGZ() {
		super();
	}

	public ActiveGZ(JSONObject json) {
		this.accountId = json.optLong("accountId");
		this.hideFlag = json.optInt("hideFlag");
		this.createTime = json.optLong("createTime");
		this.id = json.optLong("id");
		this.homeId = json.optLong("homeId");
		this.isSearch = json.optInt("isSearch");
		this.type = json.optInt("type");
		// The sender is read for every type, from the top level rather than from the nested
		// object.
		if(json.optJSONObject("sender")!=null)
			this.sender = CloudContact.toCloudContact(json, "sender");
		else
			this.sender = new CloudContact();
		// A missing "json" object leaves every type-specific field at its empty default.
		JSONObject js = json.optJSONObject("json");
		if (js != null) {
			if (this.type == TYPE_FEED||this.type == TYPE_FEED_BUY){
				JSONArray feedArr = js.optJSONArray("feedArr");
				// Only the first element of "feedArr" is used; a missing or empty array keeps the
				// default `info`.
				if (feedArr != null && feedArr.length() > 0) {
					JSONArray arr = js.optJSONArray("allHomeJson");
					// The list is built even when "allHomeJson" is absent, so the post then gets
					// an empty list; null array slots are skipped.
					ArrayList<VirtualHomeInfo> homeList = new ArrayList<VirtualHomeInfo>();
					if (arr != null) {
						for (int i = 0; i < arr.length(); i++) {
							if (arr.optJSONObject(i) != null) {
								homeList.add(new VirtualHomeInfo(arr
										.optJSONObject(i)));
							}
						}
					}
					// `info` is replaced before `setHomeList`, so the list lands on the parsed
					// post and not on the discarded default.
					info = new VirtualHomePostInfo(feedArr.optJSONObject(0));
					info.setHomeList(homeList);
				}
			}else if (this.type == TYPE_FIGURE) {
				// The id is read even when the person object is absent, so an entry can carry an
				// id with an empty contact.
				this.likelikePersonId = js.optLong("likelikePersonId");
				if (js.optJSONObject("likelikePerson") != null) {
					this.likelikePerson = CloudContact.toCloudContact(js,
							"likelikePerson");
				} else
					this.likelikePerson = new CloudContact();
			}else if (this.type == TYPE_QC) {
				JSONObject home = js.optJSONObject("home");
				if (home != null) {
					this.homeInfo = new VirtualHomeInfo(home);
				}
			}else if (this.type == TYPE_HALL) {
				// The group payload is read from the key "room", not "hall".
				JSONObject hall = js.optJSONObject("room");
				if (hall != null) {
					hallInfo = new Hall(hall);
				}
			}
		}

	}

	public long getAccountId() {
		return accountId;
	}

	public long getCreateTime() {
		return createTime;
	}

	public Hall getHallInfo() {
		return hallInfo;
	}

	public int getHideFlag() {
		return hideFlag;
	}

	public long getHomeId() {
		return homeId;
	}

	public VirtualHomeInfo getHomeInfo() {
		return homeInfo;
	}

	public long getId() {
		return id;
	}

	public VirtualHomePostInfo getInfo() {
		return info;
	}

	public int getIsSearch() {
		return isSearch;
	}

	public CloudContact getLikelikePerson() {
		return likelikePerson;
	}

	public long getLikelikePersonId() {
		return likelikePersonId;
	}

	public CloudContact getSender() {
		return sender;
	}

	public int getType() {
		return type;
	}

	public void setAccountId(long accountId) {
		this.accountId = accountId;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public void setHallInfo(Hall hallInfo) {
		this.hallInfo = hallInfo;
	}

	public void setHideFlag(int hideFlag) {
		this.hideFlag = hideFlag;
	}

	public void setHomeId(long homeId) {
		this.homeId = homeId;
	}

	public void setHomeInfo(VirtualHomeInfo homeInfo) {
		this.homeInfo = homeInfo;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setInfo(VirtualHomePostInfo info) {
		this.info = info;
	}

	public void setIsSearch(int isSearch) {
		this.isSearch = isSearch;
	}

	public void setLikelikePerson(CloudContact likelikePerson) {
		this.likelikePerson = likelikePerson;
	}

	public void setLikelikePersonId(long likelikePersonId) {
		this.likelikePersonId = likelikePersonId;
	}

	public void setSender(CloudContact sender) {
		this.sender = sender;
	}

	public void setType(int type) {
		this.type = type;
	}

}
