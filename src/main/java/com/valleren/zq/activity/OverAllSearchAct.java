/*
 * Runs the combined search screen. Contacts are loaded once on a background thread, and each
 * change of the search text searches the area held in the base class's searchArea. Contacts, chat
 * records and group records are matched locally through ImSearchUtils. Groups and dynamics come
 * from network calls whose results return to the main thread as handler messages. Each section
 * fills a SearchScrollView with a header count and a shortened list, and a tap either opens one
 * item or calls openSearchResult after setting searchArea to that section's code.
 */
package com.valleren.zq.activity;

import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.valleren.core.controller.ContactController;
import com.valleren.core.http.HTTPException;
import com.valleren.core.http.HttpCallback;
import com.valleren.core.log.LogToast;
import com.valleren.core.model.CloudContact;
import com.valleren.core.model.Contact;
import com.valleren.core.widget.session.BaseApplication;
import com.valleren.plugin.im.ImIntents;
import com.valleren.plugin.im.RoomApi;
import com.valleren.util.StringUtil;
import com.valleren.zq.R;
import com.valleren.zq.adapter.ContactListAdapter;
import com.valleren.zq.adapter.GroupItemAdapter;
import com.valleren.zq.adapter.GroupSearchAdapter;
import com.valleren.zq.api.GroupApi;
import com.valleren.zq.model.GroupDynamic;
import com.valleren.zq.model.GroupModel;
import com.valleren.zq.util.ImSearchUtils;
import com.valleren.zq.view.SearchScrollView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OverAllSearchAct extends OverAllSearchBaseAct {

	private static final String TAG = OverAllSearchAct.class.getSimpleName();

	/**
	 * One list view per result section; clearResults empties all eight, and the show and search
	 * methods below fill them.
	 */
	private SearchScrollView joinedListView;
	private SearchScrollView notJoinedListView;
	private SearchScrollView contactListView;
	private SearchScrollView sedimentListView;
	private SearchScrollView collectListView;
	private SearchScrollView singleChatListView;
	private SearchScrollView groupRecordListView;
	private SearchScrollView groupChatListView;
	private RelativeLayout noDataLayout;

	/**
	 * Set by showGroups: joinedGroups comes from a local search on searchWords, and
	 * notJoinedGroups is the server list with the joined ones removed.
	 */
	ArrayList<GroupModel> notJoinedGroups;
	ArrayList<GroupModel> joinedGroups;
	/**
	 * Sorted list of all loaded contacts. After onContactsLoaded it is never null, because an
	 * empty list replaces a null or empty result.
	 */
	private ArrayList<Contact> contacts;
	/**
	 * Local chat-record matches for the current words; the click listener reads it again to get
	 * the room id of the tapped row.
	 */
	private ArrayList<GroupModel> chatRecordGroups;
	/**
	 * Written from the network callback in searchDynamics before message 10002 is posted, since
	 * that message carries no object.
	 */
	private ArrayList<GroupDynamic> dynamics;

	/**
	 * Rebuilt by showGroupRecords on every search. Its entry count is used for the section
	 * header.
	 */
	private Map<Long, ArrayList<GroupModel>> groupRecordMap;

	/**
	 * contactAdapter is created once in onContactsLoaded. The two record adapters are built on
	 * first use with the search words of that moment and are reused afterwards.
	 */
	private ContactListAdapter contactAdapter;
	private GroupSearchAdapter chatRecordAdapter;
	private GroupSearchAdapter groupRecordAdapter;

	/**
	 * 打开搜索结果页
	 */
	private void openSearchResult(ArrayList<GroupDynamic> dynamics,
								  ArrayList<GroupModel> groups,
								  ArrayList<GroupModel> groupChatGroups,
								  ArrayList<GroupModel> singleChatGroups,
								  boolean isSearchIngroup){
		// The current searchArea and searchWords go along with whichever lists the caller passes,
		// and the other lists stay null. Contact data is always read from contactAdapter, so it
		// must exist, which means message 10001 has already been handled. The last flag is true
		// only from the joined-groups section.
		Intent intent = new Intent(context, SearchResultAct.class);
		intent.putExtra("search_area", searchArea);
		intent.putExtra("search_words", searchWords);
		intent.putExtra("group_data_jionedornot", isSearchIngroup);
		intent.putExtra("contact_data", contactAdapter.getContacts());
		intent.putExtra("group_data", groups);
		intent.putExtra("group_chat_data", groupChatGroups);
		intent.putExtra("single_chat_data", singleChatGroups);
		intent.putExtra("dynamic_data", dynamics);
		startActivity(intent);
	}

	@Override
	protected void startLoading() {
		// The dialog stays up until message 10001 reaches the handler, which dismisses it. The
		// base class calls this at the end of its initViews.
		showWaiting();
		new Thread() {
			@Override
			public void run() {
				loadContacts();
			}
		}.start();
	}

	@Override
	protected void initViews(View v) {
		// super must run first because it binds the search bar and buttons and starts loading. The
		// loaded contacts only reach onContactsLoaded through the main-thread handler, so the
		// fields assigned here are set before then.
		super.initViews(v);
		joinedListView = (SearchScrollView) findView(R.id.group_listview_joined);
		notJoinedListView = (SearchScrollView) findView(R.id.group_listview_not_joined);
		contactListView = (SearchScrollView) findView(R.id.contact_listview);
		sedimentListView = (SearchScrollView) findView(R.id.sediment_listview);
		groupRecordListView = (SearchScrollView) findView(R.id.group_record_listview);
		singleChatListView = (SearchScrollView) findView(R.id.single_chat_record_listview);
		groupChatListView = (SearchScrollView) findView(R.id.group_chat_record_listview);
		collectListView = (SearchScrollView) findView(R.id.collect_listview);
		noDataLayout = (RelativeLayout) findView(R.id.rl_no_data);
	}

	@Override
	protected void initWidgets() {

	}

	@Override
	protected void onContactsLoaded(Message msg) {
		// Handles message 10001 on the main thread.
		dismissLoadingDialog();
		contacts = (ArrayList<Contact>) msg.obj;
		if (contacts != null && !contacts.isEmpty()) {
			contacts = ContactController.sortContacts(contacts);
		} else {
			contacts = new ArrayList<Contact>();
		}
		// On later loads only the adapter's full list is replaced, so the filter and click setup
		// stay tied to the same adapter.
		if (contactAdapter == null)
			contactAdapter = new ContactListAdapter(context, contacts);
		contactAdapter.setAllContacts(contacts);
		LogToast.logError(TAG, "getContactSuc");
	}

	@Override
	protected void performSearch(String word, int type) {
		//重置显示
		showWaiting();
		deleteSearchView.setVisibility(View.VISIBLE);
		btnContainer.setVisibility(View.GONE);
		//进行数据的请求
		switch(type) {
			//全部 group  sediment  chatRecord   groupRecord....全部查询
			case 0:
				// The dynamics and group requests are started first. Their results arrive later
				// through the handler, while contacts, chat records and group records are filled
				// during this call.
				searchDynamics(word);
				showContactResults(word);
				searchGroups(word);
				showChatRecords();
				showGroupRecords();
				break;
			//群信息
			case 6:
				searchGroups(word);
				break;
			//沉淀区
			case 7:
				searchDynamics(word);
				break;
			//群记录
			case 8:
				showGroupRecords();
				break;
			//单聊天记录
			case 9:
				showChatRecords();
				break;
			default:
				break;
		}
	}

	@Override
	protected void clearResults() {
		joinedListView.clearViews();
		notJoinedListView.clearViews();
		contactListView.clearViews();
		sedimentListView.clearViews();
		singleChatListView.clearViews();
		groupRecordListView.clearViews();
		groupChatListView.clearViews();
		collectListView.clearViews();
	}

	@Override
	protected void onLoadFailed() {
	}

	@Override
	protected void onDynamicsLoaded(Message msg) {
	}

	@Override
	protected void showGroups(ArrayList<GroupModel> groups) {
		//群信息的查询和显示
		//群信息包括（已加入的和未加入的）
		//groups为查出的所有的和当前搜索值有关的群信息
		joinedGroups = ImSearchUtils.searchChatGroupModels(searchWords);
		noDataLayout.setVisibility(View.GONE);
		joinedListView.setVisibility(View.VISIBLE);
		notJoinedListView.setVisibility(View.VISIBLE);
		//群信息模块的数据显示
		if (groups != null && groups.size() > 0) {
			if (joinedGroups != null && joinedGroups.size() > 0) {
				final GroupItemAdapter adapter = new GroupItemAdapter(context);
				joinedListView.updateHeader("已加入的", joinedGroups.size(), searchArea);
				joinedListView.setAdapter(adapter);
				final ArrayList<GroupModel> shownJoined = ImSearchUtils.limitGroupModels(joinedGroups);
				adapter.setItems(shownJoined);
				adapter.notifyDataSetChanged();
				joinedListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// The list position counts header rows, so they are subtracted first. With
						// one header and three shown groups, position 4 gives index 3, which is
						// past the shown items and opens the full result page for area 6.
						position -= joinedListView.getHeaderViewsCount();
						if (position >= 0) {
							if (position <= (shownJoined.size() - 1)) {
								GroupModel g = shownJoined.get(position);
								ImIntents.openApplyGroupByType(context, g.getGroupId(), 2);
							} else {
								searchArea = 6;
								openSearchResult(null, ImSearchUtils.limitGroupModels(joinedGroups), null, null, true);
							}
						}
					}
				});
			}

			notJoinedGroups = new ArrayList<>();
			// removeAll drops, in place, every element of groups that equals a joined model, so
			// notJoinedGroups ends up as that same list object.
			if (joinedGroups != null) groups.removeAll(joinedGroups);
			notJoinedGroups = groups;

			if (notJoinedGroups.size() > 0) {
				final GroupItemAdapter adapter = new GroupItemAdapter(context);
				notJoinedListView.updateHeader("未加入的群", notJoinedGroups.size(), searchArea);
				notJoinedListView.setAdapter(adapter);
				final ArrayList<GroupModel> shownNotJoined = ImSearchUtils.limitGroupModels(notJoinedGroups);
				adapter.setItems(shownNotJoined);
				adapter.notifyDataSetChanged();
				LogToast.logError(TAG, "getGroupSuc list = " + notJoinedGroups.size());
				notJoinedListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// The same header offset applies; a row past the shown items opens the
						// result page with the full not-joined list.
						position -= notJoinedListView.getHeaderViewsCount();
						if (position >= 0) {
							if (position <= (shownNotJoined.size() - 1)) {
								GroupModel g = notJoinedGroups.get(position);
								ImIntents.openApplyGroupByType(context, g.getGroupId(), 2);
							} else {
								searchArea = 6;
								openSearchResult(null, notJoinedGroups, null, null, false);
							}
						}
					}
				});
			}
		} else {
			showNoData(true);
		}
	}

	@Override
	protected void resetSearch() {
		// setText(" ") fires the base text watcher. The trimmed text is empty, so the watcher also
		// resets area and words and clears the results.
		searchArea = 0;
		searchWords = "";
		typeView.setVisibility(View.GONE);
		searchEdit.setText(" ");
		deleteSearchView.setVisibility(View.GONE);
		btnContainer.setVisibility(View.VISIBLE);
		noDataLayout.setVisibility(View.GONE);
		clearResults();
	}

	@Override
	protected void selectSearchType(String hint, int area) {
		// Only the area is stored. The next text change searches it, and words already typed are
		// not searched again until then.
		typeView.setText(hint);
		typeView.setVisibility(View.VISIBLE);
		btnContainer.setVisibility(View.GONE);
		searchArea = area;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.act_over_all_search;
	}

	/**
	 * 查询联系人
	 * 只是在本地查询
	 *
	 * @param word
	 */
	private void showContactResults(String word) {
		// The search runs on the local contact list. Until message 10001 has been handled,
		// contactAdapter is null and the section gets no adapter or click listener.
		dismissLoadingDialogIfShown();
		contactListView.setVisibility(View.VISIBLE);
		noDataLayout.setVisibility(View.GONE);
		if (contactAdapter != null) {
			contactListView.setAdapter(contactAdapter);
			if (StringUtil.isEmpty(word)) {
				contactAdapter.setContacts(new ArrayList<Contact>());
			} else {
				contactListView.setAdapter(contactAdapter);
				contactAdapter.setAllContacts(contacts);
				contactAdapter.setNameSearchMode(true);
				// Each search resets the adapter's full list before filtering, so a new word does
				// not narrow the results of the previous one.
				contactAdapter.getFilter().filter(word);
				contactAdapter.notifyDataSetChanged();
			}
			contactListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The tapped position is not used: any contact row opens the result page for
					// area 1 with the adapter's current contacts.
					searchArea = 1;
					openSearchResult(null, null, null, null, false);
				}
			});
		}
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
			}
		}, 100);
		// Trims whatever the adapter now holds down to the shortened list used for display.
		refreshContactAdapter();
	}

	/**
	 * Returns at once when contacts have not loaded yet.
	 */
	private void refreshContactAdapter() {
		// 联系人尚未加载完成
		if (contactAdapter == null) {
			return;
		}
		ArrayList<Contact> contacts = contactAdapter.getContacts();
		contacts = ImSearchUtils.limitContacts(contacts);
		// limitContacts gives null for no contacts; the adapter needs a list.
		if (contacts == null) {
			contacts = new ArrayList<Contact>();
		}
		contactAdapter.setContacts(contacts);
		contactAdapter.notifyDataSetChanged();
	}

	private void searchGroups(String key) {
		//群聊的信息
		RoomApi.searchRoomByContext(context,key,0,"","",new HttpCallback() {

			@Override
			public void onSuccess(Object tag, String jsonStr) {
				ArrayList<GroupModel> groups = new ArrayList<>();
				try {
					JSONObject json = new JSONObject(jsonStr);
					boolean ok = json.optBoolean("ok");
					String msg = json.optString("msg");
					if (ok) {
						JSONObject data = json.optJSONObject("data");
						JSONArray array = data.optJSONArray("list");
						if (array != null && array.length() > 0) {
							JSONObject obj;
							for (int i = 0; i < array.length(); i++) {
								obj = array.getJSONObject(i);
								groups.add(new GroupModel(obj));
							}
						}
					}else {
						// The message is still posted with an empty list, so showGroups runs and
						// may show the no-data layout.
						showToast(msg);
					}
					handler.obtainMessage(10004, groups).sendToTarget();
				} catch (Exception e) {}
			}

			@Override
			public void onFailure(Object tag, HTTPException e) {
				handler.sendEmptyMessage(10005);
				showToast(getString(R.string.net_error));
			}
		});
	}

	private void showGroupRecords() {
		// Matches local IM messages against searchWords, grouped per room, and shows them in
		// groupChatListView.
		dismissLoadingDialogIfShown();
		groupChatListView.setVisibility(View.VISIBLE);
		noDataLayout.setVisibility(View.GONE);
		// The header shows the number of map entries. A tap on a shown room opens
		// SearchResultSeeMoreAct for that room. A tap past them opens the result page for area 2 with
		// the first model of each entry.
		groupRecordMap = ImSearchUtils.groupImMessagesByGroup(context, searchWords);
		if (groupRecordAdapter == null) {
			// Created once with the words of the first call, then reused with new items.
			groupRecordAdapter = new GroupSearchAdapter(context, 9, searchWords);
			groupRecordAdapter.setSearchMode(true);
		}

		if (groupRecordMap != null && groupRecordMap.size() > 0) {
			groupChatListView.updateHeader("群记录", groupRecordMap.size(), searchArea);
			groupChatListView.setAdapter(groupRecordAdapter);
			final ArrayList<GroupModel> firstModels = ImSearchUtils.firstGroupModels(groupRecordMap);
			final ArrayList<GroupModel> shownRecords = ImSearchUtils.limitGroupModels(firstModels);
			groupRecordAdapter.setItems(shownRecords);
			groupRecordAdapter.notifyDataSetChanged();

			groupChatListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					searchArea = 2;
					position -= groupChatListView.getHeaderViewsCount();
					if (position >= 0) {
						if (position <= (shownRecords.size() - 1)) {
							Intent intent = new Intent(context, SearchResultSeeMoreAct.class);
							intent.putExtra("search_words", searchWords);
							intent.putExtra("roomId", firstModels.get(position).getGroupId());
							startActivity(intent);
						} else {
							openSearchResult(null, null, firstModels, null, false);
						}
					}
				}
			});
		} else {
			showNoData(true);
		}
	}

	private void searchDynamics(String context) {
		showWaiting();
		// The parameter named context holds the search text and hides the field of that name. The
		// callbacks therefore reach the activity context through OverAllSearchAct.this.context.
		GroupApi.searchDynamics(context, 10, 0, new HttpCallback() {

			@Override
			public void onSuccess(Object tag, String jsonStr) {
				LogToast.logError(TAG, jsonStr);
				try {
					JSONObject obj = new JSONObject(jsonStr);
					// Only code 200 counts as success. Any other code, a JSON error or a network
					// failure posts 10003 and shows the errcode_deny toast.
					if (obj.optInt("code") == 200) {
						dynamics = (ArrayList<GroupDynamic>) GroupDynamic.newInstanceWithStr(jsonStr);
						handler.obtainMessage(10002).sendToTarget();
					} else {
						handler.obtainMessage(10003).sendToTarget();
						LogToast.showToast2(OverAllSearchAct.this.context,
								OverAllSearchAct.this.context.getResources()
										.getString(R.string.errcode_deny));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					handler.obtainMessage(10003).sendToTarget();
					LogToast.showToast2(OverAllSearchAct.this.context,
							OverAllSearchAct.this.context.getResources().getString(R.string.errcode_deny));
				}
			}

			@Override
			public void onFailure(Object tag, HTTPException e) {
				handler.obtainMessage(10003).sendToTarget();
				LogToast.showToast2(OverAllSearchAct.this.context,
						OverAllSearchAct.this.context.getResources()
								.getString(R.string.errcode_deny));
			}
		});

	}

	/**
	 * Runs on the thread started by startLoading and hands the result to the main thread as
	 * message 10001.
	 */
	private void loadContacts() {
		long accountId = BaseApplication.getInstance().getAccountId();
		// Group contacts for the signed-in account are loaded first and then turned into the flat
		// contact list.
		HashMap<Long, CloudContact> contactMap = ContactController.loadGroupContacts(context, accountId);
		ArrayList<Contact> contacts = ContactController.buildContactList(context,
				accountId, contactMap, true);
		// The list may be null; onContactsLoaded replaces null with an empty list.
		handler.obtainMessage(10001, contacts)
				.sendToTarget();
	}

	private void showChatRecords() {
		// Searches local one-to-one chat records for searchWords. The header shows the full match
		// count, and the list shows the shortened one.
		singleChatListView.setVisibility(View.VISIBLE);
		noDataLayout.setVisibility(View.GONE);
		dismissLoadingDialogIfShown();
		chatRecordGroups = ImSearchUtils.searchContactModels(context, searchWords);
		if (chatRecordAdapter == null) {
			chatRecordAdapter = new GroupSearchAdapter(context, 3, searchWords);
			chatRecordAdapter.setSearchMode(true);
		}
		if (chatRecordGroups != null && chatRecordGroups.size() > 0) {
			singleChatListView.updateHeader("聊天记录 ", chatRecordGroups.size(), searchArea);
			singleChatListView.setAdapter(chatRecordAdapter);
			final ArrayList<GroupModel> groups = ImSearchUtils.limitGroupModels(chatRecordGroups);
			chatRecordAdapter.setItems(groups);
			chatRecordAdapter.notifyDataSetChanged();
			singleChatListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					searchArea = 3;
					position -= singleChatListView.getHeaderViewsCount();
					// Only taps inside the shown rows react. The full record list for that row's
					// room is built and passed as single_chat_data for area 3. Unlike the other
					// sections, a row past the shown items does nothing.
					if (position >= 0 && position < groups.size()) {
						ArrayList<GroupModel> moreGroups = ImSearchUtils.buildGroupModels(context, searchWords, chatRecordGroups.get(position).getGroupId());
						openSearchResult(null, null, null, moreGroups, false);
					}
				}
			});
		} else {
			showNoData(true);
		}
	}

	private void showNoData(boolean b) {
		// During the area-0 search, which fills several sections, the no-data layout stays hidden,
		// so one empty section does not cover the others. Every caller passes true.
		if (searchArea != 0) {
			noDataLayout.setVisibility(b ? View.VISIBLE : View.GONE);
		}
	}
}
