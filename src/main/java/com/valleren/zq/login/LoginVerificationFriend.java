/*
 * Runs the friend-verification login step: the user picks friends from a grid loaded for the
 * mobile number, and the picks are sent to the server. initViews sets up an empty grid, starts
 * loading friends, then binds the topbar and listeners; onFriendsLoaded refills contacts and
 * refreshes the grid. Checked states live in the adapter, and selectedContacts is rebuilt from
 * them after each change. On success the account is saved with the carried mobile, password and
 * json and the main screen opens. Failure codes -1 and -2 from the load, and -1 from the submit,
 * open LoginVerificationFriendFailure.
 */
package com.valleren.zq.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;

import com.valleren.core.config.ServerConfig;
import com.valleren.core.http.HTTPException;
import com.valleren.core.http.HttpCallbackAdapter;
import com.valleren.core.log.LogToast;
import com.valleren.core.model.CloudContact;
import com.valleren.core.model.Contact;
import com.valleren.core.widget.activity.AbsBaseFragmentActivity;
import com.valleren.core.widget.view.NoScrollGridView;
import com.valleren.core.widget.view.Topbar;
import com.valleren.plugin.contact.LogoTab;
import com.valleren.util.ImageUrls;
import com.valleren.util.StringUtil;
import com.valleren.zq.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录_好友验证
 * */
public class LoginVerificationFriend extends AbsBaseFragmentActivity {
	public Topbar topbar;
	public LinearLayout selectLayout;
	public LinearLayout selectContainer;
	public Button submitButton;
	public NoScrollGridView gridView;
	/**
	 * Replaced by a new list on each friends reply; setupGrid hands the new list to the adapter.
	 */
	protected ArrayList<CloudContact> contacts;
	/**
	 * Null until the first selection change, which is why both listeners check it for null.
	 */
	protected ArrayList<CloudContact> selectedContacts;
	private VerifiedFriendAdapter adapter;
	private View rootView;
	private String mobile = "";
	private String password = "";
	private String json = "";

	@Override
	protected void initParams(Bundle parms) {
		if (parms != null) {
			mobile = parms.getString("mobile");
			password = parms.getString("password");
			json = parms.getString("json");
		}
		if (StringUtil.isEmpty(mobile)) {
			showToast("参数异常");
			finish();
		}
	}

	@Override
	protected void initViews(View rootView) {
		this.rootView = rootView;
		topbar = (Topbar) findView(R.id.topbar);
		selectLayout = (LinearLayout) findView(R.id.ll_select);
		selectContainer = (LinearLayout) findView(R.id.selectView_layout);
		submitButton = (Button) findView(R.id.btn_goon);
		gridView = (NoScrollGridView) findView(R.id.gridView);
		contacts = new ArrayList<CloudContact>();
		setupGrid();
		loadFriends();
		setupTopbar();
		bindListeners();
	}


