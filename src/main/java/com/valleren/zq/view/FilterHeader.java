/*
 * Builds a four-part filter bar (area, school, dorm and sort), each a FilterView with a popup list
 * built here. The area popup has two lists: parent areas on the left and their sub-areas on the
 * right, with sub-area lists held in areaMap keyed by parent title and filled from
 * RoomApi.getAreaList. Schools come from RoomApi.searchSchool, filtered by the current areaCode,
 * with a requestId check so only the newest answer is applied. Choosing an item marks it selected,
 * sets the button text, closes the popup and reports the choice through FilterChangeListener.
 * Choosing a final area also resets the school filter to the "all" entry and reloads schools. In
 * setupViews the popups create their ListViews before getArea and loadSchools, whose callbacks
 * refresh adapters bound to those lists.
 */
package com.valleren.zq.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.valleren.core.http.HTTPException;
import com.valleren.core.http.HttpCallback;
import com.valleren.plugin.im.RoomApi;
import com.valleren.zq.R;
import com.valleren.zq.adapter.FilterAdapter;
import com.valleren.zq.model.FilterModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 筛选头
 */
public class FilterHeader extends LinearLayout {
	private FilterView areaFilter;
	private FilterView schoolFilter;
	private FilterView dormFilter;
	private FilterView sortFilter;
	private ListView schoolListView;
	private ListView dormListView;
	private FilterAdapter schoolAdapter;
	private FilterAdapter dormAdapter;
	private ArrayList<FilterModel> filterModels = new ArrayList<>();
	private ArrayList<FilterModel> schoolModels = new ArrayList<>();
	private ArrayList<FilterModel> dormModels = new ArrayList<>();
	private FilterAdapter areaAdapter;
	private FilterAdapter subAreaAdapter;
	private ListView areaListView;
	private ListView subAreaListView;
	private ArrayList<FilterModel> areaModels = new ArrayList<>();
	private ArrayList<FilterModel> subAreaModels = new ArrayList<>();
	/**
	 * Key is a parent area's title and value is its sub-areas. A parent whose array is missing or
	 * empty gets no entry, and the seeded "全部地区" maps to an empty list; clicking either applies
	 * the parent itself.
	 */
	private HashMap<String, ArrayList<FilterModel>> areaMap = new HashMap<String, ArrayList<FilterModel>>();
	private Context context;
	private FilterChangeListener filterChangeListener;
	/**
	 * Query values for loadSchools. Both start empty; areaCode is taken from the chosen area and
	 * schoolId is reset to empty on each area change.
	 */
	private String schoolId = "";
	private String areaCode = "";
	/**
	 * Incremented for each school query; only the response to the latest query is applied.
	 */
	private int schoolRequestId = 0;

	/**
	 * Called only from user clicks in the popups, never from the network callbacks. After an area
	 * change, onSchoolChanged receives the "所有学校" placeholder.
	 */
	public interface FilterChangeListener {
		void onAreaChanged(FilterModel model);

		void onSchoolChanged(FilterModel model);

		void onDormChanged(FilterModel model);

		void onSortChanged(FilterModel model);
	}

	public FilterHeader(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initialize();
	}

