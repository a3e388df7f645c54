/*
 * Lets the user pick friends to invite into a home, identified by homeInfo read from the saved
 * state, and then submits them. Setup in initListeners builds the search bar and the selection
 * strip. It then loads the home's current members, followed by the friend list, which loads
 * whether or not the member request succeeds. Friends already in existingMembers show disabled
 * checkboxes and ignore taps; other taps add or remove them in selectedContacts and refresh the
 * label, list and strip. Submitting sends the joined account ids through one of two invite calls,
 * chosen by the caller's title, and on success posts an update intent on the event bus and closes.
 */
package com.valleren.zq.fragment;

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
import com.valleren.core.widget.fragment.AbsPersonListFragment;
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

/**
 * 邀请部落成员
 * 
 */
public class QJInfoGuestMemberInventFrag extends AbsPersonListFragment<CloudContact> {
	private TextView inviteNumView;// 选中的成员的人数
	private QJInfoRemoveSelectAdapter selectAdapter;
	private RecyclerView selectRecyclerView;

	protected int screenWidth;
	/**
	 * Friend list shown in the main list; it is replaced on each successful friend load and sorted
	 * in place by getDataList.
	 */
	protected ArrayList<CloudContact> contacts = new ArrayList<CloudContact>();
	/**
	 * Current home members, used only to look up account ids in isExistingMember; it is emptied
	 * and refilled on each successful member load.
	 */
	protected ArrayList<CloudContact> existingMembers = new ArrayList<CloudContact>();
	/**
	 * Contacts picked for invitation, in tap order; passed to the selection strip adapter and read
	 * by submitInvite.
	 */
	protected ArrayList<CloudContact> selectedContacts = new ArrayList<CloudContact>();

	protected AbsFilter filter;
	protected Comparator<CloudContact> contactComparator;
	/**
	 * Never changed in this class, so the member request always asks for page 1 and onSuccess
	 * takes the replacing branch.
	 */
	private int pageIndex = 1;
	private int pageSize = 101;
	private VirtualHomeInfo homeInfo;

	/** 加载数据 */
	private void loadData() {
		loadHomeMembers();
	}

	/**
	 * 查询部落成员
	 */
	private void loadHomeMembers() {
		// The friend list is loaded from both callbacks, so the friend list appears even when the
		// member request fails.
		VirtualHomeApi.getHomeMembers(homeInfo.getId(), pageIndex, pageSize,
				new HttpCallback() {
					@Override
					public void onFailure(Object t, HTTPException e) {
						// 成员加载失败时仍然加载好友列表
						loadFriendList();
					}

					@Override
					public void onSuccess(Object t, String response) {
						// parsed is null only on a JSON error, and then existingMembers keeps its
						// previous content.
						ArrayList<VirtualHomeMember> parsed = parseMembers(response);
						if (parsed != null) {
							if (pageIndex > 1) {
								existingMembers.addAll(parsed);
							} else {
								existingMembers.clear();
								existingMembers.addAll(parsed);
							}
						}
						// Runs after the member result is stored, so existingMembers is up to date
						// when the friend rows bind.
						loadFriendList();
					}

				});
	}

	/**
	 * <p>
	 * 加载数据之前获取页面跳转传递过来的参数
	 * </p>
	 * 
	 * @param savedInstanceState
	 */
	@Override
	protected void initData(Bundle savedInstanceState) {
		// With no saved state, filter and homeInfo stay null; homeInfo is then dereferenced later
		// in loadHomeMembers and submitInvite.
		if (savedInstanceState != null) {
			this.filter = (AbsFilter) savedInstanceState
					.getSerializable("ARG_FILTER");
			// 获取部落信息
			homeInfo = (VirtualHomeInfo) savedInstanceState
					.getSerializable("homeInfo");
		}
		screenWidth = ScreenUtil.getScreenWidth(activity);
		initComparator();
	}

