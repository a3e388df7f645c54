/*
 * Shows the signed-in account's chat groups as a filterable, pull-to-refresh list backed by a
 * cursor over the conversation content URI. onCreateView creates a paused loader, then asks the
 * server for the room list. A worker thread waits for the fragment to be attached and pauses the
 * loader. It then stores every public, private and chat group under a fresh list version, purges
 * groups left on an older version, and resumes the loader on the UI thread so the list reloads.
 * The loader field and the synced and destroyed flags are shared between UI callbacks and that
 * worker thread.
 */
package com.valleren.zq.fragment;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.valleren.core.log.LogToast;
import com.valleren.core.model.TypedValue2;
import com.valleren.core.model.VariantHolder;
import com.valleren.core.widget.fragment.AbsBaseFragment;
import com.valleren.core.widget.session.BaseApplication;
import com.valleren.core.widget.view.CusHideTopView;
import com.valleren.core.widget.view.ListDialog;
import com.valleren.core.widget.view.Topbar;
import com.valleren.core.widget.view.TouchBlockableRelativeLayout;
import com.valleren.plugin.im.ChatGroup;
import com.valleren.plugin.im.ChatGroupManager;
import com.valleren.plugin.im.ConversationUris;
import com.valleren.plugin.im.ImIntents;
import com.valleren.plugin.im.ImMessageManager;
import com.valleren.plugin.im.RoomApi;
import com.valleren.plugin.pulltorefresh.library.PullToRefreshBase;
import com.valleren.plugin.pulltorefresh.library.PullToRefreshListView;
import com.valleren.plugin.sqlite.ServerPushMessageDbUtil;
import com.valleren.util.JsonUtils;
import com.valleren.util.StringUtil;
import com.valleren.zq.R;
import com.valleren.zq.api.ActivityNavigator;
import com.valleren.zq.api.AdapterRefreshObserver;
import com.valleren.zq.api.RecommendCache;
import com.valleren.zq.activity.GroupSearchList;
import com.valleren.zq.activity.MainActivity;
import com.valleren.zq.activity.SelectFriendToCreateTalkGroupAct;
import com.valleren.zq.adapter.GroupListCursorAdapter;
import com.valleren.zq.application.GroupApplication;
import com.valleren.zq.model.MyCursorLoaderV4;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves as its own loader callbacks and item click listener; the loader runs with id 0 and yields
 * Cursor rows that feed the adapter.
 */
