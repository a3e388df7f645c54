/*
 * Holds one group member: identity fields inherited from BaseContact plus membership data such as
 * join time and type, group card, ban time, friend flags, reputation entries and the inviting
 * contact. The main constructor reads identity from a nested object and membership fields from the
 * top level. It also keeps the raw JSON text so toNewInstance can later rebuild a fresh copy. A
 * member can also be built from a CloudContact or a flat JSON object, and turned back into a
 * CloudContact with pinyin sort keys.
 */
package com.valleren.plugin.im;

import android.text.TextUtils;

import com.valleren.core.model.BaseContact;
import com.valleren.core.model.CloudContact;
import com.valleren.core.model.Reputation;
import com.valleren.util.ImageUrls;
import com.valleren.util.JsonUtils;
import com.valleren.util.PinyinUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupMember extends BaseContact implements Serializable {
	private static final long serialVersionUID = 2551046899450307741L;
	private long lastActiveTime;
	private long joinTime;
	private int joinType;
	private String card;
	private String guestInfo;
	private long recommendTime;
	private String recommendStr;
	private long banTime;
	private String jsonString;
	private boolean specialFlag;
	private boolean isMyFriend;
	private List<Reputation> reputations;

	/**
	 * Compared against the ADMIN_FLAG constants; no constructor sets it, only setAdminFlag does.
	 */
	private int adminFlag;
	public static final int ADMIN_FLAG_COMMON = 0;
	public static final int ADMIN_FLAG_ADMIN = 1;
	public static final int ADMIN_FLAG_CREATOR = 2;
	private int personFriendFlag;

	public GroupMember() {

	}

	public GroupMember(CloudContact contact) {
		setId(contact.getAccountId());
		setName(contact.getName());
		setLogo(contact.getLogo());
		setGender(contact.getGender());
		setAge(contact.getAge());
	}

	public GroupMember(JSONObject joJson) {
		// Delegates with the profileSimple key, then takes guestInfo from the optional homePerson
		// object.
		this(joJson, "profileSimple");
		JSONObject jo = joJson.optJSONObject("homePerson");
		if (jo != null) {
			guestInfo = jo.optString("guestInfo");
		}
	}

	private CloudContact invitePerson;

	public GroupMember(JSONObject json, String k) {
		// Raw text kept so that toNewInstance can parse it again later.
		jsonString = json.toString();
		// Name, logo, gender, age and reputation come from the object under k; all the other
		// fields come from the top level of json.
		JSONObject jo = JsonUtils.getTypedJsonValue(json, k, JSONObject.class);
		setAccountId(jo.optLong("aid"));
		setName(jo.optString("name"));
		// The logo is turned into a thumbnail URL here, unlike in newInstanceWithStr.
		setLogo(ImageUrls.getThumbnailUrl(jo.optString("logo")));
		setGender(jo.optInt("gender"));
		setAge(jo.optInt("age"));
		dealReputation(jo);
		lastActiveTime = JsonUtils.getTypedJsonValue(json, "lastActive",
				Long.class);
		joinTime = JsonUtils.getTypedJsonValue(json, "joinTime", Long.class);
		joinType = JsonUtils.getTypedJsonValue(json, "joinType", Integer.class);
		card = JsonUtils.getTypedJsonValue(json, "card", String.class);
		recommendTime = JsonUtils.getTypedJsonValue(json, "recommend",
				Long.class);
		recommendStr = JsonUtils.getTypedJsonValue(json, "recommend_timeStr",
				String.class);
		banTime = JsonUtils.getTypedJsonValue(json, "ban", Long.class);
		isMyFriend = JsonUtils.getTypedJsonValue(json, "isMyFriend",
				Boolean.class);
		personFriendFlag = JsonUtils.getTypedJsonValue(json,
				"personFriendFlag", Integer.class);

		try {
			JSONObject jo1 = JsonUtils.getTypedJsonValue(json, "invitePerson",
					JSONObject.class);
			// Without a nested invitePerson object, the top-level json itself is parsed as the
			// inviter; any exception leaves invitePerson null.
			if (jo1 != null) {
				invitePerson = CloudContact.toCloudContact(jo1, "");
			} else {
				invitePerson = CloudContact.toCloudContact(json, "");
			}

		} catch (Exception e) {

		}
	}

	private void dealReputation(JSONObject json) {
		// Always creates the list, so members parsed from JSON get an empty list rather than null
		// when there is no reputation array.
		reputations = new ArrayList<Reputation>();
		JSONArray array = json.optJSONArray("reputation");
		if (array != null && array.length() > 0) {
			for (int i = 0; i < array.length(); i++) {
				// An entry that is not a JSON object is skipped and the loop continues with the
				// next one.
				try {
					JSONObject jo = array.getJSONObject(i);

					Reputation reputation = new Reputation(jo);
					reputations.add(reputation);
				} catch (JSONException e) {

					e.printStackTrace();
				}
			}
		}
	}

	public static GroupMember newInstanceWithStr(JSONObject json) {
		// Reads a flat object with no nested profile; jsonString stays null, so toNewInstance on
		// the result goes through toCloudContact.
		GroupMember groupMember = new GroupMember();
		groupMember.setAccountId(json.optLong("aid"));
		groupMember.setAge(json.optInt("age"));
		groupMember.setGender(json.optInt("gender"));
		groupMember.setName(json.optString("name"));
		groupMember.setLogo(json.optString("logo"));
		groupMember.setAge(json.optInt("age"));

		return groupMember;
	}

	public int getAdminFlag() {
		return adminFlag;
	}

	public long getBanTime() {
		return banTime;
	}

	public String getCard() {
		return card;
	}

	public String getGuestInfo() {
		return guestInfo;
	}

	public CloudContact getInvitePerson() {
		return invitePerson;
	}

	public long getJoinTime() {
		return joinTime;
	}

	public int getJoinType() {
		return joinType;
	}

	public String getJoinTypeStr() {
		String str = "搜索";
		// Values other than 1 to 4, including 0, fall back to the same label as 2.
		switch (joinType) {
		case 1:
			str = "扫一扫";
			break;
		case 2:
			str = "搜索";
			break;
		case 3:
			str = "系统推荐";
			break;
		case 4:
			str = "成员邀请";
			break;
		}

		return str;
	}

	public long getLastActiveTime() {
		return lastActiveTime;
	}

	@Override
	public String getName() {
		// A non-empty group card wins over the account name wherever getName is used, including in
		// toCloudContact.
		if (!TextUtils.isEmpty(getCard())) {
			return getCard();
		}
		return super.getName();
	}

	public int getPersonFriendFlag() {
		return personFriendFlag;
	}

	public String getRecommendStr() {
		return recommendStr;
	}

	public long getRecommendTime() {
		return recommendTime;
	}

	@Override
	public List<Reputation> getReputations() {

		// Null for members not built from JSON, since only dealReputation creates the list.
		return reputations;
	}

	public boolean isMyFriend() {
		return isMyFriend;
	}

	public boolean isSpecialFlag() {
		return specialFlag;
	}

	public void setAdminFlag(int adminFlag) {
		this.adminFlag = adminFlag;
	}

	public void setBanTime(long banTime) {
		this.banTime = banTime;
	}

	public void setCard(String card) {
		this.card = card;
	}

	public void setGuestInfo(String guestInfo) {
		this.guestInfo = guestInfo;
	}

	public void setJoinTime(long joinTime) {
		this.joinTime = joinTime;
	}

	public void setJoinType(int joinType) {
		this.joinType = joinType;
	}

	public void setLastActiveTime(long lastActiveTime) {
		this.lastActiveTime = lastActiveTime;
	}

	public void setMyFriend(boolean isMyFriend) {
		this.isMyFriend = isMyFriend;
	}

	public void setPersonFriendFlag(int personFriendFlag) {
		this.personFriendFlag = personFriendFlag;
	}

	public void setRecommendStr(String recommendStr) {
		this.recommendStr = recommendStr;
	}

	public void setRecommendTime(long recommendTime) {
		this.recommendTime = recommendTime;
	}

	public void setSpecialFlag(boolean specialFlag) {
		this.specialFlag = specialFlag;
	}

	public CloudContact toCloudContact() {
		CloudContact cloudContact = new CloudContact();
		cloudContact.setAccountId(getAccountId());
		cloudContact.setName(getName());
		cloudContact.setLogo(getLogo());
		cloudContact.setGender(getGender());
		// The sort key is the pinyin of the shown name, so a member with a card is sorted by the
		// card.
		cloudContact.setSort_key(PinyinUtil.getPinyin(cloudContact.getName()));
		try {
			// Initials come from the upper-cased pinyin; if this throws, fAlpha is left unset.
			cloudContact.setfAlpha(PinyinUtil.getInitials(PinyinUtil.getPinyin(
					cloudContact.getName()).toUpperCase(Locale.getDefault())));
		} catch (Exception e) {

		}
		return cloudContact;
	}

	public GroupMember toNewInstance() {
		JSONObject json = null;
		// Unparsable saved text leaves json null and falls through to the CloudContact path.
		if (!TextUtils.isEmpty(jsonString)) {
			try {
				json = new JSONObject(jsonString);
			} catch (JSONException e) {

			}
		}
		GroupMember member;

		if (json != null) {
			// Parsed again from the original JSON, so changes made through setters after
			// construction are not carried over, except adminFlag.
			member = new GroupMember(json);
			// adminFlag is never read from JSON, so it is copied explicitly on both paths.
			member.setAdminFlag(getAdminFlag());
		} else {
			// Keeps only the fields toCloudContact exports, with getName's result, which is the
			// card when set, as the name.
			member = new GroupMember(toCloudContact());
			member.setAdminFlag(getAdminFlag());
		}
		return member;

	}
}