	private void initComparator() {
		// adapter may not exist yet at this point; when it does, it is pointed at contacts.
		if (adapter != null) {
			adapter.setItems(contacts);
		}
		// Puts contacts whose top char is A–Z before all others and orders by char value within
		// each group. Example: B vs # fails the inner test and returns -1, so B comes first; # vs
		// $ passes both tests and compares by char.
		contactComparator = new Comparator<CloudContact>() {
			@Override
			public int compare(CloudContact c1, CloudContact c2) {
				int result = 0;

				if (c1.getTopChar() >= 'A' && c1.getTopChar() <= 'Z'
						|| c2.getTopChar() < 'A' || c2.getTopChar() > 'Z') {
					if (c2.getTopChar() >= 'A' && c2.getTopChar() <= 'Z'
							|| c1.getTopChar() < 'A' || c1.getTopChar() > 'Z') {
						if (c1.getTopChar() > c2.getTopChar()) {
							result = 1;
						} else if (c1.getTopChar() < c2.getTopChar()) {
							result = -1;
						}
					} else {
						result = -1;
					}
				} else {
					result = 1;
				}

				return result;
			}
		};
	}

	@Override
	protected ArrayList<CloudContact> getDataList() {
		// Filters and re-sorts contacts in place on every call, including each keystroke in the
		// search box through onTextChanged.
		filterAndSort(contacts);
		return contacts;
	}

	@Override
	protected void onModelSelected(AbsModel model) {
		final CloudContact contact = (CloudContact) model;

		toggleSelection(contact);
	}

	/**
	 * 点击菜单选择action方法
	 * 
	 * @param contact
	 */
	protected void toggleSelection(CloudContact contact) {
		boolean selected = false;
		long uid = contact.getAccountId();
		// Taps on existing members change nothing and skip the refresh below.
		if (isExistingMember(uid)) {
			// 已经存在于成员列表内的，不再进行判断操作
			return;
		} else {
			// 过滤点击选择的选项
			for (int i = 0; i < selectedContacts.size(); i++) {
				if (selectedContacts.get(i).getAccountId() == uid) {
					selected = true;
					break;
				}
			}
			if (selected) {
				selectedContacts.remove(contact);
			} else {
				if (selectedContacts.size() >= Integer.MAX_VALUE
						&& allowMoreMembers()) {
					new DialogBuilder.Builder(activity)
							.setMessage("讨论组成员最多20人，若需要容纳更多成员请创建社群")
							.setCancelable(true).create().show();
				} else {
					selectedContacts.add(contact);
				}
			}

			// Refreshes the invite label, the main list's checkboxes and the selection strip.
			initViews();
		}

	}

	protected boolean allowMoreMembers() {
		return true;
	}

	/**
	 * 初始化标题栏
	 * 
	 * @param topbar
	 */
	@Override
	protected void initTopbar(Topbar topbar) {
		topbar.setup("", true, false, true);
		topbar.setRightButton("完成", 4);
		topbar.setmListener(new Topbar.TopbarListener() {

			@Override
			public void onLeftClick(View btn) {
				// The left button submits the current selection.
				submitInvite();
			}

			@Override
			public void onMiddleClick(View btn) {
			}

			@Override
			public void onRightClick(View btn) {
				// Hides the keyboard opened from the search field (view 9002) before closing.
				inputMethodManager.hideSoftInputFromWindow(viewFinder.find(9002)
						.getWindowToken(), 0);
				closeActivity();
			}
		});
	}

	protected void initViews() {
		updateSelectedCount();
	}

	protected void updateSelectedCount() {
		// Example: three picks show 邀请 (3); none shows 邀请 alone.
		int size = selectedContacts.size();
		if (size == 0) {
			inviteNumView.setText("邀请");
		} else {
			inviteNumView.setText("邀请" + " (" + size + ")");
		}
		// 刷新数据
		adapter.notifyDataSetChanged();
		// Creates the strip adapter on first use, otherwise only notifies it.
		updateSelectAdapter();
	}