public class GroupListFragment extends AbsBaseFragment implements
		LoaderManager.LoaderCallbacks, AdapterView.OnItemClickListener {

	private InputMethodManager inputMethodManager;

	private Topbar topbar;
	private EditText searchInput;
	private PullToRefreshListView listView;
	private TouchBlockableRelativeLayout container;
	private CusHideTopView hideTopView;
	private GroupListCursorAdapter adapter;

	private MyCursorLoaderV4 loader;
	/**
	 * Query parts are filled lazily by their getters on first use and then reused, so the loader
	 * and the adapter get identical values.
	 */
	private String whereClause;
	private String[] selectionArgs;
	private String sortOrder;
	/**
	 * Holds the group list version: first read from RoomApi, then replaced by each successful
	 * sync.
	 */
	private long syncTime = 0;
	/**
	 * Stays false until the first server answer (success or failure) is handled; refreshEmptyState
	 * uses it to keep an empty list hidden before that.
	 */
	private boolean synced = false;
	/**
	 * Volatile because the UI thread writes it while the polling worker thread in
	 * handleGroupListResponse reads it.
	 */
	private volatile boolean destroyed = false;
	private AdapterRefreshObserver observer;
	private long accountId;
	private View footerView;
	private View searchWrapper;

	@Override
	protected void initData(Bundle savedInstanceState) {
	}

	public void onCursorLoaded(Loader loader, Cursor cursor) {
		updateAdapter(cursor);
	}

	@Override
	protected void initView(View rootView) {
		listView = (PullToRefreshListView) mRootView
				.findViewById(R.id.list_view);
		container = (TouchBlockableRelativeLayout) mRootView
				.findViewById(R.id.container);
		footerView = LayoutInflater.from(mActivity).inflate(
				R.layout.layout_find_more_group_in_recommend_list_tail, null);
		footerView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mActivity, GroupSearchList.class);
				mActivity.startActivity(intent);
			}
		});
		initSearch();
		initListView();
		initTopbar();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fra_group_list;
	}

	@Override
	public void onViewReady() {
		mEventBus.register(this);
	}

	@Override
	public void onPreDestroy() {
		destroyed = true;
		mEventBus.unregister(this);
	}

	/**
	 * The new loader is paused before it is returned. It is resumed only in onCreateView when
	 * groups are already cached, or after a sync or a failed request.
	 */
	@Override
	public Loader onCreateLoader(int arg0, Bundle arg1) {
		String selection = getSelection();
		String selectionArgs[] = getSelectionArgs();
		String sortOrder = getSortOrder();
		loader = new MyCursorLoaderV4(mActivity,
				ConversationUris.getConversationUri(mActivity), null,
				selection, selectionArgs, sortOrder);
		loader.pause();
		return loader;
	}

	@Override
	public View onCreateView(LayoutInflater layoutInflater, ViewGroup parent,
			Bundle savedInstanceState) {
		super.onCreateView(layoutInflater, parent, savedInstanceState);
		destroyed = false;
		syncTime = RoomApi.getGroupListVersion(mActivity);
		accountId = BaseApplication.getInstance().getAccountId();
		// When no loader with id 0 exists yet, initLoader calls onCreateLoader synchronously, so
		// the loader field is set before the next lines use it.
		getLoaderManager().initLoader(0, null, this);

		Collection<ChatGroup> chatGroups = ChatGroupManager.getInstance().getGroupMap()
				.values();
		// If the in-memory group map already has entries, the cached rows are shown at once;
		// otherwise only the loading indicator is hidden and the list waits for the server.
		if (chatGroups.size() > 0) {
			loader.reload();
			loader.resume();
		} else {
			hideLoading();
		}
		// Must run here because it also obtains inputMethodManager, which the search click handler
		// and clearSearch use.
		initAndLoadGroups();
		registerObserver();
		return mRootView;
	}

	@Override
	public void onEventMainThread(Intent intent) {
		if (intent == null)
			return;

		String action = intent.getAction();
		// Each action is checked on its own, so one intent triggers at most the branch whose
		// string matches.
		if (action.equals("com.valleren.calendar.ACTION_KEYBACK_CANCLE_SEARCH")) {
			clearSearch();
		}
		if (action.equals("com.valleren.zq.ACTION_UPDATE_CHAT_GROUP_LIST")) {
			requestGroupList();
		}
		if (action.equals("com.valleren.help.action.update.group.info")) {
			if (null != adapter) {
				adapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onEventMainThread(TypedValue2 param) {
		if (param != null) {
			// Either of these two type codes only redraws the existing rows; no requery happens.
			if (param.getType() == 1000001
					|| param.getType() == 1000002) {
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		}
	}

	@Override
	public void onEventMainThread(VariantHolder param) {
		if (param == null)
			return;
		// Only a count of 105 rebuilds the topbar logo; other counts are ignored.
		if (param.getCount() == 105) {
			ActivityNavigator.setupTopbarLogo(mActivity, topbar);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Any exception while reading the row, such as a missing column, is caught and printed, so
		// a bad row makes the click do nothing.
		try {
			// The refreshable list counts its header views in position, so they are subtracted to
			// get the adapter index; with one header, position 3 maps to item 2.
			int j = position
					- ((ListView) listView.getRefreshableView())
							.getHeaderViewsCount();
			Object object = adapter.getItem(j);
			if (object instanceof Cursor) {
				Cursor ck = (Cursor) object;
				long groupId = ck.getLong(ck.getColumnIndexOrThrow("imgroupid"));
				ck.getString(ck.getColumnIndexOrThrow("imgroupname"));
				// A group type of 1 opens through openTalkByType; every other type opens as a
				// normal chat.
				if (ck.getInt(ck.getColumnIndex("imgrouptype")) == 1) {
					ImIntents.openTalkByType(mActivity, groupId, 0);
				} else {
					ImIntents.openChat(mActivity, groupId, 0);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onLoadFinished(Loader arg0, Object arg1) {
		onCursorLoaded(arg0, (Cursor) arg1);
	}

	@Override
	public void onLoaderReset(Loader arg0) {
		// Drops the adapter's cursor so no rows are read from a loader whose data is gone.
		adapter.changeCursor(null);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	protected void initSearch() {
		searchWrapper = mRootView.findViewById(R.id.search_wrapper);
		final View btnDelSearch = mRootView.findViewById(R.id.btn_del_search);
		View btnSearchParent = mRootView
				.findViewById(R.id.btn_del_search_parent);
		searchInput = (EditText) mRootView.findViewById(R.id.Text_Search);

		final AbsListView listview = (AbsListView) listView
				.getRefreshableView();
		// Each keystroke re-filters the adapter. It also tells the host MainActivity whether a
		// search is active and shows the delete button only while text is present.
		searchInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence charsequence, int start,
					int before, int count) {
				if (listview != null) {
					if (adapter != null) {
						adapter.getFilter().filter(charsequence);
					}
				}
				if (StringUtil.isEmpty(searchInput.getText().toString())) {
					((MainActivity) getActivity()).setSearchActive(false);
					btnDelSearch.setVisibility(View.INVISIBLE);

				} else {
					((MainActivity) getActivity()).setSearchActive(true);
					btnDelSearch.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int arg1, int arg2,
					int arg3) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		searchWrapper.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				searchInput.requestFocus();
				inputMethodManager.showSoftInput(searchInput, 0);
			}
		});
		// Sets the delete button's starting state, since the watcher runs only on later changes.
		if (StringUtil.isEmpty(searchInput.getText().toString())) {
			btnDelSearch.setVisibility(View.INVISIBLE);
		}
		btnSearchParent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Emptying the text fires onTextChanged, which clears the filter, hides the button
				// and marks search inactive.
				searchInput.setText("");
			}
		});

	}

	protected void initAndLoadGroups() {
		accountId = BaseApplication.getInstance().getAccountId();
		inputMethodManager = (InputMethodManager) mActivity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		requestGroupList();
	}

	/**
	 * Hides the keyboard before clearing the text; always reports the event as handled.
	 */
	protected boolean clearSearch() {
		inputMethodManager.hideSoftInputFromWindow(
				searchInput.getWindowToken(), 0);
		searchInput.setText("");
		return true;
	}

	private void requestGroupList() {

		// On success the parsing is handed to a worker thread. On failure the cached rows are
		// released by resuming the loader, the refresh indicator stops, and the first failure
		// marks synced so the empty state can show.
		RoomApi.getMyRoom(new RoomApi.ResponseCallback() {
			@Override
			public void onSuccess(Object tag, JSONObject json) {
				handleGroupListResponse(json);
			}

			@Override
			public void onFailure(Object tag, String msg) {
				loader.resume();
				finishLoading();
				LogToast.showToast3(mActivity, msg);
				listView.onRefreshComplete();
				if (!synced) {
					synced = true;
					refreshEmptyState();
				}
			}

		});

	}

	/**
	 * Covers three cases: rows present shows the list; no rows after a sync shows it empty; no
	 * rows before any sync keeps it invisible so a blank list doesn't flash before the server
	 * answers.
	 */
	private void refreshEmptyState() {

		if (null != adapter) {

			Cursor cursor = adapter.getCursor();
			if (cursor != null && cursor.getCount() != 0) {
				listView.setVisibility(View.VISIBLE);
				setListVisible(true);
			} else if (synced) {
				listView.setVisibility(View.VISIBLE);
				setListVisible(false);
			} else {
				listView.setVisibility(View.INVISIBLE);
			}
		}

	}

	/**
	 * Finds this account's group rows (mtype 0, roomType not 1) whose version differs from the new
	 * one and clears all local data for each. It then deletes rows whose version is lower than the
	 * new one.
	 */
	private void deleteStaleGroups(long groupListVersion) {

		Cursor cursor = mActivity.getContentResolver().query(
				ConversationUris.getConversationUri(mActivity), null,
				"accountid =? and imgroupid >0 and mtype =? and version !=? and roomType !=? ",
				new String[] { accountId + "", 0 + "", groupListVersion + "",1+""}, null);
		// An empty cursor is closed and set to null, so the null check further down switches to
		// the in-memory fallback.
		if ((cursor == null) || (cursor.getCount() == 0)) {
			if (cursor != null) {
				cursor.close();
			}
			cursor = null;
		}

		List<Long> deletedGroupIds = new ArrayList<Long>();
		if (cursor != null && cursor.moveToFirst()) {
			do {
				long imgroupid = cursor.getLong(cursor
						.getColumnIndex("imgroupid"));
				deletedGroupIds.add(imgroupid);
			} while (cursor.moveToNext());
		}
		if (cursor != null) {
			cursor.close();
		}
		// When the database yields no stale rows, the in-memory map is checked instead; with
		// groupListVersion 7, a group stored with version 5 is collected.
		if (cursor == null) {
			Map<String, ChatGroup> groupMap = ChatGroupManager.getInstance().getGroupMap();

			Set<Entry<String, ChatGroup>> entrys = groupMap.entrySet();
			for (Entry<String, ChatGroup> entry : entrys) {

				if (entry.getValue().getVersion() != groupListVersion) {
					// Map keys are group ids as decimal strings; a non-numeric key throws, and the
					// catch in parseGroupLists stops the rest of the cleanup.
					deletedGroupIds.add(Long.parseLong(entry.getKey()));
				}

			}
		}
		// Runs only after the ids have been collected from the map, because removeStaleGroups
		// drops exactly those entries from it.
		ChatGroupManager.getInstance().removeStaleGroups(groupListVersion);
		for (int i = 0; i < deletedGroupIds.size(); i++) {
			long deletedGroupId = deletedGroupIds.get(i);
			GroupApplication.getInstance().getUnreadManager().clearImUnreadCount(mActivity, 0,
					deletedGroupId, 0);
			ImMessageManager.deleteGroupMessages(mActivity,
					deletedGroupId);
			// Each stale id also loses its unread count, its messages, its recommend cache entries
			// and its own push message table.
			RecommendCache.getInstance().removeMatching(deletedGroupId + "", null);
			// per-group push message table, keyed by "q" + group id
			ServerPushMessageDbUtil.dropTable(mActivity, "q"
					+ deletedGroupId);
		}
		mActivity.getContentResolver().delete(
				ConversationUris.getConversationUri(mActivity),
				"accountid =? and imgroupid >0 and mtype =? and version <? ",
				new String[] { accountId + "", 0 + "",
						groupListVersion + "" });

	}

	/**
	 * Stores one group through RoomApi.mergeGroupInfo and in ChatGroupManager, stamped with the
	 * list version so the later stale cleanup keeps it.
	 */
	private void saveGroupItem(JSONObject json, long groupListVersion) {
		RoomApi.mergeGroupInfo(mActivity, json, groupListVersion, false);
		ChatGroupManager.getInstance().saveGroupFromJson(json, groupListVersion);
	}

	/**
	 * Callers run on the worker thread, so loader and view updates are posted to the UI thread.
	 */
	private void refreshList() {
		mActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				loader.resume();
				finishLoading();
				listView.onRefreshComplete();
			}
		});
	}

	/**
	 * A null cursor is ignored. The first non-null cursor creates and attaches the adapter; later
	 * ones are swapped in with changeCursor.
	 */
	private void updateAdapter(Cursor cursor) {
		if (cursor != null) {
			if (adapter == null) {
				adapter = new GroupListCursorAdapter(mActivity, cursor, false);
				adapter.setTouchLayout(container);
				adapter.setHideTopView(hideTopView);
				// Gives the adapter the same selection, arguments and order that the loader
				// queries with.
				adapter.setQuery(getSelection(), getSelectionArgs(), getSortOrder());
				adapter.setListener(new GroupListCursorAdapter.GroupListListener() {
				});
				listView.setAdapter(adapter);
			} else {
				adapter.changeCursor(cursor);
			}
			refreshEmptyState();
		}
	}

	private void handleGroupListResponse(final JSONObject json) {
		// Parsing and database writes run off the UI thread; the loop below delays them until the
		// fragment is attached.
		Thread thread = new Thread() {
			@Override
			public void run() {
				// wait until the fragment is attached before touching its views
				while (!isAdded()) {
					// Polls every 100 ms until the fragment is attached, since the later steps use
					// mActivity and the list view. Stops once the fragment is destroyed.
					if (destroyed) {
						return;
					}
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				// The loader stays paused for all the writes below and is resumed once in
				// refreshList.
				loader.pause();
				parseGroupLists(json);
				refreshList();
				// Set even when parsing fails, because parseGroupLists catches its own exceptions.
				synced = true;

			}
		};
		thread.start();
	}

	private void parseGroupLists(JSONObject json) {
		// Every group in this response is saved under this new version before deleteStaleGroups
		// runs. So only groups missing from the response keep an older version and get purged.
		syncTime = RoomApi.syncGroupListVersion(mActivity);
		long groupListVersion = syncTime;
		try {

			// The three arrays are handled the same way; a missing or empty array is skipped.
			JSONArray allRoom = JsonUtils.getTypedJsonValue(json, "publicRoom",
					JSONArray.class);
			if (allRoom != null && allRoom.length() > 0) {
				for (int i = 0; i < allRoom.length(); i++) {
					JSONObject jsonJb = allRoom.getJSONObject(i);
					saveGroupItem(jsonJb, groupListVersion);
				}
			}
			JSONArray privateRoom = JsonUtils.getTypedJsonValue(json,
					"privateRoom", JSONArray.class);
			if (privateRoom != null && privateRoom.length() > 0) {
				for (int i = 0; i < privateRoom.length(); i++) {
					JSONObject jsonJb = privateRoom.getJSONObject(i);
					saveGroupItem(jsonJb, groupListVersion);
				}
			}
			JSONArray groupRoom = JsonUtils.getTypedJsonValue(json, "chatGroup",
					JSONArray.class);
			if (groupRoom != null && groupRoom.length() > 0) {
				for (int i = 0; i < groupRoom.length(); i++) {
					JSONObject jsonJb = groupRoom.getJSONObject(i);
					saveGroupItem(jsonJb, groupListVersion);
				}
			}

			// Footer changes are posted to the UI thread because this method runs on the worker
			// thread.
			mActivity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					((ListView) listView.getRefreshableView())
							.removeFooterView(footerView);
					boolean hasAddRecommend = false;
					if (hasAddRecommend) {
						((ListView) listView.getRefreshableView())
								.addFooterView(footerView);
					}
				}
			});

			// 过期
			deleteStaleGroups(groupListVersion);
		} catch (Exception e) {
			e.printStackTrace();
			// The error is only logged; the caller still resumes the loader and marks the list
			// synced.
			LogToast.logError("TEST", "群列表更新失败");
		}
	}

	private void setListVisible(boolean vis) {
		if (!vis) {
			this.listView.setVisibility(View.VISIBLE);
		} else {
			this.listView.setVisibility(View.VISIBLE);
		}
	}

	private void registerObserver() {
		// Watches the conversation URI and all its descendants.
		observer = new AdapterRefreshObserver(null);
		mActivity.getContentResolver()
				.registerContentObserver(
						ConversationUris.getConversationUri(mActivity), true,
						observer);
	}

	private String getSelection() {
		String result;
		if (!TextUtils.isEmpty(whereClause)) {
			result = whereClause;

		} else {

			// Keeps rows of the account with a group id above the first argument and a group type
			// at or below the second.
			whereClause = "accountid =? and imgroupid >? and imgrouptype <=? ";
			result = whereClause;
		}
		return result;
	}

	private String[] getSelectionArgs() {
		String[] result;
		if (selectionArgs != null) {
			result = selectionArgs;
		} else {
			// Produces the account id, "0" and "1"; in 0 + 1 + "" the integer sum is computed
			// before the concatenation.
			selectionArgs = new String[] { "" + accountId, 0 + "", 0 + 1 + "" };
			result = selectionArgs;
		}
		return result;
	}

	private String getSortOrder() {
		String result;
		if (!TextUtils.isEmpty(sortOrder)) {
			result = sortOrder;
		} else {
			// Lists the most recently active conversation first.
			sortOrder = "latesttime desc";
			result = sortOrder;
		}
		return result;
	}

	private void initListView() {
		hideTopView = (CusHideTopView) mRootView
				.findViewById(R.id.cus_hide_top_view);
		hideTopView.setVisibility(View.VISIBLE);
		listView.setOnItemClickListener(this);
		// Pull-to-refresh works only from the top, and each pull re-requests the group list.
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		((ListView) listView.getRefreshableView()).setDivider(null);
		((ListView) listView.getRefreshableView()).setSelector(R.color.transparent);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				requestGroupList();
			}
		});
		// While the pull gesture has intercepted touches, the collapsible header must not hide, or
		// the two gestures would fight.
		listView.setIRefreshableViewInterceptedListener(new com.valleren.plugin.pulltorefresh.library.IRefreshableViewInterceptedListener() {
			@Override
			public void onIntercepted() {
				hideTopView.setHideEnabled(false);
			}

			@Override
			public void onInterceptEnd() {
				hideTopView.setHideEnabled(true);
			}
		});

		// move the search bar and the list into the collapsible header view
		ViewGroup pWrapper = (ViewGroup) searchWrapper.getParent();
		// A view can have only one parent, so both views are detached before hideTopView adopts
		// them. This requires initSearch to have set searchWrapper first.
		pWrapper.removeView(searchWrapper);

		// The list is detached as well, so that hideTopView can become its single parent.
		pWrapper = (ViewGroup) listView.getParent();
		pWrapper.removeView(listView);
		hideTopView.setup(searchWrapper, listView,
				(ListView) listView.getRefreshableView());
	}

	private void initTopbar() {
		topbar = (Topbar) mRootView.findViewById(R.id.topbar);
		topbar.setFitsSystemWindows(true);
		topbar.setClipToPadding(true);

		// Only the third button gets an icon; the topbar's left-click callback opens the group
		// actions dialog.
		topbar.setupButtons(0, 0, R.drawable.topbar_icon_add);
		topbar.setTitleFlags("群", false, false, true);

		topbar.setTexts("", "", "");
		ActivityNavigator.setupTopbarLogo(mActivity, topbar);
		topbar.setmListener(new Topbar.OnTopbarClickListener() {
			@Override
			public void onLeftClick(View view) {
				String[] items = { "创建群", "讨论组", "查找群" };
				ListDialog cusDialog = new ListDialog(mActivity, items);
				cusDialog
						.setOnItemClickListener(new com.valleren.core.widget.view.ListDialog.ItemClickListener() {

							@Override
							public void onItemClick(BaseAdapter parent, int position) {
								// Position 1 opens friend selection to create a talk group, and
								// position 2 opens group search.
								if (position == 1) {
									Intent intent = new Intent(mActivity,
											SelectFriendToCreateTalkGroupAct.class);
									ActivityNavigator.gotoActivity(mActivity, intent);
								}
								if (position == 2) {
									Intent intent = new Intent(mActivity,
											GroupSearchList.class);
									ActivityNavigator.gotoActivity(mActivity, intent);
								}
							}
						});
				cusDialog.show();
			}

			@Override
			public void onRightClick(View view) {
			}

			@Override
			public void onRight2Click(View view) {
			}

		});
	}
}
