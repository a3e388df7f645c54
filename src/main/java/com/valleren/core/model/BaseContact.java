/*
 * Concrete contact model on AbsModel holding id, name, logo, mobile and profile fields, a
 * black-list flag and a relationship type. getStatusStrForNewFriend maps that relationship to a
 * label, getLogo shortens logos under the API base address, and getTopChar repeats the
 * section-letter logic of AbsModel.
 */
package com.valleren.core.model;

import android.text.TextUtils;

import com.valleren.core.config.ServerConfig;
import com.valleren.util.PinyinUtil;

import java.util.List;
import java.util.Locale;

public class BaseContact extends AbsModel{
	private static final long serialVersionUID = -9117991354250024546L;
	private long id;
	private long type;
	private String name;
	private String logo;
	private String mobile = "";
	private String address;
	private String birthday;
	private int age;
	private int gender;
	private boolean isOften;
	/**
	 * -3 makes isBlack true and -4 makes isOthersBlack true; any other value makes both false.
	 */
	protected int blackFlag;
	
	private int contactType = TYPE_CONTACT_NOT_FRIEND;//好友的类型，默认为非好友

	public static final int TYPE_LOCAL=0;
	public static final int TYPE_CLOUD=1;
	public static final int TYPE_DUPLI=2;
	public static final int TYPE_STRANGE=-1;

	
	/**
	 * Relationship values 0 to 4 read by getStatusStrForNewFriend; any value outside that range
	 * gets the invalid label.
	 */
	public static final int TYPE_CONTACT_LOCAL = 0;
	public static final int TYPE_CONTACT_NOT_FRIEND=1;//非好友
	public static final int TYPE_CONTACT_ONLY_I_LIKE = 2;//单方向是我关注了
	public static final int TYPE_CONTACT_ONLY_LIKE_ME = 3;//单方向别人关注了我
	public static final int TYPE_CONTACT_LIKE_EACH_OTHER = 4;//双方向关注了
	

	
	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	
	public String getIdStr() {
		return id + "";
	}
	
	public long getType() {
		return type;
	}
	public void setType(long type) {
		this.type = type;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	
	
	/**
	 * Null or empty gives "". When logo starts with ServerConfig.apiBaseUrl, every occurrence of
	 * that base is removed and the shorter value is stored back in the field, so with base B and
	 * logo B + "img/1.png" this and later calls return "img/1.png".
	 */
	public String getLogo() {
		
		if(TextUtils.isEmpty(logo))
			return "";
		else{
			if(logo.startsWith(ServerConfig.apiBaseUrl))
				logo = logo.replace(ServerConfig.apiBaseUrl, "");
			return logo;
		}
	}
	public void setLogo(String logo) {
		this.logo = logo;
	}
	
	
	
	public String getMobile() {
		return mobile;
	}
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getBirthday() {
		return birthday;
	}
	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}
	public int getAge() {
		return age;
	}
	public void setAge(int age) {
		this.age = age;
	}
	public int getGender() {
		return gender;
	}
	public void setGender(int gender) {
		this.gender = gender;
	}
	public boolean isBlack()
	{
		return blackFlag==-3;
	}
	public boolean isOthersBlack()
	{
		return blackFlag==-4;
	}
	public String getStatusStrForNewFriend() {
		switch (getContactType()) {
		case TYPE_CONTACT_LOCAL:
			return "邀请";
		case TYPE_CONTACT_NOT_FRIEND:
			return "添加";
		case TYPE_CONTACT_ONLY_I_LIKE:
			return "等待验证";
		case TYPE_CONTACT_ONLY_LIKE_ME:
			return "接受";
		case TYPE_CONTACT_LIKE_EACH_OTHER:
			return "已添加";
		default:
			return "无效";
		}
	}
	@Override
	public int getPersonGender() {
		return getGender();
	}
	public int getBlackFlag() {
		return blackFlag;
	}
	public void setBlackFlag(int blackFlag) {
		this.blackFlag = blackFlag;
	}
	public long getAccountId() {
		return getId(); 
	}
	public void setAccountId(long id) {
		setId(id);
	}
	@Override
	public List<Reputation> getReputations() {
		return null;
	}

	public int getContactType() {
		return contactType;
	}
	public void setContactType(int contactType) {
		this.contactType = contactType;
	}
	public boolean isOften() {
		return isOften;
	}
	public void setIsOften(boolean isOften) {
		this.isOften = isOften;
	}
	/**
	 * Same steps as AbsModel.getTopChar: initial in A to Z, '#' otherwise, and on an empty fAlpha
	 * both sort fields are rebuilt from the name with 'A' as the fallback.
	 */
	@Override
	public char getTopChar() {
		char topChar;
		try {
			topChar = getfAlpha().charAt(0);
			if (topChar > 'Z' || topChar < 'A') {
				topChar = '#';
			}
		} catch (Exception e) {
			setSort_key(PinyinUtil.getPinyin(getName()));
			topChar = 'A';
			try {
				setfAlpha(PinyinUtil.getInitials(PinyinUtil.getPinyin(getName()).toUpperCase(Locale.getDefault())));
				topChar = getfAlpha().charAt(0);
				if (topChar > 'Z' || topChar < 'A') {
					topChar = '#';
				}
			} catch (Exception e1) {
			}
		}
		return topChar;
	}

	
}
