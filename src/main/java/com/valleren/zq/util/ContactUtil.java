/*
 * Static helpers for contacts. They split phone contacts into those whose mobile number matches an
 * already followed contact, open the QR scanner, fetch the follow list from the server and store
 * it on a background thread, and open a profile page from a cloud or local contact.
 */
package com.valleren.zq.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.valleren.core.controller.ContactController;
import com.valleren.core.http.HTTPException;
import com.valleren.core.http.HttpCallback;
import com.valleren.core.log.LogToast;
import com.valleren.core.model.CloudContact;
import com.valleren.core.model.Contact;
import com.valleren.core.widget.session.BaseApplication;
import com.valleren.plugin.qrcode.CaptureActivity;
import com.valleren.util.JsonUtils;
import com.valleren.util.SystemSettingsJumper;
import com.valleren.zq.api.ActivityNavigator;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;

public class ContactUtil {
	/**
	 * 
	 * 搜索两个列表中共有的元素并从其中一个中删除与其他列表中相等的</br>
	 * 
	 * @param alreadyFollowingList
	 * @param phoneContactsList
	 * @return 从phoneContactsList中移除的元素，任一列表为空时返回null
	 */
	public static ArrayList<Contact> extractMatchingContacts(
			ArrayList<Contact> alreadyFollowingList,
			ArrayList<Contact> phoneContactsList) {
		// The result stays null unless both lists are non-null; an empty list gives an empty
		// result, not null.
		ArrayList<Contact> matchList = null;
		if (alreadyFollowingList != null && phoneContactsList != null) {
			matchList = new ArrayList<Contact>();

			Contact phoneContact = null;
			Contact followingContact = null;
			int phoneIndex = 0;
			int followingIndex = 0;
			// phoneContactsList is changed in place: each matched element is moved out of it into
			// matchList, so afterwards it holds only unmatched contacts.
			for (phoneIndex = 0; phoneIndex < phoneContactsList.size(); phoneIndex++) {
				phoneContact = phoneContactsList.get(phoneIndex);
				for (followingIndex = 0; followingIndex < alreadyFollowingList.size(); followingIndex++) {
					followingContact = alreadyFollowingList.get(followingIndex);
					if (phoneContact.getMobile().equals(
							followingContact.getMobile())) {
						matchList.add(phoneContactsList.remove(phoneIndex));
						// Removal shifts later elements left, so the index steps back to recheck
						// this slot. For [A, B, C] where B matches, B goes at index 1, the index
						// drops to 0, and the increment lands on C.
						phoneIndex--;
						// One match is enough to move a contact, so repeated numbers in the
						// followed list move it only once.
						break;
					}
				}
			}
		}
		return matchList;
	}

	public static void openQrScanner(Activity context) {
		Intent intent = new Intent(context, CaptureActivity.class);
		SystemSettingsJumper.startActivityWithSlide(context, intent);
	}

	public static void syncCloudContacts(final Context context) {
		ContactController.requestFollowList(context, BaseApplication
				.getInstance().getAccountId(), new HttpCallback() {

			@Override
			public void onFailure(Object tag, HTTPException exception) {
			}

			@Override
			public void onSuccess(Object tag, String response) {
				try {
					HashMap<Long, Contact> followContacts = new HashMap<Long, Contact>();
					HashMap<Long, CloudContact> followBizContacts = new HashMap<Long, CloudContact>();
					JSONArray jaCloudContact = JsonUtils.getJsonValueFromString(
							response, "list", JSONArray.class);
					if (jaCloudContact != null && jaCloudContact.length() >= 0) {
						for (int i = 0; i < jaCloudContact.length(); i++) {
							CloudContact c = CloudContact
									.toCloudContact(jaCloudContact
											.optJSONObject(i));
							Contact con = new Contact(c, null);
							followContacts.put(con.getAccountId(), con);
							// Both maps are keyed by account id, so a repeated id in the response
							// keeps only its last entry.
							followBizContacts.put(con.getAccountId(), c);
						}
					}
					// Saving runs on a separate thread so the callback returns without waiting for
					// saveGroupContacts.
					new Thread() {

						@Override
						public void run() {
							ContactController
									.saveGroupContacts(
											context,
											BaseApplication.getInstance()
													.getAccountId(),
											followBizContacts);
						}

					}.start();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		});
	}

	public static void openCloudProfile(Context context, CloudContact c) {
		// A null contact only logs an error and opens nothing.
		if (c == null) {
			LogToast.logError("跳转个人页", "云端联系人对象为空");
		} else {
			ActivityNavigator.startGroupPersonalFromSource( context,
					c.getAccountId(), c.getSource());
		}
	}
	
	public static void openContactProfile(Context context, Contact c) {
		openCloudProfile(context, c.getCloudContact());
	}

}
