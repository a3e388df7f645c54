/*
 * Lets the user pick a location for a group, either from a map of nearby points of interest
 * matching the keyword "大学" or from a list of named results found by a keyword search in the
 * current city. At startup, initViews either geocodes the school name passed in or starts device
 * location, and either path ends in a nearby search whose results arrive in onGetPoiResult. That
 * callback fills poiList sorted by distance, draws numbered markers and preselects the nearest
 * result. Typing in the search box runs a city search, and citySearchActive sends those results to
 * schoolList instead. On confirm, a map pick is returned straight away, while a list pick is first
 * geocoded; the flags geocodingSchool, citySearchActive and skipNearbySearch decide where each
 * asynchronous result goes.
 */
package com.valleren.zq.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.location.Location;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiIndoorResult;
import com.baidu.mapapi.search.poi.PoiNearbySearchOption;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.valleren.core.model.SchoolInfo;
import com.valleren.core.widget.activity.AbsBaseFragmentActivity;
import com.valleren.core.widget.view.LXDialog_Deprecated;
import com.valleren.core.widget.view.Topbar;
import com.valleren.plugin.location.BaseLocation;
import com.valleren.plugin.location.LocationService;
import com.valleren.util.StringUtil;
import com.valleren.util.SystemSettingsJumper;
import com.valleren.zq.R;
import com.valleren.zq.adapter.MapPoiAdapter;
import com.valleren.zq.adapter.SchoolMapAdapter;
import com.valleren.zq.model.MapPoiInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

public class GroupZoneSchoolMapAct extends AbsBaseFragmentActivity implements OnGetGeoCoderResultListener, OnGetPoiSearchResultListener
{
	/**
	 * Nearby results, sorted ascending by distance from centerLatLng; the checked flag marks the
	 * current pick.
	 */
	private ArrayList<MapPoiInfo> poiList;
	private ArrayList<SchoolInfo> schoolList;
	private ArrayList<MapPoiInfo> tempPoiList;
	private Topbar topbar;
	private MapView mapView;
	private BaiduMap baiduMap;
	/**
	 * Last coordinates from onBaiduLocation; they stay at 0 until a fix arrives.
	 */
	private double latitude, longitude;
	private ListView poiListView;
	private MapPoiAdapter poiAdapter;
	private MapPoiInfo selectedPoi;
	private LocationService locationHelper;
	private boolean locating;
	private GeoCoder geoCoder = null;
	private PoiSearch poiSearch;
	/**
	 * Center of the latest nearby search, set by location, by geocoding or by the end of a user
	 * drag; each result's distance is measured from it.
	 */
	private LatLng centerLatLng;
	private String schoolName;
	/**
	 * True for the startup geocode of the passed school name and false for the geocode made on
	 * confirm; onGetGeoCodeResult branches on it.
	 */
	private boolean geocodingSchool;
	private Comparator<MapPoiInfo> distanceComparator;
	private EditText searchEdit;
	private ImageView clearSearchButton;
	private LinearLayout searchLayout;
	private RelativeLayout mapLayout;
	private boolean searchMode = false;
	private boolean hasSearchText = false;
	private String city;
	/**
	 * Set after a keyword search in the city and cleared before every nearby search, so
	 * onGetPoiResult knows which list the results belong to.
	 */
	private boolean citySearchActive;
	private ListView searchListView;
	private SchoolInfo selectedSchool;
	private SchoolMapAdapter schoolAdapter;
	/**
	 * Starts true, so the initial zoom animation does not start a nearby search; only a map touch
	 * sets it to false.
	 */
	private boolean skipNearbySearch = true;
	/**
	 * True shows the map layout with its POI list, and false shows the search layout; confirm and
	 * back handling branch on it.
	 */
	private boolean listMode = true;
	/**
	 * Ground distance in km between the screen's top-left and bottom-right corners, updated after
	 * each map change.
	 */
	private double viewDiagonalKm = 0;
	/**
	 * Tracks which layout is visible, so back can return from the search layout to the map.
	 */
	private boolean mapShown = true;

	private void onKeywordSearch(String paramString)
	{

	}

