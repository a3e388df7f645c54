/*
 * Shows a Baidu map for choosing a place. Whenever a map move finishes, the centre is
 * reverse-geocoded, and the nearest POI name or street becomes the keyword of a nearby POI search.
 * latitude, longitude, address, searchName and city are shared state, rewritten by the
 * reverse-geocode callback and read by the navigation icon, which opens an external map app.
 * Device location runs through LocationService, whose callbacks are forwarded to messageHandler.
 */
package com.valleren.plugin.activity;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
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
import com.baidu.mapapi.search.poi.PoiNearbySearchOption;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.valleren.core.location.LocationHelper;
import com.valleren.core.widget.activity.AbsBaseFragmentActivity;
import com.valleren.core.widget.session.BaseApplication;
import com.valleren.core.widget.view.Topbar;
import com.valleren.plugin.AppResources;
import com.valleren.plugin.location.BaseLocation;
import com.valleren.plugin.location.LocationService;
import com.valleren.util.StringUtil;

public class MapViewAct extends AbsBaseFragmentActivity{

	private MapView mapView;
	private LocationService locationManager;
	private GeoCoder geoCoder;
	private PoiSearch poiSearch;
	
	/**
	 * These hold the current place's coordinates; they are 0 when the extras omit them and are
	 * replaced by each successful reverse geocode.
	 */
	private double latitude, longitude;
	private LatLng searchCenter;
	private String area = "北京";
	/**
	 * Set from the extras, from the location service's onAddress and from reverse geocoding, and
	 * used as the query of the geo URI.
	 */
	private String address;
	private String searchKeyword;
	/**
	 * Defaults come from LocationHelper at construction; readExtras overwrites searchName
	 * from the intent, even with null.
	 */
	private String searchName = LocationHelper.getStreetName(BaseApplication.getInstance()
			.getApplicationContext());
	private String city =  LocationHelper.getCityName(BaseApplication.getInstance().getApplicationContext());
	private String placeholder = "";
	/**
	 * True when the caller passed coordinates, so that initLocation centres on them instead of
	 * locating the device.
	 */
	private boolean hasInitData = false;
	private InputMethodManager inputMethodManager;
	
	private ImageView navAddressIcon;
	private TextView addressText;
	private boolean locating = false;
	private ImageView centerImage;
	private Button currentLocationButton;
	public static int nearbyRadius = 500;
	public static int mapPadding = 400;
	private int defaultZoom = 11;
	private boolean needsRefresh = false;
	private int pageNum = 0;
	private boolean fromSearch = false;
	private boolean mapMoving = false;	// 在地图中显示的移动状态
	private Topbar topbar;

	private Marker marker;
	private BaiduMap baiduMap;
	private MyLocationData myLocationData;

	/**
	 * Intent extras override the field defaults; when absent, the coordinates default to 0 and the
	 * init flag to false.
	 */
	private void readExtras() {
		hasInitData = getIntent().getBooleanExtra("key_intent_has_init_data", false);
		latitude = getIntent().getDoubleExtra("key_intent_lat", 0);
		longitude = getIntent().getDoubleExtra("key_intent_lng", 0);
		area = getIntent().getStringExtra("key_intent_area");
		address = getIntent().getStringExtra("key_intent_address");
		searchName = getIntent().getStringExtra("key_intent_searchname");
		if(StringUtil.isEmpty(area))
			area = "北京";
		
	}
	
	private void moveToLocation(double lat, double lng) {	
		showLocation(lat, lng, 0);
	}
	
	/**
	 * Feeds the point and accuracy radius to the my-location layer, then animates the camera to
	 * centre on the point without changing the zoom.
	 */
	private void showLocation(double lat, double lng, float accurate) {
		myLocationData = new MyLocationData.Builder().accuracy(accurate)
				.latitude(lat).longitude(lng).build();

		MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newLatLng(new LatLng(lat, lng));

		baiduMap.setMyLocationData(myLocationData);

		if (mapStatusUpdate != null)
			baiduMap.animateMapStatus(mapStatusUpdate);
	}