	private void submitInvite() {
		if (selectedContacts.size() == 0) {
			ToastUtil.show("请选择邀请对象");
		} else {
			StringBuffer invateId = new StringBuffer();

			// Collects account ids in selection order and joins them with StringUtil.join into the
			// single id string that both invite calls take.
			ArrayList<Long> accountIds = new ArrayList<Long>();
			for (int i = 0; i < selectedContacts.size(); i++) {
				accountIds.add(selectedContacts.get(i).getAccountId());
			}
			invateId.append(StringUtil.join(accountIds));
			final ArrayList<Object> recourseInviteUids = new ArrayList<Object>();
			recourseInviteUids.addAll(selectedContacts);
			showLoading();

			// Titles 1 and 2 use inviteMembers directly, and any other title goes through
			// applyInviteMembers; getTitle must not return null here.
			if (homeInfo.getHomePerson().getTitle().equals("1")
					|| homeInfo.getHomePerson().getTitle().equals("2")) {
				VirtualHomeApi.inviteMembers(homeInfo.getId(), invateId.toString(),
						"", new HttpCallback() {

							@Override
							public void onFailure(Object t,
									HTTPException e) {
								hideLoading();
								showToast("网络异常");
							}
							@Override
							public void onSuccess(Object t, String response) {
								hideLoading();
								try {
									JSONObject json = new JSONObject(response);
									// optBoolean yields false for a missing field, so such a reply
									// shows msg instead of closing.
									boolean ok = json.optBoolean("ok");
									String resultMsg = json
											.optString("msg");
									if (ok) {
										// 通知刷新成员列表
										Intent intent = new Intent(
												"com.valleren.action.updata.qc_member");
										// Listeners on mEventBus receive this intent and refresh
										// their member list; the screen closes only on this path.
										mEventBus.post(intent);
										closeActivity();
									} else {
										showToast(resultMsg);
									}
								} catch (Exception e) {
									// A body that is not JSON is reported the same way as a
									// network failure.
									showToast("网络异常");
								}
							}
						});
			} else {
				// Same reply handling as the branch above, including the update intent and close
				// on success.
				VirtualHomeApi.applyInviteMembers(homeInfo.getId(),
						invateId.toString(), new HttpCallback() {

							@Override
							public void onFailure(Object t,
									HTTPException e) {
								hideLoading();
								showToast("网络异常");
							}
							@Override
							public void onSuccess(Object t, String response) {
								hideLoading();
								try {
									JSONObject json = new JSONObject(response);
									boolean ok = json.optBoolean("ok");
									String resultMsg = json
											.optString("msg");
									if (ok) {
										// 通知刷新成员列表
										Intent intent = new Intent(
												"com.valleren.action.updata.qc_member");
										mEventBus.post(intent);
										closeActivity();
									} else {
										showToast(resultMsg);
									}
								} catch (Exception e) {
									showToast("网络异常");
								}
							}
						});
			}

		}
	}

	public ArrayList<String> getIndexLetters() {
		return null;
	}

	public boolean filterAndSort(ArrayList list) {
		if (filter != null)
			filter.doFilter(list);
		// Uses contactComparator, so A–Z initials come first; filter runs before the sort only
		// when one was restored in initData.
		Collections.sort(list, contactComparator);
		return false;
	}

	@Override
	public boolean bindPairTextView(PersonViewHolder holder, CloudContact c1,
			CloudContact c2, TextView textView) {
		return false;
	}

	@Override
	public boolean bindCheckBox(PersonViewHolder holder, CloudContact c,
			CheckBox checkBox) {
		// Every row shows a checkbox; existing members get a disabled one with the non-selector
		// background, and their checked state is not set here.
		checkBox.setVisibility(View.VISIBLE);
		if (isExistingMember(c.getAccountId())) {
			checkBox.setEnabled(false);
			holder.getView(R.id.content_frame).setBackgroundResource(
					R.drawable.public_full_divider_blank_normal);
		} else {
			holder.getView(R.id.content_frame).setBackgroundResource(
					R.drawable.public_full_divider_blank_selector);
			checkBox.setEnabled(true);
			// contains matches by CloudContact.equals, not by account id.
			if (selectedContacts.contains(c)) {
				checkBox.setChecked(true);
			} else {
				checkBox.setChecked(false);
			}
		}
		return true;
	}

