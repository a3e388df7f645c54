/*
 * An Android screen that lists the current account's fans and lets the user tick some of them and
 * invite them into a virtual home. On start, the fan list is fetched and parsed, and its ids are
 * joined into a string. A second request then uses that string to find which fans are already
 * members of the home. Those members are shown with a disabled checkbox and cannot be selected.
 * Every change to the selection updates the invite count label, the main list and a horizontal
 * strip of chosen contacts. The invite request then sends the selected account ids, and on success
 * an event is posted and the screen closes.
 */
package com.valleren.zq.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.valleren.core.filter.AbsFilter;
import com.valleren.core.http.HTTPException;
import com.valleren.core.http.HttpCallback;
import com.valleren.core.model.AbsModel;
import com.valleren.core.model.CloudContact;
import com.valleren.util.ToastUtil;
import com.valleren.core.widget.adapter.PersonViewHolder;
import com.valleren.core.widget.adapter.ViewHolder;
import com.valleren.core.widget.view.DialogBuilder;
import com.valleren.core.widget.view.Topbar;
import com.valleren.util.IndexUtil;
import com.valleren.util.ScreenUtil;
import com.valleren.util.StringUtil;
import com.valleren.zq.R;
import com.valleren.zq.api.PostApi;
import com.valleren.zq.api.VirtualHomeApi;
import com.valleren.zq.adapter.QJInfoRemoveSelectAdapter;
import com.valleren.zq.application.GroupApplication;
import com.valleren.zq.model.VirtualHomeInfo;
import com.valleren.zq.model.VirtualHomeMember;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONObject;

