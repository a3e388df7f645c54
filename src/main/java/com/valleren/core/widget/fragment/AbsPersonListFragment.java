/*
 * Base for screens that list AbsModel items with a search box, a letter side bar and item clicks.
 * initView runs a fixed order: initViews registers views in a ViewHolder under numeric keys and
 * creates the adapter. Then come the subclass topbar, the search bar wiring, the subclass
 * listeners, adapter binding and focus clearing, so each step can look up views by key. Typing
 * filters through the adapter's text filter and the side bar through its letter filter. Two flags
 * record those sources, and hasActiveSearch lets Back clear a search before leaving.
 */
package com.valleren.core.widget.fragment;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.valleren.core.AppResources;
import com.valleren.core.controller.ViewHolder;
import com.valleren.core.model.AbsModel;
import com.valleren.core.widget.adapter.PersonListAdapter;
import com.valleren.core.widget.adapter.PersonViewHolder;
import com.valleren.core.widget.view.CusFameLayout;
import com.valleren.core.widget.view.SideBar;
import com.valleren.core.widget.view.Topbar;
import com.valleren.util.IndexUtil;
import com.valleren.util.KeyboardUtil;
import com.valleren.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class AbsPersonListFragment<T extends AbsModel> extends
		AbsBaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener,
		PersonListAdapter.OnPersonActionListener<T>,
		SideBar.OnTouchingLetterChangedListener {

	protected ViewHolder viewFinder;
	protected InputMethodManager inputMethodManager;

	protected PersonListAdapter<T> adapter;

	/**
	 * 当前是否处于搜索状态（输入框有内容或已提交搜索）
	 */
	protected boolean hasActiveSearch = false;

	/**
	 * 输入框是否有非空文本（受 TextWatcher 控制）
	 */
	protected boolean searchTextNotEmpty = false;

	/**
	 * 是否已提交搜索（受 onSearchQueryChanged 控制）
	 */
	protected boolean searchSubmitted = false;

	/**
	 * 刷新 hasActiveSearch 状态
	 */
	protected void updateSearchState() {
		// Every place that changes either flag calls this, so hasActiveSearch stays their OR.
		hasActiveSearch = searchTextNotEmpty || searchSubmitted;
	}

	/**
	 * Later code relies on these keys: 9002 is the search EditText, 9004 the list, 9005 the
	 * SideBar, 9006 and 9007 the views hidden and filled by letter searches, and 9012 the view
	 * whose click clears the letter filter.
	 */
	private void initViews() {
		// views are registered in viewFinder under numeric keys
		viewFinder.register(findView(AppResources.id.topbar),
				9000);
		viewFinder.register(findView(AppResources.id.group_search_rl),
				9001);
		viewFinder.register(findView(AppResources.id.EditText_Search),
				9002);
		viewFinder.register(findView(AppResources.id.btn_del_search),
				9003);
		viewFinder.register(
				findView(AppResources.id.sideBar),
				9005);
		viewFinder.register(findView(AppResources.id.ll_search_side),
				9006);
		viewFinder.register(findView(AppResources.id.et_search_side),
				9007);
		viewFinder.register(findView(AppResources.id.btn_del_search_side),
				9008);
		viewFinder.register(findView(AppResources.id.search_parent),
				10000);
		viewFinder.register(findView(AppResources.id.pull_to_refresh_list),
				9009);
		viewFinder.register(findView(AppResources.id.cus_hide_top_view),
				9010);

		viewFinder.register(findView(AppResources.id.list_parent),
				9999);
		viewFinder.register(
				findView(AppResources.id.block_touch_root),
				9998);
		viewFinder.register(
				findView(AppResources.id.btn_del_search_side_frame),
				9012);
		viewFinder.register(setupListView(), 9004);

		viewFinder.find(9012).setOnClickListener(this);

		inputMethodManager = (InputMethodManager) activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		AbsListView listView = viewFinder.findAs(9004,
				AbsListView.class);
		listView.setOnItemClickListener(this);
		// Touching the list hides the keyboard; returning false lets the list still handle the
		// touch for scrolling and item clicks.
		listView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				inputMethodManager.hideSoftInputFromWindow(viewFinder
						.findAs(9002, EditText.class).getWindowToken(),
						0);
				return false;
			}
		});
		// The adapter is created here, before initTopbar and initListeners run, and is attached to
		// the list later by bindAdapter.
		adapter = createAdapter();
		adapter.setOnPersonActionListener(this);

		viewFinder.findAs(9005, SideBar.class)
				.setOnTouchingLetterChangedListener(this);
		viewFinder.findAs(9005, SideBar.class).setOnTouchListener(
				new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						inputMethodManager.hideSoftInputFromWindow(viewFinder
								.findAs(9002,
										EditText.class).getWindowToken(),
								0);
						return false;
					}
				});

		View emptyView = LayoutInflater.from(activity).inflate(
				AppResources.layout.layout_public_empty_view,
				null);
		setListEmptyView(emptyView);
	}

	/**
	 * By default this hides the pull-to-refresh list and returns the plain one; an override may
	 * return any AbsListView, which becomes key 9004.
	 */
	protected AbsListView setupListView() {
		findView(AppResources.id.pull_to_refresh_list).setVisibility(
				View.GONE);
		return (AbsListView) findView(AppResources.id.list);
	}

	/**
	 * A null data list becomes an empty one, so the adapter always gets a non-null list.
	 */
	protected PersonListAdapter<T> createAdapter() {
		ArrayList<T> dataList = getDataList();
		if (dataList == null) {
			dataList = new ArrayList<>();
		}
		return new PersonListAdapter<>(activity, dataList);
	}

	@Override
	protected int getLayoutResId() {
		return AppResources.layout.act_abs_person_list;
	}

	@Override
	protected void initView(View contentView) {
		viewFinder = new ViewHolder();
		initViews();
		initTopbar(viewFinder.findAs(9000,
				Topbar.class));
		initSearchBar();
		initListeners();
		bindAdapter();
		clearSearchFocus();
	}

	protected void initSearchBar() {
		viewFinder.register(findView(AppResources.id.group_search_rl),
				9001);
		viewFinder.register(findView(AppResources.id.EditText_Search),
				9002);
		viewFinder.register(findView(AppResources.id.btn_del_search),
				9003);
		viewFinder.register(findView(AppResources.id.btn_del_search_parent),
				9011);

		final View searchRL = viewFinder.find(9001);
		final View delSearch = viewFinder
				.find(9003);
		final View delSearchParent = viewFinder
				.find(9011);
		final EditText searchEditText = viewFinder.findAs(
				9002, EditText.class);
		final AbsListView listView = viewFinder.findAs(9004,
				AbsListView.class);
		searchEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (listView != null) {
					// Filtering waits until the adapter exists and getDataList returns non-null;
					// before that, typing only updates the delete icon and the flags.
					boolean loadComplete = adapter != null
							&& getDataList() != null;
					if (loadComplete) {
						adapter.getFilter().filter(s);
					}
				}

				// 控制delSearch的显示与隐藏
				String content = searchEditText.getText().toString();
				if (StringUtil.isEmpty(content)) {
					searchTextNotEmpty = false;
					// INVISIBLE rather than GONE, so the icon keeps its space in the row.
					delSearch.setVisibility(View.INVISIBLE);
				} else {
					searchTextNotEmpty = true;
					delSearch.setVisibility(View.VISIBLE);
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
		searchRL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				searchEditText.requestFocus();
				inputMethodManager.showSoftInput(searchEditText, 0);
			}
		});
		if (StringUtil.isEmpty(searchEditText.getText().toString())) {
			delSearch.setVisibility(View.INVISIBLE);
		}
		delSearchParent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The watcher above handles this change: it filters with empty text, hides the
				// delete icon and clears searchTextNotEmpty.
				searchEditText.setText("");
			}
		});

	}

	protected abstract void initTopbar(Topbar topbar);

	protected abstract void initListeners();

	protected void bindAdapter() {
		viewFinder.findAs(9004,
				AbsListView.class).setAdapter(adapter);
	}

	/**
	 * Rebuilds the side-bar index and gives the current data list to the adapter; while
	 * getDataList returns null nothing changes.
	 */
	protected void refreshSideBar() {
		ArrayList<T> dataList = getDataList();
		if (dataList != null) {
			HashMap<Character, Integer> letterIndex = buildSideBarIndex(dataList);
			viewFinder.findAs(9005, SideBar.class).setIndexData(null,
					letterIndex);
			adapter.setItems(dataList);
			adapter.notifyDataSetChanged();
		}
	}

	protected HashMap<Character, Integer> buildSideBarIndex(
			ArrayList<T> dataList) {
		// An index is built only if some item has an id above 0; an empty list, or one where every
		// id is 0 or below, yields null.
		boolean hasKey = false;
		for (int i = 0; i < dataList.size(); i++) {
			T iMap = dataList.get(i);
			if (iMap.getId() > 0) {
				hasKey = true;
				break;
			}
		}

		HashMap<Character, Integer> letterIndex = null;

		if (hasKey) {
			letterIndex = IndexUtil.buildLetterIndex(dataList);
		}
		return letterIndex;
	}

	protected abstract ArrayList<T> getDataList();

	public void closeActivity() {
		activity.finish();
	}

	protected void clearSearchFocus() {
		viewFinder.find(9002).clearFocus();
	}

	protected void setListEmptyView(View emptyView) {
		viewFinder.findAs(9004,
				AbsListView.class).setEmptyView(emptyView);
	}

	protected SideBar getSideBar() {
		return viewFinder.findAs(9005, SideBar.class);
	}

	/**
	 * Returns true if a search was cleared and false if none was active, which onBackPressed uses
	 * to decide whether Back is consumed. Clearing the text also fires the watcher, which removes
	 * the text filter.
	 */
	protected boolean resetSearch() {
		if (!hasActiveSearch)
			return false;
		hasActiveSearch = false;
		searchSubmitted = false;
		searchTextNotEmpty = false;
		inputMethodManager.hideSoftInputFromWindow(viewFinder.findAs(9002, EditText.class)
				.getWindowToken(), 0);
		viewFinder.findAs(9002, EditText.class).setText("");
		viewFinder.find(9006).setVisibility(View.GONE);
		return true;
	}

	@Override
	public void onTouchingLetterChanged(String query) {
		// A letter touch counts as a submitted search, so the next Back press clears it instead of
		// leaving.
		searchSubmitted = true;
		updateSearchState();
		viewFinder.findTextView(9007).setText(query);
		adapter.getLetterFilter().filter(query);
	}

	@Override
	public void onClick(View v) {
		// Only the 9012 view is handled here: it hides the side row, removes the filter and clears
		// the submitted flag, while the typed-text flag stays as it was.
		if (v == viewFinder.find(9012)) {
			viewFinder.find(9006).setVisibility(View.GONE);
			adapter.getFilter().filter("");
			searchSubmitted = false;
			updateSearchState();
		}
	}

	protected abstract int getHeaderCount();

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// List positions include headers: with one header, position 0 gives -1 and is ignored, and
		// position 1 selects the adapter's first item.
		int realPosition = position - getHeaderCount();
		KeyboardUtil.hideKeyboard(activity,
				viewFinder.findAs(9002, EditText.class));
		// Reads the adapter's own items rather than getDataList, and rejects positions outside
		// them.
		List<T> datas = adapter.getItems();
		if (realPosition >= 0 && realPosition < datas.size()) {
			T iMap = datas.get(realPosition);
			onModelSelected(iMap);
		}
	}

	/**
	 * 列表项被点击时回调，子类实现具体业务逻辑
	 */
	protected abstract void onModelSelected(AbsModel model);

	/**
	 * Long clicks are not handled by default; returning false leaves them to the caller.
	 */
	@Override
	public boolean onItemTextLongClick(PersonViewHolder holder,
			T model, final TextView titleView) {
		return false;
	}

	@Override
	public boolean onItemLayoutLongClick(PersonViewHolder holder,
			T model, CusFameLayout layout) {
		return false;
	}

	@Override
	public boolean onBackPressed() {
		// With a search active, Back only clears it; otherwise the superclass handling runs and
		// false is returned.
		if (resetSearch()) {
			return true;
		} else {
			super.onBackPressed();
			return false;
		}
	}

}
