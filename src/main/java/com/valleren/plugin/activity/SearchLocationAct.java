/*
 * Lets the user pick a place on a Baidu map and returns it to the caller as a result intent. It
 * starts from coordinates passed in the intent, or from a device fix that the handler turns into a
 * map move plus a reverse geocode. Each geocode of the map centre starts a nearby POI search, and
 * its results reach the list through handler message 1. Typing in the search box switches to form
 * mode and runs a city keyword search instead. The shared fields searching, searchMode, positions
 * and selected tie the map, the list, the top bar and the search box together.
 */
package com.valleren.plugin.activity;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiIndoorResult;
import com.baidu.mapapi.search.poi.PoiNearbySearchOption;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.valleren.core.location.LocationHelper;
import com.valleren.core.widget.activity.AbsBaseFragmentActivity;
import com.valleren.core.widget.session.BaseApplication;
import com.valleren.core.widget.view.Topbar;
import com.valleren.plugin.AppResources.KeyWordPicIds;
import com.valleren.plugin.AppResources.LayoutIds;
import com.valleren.plugin.AppResources.PluginId;
import com.valleren.plugin.location.LocationService;
import com.valleren.plugin.pulltorefresh.library.PullToRefreshListView;
import com.valleren.util.StringUtil;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 进入到这个页面显示的是自己的位置附近的信息，或者按输入的关键字在目标区域内搜索，使用百度地图
 */
public class SearchLocationAct extends AbsBaseFragmentActivity {

	public static int RADIUS_LARGE = 500;
	public static int RADIUS_SMALL = 400;
	private Topbar topbar;
	// 获得当前的定位信息
	private LocationService locationService;
	// 百度地图的类
	private MapView mapView;
	// 定位按钮
	private Button locateButton;
	// 搜索框
	private RelativeLayout searchBox;
	private EditText searchEdit;
	private TextView searchText;
	// 下拉刷新的列表
	private PullToRefreshListView resultList;
	private ImageView centerImage;
	// 表单求索图片
	private ImageView searchImage;
	private View mapImageView;
	private RelativeLayout searchBoxTouch;
	private BaiduMap baiduMap;
	private PoiSearch poiSearch;
	private GeoCoder geoCoder;

	private MyLocationData myLocationData;
	private Marker marker;

	// 定位的信息
	private String city = LocationHelper.getCityName(BaseApplication.getInstance().getApplicationContext());

	/**
	 * When false, the top bar gets no right-hand confirm text; the value is read from the intent
	 * before initTopbar runs.
	 */
	private boolean needRightButton = true;
	/**
	 * Centre of the current search: it comes from the intent, or is overwritten by each successful
	 * reverse geocode. It is also the point that exitSearchMode searches around again.
	 */
	private double lat;
	private double lng;

	// 用户地址信息
	private String address;

	// 当前的搜索关键字，是输入的关键字还是搜索框的名字
	private String searchName = LocationHelper.getStreetName(BaseApplication.getInstance().getApplicationContext());
	private LatLng lastPoint;

	/**
	 * Guards startLocating against overlapping requests; it is cleared only by handler messages 2
	 * and 3.
	 */
	private boolean locating;

	// 搜索的目标区域，默认为北京，当需要使用搜索设置的搜索目标的地区
	private String area = "北京";

	// 所在的区县
	private String district;

	/**
	 * 是否传入了经纬度信息，若没有则去定位
	 */
	private boolean hasInitData = false;

	private String lastKeyword;

	private String pendingKeyword = "";

	/**
	 * 11 is map mode (map visible, current spot shown first in the list) and 12 is form mode (map
	 * hidden, keyword search); other values are ignored by switchSearchMode.
	 */
	private int searchMode = 11;

	private InputMethodManager inputManager;

	/**
	 * When true, handler message 1 adds new results to positions; when false, it replaces them.
	 * Every search entry point shown resets it to false.
	 */
	private boolean appendResults = false;

	private int pageNum = 0;

	private boolean hasPending = false;

