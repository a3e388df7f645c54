/*
 * Lets the user pick a place and hands it back to the caller as result extras: name, address,
 * city, latitude and longitude. On start it either uses coordinates passed in the intent or asks
 * LocationService for a fix. A fix or a finished map drag is reverse geocoded, and that result
 * seeds a nearby POI search with a 10 km radius. The POI listener converts hits into PositionInfo
 * rows and passes them to messageHandler, which swaps them into positionList, puts a current-city
 * row on top and refreshes the adapter. Tapping the search area switches to keyword mode, where
 * each non-empty edit runs a city-wide POI search through the same listener and handler.
 */
package com.valleren.plugin.activity;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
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
import com.valleren.core.widget.view.LXDialog_Deprecated;
import com.valleren.core.widget.view.Topbar;
import com.valleren.plugin.AppResources;
import com.valleren.plugin.location.LocationService;
import com.valleren.plugin.pulltorefresh.library.PullToRefreshListView;
import com.valleren.util.StringUtil;
import com.valleren.util.SystemSettingsJumper;

import java.io.Serializable;
import java.util.ArrayList;

public class SearchAddressListAct extends AbsBaseFragmentActivity {
    private EditText searchEditText; // 编辑搜索框
    private LocationAdapter resultAdapter; // 搜索结果适配器
    private Button locateButton; // 当前位置按钮
    private View mapPlaceholder;
    private Topbar topbar; // topbar
    private MapView mapView; // 地图视图
    private BaiduMap baiduMap; // 地图引擎
    private PoiSearch poiSearch; // 地名搜索
    private ArrayList<PositionInfo> positionList; // 位置信息列表
    private TextView searchHint; // 默认的搜索提示
    private PullToRefreshListView resultList; // 搜索结果列表
    private LocationService locationHelper; // 定位实例
    /**
     * Centre of the current search: filled from the intent extras, then replaced by each
     * successful reverse geocode, and copied into the prepended named-place row.
     */
    private double  latitude, longitude;
    private GeoCoder geoCoder; // 地名编码
    private LatLng searchLatLng; // 地图上的坐标
    private ImageView centerImage; // 地图中心浮动图片
    private Marker locationMarker; // 定位标记
    private MyLocationData myLocationData; // 定位层数据
    private String initialAddress; // 反向地理编码获得的初始地址
    /**
     * Overwritten by the "key_intent_searchname" extra in readExtras, so this value only
     * matters until then.
     */
    private String searchName = LocationHelper.getLocationName(BaseApplication.getInstance().getApplicationContext()); // 地理编码的初始地址
    /**
     * City that keyword searches are limited to; readExtras falls back to 北京 when the caller sends
     * no area, so searchInCity never sees it empty after start-up.
     */
    private String cityName = "北京"; // 城市
    /**
     * Shown as the top row of every result list; a successful reverse geocode replaces it with the
     * geocoded city.
     */
    private String currentCity = LocationHelper.getCityName(BaseApplication.getInstance().getApplicationContext()); // 当前城市
    private String searchKeyword; // 搜索关键词
    private String pendingKeyword = ""; // 预输入关键词
    private InputMethodManager inputManager; // 输入法管理器
    /**
     * True when the caller supplied its own coordinates, which makes initData skip device locating
     * and search around them directly.
     */
    private boolean hasInitData = false; // 初始化标志
    private boolean locating = false; // 定位标志
    private RelativeLayout searchWrapper;
    private RelativeLayout searchClickArea;
    private ImageView searchIcon;

    /**
     * Row returned when the user confirms or leaves; after each successful search it points to the
     * prepended current-city row until a list tap replaces it, and switching to keyword mode
     * clears it to null.
     */
    private PositionInfo selectedPosition; // 选中的位置



    public static int DEFAULT_RADIUS = 500;
    public static int NEAR_RADIUS = 400;
    /**
     * AROUND is the start mode; taps on the search area set KEYWORD, and the POI listener adds the
     * named-place row only in AROUND mode.
     */
    private int searchMode = SEARCH_MODE_AROUND; // 搜索类型(默认搜索附近)
    /**
     * When true, a new result page is added to positionList instead of replacing it; every new
     * nearby or keyword search resets it to false.
     */
    private boolean appendResults = false; // 是否要添加到后面
    private int pageIndex = 0; // 分页