	/**
	 * Switching back to the map restores selectedPoi from the first checked entry, so a map pick
	 * made before searching survives. Switching to search clears selectedSchool, so confirming
	 * there needs a new tap in the list.
	 */
	private void setListMode(boolean paramBoolean)
	{

		this.listMode = paramBoolean;
		if (this.listMode)
		{
			this.mapLayout.setVisibility(View.VISIBLE);
			this.searchLayout.setVisibility(View.GONE);
			// With no results, selectedPoi is left unchanged.
			if ((this.poiList == null) || (this.poiList.size() <= 0))
				return;
			Iterator<MapPoiInfo> iterator = this.poiList.iterator();
			while (true)
			{
				if (!iterator.hasNext())
					return;
				MapPoiInfo poi = iterator.next();
				if (!poi.isChecked())
					continue;
				this.selectedPoi = poi;
				return;
			}
		}
		this.mapLayout.setVisibility(View.GONE);
		this.searchLayout.setVisibility(View.VISIBLE);
		this.selectedSchool = null;
	}

	/**
	 * Must run before initListeners, which attaches listeners to the poiSearch and geoCoder
	 * created here.
	 */
	private void initData()
	{

		// Raw comparator that casts both arguments to MapPoiInfo and orders them by ascending
		// distance; equal distances return 0, so their order after sorting stays as it was.
		this.distanceComparator = new Comparator()
		{
			public int compareDistance(MapPoiInfo paramMapPoiInfo1, MapPoiInfo paramMapPoiInfo2)
			{
				if (paramMapPoiInfo1.getDistance() > paramMapPoiInfo2.getDistance())
					return 1;
				if (paramMapPoiInfo1.getDistance() < paramMapPoiInfo2.getDistance())
					return -1;
				return 0;
			}

			@Override
			public int compare(Object paramObject1, Object paramObject2)
			{
				return compareDistance((MapPoiInfo) paramObject1, (MapPoiInfo) paramObject2);
			}
		};
		this.poiList = new ArrayList<MapPoiInfo>();
		this.schoolList = new ArrayList<SchoolInfo>();
		this.tempPoiList = new ArrayList<MapPoiInfo>();
		this.poiSearch = PoiSearch.newInstance();
		this.geoCoder = GeoCoder.newInstance();
	}

