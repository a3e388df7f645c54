/*
 * Runs a contact picker screen. initParams reads the options from a Bundle. initViews builds a
 * ContactSelectAdapter over a pull-to-refresh list, with a search box, a side bar and a horizontal
 * strip of LogoTab chips. Contacts come either from a preloaded list or through ContactController,
 * and reach the UI only as MessageHandler messages: 10002 or 10004 carry a list, while 10003
 * reports failure and closes the screen. The checked state lives in the adapter's checked map.
 * getSelectedContacts rebuilds the selection from that map, and returnSelection packs it into the
 * result Intent or hands over to an OnFinishListener.
 */
package com.valleren.plugin.contact;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valleren.core.controller.ContactCallbacks;
import com.valleren.core.controller.ContactController;
import com.valleren.core.message.MessageHandler;
import com.valleren.core.model.CloudContact;
import com.valleren.core.model.Contact;
import com.valleren.core.widget.activity.AbsBaseFragmentActivity;
import com.valleren.core.widget.session.BaseApplication;
import com.valleren.core.widget.view.SideBar;
import com.valleren.core.widget.view.Topbar;
import com.valleren.plugin.AppResources;
import com.valleren.plugin.pulltorefresh.library.PullToRefreshListView;
import com.valleren.util.AndroidSysUtil;
import com.valleren.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONObject;