    private static final int SEARCH_MODE_AROUND = 11;
    private static final int SEARCH_MODE_KEYWORD = 12;

    private static final int MSG_SEARCH_LOCATION_SUCCESS = 1;
    private static final int MSG_SEARCH_LOCATION_FAILURE = 2;
    private static final int MSG_BAIDU_LOCATION_RESULT = 3;

    private boolean reservedFlag = false;
    /**
     * Set when a geocode, POI request or map drag starts, and cleared when a POI result is handled
     * or a reverse geocode fails; search-area taps are ignored while it is set.
     */
    private boolean searching = false; // 搜索中
    // 消息处理
    private Handler messageHandler = new Handler() {
        // Runs every UI update that follows an SDK or location callback, so those callbacks only
        // build a Message and never touch views or positionList themselves.
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try{
                switch (msg.what) {
                    // 搜索结果回调
                    case MSG_SEARCH_LOCATION_SUCCESS:
                        // POI results arrive here as the list the listener built; a null obj skips
                        // the list update but still ends the pull-to-refresh spinner.
                        searching = false;
                        ArrayList<PositionInfo> positions = (ArrayList<PositionInfo>) msg.obj;
                        if(positions!=null){
                            // The adapter reads the positionList field on every call, so assigning
                            // a new list here is picked up by the notifyDataSetChanged below.
                            if (appendResults) {
                                positionList.addAll(positions);
                            } else {
                                positionList = positions;
                            }
                            // 在列表的开头，添加一条当前城市
                            PositionInfo positionInfo = new PositionInfo();
                            positionInfo.address = currentCity;
                            positionInfo.name = currentCity;
                            positionInfo.city = currentCity;
                            positionList.add(0, positionInfo);
                            // The city row becomes the default selection. Example: with three POIs
                            // and the named-place row, the list holds five rows and returning
                            // without a tap gives back the city name.
                            selectedPosition = positionInfo;
                        }

                        // The adapter normally already exists because initViews creates it; this
                        // branch only runs if it has not been made.
                        if (resultAdapter == null) {
                            initAdapter();
                            resultList.setAdapter(resultAdapter);
                        } else {
                            resultAdapter.notifyDataSetChanged();
                        }

                        resultList.onRefreshComplete(); // 停止刷新
                        break;
                    case MSG_SEARCH_LOCATION_FAILURE:
                        dismissLoadingDialogIfShown(); // 实现关闭定位loading框
                        Toast.makeText(context, "定位失败", Toast.LENGTH_SHORT).show();
                        break;
                    // A Baidu fix centres the map with the fix's accuracy radius, then reverse
                    // geocodes the same point, which chains into a nearby search.
                    case MSG_BAIDU_LOCATION_RESULT:
                        locating = false;
                        BDLocation l = (BDLocation)msg.obj;
                        if(l != null){
                            updateMyLocation(l.getLatitude(), l.getLongitude(), l.getRadius());
                            LatLng latLng = new LatLng(l.getLatitude(), l.getLongitude());
                            reverseGeocode(latLng);
                        }
                        break;
                    default:
                        break;
                }
            }catch (Exception e){
                // Any exception while updating the list or map is printed and swallowed, so one
                // bad message does not stop later ones from being handled.
                e.printStackTrace();
            }

        }

