/*
 * Lets the user pick friends either to create a new private group or, when a room id is supplied,
 * to invite them into that existing room. initParams reads the room id and filter. loadData then
 * fills contacts and, for an existing room, fetches its member list asynchronously into
 * roomMembers so those rows are locked. initData builds the search bar, which also looks up the
 * group name field and the invite counter used later. Row taps toggle selectedContacts under a
 * 20-contact cap, and the top bar's left button either creates the group and posts an invite
 * message or sends the invite, closing the screen on success.
 */
package com.valleren.zq.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.valleren.core.controller.ContactController;
import com.valleren.core.filter.AbsFilter;
import com.valleren.core.log.LogToast;
import com.valleren.core.model.AbsModel;
import com.valleren.core.model.CloudContact;
import com.valleren.core.widget.adapter.ViewHolder;
import com.valleren.core.widget.session.BaseApplication;
import com.valleren.core.widget.view.DialogBuilder;
import com.valleren.core.widget.view.Topbar;
import com.valleren.plugin.im.ImMessageManager;
import com.valleren.plugin.im.RoomApi;
import com.valleren.util.ActivityViewUtil;
import com.valleren.util.JsonUtils;
import com.valleren.util.PinyinUtil;
import com.valleren.util.StringUtil;
import com.valleren.zq.R;
import com.valleren.zq.api.GroupApi;
import com.valleren.zq.controller.VirtualHomeManager;
import com.valleren.zq.model.VirtualHomeInfo;
import com.valleren.zq.model.VirtualHomeMember;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import org.json.JSONObject;

