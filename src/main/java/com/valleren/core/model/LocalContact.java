package com.valleren.core.model;

import java.util.ArrayList;

/**
 * Contact read from the device address book; both type getters always return 0.
 */
public class LocalContact extends BaseContact {
	
	/**
	 * Phone and email lists stay null until set.
	 */
	private long mRawContactId;
	private ArrayList<String> mPhones;
	private ArrayList<String> mEmails;
	
	@Override
	public long getType() {
		return 0L;
	}
	
	@Override
	public int getContactType() {
		return TYPE_CONTACT_LOCAL;
	}
	
	/**
	 * @return the rawContactId
	 */
	public long getmRawContactId() {
		return mRawContactId;
	}
	/**
	 * @param rawContactId the rawContactId to set
	 */
	public void setmRawContactId(long rawContactId) {
		this.mRawContactId = rawContactId;
	}
	
	/**
	 * @return the phones
	 */
	public ArrayList<String> getmPhones() {
		return mPhones;
	}
	/**
	 * @param phones the phones to set
	 */
	public void setmPhones(ArrayList<String> phones) {
		this.mPhones = phones;
	}
	/**
	 * @return the emails
	 */
	public ArrayList<String> getmEmails() {
		return mEmails;
	}
	/**
	 * @param emails the emails to set
	 */
	public void setmEmails(ArrayList<String> emails) {
		this.mEmails = emails;
	}
}