	@Override
	public boolean bindImageView(PersonViewHolder holder, CloudContact c,
			ImageView img) {
		return false;
	}

	@Override
	public boolean bindImageActions(PersonViewHolder holder, CloudContact c,
			ImageView imgAction) {
		return false;
	}

	@Override
	public boolean bindTextView(PersonViewHolder holder, CloudContact c,
			TextView txt) {
		return false;
	}

	@Override
	protected void initListeners() {
		// Order matters: initInviteSearchBar sets inviteNumView and the recycler view, which
		// updateSelectedCount and updateSelectAdapter use later.
		initInviteSearchBar();
		showContentView();
		loadData();
	}

	/**
	 * 显示内容布局
	 */
	private void showContentView() {
		// Letters are built from contacts before loadData runs, so they reflect the list as it
		// stands at that moment.
		getSideBar().setVisibility(View.GONE);
		getSideBar()
				.setLetters(null,
						IndexUtil.buildIndex(contacts));
		// Detaches view 9006 from any current parent before making it visible.
		ViewGroup parent = ((ViewGroup) viewFinder.find(9006)
				.getParent());
		if (parent != null) {
			View viewfather = viewFinder.find(9006);
			((ViewGroup) viewfather.getParent()).removeView(viewfather);
		}
		viewFinder.find(9006).setVisibility(View.VISIBLE);
	}

	@Override
	protected int getHeaderCount() {
		return 0;
	}

	/**
	 * Linear scan by account id over existingMembers, run for every bound row and every tap.
	 */
	private boolean isExistingMember(long uid) {
		boolean exist = false;
		for (int i = 0; i < existingMembers.size(); i++) {
			if (existingMembers.get(i).getAccountId() == uid) {
				exist = true;
				break;
			}
		}
		return exist;
	}

	/**
	 * 获取好友列表
	 */
	private void loadFriendList() {
		PostApi.getFriendList(GroupApplication.getInstance().getAccountId(),
				new HttpCallback() {
					@Override
					public void onFailure(Object t, HTTPException e) {
						// On failure contacts keeps its previous content.
						hideLoading();
						dismissProgressDialog();
						showToast(getString(R.string.net_error));
					}

					@Override
					public void onSuccess(Object t, String response) {
						hideLoading();
						dismissProgressDialog();
						contacts.clear();
						// parseContacts returns a list on every path, empty on errors, so a bad
						// response clears the shown list.
						contacts.addAll(parseContacts(response));
						refreshSideBar();
					}

				});
	}

