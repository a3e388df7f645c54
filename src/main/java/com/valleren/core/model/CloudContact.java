/*
 * Holds a contact's server-side profile and its relationship to the current user. The fields are
 * filled from one JSON response entry by toCloudContact. That factory reads identity and profile
 * fields from a nested profile object and relation fields (remark, flags, greetings) from the
 * outer object. It then calls parseSocialAndInterestingJson to fill the work or school data and
 * the interest list. The display name depends on the remark and the inherited isNeedRemarkName.
 * The icon and status label come from the inherited contact type, with the block flag taking
 * precedence.
 */
package com.valleren.core.model;

import android.text.TextUtils;

import com.valleren.core.AppResources;
import com.valleren.core.config.ServerConfig;
import com.valleren.util.DateUtil;
import com.valleren.util.ImageUrls;
import com.valleren.util.PinyinUtil;
import com.valleren.util.StringUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CloudContact extends BaseContact implements Serializable {
	private static final long serialVersionUID = 1101927218090003350L;
	/** Intimacy from which a friend can be added without more conditions (20%). */
	public static final double INTIMACY_RATE_ADD_FRIEND_MIN_VALUE = 0.2;
	/**
	 * Read with a default of 0, so a contact whose response lacks the field always falls below
	 * INTIMACY_RATE_ADD_FRIEND_MIN_VALUE.
	 */
	private double intimacyRate;// 亲密度 0..1
	private int friendFlag;// 1、已是好友
	private int sameHomeGuestFlag;// 1、同为某圈子的精英
	private int sameHomeGuestSize;
	private String sameHomeNameListFirstName;
	private String beFriendAddress;
	// 备注名称
	private String remark = "";
	// 被添加的时间
	private long timeBecomeFriend = 0;
	// 标记为新朋友
	private boolean isMarkAsNewFriend = false;
	// 名片来源
	private String source;
	// 标签
	private String mLabel;
	// 经过多值转化后的多个电话
	private ArrayList<String> cPhones;
	// 多个邮箱
	private ArrayList<String> cEmails;
	// 朋友共同的朋友以及朋友共同的群
	private int sameFriendCount;
	private int sameGroupCount;
	private int primarySortIndex;
	// 用户背景图
	private String background;
	private boolean isConcern = false;
	private String title; // 头衔
	// 是否打扰
	private int disturbFlag; 
	
	/**
	 * 关注动态的推送消息免打扰
	 */
	private int followMsgDisturbFlag; 
	
	private long prestige; // 威望值
	private List<Reputation> reputations; // 声誉信息
	private int relationFlag;
	private String dataIntegrity; // 信息完整度
	private String hometown; // 家乡
	private int selfFlag;
	// 是否单身标记
	private int singleFlag;
	private long socialUpdateTime; // 个人社交信息更新时间
	private String logos;
	private int powerValue;
	/**
	 * Read with optDouble and no default, so it is NaN when the profile has no range.
	 */
	private double range;
	private int socialFlag; // 1 社交，其余为学校信息
	/**
	 * Filled from socialJson only when socialFlag is not 1; in the other case parsing leaves it as
	 * it was.
	 */
	private SchoolInfo schoolInfo;
	private String interestJson;
	private String socialJson;
	private int summonFlag;
	
	/**
	 * Content of every entry of the outer detail array, in array order; stays null when that array
	 * is missing or empty.
	 */
	private String[] sayHelloContentArr;
	private int status;
	private int strangerViewInfo;
	private int viewInfoFlag;
	private int viewDynamicFlag;
	private int contactFlag;
	private int oftenFlag;// 常联系人标记  0、否  1、是  
	/**
	 * Rebuilt by parseSocialAndInterestingJson from interestJson, one entry per key, then sorted.
	 */
	private List<Interest> interestList = new ArrayList<Interest>();
	private String signature; //个性签名
	private String work; //行业
	private int inviteFlag; //邀请标记
	private int unfollowFlag;
	private boolean recommendFlag;
	private CloudContactExt cloudContactExt;
	protected int fansCount;//粉丝数量
	
	/**
	 * Content of the last detail entry; stays empty when there is no detail array.
	 */
	private String sayHelloContent = "";
	
	/**
	 * Maps user ids parsed from the keys of the profile's nicknameJson to their string values.
	 * toCloudContact adds into this map in place rather than replacing it.
	 */
	private HashMap<Long, String> nicknameJsonMap = new HashMap<>();
		
	public HashMap<Long, String> getNicknameJsonMap() {
		return nicknameJsonMap;
	}

	public void setNicknameJsonMap(HashMap<Long, String> nicknameJsonMap) {
		this.nicknameJsonMap = nicknameJsonMap;
	}

	/**
	 * Convenience overload that takes the profile fields from the nested object under "profile".
	 */
	public static CloudContact toCloudContact(JSONObject jo){
		return toCloudContact(jo,"profile");
	}
	public String getBackground() {
		return background;
	}
	public void setBackground(String background) {
		this.background = background;
	}
	public String getInterestJson() {
		return interestJson;
	}
	public void setInterestJson(String interestJson) {
		this.interestJson = interestJson;
	}
	public int getPowerValue() {
		return powerValue;
	}
	public void setPowerValue(int powerValue) {
		this.powerValue = powerValue;
	}
	/**
	 * Must run after socialFlag is set, because that flag picks the branch. With 1, industryName
	 * is read from a socialJson object into work. With any other value, the socialJson text is
	 * parsed into schoolInfo. The interest list is cleared before refilling, so a missing or
	 * malformed interestJson leaves it empty rather than stale.
	 */
	private void parseSocialAndInterestingJson(JSONObject profile){
		// optString turns an object value into its JSON text and a missing value into an empty
		// string, which is why the else branch parses the text again.
		this.setSocialJson(profile.optString("socialJson"));
		if(this.getSocialFlag() == 1){
			JSONObject socialJ = profile.optJSONObject("socialJson");
			if(socialJ != null){
				this.setWork(socialJ.optString("industryName"));
			}
		}else{
			// An empty or non-object socialJson fails to parse here, and schoolInfo keeps its
			// earlier value.
			try {
				JSONObject socialJo = new JSONObject(this.getSocialJson());
				this.schoolInfo = new SchoolInfo(socialJo,1);
			} catch (JSONException e) {
			}
		}
		this.setInterestJson(profile.optString("interestJson"));
		this.interestList.clear();
		try {
			JSONObject jo = new JSONObject(this.getInterestJson());
			Iterator<String> it = jo == null ? null : jo.keys();
			while(it != null && it.hasNext()){
				String code = it.next();
				String value = jo.optString(code);
				Interest interest = new Interest();
				interest.setCode(code);
				interest.setName(value);
				interestList.add(interest);
			}
			// Sorting uses Interest's own ordering, so the result does not depend on the key order
			// of the JSON object.
			Collections.sort(interestList);
		} catch (JSONException e) {
		}
	}
	
	/**
	 * With a null or empty profileKey the entry itself is the profile; otherwise the profile is
	 * the object under that key. That object must be present, because its fields are read without
	 * a null check. Missing fields fall back to the opt defaults: 0, empty strings, and NaN for
	 * range.
	 */
	public static CloudContact toCloudContact(JSONObject jo,String profileKey){
		JSONObject jo1;
		if (TextUtils.isEmpty(profileKey)) {
			jo1 = jo;
		} else {
			jo1 = jo.optJSONObject(profileKey);
		}
		CloudContact cloudContact = new CloudContact();
		// background is read from the outer entry, not from the profile.
		cloudContact.setBackground(jo.optString("background"));
		cloudContact.setId(jo1.optLong("aid"));
		cloudContact.setName(jo1.optString("name"));
		// Sort key and initials are derived here, before the remark is set further down. Both
		// therefore follow the profile name even when getName would later return the remark.
		cloudContact.setSort_key(PinyinUtil.getPinyin(cloudContact.getName()));
		
		try {
			// Any failure while taking the initials is swallowed, leaving fAlpha at whatever the
			// base class already holds.
			cloudContact.setfAlpha(PinyinUtil.getInitials(PinyinUtil.getPinyin(cloudContact.getName()).toUpperCase(Locale.getDefault())));
		} catch (Exception e) {
			
		}
		
		// The logo path is resolved against the currently configured server domain.
		cloudContact.setLogo(ImageUrls.resolveUrl(jo1.optString("logo"), ServerConfig.currentDomain));

		cloudContact.setStatus(jo1.optInt("s"));

		String mobileString = jo1.optString("mobile");
		// A profile with no mobile leaves cPhones null. Otherwise each comma-separated part is
		// normalized and kept only if the normalized text is non-empty.
		if (StringUtil.isNotEmpty(mobileString)) {
			ArrayList<String> cPhoneList = new ArrayList<String>();
			for (int i = 0; i < mobileString.split(",").length; i++) {
				String normalizePhone = StringUtil.normalizePhone(mobileString
						.split(",")[i]);
				if (StringUtil.isNotEmpty(normalizePhone)) {
					cPhoneList.add(normalizePhone);
				}
			}
			cloudContact.setcPhones(cPhoneList);
		}

		cloudContact.setBirthday(jo1.optString("birthday"));
		// Age is computed only for a non-empty birthday; otherwise the inherited age is left
		// untouched.
		if (StringUtil.isNotEmpty(jo1.optString("birthday"))) {
			cloudContact.setAge(DateUtil.calculateAge(jo1.optString("birthday")));
		}
		cloudContact.setGender(jo1.optInt("gender"));
		cloudContact.setAddress(jo1.optString("address"));
		cloudContact.setSignature(jo1.optString("des"));
		cloudContact.setTitle(jo1.optString("title"));
		cloudContact.setPrestige(jo1.optLong("prestige"));
		
		cloudContact.setDataIntegrity(jo1.optString("dataIntegrity"));
		cloudContact.setHometown(jo1.optString("hometown"));
		cloudContact.setSingleFlag(jo1.optInt("singleFlag"));
		cloudContact.setSocialUpdateTime(jo1.optLong("socialUpdateTime"));
		cloudContact.setSocialFlag(jo1.optInt("socialFlag"));
		cloudContact.setLogos(jo1.optString("logos"));
		cloudContact.setPowerValue(jo1.optInt("powerValue"));
		cloudContact.setRange(jo1.optDouble("range"));
		
		cloudContact.setSummonFlag(jo1.optInt("summonFlag"));
		
		// Depends on setSocialFlag having run above, since the social branch is chosen by that
		// flag.
		cloudContact.parseSocialAndInterestingJson(jo1);
		
		// From here on, relation fields are read from the outer entry rather than the profile.
		cloudContact.setRemark(jo.optString("remark"));
		cloudContact.setmLabel(jo.optString("tag"));
		cloudContact.setStrangerViewInfo(jo.optInt("strangerViewInfo")); 
		cloudContact.setContactFlag(jo.optInt("contactFlag"));
		cloudContact.setSameFriendCount(jo.optInt("fCount"));
		cloudContact.setSameGroupCount(jo.optInt("qCount"));
		cloudContact.setSource(jo.optString("source"));
		cloudContact.setOftenFlag(jo.optInt("oftenFlag"));
		cloudContact.setIntimacyRate(jo.optDouble("intimacyRate", 0));
		cloudContact.setFriendFlag(jo.optInt("friendFlag"));
		cloudContact.setSameHomeGuestFlag(jo.optInt("sameHomeGuestFlag"));
		
		//获取个人额外信息值
		CloudContactExt cloudContactExt = new CloudContactExt();
		cloudContactExt.setConstellation(jo1.optInt("constellation"));
		// Hometown is stored both on this contact and on the extension object.
		cloudContactExt.setHometown(jo1.optString("hometown"));
		cloudContactExt.setOccupation(jo1.optString("occupation"));
		cloudContactExt.setCompany(jo1.optString("company"));
		cloudContactExt.setUniversity(jo1.optString("university"));
		cloudContact.setCloudContactExt(cloudContactExt);
		
		// inviteFlag 缺省时按互为好友处理
		cloudContact.setContactType(jo.optInt("inviteFlag", 4));
		
		// Any non-zero oftenFlag counts as a frequent contact.
		cloudContact.setIsOften(jo.optInt("oftenFlag") == 0 ? false : true);
		
		cloudContact.setBlackFlag(jo.optInt("blackFlag"));
		// Unlike setContactType above, this keeps 0 when inviteFlag is absent. A missing field
		// therefore yields inviteFlag 0 alongside contact type 4.
		cloudContact.setInviteFlag(jo.optInt("inviteFlag"));
		cloudContact.setViewInfoFlag(jo.optInt("viewInfoFlag"));
		cloudContact.setViewDynamicFlag(jo.optInt("viewDynamicFlag"));
		cloudContact.setMobile(jo.optString("mobile"));
		cloudContact.setTimeBecomeFriend(jo.optLong("beFriendTime"));
		cloudContact.setBeFriendAddress(jo.optString("beFriendAddress"));
		
		//关系标记
		cloudContact.setRelationFlag(jo.optInt("relationFlag"));
		// Reputation is taken from the profile, not the outer entry.
		cloudContact.setReputations(Reputation.getReputationList(jo1.optJSONArray("reputation")));
		JSONArray sayArr = jo.optJSONArray("detail");
		// With entries [a, b, c], sayHelloContent becomes c's content and the array holds the
		// contents of a, b and c in order. A non-object entry throws: if it is the last one
		// nothing is set; otherwise sayHelloContent is set but the array is not.
		if (sayArr != null && sayArr.length() > 0) {
			try {
				cloudContact.setSayHelloContent(sayArr.getJSONObject(sayArr.length() - 1).optString("content"));
				String[] sayContentArr = new String[sayArr.length()];
				for (int j = 0; j < sayArr.length(); j++) {
					sayContentArr[j] = sayArr.getJSONObject(j).optString("content");
				}
				cloudContact.setSayHelloContentArr(sayContentArr);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// Keys are expected to be decimal user ids. A JSONException stops the loop but keeps the
		// entries already added. Long.parseLong throws NumberFormatException for a non-numeric
		// key, and this catch does not handle it.
		JSONObject nicknameJson = jo1.optJSONObject("nicknameJson");
		if(nicknameJson != null){
			try{
				Iterator<String> keys = nicknameJson.keys();
				while(keys.hasNext()){
					String key = keys.next();
					String value = nicknameJson.getString(key);
					long nicknameUserId = Long.parseLong(key);
					cloudContact.getNicknameJsonMap().put(nicknameUserId, value);
				}
			}catch(JSONException e){
				e.printStackTrace();
			}
		}
		return cloudContact;
	}

	public boolean isConcern() {
		return isConcern;
	}
	public void setConcern(boolean isConcern) {
		this.isConcern = isConcern;
	}
	public long getPrestige() {
		return prestige;
	}

	public void setPrestige(long prestige) {
		this.prestige = prestige;
	}

	@Override
	public List<Reputation> getReputations() {
		return reputations;
	}

	public void setReputations(List<Reputation> reputations) {
		this.reputations = reputations;
	}

	public String getDataIntegrity() {
		return dataIntegrity;
	}

	public void setDataIntegrity(String dataIntegrity) {
		this.dataIntegrity = dataIntegrity;
	}

	public String getHometown() {
		return hometown;
	}

	public void setHometown(String hometown) {
		this.hometown = hometown;
	}

	public int getRelationFlag() {
		return relationFlag;
	}
	public void setRelationFlag(int relationFlag) {
		this.relationFlag = relationFlag;
	}
	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getBeFriendAddress() {
		return beFriendAddress;
	}

	public void setBeFriendAddress(String beFriendAddress) {
		this.beFriendAddress = beFriendAddress;
	}

	public String getRemark() {
		return remark;
	}
	
	public void setRemark(String remark) {
		this.remark = remark;
	}

	public long getTimeBecomeFriend() {
		return timeBecomeFriend;
	}
	public void setTimeBecomeFriend(long timeBecomeFriend) {
		this.timeBecomeFriend = timeBecomeFriend;
	}

	public boolean isMarkAsNewFriend() {
		return isMarkAsNewFriend;
	}
	public void setIsMarkAsNewFriend(boolean isMarkAsNewFriend) {
		this.isMarkAsNewFriend = isMarkAsNewFriend;
	}

	public String getSource() {
		return source;
	}
	public void setSource(String source) {
		this.source = source;
	}

	/**
	 * Null unless the parsed profile had a non-empty mobile value.
	 */
	public ArrayList<String> getcPhones() {
		return cPhones;
	}
	
	public String getmLabel() {
		return mLabel;
	}

	public void setmLabel(String mLabel) {
		this.mLabel = mLabel;
	}

	public void setcPhones(ArrayList<String> cPhones) {
		this.cPhones = cPhones;
	}
	public ArrayList<String> getcEmails() {
		return cEmails;
	}
	
	public void setcEmails(ArrayList<String> cEmails) {
		this.cEmails = cEmails;
	}
	
	public int getSameFriendCount() {
		return sameFriendCount;
	}
	public void setSameFriendCount(int sameFriendCount) {
		this.sameFriendCount = sameFriendCount;
	}
	public int getSameGroupCount() {
		return sameGroupCount;
	}
	public void setSameGroupCount(int sameGroupCount) {
		this.sameGroupCount = sameGroupCount;
	}
	public int getSingleFlag() {
		return singleFlag;
	}
	public void setSingleFlag(int singleFlag) {
		this.singleFlag = singleFlag;
	}
	public long getSocialUpdateTime() {
		return socialUpdateTime;
	}

	public void setSocialUpdateTime(long socialUpdateTime) {
		this.socialUpdateTime = socialUpdateTime;
	}

	public int getSocialFlag() {
		return socialFlag;
	}

	public void setSocialFlag(int socialFlag) {
		this.socialFlag = socialFlag;
	}

	public int getDisturbFlag() {
		return disturbFlag;
	}

	public void setDisturbFlag(int disturbFlag) {
		this.disturbFlag = disturbFlag;
	}
	
	public int getFollowMsgDisturbFlag() {
		return followMsgDisturbFlag;
	}

	public void setFollowMsgDisturbFlag(int followMsgDisturbFlag) {
		this.followMsgDisturbFlag = followMsgDisturbFlag;
	}

	public String getLogos() {
		return logos;
	}

	public void setLogos(String logos) {
		this.logos = logos;
	}

	public double getRange() {
		return range;
	}

	public void setRange(double range) {
		this.range = range;
	}

	public SchoolInfo getSchoolInfo() {
		return schoolInfo;
	}

	public void setSchoolInfo(SchoolInfo schoolInfo) {
		this.schoolInfo = schoolInfo;
	}

	public int getSummonFlag() {
		return summonFlag;
	}

	public void setSummonFlag(int summonFlag) {
		this.summonFlag = summonFlag;
	}
	
	public List<Interest> getInterestList() {
		return interestList;
	}

	public void setInterestList(List<Interest> interestList) {
		this.interestList = interestList;
	}

	public int getPrimarySortIndex() {
		return primarySortIndex;
	}

	public void setPrimarySortIndex(int primarySortIndex) {
		this.primarySortIndex = primarySortIndex;
	}

	public String getSocialJson() {
		return socialJson;
	}

	public void setSocialJson(String socialJson) {
		this.socialJson = socialJson;
	}

	public int getSelfFlag() {
		return selfFlag;
	}

	public void setSelfFlag(int selfFlag) {
		this.selfFlag = selfFlag;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getContactFlag() {
		return contactFlag;
	}

	public void setContactFlag(int contactFlag) {
		this.contactFlag = contactFlag;
	}

	public int getStrangerViewInfo() {
		return strangerViewInfo;
	}

	public void setStrangerViewInfo(int strangerViewInfo) {
		this.strangerViewInfo = strangerViewInfo;
	}

	public boolean isRecommendFlag() {
		return recommendFlag;
	}

	public void setRecommendFlag(boolean recommendFlag) {
		this.recommendFlag = recommendFlag;
	}

	public String[] getSayHelloContentArr() {
		return sayHelloContentArr;
	}

	public void setSayHelloContentArr(String[] sayHelloContentArr) {
		this.sayHelloContentArr = sayHelloContentArr;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public String getWork() {
		return work;
	}

	public void setWork(String work) {
		this.work = work;
	}

	public int getViewInfoFlag() {
		return viewInfoFlag;
	}

	public void setViewInfoFlag(int viewInfoFlag) {
		this.viewInfoFlag = viewInfoFlag;
	}

	
	public int getInviteFlag() {
		return inviteFlag;
	}

	public void setInviteFlag(int inviteFlag) {
		this.inviteFlag = inviteFlag;
	}

	public int getUnfollowFlag() {
		return unfollowFlag;
	}

	public void setUnfollowFlag(int unfollowFlag) {
		this.unfollowFlag = unfollowFlag;
	}

	public int getViewDynamicFlag() {
		return viewDynamicFlag;
	}

	public void setViewDynamicFlag(int viewDynamicFlag) {
		this.viewDynamicFlag = viewDynamicFlag;
	}

	public CloudContactExt getCloudContactExt() {
		// When none is set, a new empty extension is returned without being stored, so changes
		// made to it are not kept.
		return cloudContactExt == null ? new CloudContactExt() : cloudContactExt;
	}
	public void setCloudContactExt(CloudContactExt cloudContactExt) {
		this.cloudContactExt = cloudContactExt;
	}

	/**
	 * A blocked contact always gets the block icon. Otherwise only the local and mutual-friend
	 * types have their own icons. Every other type, including unknown values, gets the addable
	 * icon.
	 */
	public int getContactTypeIconRes() {
		int resIcon;
		if (isBlack()) {
			resIcon = AppResources.CalendarResources.contact_type_black; //已屏蔽
		} else {
			switch (getContactType()) {
			case TYPE_CONTACT_LOCAL:
				resIcon = AppResources.CalendarResources.contact_type_invitable;
				break;

			case TYPE_CONTACT_NOT_FRIEND:
				resIcon = AppResources.CalendarResources.contact_type_addable;
				break;
			case TYPE_CONTACT_ONLY_I_LIKE:
				resIcon = AppResources.CalendarResources.contact_type_addable;
				break;
			case TYPE_CONTACT_ONLY_LIKE_ME:
				resIcon = AppResources.CalendarResources.contact_type_addable;
				break;
			case TYPE_CONTACT_LIKE_EACH_OTHER:
				resIcon = AppResources.CalendarResources.contact_type_like_each_other;
				break;
			default:
				resIcon = AppResources.CalendarResources.contact_type_addable;
				break;
			}
		}

		return resIcon;
	}
	
	/**
	 * Same precedence as the icon: the block label wins, and each listed type has its own label.
	 * An unlisted type keeps the initial default label.
	 */
	public String getStatusStr() {
		String result = "无效";
		if (isBlack()) {
			result = "已屏蔽";
		} else {
			switch (getContactType()) {
			case TYPE_CONTACT_LOCAL:
				result = "手机联系人";
				break;

			case TYPE_CONTACT_NOT_FRIEND:
				result = "可添加";
				break;
			case TYPE_CONTACT_ONLY_I_LIKE:
				result = "等待验证";
				break;
			case TYPE_CONTACT_ONLY_LIKE_ME:
				result = "可接受";
				break;
			case TYPE_CONTACT_LIKE_EACH_OTHER:
				result = "互为好友";
				break;
			default:
				break;
			}
		}
		return result;
	}


	@Override
	public long getType() {
		return 1;
	}

	
	public String getSayHelloContent() {
		return sayHelloContent;
	}

	public void setSayHelloContent(String sayHelloContent) {
		this.sayHelloContent = sayHelloContent;
	}

	@Override
	public String getName() {
		// Returns the remark only when the inherited isNeedRemarkName is set and the remark is
		// non-empty; a null or empty remark falls back to the base name.
		return isNeedRemarkName && !TextUtils.isEmpty(remark) ? remark :super.getName();
	}

	public int getFansCount() {
		return fansCount;
	}

	public void setFansCount(int fansCount) {
		this.fansCount = fansCount;
	}

	public int getOftenFlag() {
		return oftenFlag;
	}

	public void setOftenFlag(int oftenFlag) {
		this.oftenFlag = oftenFlag;
	}

	public double getIntimacyRate() {
		return intimacyRate;
	}

	public void setIntimacyRate(double intimacyRate) {
		this.intimacyRate = intimacyRate;
	}

	public int getFriendFlag() {
		return friendFlag;
	}

	public void setFriendFlag(int friendFlag) {
		this.friendFlag = friendFlag;
	}

	public int getSameHomeGuestFlag() {
		return sameHomeGuestFlag;
	}

	public void setSameHomeGuestFlag(int sameHomeGuestFlag) {
		this.sameHomeGuestFlag = sameHomeGuestFlag;
	}

	public int getSameHomeGuestSize() {
		return sameHomeGuestSize;
	}

	public void setSameHomeGuestSize(int sameHomeGuestSize) {
		this.sameHomeGuestSize = sameHomeGuestSize;
	}

	public String getSameHomeNameListFirstName() {
		return sameHomeNameListFirstName;
	}

	public void setSameHomeNameListFirstName(String sameHomeNameListFirstName) {
		this.sameHomeNameListFirstName = sameHomeNameListFirstName;
	}
}