	/**
	 * Created with no Looper argument during activity construction, so it runs on the main thread;
	 * the SDK callbacks go through it before touching views. Message 1 carries a result list, 2
	 * reports a failed fix and 3 carries a BDLocation.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			try {
				switch (msg.what) {
				case 1: // 数据更新
					searching = false;
					@SuppressWarnings("unchecked")
					ArrayList<PositionInfo> data = (ArrayList<PositionInfo>) msg.obj;
					// A null list keeps the old rows but still refreshes the view and ends the
					// pull-to-refresh spinner.
					if (data != null) {
						if (appendResults) {
							positions.addAll(data);
						} else {
							// Swaps in the new list object; the adapter reads the positions field
							// on every call, so it picks up the swap.
							positions = data;
						}
					}
					if (adapter == null) {
						createAdapter();
						resultList.setAdapter(adapter);
					} else {
						adapter.notifyDataSetChanged();
					}
					resultList.onRefreshComplete();
					break;
				case 2:
					locating = false;
					Toast.makeText(context, "定位失败", Toast.LENGTH_SHORT).show();
					break;
				case 3:
					locating = false;
					BDLocation bdlocation = (BDLocation) msg.obj;
					if (bdlocation != null) {
						// Moves the map to the fix, then geocodes it; the geocoder callback then
						// starts the nearby search for that point.
						updateMyLocation(bdlocation.getLatitude(), bdlocation.getLongitude(), bdlocation.getRadius());
						LatLng latlng = new LatLng(bdlocation.getLatitude(), bdlocation.getLongitude());
						reverseGeocode(latlng);
					}
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	private LocationAdapter adapter;
	private ArrayList<PositionInfo> positions;
	private PositionInfo selected;

	/**
	 * 父类的初始化入口
	 */
	@Override
	protected void initViews(View v) {
		// The order below matters: the intent extras must be read before the top bar uses
		// needRightButton, views must be bound before initMap reads mapView, and both search
		// clients must exist before locateOrSearch sends requests.
		inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		readIntentExtras();
		initTopbar();
		initPoiSearch();
		initGeoCoder();
		bindViews();
		initMap();
		locateOrSearch();
	}