	public FilterHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initialize();
	}

	private void initialize() {
		setupViews();
	}

	/**
	 * The list is cleared and the placeholder added at index 0 synchronously, before the request
	 * is sent. Click handlers that read schoolModels.get(0) right after this call therefore get
	 * the placeholder. On failure, or when ok is false, only the placeholder remains.
	 */
	private void loadSchools(String schoolId, String areaCode) {
		schoolModels.clear();
		schoolModels.add(new FilterModel("所有学校", 0, true));
		// Example: area A sends request 1 and area B then sends request 2. If request 1 answers
		// late, schoolRequestId is already 2, so that answer is dropped and A's schools never mix
		// into B's list.
		final int requestId = ++schoolRequestId;
		RoomApi.searchSchool(schoolId, areaCode, new HttpCallback() {

			@Override
			public void onFailure(Object tag, HTTPException e) {

			}

			@Override
			public void onSuccess(Object tag, String jsonStr) {
				try {
					if (requestId != schoolRequestId) {
						return;
					}
					JSONObject json = new JSONObject(jsonStr);
					String msg = json.optString("msg");
					boolean ok = json.optBoolean("ok");
					int code = json.optInt("code");
					// On success the schools are appended after the placeholder and the adapter is
					// refreshed; an empty or missing list leaves only the placeholder.
					if (ok) {
						JSONObject dataJson = json.optJSONObject("data");
						JSONArray listArray = dataJson.optJSONArray("list");
						if (listArray != null && listArray.length() > 0) {
							for (int i = 0; i < listArray.length(); i++) {
								FilterModel model = FilterModel.filterModelSchool(listArray
										.getJSONObject(i));
								schoolModels.add(model);
							}
						}
						refreshSchoolAdapter();
					} else {
						Log.e("TAG", "errorcode" + code + "msg" + msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});

	}

	/**
	 * Single selection: only the item at index is marked, and an index out of range clears every
	 * mark; null entries are skipped.
	 */
	private void selectItem(ArrayList<FilterModel> models, int index) {
		for (int i = 0; i < models.size(); i++) {
			FilterModel model = models.get(i);
			if (model != null) {
				model.setSelect(index == i ? true : false);
			}
		}
	}

	/**
	 * Order matters: each init*Popup creates the ListView that refreshAreaAdapter and
	 * refreshSchoolAdapter bind to, and getArea and loadSchools call those refreshes when their
	 * responses arrive.
	 */
	private void setupViews() {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.filter_layout, this);
		areaFilter = (FilterView) findViewById(R.id.filter_1);
		schoolFilter = (FilterView) findViewById(R.id.filter_2);
		dormFilter = (FilterView) findViewById(R.id.filter_3);
		sortFilter = (FilterView) findViewById(R.id.filter_4);
		initPlaceholder();
		initAreaPopup();
		initSchoolPopup();
		initDormPopup();
		initSortPopup();
		getArea();
		loadSchools(schoolId, areaCode);

	}

	/**
	 * The adapter is created and attached on the first call and reused after that, so the first
	 * call must come after areaListView exists. The three refresh methods that follow work the
	 * same way for their own lists.
	 */
	private void refreshAreaAdapter() {
		if (areaAdapter == null) {
			areaAdapter = new FilterAdapter(context);
			areaAdapter.setItems(areaModels);
			areaListView.setAdapter(areaAdapter);
			areaAdapter.notifyDataSetChanged();
		} else {
			areaAdapter.setItems(areaModels);
			areaAdapter.notifyDataSetChanged();
		}
	}

	private void refreshSubAreaAdapter() {
		if (subAreaAdapter == null) {
			subAreaAdapter = new FilterAdapter(context);
			subAreaAdapter.setItems(subAreaModels);
			subAreaListView.setAdapter(subAreaAdapter);
			subAreaAdapter.notifyDataSetChanged();
		} else {
			subAreaAdapter.setItems(subAreaModels);
			subAreaAdapter.notifyDataSetChanged();
		}
	}

	private void refreshSchoolAdapter() {
		if (schoolAdapter == null) {
			schoolAdapter = new FilterAdapter(context);
			schoolAdapter.setItems(schoolModels);
			schoolListView.setAdapter(schoolAdapter);
			schoolAdapter.notifyDataSetChanged();
		} else {
			schoolAdapter.setItems(schoolModels);
			schoolAdapter.notifyDataSetChanged();
		}
	}

	private void refreshDormAdapter() {
		if (dormAdapter == null) {
			dormAdapter = new FilterAdapter(context);
			dormAdapter.setItems(dormModels);
			dormListView.setAdapter(dormAdapter);
			dormAdapter.notifyDataSetChanged();
		} else {
			dormAdapter.setItems(dormModels);
			dormAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * "全部地区" is seeded selected, with an empty sub-list, so the bar works before getArea answers
	 * and picking it applies at once.
	 */
	private void initAreaPopup() {
		View view = LayoutInflater.from(context).inflate(
				R.layout.filter_list_two_popupwindow, null);
		areaListView = (ListView) view.findViewById(R.id.selectot_list_one);
		subAreaListView = (ListView) view.findViewById(R.id.selectot_list_two);
		areaModels.add(new FilterModel("全部地区", 0, true));
		ArrayList<FilterModel> items = new ArrayList<FilterModel>();
		areaMap.put("全部地区", items);
		subAreaModels.addAll(areaMap.get("全部地区"));
		refreshAreaAdapter();
		refreshSubAreaAdapter();
		// If the clicked parent has sub-areas, only the right-hand list changes and the popup
		// stays open for a sub-area choice; otherwise the parent itself becomes the chosen area.
		areaListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selectItem(areaModels, position);
				refreshAreaAdapter();
				String title = areaModels.get(position).getTitle();
				ArrayList<FilterModel> subModels = areaMap.get(title);
				subAreaModels.clear();
				if (subModels != null) {
					subAreaModels.addAll(subModels);
				}
				// Scrolls the sub-area list back to the top so a new parent's items start at the
				// first entry.
				subAreaListView.setSelection(0);
				refreshSubAreaAdapter();
				if (subModels != null && subModels.size() > 0) {
				} else {
					if (filterChangeListener != null) {
						filterChangeListener.onAreaChanged(areaModels.get(position));
					}
					areaFilter.setFilterText(areaModels.get(position).getTitle());
					areaFilter.dismissPopup();
					areaCode = areaModels.get(position).getAreacode();
					schoolId = "";
					// loadSchools has just reset schoolModels to the placeholder alone, so get(0)
					// below is "所有学校", whether or not the response has arrived.
					loadSchools(schoolId, areaCode);
					if (filterChangeListener != null) {
						filterChangeListener.onSchoolChanged(schoolModels.get(0));
					}
					schoolFilter.setFilterText(schoolModels.get(0).getTitle());
				}
			}
		});
		// Choosing a sub-area runs the same steps as choosing a parent with no sub-areas: report
		// it, close the popup, reset the school filter and reload schools for its areaCode.
		subAreaListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selectItem(subAreaModels, position);
				refreshSubAreaAdapter();
				if (filterChangeListener != null) {
					filterChangeListener.onAreaChanged(subAreaModels.get(position));
				}
				areaFilter.setFilterText(subAreaModels.get(position).getTitle());
				areaFilter.dismissPopup();
				areaCode = subAreaModels.get(position).getAreacode();
				schoolId = "";
				loadSchools(schoolId, areaCode);
				if (filterChangeListener != null) {
					filterChangeListener.onSchoolChanged(schoolModels.get(0));
				}
				schoolFilter.setFilterText(schoolModels.get(0).getTitle());
			}
		});
		areaFilter.setPopupView(view);
	}

	/**
	 * Each non-empty key in data becomes a parent row, appended after the seeded "全部地区" in the
	 * order the keys iterate. Parent models get only a title, and sub-area models are built by
	 * filterModelArea. A repeat call would append the parents again.
	 */
	private void getArea() {
		RoomApi.getAreaList(new HttpCallback() {

			@Override
			public void onFailure(Object tag, HTTPException e) {

			}

			@Override
			public void onSuccess(Object tag, String jsonStr) {
				try {
					JSONObject jsonData = new JSONObject(jsonStr);
					String msg = jsonData.optString("msg");
					boolean ok = jsonData.optBoolean("ok");
					int code = jsonData.optInt("code");
					if (ok) {
						JSONObject data = jsonData.optJSONObject("data");
						Iterator<String> iterator = data.keys();
						// 遍历jsonObject数据，添加到Map对象
						while (iterator.hasNext()) {
							String parentTitle = iterator.next().toString();
							if (!TextUtils.isEmpty(parentTitle)) {
								FilterModel model = new FilterModel();
								model.setTitle(parentTitle);
								areaModels.add(model);
								JSONArray itemArray = data.optJSONArray(parentTitle);
								if (null != itemArray && itemArray.length() > 0) {
									ArrayList<FilterModel> itemModels = new ArrayList<FilterModel>();
									for (int i = 0; i < itemArray.length(); i++) {
										FilterModel itemModel = FilterModel.filterModelArea(itemArray
												.getJSONObject(i));
										itemModels.add(itemModel);
									}
									areaMap.put(parentTitle, itemModels);
								}
							}
						}
						refreshAreaAdapter();
						refreshSubAreaAdapter();
					} else {
						Log.e("TAG", "errorcode" + code + "msg" + msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});

	}

	/**
	 * schoolModels is still empty here because loadSchools runs later in setupViews, so the list
	 * starts empty until the placeholder and results are refreshed in.
	 */
	private void initSchoolPopup() {
		View view = LayoutInflater.from(context).inflate(R.layout.filter_list_popupwindow, null);
		schoolListView = (ListView) view.findViewById(R.id.selectot_list);
		refreshSchoolAdapter();
		schoolListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selectItem(schoolModels, position);
				refreshSchoolAdapter();
				if (filterChangeListener != null) {
					filterChangeListener.onSchoolChanged(schoolModels.get(position));
				}
				schoolFilter.setFilterText(schoolModels.get(position).getTitle());
				schoolFilter.dismissPopup();
			}
		});
		schoolFilter.setPopupView(view);
	}

	private void initDormPopup() {
		View view = LayoutInflater.from(context).inflate(R.layout.filter_list_popupwindow, null);
		dormListView = (ListView) view.findViewById(R.id.selectot_list);
		// Fixed options whose ids are 0 for all, 2 for female and 1 for male, with "all" selected
		// first.
		dormModels.add(new FilterModel("所有宿舍", 0, true));
		dormModels.add(new FilterModel("女宿舍", 2, false));
		dormModels.add(new FilterModel("男宿舍", 1, false));
		refreshDormAdapter();
		dormListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selectItem(dormModels, position);
				refreshDormAdapter();
				if (filterChangeListener != null) {
					filterChangeListener.onDormChanged(dormModels.get(position));
				}
				dormFilter.setFilterText(dormModels.get(position).getTitle());
				dormFilter.dismissPopup();
			}
		});
		dormFilter.setPopupView(view);
	}

	private void initSortPopup() {
		View view = LayoutInflater.from(context).inflate(R.layout.filter_list_popupwindow, null);
		ListView sortListView = (ListView) view.findViewById(R.id.selectot_list);
		// Local list captured by the click listener; sort ids run 1 to 6 and "智能排序" starts
		// selected.
		final ArrayList<FilterModel> sortModels = new ArrayList<>();
		sortModels.add(new FilterModel("智能排序", 1, true));
		sortModels.add(new FilterModel("距离我近", 2, false));
		sortModels.add(new FilterModel("评价最高", 3, false));
		sortModels.add(new FilterModel("威望最高", 4, false));
		sortModels.add(new FilterModel("人气最高", 5, false));
		sortModels.add(new FilterModel("人数最多", 6, false));
		final FilterAdapter sortAdapter = new FilterAdapter(context);
		sortAdapter.setItems(sortModels);
		sortListView.setAdapter(sortAdapter);
		sortAdapter.notifyDataSetChanged();
		sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selectItem(sortModels, position);
				sortAdapter.notifyDataSetChanged();
				if (filterChangeListener != null) {
					filterChangeListener.onSortChanged(sortModels.get(position));
				}
				sortFilter.setFilterText(sortModels.get(position).getTitle());
				sortFilter.dismissPopup();
			}
		});
		sortFilter.setPopupView(view);
	}

	private void initPlaceholder() {
	}

	/**
	 * Replaces any earlier listener; with null, selections still update the bar but nobody is
	 * told.
	 */
	public void setOnFilterChangeListener(FilterChangeListener filterChangeListener) {
		this.filterChangeListener = filterChangeListener;
	}

}