	private void initInviteSearchBar() {
		// Replaces whatever the 10000 container holds with the search bar layout, then registers
		// its parts under ids 9001–9003 so that other methods, such as onRightClick, can look them
		// up.
		viewFinder.findGroup(10000).removeAllViews();
		LayoutInflater.from(activity).inflate(
				R.layout.layout_info_remove_top_bar_with_logos,
				viewFinder.findGroup(10000));
		viewFinder.register(findView(R.id.group_search_rl), 9001);
		View rr = viewFinder.find(9001);
		viewFinder.register(rr.findViewById(R.id.EditText_Search), 9002);
		viewFinder.register(rr.findViewById(R.id.btn_del_search), 9003);
		final ImageView btnDel = (ImageView) viewFinder.findImageView(9003);
		final EditText etSearch = (EditText) viewFinder.findAs(9002,
				EditText.class);
		// 9004 is not registered in this method; if it resolves to null, only the filtering below
		// is skipped.
		final AbsListView listView = (AbsListView) viewFinder.findAs(
				9004, AbsListView.class);
		etSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int arg1, int arg2,
					int arg3) {
				// Calling getDataList here also filters and sorts contacts as a side effect before
				// the adapter filter runs.
				if (listView != null && adapter != null
						&& getDataList() != null) {
					adapter.getFilter().filter(s);
				}
				if (StringUtil.isEmpty(etSearch.getText()
						.toString())) {
					searchTextNotEmpty = false;
					// Resource 0 clears the delete icon while the field is empty.
					btnDel.setImageResource(0);
				} else {
					searchTextNotEmpty = true;
					btnDel.setImageResource(R.drawable.btn_del_search);
				}
				// searchTextNotEmpty must be set before updateSearchState reads the new state.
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
		btnDel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clearing the text fires onTextChanged, which resets the filter and the icon.
				etSearch.setText("");
			}
		});
		rr.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping anywhere on the bar row focuses the field and opens the keyboard.
				etSearch.requestFocus();
				inputMethodManager.showSoftInput(etSearch, 0);
			}
		});

		if (StringUtil.isEmpty(etSearch.getText().toString())) {
			btnDel.setImageResource(0);
		}
		inviteNumView = (TextView) findView(R.id.invite_num);
		selectRecyclerView = (RecyclerView) findView(R.id.rlv_selectView);
		LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(
				activity);
		// The selected contacts are shown as a horizontal strip.
		mLinearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		selectRecyclerView.setLayoutManager(mLinearLayoutManager);
		updateSelectAdapter();
	}

	private void updateSelectAdapter() {
		if (selectAdapter != null) {
			selectAdapter.notifyDataSetChanged();
		} else {
			// The adapter is given selectedContacts once; later changes only need
			// notifyDataSetChanged.
			selectAdapter = new QJInfoRemoveSelectAdapter(activity,
					selectedContacts);
			selectRecyclerView.setAdapter(selectAdapter);
		}

	}

	/**
	 * 联系人入包Cloud 处理
	 * 
	 * @param response
	 * @return
	 */
	private ArrayList<CloudContact> parseContacts(String response) {
		ArrayList<CloudContact> contacts = new ArrayList<CloudContact>();
		try {
			JSONObject jo = new JSONObject(response);
			boolean ok = jo.optBoolean("ok");
			String msg = jo.optString("msg");
			if (ok) {
				// A missing data object throws inside the try and ends in the catch.
				JSONArray ja = jo.optJSONObject("data").optJSONArray("list");
				if (ja != null && ja.length() > 0) {
					for (int i = 0; i < ja.length(); i++) {
						CloudContact cc = CloudContact.toCloudContact(ja
								.getJSONObject(i));
						// 过滤处理
						if (cc.getRelationFlag() == 4
								&& cc.getAccountId() != GroupApplication.getInstance()
										.getAccountId()) {
							contacts.add(cc);
						}
					}

				}
			} else {
				// With ok false the server message is shown and the empty list is returned.
				showToast(msg);
			}
		} catch (Exception e) {
			// Malformed JSON yields a new empty list, not the partly filled one. ok=false shows
			// msg and yields an empty list too.
			contacts = new ArrayList<CloudContact>();
		}

		return contacts;
	}

	private ArrayList<VirtualHomeMember> parseMembers(
			String response) {
		ArrayList<VirtualHomeMember> members = new ArrayList<VirtualHomeMember>();
		try {
			JSONObject jo = new JSONObject(response);
			boolean ok = jo.optBoolean("ok");
			String msg = jo.optString("msg");
			if (ok) {
				// As in parseContacts, a missing data object ends in the catch, here yielding
				// null.
				JSONArray ja = jo.optJSONObject("data").optJSONArray("list");
				if (ja != null && ja.length() > 0) {
					for (int i = 0; i < ja.length(); i++) {
						// Every entry in the list is kept, with no relation or self filtering.
						members.add(VirtualHomeMember.homePersonJson(ja
								.getJSONObject(i)));
					}

				}
			} else {
				showToast(msg);
			}
		} catch (Exception e) {
			// null on a parse error (the caller then keeps the current list), empty after a
			// failed ok flag. parseContacts returns an empty list in both cases.
			members = null;
		}

		return members;
	}

}