	private void bindViews() {
		searchBox = (RelativeLayout) findViewById(PluginId.search_wrapper);
		searchEdit = (EditText) findViewById(PluginId.EditText_Search);
		searchText = (TextView) findViewById(PluginId.Text_Search);
		searchBoxTouch = (RelativeLayout) findViewById(PluginId.search_wrapper);
		searchImage = (ImageView) findViewById(PluginId.search_image);
		mapImageView = (View) findViewById(PluginId.map_img_view);

		locateButton = (Button) findViewById(PluginId.current_location);
		locateButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				startLocating();
			}
		});

		mapView = (MapView) findViewById(PluginId.map_baidu);

		resultList = (PullToRefreshListView) findViewById(PluginId.search_result_list);
		centerImage = (ImageView) findViewById(PluginId.center_img);
		searchImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		// While a search is pending, each of these box listeners ignores the tap. Otherwise it
		// switches to form mode, clears the selection and list, and raises the keyboard.
		searchBoxTouch.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (!searching) {
					searchEdit.setVisibility(View.VISIBLE);
					searchMode = 12; // 搜索模式
					selected = null; //未选中

					switchSearchMode(searchMode);
					inputManager.showSoftInput(searchEdit, InputMethodManager.RESULT_SHOWN);
				}
			}
		});

		searchEdit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (!searching) {
					searchEdit.setVisibility(View.VISIBLE);
					searchMode = 12;
					selected = null;
					switchSearchMode(searchMode);
					inputManager.showSoftInput(searchEdit, InputMethodManager.RESULT_SHOWN);
				}
			}
		});

		searchBox.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (!searching) {

					searchText.setVisibility(View.GONE);
					searchEdit.setSelection(0);
					searchEdit.setVisibility(View.VISIBLE);
					searchEdit.requestFocus();
					searchEdit.setCursorVisible(true);
					searchEdit.setSelection(0);
					searchEdit.setCursorVisible(true);
					searchMode = 12;
					selected = null;

					switchSearchMode(searchMode);
					inputManager.showSoftInput(searchEdit, InputMethodManager.RESULT_SHOWN);
				}
			}
		});

		searchEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable arg0) {
				// Each non-empty edit starts a fresh city search from page 0; clearing the box
				// leaves the current list as it is.
				String str = searchEdit.getText().toString();
				if (StringUtil.isNotEmpty(str)) {
					Log.v("TAG", "str === " + str);
					onKeywordChanged(str);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

			}

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

			}
		});

		// Gives the list an empty adapter before any search returns, so the pull-to-refresh view
		// always has one.
		if (positions == null) {
			positions = new ArrayList<PositionInfo>();
			createAdapter();
			resultList.setAdapter(adapter);
		}

		resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// For example, tapping the first result row gives position 1, which becomes index
				// 0. Header taps give -1 and are dropped by the range check.
				int itemPosition = position - 1; // position算上头部，因此要减去头部
				if (itemPosition >= 0 && itemPosition < positions.size()) {
					PositionInfo info = positions.get(itemPosition);

					// Keeps exactly one row checked; tapping a row that is already checked changes
					// nothing but the redraw.
					if (!info.isCheck()) {
						selected = info;
						info.setIsCheck(true);
						for (int i = 0; i < positions.size(); i++) {
							if (i != itemPosition) {
								positions.get(i).setIsCheck(false);
							}
						}
					}
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
			}

		});
	}

	/**
	 * Returns the name of the first non-null POI, or null when the list is missing or holds only
	 * nulls.
	 */
	private String getFirstPoiName(ReverseGeoCodeResult result) {
		if (result.getPoiList() != null) {
			for (int i = 0; i < result.getPoiList().size(); i++) {
				PoiInfo info = result.getPoiList().get(i);
				if (info != null) {
					return info.name;
				}
			}
		}
		return null;
	}

	private void readIntentExtras() {
		hasInitData = getIntent().getBooleanExtra("key_intent_has_init_data", false);
		// -180 is a sentinel for a missing extra. Only when both values equal it is there no start
		// point; for example lat 39.9 with no lng still counts as data. This overrides the boolean
		// extra read above.
		lat = getIntent().getDoubleExtra("key_intent_lat", -180);
		lng = getIntent().getDoubleExtra("key_intent_lng", -180);
		if (lat == -180 && lng == -180) {
			hasInitData = false;
		} else {
			hasInitData = true;
		}
		area = getIntent().getStringExtra("key_intent_area");
		address = getIntent().getStringExtra("key_intent_address");
		// Replaces the street-name default with the extra, even when the extra is absent and so
		// null.
		searchName = getIntent().getStringExtra("key_intent_searchname");
		needRightButton = getIntent().getBooleanExtra("key_need_right_button", true);

		// Falls back to the default search area when the caller gave none.
		if (StringUtil.isEmpty(area)) {
			area = "北京";
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onResumeFragments() {
		super.onResumeFragments();
		LocationHelper.refreshLocationIfNeeded(this);
	}

	private void moveToLocation(double lat, double lng) {
		updateMyLocation(lat, lng, 0);
	}

	/**
	 * 更新地图上的我的位置并移动到该位置
	 */
	private void updateMyLocation(double latitude, double longitude, float accuracy) {
		// Sets the my-location dot to the fix, then animates the camera there; the move may in
		// turn fire the map status listener set in initMap.
		myLocationData = new MyLocationData.Builder().accuracy(accuracy).latitude(latitude).longitude(longitude).build();
		MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newLatLng(new LatLng(latitude, longitude));
		baiduMap.setMyLocationData(myLocationData);

		if (mapStatusUpdate != null) {
			baiduMap.animateMapStatus(mapStatusUpdate);
		}
	}

	private void reverseGeocode(LatLng latLng) {
		// Marks a search as pending so the search box ignores taps until the geocoder callback
		// clears it.
		searching = true;
		geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(latLng));
	}

	/**
	 * Requests the first page, then resets paging and records keyword and point as the base for
	 * later pages.
	 */
	private void startNearbySearch(LatLng location, String keyword) {
		searchNearbyPage(location, keyword, 0);
		pageNum = 0;
		appendResults = false;
		lastKeyword = keyword;
		lastPoint = location;
	}

	private void searchNearbyPage(LatLng location, String keyword, int page) {
		try {
			searching = true;
			// Fetches up to 20 POIs per page within 2000 m of the point; page numbers start at 0.
			poiSearch.searchNearby(new PoiNearbySearchOption().location(location).pageCapacity(20).pageNum(page).radius(2000).keyword(keyword));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private String getDefaultTitle() {
		return "位置";
	}

	/**
	 * A null choice just finishes, so the caller receives the default cancelled result with no
	 * data.
	 */
	private void returnResult(PositionInfo info) {

		if (info == null) {
			finish();
		} else {
			Intent data = new Intent();

			data.putExtra("key_return_title1", info.getName());
			data.putExtra("key_return_title2", info.getAddress());
			data.putExtra("key_return_position_city", info.getCity());
			data.putExtra("key_return_position_lat", info.getLat());
			data.putExtra("key_return_position_lng", info.getLng());
			data.putExtra("key_return_position_district", info.getDistrict());
			setResult(Activity.RESULT_OK, data);
			finish();
		}
	}

	private void searchByKeyword(String keyword, int page) {
		// Does nothing when either the keyword or the area is empty, and then leaves searching
		// unchanged.
		if (StringUtil.isNotEmpty(keyword) && StringUtil.isNotEmpty(area)) {
			searching = true;
			poiSearch.searchInCity(new PoiCitySearchOption().city(area).keyword(keyword).pageCapacity(20).pageNum(page));
		}
	}

	/**
	 * 根据传递的对象信息选择定位
	 */
	private void locateOrSearch() {
		// With no start point it waits for a device fix; otherwise it centres on the passed point
		// and searches near it under searchName.
		if (!hasInitData) {

			startLocating();

		} else {

			moveToLocation(lat, lng);

			startNearbySearch(new LatLng(lat, lng), searchName);
		}
	}

	private void bounceView(final View view) {
		// Moves the view from its current offset up to a fixed -30 and back within 400 ms; for
		// example a pin at 0 goes 0, -30, 0.
		ObjectAnimator a = ObjectAnimator.ofFloat(view, "translationY", new float[] { view.getTranslationY(), -30, view.getTranslationY() });
		a.setDuration(400);
		a.start();
	}

	private void createAdapter() {
		adapter = new LocationAdapter();
	}

	private void onKeywordChanged(String keyword) {
		searchByKeyword(keyword, 0);
		appendResults = false;
		pageNum = 0;
		lastKeyword = keyword;
	}

	private void initPoiSearch() {
		poiSearch = PoiSearch.newInstance();
		poiSearch.setOnGetPoiSearchResultListener(new OnGetPoiSearchResultListener() {

			@Override
			public void onGetPoiDetailResult(PoiDetailResult arg0) {

			}

			@Override
			public void onGetPoiIndoorResult(PoiIndoorResult arg0) {

			}

			@Override
			public void onGetPoiResult(PoiResult arg0) {
				if (arg0 != null) {
					ArrayList<PositionInfo> list = new ArrayList<PositionInfo>();
					if (arg0.getAllPoi() != null) {
						for (PoiInfo info : arg0.getAllPoi()) {
							if (info != null && info.location != null) {
								// Skips POIs with no coordinates. Each row gets the district from
								// the last reverse geocode, not from the POI itself.
								list.add(new PositionInfo(info.name, info.address, info.location.latitude, info.location.longitude, info.city, district));
							}
						}
					}

					// 地图模式下把当前位置作为第一项并选中
					if (searchMode == 11 && !appendResults && StringUtil.isNotEmpty(address) && StringUtil.isNotEmpty(searchName)) {
						PositionInfo info = new PositionInfo();
						info.address = address;
						info.name = searchName;
						info.setIsCheck(true);
						info.lat = lat;
						info.lng = lng;
						info.district = district;
						info.city = city;
						selected = info;
						list.add(0, info);
					}

					Message msg = handler.obtainMessage();
					msg.what = 1;
					msg.obj = list;
					// Hands the list to the handler so that positions and the adapter change only
					// on its thread.
					handler.sendMessage(msg);
				} else {
					// On a null result it still clears searching and stops the spinner, so the UI
					// does not stay locked.
					handler.post(new Runnable() {
						@Override
						public void run() {
							searching = false;
							resultList.onRefreshComplete();
						}
					});
				}
			}
		});
	}

	private void initGeoCoder() {
		geoCoder = GeoCoder.newInstance();
		geoCoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {

			@Override
			public void onGetGeoCodeResult(GeoCodeResult arg0) {

			}

			@Override
			public void onGetReverseGeoCodeResult(ReverseGeoCodeResult arg0) {
				// On success it stores the geocoded centre and its address parts, then searches
				// near it. searchName uses the first POI name and falls back to the street when
				// that name is empty.
				if (arg0 != null && arg0.error == SearchResult.ERRORNO.NO_ERROR) {
					district = arg0.getAddressDetail().district;
					lat = arg0.getLocation().latitude;
					lng = arg0.getLocation().longitude;
					address = arg0.getAddress();
					searchName = (StringUtil.isEmpty(getFirstPoiName(arg0)) ? arg0.getAddressDetail().street : getFirstPoiName(arg0));
					city = arg0.getAddressDetail().city;
					startNearbySearch(arg0.getLocation(), searchName);
				} else {
					// On failure it only releases the search lock; the list keeps its current
					// rows.
					searching = false;
				}
			}
		});
	}

	private void switchSearchMode(int nextMode) {
		switch (nextMode) {
		case 12: // 表单模式
			mapImageView.setVisibility(View.GONE);
			break;
		case 11: // 地图模式
			mapImageView.setVisibility(View.VISIBLE);
			searchText.setVisibility(View.VISIBLE);
			searchEdit.setVisibility(View.GONE);
			inputManager.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
			break;
		default:
			break;
		}
		// Both modes clear the list, so each switch starts empty until the next search returns.
		positions.clear();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * True from a map drag, geocode or POI request until its result is handled; while true, taps
	 * on the search box do nothing.
	 */
	private boolean searching = false;

	class ViewHolder {
		TextView nameView;
		TextView addressView;
		ImageView checkView;
		TextView tipsView;
	}

	/**
	 * Draws each entry of the positions field with its name, address and check icon; the shared
	 * holder field only serves the getView call in progress.
	 */
	private class LocationAdapter extends BaseAdapter {
		ViewHolder holder;

		public int getCount() {
			return positions.size();
		}

		public Object getItem(int position) {
			return positions.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(LayoutIds.item_search_location, null);
				holder = new ViewHolder();
				holder.addressView = (TextView) convertView.findViewById(PluginId.item_address);
				holder.nameView = (TextView) convertView.findViewById(PluginId.item_name);
				holder.checkView = (ImageView) convertView.findViewById(PluginId.item_check);
				holder.tipsView = (TextView) convertView.findViewById(PluginId.item_name_tips);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Row 0 in map mode is the current spot that onGetPoiResult places first, so only that
			// row shows the tip.
			holder.tipsView.setVisibility(position == 0 && searchMode == 11 ? View.VISIBLE : View.GONE);
			holder.addressView.setText(positions.get(position).getAddress());
			holder.nameView.setText(positions.get(position).getName());
			holder.checkView.setImageResource((positions.get(position).isCheck() ? KeyWordPicIds.icon_location_checked : KeyWordPicIds.icon_location_unckeced));

			return convertView;
		}

		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
		}
	}

	/**
	 * 单例模式获得定位信息
	 */

	private void startLocating() {
		// While a fix is pending, further taps on the locate button do nothing.
		if (!locating) {
			locating = true;
			removeMarker();
			baiduMap.setMyLocationEnabled(true);
			locationService = LocationService.getInstance();
			// Starts the shared service only once; each later call reuses it and replaces its
			// callback with this one.
			if (!locationService.isInitialized()) {
				locationService.start(context);
			}

			locationService.setCallback(new LocationService.LocationCallback() {
				@Override
				public void onLocation(Location location) {
				}

				@Override
				public void onLocationAddress(Location location, String address) {
					// A location that arrives with an address is handled as message 2, which shows
					// the failure toast.
					handler.sendEmptyMessage(2);
				}

				@Override
				public void onBaiduLocation(BDLocation bdLocation) {
					handler.obtainMessage(3, bdLocation).sendToTarget();
				}

				@Override
				public void onAddress(String address) {
					// Written directly on the callback's thread, not through the handler.
					SearchLocationAct.this.address = address;
				}
			});
			locationService.requestPermission(this);
		}
	}

	/**
	 * 生命周期
	 */
	@Override
	protected void onDestroy() {
		if (mapView != null) {
			mapView.onDestroy();
		}
		if (geoCoder != null) {
			geoCoder.destroy();
		}
		if (poiSearch != null) {
			poiSearch.destroy();
		}
		// Stops updates and drops the callback so the service stops posting to this activity's
		// handler after it is gone.
		if (locationService != null) {
			locationService.stopLocating();
			locationService.setCallback(null);
		}
		super.onDestroy();
	}

	/**
	 * 初始化地图
	 */

	private void initMap() {
		baiduMap = mapView.getMap();
		mapView.showZoomControls(false);
		// Starts at zoom level 15 with the zoom buttons hidden.
		MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.zoomTo(15.0f);
		baiduMap.animateMapStatus(mapStatusUpdate);
		baiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
			@Override
			public void onMapStatusChange(MapStatus mapstatus) {
				// Locks the search box for as long as the map is moving.
				searching = true;
			}

			@Override
			public void onMapStatusChangeFinish(MapStatus mapstatus) {
				// Each time the map settles, its new centre is geocoded (which leads to a nearby
				// search) and the centre pin bounces.
				reverseGeocode(mapstatus.target);
				bounceView(centerImage);
			}

			@Override
			public void onMapStatusChangeStart(MapStatus arg0) {

			}
		});
	}

	private void removeMarker() {
		if (marker != null) {
			marker.remove();
			marker = null;
		}
	}

	/**
	 * One row in the results list; isCheck marks the row that the list shows as chosen and that is
	 * held in selected.
	 */
	public class PositionInfo implements Serializable {

		private static final long serialVersionUID = 2572810731607088993L;
		private String name;
		private String address;
		private String city;
		private double lat;
		private double lng;
		private boolean isCheck;
		private String district;

		public PositionInfo() {
		}

		public PositionInfo(String name, String address, double lat, double lng, String city, String district) {
			this.name = name;
			this.address = address;
			this.lat = lat;
			this.lng = lng;
			this.city = city;
			this.district = district;
		}

		public String getAddress() {
			return address;
		}

		public String getCity() {
			return city;
		}

		public String getDistrict() {
			return district;
		}

		public double getLat() {
			return lat;
		}

		public double getLng() {
			return lng;
		}

		public String getName() {
			return name;
		}


		public boolean isCheck() {
			return isCheck;
		}

		public void setAddress(String address) {
			this.address = address;
		}

		public void setCity(String city) {
			this.city = city;
		}

		public void setDistrict(String district) {
			this.district = district;
		}

		public void setIsCheck(boolean isCheck) {
			this.isCheck = isCheck;
		}

		public void setLat(double lat) {
			this.lat = lat;
		}

		public void setLng(double lng) {
			this.lng = lng;
		}

		public void setName(String name) {
			this.name = name;
		}
	}

	private void initTopbar() {
		topbar = (Topbar) findViewById(PluginId.topbar);
		topbar.setTitleFlags(getDefaultTitle(), true, false, needRightButton);
		if (needRightButton) {
			topbar.setTexts("", "", "确定");
		}

		topbar.setmListener(new Topbar.OnTopbarClickListener() {

			@Override
			public void onLeftClick(View view) {
				// The left button confirms the choice: it returns selected, or asks the user to
				// pick one if nothing is selected.
				if (selected == null) {
					Toast.makeText(context, "请选择位置", Toast.LENGTH_SHORT).show();
				} else {
					inputManager.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
					returnResult(selected);
				}
			}

			@Override
			public void onRight2Click(View view) {

			}

			@Override
			public void onRightClick(View view) {
				inputManager.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
				// The right button first leaves form mode; only in map mode does it close the
				// screen.
				if (!exitSearchMode()) {
					finish();
				}
			}
		});
	}

	/**
	 * Returns the current choice; with nothing selected it finishes with no data.
	 */
	public void complete(View v) {
		returnResult(selected);
	}

	@Override
	protected int getLayoutId() {
		return LayoutIds.act_search_location;
	}

	/**
	 * In form mode it goes back to map mode, clears the choice and searches near the stored point
	 * again, then returns true so the caller stays open; in map mode it changes nothing and
	 * returns false.
	 */
	private boolean exitSearchMode() {
		boolean shift = false;
		if (searchEdit.getVisibility() == View.VISIBLE) {
			searchEdit.setVisibility(View.INVISIBLE);
			searchMode = 11;
			selected = null;
			switchSearchMode(searchMode);
			startNearbySearch(new LatLng(lat, lng), searchName);
			shift = true;
		}
		return shift;
	}

	@Override
	public void onBackPressed() {
		// Back first leaves form mode, and only closes the screen from map mode.
		if (!exitSearchMode()) {
			super.onBackPressed();
		}
	}
}
