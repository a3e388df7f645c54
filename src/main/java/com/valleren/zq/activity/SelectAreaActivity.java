/*
 * Shows a letter-indexed, searchable list of areas fetched from the server and returns the tapped
 * one to the caller. onCreate sets the layout and calls initCityList, which wires up the header
 * search box, the side letter bar and the list, then starts the asynchronous request.
 * onCityListLoaded later fills the shared cities list, sorted by sort letter through
 * CityComparator. Typing runs filterCities, which matches by name, full pinyin or pinyin initials
 * and hands the adapter a filtered list plus match start positions. A tap finishes with the chosen
 * GroupCity under "return_value" and RESULT_OK.
 */
package com.valleren.zq.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valleren.core.http.HTTPException;
import com.valleren.core.http.HttpCallback;
import com.valleren.core.widget.activity.AbsBaseFragmentActivity;
import com.valleren.core.widget.view.SideBar;
import com.valleren.core.widget.view.Topbar;
import com.valleren.plugin.im.RoomApi;
import com.valleren.util.AndroidSysUtil;
import com.valleren.util.PinyinUtil;
import com.valleren.util.StringUtil;
import com.valleren.zq.R;
import com.valleren.zq.adapter.CitySelectAdapter;
import com.valleren.zq.city.CityDao;
import com.valleren.zq.model.GroupCity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 地址选择
 */
public class SelectAreaActivity extends AbsBaseFragmentActivity {
	private Topbar topbar;
	private SideBar sideBar;
	private ListView cityListView;
	private TextView dialogText;
	private CitySelectAdapter cityAdapter;
	private List<GroupCity> cities;
	private CityComparator sortComparator;
	private EditText searchEdit;
	private RelativeLayout clearSearchButton, emptyView;
	private View headerView;
	private boolean hasNoLimit = false;

