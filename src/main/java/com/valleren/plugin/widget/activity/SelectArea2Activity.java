/*
 * Lets the user pick a city from an alphabetized list and returns the chosen name to the caller as
 * the "return_value" extra with RESULT_OK. initViews reads two intent flags and then builds
 * everything in setupViews. City names from a raw resource are tagged with a pinyin initial and
 * sorted, extra entries come from a string array, and a header view holds a search box and an
 * optional located-city row. Each change in the search box runs filterAreas, which matches by
 * name, full pinyin or initials and hands the result to the adapter. The side bar jumps the list
 * to the first item under a touched letter.
 */
package com.valleren.plugin.widget.activity;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valleren.core.location.LocationHelper;
import com.valleren.core.widget.activity.AbsBaseFragmentActivity;
import com.valleren.core.widget.view.SideBar;
import com.valleren.core.widget.view.Topbar;
import com.valleren.plugin.AppResources;
import com.valleren.plugin.model.TextPair;
import com.valleren.plugin.widget.citylist.CitySortAdapter;
import com.valleren.util.AndroidSysUtil;
import com.valleren.util.PinyinUtil;
import com.valleren.util.StringUtil;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class SelectArea2Activity extends AbsBaseFragmentActivity {
	private List<TextPair> allItems;
	private CitySortAdapter adapter;
	private ListView listView;
	private TextView dialogView;
	private InitialComparator comparator;
	private EditText searchEdit;
	private SideBar sideBar;
	private RelativeLayout deleteSearchButton;
	private Topbar topbar;
	private String[] cityNames = null;
	private List<TextPair> displayItems = null;
	private boolean excludeFirst = false;
	private boolean showLocateAddress = false;

	/**
	 * Reads the raw city resource line by line and joins the lines with nothing between them, so
	 * entries are separated only by commas and never by line breaks. An IOException is printed,
	 * and whatever was read before it is still split and returned.
	 */
	public String[] readCityNames() {
		String content = "";
		try {
			BufferedReader mBufferedReader = new BufferedReader(
					new InputStreamReader(
							getResources().openRawResource(
									AppResources.RawIds.city)));
			String mString;
			while ((mString = mBufferedReader.readLine()) != null) {
				content += mString;
			}
			mBufferedReader.close();

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return content.trim().split(",");
	}

	/**
	 * Pairs each name (first) with the uppercase first letter of its pinyin initials (second). A
	 * name whose initials start with anything outside A-Z is grouped under "#". When the pinyin is
	 * empty, second is left unset.
	 */
	private List<TextPair> toAreaItems(String[] areas) {
		List<TextPair> areaItems = new ArrayList<TextPair>();
		// 首先要给区域进行填充值
		for (int i = 0; i < areas.length; i++) {
			TextPair areaItem = new TextPair();
			areaItem.setFirst(areas[i]);
			// 然后取areas每一个区域的拼音，取首字母，并成成一个list
			String pinyin = PinyinUtil.getPinyinCapitals(areas[i]);
			String str = "";
			if (!StringUtil.isEmpty(pinyin) && pinyin.length() > 0) {
				str = pinyin.substring(0, 1).toUpperCase();
				if (str.matches("[A-Z]")) {// 非字母开头的全部放在一块
					areaItem.setSecond(str.toUpperCase());
				} else {
					areaItem.setSecond("#");
				}
			}
			areaItems.add(areaItem);
		}
		return areaItems;
	}

	private View headerView;
	private LinearLayout locateLayout;
	private TextView locateText;
	/**
	 * Must run after initViews has read the intent extras, since it reads showLocateAddress and
	 * excludeFirst. It also inflates the header before any list setup, because the search box and
	 * delete button live inside that header.
	 */
	private void setupViews() {
		headerView = LayoutInflater.from(this).inflate(
				AppResources.LayoutIds.select_area_header, null);
		locateLayout = (LinearLayout) headerView
				.findViewById(AppResources.PluginId.ll_locate_address);
		locateText = (TextView) headerView
				.findViewById(AppResources.PluginId.tv_locate_address);
		locateText.setText(LocationHelper.getCityName(this));
		// The located-city row shows only when the caller asked for it and the location helper
		// returns a non-empty city name.
		if(showLocateAddress&&StringUtil.isNotEmpty(LocationHelper.getCityName(this))){
			locateLayout.setVisibility(View.VISIBLE);
		}else{
			locateLayout.setVisibility(View.GONE);
		}
		locateLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("return_value",
						LocationHelper.getCityName(SelectArea2Activity.this));
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
		});
		comparator = new InitialComparator();
		allItems = toAreaItems(readCityNames());
		cityNames = getResources().getStringArray(AppResources.ArrayIds.date);
		displayItems = new ArrayList<TextPair>();
		// Array entries become extra items with only first set. Index 0 is dropped when
		// excludeFirst is true.
		for (int i = 0; i < cityNames.length; i++) {
			if (excludeFirst && i == 0) {

			} else {
				TextPair item = new TextPair();
				item.setFirst(cityNames[i]);
				displayItems.add(item);
			}
		}

		// The comparator treats equal letters as equal, and Collections.sort is stable. Sorting
		// therefore groups the raw-file items by initial while items under one letter keep their
		// file order.
		Collections.sort(allItems, comparator);
		sideBar = (SideBar) findViewById(AppResources.PluginId.sidrbar);
		dialogView = (TextView) findViewById(AppResources.PluginId.dialog);
		sideBar.setDialogText(dialogView);
		topbar = (Topbar) findViewById(AppResources.PluginId.topbar);
		topbar.setTitle(getIntent().getStringExtra("title"));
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
		listView = (ListView) findViewById(AppResources.PluginId.country_lvcountry);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				// List position 0 is the header view, so adapter positions are one less than list
				// positions. Tapping list row 3 reads adapter item 2.
				TextPair item = (TextPair) adapter.getItem(position - 1);
				intent.putExtra("return_value", item.getFirst());
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
		});
		adapter = new CitySortAdapter(this, allItems, displayItems);
		listView.addHeaderView(headerView);
		listView.setAdapter(adapter);
		sideBar.invalidate();
		sideBar.setListView(listView);
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				// 该字母首次出现的位置
				int position = adapter.getPositionForSection(s.charAt(0));
				if (position != -1) {
					// The adapter's section position is shifted by the array length plus one for
					// the header. With 3 array entries and a section at 5, the list selects row 9.
					listView.setSelection(position + cityNames.length + 1);
				}
			}
		});

		searchEdit = (EditText) headerView
				.findViewById(AppResources.PluginId.EditText_Search);
		deleteSearchButton = (RelativeLayout) headerView
				.findViewById(AppResources.PluginId.btn_del_search);

		searchEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				String text = s.toString();
				// While the box has text, the delete button shows and the side bar hides. Clearing
				// the box brings the side bar back.
				if (StringUtil.isNotEmpty(text)) {
					deleteSearchButton.setVisibility(View.VISIBLE);
					sideBar.setVisibility(View.GONE);
				} else {
					deleteSearchButton.setVisibility(View.INVISIBLE);
					sideBar.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Filtering runs on every change, including the clear done by the delete button.
				filterAreas(s.toString());
			}
		});

		deleteSearchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				deleteSearchButton.setVisibility(View.INVISIBLE);
				// Setting empty text fires the watcher, so filterAreas("") restores all items and
				// the side bar reappears.
				searchEdit.setText("");
				AndroidSysUtil.hideKeyboard(getApplicationContext(),
						searchEdit);
			}
		});

		// 点击listView隐藏键盘
		listView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				AndroidSysUtil.hideKeyboard(getApplicationContext(),
						searchEdit);
				// Returning false leaves the touch to the list, so scrolling and item clicks still
				// work after the keyboard is hidden.
				return false;
			}
		});
	}

	@Override
	protected void initViews(View rootView) {
		// Both flags default to false when the extras are absent.
		excludeFirst = getIntent().getBooleanExtra("is_not_have_buxian", false);
		showLocateAddress = getIntent().getBooleanExtra("showLocateAddress", false);
		setupViews();
	}

	/**
	 * Orders items by their initial letter: "@" sorts before everything, "#" after everything, and
	 * other letters compare as strings. Example: "B" against "#" gives -1, "#" against "A" gives
	 * 1, and "C" against "C" gives 0.
	 */
	class InitialComparator implements Comparator<TextPair> {
		public int compareItems(TextPair item1, TextPair item2) {
			int compareResult;
			if (item1.getSecond().equals(item2.getSecond())) {
				compareResult = 0;
			} else if (item1.getSecond().equals("@") || item2.getSecond().equals("#")) {
				compareResult = -1;
			} else if (item1.getSecond().equals("#")
					|| item2.getSecond().equals("@")) {
				compareResult = 1;
			} else {
				compareResult = item1.getSecond().compareTo(item2.getSecond());
			}
			return compareResult;
		}

		@Override
		public int compare(TextPair obj1, TextPair obj2) {
			return compareItems(obj1, obj2);
		}
	}

	// 控制search操作
	private void filterAreas(String filterStr) {
		// Builds three results: matching items, header items, and the start index in the name for
		// each match. colorIndex ends up as the highlight length of the last match found. An empty
		// query restores all items and header entries. A non-empty query filters only allItems and
		// leaves the header list empty.
		filterStr = filterStr.toUpperCase(Locale.getDefault());
		List<TextPair> filterAreas = new ArrayList<TextPair>();
		List<TextPair> filterHeader = new ArrayList<TextPair>();
		List<Integer> arraySearchIndex = new ArrayList<Integer>();
		int colorIndex = 0;
		// 通过filterStr判断搜索方式（英文或者汉字还是首字母(空的情况)）
		if (TextUtils.isEmpty(filterStr)) {
			filterAreas = allItems;
			filterHeader = displayItems;
		} else {
			filterAreas.clear();// 每次比较的时候先清空结果列表
			filterHeader.clear();
			arraySearchIndex.clear();
			
			// 过滤目标是获取areas中每一个area
			for (TextPair area : allItems) {
				String name = area.getFirst();// 获取<TextPair>项中的第一个元素
				String[] nameSzm = PinyinUtil.getPinyinCapitals(name).split(" ");// 以空格截取出每一个城市名称中每个汉子的拼音首字母
				String areaPinyin = PinyinUtil.getPinyin(name);// 获取每个area的全拼汉语拼音
				// SS collects the first character of each space-separated token of the initials
				// string.
				String SS = "";
				for (int i = 0; i < nameSzm.length; i++) {
					SS = SS + nameSzm[i].substring(0, 1);
				}
				// A direct substring match on the uppercased name is tried first. The match start
				// and the query length drive highlighting.
				if (name.toUpperCase(Locale.getDefault()).indexOf(filterStr) >= 0
						&& name.toUpperCase(Locale.getDefault()).indexOf(
								filterStr)
								+ filterStr.length() <= name.length()) {
					arraySearchIndex.add(name
							.indexOf(filterStr.toUpperCase(Locale.getDefault())));
					filterAreas.add(area);
					colorIndex = filterStr.length();
				} else {
					// 对汉字（拼音）筛选出搜索目标。以空格分隔，拼音放在偶数位，汉字放在奇数位，所以i+=2
					if (areaPinyin.indexOf(filterStr) >= 0) {
						// Each syllable that contains the query records where, in the name, the
						// character paired with that syllable in the pinyin string sits. One area
						// can therefore be added once per matching syllable.
						for (int i = 0; i < areaPinyin.split(" ").length; i += 2) {
							if (areaPinyin.split(" ")[i].indexOf(filterStr) >= 0) {
								String dong = areaPinyin.split(" ")[i + 1];
								if (name.indexOf(dong) > -1
										&& name.indexOf(dong) + dong.length() <= name
												.length()) {
									arraySearchIndex.add(name.indexOf(dong));
									filterAreas.add(area);
									colorIndex = dong.length();
								}
							}
						}
					} else {
						// 首字母查询
						if (SS.indexOf(filterStr) >= 0) {
							// Initials match: the offset in SS maps to pinyin token count*2+1, the
							// character that follows that syllable. Example: SS "BJ" with query
							// "J" gives count 1 and token 3, the second character.
							int count = SS.indexOf(filterStr);
							int index = count * 2 + 1;
							if (index < areaPinyin.split(" ").length) {
								String dong = areaPinyin.split(" ")[index];
								if (name.indexOf(dong) > -1
										&& name.indexOf(dong) + filterStr.length() <= name
												.length()) {
									arraySearchIndex.add(name.indexOf(dong));
									filterAreas.add(area);
									colorIndex = filterStr.length();
								}
							}
						}
					}
				}
			}
		}
		// 根据筛选出的目标刷新列表
		Collections.sort(filterAreas, comparator);
		adapter.updateData(filterAreas, filterHeader, arraySearchIndex,
				colorIndex);
	}

	@Override
	protected int getLayoutId() {
		return AppResources.LayoutIds.act_seclet_area2;
	}

}