	/**
	 * Asynchronous; the answer arrives in the listener set in initGeoCoder, which then starts a
	 * POI search on success.
	 */
	private void reverseGeocode(LatLng latLng) {
		mapMoving = true;
		geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(latLng));
	}

	/**
	 * Requests page 0, then records the keyword and centre and resets pageNum and needsRefresh.
	 */
	private void searchPlace(LatLng latLng, String keyword) {
		searchNearby(latLng, keyword, 0);
		pageNum = 0;
		needsRefresh = false;
		searchKeyword = keyword;
		searchCenter = latLng;
	}

	/**
	 * Asks for up to 20 results within 2000 m of the point. Any exception is printed and
	 * swallowed, which leaves mapMoving set to true.
	 */
	private void searchNearby(LatLng latLng, String keyword,int pageNum) {
		try {
			mapMoving = true;
			poiSearch.searchNearby(new PoiNearbySearchOption().location(latLng).pageCapacity(20)
					.pageNum(pageNum).radius(2000).keyword(keyword));
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}

	/**
	 * Without caller data, the device is located. With caller data, the map centres on the passed
	 * point and searches near it using searchName, which may be null.
	 */
	private void initLocation() {

		if (!hasInitData) {
			startLocating();
		} else {
			moveToLocation(latitude, longitude);
			searchPlace(new LatLng(latitude, longitude), searchName);
		}
	}
	
	/**
	 * Location callbacks reach the UI through this handler: what 2 means failure, and what 3
	 * carries a BDLocation in obj.
	 */
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			try {
				switch (msg.what) {
				// Clearing locating lets the location button try again.
				case 2:
					locating = false;
					Toast.makeText(context, "定位失败", Toast.LENGTH_SHORT).show();
					break;
				case 3: {
					locating = false;

					// The reported radius becomes the accuracy circle; the fix is then
					// reverse-geocoded to fill in address and trigger a search.
					BDLocation location = (BDLocation) msg.obj;
					if (location != null) {
						showLocation(location.getLatitude(), location.getLongitude(),location.getRadius());
						LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
						reverseGeocode(latLng);
					}
					break;
				}
				
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	};

	/**
	 * Animates translationY from its current value to -30 px and back over 400 ms; from 0, for
	 * example, the centre pin hops up 30 px and returns after each pan.
	 */
	private void bounceView(View view) {
		ObjectAnimator bounce = ObjectAnimator.ofFloat(view, "translationY",
				view.getTranslationY(), -30, view.getTranslationY());
		bounce.setDuration(400L);
		bounce.start();
	}

	private void initGeoCoder() {
		geoCoder = GeoCoder.newInstance();
		poiSearch = PoiSearch.newInstance();
		geoCoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {	
			@Override
			public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
				if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
					mapMoving = false;
				} else {
					latitude = result.getLocation().latitude;
					longitude = result.getLocation().longitude;
					address = result.getAddress();
					// Uses the first non-null POI name as the search keyword, or the street when
					// that name is null or empty.
					searchName=StringUtil.isEmpty(getNearestPoiName(result))?result.getAddressDetail().street:getNearestPoiName(result);
					city=result.getAddressDetail().city;
					searchPlace(result.getLocation(), searchName);
				}

			}

			@Override
			public void onGetGeoCodeResult(GeoCodeResult result) {
			}
		});
	}

	private void initMap() {

		baiduMap = mapView.getMap();
		mapView.showZoomControls(false);

		MapStatusUpdate update = MapStatusUpdateFactory.zoomTo(15f);
		baiduMap.animateMapStatus(update);

		baiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {

			@Override
			public void onMapStatusChangeStart(MapStatus mapStatus) {
			}

			@Override
			public void onMapStatusChangeFinish(MapStatus mapStatus) {
				// After each pan the map centre becomes the new place, and the centre image
				// bounces to mark it.
				reverseGeocode(mapStatus.target);
				bounceView(centerImage);
			}

			@Override
			public void onMapStatusChange(MapStatus mapStatus) {
				mapMoving = true;
			}

		});

	}

	private void clearMarker() {

		if (marker != null) {
			marker.remove();
			marker = null;
		}
	}

	/**
	 * 显示直接定位
	 */
	private void startLocating() {
		// Repeat taps are ignored while a fix is pending; messages 2 and 3 clear locating.
		if (!locating) {
			locating = true;

			clearMarker();

			baiduMap.setMyLocationEnabled(true);

			locationManager = LocationService.getInstance();

			// LocationService is a shared instance; it is started once and then reused.
			if (!locationManager.isInitialized())
				locationManager.start(context);

			// Replaces any earlier callback: onBaiduLocation sends what 3, onLocationAddress is
			// treated as a failure with what 2, and onAddress writes address directly on whichever
			// thread calls it.
			locationManager.setCallback(new LocationService.LocationCallback() {

				@Override
				public void onBaiduLocation(BDLocation location) {
					messageHandler.obtainMessage(3, location).sendToTarget();
				}

				@Override
				public void onLocationAddress(Location location, String format) {
					messageHandler.sendEmptyMessage(2);
				}

				@Override
				public void onAddress(String format) {
					address = format;
				}

				@Override
				public void onLocation(Location location) {
				}
			});
			locationManager.requestPermission(this);

		}
	}

	private void initTopbar() {
		topbar = (Topbar) findViewById(AppResources.PluginId.topbar);
		topbar.setTitleFlags(true,false,false);
		topbar.setText("位置信息");
		topbar.setmListener(new Topbar.OnTopbarClickListener() {
			
			@Override
			public void onRightClick(View view) {
				MapViewAct.this.finish();
			}
			
			@Override
			public void onRight2Click(View view) {
				
			}
			
			@Override
			public void onLeftClick(View view) {
				

			}
		});
	}
	
	private void initViews() {
		currentLocationButton = (Button) findViewById(AppResources.PluginId.current_location);
		mapView = (MapView) findViewById(AppResources.PluginId.map_baidu);
		centerImage = (ImageView) findViewById(AppResources.PluginId.center_img);
		navAddressIcon = (ImageView) findViewById(AppResources.PluginId.iv_nav_adress);
		addressText = (TextView) findViewById(AppResources.PluginId.tv_address);
		addressText.setText(address);
		navAddressIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					// For example, latitude 39.9, longitude 116.4 and address A give
					// geo:39.9,116.4?q=A, built from whatever the last reverse geocode or the
					// extras left.
					Uri uri = Uri.parse("geo:" + latitude + "," + longitude + "?q=" + address);
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(intent);
										
				} catch (Exception e) {
					// Reached when startActivity throws, for example when no installed activity
					// handles the geo URI.
					e.printStackTrace();
					showToast("您未安装任何地图软件！");
				}

			}

		});

		currentLocationButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startLocating();
			}
		});
	}

	/**
	 * Returns the name of the first non-null entry in the POI list, or null when the list is null
	 * or holds only nulls; the returned name itself may be empty.
	 */
	private String getNearestPoiName(ReverseGeoCodeResult result) {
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


	@Override
	protected int getLayoutId() {
		return AppResources.LayoutIds.act_map_view;
	}

	/**
	 * The order matters: the extras fill fields that initViews displays, geoCoder and poiSearch
	 * must exist before the map listener or initLocation can search, and initMap must set baiduMap
	 * before initLocation draws on it.
	 */
	@Override
	protected void initViews(View view) {
		inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		readExtras();
		initTopbar();
		initGeoCoder();
		initViews();
		initMap();
		initLocation();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		if (mapView != null)
			mapView.onDestroy();
		if (geoCoder != null)
			geoCoder.destroy();
		if (poiSearch != null)
			poiSearch.destroy();

		// only set when locating was started
		if (locationManager != null) {
			locationManager.stopLocating();
			// The cast selects the AddressCallback overload for null; clearing the callback stops
			// the shared service from calling back into this destroyed activity.
			locationManager.setCallback((BaseLocation.AddressCallback) null);
		}
		super.onDestroy();
	}


	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onResumeFragments() {
		super.onResumeFragments();
		// Gives LocationHelper a chance to refresh the location each time this screen resumes.
		LocationHelper.refreshLocationIfNeeded(this);
	}


}