public class SelectContacts extends
		AbsBaseFragmentActivity implements
		AdapterView.OnItemClickListener {

	public static int RETURN_SELECT = 1;
	public static int RETURN_ALL = 0;

	/*
	 * 通讯录好友
	 */
	protected ArrayList<CloudContact> shownList;

	/*
	 * 返回值,选中列表.
	 */
	protected ArrayList<CloudContact> selectedList;

	/*
	 * 返回类型，随结果原样返回
	 */
	protected int returnType;

	/*
	 * 单选或多选设置【0-多选（默认）;1-单选】
	 */
	protected int isSingleSelect = 0;
	

	protected long accountId;

	/*
	 * 排除选项
	 */
	protected ArrayList<CloudContact> exceptList;

	protected boolean showMyself;

	protected PullToRefreshListView listView;

	protected ContactSelectAdapter adapter;

	protected RelativeLayout searchLayout;

	protected EditText searchEdit;

	private HorizontalScrollView selectedScroll;

	private LinearLayout selectViewLayout;

	private OnFinishListener finishListener;

	/**
	 * Read from the Bundle and used in three places. When it is 1, filterContacts also hides
	 * contacts that are already selected. When it is 0, the adapter shows out letters and the
	 * chips are restored after each load.
	 */
	private int type;

	private InputMethodManager inputMethodManager;

	private SideBar sideBar;

	/**
	 * Every message first dismisses the loading dialog. After that, 10003 shows a toast and closes
	 * the screen, and 10002 and 10004 both install msg.obj as the list.
	 */
	protected MessageHandler handler = new MessageHandler(
			new MessageHandler.MessageListener() {
				@Override
				public void onMessage(Message msg) {
					dismissLoadingDialog();
					switch (msg.what) {
					case 10003:
						Toast.makeText(context, "获取联系人失败", Toast.LENGTH_SHORT)
								.show();
						finish();
						break;
					case 10004:
					case 10002:

						@SuppressWarnings("unchecked")
						ArrayList<CloudContact> list = (ArrayList<CloudContact>) msg.obj;
						// A null or empty result becomes a new empty list, so ensureSelfInList and
						// the adapter always get a non-null list.
						if (list != null && !list.isEmpty()) {
							shownList = list;
						} else {
							shownList = new ArrayList<>();
						}
						// 确保自己
						ensureSelfInList(shownList);
						adapter.setShowSelf(showMyself);
						adapter.setAllContacts(shownList);
						adapter.setContacts(shownList);
						adapter.notifyDataSetChanged();
						// The adapter starts with an empty list, so for type 0 the carried-over
						// selection has to be checked again once contacts arrive.
						if (type == 0) {
							refreshSelectedTabs();
						}
						// The side bar appears only when nothing is selected and showEmptyTip is
						// true. It is then bound to the inner ListView and the adapter's section
						// index.
						if ((selectedList == null || selectedList.size() <= 0)
								&& showEmptyTip) {
							sideBar.setData(
									listView.getRefreshableView(),
									adapter.getSectionIndex());
							sideBar.setDialogText(dialogText);
							sideBar.invalidate();
							sideBar.setVisibility(View.VISIBLE);
						}else{
							sideBar.setVisibility(View.GONE);
						}
						listView.onRefreshComplete();
						break;
					default:
						break;
					}
				}
			});

	private ArrayList<CloudContact> allData;

	private TextView dialogText;

	private OnContactPickListener pickListener;

	private Topbar topbar;
	private String title = "选择对象";

	private boolean showEmptyTip = false;
	protected boolean showMarks = true;
	protected boolean showSelectDialog = false;

	protected long officeId = 0;

	/**
	 * 选择对象过滤
	 */
	private ArrayList<CloudContact> filterContacts(
			HashMap<Long, CloudContact> contactList) {
		// Drops each contact whose id is in exceptList (only ids above zero count). When type is 1
		// it also drops each contact already in selectedList, then returns the rest sorted by
		// ContactController.sortContacts. Example: for map ids {5, 7, 9}, exceptList {7} and
		// selectedList {9}, type 1 gives [5] and type 0 gives [5, 9].
		ArrayList<CloudContact> contacts = new ArrayList<CloudContact>();
		HashSet<Long> excludeIdSet = new HashSet<Long>();
		if (exceptList != null && !exceptList.isEmpty()) {
			for (int i = 0; i < exceptList.size(); ++i) {
				CloudContact item = exceptList.get(i);
				if (item != null && item.getId() > 0) {
					excludeIdSet.add(item.getId());
				}
			}
		}
		if (type == 1) {
			int j = 0;
			// j is a skip flag that is reset for each id; the inner loop checks every selected
			// entry without breaking early.
			for (long id : contactList.keySet()) {
				j = 0;
				if (selectedList != null && !selectedList.isEmpty()) {
					for (int i = 0; i < selectedList.size(); ++i) {
						if (id == selectedList.get(i).getId()) {
							j = 1;
						}
					}
				}
				if (!excludeIdSet.isEmpty() && excludeIdSet.contains(id)) {
					j = 1;
				}
				if (j == 0) {
					contacts.add(contactList.get(id));
				}
			}
		} else {
			int j = 0;
			for (long id : contactList.keySet()) {
				j = 0;
				if (!excludeIdSet.isEmpty() && excludeIdSet.contains(id)) {
					j = 1;
				}
				if (j == 0) {
					contacts.add(contactList.get(id));
				}
			}
		}
		return ContactController.sortContacts(contacts);
	}

	/**
	 * Wraps the CloudContact in a Contact and builds a 44 by 44 dp chip, so its frame is 48 dp
	 * square.
	 */
	private LogoTab createLogoTab(final CloudContact contact) {
		Contact contact2 = new Contact(contact, null);
		LogoTab tab = new LogoTab(context, contact2, 44, 44);
		return tab;
	}

	private void initSearchBar() {
		searchLayout = (RelativeLayout) findViewById(AppResources.PluginId.group_search_rl);
		final ImageView delView = (ImageView) searchLayout
				.findViewById(AppResources.PluginId.btn_del_search);

		searchEdit = (EditText) searchLayout
				.findViewById(AppResources.PluginId.EditText_Search);
		searchEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Filtering runs only after contacts have loaded, and it hides the side bar while
				// the query is active.
				if (listView != null && adapter != null && shownList != null
						&& shownList.size() > 0) {
					adapter.getFilter().filter(s);
					sideBar.setVisibility(View.GONE);
				}

				// Empty text brings back the search icon, and brings back the side bar under the
				// same condition the handler uses.
				if (StringUtil.isEmpty(searchEdit.getText().toString())) {
					delView.setImageResource(AppResources.KeyWordPicIds.icon_search);
					if((selectedList == null || selectedList.size() <= 0)&& showEmptyTip){
						sideBar.setVisibility(View.VISIBLE);
					}
				} else {
					delView.setImageResource(AppResources.KeyWordPicIds.btn_del_search);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		delView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Setting empty text fires onTextChanged, which runs the filter again with an
				// empty query and resets the icon.
				searchEdit.setText("");
			}
		});
		searchLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				searchEdit.requestFocus();
				inputMethodManager.showSoftInput(searchEdit, 0);
			}
		});
		if (StringUtil.isEmpty(searchEdit.getText().toString())) {
			delView.setImageResource(AppResources.KeyWordPicIds.icon_search);
		}
	}

	protected void initPickListener() {
		// The pick listener returns one contact at once; onItemClick uses it only in single-select
		// mode.
		pickListener = new OnContactPickListener() {
			@Override
			public void onContactPicked(CloudContact contact) {
				returnSelection(contact);
			}

		};
	}

	@Override
	protected void initParams(Bundle savedInstanceState) {
		// The account id comes first from the application and only falls back to the Bundle. With
		// no positive id the screen shows a toast and calls finish, but the options below are
		// still read.
		this.accountId = BaseApplication.getInstance().getAccountId();
		if(this.accountId<=0){
			this.accountId = savedInstanceState.getLong("accountId", 0);
		}
		if (this.accountId <= 0) {
			Toast.makeText(context, "未传入账户信息，无法获取联系人", Toast.LENGTH_SHORT).show();
			finish();
		}
		// The options are read only when a Bundle is present. Otherwise the fields keep their
		// defaults, and initViews creates selectedList later.
		if (savedInstanceState != null) {
			showMyself = savedInstanceState.getBoolean("showMyself", false);
			type = savedInstanceState.getInt("type", 0);
			officeId = savedInstanceState.getLong("officeId",
					BaseApplication.getInstance().getLegacyId());
			returnType = savedInstanceState.getInt("returnType", 0);
			selectedList = (ArrayList<CloudContact>) savedInstanceState
					.getSerializable("selected_friend");
			if (selectedList == null) {
				selectedList = new ArrayList<CloudContact>();
			}
			this.isSingleSelect = savedInstanceState.getInt("isSingleSelect", 0);
			exceptList = (ArrayList<CloudContact>) savedInstanceState
					.getSerializable("exceptArrayList");
			if (exceptList == null) {
				exceptList = new ArrayList<CloudContact>();
			}
			
			// 排除 id 为 9527 的联系人
			CloudContact myCloudContact = new CloudContact();
			// filterContacts matches exclusions by id alone, so a bare CloudContact with only the
			// id set is enough.
			myCloudContact.setId(9527L);
			exceptList.add(myCloudContact);
			
			// When this list is present, loadContacts posts it straight to the handler and skips
			// both the server request and filterContacts.
			allData = (ArrayList<CloudContact>) savedInstanceState
					.getSerializable("intentAllData");
			title = savedInstanceState.getString("title", "选择对象");
			showSelectDialog = savedInstanceState.getBoolean("showSelectDialog", false);
		}
	}

	@Override
	protected void initViews(View view) {
		initViews();
	}

	/**
	 * If an OnFinishListener is set, it takes over and no result is set. Otherwise a null contact
	 * means every checked contact is returned, while a non-null contact replaces the selection
	 * with that one contact. The Intent then carries returnType, the selection and the full
	 * shownList with RESULT_OK.
	 */
	protected void returnSelection(CloudContact contact) {
		if (getFinishListener() != null) {
			getFinishListener().onFinish();
		} else {
			Intent data = new Intent();
			if(contact == null){
				selectedList = getSelectedContacts();
			}else{
				selectedList.clear();
				selectedList.add(contact);
			}
			data.putExtra("returnType", returnType);
			data.putExtra("selected_friend", selectedList);
			data.putExtra("shown_list", shownList);
			setResult(RESULT_OK, data);
			finish();
		}
	}

	protected void ensureSelfInList(ArrayList<CloudContact> list) {
		// Works only when showMyself is true: it looks for the signed-in account id and, if no
		// entry has it, inserts the application's own CloudContact as the first row.
		if (list != null && showMyself) {
			boolean found = false;
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i).getAccountId() == BaseApplication.getInstance()
						.getAccountId()) {
					found = true;
					break;
				}
			}
			if (!found)
				list.add(0, BaseApplication.getInstance().getCloudContact());
		}
	}

	/**
	 * Order matters here. The search bar and initExtra are set up before the adapter exists.
	 * loadContacts runs only after the adapter and side bar are ready, because its handler message
	 * writes to both.
	 */
	protected void initViews() {
		inputMethodManager = (InputMethodManager) context
				.getSystemService(INPUT_METHOD_SERVICE);
		
		listView = (PullToRefreshListView) findViewById(AppResources.PluginId.list);
		initSearchBar();
		initExtra();
		// Out letters are shown only for type 0, and check boxes are hidden only in single-select
		// mode.
		boolean showOutLetters = (type == 0) ? true : false;
		/** 通讯录设置多选标志 1单选 0多选 */
		boolean showCheckBox = isSingleSelect == 1 ? false : true;
		shownList = new ArrayList<CloudContact>();
		adapter = new ContactSelectAdapter(context, shownList, showMarks,
				showCheckBox, showOutLetters);
		listView.setAdapter(adapter);

		selectViewLayout = (LinearLayout) findViewById(AppResources.PluginId.selectView_layout);
		selectedScroll = (HorizontalScrollView) findViewById(AppResources.PluginId.selectView);

		//单选不生成selectView区域
		if(isSingleSelect == 1){
			selectViewLayout.setVisibility(View.GONE);
		}
		sideBar = (SideBar) findViewById(AppResources.PluginId.sideBar);
		sideBar.setVisibility(View.GONE);
		dialogText = (TextView) findViewById(AppResources.PluginId.dialogText);

		topbar = (Topbar) findViewById(AppResources.PluginId.topbar);
		topbar.setTitleFlags(title, true, false, true);
		
		topbar.setRightText("完成", 4);
		
		// The back arrow hides the keyboard and closes without setting a result here; 完成
		// returns the selection.
		topbar.setmListener(new Topbar.OnTopbarClickListener() {
			@Override
			public void onRightClick(View v) {
				// This button only hides the keyboard and closes the screen, so the caller gets no
				// result from it.
				inputMethodManager.hideSoftInputFromWindow(
						searchEdit.getWindowToken(), 0);
				finish();
			}

			@Override
			public void onRight2Click(View v) {
			}

			@Override
			public void onLeftClick(View v) {
				// This button sends the checked contacts back through returnSelection.
				confirmSelection();
			}
		});
		// The filter type is passed unchanged to ContactController when there is no preloaded
		// list.
		loadContacts(3);
		listView.setOnItemClickListener(this);
		listView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				inputMethodManager.hideSoftInputFromWindow(
						searchEdit.getWindowToken(), 0);
				// Returning false lets the list still scroll and receive item clicks after the
				// keyboard is hidden.
				return false;
			}
		});
		// Makes sure selectedList is never null when no Bundle was given, since returnSelection
		// and refreshSelectedTabs use it directly.
		if (selectedList == null) {
			selectedList = new ArrayList<CloudContact>();
		}
	}

	protected void confirmSelection() {
		returnSelection(null);
	}

	protected void initExtra() {
	}

	public OnFinishListener getFinishListener() {
		return finishListener;
	}

	public void loadContacts(int filterType) {
		if (allData != null) {
			// A preloaded list arrives as message 10002 without being filtered.
			handler.obtainMessage(10002, allData)
					.sendToTarget();
		} else {
			requestContacts(filterType);
		}
	}

	public OnContactPickListener getPickListener() {
		return pickListener;
	}

	/**
	 * Each outcome ends in a handler message, so the UI work happens on the handler's thread. A
	 * negative or missing s field sends 10003, and so does any exception while parsing, including
	 * a missing data object. An empty or missing list still sends 10004 with an empty list.
	 */
	protected void requestContacts(final int filterType) {
		ContactController.loadContacts(context, accountId, filterType,
				new ContactCallbacks.ContactCallback() {
					@Override
					public void onSuccess(String json) {
						try {
							JSONObject jso = new JSONObject(json);
							int state = jso.optInt("s", -1);
							if (state < 0) {
								handler.sendEmptyMessage(10003);
							} else {
								JSONArray arr = jso.optJSONObject(
										"data").optJSONArray(
										"list");
								ArrayList<CloudContact> list = new ArrayList<>();
								if (arr != null && arr.length() > 0) {
									HashMap<Long, CloudContact> contactsMap = ContactController
											.parseCloudContacts(context,
													accountId, arr);
									// The unfiltered map is saved, so the cache keeps every
									// contact and the filtering is applied again on each cache
									// load.
									list = filterContacts(contactsMap);
									ContactController
											.saveGroupContacts(context,
													accountId, contactsMap);
								}
								handler.obtainMessage(10004, list)
										.sendToTarget();
							}
						} catch (Exception e) {
							e.printStackTrace();
							handler.sendEmptyMessage(10003);
						}
					}

					@Override
					public void onError(String err) {
						handler.sendEmptyMessage(10003);
					}

					@Override
					public void onCacheLoaded(Object cache) {
						HashMap<Long, CloudContact> contactsMap = (HashMap<Long, CloudContact>) cache;
						ArrayList<CloudContact> list = new ArrayList<>();
						// Unless showMyself is true, the entry keyed by the signed-in account id
						// is removed from the cached map before filtering.
						if(contactsMap != null && !showMyself){
							contactsMap.remove(BaseApplication.getInstance().getAccountId());
						}
						if (contactsMap != null
								&& contactsMap.size() > 0) {
							list = filterContacts(contactsMap);
						}
						handler.obtainMessage(10002, list)
								.sendToTarget();
					}

					@Override
					public void onCacheEmpty(String json) {

					}
				});
	}

	@Override
	protected int getLayoutId() {
		return AppResources.LayoutIds.act_contact_select;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initPickListener();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Positions from the pull-to-refresh list include header rows, so the header count is
	 * subtracted before indexing the adapter's current, possibly filtered, list. Taps on a header
	 * give a negative index and are ignored. Example: with one header, a tap at position 3 uses
	 * index 2.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		/* 减去列表头部视图的数量 */
		position = position - listView.getRefreshableView()
				.getHeaderViewsCount();
		AndroidSysUtil.hideKeyboard(context, searchEdit);
		ArrayList<CloudContact> list = adapter.getContacts();
		if(position >= 0){
			//单选
			if(isSingleSelect == 1 && getPickListener() != null){
				// In multi-select mode the tap flips the contact's checked flag, and a missing map
				// entry counts as unchecked.
				getPickListener().onContactPicked(list.get(position));
			}else{//多选
				if (adapter.getCheckedMap().containsKey(list.get(position).getId()) && adapter.getCheckedMap().get(list.get(position).getId())) {
					adapter.setContactChecked(list.get(position), false);
				} else {
					adapter.setContactChecked(list.get(position), true);
				}
				// The selection is rebuilt from the checked map, and then the chip strip is
				// redrawn.
				selectedList = getSelectedContacts();
				updateSelectedTabs();
			}
		}
	}

	protected void refreshSelectedTabs() {
		// Checks each carried-over contact that has a positive id. updateSelectedTabs runs inside
		// the loop once per entry, and each pass rebuilds the whole strip. When the list is empty
		// it does not run at all, and the strip stays cleared.
		selectViewLayout.removeAllViews();
		for (int i = 0; i < selectedList.size(); i++) {
			if (selectedList.get(i) != null && selectedList.get(i).getId() > 0) {
				adapter.setContactChecked(selectedList.get(i), true);
			}
			updateSelectedTabs();
		}
	}

	protected void updateSelectedTabs() {
		// Rebuilds the whole chip strip from the adapter's checked state. Tapping a chip unchecks
		// its contact and rebuilds the strip again. selectedList is not changed by a chip tap; it
		// is recomputed on the next list click or when the screen returns.
		ArrayList<CloudContact> list = getSelectedContacts();
		selectViewLayout.removeAllViews();
		for (int i = 0; i < list.size(); ++i) {
			final CloudContact contact = list.get(i);
			if(contact != null && contact.getId() > 0){
				LogoTab tab = createLogoTab(contact);
				tab.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						adapter.setContactChecked(contact, false);
						updateSelectedTabs();
					}
				});
				selectViewLayout.addView(tab);
			}
		}
	}

	/**
	 * Walks shownList in order and keeps the entries whose account id maps to true in the checked
	 * map, so the result follows the list order.
	 */
	public ArrayList<CloudContact> getSelectedContacts() {
		ArrayList<CloudContact> result = new ArrayList<CloudContact>();
		if (shownList == null || shownList.size() == 0) {
			return result;
		}
		for (int i = 0; i < shownList.size(); i++) {
			if (adapter.getCheckedMap().containsKey(
					shownList.get(i).getAccountId())
					&& adapter.getCheckedMap().get(
							shownList.get(i).getAccountId())) {
				result.add(shownList.get(i));
			}
		}
		return result;
	}

	public interface OnContactPickListener {
		void onContactPicked(CloudContact contact);
	}

	public interface OnFinishListener {
		void onFinish();
	}
}
