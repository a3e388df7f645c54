/*
 * Builds a settings list with one privacy switch and keeps it in step with the server. buildItems
 * creates a checkable row whose action sends the stored setting to AccountSecurityApi. Only when
 * the reply's "ok" flag is true does it flip the row, write the new value to MessageSettings and
 * refresh the adapter. onItemClick runs the action of the tapped row. When READ_CONTACTS is
 * granted, handlePermissionResult reads local contacts, matches them through ContactController,
 * saves the matched cloud contacts for the current account and sends their account IDs to GroupApi
 * as a comma-joined list.
 */
package com.valleren.zq.activity;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.valleren.core.config.MessageSettings;
import com.valleren.core.controller.ContactController;
import com.valleren.core.controller.IPermissionEnum.PERMISSION;
import com.valleren.core.http.HTTPException;
import com.valleren.core.http.HttpCallback;
import com.valleren.core.location.LocationHelper;
import com.valleren.core.log.LogToast;
import com.valleren.core.model.CloudContact;
import com.valleren.core.model.Contact;
import com.valleren.core.widget.activity.AbsBaseFragmentActivity;
import com.valleren.core.widget.session.BaseApplication;
import com.valleren.core.widget.view.Topbar;
import com.valleren.plugin.im.RoomApi;
import com.valleren.util.JsonUtils;
import com.valleren.util.StringUtil;
import com.valleren.zq.R;
import com.valleren.zq.adapter.GroupSetItemAdapter;
import com.valleren.zq.api.AccountSecurityApi;
import com.valleren.zq.api.GroupApi;
import com.valleren.zq.model.GroupSetItem;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class GroupSettingPrivacy extends AbsBaseFragmentActivity implements
		AdapterView.OnItemClickListener {
	private ListView listView;
	private ArrayList<GroupSetItem> items;
	/**
	 * Checkable row whose checked state mirrors MessageSettings.isPrivacyFindMobile; it changes
	 * only after a successful server reply.
	 */
	private GroupSetItem phoneSearchItem;
	private GroupSetItem contactsItem;
	private GroupSetItemAdapter adapter;

	@Override
	protected void initViews(View v) {
		Topbar topbar = (Topbar) findView(R.id.topbar);
		topbar.setTitleWithAction("", 0, null);
		listView = (ListView) v.findViewById(R.id.set_list);
		listView.setOnItemClickListener(this);
		buildItems();
		adapter = new GroupSetItemAdapter(this, items);
		listView.setAdapter(adapter);
	}

	private void buildItems() {
		items = new ArrayList<GroupSetItem>();
		// Rows made with the boolean constructor carry no label or action; the finished list has
		// three entries with the switch at position 1.
		items.add(new GroupSetItem(true));

		phoneSearchItem = new GroupSetItem("允许手机通讯录好友找到我", new GroupSetItem.OnItemAction() {
			@Override
			public void onAction() {
				// The waiting dialog opens before the request and is dismissed in both callbacks.
				showWaiting();
				// The value sent is 1 or 0 taken from the stored setting as it is before the
				// toggle.
				AccountSecurityApi.setDisableMobileSearch(
						boolToInt(MessageSettings.isPrivacyFindMobile(context)),
						new HttpCallback() {
							@Override
							public void onFailure(Object obj, HTTPException e) {
								dismissLoadingDialogIfShown();
								showToast("");
							}

							@Override
							public void onSuccess(Object obj, String json) {
								dismissLoadingDialogIfShown();
								// Local state changes only when the reply parses and has ok=true;
								// otherwise the row keeps its old check and a toast is shown.
								if (isSuccess(json)) {
									phoneSearchItem.setChecked(!phoneSearchItem
											.isChecked());
									MessageSettings.setPrivacyFindMobile(
											context,
											phoneSearchItem.isChecked());
									adapter.notifyDataSetChanged();
								} else
									showToast("");
							};
						});
			}
		});
		// Type 1 is also the type GroupSettingPublic gives its switch rows, and type 2 the type of
		// its navigating row.
		phoneSearchItem.setType(1);
		phoneSearchItem
				.setChecked(MessageSettings.isPrivacyFindMobile(context));
		items.add(phoneSearchItem);

		items.add(new GroupSetItem(true));
	}

	/**
	 * Sends all local contacts to requestContactList. On success it turns each entry of the
	 * reply's "list" array into a CloudContact, built from its "profileSimple" object, and a
	 * Contact. Both maps are keyed by account ID, so a repeated ID keeps only its last entry.
	 */
	private void loadContacts() {
		ArrayList<Contact> cloudContacts = ContactController
				.getAllContacts(context);
		ContactController.requestContactList(context, cloudContacts,
				new RoomApi.ResponseCallback() {

					@Override
					public void onSuccess(Object userInfo, JSONObject json) {
						try {
							HashMap<Long, Contact> contactsCache = new HashMap<Long, Contact>();
							HashMap<Long, CloudContact> cloudContactsCache = new HashMap<Long, CloudContact>();
							JSONArray array = JsonUtils.getTypedJsonValue(json,
									"list", JSONArray.class);
							// IDs are appended with a leading comma that is stripped before
							// upload, e.g. IDs 12 and 34 give ",12,34" and then "12,34".
							String accountIds = "";
							if (array.length() >= 0) {
								for (int i = 0; i < array.length(); i++) {
									CloudContact cloudContact = CloudContact
											.toCloudContact(
													array.optJSONObject(i),
													"profileSimple");
									Contact contact = new Contact(cloudContact,
											null);
									contactsCache.put(contact.getAccountId(),
											contact);
									cloudContactsCache.put(
											contact.getAccountId(),
											cloudContact);
									accountIds += ","
											+ contact.getAccountId();
								}
							}
							ArrayList<Contact> list = new ArrayList<Contact>(
									contactsCache.values());
							ContactController.sortContacts(list);
							// Cloud contacts are saved under the signed-in account ID before the
							// upload starts.
							ContactController.saveUploadedContacts(context,
									BaseApplication.getInstance()
											.getAccountId(), cloudContactsCache);
							uploadContacts(StringUtil
									.removeLeadingComma(accountIds));
						} catch (Exception e) {
							LogToast.showToast(context, "");
							e.printStackTrace();
						}

					}

					@Override
					public void onFailure(Object userInfo, String error) {
						LogToast.showToast(context, error);
					}
				});
	}

	private int boolToInt(boolean check) {
		return check ? 1 : 0;
	}

	/**
	 * An empty ID string returns before any request. Otherwise the IDs go out with "1" and the
	 * current latitude and longitude, and both outcomes only dismiss the loading dialog.
	 */
	private void uploadContacts(String accountIDS) {
		if (StringUtil.isEmpty(accountIDS))
			return;
		GroupApi.sendInviteByMobile(accountIDS, null, null, null, "1",
				LocationHelper.getLatitude(GroupSettingPrivacy.this),
				LocationHelper.getLongitude(GroupSettingPrivacy.this),
				new HttpCallback() {

					@Override
					public void onFailure(Object obj, HTTPException e) {
						dismissLoadingDialog();
					}

					@Override
					public void onSuccess(Object obj, String json) {
						dismissLoadingDialog();
					}
				});
	}

	/**
	 * Returns the boolean "ok" field. optBoolean gives false when the field is missing, and text
	 * that is not JSON is caught and also gives false.
	 */
	private boolean isSuccess(String json) {
		try {
			JSONObject jobj = new JSONObject(json);
			boolean success = jobj.optBoolean("ok");
			String msg = jobj.optString("msg");
			return success;
		} catch (Exception e) {
		}
		return false;
	}

	@Override
	public boolean handlePermissionResult(int requestCode,
			PERMISSION[] permissions, boolean[] grantResult) {
		// The base class gets the first chance; if it handles the result, nothing below runs.
		if (super.handlePermissionResult(requestCode, permissions, grantResult)) {
			return true;
		}
		// Only the first permission and first grant flag are examined. A granted READ_CONTACTS
		// loads contacts, flips contactsItem and stores it as the auth-friend setting. Every path
		// returns true.
		PERMISSION per0 = permissions[0];
		if (per0 == PERMISSION.READ_CONTACTS) {
			if (grantResult[0]) {
				loadContacts();
				contactsItem.setChecked(!contactsItem.isChecked());
				MessageSettings.setPrivacyAuthFriend(context,
						contactsItem.isChecked());
				adapter.notifyDataSetChanged();
			}
			return true;
		}

		return true;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.act_group_set;
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position,
			long id) {
		// The position indexes items directly, so the order set up in buildItems decides which
		// action runs.
		GroupSetItem item = items.get(position);
		GroupSetItem.OnItemAction action = item.listener;
		action.onAction();
	}

}