	private void initCityList() {

		// The header holds the search box and clear button, so it must be inflated before they are
		// looked up further down.
		headerView = LayoutInflater.from(this).inflate(R.layout.header_select_area, null);

		sortComparator = new CityComparator();
		cities = new ArrayList<GroupCity>();
		// The response is handled in onCityListLoaded, which uses cities, cityAdapter and
		// cityListView as set up in this method.
		loadCityList();
		showWaiting();

		sideBar = (SideBar) findViewById(R.id.sidrbar);
		dialogText = (TextView) findViewById(R.id.dialog);
		sideBar.setDialogText(dialogText);

		topbar = (Topbar) this.findViewById(R.id.topbar);
		topbar.setTitleFlags(this.getIntent().getStringExtra("title"), true, false, false);
		topbar.setmListener(new Topbar.OnTopbarClickListener() {
			@Override
			public void onRight2Click(View view) {
			}

			@Override
			public void onLeftClick(View view) {
			}

			@Override
			public void onRightClick(View view) {
				finish();
			}
		});
		cityListView = (ListView) this.findViewById(R.id.country_lvcountry);
		emptyView = (RelativeLayout) this.findViewById(R.id.rl_no_data);
		cityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long id) {
				Intent intent = new Intent();
				// 列表带有头部视图，需减一
				GroupCity city = (GroupCity) cityAdapter.getItem(pos - 1);
				intent.putExtra("return_value", city);
				setResult(RESULT_OK, intent);
				finish();
			}
		});

		cityAdapter = new CitySelectAdapter(this, cities);
		// The header is added before setAdapter, so list-view positions are one higher than
		// adapter positions. That is why item clicks subtract one and side-bar jumps add one.
		cityListView.addHeaderView(headerView);
		cityListView.setAdapter(cityAdapter);
		sideBar.invalidate();
		sideBar.setListView(cityListView);
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

			@Override
			public void onTouchingLetterChanged(String s) {
				// A result of -1 means no city has the touched letter, and the list stays where it
				// is. Example: if the first city under "C" is adapter index 4, touching "C"
				// selects list row 5, counting the header.
				int position = cityAdapter.getPositionForSection(s.charAt(0));
				if (position != -1) {
					cityListView.setSelection(position + 1);
				}
			}
		});

		searchEdit = (EditText) headerView.findViewById(R.id.EditText_Search);
		clearSearchButton = (RelativeLayout) headerView.findViewById(R.id.btn_del_search);
		searchEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				filterCities(s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

				// The clear button and the side bar are kept in opposite states. With text the
				// button shows and the letter bar is hidden; with empty text it is the reverse.
				if (StringUtil.isNotEmpty(s.toString())) {
					clearSearchButton.setVisibility(View.VISIBLE);
					sideBar.setVisibility(View.GONE);
				} else {
					clearSearchButton.setVisibility(View.INVISIBLE);
					sideBar.setVisibility(View.VISIBLE);
				}
			}
		});
		clearSearchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clearSearchButton.setVisibility(View.INVISIBLE);
				// Setting empty text fires the watcher, which runs filterCities with "" to restore
				// the full list and shows the side bar again.
				searchEdit.setText("");
				AndroidSysUtil.hideKeyboard(SelectAreaActivity.this.getApplicationContext(), searchEdit);
			}
		});
		cityListView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				AndroidSysUtil.hideKeyboard(SelectAreaActivity.this.getApplicationContext(), searchEdit);
				// Returning false leaves the touch unconsumed, so the list still scrolls and gets
				// item clicks.
				return false;
			}
		});

	}

	private void loadCityList() {
		RoomApi.getChildArea(new HttpCallback() {
			@Override
			public void onSuccess(Object tag, String rsp) {
				onCityListLoaded(rsp);
			}

			@Override
			public void onFailure(Object tag, HTTPException e) {
				// On failure the list stays empty and no empty view is set, unlike a successful
				// response with no cities.
				dismissLoadingDialogIfShown();
				showToast(getString(R.string.net_error));
			}
		});
	}

	/**
	 * The query is uppercased with the default locale. For each city, three tests are tried in
	 * order: the name contains the query, then pinyinStr contains it, then the initials j contain
	 * it. indexList gets one start position per added entry. matchSize keeps only the length from
	 * the last match, so the adapter receives a single length for every entry.
	 */
	private void filterCities(String string) {
		string = string.toUpperCase(Locale.getDefault());
		List<GroupCity> filteredContacts = new ArrayList<GroupCity>();
		List<Integer> indexList = new ArrayList<Integer>();
		int matchSize = 0;
		if (TextUtils.isEmpty(string)) {
			// An empty query passes the master list itself, so the sort below reorders cities in
			// place, indexList stays empty and matchSize stays 0.
			filteredContacts = cities;
		} else {
			filteredContacts.clear();
			indexList.clear();
			for (final GroupCity contact : cities) {
				String name = contact.getName();
				String pyname = PinyinUtil.getPinyinCapitals(name);
				// j collects the first character of each space-separated piece of the capitals
				// string; two pieces starting with X and Y give "XY".
				String[] pys = pyname.split(" ");
				String pinyinStr = PinyinUtil.getPinyin(name);
				String j = "";
				for (int i = 0; i < pys.length; i++) {
					j = j + pys[i].substring(0, 1);
				}
				if (name.toUpperCase(Locale.getDefault()).indexOf(string) >= 0) {
					// The match must fit inside the name. The stored start comes from searching
					// the unmodified name rather than the uppercased one.
					if (name.toUpperCase(Locale.getDefault()).indexOf(string) + string.length() <= name.length()) {
						indexList.add(name.indexOf(string.toUpperCase()));
						filteredContacts.add(contact);
						matchSize = string.length();
						continue;
					}
				}


				// pinyinStr is read as space-separated pairs: an even token compared with the
				// query, followed by an odd token looked up in name to find the highlight start.
				// Once the query occurs anywhere in pinyinStr, the city ends with continue, so the
				// initials test is skipped even if no pair added it.
				if (pinyinStr.indexOf(string) >= 0) {
					for (int k = 0; k < pinyinStr.split(" ").length; k = k + 2) {
						if (pinyinStr.split(" ")[k].indexOf(string) >= 0) {
							String pinyintemp = pinyinStr.split(" ")[k + 1];
							if (name.indexOf(pinyintemp) > -1) {
								if (name.indexOf(pinyintemp) + pinyintemp.length() <= name.length()) {
									indexList.add(name.indexOf(pinyintemp));
									filteredContacts.add(contact);
									matchSize = pinyintemp.length();
								}
							}
						}
					}
					continue;
				}

				if (j.indexOf(string) >= 0) {
					// Maps a position in the initials to the odd, name-side token of its pair: a
					// match at initial 0 reads token 1, a match at initial 1 reads token 3. The
					// bounds check skips cities whose pinyinStr has too few tokens.
					int indexx = j.indexOf(string) * 2 + 1;

					if (indexx < pinyinStr.split(" ").length) {
						String pidstr = pinyinStr.split(" ")[indexx];
						if (name.indexOf(pidstr) > -1) {
							if (name.indexOf(pidstr) + string.length() <= name.length()) {
								indexList.add(name.indexOf(pidstr));
								filteredContacts.add(contact);
								matchSize = string.length();
							}

						}
					}
				}
			}
		}
		// Collections.sort is stable, so cities sharing a sort letter keep their relative order.
		Collections.sort(filteredContacts, sortComparator);
		cityAdapter.updateData(filteredContacts, indexList, matchSize);
	}

	/**
	 * Expects "ok", "msg" and data.list. A false "ok" shows msg and yields an empty list. Any
	 * exception, such as a missing "data" object, yields null. In both cases the dialog is
	 * dismissed and the empty view is attached. On success the array also goes to
	 * CityDao.syncCities, even when it is null or empty.
	 */
	private void onCityListLoaded(String rsp) {
		ArrayList<GroupCity> cs = null;

		try {
			cs = new ArrayList<GroupCity>();
			JSONObject object = new JSONObject(rsp);
			boolean success = object.optBoolean("ok");
			String msg = object.optString("msg");
			if (success) {
				JSONArray array = object.optJSONObject("data").optJSONArray("list");
				if (array != null && array.length() > 0) {
					for (int i = 0; i < array.length(); i++) {
						JSONObject cityJson = array.getJSONObject(i);
						GroupCity city = new GroupCity(cityJson);
						cs.add(city);
					}
				}
				CityDao cityDao = new CityDao();
				cityDao.syncCities(context, array);

			} else {
				showToast(msg);
			}
		} catch (Exception e) {
			cs = null;
		}
		dismissLoadingDialogIfShown();
		if (cs != null && cs.size() > 0) {
			// New cities are appended to the list the adapter was built with and sorted, then the
			// adapter is told the data changed.
			cities.addAll(assignSortLetters(cs));
			Collections.sort(cities, sortComparator);
			cityAdapter.notifyDataSetChanged();
		} else {
			cityListView.setEmptyView(emptyView);
		}
	}

	/**
	 * Sets each city's sort letter from the first pinyin capital: A to Z as is, anything else "#".
	 * A city whose capitals string is empty keeps whatever letter it already had. The same objects
	 * are returned in a new list.
	 */
	private List<GroupCity> assignSortLetters(List<GroupCity> cs) {
		List<GroupCity> temp = new ArrayList<GroupCity>();
		for (int i = 0; i < cs.size(); i++) {
			GroupCity city = cs.get(i);
			String s = PinyinUtil.getPinyinCapitals(city.getName());
			if (!StringUtil.isEmpty(s) && s.length() > 0) {
				String number = s.substring(0, 1).toUpperCase();
				if (number.matches("[A-Z]")) {
					city.setSortLetters(number.toUpperCase());
				} else {
					city.setSortLetters("#");
				}
			}
			temp.add(city);
		}
		return temp;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.act_seclet_area;
	}

	@Override
	protected void initViews(View view) {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initCityList finds its views in this layout, so it must run after setContentView.
		setContentView(R.layout.act_seclet_area2);
		hasNoLimit = getIntent().getBooleanExtra("is_not_have_buxian", false);
		initCityList();
	}

	/**
	 * Equal letters return 0 first. Otherwise "@" goes first, "#" goes last, and anything else
	 * uses String.compareTo. Example: "#" against "B" fails the first two tests, then returns 1
	 * because city1 is "#", so "#" sorts after "B".
	 */
	class CityComparator implements Comparator {
		@Override
		public int compare(Object o1, Object o2) {
			return compareCity((GroupCity) o1, (GroupCity) o2);
		}

		public int compareCity(GroupCity city1, GroupCity city2) {
			if (city1.getSortLetters().equals(city2.getSortLetters())) {
				return 0;
			} else if (city1.getSortLetters().equals("@") || city2.getSortLetters().equals("#")) {
				return -1;
			} else if (city1.getSortLetters().equals("#") || city2.getSortLetters().equals("@")) {
				return 1;
			} else {
				return city1.getSortLetters().compareTo(city2.getSortLetters());
			}
		}
	}
}
