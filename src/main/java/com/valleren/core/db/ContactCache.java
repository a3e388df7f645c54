package com.valleren.core.db;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.TextUtils;

import com.valleren.core.log.LogToast;
import com.valleren.core.model.Contact;
import com.valleren.core.model.LocalContact;
import com.valleren.util.BitmapUtils;
import com.valleren.util.PinyinUtil;
import com.valleren.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Builds an in-memory index of device contacts from the phone-number table.
 */
public class ContactCache {
	

	/**
	 * Returns a map keyed by mobile number, which is empty when the contacts permission is
	 * missing, the query finds nothing or any error occurs.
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
					// Each row is one phone number, so several rows can share a CONTACT_ID and are
					// merged through base.
					for(int i = 0;i<phoneCursor.getCount();i++){
						phoneCursor.moveToPosition(i);
						try {
							long _id= phoneCursor.getLong(phoneCursor.getColumnIndexOrThrow(Phone.CONTACT_ID));
							String mobile =	StringUtil.normalizePhone(phoneCursor.getString(phoneCursor.getColumnIndexOrThrow(Phone.NUMBER)));
							String mName	= phoneCursor.getString(phoneCursor.getColumnIndexOrThrow(Phone.DISPLAY_NAME));
							int isPrimary = phoneCursor.getInt(phoneCursor.getColumnIndexOrThrow(Phone.IS_PRIMARY));
							// These two values are read and discarded; a missing column still
							// throws IllegalArgumentException, which skips the whole row.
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
								
								// A primary number goes to the front of the list, others are
								// appended.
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
							
							// Only the first number that passes isMobileNumber becomes the
							// contact's mobile, and only that number is put in out. A number
							// shared by two contacts keeps the later one.
							if(TextUtils.isEmpty(mLocalContact.getMobile())||!isMobileNumber(mLocalContact.getMobile())){
								if(StringUtil.isNotEmpty(mobile) && isMobileNumber(mobile)){
									mLocalContact.setMobile(mobile);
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
	 * Accepts 11 digits starting with 1, optionally prefixed by "86" or "+86". For example
	 * "13812345678" and "+8613812345678" match, "013812345678" does not. number must not be null.
	 */
	public static boolean isMobileNumber(String number) {
		Pattern p = Pattern.compile("^((\\+{0,1}86){0,1})1[0-9]{10}$"); // 验证手机号
		Matcher m = p.matcher(number);
		return m.matches();
	}

}