	/**
	 * The first call only creates and attaches the adapter, which initViews does before any
	 * results exist; later calls hand poiList to it and redraw.
	 */
	private void refreshPoiList()
	{
		if (this.poiAdapter == null)
		{
			this.poiAdapter = new MapPoiAdapter(this);
			this.poiListView.setAdapter(this.poiAdapter);
		} else
		{
			this.poiAdapter.setItems(this.poiList);
			this.poiAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Same two-stage pattern as refreshPoiList, for the school search list.
	 */
	private void refreshSchoolList()
	{
		if (this.schoolAdapter == null)
		{
			this.schoolAdapter = new SchoolMapAdapter(this);
			this.searchListView.setAdapter(this.schoolAdapter);
		} else
		{
			this.schoolAdapter.setItems(this.schoolList);
			this.schoolAdapter.notifyDataSetChanged();
		}
	}

	private void initListeners()
	{
		this.topbar.setmListener(new Topbar.OnTopbarClickListener()
		{
			@Override
			public void onLeftClick(View paramView)
			{
				// In map mode the checked POI is returned at once; otherwise the chosen list entry
				// still needs coordinates.
				if (listMode)
				{
					if (selectedPoi != null)
					{
						Intent localIntent = new Intent();
						localIntent.putExtra("mapPoiInfo", selectedPoi);
						setResult(Activity.RESULT_OK, localIntent);
						hideKeyboard();
						finish();
						return;
					}
					showToast("请选择群位置");
					return;
				}
				if ((selectedSchool == null) || (TextUtils.isEmpty(selectedSchool.getName())))
				{
					showToast("请选择群位置");
					return;
				}
				// Must be false before geocoding, so onGetGeoCodeResult builds the result from
				// selectedSchool and finishes instead of starting a nearby search.
				geocodingSchool = false;
				geoCoder.geocode(new GeoCodeOption().city(selectedSchool.getCity()).address(selectedSchool.getName()));
			}

			@Override
			public void onRight2Click(View paramView) {

			}

			@Override
			public void onRightClick(View paramView)
			{
			// Closes without setting a result.
			finish();
			}
		});
		this.geoCoder.setOnGetGeoCodeResultListener(this);
		this.poiSearch.setOnGetPoiSearchResultListener(this);
		this.poiListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> paramAdapterView, View paramView, int paramInt, long paramLong)
			{
				// The camera animation below comes from code, so this keeps it from starting a
				// nearby search that would replace the list the user just tapped.
				skipNearbySearch = true;
				selectedPoi = (MapPoiInfo)poiAdapter.getItem(paramInt);
				LatLng target = new LatLng(selectedPoi.getLat(), selectedPoi.getLng());
				MapStatus mapStatus = new MapStatus.Builder().target(target).build();
				MapStatusUpdate mapStatusUpdate =MapStatusUpdateFactory.newMapStatus(mapStatus);
				baiduMap.animateMapStatus(mapStatusUpdate);
				Iterator<MapPoiInfo> iterator = poiList.iterator();
				while (true)
				{
					if (!iterator.hasNext())
					{
						refreshPoiList();
						return;
					}
					MapPoiInfo poi = iterator.next();
					// Compares by identity, so exactly the tapped item ends up checked, even if
					// another entry has the same name.
					if (poi == selectedPoi)
					{
						poi.setChecked(true);
						continue;
					}
					poi.setChecked(false);
				}
			}
		});
		this.searchListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> paramAdapterView, View paramView, int paramInt, long paramLong)
			{
				// Entries that report isNull are ignored, and any earlier selection stays.
				selectedSchool = ((SchoolInfo) schoolAdapter.getItem(paramInt));
				if (selectedSchool.isNull())
					return;
				// Clearing the map pick means confirm in search mode depends only on
				// selectedSchool.
				selectedPoi = null;
				Iterator<SchoolInfo> iterator = schoolList.iterator();
				while (true)
				{
					if (!iterator.hasNext())
					{
						refreshSchoolList();
						return;
					}
					SchoolInfo school = iterator.next();
					if (school == selectedSchool)
					{
						school.setChange(true);
						continue;
					}
					school.setChange(false);
				}
			}
		});
		this.searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{
			@Override
			public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent)
			{
				// Only the keyboard's search action is handled; returning false lets the editor go
				// on with its default handling.
				if (actionId == EditorInfo.IME_ACTION_SEARCH)
				{
					// Empty is tested before trimming, so text that is only spaces passes and
					// becomes an empty keyword.
					if (TextUtils.isEmpty(searchEdit.getText().toString()))
					{
						showToast("请输入搜索内容！");
						return false;
					}
					String searchKeyWords = searchEdit.getText().toString().trim();
					hideLoadingView();
					onKeywordSearch(searchKeyWords);
				}
				return false;
			}
		});
		this.searchEdit.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void afterTextChanged(Editable editable)
			{
				// Every edit starts a new city search of 20 results from page 0. It needs city,
				// which only a location fix sets, so after a startup geocode of a school name no
				// city search runs.
				String keyworld = searchEdit.getText().toString();
				if (!TextUtils.isEmpty(keyworld) && !TextUtils.isEmpty(city))
				{
					citySearchActive = true;
					poiSearch.searchInCity(new PoiCitySearchOption().city(city).keyword(keyworld).pageCapacity(20).pageNum(0));
				}
			}

			@Override
			public void beforeTextChanged(CharSequence paramCharSequence, int paramInt1, int paramInt2, int paramInt3)
			{
			}

			@Override
			public void onTextChanged(CharSequence paramCharSequence, int paramInt1, int paramInt2, int paramInt3)
			{
				// Keeps the clear button and the searchMode flag in step with whether the box has
				// text.
				if (StringUtil.isEmpty(searchEdit.getText().toString()))
				{
					hasSearchText = false;
					clearSearchButton.setVisibility(View.INVISIBLE);
				} else
				{
					hasSearchText = true;
					clearSearchButton.setVisibility(View.VISIBLE);
				}
				updateSearchMode();
			}

		});
		this.searchEdit.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// Tapping the box switches to the search layout; back reverses this.
				mapShown = false;
				setListMode(mapShown);
			}
		});
		this.clearSearchButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// Setting empty text goes through the TextWatcher, which hides the clear button
				// and runs no city search for an empty keyword.
				searchEdit.setText("");
				if (citySearchActive)
				{

				}
			}
		});
		this.baiduMap.setOnMapTouchListener(new BaiduMap.OnMapTouchListener()
		{
			@Override
			public void onTouch(MotionEvent event)
			{
				// Any touch arms exactly one nearby search for when the resulting movement ends.
				skipNearbySearch = false;
			}

		});
		this.baiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener()
		{
			@Override
			public void onMapStatusChange(MapStatus arg0)
			{

			}

			@Override
			public void onMapStatusChangeFinish(MapStatus arg0) {
				// Projects the screen's corner points (0,0) and (widthPixels,heightPixels) to map
				// coordinates. It uses the full display metrics, not the MapView size.
				Point pt1 = new Point();
				pt1.x = 0;
				pt1.y = 0;
				LatLng ptcent = baiduMap.getProjection().fromScreenLocation(pt1);
				DisplayMetrics dm = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(dm);
				Point pt = new Point();
				pt.x = dm.widthPixels;
				pt.y = dm.heightPixels;
				LatLng ptcent1 = baiduMap.getProjection().fromScreenLocation(pt);
				viewDiagonalKm = calcDistance(ptcent, ptcent1);
				if (!skipNearbySearch)
				{
					// Nearby search runs only after a user touch set skipNearbySearch to false,
					// so animations started from code (list taps, result centering) do not search
					// again. The flag is set back to true after one search.
					centerLatLng = arg0.target;
					// Cleared so the results of this search go to the map list rather than the
					// school list.
					citySearchActive = false;
					PoiNearbySearchOption opt = new PoiNearbySearchOption().keyword("大学").location(centerLatLng)
							.radius(2000).pageNum(0);
					poiSearch.searchNearby(opt);
					skipNearbySearch = true;
				}
			}

			@Override
			public void onMapStatusChangeStart(MapStatus arg0)
			{

			}
		});
	}

	private void startLocating()
	{
		// Repeated calls while a fix is pending do nothing; the callback clears the flag.
		if (!locating)
		{
			locating = true;
			locationHelper = LocationService.getInstance();
			if (!locationHelper.isInitialized())
				locationHelper.start(context);
			locationHelper.setCallback(new LocationService.LocationCallback()
			{

				@Override
				public void onLocation(Location paramLocation)
				{

				}

				@Override
				public void onLocationAddress(Location paramLocation, String paramString)
				{

				}

				@Override
				public void onAddress(final String paramString)
				{

				}

				@Override
				public void onBaiduLocation(BDLocation paramBDLocation)
				{
					try
					{
						// Cleared first so a later call can locate again, even if handling below
						// throws.
						locating = false;
						if (paramBDLocation != null)
						{
							latitude = paramBDLocation.getLatitude();
							longitude = paramBDLocation.getLongitude();
							centerLatLng = new LatLng(latitude, longitude);
							// The city from this fix is what the keyword search box uses.
							city = paramBDLocation.getCity();
							citySearchActive = false;
							PoiNearbySearchOption opt = new PoiNearbySearchOption().keyword("大学").location(centerLatLng)
									.radius(2000).pageNum(0);
							poiSearch.searchNearby(opt);
						}
					} catch (Exception e)
					{
						e.printStackTrace();
					}
					// Runs after the try block. A null location leaves the earlier values, 0 at
					// first, so the dialog appears only when the fix reports exactly -180 for both
					// coordinates.
					if (latitude == -180 && longitude == -180) {
						locating = false;
						LXDialog_Deprecated dialog = new LXDialog_Deprecated(GroupZoneSchoolMapAct.this.context,
								"",
								"定位获取失败，请在手机设置中开启定位服务以发现附近精彩！");
						dialog.setNegativeText("取消");
						dialog.setPositiveText("开启定位");
						dialog.setListener(new LXDialog_Deprecated.DialogListener() {
							@Override
							public void onPositive() {
								// Opens the system settings so the user can grant location access;
								// cancelling does nothing.
								SystemSettingsJumper.openPermissionSettings(GroupZoneSchoolMapAct.this.context);
							}

							@Override
							public void onNegative() {

							}
						});
						dialog.show();
					}

				}

			});
			// The callback is set before permission is requested, so a fix that follows goes to
			// this callback.
			locationHelper.requestPermission(this);
		}
	}

	private void hideKeyboard()
	{
		// Guarded because searchEdit is only set in initViews.
		if (this.searchEdit != null)
			((InputMethodManager)getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(this.searchEdit.getWindowToken(), 0);
	}

	//计算两点间的距离公式
	public double calcDistance(LatLng point0, LatLng point1)
	{
		// Converts degrees to radians (pi/180) and uses the spherical law of cosines with an Earth
		// radius of 6371 km. For example, (0,0) to (0,1) gives term0 = 0 and term1 = cos(0.017453)
		// ≈ 0.99985, whose acos is 0.017453 rad, times 6371 ≈ 111.2 km.
		double D2R = 0.017453292519943295D;
		double r = 6371.0;
		double lat0 = D2R * point0.latitude;//纬度
		double lat1 = D2R * point1.latitude;
		double lng0 = D2R * point0.longitude;//经度
		double lng1 = D2R * point1.longitude;
		double term0 = Math.sin(lat0) * Math.sin(lat1);
		double term1 = Math.cos(lat0) * Math.cos(lat1)
				* Math.cos(lng1 - lng0);
		double dis = r * Math.acos(term0 + term1);
		return dis;//单位公里

	}

	protected ArrayList<MapPoiInfo> sortPoiListByDistance()
	{
		// Sorts in place and returns the same list, not a copy.
		Collections.sort(this.poiList, this.distanceComparator);
		return this.poiList;
	}

	@Override
	protected void initParams(Bundle paramBundle)
	{
		// The optional "school" extra decides, in initViews, whether startup geocodes a name or
		// uses device location.
		if (paramBundle != null)
			this.schoolName = paramBundle.getString("school");
	}

	@Override
	protected void initViews(View paramView)
	{
		this.topbar = ((Topbar)findView(R.id.topbar));
		this.topbar.setTitle("所在位置");
		this.topbar.setSectionsVisible(true, false, true);
		this.topbar.setTexts("", "", "确定");
		this.mapView = ((MapView)findView(R.id.bmapView));
		this.poiListView = ((ListView)findView(R.id.list));
		this.searchEdit = ((EditText)findView(R.id.searchEdt));
		this.clearSearchButton = ((ImageView)findView(R.id.btn_del_search));
		this.searchLayout = ((LinearLayout)findView(R.id.searchLl));
		this.searchListView = ((ListView)findView(R.id.searchList));
		this.mapLayout = ((RelativeLayout)findView(R.id.mapRl));
		this.baiduMap = this.mapView.getMap();

		// Order matters: views must be found before initData and initListeners use them, and the
		// two refresh calls create the adapters that later refreshes feed.
		hideLoadingView();
		initData();
		initListeners();
		refreshPoiList();
		refreshSchoolList();
		mapView.showZoomControls(false);
		MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.zoomTo(15.0F);
		baiduMap.animateMapStatus(mapStatusUpdate);
		if (!TextUtils.isEmpty(this.schoolName))
		{
			geocodingSchool = true;
			// Geocodes the name with "中国" as the city. The return skips locating; if this geocode
			// fails, onGetGeoCodeResult falls back to startLocating.
			geoCoder.geocode(new GeoCodeOption().city("中国").address(this.schoolName));
			return;
		}
		startLocating();
	}

	protected boolean dismissSearch()
	{
		// Returns true only when there was search text to clear, so onBackPressed knows the press
		// was used.
		boolean shoudDismiss = false;
		if (this.searchMode)
		{
			this.searchMode = false;
			this.hasSearchText = false;
			hideKeyboard();
			this.searchEdit.setText("");
			shoudDismiss = true;
		}
		return shoudDismiss;
	}

	protected void updateSearchMode()
	{
		// searchMode simply follows hasSearchText, which the TextWatcher updates on each edit.
		if(hasSearchText){
			searchMode = true;
		}else {
			searchMode = false;
		}
	}

	@Override
	protected int getLayoutId()
	{
		return R.layout.act_zone_school_map;
	}

	@Override
	public void onBackPressed()
	{
		// Back works in up to three stages: first it clears search text, then it returns from the
		// search layout to the map, and only then it closes the activity.
		if (!dismissSearch()){
			if (!mapShown){
				setListMode(true);
				mapShown = true;
			}else {super.onBackPressed();}
		}
	}

	@Override
	protected void onDestroy()
	{
		// Releases the map, both search clients and the location callback, so no asynchronous
		// result reaches this activity after destruction.
		this.mapView.onDestroy();
		this.poiSearch.destroy();
		if (this.locationHelper != null)
		{
			this.locationHelper.stopLocating();
			this.locationHelper.setCallback((BaseLocation.AddressCallback)null);
		}
		this.geoCoder.destroy();
		hideKeyboard();
		super.onDestroy();
	}

	@Override
	public void onGetGeoCodeResult(GeoCodeResult paramGeoCodeResult)
	{
		// A failed startup geocode falls back to device location. A failed confirm-time geocode
		// returns quietly, and the user stays on the screen.
		if ((paramGeoCodeResult == null) || (paramGeoCodeResult.error != SearchResult.ERRORNO.NO_ERROR))
		{
			if (this.geocodingSchool)
				startLocating();
			return;
		}
		if (this.geocodingSchool)
		{
			// The geocoded school becomes the center, and its nearby search fills the map list.
			this.centerLatLng = paramGeoCodeResult.getLocation();
			this.citySearchActive = false;
			PoiNearbySearchOption poiNearbySearchOption = new PoiNearbySearchOption().keyword("大学").location(centerLatLng).radius(2000).pageNum(0);
			poiSearch.searchNearby(poiNearbySearchOption);
			return;
		}
		if (selectedSchool == null) return;
		// Combines the chosen entry's name and city with the geocoded coordinates and address, and
		// returns them the same way a map pick is returned.
		selectedPoi = new MapPoiInfo(selectedSchool.getName(), paramGeoCodeResult.getLocation().latitude, paramGeoCodeResult.getLocation().longitude, paramGeoCodeResult.getAddress(), selectedSchool.getCity());
		if (selectedPoi != null)
		{
			Intent localIntent = new Intent();
			localIntent.putExtra("mapPoiInfo", selectedPoi);
			setResult(Activity.RESULT_OK, localIntent);
			hideKeyboard();
			finish();
		}
	}

	@Override
	public void onGetPoiDetailResult(PoiDetailResult paramPoiDetailResult)
	{

	}

	@Override
	public void onGetPoiIndoorResult(PoiIndoorResult paramPoiIndoorResult)
	{

	}

	@Override
	public void onGetPoiResult(PoiResult pi)
	{
		// While a city keyword search is active, results fill the school list instead of the map,
		// whichever search they came from.
		if (pi.error == SearchResult.ERRORNO.NO_ERROR&&!citySearchActive){
			// Results of any nearby search replace the map list and all markers; results that
			// arrive while a city search is active go to the branch below.
			int i;
			showLoadingView();
			baiduMap.clear();//清除奇怪的多余mark
			poiList.clear();
			//创建一个覆盖物
			final View item = View.inflate(context, R.layout.item_map_overlay, null);
			final TextView textView = (TextView) item.findViewById(R.id.textView);

			for(i=0;i<pi.getAllPoi().size();i++){
				// Entries without a location are skipped, since neither a distance nor a marker
				// can be made for them.
				if (pi.getAllPoi().get(i).location != null){
					MapPoiInfo poi = new MapPoiInfo();
					poi.setName(pi.getAllPoi().get(i).name);
					poi.setLat(pi.getAllPoi().get(i).location.latitude);
					poi.setLng(pi.getAllPoi().get(i).location.longitude);
					poi.setAdress(pi.getAllPoi().get(i).address);
					poi.setCity(pi.getAllPoi().get(i).city);
					poi.setDistance(calcDistance(centerLatLng,pi.getAllPoi().get(i).location));
					poiList.add(poi);//封装数据
				} else continue;
			}
			// Sorted before the markers are drawn, so marker numbers match list positions.
			sortPoiListByDistance();
			refreshPoiList();
			for(i=0;i<poiList.size();i++){
				MapPoiInfo infos = poiList.get(i);
				textView.setText("" + (i+1));
				BitmapDescriptor bitmap = BitmapDescriptorFactory
						.fromView(item);
				LatLng latLng = new LatLng(infos.getLat(),infos.getLng());
				MarkerOptions options = new MarkerOptions()
						.position(latLng)
						.icon(bitmap);
				Marker m = (Marker) baiduMap.addOverlay(options);
				Bundle bundle = new Bundle();
				// Each marker stores its POI under "data".
				bundle.putSerializable("data", poiList.get(i));
				m.setExtraInfo(bundle);
				// The nearest result becomes the default pick, and the camera is centered on it.
				// skipNearbySearch is already true, so this animation does not search again.
				if (i == 0){
					infos.setChecked(true);
					MapStatus mapStatus = new MapStatus.Builder().target(latLng).build();
					MapStatusUpdate mapStatusUpdate =MapStatusUpdateFactory.newMapStatus(mapStatus);
					baiduMap.animateMapStatus(mapStatusUpdate);
					selectedPoi= infos;
				}
				else infos.setChecked(false);
			}
		} else if (pi.error == SearchResult.ERRORNO.NO_ERROR) {
			// Keyword results replace the school list, with every entry unselected.
			schoolList.clear();
			for (PoiInfo info : pi.getAllPoi()) {
				SchoolInfo school = new SchoolInfo(info.name, false, false);
				school.setCity(info.city);
				schoolList.add(school);
			}
			refreshSchoolList();
		}
	}


	@Override
	public void onGetReverseGeoCodeResult(
			ReverseGeoCodeResult reverseGeoCodeResult) {

	}

	@Override
	protected void onPause() {
		// Passes the pause and resume lifecycle events on to the MapView.
		this.mapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		this.mapView.onResume();
		super.onResume();
	}
}