public class QJInfoFansMemberInventAct extends
		AbsPersonListUsePullToRefreshListActivity {
	/**
	 * Filled from the fan request and sorted in place by interceptDataChange each time getDataList
	 * runs.
	 */
	protected ArrayList<CloudContact> fans = new ArrayList<CloudContact>();
	/**
	 * Fans already in the home, found by account id; it stays empty if the membership request
	 * fails, so every fan stays selectable.
	 */
	protected ArrayList<CloudContact> existingMembers = new ArrayList<CloudContact>();
	/**
	 * The same list object is handed to the selection strip adapter, so changes show once that
	 * adapter is notified.
	 */
	protected ArrayList<CloudContact> selectedContacts = new ArrayList<CloudContact>();
	protected Comparator<CloudContact> contactComparator;
	protected AbsFilter contactFilter;
	protected int screenWidth;
	private TextView inviteNumView; // 邀请人数
	private RecyclerView selectRecyclerView;
	private QJInfoRemoveSelectAdapter selectAdapter;
	private VirtualHomeInfo homeInfo;
	/**
	 * Comma-joined fan ids sent to the membership request; left empty when there are no fans,
	 * which skips that request.
	 */
	private String memberIds = "";// 粉丝id

	@Override
	protected void initParams(Bundle savedInstanceState) {
		// Only a restored bundle supplies the filter and home info here.
		if (savedInstanceState != null) {
			this.contactFilter = (AbsFilter) savedInstanceState
					.getSerializable("ARG_FILTER");
			this.homeInfo = (VirtualHomeInfo) savedInstanceState
					.getSerializable("homeInfo");

		}
		this.screenWidth = ScreenUtil.getScreenWidth(this);
		// Must run before any sort, because interceptDataChange passes contactComparator to
		// Collections.sort.
		initComparator();
	}

	@Override
	protected void onItemSelected(AbsModel model) {
		toggleSelection((CloudContact) model);
	}

	/**
	 * Existing members are ignored outright. Otherwise a contact whose account id is already
	 * selected is removed, and any other contact is added.
	 */
	protected void toggleSelection(CloudContact item) {
		long memberId = item.getAccountId();
		if (isExistingMember(memberId)) {
			return;
		}
		boolean selected = false;
		for (int i = 0; i < selectedContacts.size(); i++) {
			if (selectedContacts.get(i).getAccountId() == memberId) {
				selected = true;
				break;
			}
		}
		if (selected) {
			selectedContacts.remove(item);
		} else if (selectedContacts.size() >= Integer.MAX_VALUE
				&& hasMemberLimit()) {
			new DialogBuilder.Builder(context)
					.setMessage("讨论组成员最多20人，若需要容纳更多成员请创建社群")
					.setCancelable(true).create().show();
		} else {
			selectedContacts.add(item);
		}
		// Runs on every path except the existing-member early return, so the count label and both
		// lists are refreshed.
		onSelectionChanged();
	}

	/**
	 * 选择变化
	 */
	protected void onSelectionChanged() {
		updateInviteCount();
	}

	/**
	 * 是否限制成员人数
	 * 
	 * @return
	 */
	protected boolean hasMemberLimit() {
		return true;
	}

	@Override
	protected void initTopbar(Topbar top) {
		top.setup("邀请", true, false, true);
		top.setRightButton("完成", 4);
		top.setmListener(new Topbar.TopbarListener() {
			@Override
			public void onMiddleClick(View v) {
			}

			@Override
			public void onLeftClick(View v) {
				// In this listener the left button sends the invite.
				submitInvite();
			}

			@Override
			public void onRightClick(View v) {
				// The search field registered under key 9002 in setupSearchBar loses the soft
				// keyboard before the screen closes.
				inputMethodManager.hideSoftInputFromWindow(viewManager.getView(9002)
						.getWindowToken(), 0);
				finish();
			}
		});
	}

	/**
	 * 绑定控件 for checkbox
	 */
	public boolean bindCheckBox(PersonViewHolder holder, CloudContact item,
			CheckBox cb) {
		{
			// check boxes
			cb.setVisibility(View.VISIBLE);
			// Members cannot be toggled, so their row gets the non-selector background and a
			// disabled box. Other rows reflect selectedContacts through equals via contains.
			if (isExistingMember(item.getAccountId())) {
				// item is already a member skip
				cb.setEnabled(false);
				holder.getView(R.id.content_frame).setBackgroundResource(
						R.drawable.public_full_divider_blank_normal);
			} else {
				holder.getView(R.id.content_frame).setBackgroundResource(
						R.drawable.public_full_divider_blank_selector);
				cb.setEnabled(true);
				if (selectedContacts.contains(item)) {
					cb.setChecked(true);
				} else {
					cb.setChecked(false);
				}
			}
		}
		// This is the only bind hook here that returns true; the image, text, trailing-image and
		// pair-text hooks all return false.
		return true;
	}
	/**
	 * 绑定控件
	 */
	public boolean bindContactImage(PersonViewHolder holder, CloudContact item,
									ImageView iv) {
		return false;
	}

	public boolean bindContactText(PersonViewHolder holder, CloudContact item,
			TextView tv) {
		return false;
	}

	public boolean bindTrailingImage(PersonViewHolder holder, CloudContact item,
			ImageView iv) {
		return false;
	}

	public boolean bindContactPairText(PersonViewHolder holder,
			CloudContact item, CloudContact item2, TextView tv) {
		return false;
	}

	@Override
	public boolean interceptCheckBox(ViewHolder holder, AbsModel item,
			CheckBox cb) {
		// Each intercept wraps the generic holder in a PersonViewHolder and casts the model to
		// CloudContact before delegating to the matching bind hook.
		return bindCheckBox(new PersonViewHolder(holder), (CloudContact) item, cb);
	}

	@Override
	public boolean interceptImage(ViewHolder holder, AbsModel item,
			ImageView iv) {
		return bindContactImage(new PersonViewHolder(holder), (CloudContact) item, iv);
	}

	@Override
	public boolean interceptSectionText(ViewHolder holder, AbsModel item,
			AbsModel item2, TextView tv) {
		return bindContactPairText(new PersonViewHolder(holder), (CloudContact) item,
				(CloudContact) item2, tv);
	}

	@Override
	public boolean interceptTailImage(ViewHolder holder, AbsModel item,
			ImageView iv) {
		return bindTrailingImage(new PersonViewHolder(holder), (CloudContact) item, iv);
	}

	@Override
	public boolean interceptText(ViewHolder holder, AbsModel item,
			TextView tv) {
		return bindContactText(new PersonViewHolder(holder), (CloudContact) item, tv);
	}

	/**
	 * 固定成组，整理通讯录， A-Z放在前面，#放在最后面
	 */
	@Override
	public boolean interceptDataChange(ArrayList data) {
		// Filtering runs before sorting, so only the entries that survive are ordered.
		if (this.contactFilter != null)
			this.contactFilter.doFilter(data);

		// Collections.sort is stable, so contacts with the same top character keep their relative
		// order.
		Collections.sort(data, this.contactComparator);
		return false;
	}

	@Override
	protected ArrayList<CloudContact> getDataList() {
		// Every call re-filters and re-sorts fans in place, including the call made on each
		// keystroke in the search field.
		this.interceptDataChange(this.fans);
		return this.fans;
	}

	@Override
	protected void initData() {
		// The search bar setup creates inviteNumView and the selection strip, and
		// onSelectionChanged needs both, so it must come last.
		setupSearchBar();
		setupListView();
		loadFansData();
		onSelectionChanged(); // trigger refresh
	}

	// ------------------------------------------------------------
	// 搜索栏
	// ------------------------------------------------------------
	private void setupSearchBar() {
		// The container under key 10000 is cleared and refilled with the search header layout. Its
		// views are then registered under keys 9001 to 9003 for later lookup.
		this.viewManager.getViewGroup(10000)
				.removeAllViews();
		LayoutInflater.from(this.context).inflate(
				R.layout.layout_info_remove_top_bar_with_logos,
				this.viewManager.getViewGroup(10000));
		this.viewManager.putView(findView(R.id.group_search_rl),
				9001);
		final View searchBar = this.viewManager.getView(9001);
		this.viewManager.putView(searchBar.findViewById(R.id.EditText_Search),
				9002);

		this.viewManager
				.putView(searchBar.findViewById(R.id.btn_del_search),
						9003);
		final ImageView clearButton = this.viewManager.getImageView(9003);
		final EditText searchEdit = this.viewManager.getViewAs(
				9002, EditText.class);
		final AbsListView listView = this.viewManager.getViewAs(
				9004, AbsListView.class);
		searchEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				// Filter
				if (listView != null) {
					// Search text is handed to the list adapter's filter. The clear button image
					// is set only while text is present.
					if (adapter != null && getDataList() != null) {
						adapter.getFilter().filter(s);
					}

				}

				// UI
				if (!StringUtil.isEmpty(searchEdit.getText()
						.toString())) {

					hasSearchText = true;
					clearButton.setImageResource(R.drawable.btn_del_search);

				} else {
					hasSearchText = false;
					clearButton.setImageResource(0);
				}
				updateSearchState();
			}

		});

		clearButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Setting empty text fires onTextChanged again, which clears the filter and hides
				// the clear icon.
				searchEdit.setText("");
			}
		});

		searchBar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				searchEdit.requestFocus();
				inputMethodManager.showSoftInput(
						searchEdit, 0);
			}
		});

		if (StringUtil.isEmpty(searchEdit.getText().toString())) {
			clearButton.setImageResource(0);
		}

		inviteNumView = (TextView) findView(R.id.invite_num);
		selectRecyclerView = (RecyclerView) findView(R.id.rlv_selectView);
		LinearLayoutManager layoutManager = new LinearLayoutManager(context);
		layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		selectRecyclerView.setLayoutManager(layoutManager);
		refreshSelectAdapter();
	}

	/**
	 * Builds the strip adapter only once, on the first call; later calls just notify it.
	 */
	private void refreshSelectAdapter() {
		if (selectAdapter != null) {
			selectAdapter.notifyDataSetChanged();
		} else {
			selectAdapter = new QJInfoRemoveSelectAdapter(
					context, selectedContacts);
			selectRecyclerView.setAdapter(selectAdapter);
		}
	}

	// ------------------------------------------------------------
	// internal
	// ------------------------------------------------------------
	private void setupListView() {
		// The alphabet side bar is hidden, yet it is still given index letters built from fans.
		getSideBar().setVisibility(View.GONE);
		getSideBar().setIndexData(null,
				IndexUtil.getIndexLetters(fans));
		View searchFrame = viewManager.getView(9006);
		// The frame under key 9006 is detached from any current parent before it is made visible.
		if (searchFrame.getParent() != null) {
			((ViewGroup) searchFrame.getParent()).removeView(searchFrame);
		}
		viewManager
				.getView(9006)
				.setVisibility(View.VISIBLE);
	}

	// ------------------------------------------------------------
	// Invite contacts
	// ------------------------------------------------------------
	protected void updateInviteCount() {
		// For example, no selection shows the bare label, and three selections show the label
		// followed by " (3)".
		int inviteCount = selectedContacts.size();
		if (inviteCount == 0) {
			inviteNumView.setText("邀请");
		} else {
			inviteNumView.setText("邀请" + " (" + inviteCount + ")");
		}

		// Notifying the main adapter redraws the checkboxes after a toggle.
		adapter.notifyDataSetChanged();
		refreshSelectAdapter();
	}

	/**
	 * 加载粉丝列表
	 */
	private void loadFansData() {
		requestFansList();
	}

	private void requestFansList() {
		PostApi.getFansList(
				GroupApplication.getInstance().getAccountId(), new HttpCallback() {

					@Override
					public void onFailure(Object domain, HTTPException e) {
						// On failure the fan list keeps its previous contents and a network error
						// toast is shown.
						hideLoadingView();
						stopRefresh();
						showToast(QJInfoFansMemberInventAct.this
								.getString(R.string.net_error));
					}

					@Override
					public void onSuccess(Object domain, String data) {
						hideLoadingView();
						stopRefresh();

						// The list is cleared and refilled rather than replaced, so the adapter
						// keeps referring to the same fans object.
						fans.clear();
						fans.addAll(parseFansList(data));
						if (fans != null && fans.size() > 0) {
							memberIds = "";
							for (int i = 0; i < fans.size(); i++) {
								// Each id is prepended. For ids 3 and 7 the loop builds "3," and
								// then "7,3,", and the result is passed to
								// StringUtil.removeLastChar.
								memberIds = fans.get(i).getId() + "," + memberIds;
							}
							memberIds = StringUtil.removeLastChar(memberIds);
						}
						refreshList();
						// Membership is only looked up after fans have loaded, because it needs
						// memberIds.
						if (StringUtil.isNotEmpty(memberIds))
							loadExistingMembers();
					}

				});

	}

	private void loadExistingMembers() {
		// Uses homeInfo, which is set only when initParams receives a saved bundle.
		VirtualHomeApi.getHomeMembers(memberIds, homeInfo.getId(),
				new HttpCallback() {

					@Override
					public void onFailure(Object domain, HTTPException e) {
					}

					@Override
					public void onSuccess(Object domain, String data) {
						existingMembers.clear();
						existingMembers.addAll(parseMemberList(data));
						// A list refresh rebinds the checkboxes so the newly known members appear
						// disabled.
						refreshList();
					}

				});

	}

	private void initComparator() {
		// When an adapter already exists, it is pointed at fans.
		if (adapter != null)
			adapter.setData(fans);

		// Upper-case A–Z top characters sort before all others, and ties are broken by character
		// value. For example, 'B' vs '#' gives -1, so B comes first, and 'C' vs 'A' gives 1.
		this.contactComparator = new Comparator<CloudContact>() {
			@Override
			public int compare(CloudContact lhs, CloudContact rhs) {
				int c = 0;
				if ((lhs.getTopChar() >= 'A' && lhs.getTopChar() <= 'Z')
						&& (rhs.getTopChar() < 'A' || rhs.getTopChar() > 'Z')) {
					c = -1;
				} else if ((rhs.getTopChar() >= 'A' && rhs.getTopChar() <= 'Z')
						&& (lhs.getTopChar() < 'A' || lhs.getTopChar() > 'Z')) {
					c = 1;
				} else {
					if (lhs.getTopChar() > rhs.getTopChar())
						c = 1;
					else if (lhs.getTopChar() == rhs.getTopChar())
						c = 0;
					else
						c = -1;
				}

				return c;
			}


		};
	}

	/**
	 * Linear scan by account id, so its cost grows with the member count on each call.
	 */
	private boolean isExistingMember(long accountId) {
		boolean isExistingMember = false;
		for (int i = 0; i < existingMembers.size(); i++) {
			if (existingMembers.get(i).getAccountId() == accountId) {
				isExistingMember = true;
				break;
			}
		}
		return isExistingMember;
	}

	private void submitInvite() {
		// With nothing selected, only a toast is shown and no request is sent.
		if (selectedContacts.size() == 0) {
			ToastUtil.show("请选择邀请对象");
			return;
		} else {
			final ArrayList<Long> accountIds = new ArrayList<Long>();
			for (int i = 0; i < selectedContacts.size(); i++) {
				accountIds.add(selectedContacts.get(i).getAccountId());
			}
			// Only account ids are sent, joined by StringUtil.join in selection order.
			String accountId = StringUtil.join(accountIds);
			final ArrayList toContacts = new ArrayList();
			toContacts.addAll(selectedContacts);
			showLoading();
			VirtualHomeApi.inviteMembers(homeInfo.getId(), accountId,
					new HttpCallback() {
						@Override
						public void onFailure(Object domain, HTTPException e) {
							hideLoadingView();
							showToast("网络异常");
						}

						@Override
						public void onSuccess(Object domain, String data) {
							hideLoadingView();
							try {
								JSONObject json = new JSONObject(data);
								boolean ok = json.optBoolean("ok");
								String msg = json.optString("msg");
								int code = json.optInt("code");

								// On success an update intent goes out on the event bus before
								// finishing. On failure the server message is shown, and the
								// screen still closes when code is positive.
								if (ok) {
									Intent intent = new Intent(
											"com.valleren.action.updata.qc_member");
									eventBus.post(intent);
									finish();
								} else {
									showToast(msg);
									if (code > 0) {
										finish();
									}
								}

							} catch (Exception e) {
								// Unparseable responses are shown as a network error, and the
								// screen stays open.
								showToast("网络异常");
							}
						}
					});
		}
	}

	// ------------------------------------------------------------
	// DATA
	// ------------------------------------------------------------
	private ArrayList<CloudContact> parseFansList(String data) {

		ArrayList<CloudContact> mUserList = new ArrayList<CloudContact>();
		try {
			JSONObject jsonObject = new JSONObject(data);
			boolean ok = jsonObject.optBoolean("ok");
			String msg = jsonObject.optString("msg");
			if (ok) {
				JSONObject resultJson = jsonObject.optJSONObject("data");
				JSONArray jsonList = resultJson.optJSONArray("list");
				if (jsonList != null && jsonList.length() > 0) {

					for (int i = 0; i < jsonList.length(); i++) {
						CloudContact contact = CloudContact.toCloudContact(jsonList
								.getJSONObject(i));
						// Only entries with relation flag 4 are kept, and the signed-in account
						// itself is skipped.
						if (contact.getRelationFlag() == 4
								&& contact.getAccountId() != GroupApplication
								.getInstance().getAccountId()) {
							mUserList.add(contact);
						}
					}
				}
			} else {
				// When ok is false, the server message is shown and an empty list is returned.
				showToast(msg);
			}

		} catch (Exception e) {
			// Any parse error yields an empty list.
			mUserList = new ArrayList<CloudContact>();
		}

		return mUserList;
	}

	private ArrayList<VirtualHomeMember> parseMemberList(String data) {
		ArrayList<VirtualHomeMember> mUserList = new ArrayList<VirtualHomeMember>();
		try {
			JSONObject jsonObject = new JSONObject(data);
			boolean ok = jsonObject.optBoolean("ok");
			String msg = jsonObject.optString("msg");
			if (ok) {
				JSONObject resultJson = jsonObject.optJSONObject("data");
				JSONArray jsonList = resultJson.optJSONArray("list");
				if (jsonList != null && jsonList.length() > 0) {
					for (int i = 0; i < jsonList.length(); i++) {
						VirtualHomeMember processContact = VirtualHomeMember
								.homePersonJson(jsonList.getJSONObject(i));
						// Only entries with status 1 count as existing members.
						if (processContact.getStatus() == 1)
							mUserList.add(processContact);

					}

				}

			} else {
				// Any non-ok response or parse error leaves existingMembers empty after the
				// caller's clear.
				showToast(msg);
			}

		} catch (Exception e) {
			// As with fans, a parse error yields an empty list.
			mUserList = new ArrayList<VirtualHomeMember>();
		}

		return mUserList;
	}


}