        ;
    };

    private String getTitleText() {
        return "位置";
    }

    /**
     * Returns the name of the first non-null POI in the reverse geocode result, or null when the
     * POI list is missing or holds only nulls.
     */
    private String getFirstPoiName(ReverseGeoCodeResult result) {
        if (result.getPoiList() != null) {
            for (int i = 0; i < result.getPoiList().size(); i++) {
                PoiInfo poiInfo = result.getPoiList().get(i);
                if (poiInfo != null) {
                    return poiInfo.name;
                }
            }
        }
        return null;
    }

    /**
     * Reads the caller's starting data. Missing coordinates default to 0 and a missing search name
     * leaves searchName null.
     */
    private void readExtras() {
        hasInitData = getIntent().getBooleanExtra("key_intent_has_init_data", false);
        latitude = getIntent().getDoubleExtra("key_intent_lat", 0D);
        longitude = getIntent().getDoubleExtra("key_intent_lng", 0D);
        cityName = getIntent().getStringExtra("key_intent_area");
        initialAddress = getIntent().getStringExtra("key_intent_address");
        searchName = getIntent().getStringExtra("key_intent_searchname");
        // An empty area falls back to the default city so keyword search stays usable.
        if (StringUtil.isEmpty(cityName)) {
            cityName = "北京";
        }
    }

    @Override
    protected int getLayoutId() {
        return AppResources.LayoutIds.act_search_address_list;
    }

    /**
     * 控制地图移动到指定的位置
     *
     * @param latitude
     * @param longitude
     */
    private void moveTo(double latitude, double longitude) {
        updateMyLocation(latitude, longitude, 0);
    }

    /**
     * Publishes a my-location dot with the given accuracy in metres and animates the map centre to
     * the point without changing zoom; moveTo passes 0 for a caller-supplied point that has no
     * accuracy.
     */
    private void updateMyLocation(double latitude, double longitude, float radius) {
        myLocationData = new MyLocationData.Builder()
                .accuracy(radius)
                .latitude(latitude)
                .longitude(longitude)
                .build();


        MapStatusUpdate msu = MapStatusUpdateFactory.newLatLng(new LatLng(latitude, longitude));
        baiduMap.setMyLocationData(myLocationData);
        if (msu != null) {
            baiduMap.animateMapStatus(msu);
        }
    }

    /**
     * 根据某一坐标点反向地理编码
     *
     * @param latLng
     */
    private void reverseGeocode(LatLng latLng) {
        // Marks a search in progress before the request; the geocoder listener either starts a
        // nearby search or clears the flag on failure.
        searching = true;
        geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(latLng));
    }

    /**
     * 在某一坐标的指定范围内查找地点名称
     *
     * @param latLng 坐标点
     * @param name   查找的地名
     */
    private void searchNearbyKeyword(LatLng latLng, String name) {
        // Starts a fresh nearby search at page 0 and resets paging state, then records the keyword
        // and point of this search.
        searchNearby(latLng, name, 0);
        pageIndex = 0;
        appendResults = false;
        searchKeyword = name;
        searchLatLng = latLng;
    }

    /**
     * @param latLng
     * @param keyword
     * @param pageIndex
     */
    private void searchNearby(LatLng latLng, String keyword, int pageIndex) {
        try {
            searching = true;
            // Asks for up to 50 POIs per page within 10000 metres of the point; SDK exceptions are
            // printed, and in that case searching stays set.
            poiSearch.searchNearby(new PoiNearbySearchOption()
                    .location(latLng)
                    .pageCapacity(50)
                    .pageNum(pageIndex)
                    .radius(10000)
                    .keyword(keyword));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null selection just closes the activity with no result set; otherwise the chosen row's
     * fields go back as extras with RESULT_OK.
     */
    private void returnPosition(PositionInfo selectedLocation) {
        if (selectedLocation == null) {
            finish();
        } else {
            Intent data = new Intent();
            data.putExtra("key_return_title1", selectedLocation.getName());
            data.putExtra("key_return_title2", selectedLocation.getAddress());
            data.putExtra("key_return_position_city", selectedLocation.getCity());
            data.putExtra("key_return_position_lat", selectedLocation.getLat());
            data.putExtra("key_return_position_lng", selectedLocation.getLng());
            setResult(RESULT_OK, data);
            finish();
        }
    }


    /**
     * 按城市查找
     *
     * @param query
     * @param pageIndex
     */
    private void searchInCity(String query, int pageIndex) {
        // Does nothing for an empty query or city, so no request is sent and searching is left as
        // it was.
        if (StringUtil.isNotEmpty(query) && StringUtil.isNotEmpty(cityName)) {
            searching = true;
            poiSearch.searchInCity(new PoiCitySearchOption()
                    .city(cityName)
                    .keyword(query).pageCapacity(50).pageNum(pageIndex));
        }
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // Without caller data the device is located first; with it, the map moves to the given
        // point and a nearby search uses searchName as keyword, which may be null when no name was
        // passed.
        if (!hasInitData) {
            startLocating();
        } else {
            moveTo(latitude, longitude);
            searchNearbyKeyword(new LatLng(latitude, longitude), searchName);
        }
    }

    private void bounceView(View view) {
        // Moves the view up to a translationY of -30 and back to where it started over 400 ms.
        // Example: from 0 it goes 0, -30, 0.
        ObjectAnimator a = ObjectAnimator.ofFloat(view, "translationY", view.getTranslationY(), -30, view.getTranslationY());
        a.setDuration(400);
        a.start();
    }

    private void initAdapter() {
        resultAdapter = new LocationAdapter();
    }

    /**
     * Each keyword starts a new city search at page 0 and drops any append mode, so results
     * replace the list.
     */
    private void onKeywordChanged(String keyword) {
        searchInCity(keyword, 0);
        appendResults = false;
        pageIndex = 0;
        searchKeyword = keyword;
    }

    /**
     * 地名搜索初始化
     */
    private void initPoiSearch() {
        poiSearch = PoiSearch.newInstance();
        // The loading dialog stays up until the first POI result arrives or a locating failure
        // message is handled.
        showLoadingDialog("定位中...");
        poiSearch.setOnGetPoiSearchResultListener(new OnGetPoiSearchResultListener() {
            @Override
            public void onGetPoiResult(PoiResult result) {
                // Each POI callback closes the loading dialog, whether or not it carries results.
                dismissLoadingDialogIfShown();
                if (result != null) {
                    ArrayList<PositionInfo> positionInfos = new ArrayList<PositionInfo>();
                    if (result.getAllPoi() != null) {
                        for (PoiInfo poiInfo : result.getAllPoi()) {
                            if (poiInfo != null && poiInfo.location != null) {
                                // 将poi信息转成自定义模型
                                positionInfos.add(new PositionInfo(poiInfo.name, poiInfo.address, poiInfo.location.latitude, poiInfo.location.longitude, poiInfo.city));
                            }
                        }
                    }
                    // On a fresh nearby search with both a geocoded address and a name, a row for
                    // the searched point itself goes first; the handler later puts the city row in
                    // front of it.
                    if (searchMode == SEARCH_MODE_AROUND && !appendResults && StringUtil.isNotEmpty(initialAddress) && StringUtil.isNotEmpty(searchName)) {
                        PositionInfo positionInfo1 = new PositionInfo();
                        positionInfo1.address = initialAddress;
                        positionInfo1.name = searchName;
                        positionInfo1.lat = latitude;
                        positionInfo1.lng = longitude;
                        positionInfo1.city = currentCity;
                        positionInfos.add(0, positionInfo1);
                    }

                    // Hands the rows to messageHandler so positionList and the list view are only
                    // changed inside handleMessage.
                    Message msg = messageHandler.obtainMessage();
                    msg.what = MSG_SEARCH_LOCATION_SUCCESS;
                    msg.obj = positionInfos;
                    messageHandler.sendMessage(msg);
                } else {
                    // A null result sends no rows; it only clears the busy flag and stops the
                    // refresh spinner.
                    messageHandler.post(new Runnable() {
                        public void run() {
                            searching = false;
                            resultList.onRefreshComplete();
                        }
                    });
                }
            }

            @Override
            public void onGetPoiDetailResult(PoiDetailResult poiDetailResult) {
            }

            @Override
            public void onGetPoiIndoorResult(PoiIndoorResult poiIndoorResult) {
            }

        });
    }

    /**
     * 地理编码初始化
     */
    private void initGeoCoder() {
        geoCoder = GeoCoder.newInstance();
        geoCoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
            @Override
            public void onGetGeoCodeResult(GeoCodeResult result) {
            }

            @Override
            public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
                // 有结果才进行搜索
                if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR) {
                    // A successful reverse geocode overwrites the centre, address, name and city
                    // used by later rows, then searches nearby with the new name.
                    latitude = result.getLocation().latitude;
                    longitude = result.getLocation().longitude;
                    initialAddress = result.getAddress();
                    // Prefers the first POI name and falls back to the street name when there is
                    // none.
                    searchName = StringUtil.isEmpty(getFirstPoiName(result)) ? result.getAddressDetail().street : getFirstPoiName(result);
                    currentCity = result.getAddressDetail().city;
                    searchNearbyKeyword(result.getLocation(), searchName);
                } else {
                    // A failed or empty reverse geocode starts no search, so the busy flag is
                    // cleared here.
                    searching = false;
                }
            }
        });
    }

    /**
     * 切换搜索结果类型
     *
     * @param mode
     */
    private void switchMode(int mode) {
        // AROUND shows the map placeholder and hint, hides the edit box and keyboard; KEYWORD only
        // hides the placeholder. Both empty the current list.
        switch (mode) {
            case SEARCH_MODE_AROUND: {
                mapPlaceholder.setVisibility(View.VISIBLE);
                searchHint.setVisibility(View.VISIBLE);
                searchEditText.setVisibility(View.GONE);
                inputManager.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
                break;
            }

            case SEARCH_MODE_KEYWORD: {
                // 按关键词搜索
                mapPlaceholder.setVisibility(View.GONE);
                break;
            }
            default:
                break;
        }
        // Needs positionList to exist; initViews creates it before any tap can reach this.
        positionList.clear();
        if (resultAdapter != null) {
            resultAdapter.notifyDataSetChanged();
        }
    }



    private void initMap() {
        baiduMap = mapView.getMap();
        mapView.showZoomControls(false);

        // Starts the map at zoom level 15 and hides the zoom buttons, so zoom stays under the
        // user's gesture control.
        MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(15);
        baiduMap.animateMapStatus(msu);




        baiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
            @Override
            public void onMapStatusChangeStart(MapStatus mapStatus) {
            }

            @Override
            public void onMapStatusChange(MapStatus mapStatus) {
                // Marks the screen busy while the map moves, so search-area taps are ignored
                // mid-drag.
                searching = true;
            }

            @Override
            public void onMapStatusChangeFinish(MapStatus mapStatus) {
                // The centre point the map stopped at is reverse geocoded, which leads to a new
                // nearby search there; the centre pin bounces as feedback.
                reverseGeocode(mapStatus.target);
                bounceView(centerImage);
            }
        });
    }

    /**
     * 清除定位标记
     */
    private void clearMarker() {
        if (locationMarker != null) {
            locationMarker.remove();
            locationMarker = null;
        }
    }

    /**
     * The locating flag stops repeated taps from starting a second request. It is cleared when a
     * Baidu location message is handled or when locating fails.
     */
    private void startLocating() {
        if (!locating) {
            locating = true;
            // Any old marker is removed first, so it does not stay next to the new fix.
            clearMarker(); // 定位前删除标记
            baiduMap.setMyLocationEnabled(true);
            locationHelper = LocationService.getInstance();
            // The location service is started only once and reused by later calls.
            if (!(locationHelper.isInitialized())) {
                locationHelper.start(context);
            }
            // 设置百度地图Sdk监听器
            locationHelper.setLocationListener(new LocationService.LocationCallback() {
                public void onLocation(Location location) {
                }

                @Override
                public void onLocationAddress(Location location, String addressStr) {
                    locating = false;
                    // This callback clears the locating flag; without fine-location permission it
                    // offers the system settings, otherwise it reports a locating failure through
                    // the handler.
                    boolean hasPermission = getPackageManager().checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, "com.valleren.zq") == PackageManager.PERMISSION_GRANTED ? true : false;
                    if (!hasPermission) {
                        final LXDialog_Deprecated deprecated = new LXDialog_Deprecated(context,"","定位获取失败，请在手机设置中开启定位服务！");
                        deprecated.setNegativeText("取消");
                        deprecated.setPositiveText("开启定位");
                        deprecated.setListener(new LXDialog_Deprecated.DialogListener() {
                            @Override
                            public void onPositive() {
                                // Opens the permission screen that matches the device maker and
                                // falls back to the app's details page for any other maker.
                                String manufacturer = Build.MANUFACTURER;
                                if ("HUAWEI".equals(manufacturer)) {
                                    SystemSettingsJumper.openHuaweiPermissionSettings(context);
                                } else if ("vivo".equals(manufacturer)) {
                                    SystemSettingsJumper.openVivoPermissionSettings(context);
                                } else if ("OPPO".equals(manufacturer)) {
                                    SystemSettingsJumper.openOppoPermissionSettings(context);
                                } else if ("Coolpad".equals(manufacturer)) {
                                    SystemSettingsJumper.openCoolpadPermissionSettings(context);
                                } else if ("Meizu".equals(manufacturer)) {
                                    SystemSettingsJumper.openMeizuPermissionSettings(context);
                                } else if ("Xiaomi".equals(manufacturer)) {
                                    SystemSettingsJumper.openMiuiPermissionSettings(context);
                                } else if ("samsung".equals(manufacturer)) {
                                    SystemSettingsJumper.openSamsungPermissionSettings(context);
                                } else {
                                    SystemSettingsJumper.openAppDetailSettings(context);
                                }
                            }

                            @Override
                            public void onNegative() {

                            }
                        });
                        deprecated.show();
                    } else {
                        // Sent through the handler so the loading dialog and the toast are touched
                        // there.
                        messageHandler.sendEmptyMessage(MSG_SEARCH_LOCATION_FAILURE);
                    }
                }

                @Override
                public void onBaiduLocation(BDLocation bdLocation) {
                    // The fix is passed to the handler as the message object and processed there.
                    messageHandler.obtainMessage(MSG_BAIDU_LOCATION_RESULT, bdLocation).sendToTarget();
                }

                @Override
                public void onAddress(String address) {
                    // Stores the address text so a later POI result can use it for the named-place
                    // row.
                    initialAddress = address;
                }
            });
            // Requests location permission with this activity as host, after the listener is in
            // place.
            locationHelper.requestPermission(this);
        }
    }

    private void initTopbar() {
        topbar = (Topbar) findViewById(AppResources.PluginId.topbar);
        topbar.setText(getTitleText());
        topbar.setTexts("", "", "确定");
        // 确定 refuses to return until something is selected; the back arrow returns any selection.
        topbar.setmListener(new Topbar.OnTopbarClickListener() {
            @Override
            public void onRightClick(View v) {
                // The right button returns the current selection even when it is null, in which
                // case the activity just closes.
                inputManager.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
                returnPosition(selectedPosition);
                finish();
            }

            @Override
            public void onLeftClick(View v) {
                // The left button refuses to leave while nothing is selected, which happens after
                // switching to keyword mode and before a tap.
                if(selectedPosition == null){
                    Toast.makeText(context,"请选择位置",Toast.LENGTH_SHORT).show();
                }else{
                    inputManager.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
                    returnPosition(selectedPosition);
                }
            }

            @Override
            public void onRight2Click(View v) {

            }
        });
    }

    private void initViews() {
        searchWrapper = (RelativeLayout) findViewById(AppResources.PluginId.search_wrapper);
        searchEditText = (EditText) findViewById(AppResources.PluginId.EditText_Search);
        searchHint = (TextView) findViewById(AppResources.PluginId.Text_Search);
        searchClickArea = (RelativeLayout) findViewById(AppResources.PluginId.search_wrapper);
        searchIcon = (ImageView) findViewById(AppResources.PluginId.search_image);
        mapPlaceholder = findViewById(AppResources.PluginId.map_img_view);
        locateButton = (Button) findViewById(AppResources.PluginId.current_location);
        mapView = (MapView) findViewById(AppResources.PluginId.map_baidu);
        // The map view is hidden from the start; it still drives locating, geocoding and the
        // my-location data.
        mapView.setVisibility(View.GONE);
        resultList = (PullToRefreshListView) findViewById(AppResources.PluginId.search_result_list);
        centerImage = (ImageView) findViewById(AppResources.PluginId.center_img);


        locateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startLocating();
            }
        });

        searchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        searchClickArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!searching){
                    searchEditText.setVisibility(View.VISIBLE);
                    searchMode = SEARCH_MODE_KEYWORD;
                    selectedPosition = null;
                    switchMode(searchMode);
                    inputManager.showSoftInput(searchEditText, InputMethodManager.SHOW_FORCED);
                }
            }
        });

        searchEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the edit box enters keyword mode unless a search is running, dropping
                // the current selection and the shown list.
                if(!searching){
                    searchEditText.setVisibility(View.VISIBLE);
                    searchMode = SEARCH_MODE_KEYWORD;
                    selectedPosition = null;
                    switchMode(searchMode);
                    inputManager.showSoftInput(searchEditText, InputMethodManager.SHOW_FORCED);
                }
            }
        });
        searchWrapper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Enters keyword mode only when no search is running: hides the hint, shows and
                // focuses the edit box with the cursor at the start, clears the selection and
                // list, then forces the keyboard up.
                if(!searching){
                    searchHint.setVisibility(View.GONE);
                    searchEditText.setSelection(0);
                    searchEditText.setVisibility(View.VISIBLE);
                    searchEditText.requestFocus();
                    searchEditText.setCursorVisible(true);
                    searchEditText.setSelection(0);
                    searchEditText.setCursorVisible(true);
                    searchMode = SEARCH_MODE_KEYWORD;
                    selectedPosition = null;
                    switchMode(searchMode);
                    inputManager.showSoftInput(searchEditText, InputMethodManager.SHOW_FORCED);
                }
            }
        });
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every non-empty edit starts a new city search; clearing the box sends nothing
                // and leaves the last results shown.
                String str = searchEditText.getText().toString();
                if (StringUtil.isNotEmpty(str)) {
                    Log.v("TAG", "str === " + str);
                    onKeywordChanged(str);
                }

            }
        });

        // Creates the list and adapter once, so switchMode and the handler always find a non-null
        // list.
        if (positionList == null) {
            positionList = new ArrayList<PositionInfo>();
            initAdapter();
            resultList.setAdapter(resultAdapter);
        }

        resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list reports positions one higher than list indices, so 1 is subtracted; a
                // reported 0 or anything past the end is ignored. Example: the second data row
                // arrives as 2 and maps to index 1.
                position = position - 1;
                if (position >= 0 && position < positionList.size()) {
                    PositionInfo positionInfo = positionList.get(position);
                    // Only a row that is not yet checked changes the selection; it is checked and
                    // all others unchecked, so at most one row shows the check icon.
                    if(!positionInfo.isCheck()){
                          selectedPosition = positionInfo;
                          positionInfo.setIsCheck(true);
                          for(int i=0;i<positionList.size();i++){
                              if(i != position){
                                  PositionInfo click = positionList.get(i);
                                  click.setIsCheck(false);
                              }
                          }

                    }
                    if (resultAdapter != null) {
                        resultAdapter.notifyDataSetChanged();
                    }
                }
            }
        });
    }

    /**
     * 初始化组件
     *
     * @param root
     */
    @Override
    protected void initViews(View root) {


        inputManager = (InputMethodManager) context.getSystemService(INPUT_METHOD_SERVICE);

        // Order matters: extras must be read before initData uses them, and the POI search,
        // geocoder, views and map must exist before initData starts locating or searching.
        readExtras();
        initTopbar();

        initPoiSearch();
        initGeoCoder();

        initViews();
        initMap();

        initData();
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        // Lets the location helper refresh its stored location each time the activity comes back
        // to the front.
        LocationHelper.refreshLocationIfNeeded(this);
    }

    public void complete(View view) {
        // Has the public one-View signature used for layout click handlers and returns the current
        // selection like the other exits.
        returnPosition(selectedPosition);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Releases the map view, geocoder and POI search, then stops locating and clears the
        // location callback before the activity is torn down.
        if (mapView != null) {
            mapView.onDestroy();
        }
        if (geoCoder != null) {
            geoCoder.destroy();
        }
        if (poiSearch != null) {
            poiSearch.destroy();
        }
        if (locationHelper != null) {
            locationHelper.stopLocating();
            locationHelper.setCallback(null);
        }
        super.onDestroy();

    }



    class ItemViewHolder {
        TextView addressText;
        TextView nameText;
        TextView nameTipsText;
        ImageView checkIcon;
        ImageView rightCheckIcon;
    }

    private class LocationAdapter extends BaseAdapter {
        /**
         * Holder of the row being bound, reassigned on every getView call, so it is only valid
         * within that call.
         */
        ItemViewHolder itemViewHolder;

        @Override
        public int getCount() {
            // Counts the positionList field directly, so replacing that list and notifying is
            // enough to show new rows.
            return positionList.size();
        }

        @Override
        public Object getItem(int i) {
            return positionList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // New rows are inflated once and their child views cached in a holder tag; recycled
            // rows reuse the holder instead of looking views up again.
            if (view == null) {
                view = LayoutInflater.from(context).inflate(AppResources.LayoutIds.item_search_location, null);
                itemViewHolder = new ItemViewHolder();
                itemViewHolder.addressText = (TextView) view.findViewById(AppResources.PluginId.item_address);
                itemViewHolder.nameText = (TextView) view.findViewById(AppResources.PluginId.item_name);
                itemViewHolder.checkIcon = (ImageView) view.findViewById(AppResources.PluginId.item_check);
                itemViewHolder.rightCheckIcon = (ImageView) view.findViewById(AppResources.PluginId.item_right_check);
                itemViewHolder.rightCheckIcon.setVisibility(View.VISIBLE);
                itemViewHolder.nameTipsText = (TextView) view.findViewById(AppResources.PluginId.item_name_tips);
                itemViewHolder.checkIcon.setVisibility(View.INVISIBLE);
                itemViewHolder.nameTipsText.setVisibility(View.GONE);
                view.setTag(itemViewHolder);
            } else {
                itemViewHolder = (ItemViewHolder) view.getTag();
            }
            PositionInfo positionInfo = positionList.get(i);
            if (positionInfo != null) {
                itemViewHolder.nameText.setText(positionInfo.getName());
                // Address text is shown only for rows that have a name; rows with an empty name
                // hide the address view.
                if (StringUtil.isNotEmpty(positionInfo.getName())) {
                    itemViewHolder.addressText.setText(positionInfo.getAddress());
                } else {
                    itemViewHolder.addressText.setVisibility(View.GONE);
                }
                // A checked row shows the chosen icon; resource 0 clears the image for unchecked
                // rows.
                itemViewHolder.rightCheckIcon.setImageResource(positionInfo.isCheck()?AppResources.KeyWordPicIds.icon_set_category_chosen :0);
            }
            return view;

        }

        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }
    }

    @Override
    public void onBackPressed() {
        // Returns the current selection, which finishes the activity, before the normal back
        // handling runs.
        returnPosition(selectedPosition);
        super.onBackPressed();
    }

    /**
     * One row of the result list and the value returned to the caller; name and address are shown,
     * and coordinates and city are only sent back.
     */
    public class PositionInfo implements Serializable {
        private String name; // 标题
        private String address; // 地址
        private double lat; // 纬度
        private double lng; // 经度
        private String city; // 城市
        /**
         * Set only by list taps, which keep at most one row checked; rows built for the city and
         * the named place start unchecked.
         */
        private boolean isCheck;
        public PositionInfo() {
        }

        public PositionInfo(String name, String address, double lat, double lng, String city) {
            this.name = name;
            this.address = address;
            this.lat = lat;
            this.lng = lng;
            this.city = city;
        }

        public String getAddress() {
            return address;
        }

        public String getCity() {
            return city;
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
}