	private void bindListeners() {
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View viewSource) {
				// Together with the three-item cap in the grid listener, submission is allowed
				// only once three friends are selected.
				if (selectedContacts != null && selectedContacts.size() >= 3) {
					submitFriends();
				} else {
					showToast("选择好友数不足");
				}
			}
		});
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long ignoreId) {
				ArrayList<CloudContact> contactList = (ArrayList<CloudContact>) adapter
						.getItems();
				// A tapped friend that is already checked is unchecked. Otherwise it is checked
				// unless three are already selected: with 0, 1 or 2 selected the tap checks it,
				// and with 3 it shows a toast and returns without refreshing.
				if (adapter.getCheckedStates().containsKey(
						contactList.get(position).getId())
						&& adapter.getCheckedStates().get(
						contactList.get(position).getId())) {
					adapter.setContactChecked(contactList.get(position), false);
				} else {
					if (selectedContacts != null && selectedContacts.size() > 2) {
						showToast("最多选择三个");
						return;
					} else {
						adapter.setContactChecked(contactList.get(position),
								true);
					}
				}
				// The selection is rebuilt from the adapter's checked states after every change,
				// and then the avatar row is redrawn (both in refreshSelectedViews).
				refreshSelectedViews();
			}
		});
	}

	private void setupTopbar() {
		topbar.setTitle("好友验证");
		topbar.setmListener(new Topbar.OnTopbarClickListener() {
			@Override
			public void onRightClick(View v) {
				finish();
			}

			@Override
			public void onRight2Click(View v) {

			}

			@Override
			public void onLeftClick(View v) {
			}
		});
	}

	private void loadFriends() {
		AccountLoginApi.checkFriend(mobile, new HttpCallbackAdapter() {

			@Override
			public void onFailure(Object object, HTTPException e) {
				// On failure the grid stays empty and the screen stays open.
				dismissLoadingDialogIfShown();
				LogToast.showNetError(context);
			}

			@Override
			public void onSuccess(Object object, String s) {
				dismissLoadingDialogIfShown();
				onFriendsLoaded(s);
			}
		});

	}

	private void setupGrid() {
		// Creates the adapter once; later calls only swap in the current contacts list and notify
		// the grid.
		if (adapter == null) {
			adapter = new VerifiedFriendAdapter(context);
			adapter.setItems(contacts);
			gridView.setAdapter(adapter);
		} else {
			adapter.setItems(contacts);
			adapter.notifyDataSetChanged();
		}
	}

	private String buildSelectedIds() {
		String selectIds = "";
		if (selectedContacts == null || selectedContacts.size() == 0) {
			return selectIds;
		} else {
			String tmpIds = "";
			// Each id gets a leading comma, so ids 5, 9 and 12 build ",5,9,12" before
			// StringUtil.removeLeadingComma is applied. A null or empty selection returns ""
			// instead.
			for (int i = 0; i < selectedContacts.size(); i++) {
				tmpIds += ("," + selectedContacts.get(i).getId());
			}
			selectIds = StringUtil.removeLeadingComma(tmpIds);
		}
		return selectIds;
	}

	private void submitFriends() {
		showWaiting();
		AccountLoginApi.checkFriendDo(context, mobile, buildSelectedIds(),
				new HttpCallbackAdapter() {
					@Override
					public void onFailure(Object object, HTTPException e) {
						dismissLoadingDialogIfShown();
						LogToast.showNetError(context);
					}

					@Override
					public void onSuccess(Object object, String s) {
						dismissLoadingDialogIfShown();
						onVerifyResult(s);
					}
				});
	}

	private LogoTab createLogoTab(CloudContact contact) {
		// Wraps the cloud contact in a Contact, with null as the second argument, and builds a
		// LogoTab from it with the 44, 44 arguments.
		Contact ttanContact = new Contact(contact, null);
		return new LogoTab(context, ttanContact, 44, 44);
	}

	protected void refreshSelectedViews() {
		selectedContacts = getSelectedContacts();
		selectContainer.removeAllViews();

		for (int i = 0; i < selectedContacts.size(); i++) {
			final CloudContact contact = selectedContacts.get(i);
			if (contact == null || contact.getId() <= 0) {
				continue;
			}
			LogoTab logoTab = createLogoTab(contact);
			logoTab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Tapping an avatar unchecks that friend and rebuilds the row, the same as
					// unchecking it in the grid.
					adapter.setContactChecked(contact, false);
					refreshSelectedViews();
				}
			});
			selectContainer.addView(logoTab);
		}
	}

	/**
	 * 获得选择的联系人
	 * 
	 * @return
	 */
	public ArrayList<CloudContact> getSelectedContacts() {
		// Walks contacts in list order, so the result follows grid order rather than tap order.
		// With no contacts it returns an empty list, never null.
		ArrayList<CloudContact> selectContacts = new ArrayList<CloudContact>();
		if (contacts == null || contacts.size() == 0) {
			return selectContacts;
		}
		for (int i = 0; i < contacts.size(); i++) {
			if (adapter.getCheckedStates().containsKey(
					contacts.get(i).getAccountId())
					&& adapter.getCheckedStates().get(
							contacts.get(i).getAccountId())) {
				selectContacts.add(contacts.get(i));
			}
		}
		return selectContacts;
	}

	public void onFriendsLoaded(String jsonString) {
		try {
			JSONObject json = new JSONObject(jsonString);
			long code = json.optLong("code");
			boolean ok = json.optBoolean("ok");
			String msg = json.optString("msg");
			// contacts is reset before ok is checked, so a failed reply also clears the list; the
			// screen then finishes.
			contacts = new ArrayList<CloudContact>();

			if (ok) {

				JSONObject data = json.optJSONObject("data");
				JSONArray jsonArray = data.optJSONArray("personList");
				if (jsonArray != null && jsonArray.length() >= 0) {
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject person = jsonArray.getJSONObject(i);
						CloudContact contact = new CloudContact();
						// The server's "aid" becomes the contact id, which the grid listener uses
						// as its checked-state key.
						contact.setId(person.optLong("aid"));

						contact.setName(person.optString("name"));
						contact.setLogo(ImageUrls.resolveUrl(
								person.optString("logo"), ServerConfig.currentDomain));
						contact.setRemark(person.optString("remark"));
						contacts.add(contact);
					}
				}
				setupGrid();
			} else {
				// Code -1 opens the failure page with isFriendEnough false and -2 opens it with
				// true. Any other failure only shows msg, and every failure closes this screen.
				if (code == -1) {
					openFailurePage(false);
				} else if (code == -2) {
					openFailurePage(true);
				} else {
					showToast(msg);
				}
				// 关闭当前页面
				finish();
			}
		} catch (Exception e) {

		}
	}

	public void onVerifyResult(String jsonString) {
		try {
			JSONObject json = new JSONObject(jsonString);
			long code = json.optLong("code");
			boolean ok = json.optBoolean("ok");
			String msg = json.optString("msg");
			if (ok) {
				try {
					// If the stored json cannot be parsed, saving is skipped but the main screen
					// is still entered.
					AccountLoginApi.saveLoginAccount(context, mobile, password,
							new JSONObject(this.json), 0);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				AccountLoginApi.enterMainActDefault(context);
				finish();
			} else {
				// Only code -1 opens the failure page and closes this screen; -2 and other codes
				// show msg and keep the selection for another try.
				if (code == -1) {
					openFailurePage(false);
					finish();
				} else if (code == -2) {
					showToast(msg);
				} else {
					showToast(msg);
				}
			}
		} catch (Exception e) {

		}
	}

	private void openFailurePage(boolean isFriendEnough) {
		// Starts the page without finishing this one; each caller decides whether to finish.
		Intent intent = new Intent(context,
				LoginVerificationFriendFailure.class);
		intent.putExtra("mobile", mobile);
		intent.putExtra("isFriendEnough", isFriendEnough);
		startActivity(intent);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.act_login_verification_friend;
	}

}
