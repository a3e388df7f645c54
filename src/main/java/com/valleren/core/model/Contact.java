/*
 * Combines an optional cloud contact and an optional local contact into one entry. Most getters
 * ask the cloud contact first, then the local one, then a base-class value or a fixed default, so
 * cloud data wins when both are present. Block state, frequent-contact state and befriend time
 * come only from the cloud side. getType encodes which sides are present.
 */
package com.valleren.core.model;

import com.valleren.core.AppResources;

import java.io.Serializable;
import java.util.List;

public class Contact extends BaseContact implements Serializable {
	private static final long serialVersionUID = 1713247370131431460L;
	public static final int LOCAL_PRIOR = 1;
	public static final int CLOUD_PRIOR = 2;
	public static final int priorMode = Contact.CLOUD_PRIOR;
	private CloudContact cloudContact;
	private LocalContact localContact;

	/**
	 * Leaves both sides null, so getType throws until one side is set.
	 */
	public Contact() {
	}

	/**
	 * Requires at least one side; passing two nulls throws UnsupportedOperationException.
	 */
	public Contact(CloudContact cloudContact, LocalContact localContact) {
		super();
		if (cloudContact != null || localContact != null) {
			this.cloudContact = cloudContact;
			this.localContact = localContact;
		} else {
			throw new UnsupportedOperationException("无效的联系人初始化方法，需要传入云端或者本地");
		}
	}
	
	/**
	 * Returns 2 when both sides exist, 1 for cloud only and 0 for local only; the cloud-only value
	 * matches CloudContact.getType.
	 */
	public long getType(){
		long type;
		if(localContact != null && cloudContact != null){
			type = 2;
		}else if(cloudContact != null){
			type  = 1;
		}else if(localContact != null){
			type = 0;
		}else{
			throw new UnknownError("未知的联系人格式,请检查对象类型");
		}
		return type;
	}


	public long getId() {
		// Without a cloud side this returns the id in this object's own base fields, not the local
		// contact's id.
		return (cloudContact != null) ? cloudContact.getId() : super.getId();
	}

	public CloudContact getCloudContact() {
		return cloudContact;
	}

	public void setCloudContact(CloudContact cloudContact) {
		this.cloudContact = cloudContact;
	}

	public LocalContact getLocalContact() {
		return localContact;
	}

	public void setLocalContact(LocalContact localContact) {
		this.localContact = localContact;
	}

	public String getName() {
		return (cloudContact != null) ? cloudContact.getName()
				: ((localContact != null) ? localContact.getName() : super
						.getName());
	}

	public String getLogo() {
		// Falls back to an empty string rather than the base logo when neither side exists.
		return  ((cloudContact != null) ? cloudContact.getLogo()
				: (localContact != null) ? localContact.getLogo() : "");
	}

	public String getSort_key() {
		String firstAlpha = "";
		return (cloudContact != null) ? cloudContact.getSort_key()
				: ((localContact != null) ? localContact.getSort_key()
						: firstAlpha);
	}

	public String getfAlpha() {
		String firstAlpha = "";
		return (cloudContact != null) ? cloudContact.getfAlpha() : 
			(localContact != null ? localContact.getfAlpha() : firstAlpha);
	}

	public char getTopChar() {
		return (cloudContact != null) ? cloudContact.getTopChar() : ((localContact != null) ? localContact.getTopChar() : '#');
	}

	public int getContactType(){
		return cloudContact != null ? cloudContact.getContactType() : ((localContact != null) ? localContact.getContactType() : super.getContactType());
	}
	
	/**
	 * Uses the cloud side's type if present, else the local side's. Returns an empty string when
	 * neither side exists or the type is not one of the listed cases.
	 */
	public String getContactTypeStr() {
		String result = "";
		BaseContact contact = cloudContact == null?localContact:cloudContact;
		if (contact == null) {
			return result;
		} 
		switch (contact.getContactType()) {
		case TYPE_CONTACT_LOCAL:
			result = "本地联系人";
			break;
	
		case TYPE_CONTACT_NOT_FRIEND:
			result = "没关系";
			break;
		case TYPE_CONTACT_ONLY_I_LIKE:
			result = "我有他";
			break;
		case TYPE_CONTACT_ONLY_LIKE_ME:
			result = "他有我";
			break;
		case TYPE_CONTACT_LIKE_EACH_OTHER:
			result = "互为好友";
			break;
		default:
			break;
		}
		return result;
	}

	public String getMobile() {
		return cloudContact != null ? cloudContact.getMobile() : (localContact != null ? localContact.getMobile() : "");
	}

	public long getTimeBecomeFriend() {
		// 0 unless a cloud side exists; the local side supplies no befriend time here.
		return cloudContact == null ? 0L : cloudContact.getTimeBecomeFriend();
	}
	
	/**
	 * Same mapping as CloudContact.getContactTypeIconRes, applied to whichever side is used, but
	 * returns 0 when neither side exists.
	 */
	public int getContactTypeIconRes() {
		int resIcon = 0;
		BaseContact contact = cloudContact == null?localContact:cloudContact;
		if (contact == null) {
			return resIcon;
		} 
		if (contact.isBlack()) {
			resIcon = AppResources.CalendarResources.contact_type_black; //已屏蔽
		} else {
			switch (contact.getContactType()) {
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
	
	@Override
	public boolean isBlack() {
		return cloudContact != null ? cloudContact.isBlack() : false;
	}
	
	@Override
	public boolean isOften() {
		return cloudContact != null ? cloudContact.isOften() : false;
	}

	@Override
	public List<Reputation> getReputations() {
		// Returns null when neither side exists.
		return cloudContact != null ? cloudContact.getReputations() : (localContact != null ? localContact.getReputations() : null);
	}

	/**
	 * Falls back to the base-class gender when neither side exists.
	 */
	public int getPersonGender() {
		return getCloudContact() != null ? getCloudContact().getGender() : 
			(getLocalContact() != null ? getLocalContact().getGender() : super.getPersonGender());
	}
	
}
