/*
 * Keeps contacts in one process-wide instance: an in-memory map of cloud contacts by account id, a
 * disk-backed map of saved cloud contacts, and static helpers that save or load a friend list per
 * account through StorageUtils. loadLocalContacts reads the device phone book from the contacts
 * provider, merges phone rows by contact id and returns contacts keyed by a number that passes
 * isMobileNumber.
 */
package com.valleren.core.db;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.TextUtils;

import com.valleren.core.log.LogToast;
import com.valleren.core.model.CloudContact;
import com.valleren.core.model.Contact;
import com.valleren.core.model.LocalContact;
import com.valleren.util.BitmapUtils;
import com.valleren.util.PinyinUtil;
import com.valleren.util.StorageUtils;
import com.valleren.util.StringUtil;
import com.valleren.core.widget.session.BaseApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ContactCache {
	private static final String LOCAL_CONTACTS_FILE = "local_cloudContact.tx";
	private static final String FRIENDS_FILE = "friend_cloudContact.tx";
	

	private static ContactCache instance;
	private HashMap<Long, CloudContact> contacts = new HashMap<Long, CloudContact>();
	/**
	 * Stays null until getLocalContact first runs; it is then loaded once from disk and kept for
	 * the life of the instance.
	 */
	private HashMap<Long, CloudContact> localContacts;

	public static synchronized ContactCache getInstance() {
		if (instance == null) {
			instance = new ContactCache();
		}
		return instance;
	}

	/** The cloud contacts held in memory; never null. */
	public synchronized HashMap<Long, CloudContact> getContacts() {
		return contacts;
	}

	/** null empties the memory cache. */
	public synchronized void setContacts(HashMap<Long, CloudContact> contacts) {
		this.contacts = contacts == null ? new HashMap<Long, CloudContact>() : contacts;
	}

	public synchronized CloudContact getContact(long accountId) {
		return contacts.get(accountId);
	}

	/** The fellowship does not narrow the lookup: contacts are kept by account id only. */
	public CloudContact getContactFor(long fellowshipId, long accountId) {
		return getContact(accountId);
	}

	public synchronized void putContact(CloudContact contact) {
		if (contact != null) {
			contacts.put(contact.getAccountId(), contact);
		}
	}

	/** A contact stored on disk for the logged-in account, or null. */
	@SuppressWarnings("unchecked")
	public synchronized CloudContact getLocalContact(long accountId) {
		// The file is read only on the first call; a missing file or any stored object that is not
		// a HashMap leaves an empty map, so later lookups return null instead of failing.
		if (localContacts == null) {
			Object stored = StorageUtils.readObject(BaseApplication.getInstance(), LOCAL_CONTACTS_FILE,
					BaseApplication.getInstance().getAccountId());
			localContacts = stored instanceof HashMap ? (HashMap<Long, CloudContact>) stored
					: new HashMap<Long, CloudContact>();
		}
		return localContacts.get(accountId);
	}

	public synchronized void putLocalContact(CloudContact contact) {
		if (contact == null) {
			return;
		}
		// Called for its side effect: it loads localContacts from disk if needed, so the put below
		// has a map and entries saved earlier are kept when the whole map is written back.
		getLocalContact(contact.getAccountId());
		localContacts.put(contact.getAccountId(), contact);
		StorageUtils.writeObject(BaseApplication.getInstance(), LOCAL_CONTACTS_FILE,
				BaseApplication.getInstance().getAccountId(), new HashMap<Long, CloudContact>(localContacts));
	}

	/** The friend list saved for the account, or null when none was saved. */
	@SuppressWarnings("unchecked")
	public static HashMap<Long, CloudContact> getCachedContacts(long accountId) {
		// Reads the file stored under the given account id; nothing stored, or anything that is
		// not a HashMap, gives null rather than an empty map.
		Object stored = StorageUtils.readObject(BaseApplication.getInstance(), FRIENDS_FILE, accountId);
		return stored instanceof HashMap ? (HashMap<Long, CloudContact>) stored : null;
	}

	/** Saves the friend list for the logged-in account. */
	public static void saveContacts(Context context, HashMap<Long, CloudContact> friends) {
		// Writes under the logged-in account id from BaseApplication, so getCachedContacts must be
		// given that id to read this list back.
		StorageUtils.writeObject(context, FRIENDS_FILE, BaseApplication.getInstance().getAccountId(), friends);
	}

	/**
	 * Without contacts permission the result is empty. Each phone row adds its number to the
	 * LocalContact for its CONTACT_ID held in base, and the contact enters the result when a row
	 * gives a number passing isMobileNumber while the contact's mobile is empty or fails that
	 * test.
	 */
	public static HashMap<String,Contact> loadLocalContacts(Context mContext){
		
		HashMap<String,Contact> out  = new  HashMap<String,Contact>();
		HashMap<Long,LocalContact> base = new HashMap<Long,LocalContact>();
		if(BitmapUtils.hasContactsPermission(mContext)){
			try {
				String select = "display_name" + " is not null ";
				String mOrder = "display_name" + " asc ";
				Cursor phoneCursor = mContext.getContentResolver().query(Phone.CONTENT_URI, null, select, null, mOrder);
				if(phoneCursor!=null && phoneCursor.getCount()>0){
					LogToast.logMessage("cache", "init Phone cursor count : " +phoneCursor.getCount());
					for(int i = 0;i<phoneCursor.getCount();i++){
						phoneCursor.moveToPosition(i);
						try {
							// getColumnIndexOrThrow throws IllegalArgumentException for a missing
							// column; the catch below then skips only this row.
							long _id= phoneCursor.getLong(phoneCursor.getColumnIndexOrThrow(Phone.CONTACT_ID));
							String mobile =	StringUtil.normalizePhone(phoneCursor.getString(phoneCursor.getColumnIndexOrThrow(Phone.NUMBER)));
							String mName	= phoneCursor.getString(phoneCursor.getColumnIndexOrThrow(Phone.DISPLAY_NAME));
							int isPrimary = phoneCursor.getInt(phoneCursor.getColumnIndexOrThrow(Phone.IS_PRIMARY));
							phoneCursor.getString(phoneCursor.getColumnIndexOrThrow(Phone.PHOTO_ID));
							phoneCursor.getString(phoneCursor.getColumnIndexOrThrow(Phone.SORT_KEY_PRIMARY));
							String mPhotoUri = phoneCursor.getString(phoneCursor.getColumnIndexOrThrow(Phone.PHOTO_URI));
							long raw_id = phoneCursor.getLong(phoneCursor.getColumnIndexOrThrow(Phone.RAW_CONTACT_ID));
							//以 CONTACT_ID 为键合并同一联系人的电话
							LocalContact mLocalContact = base.get(_id);
							if(mLocalContact==null)
								mLocalContact = new LocalContact();
							
							ArrayList<String> mPhones = null;
							if(StringUtil.isNotEmpty(mobile))
							{
								mPhones = mLocalContact.getmPhones();
								if(mPhones==null)
									mPhones = new ArrayList<String>();
								
								// A primary number goes to the front, so rows A (not primary) then
								// B (primary) give the list [B, A].
								if(isPrimary>0)
									mPhones.add(0,mobile);
								else
									mPhones.add(mobile);
							}
							
							mLocalContact.setId(_id);
							mLocalContact.setName(mName);
							mLocalContact.setSort_key(PinyinUtil.getPinyin(mName));
							mLocalContact.setfAlpha(PinyinUtil.getInitials(mLocalContact.getSort_key()));
							mLocalContact.setLogo(mPhotoUri);
							mLocalContact.setmPhones(mPhones);
							mLocalContact.setmRawContactId(raw_id);
							
							if(TextUtils.isEmpty(mLocalContact.getMobile())||!isMobileNumber(mLocalContact.getMobile())){
								if(StringUtil.isNotEmpty(mobile) && isMobileNumber(mobile)){
									mLocalContact.setMobile(mobile);
									// Keyed by the number just set as mobile; two contacts sharing
									// one number keep only the later one in the HashMap.
									out.put(mLocalContact.getMobile(),new Contact(null,mLocalContact));
								}
							}
							
							base.put(_id, mLocalContact);
						} catch (IllegalArgumentException e) {}
					}
				}
				if(phoneCursor!=null)
					phoneCursor.close();
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
		return out;
	}
	/**
	 * Accepts 1 followed by ten digits, optionally preceded by 86 or +86: 13800000000 and
	 * +8613800000000 match, the ten-digit 1380000000 does not. number must not be null.
	 */
	public static boolean isMobileNumber(String number) {
		Pattern p = Pattern.compile("^((\\+{0,1}86){0,1})1[0-9]{10}$"); // 验证手机号
		Matcher m = p.matcher(number);
		return m.matches();
	}

}