public class SelectFriendToCreateTalkGroupAct extends
		AbsPersonListUsePullToRefreshListActivity {
	/**
	 * Read from the launch bundle and defaults to false.
	 */
	protected boolean directInvite = false;
	/**
	 * 0 means a new group is created; a positive id means contacts are invited into that room and
	 * the name field is hidden.
	 */
	protected long roomId;
	protected ArrayList<CloudContact> contacts = new ArrayList<CloudContact>();
	protected Comparator<CloudContact> contactComparator;
	protected AbsFilter filter;
	/**
	 * Holds the picks in tap order; createTalkGroup copies it before its network call.
	 */
	protected ArrayList<CloudContact> selectedContacts = new ArrayList<CloudContact>();

	/**
	 * Hands contacts to the adapter if one already exists. contactComparator must be set before
	 * getDataList sorts with it.
	 */
	private void initComparator() {
		if (this.adapter != null) {
			this.adapter.setList(this.contacts);
		}
		// Contacts whose first letter is A-Z come before all others; otherwise ordered by first letter
		this.contactComparator = new Comparator<CloudContact>() {
			public int compare(CloudContact lhs, CloudContact rhs) {
				if (lhs.getTopChar() >= 'A' && lhs.getTopChar() <= 'Z'
						&& (rhs.getTopChar() < 'A' || rhs.getTopChar() > 'Z')) {
					return -1;
				}
				if ((lhs.getTopChar() < 'A' || lhs.getTopChar() > 'Z')
						&& rhs.getTopChar() >= 'A' && rhs.getTopChar() <= 'Z') {
					return 1;
				}
				if (lhs.getTopChar() > rhs.getTopChar()) {
					return 1;
				}
				if (lhs.getTopChar() < rhs.getTopChar()) {
					return -1;
				}
				return 0;
			}

		};
	}

	/**
	 * Hides the letter sidebar but still builds its index. View 9006 is detached from whatever
	 * parent holds it and then made visible.
	 */
	private void refreshContactList() {

		getSideBar().setVisibility(View.GONE);
		getSideBar().setLetterIndex(null, PinyinUtil.getLetterIndexMap(this.contacts));
		View loadingView = this.controller.getView(9006);
		if (loadingView.getParent() != null) {
			((ViewGroup) loadingView.getParent()).removeView(loadingView);
		}
		this.controller.getView(9006).setVisibility(View.VISIBLE);
	}

	/**
	 * Replaces everything in view group 10000 with the inflated search bar. Its container, input
	 * and clear button are registered as views 9001, 9002 and 9003 for later lookups.
	 */
	private void initSearchBar() {
		this.controller.getViewGroup(10000).removeAllViews();
		LayoutInflater.from(this.context).inflate(
				R.layout.layout_search_top_bar_with_logos,
				this.controller.getViewGroup(10000));
		this.controller.putView(this.findView(R.id.group_search_rl), 9001);

		View searchRl = this.controller.getView(9001);

		this.controller.putView(searchRl.findViewById(R.id.EditText_Search), 9002);
		this.controller.putView(searchRl.findViewById(R.id.btn_del_search_parent),
				9003);

		final View clear = this.controller.getView(9003);

		final EditText EditText_Search = this.controller.getView(9002,
				EditText.class);
		final AbsListView listView = this.controller
				.getView(9004, AbsListView.class);

		EditText_Search.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				// Filtering runs only when list view 9004, the adapter and the data all exist.
				// hasSearchText and the clear button follow the field's emptiness on every change.
				if ((listView != null) && (adapter != null)
						&& (getDataList() != null)) {
					adapter.getFilter().filter(s);
				}
				if (StringUtil.isEmpty(EditText_Search.getText().toString())) {
					hasSearchText = false;
					clear.setVisibility(View.INVISIBLE);
				} else {
					hasSearchText = true;
					clear.setVisibility(View.VISIBLE);
				}
				updateSearchState();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		clear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Emptying the text fires onTextChanged again, which hides this button and filters
				// with the empty text.
				EditText_Search.setText("");
			}
		});

		searchRl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EditText_Search.requestFocus();
				inputMethodManager.showSoftInput(EditText_Search, 0);
			}
		});

		if (StringUtil.isEmpty(EditText_Search.getText().toString())) {
			clear.setVisibility(View.INVISIBLE);
		}

		// nameEdit and inviteCountView are assigned only here, so initData must run before any
		// selection change or submit uses them.
		nameEdit = (EditText) findView(R.id.quan_name_et);
		inviteCountView = (TextView) findView(R.id.invite_num);

		View quan_name_frame = findView(R.id.quan_name_frame);

		// The name field is shown only when creating a group, that is when roomId is 0 or less.
		if (roomId > 0) {
			quan_name_frame.setVisibility(View.GONE);
		} else {
			quan_name_frame.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onItemSelected(AbsModel obj) {
		toggleContact((CloudContact) obj);
	}

	/**
	 * Room members are ignored. A contact already selected is removed. Otherwise, with 20 or more
	 * picks, a dialog refuses the add; for example, a 21st tap shows the dialog and the list stays
	 * at 20. On every path except the member case, onSelectionChanged runs afterwards.
	 */
	protected void toggleContact(CloudContact contact) {
		long accountId = contact.getAccountId();

		if (isMember(accountId)) {
			return;
		}

		boolean ifExist = false;

		for (int i = 0; i < this.selectedContacts.size(); i++) {
			CloudContact temContact = this.selectedContacts.get(i);
			if (temContact.getAccountId() == contact.getAccountId()) {
				ifExist = true;
				break;
			}
		}
		if (ifExist) {
			this.selectedContacts.remove(contact);
		} else if (selectedContacts.size() >= 20 && canAddMore()) {
			new DialogBuilder.Builder(context)
					.setMessage("讨论组成员最多20人，若需要容纳更多成员请创建社群").setCancelable(true).create()
					.show();
		} else {
			this.selectedContacts.add(contact);
		}

		onSelectionChanged();

	}

	/**
	 * The 20-contact check in toggleContact needs this to be true; an override returning false
	 * lets adds go past 20.
	 */
	protected boolean canAddMore() {
		return true;
	}

	protected void onSelectionChanged() {
		updateInviteCount();
	}

	/**
	 * Example: 12 picks give the label, a space, "(" and then "12". The label and " (" take
	 * indices 0 to 3, so the span from 4 to 4+2 colours just the digits.
	 */
	protected void updateInviteCount() {
		int selectedCount = selectedContacts.size();

		if (selectedCount == 0) {
			inviteCountView.setText("邀请");
		} else {
			String cStr = selectedCount + "";
			SpannableString span = new SpannableString("邀请 " + "(" + cStr + ")");
			int size = cStr.length();
			span.setSpan(new ForegroundColorSpan(0xffffa225), 4, 4 + size,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			inviteCountView.setText(span);
		}

		// Redraws the rows so their checkboxes match the new selection.
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void initParams(Bundle bundle) {
		// roomId has to be read before loadData, which checks it to decide whether to fetch
		// members.
		if (bundle != null) {
			directInvite = bundle.getBoolean("ARG_IS_DIRECTLY_INVITE", false);
			roomId = bundle.getLong("ARG_ROOM_ID", 0l);
			filter = (AbsFilter) bundle.getSerializable("ARG_FILTER");
		}
		loadData();
		initComparator();
	}

	protected void loadData() {
		HashMap<Long, CloudContact> groupContactsMap = ContactController
				.filterGroupContacts(BaseApplication.getInstance(),
						BaseApplication.getInstance().getAccountId());

		// contacts is replaced only when the controller returns a map; a null map keeps the old
		// entries.
		if (groupContactsMap != null) {
			this.contacts.clear();
			contacts.addAll(groupContactsMap.values());
		}
		userRole = ActivityViewUtil.getScreenWidth(this);

		// The member list arrives asynchronously. Until onLoaded runs, roomMembers is empty and no
		// row is locked; on failure it stays that way.
		if (roomId > 0) {
			VirtualHomeManager.getInstance(
					BaseApplication.getInstance().getAccountId()).getInfo(
					roomId, new VirtualHomeManager.VirtualHomeCallback() {

						@Override
						public void onLoaded(VirtualHomeInfo info) {
							roomMembers = info.getMemberList();
						}

						@Override
						public void onFailure() {

						}
					});
		}
	}

	@Override
	protected void initTopbar(Topbar topBar) {
		topBar.setTitleFlags("私聊设置", true, false, true);
		topBar.setIconRes(R.drawable.topbar_icon_save, 4);
		topBar.setmListener(new Topbar.OnTopbarClickListener() {

			@Override
			public void onLeftClick(View view) {
				// The save icon submits: roomId 0 creates a group, anything else invites.
				if (roomId == 0) {
					createTalkGroup();
				} else {
					inviteMembers();
				}
			}

			@Override
			public void onRightClick(View view) {
				// Hides the search field's keyboard and closes without submitting anything.
				inputMethodManager.hideSoftInputFromWindow(controller
						.getView(9002).getWindowToken(), 0);
				finish();
			}

			@Override
			public void onRight2Click(View view) {
			}

		});

	}

	protected int userRole;
	protected ArrayList<VirtualHomeMember> roomMembers = new ArrayList<VirtualHomeMember>();

	/**
	 * Linear scan by account id over the loaded room members; returns false for every contact
	 * while roomMembers is empty.
	 */
	private boolean isMember(long accountId) {
		boolean isMember = false;
		for (int i = 0; i < roomMembers.size(); i++) {
			VirtualHomeMember member = roomMembers.get(i);
			if (member.getAccountId() == accountId) {
				isMember = true;
				break;
			}
		}
		return isMember;
	}

	/**
	 * Always claims the checkbox. Room members get a disabled box and a non-selector background.
	 * Others get the selector background and a check mark from selectedContacts.contains, which
	 * relies on CloudContact equality.
	 */
	public boolean bindCheckBox(ViewHolder holder, CloudContact obj,
			CheckBox checkBox) {

		checkBox.setVisibility(View.VISIBLE);
		
		if(isMember(obj.getAccountId())){
			checkBox.setEnabled(false);
			holder.findView(R.id.content_frame).setBackgroundResource(
					R.drawable.public_full_divider_blank_normal);
		} else {
			holder.findView(R.id.content_frame).setBackgroundResource(
					R.drawable.public_full_divider_blank_selector);
			checkBox.setEnabled(true);
			if (this.selectedContacts.contains(obj)) {
				checkBox.setChecked(true);
			} else {
				checkBox.setChecked(false);
			}
		}
		return true;
	}

	public boolean bindImage(ViewHolder holder, CloudContact obj,
			ImageView imageView) {
		return false;
	}

	public boolean bindLabel(ViewHolder holder, CloudContact obj,
			TextView textView) {
		return false;
	}

	public boolean bindSectionHeader(ViewHolder holder, CloudContact obj,
			CloudContact previous, TextView textView) {
		return false;
	}

	private EditText nameEdit;
	private TextView inviteCountView;

	private void inviteMembers() {
		// An empty selection shows a toast and sends nothing.
		if (selectedContacts.size() == 0) {
			LogToast.showToast("请选择邀请对象");
			return;
		}

		// The selected account ids are gathered in tap order and joined by
		// StringUtil.joinWithComma for the request.
		ArrayList<Long> memberIds = new ArrayList<Long>();

		for (int i = 0; i < selectedContacts.size(); i++) {
			memberIds.add(selectedContacts.get(i).getAccountId());
		}

		final String memberIdsStr = StringUtil.joinWithComma(memberIds);
		showWaiting();

		GroupApi.addHomeGuest(roomId, memberIdsStr,
				new RoomApi.ResponseCallback() {
					@Override
					public void onSuccess(Object target, JSONObject obj) {
						// Success is handled 1500 ms later on the UI thread through
						// inviteCountView: the dialog closes, the room's members are refreshed and
						// the screen finishes.
						inviteCountView.postDelayed(new Runnable() {
							public void run() {
								dismissLoadingDialog();
								LogToast.showToast("邀请成功");
								VirtualHomeManager.getInstance(
										BaseApplication.getInstance()
												.getAccountId()).refreshMembers(
										roomId, true);
								finish();
							}
						}, 1500);
					}

					@Override
					public void onFailure(Object target, String reason) {
						// On failure the screen stays open with the selection intact, so the user
						// can try again.
						dismissLoadingDialog();
						LogToast.showToast(reason);
					}
				});
	}

	private void createTalkGroup() {
		// Needs at least one contact and then a non-empty group name; each missing input gets its
		// own toast.
		if (selectedContacts.size() == 0) {
			LogToast.showToast("请选择邀请对象");
			return;
		}

		String cricleName = nameEdit.getText().toString();

		if (TextUtils.isEmpty(cricleName)) {
			LogToast.showToast("请输入圈子名称");
			return;
		}

		ArrayList<Long> memberIds = new ArrayList<Long>();
		for (int i = 0; i < selectedContacts.size(); i++) {
			memberIds.add(selectedContacts.get(i).getAccountId());
		}
		final String memberIdsStr = StringUtil.joinWithComma(memberIds);
		// Snapshot of the picks for the callback, so later changes to selectedContacts do not
		// alter the invite message.
		final ArrayList<CloudContact> as = new ArrayList<CloudContact>();
		as.addAll(selectedContacts);
		final String name = cricleName;
		showLoadingDialog("正在创建私聊");
		GroupApi.createHome(name, "", "", 0, "", 0, 1, memberIdsStr, "",
				new RoomApi.ResponseCallback() {
					@Override
					public void onSuccess(Object target, JSONObject object) {
						// On success the invite message is sent before the dialog closes and the
						// screen finishes.
						LogToast.showToast(context, "创建成功");

						sendInviteMessage(object, as);
						dismissLoadingDialog();
						finish();
					}

					@Override
					public void onFailure(Object target, String reason) {
						dismissLoadingDialog();
						LogToast.showToast(context, "" + reason);
					}
				});

	}

	private void sendInviteMessage(JSONObject object,
			ArrayList<CloudContact> members) {
		// Reads the new group's creation time, id and name from the server response.
		long time = JsonUtils.getTypedJsonValue(object, "createTime",
				Long.class);
		long groupId = JsonUtils.getTypedJsonValue(object, "id", Long.class);
		String groupName = JsonUtils.getTypedJsonValue(object, "name",
				String.class);
		long accountId = BaseApplication.getInstance().getAccountId();
		BaseApplication.getInstance().getAccountName();

		// Example: contacts named A and B build "A、B、", and the trailing separator is then trimmed
		// to "A、B".
		String members1 = "";
		try {
			for (int i = 0; i < members.size(); i++) {
				members1 += members.get(i).getName() + "、";
			}
			members1 = StringUtil.trimTrailingSeparator(members1, "、");
		} catch (Exception e) {
			e.printStackTrace();
		}

		String content = "邀请" + members1 + "加入[" + groupName + "]私聊圈子";
		// The message is posted to the new group with the server's creation time as its timestamp.
		if (ImMessageManager.hasGroupMessage(context, 0, groupId)
				|| accountId == BaseApplication.getInstance().getAccountId()) {
			ImMessageManager.sendGroupMessage(context, groupId, content, time);
		}
	}

	public boolean bindImageAlt(ViewHolder holder, CloudContact obj,
			ImageView imageAlt) {
		return false;
	}

	@Override
	public boolean interceptTailImage(ViewHolder holder, AbsModel obj,
			ImageView imageAlt) {
		return bindImageAlt(holder, (CloudContact) obj, imageAlt);
	}

	@Override
	public boolean interceptText(ViewHolder holder, AbsModel obj,
			TextView textView) {
		return bindLabel(holder, (CloudContact) obj, textView);
	}

	@Override
	public boolean interceptCheckBox(ViewHolder holder, AbsModel obj,
			CheckBox checkBox) {
		return bindCheckBox(holder, (CloudContact) obj, checkBox);
	}

	@Override
	public boolean interceptImage(ViewHolder holder, AbsModel obj, ImageView imageView) {
		return bindImage(holder, (CloudContact) obj, imageView);
	}

	@Override
	public boolean interceptSectionText(ViewHolder holder, AbsModel obj,
			AbsModel previous, TextView textView) {
		return bindSectionHeader(holder, (CloudContact) obj,
				(CloudContact) previous, textView);
	}

	@Override
	protected ArrayList<CloudContact> getDataList() {
		// Every call filters and sorts contacts in place and returns the same instance.
		interceptDataChange(contacts);
		return contacts;
	}

	@Override
	public boolean interceptDataChange(ArrayList list) {
		// Filters only when a filter was passed in, then sorts with contactComparator; unlike the
		// contact picker, this returns false.
		if (this.filter != null) {
			this.filter.doFilter(list);
		}
		Collections.sort(list, this.contactComparator);
		return false;
	}

	@Override
	protected void initData() {
		// The search bar is built first because it sets up nameEdit and inviteCountView;
		// refreshContactList then sets up the sidebar and view 9006.
		initSearchBar();
		refreshContactList();
	}

}
