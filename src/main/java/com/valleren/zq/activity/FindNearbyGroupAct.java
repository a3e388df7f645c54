/*
 * Shows groups near the user on a Baidu map and in a pull-to-refresh list. Setup builds the views,
 * the map and the marker overlay, then calls locate(). When a fix arrives, the map is centred on
 * it, loadNearbyGroups fills the markers and requestGroups fills the list. Without a fix the
 * screen switches to picking a city. Later map moves start new searches from the map centre and
 * the visible area, while the flags resetOnNextChange and ignoreMapChange stop the map moves made
 * by the code itself from starting another search.
 */
package com.valleren.zq.activity;

import android.content.Intent;
import android.graphics.Point;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ZoomControls;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.valleren.core.http.HTTPException;
import com.valleren.core.http.HttpCallback;
import com.valleren.core.widget.activity.AbsBaseFragmentActivity;
import com.valleren.core.widget.view.LXDialog_Deprecated;
import com.valleren.core.widget.view.Topbar;
import com.valleren.plugin.im.ImIntents;
import com.valleren.plugin.im.RoomApi;
import com.valleren.plugin.location.LocationService;
import com.valleren.plugin.pulltorefresh.library.PullToRefreshBase;
import com.valleren.plugin.pulltorefresh.library.PullToRefreshListView;
import com.valleren.util.BitmapUtils;
import com.valleren.util.SystemSettingsJumper;
import com.valleren.zq.R;
import com.valleren.zq.adapter.GroupItemAdapter;
import com.valleren.zq.adapter.GroupMapOverlay;
import com.valleren.zq.api.ActivityNavigator;
import com.valleren.zq.api.GroupApi;
import com.valleren.zq.model.GroupCity;
import com.valleren.zq.model.GroupMapAction;
import com.valleren.zq.model.GroupModel;
import com.valleren.zq.model.GroupType;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for the list toggle button and the city label, and as the item
 * listener for the group list.
 */
public class FindNearbyGroupAct extends AbsBaseFragmentActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private Topbar topbar;
    private PullToRefreshListView groupList;
    private RelativeLayout noDataLayout;
    private MapView mapView;
    private Button currentLocationButton;
    private RelativeLayout mapLayout;
    private LinearLayout cityLayout;
    private TextView cityText;
    private TextView nearbyText;
    /**
     * Sent as the city filter to searchRoom: empty after a successful fix, a fixed code when
     * locating fails, or the code of the city picked in onActivityResult.
     */
    private String cityCode;

    private GroupType groupType;
    private ArrayList<GroupModel> groupModels;
    private GroupItemAdapter listAdapter;
    private LinearLayout listContainer;
    private Button changeButton;
    /**
     * True means the list panel is hidden and every nearby result gets a marker; false means the
     * panel is visible and at most five markers are shown.
     */
    private boolean isListExpanded;

    private LocationService locationHelper;
    private BaiduMap baiduMap;
    private Marker locationMarker;
    private MyLocationData myLocationData;
    /**
     * Makes locate() return early while a request is pending; the location callback and the
     * current-location button both clear it.
     */
    private boolean isLocating;
    /**
     * -180 for both coordinates is the marker for "no fix yet"; it is never written back, so a
     * later failed callback still keeps the last good fix.
     */
    private double latitude = -180;
    private double longitude = -180;
    /**
     * The subset of allMapActions that is drawn; this same list instance is handed to
     * GroupMapOverlay and to updateActions, so it is cleared and refilled rather than replaced.
     */
    private ArrayList<GroupMapAction> mapActions;
    private ArrayList<GroupMapAction> allMapActions;
    private GroupMapOverlay markerAdapter;
    /**
     * Set by locate so that the next finished map movement, caused by centring on the fix, only
     * zeroes searchRadius instead of starting a search.
     */
    private boolean resetOnNextChange = false;
    /**
     * Set before the delayed zoom in refreshMarkers so that the movement this zoom causes is
     * consumed without starting a new search.
     */
    private boolean ignoreMapChange;
    /**
     * Zero marks the state right after locating, in which refreshMarkers fits the zoom to the
     * results; otherwise it holds half the screen diagonal in km, or the distance of the farthest
     * shown result after fitting.
     */
    private double searchRadius = 0.00D;

    /**
     * Value from BitmapUtils.distance, handed to markerAdapter.zoomTo; fitting happens only when
     * it is positive.
     */
    private float fitZoom = 0.0F;
    /**
     * Comma-separated ids of the groups already in the list, sent with each searchRoom call;
     * cleared before a fresh search after a map move.
     */
    private String groupIds = "";

    @Override
    protected int getLayoutId() {
        return R.layout.act_nearby_map_list;
    }

    @Override
    protected void initParams(Bundle parms) {
        // groupType is required; a missing bundle or value shows a toast and closes the screen.
        if (parms != null) {
            groupType = (GroupType) parms.getSerializable("groupType");
        }
        if (groupType == null) {
            showToast("参数异常");
            finish();
            return;
        }
    }


    @Override
    protected void initViews(View view) {
        topbar = (Topbar) findView(R.id.topbar);
        groupList = (PullToRefreshListView) findView(R.id.list);
        mapView = (MapView) findView(R.id.map_baidu);
        listContainer = (LinearLayout) findView(R.id.listLyout);
        currentLocationButton = (Button) findView(R.id.current_location);
        noDataLayout = (RelativeLayout) findView(R.id.rl_no_data);
        changeButton = (Button) findView(R.id.changeBtn);
        mapLayout = (RelativeLayout) findView(R.id.map_view);
        cityLayout = (LinearLayout) findView(R.id.cityLayout);
        cityText = (TextView) findView(R.id.cityTv);
        nearbyText = (TextView) findView(R.id.nearbyTv);

        initTopbar();
        // The lists must exist before refreshAdapter and initMarkerAdapter, which keep references
        // to them.
        groupModels = new ArrayList<>();
        mapActions = new ArrayList<>();
        allMapActions = new ArrayList<>();
        refreshAdapter();

        groupList.setOnItemClickListener(this);
        changeButton.setOnClickListener(this);

        cityText.setOnClickListener(this);
        // A pull-down reruns searchRoom with the current groupIds, and parseGroupResponse appends
        // the results to the list already shown.
        groupList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                requestGroups();
            }
        });

        // Clearing isLocating forces a new location request even while an earlier one is still
        // pending.
        currentLocationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchRadius = 0;
                isLocating = false;
                showWaiting();
                locate();
            }
        });

        // setupMap must run first: initMarkerAdapter and locate both use baiduMap.
        setupMap();
        initMarkerAdapter();
        showWaiting();
        locate();
    }

    private void initTopbar() {
        topbar.setTitle("附近");
        topbar.setupButtons(0, 0, R.drawable.top_search);
        // Left button opens the global search screen, right button closes this one; the second
        // right button does nothing.
        topbar.setmListener(new Topbar.OnTopbarClickListener() {
            @Override
            public void onLeftClick(View v) {
                Intent intent = new Intent(activity, OverAllSearchAct.class);
                activity.startActivity(intent);

            }

            @Override
            public void onRight2Click(View v) {

            }

            @Override
            public void onRightClick(View v) {
                finish();
            }
        });
    }


    /**
     * Places the my-location dot with the given accuracy and animates the map centre there; when
     * the animation ends it fires onMapStatusChangeFinish, which is why callers set
     * resetOnNextChange or ignoreMapChange first. Exceptions are only logged.
     */
    private void moveMyLocation(double lat, double lng, float accuracy) {
        try {
            myLocationData = new MyLocationData.Builder()
                    .accuracy(accuracy)
                    .latitude(lat)
                    .longitude(lng).build();

            MapStatusUpdate mapUpdate = MapStatusUpdateFactory.newLatLng(new LatLng(
                    lat,
                    lng));

            baiduMap.setMyLocationData(myLocationData);
            baiduMap.animateMapStatus(mapUpdate);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Creates and attaches the adapter on the first call from initViews; later calls only rebind
     * groupModels and redraw.
     */
    private void refreshAdapter() {
        if (listAdapter == null) {
            listAdapter = new GroupItemAdapter(activity, true);
            listAdapter.setItems(groupModels);
            groupList.setAdapter(listAdapter);
            listAdapter.notifyDataSetChanged();
        } else {
            listAdapter.setItems(groupModels);
            listAdapter.notifyDataSetChanged();
        }
    }

    private void moveToLocation(double lat, double lng) {
        moveMyLocation(lat, lng, 0);
    }

    /**
     * Uses the stored fields, so callers update latitude and longitude before calling it.
     */
    private void loadCurrentNearby() {
        loadNearbyGroups(latitude, longitude);
    }

    /**
     * Expects ok, msg and data.list; on ok the parsed list replaces allMapActions and the markers
     * are rebuilt, otherwise msg is shown. A JSONException is only logged and leaves the old
     * markers in place.
     */
    private void parseNearbyResponse(String responseText) {
        try {
            JSONObject response = new JSONObject(responseText);
            String msg = response.optString("msg");
            boolean isOk = response.optBoolean("ok");
            int code = response.optInt("code");
            if (isOk) {
                JSONObject data = response.optJSONObject("data");
                JSONArray dataArray = data.optJSONArray("list");
                ArrayList<GroupMapAction> actions = new ArrayList<GroupMapAction>();
                for (int i = 0; i < dataArray.length(); i++) {
                    GroupMapAction post = new GroupMapAction(dataArray.optJSONObject(i));
                    actions.add(post);
                }
                if (actions != null) {
                    allMapActions.clear();
                    allMapActions.addAll(actions);
                    refreshMarkers();
                }
            } else {
                showToast(msg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * true slides the container down by its own height (0 to 1.0) and hides it; false slides it up
     * from that offset and shows it. The toggle button's icon is swapped to match.
     */
    private void animateListPanel(boolean isExpand) {

        if (isExpand) {
            TranslateAnimation ta = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                    0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 1.0f);
            ta.setDuration(500);
            listContainer.startAnimation(ta);
            listContainer.setVisibility(View.GONE);
            changeButton.setBackgroundResource(R.drawable.icon_map_zoom_out);
        } else {
            TranslateAnimation ta = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                    0.0f, Animation.RELATIVE_TO_SELF, 1.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f);
            ta.setDuration(500);
            listContainer.startAnimation(ta);
            listContainer.setVisibility(View.VISIBLE);
            changeButton.setBackgroundResource(R.drawable.icon_map_zoom_in);
        }


    }

    private void setupMap() {
        // Hides the MapView child at index 1 if it is an ImageView or ZoomControls.
        View child = mapView.getChildAt(1);
        if (child != null && (child instanceof ImageView || child instanceof ZoomControls)) {
            child.setVisibility(View.INVISIBLE);
        }
        baiduMap = mapView.getMap();
        mapView.showZoomControls(false);
        mapView.showScaleControl(false);
        // Starting zoom level 13, used until a fix or a fitted zoom changes it.
        MapStatusUpdate mapUpdate = MapStatusUpdateFactory.zoomTo(13);
        baiduMap.animateMapStatus(mapUpdate);

        // Opens the post detail for the GroupMapAction stored under "marker_bundle_data" in the
        // marker's extra info; returning false does not consume the click.
        baiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                GroupMapAction action = (GroupMapAction) marker.getExtraInfo()
                        .get("marker_bundle_data");
                if (action != null) {
                    ActivityNavigator.startVirtualHomePostDetail(activity,
                            action.getId(), 0, 0, false);
                }
                return false;
            }
        });

        baiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
            @Override
            public void onMapStatusChangeStart(MapStatus mapStatus) {
            }

            @Override
            public void onMapStatusChange(MapStatus mapStatus) {

            }

            // Projects the screen points (0,0) and (width,height) of the default display to map
            // coordinates to measure the visible area.
            @Override
            public void onMapStatusChangeFinish(MapStatus mapStatus) {
                Point p1 = new Point();
                p1.x = 0;
                p1.y = 0;
                LatLng leftBottomPoint = baiduMap.getProjection().fromScreenLocation(p1);
                DisplayMetrics dm = new DisplayMetrics();
                FindNearbyGroupAct.this.getWindowManager().getDefaultDisplay().getMetrics(dm);
                Point p2 = new Point();
                p2.x = dm.widthPixels;
                p2.y = dm.heightPixels;
                LatLng rightTopPoint = baiduMap.getProjection().fromScreenLocation(p2);
                // Three cases: a move after locate only zeroes the radius; a move after the fitted
                // zoom only clears its flag; any other move, such as a user pan, starts a new
                // search.
                if (resetOnNextChange) {
                    searchRadius = 0;
                    resetOnNextChange = false;
                } else {
                    if (ignoreMapChange) {
                        ignoreMapChange = false;
                    } else {
                        // Half the diagonal between the two corners in km, e.g. corners 10 km
                        // apart give a 5 km radius. The map centre becomes the new search point,
                        // and the list and groupIds are cleared so requestGroups replaces the list
                        // instead of appending to it.
                        searchRadius = calcDistance(leftBottomPoint, rightTopPoint) / 2;
                        showWaiting();
                        LatLng point = mapStatus.target;
                        latitude = point.latitude;
                        longitude = point.longitude;
                        loadCurrentNearby();
                        groupModels.clear();
                        groupIds = "";
                        requestGroups();
                    }

                }
            }

        });

    }

    /**
     * Parsed models are appended to groupModels; any exception sets models to null, so nothing is
     * added but the adapter is still redrawn.
     */
    private void parseGroupResponse(String responseText) {
        ArrayList<GroupModel> models = new ArrayList<GroupModel>();
        try {
            JSONObject response = new JSONObject(responseText);
            boolean isOk = response.optBoolean("ok");
            String msg = response.optString("msg");
            if (isOk) {
                JSONObject data = response.optJSONObject("data");
                JSONArray dataArray = data.optJSONArray("list");

                if (dataArray != null && dataArray.length() > 0) {
                    for (int i = 0; i < dataArray.length(); i++) {
                        JSONObject jsonObject = dataArray.getJSONObject(i);
                        GroupModel newsModel = new GroupModel(jsonObject);
                        models.add(newsModel);
                    }
                }
            } else {
                showToast(msg);
            }
        } catch (Exception e) {
            models = null;
        }

        if (models != null) {
            groupModels.addAll(models);
        }
        refreshAdapter();
        groupIds = "";
        // groupIds is rebuilt from the whole list: ids 12 and 34 give "12,34," and the trailing
        // comma is cut to "12,34". An empty list instead gets the no-data view as its empty view.
        if (groupModels.size() > 0) {
            for (GroupModel model : groupModels) {
                groupIds = groupIds + model.getGroupId() + ",";
            }
            groupIds = groupIds.substring(0, groupIds.lastIndexOf(','));
        }else{
            groupList.setEmptyView(noDataLayout);
        }
    }

    /**
     * The overlay shares mapActions, which is still empty here, so the first addAllMarkers draws
     * nothing until results arrive.
     */
    private void initMarkerAdapter() {
        markerAdapter = new GroupMapOverlay(activity, baiduMap, mapActions);
        markerAdapter.addAllMarkers();
    }

    /**
     * resetOnNextChange is set because the map animates to the fix; the search for that fix is
     * started from onBaiduLocation itself. Each call replaces the callback, and the permission
     * request comes last.
     */
    private void locate() {
        if (isLocating) {
            return;
        }
        isLocating = true;
        resetOnNextChange = true;
        searchRadius = 0;
        removeLocationMarker();
        baiduMap.setMyLocationEnabled(true);
        // Shared service instance, started only once.
        locationHelper = LocationService.getInstance();

        if (!locationHelper.isInitialized()) {
            locationHelper.start(activity);
        }
        locationHelper.setCallback(new LocationService.LocationCallback() {

            @Override
            public void onLocation(Location loc) {

            }

            @Override
            public void onLocationAddress(Location loc, String address) {

            }

            @Override
            public void onAddress(String address) {

            }

            @Override
            public void onBaiduLocation(BDLocation location) {
                try {
                    isLocating = false;
                    // Centres the map first, then stores the fix that loadCurrentNearby and
                    // requestGroups read.
                    if (location != null) {
                        moveToLocation(location.getLatitude(), location.getLongitude());
                        latitude = location.getLatitude();
                        longitude = location.getLongitude();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // No usable fix: fall back to choosing a city
                if (latitude == -180 && longitude == -180) {
                    // Puts the screen in city mode: hides the map, shows the city selector, and
                    // offers a dialog whose positive button opens the app's permission settings.
                    searchRadius = 0;
                    isLocating = false;
                    cityCode = "02110000";
                    dismissLoadingDialogIfShown();
                    mapLayout.setVisibility(View.GONE);
                    nearbyText.setVisibility(View.GONE);
                    cityLayout.setVisibility(View.VISIBLE);
                    LXDialog_Deprecated dialog = new LXDialog_Deprecated(activity, "",
                            "定位获取失败，请在手机设置中开启定位服务以发现附近精彩！");
                    dialog.setNegativeText("取消");
                    dialog.setPositiveText("开启定位");
                    dialog.setListener(new LXDialog_Deprecated.DialogListener() {
                        @Override
                        public void onPositive() {
                            SystemSettingsJumper.openPermissionSettings(activity);
                        }

                        @Override
                        public void onNegative() {

                        }
                    });
                    dialog.show();
                } else {
                    // With a fix the city filter is cleared, the map is shown and the nearby
                    // markers are loaded for the fix.
                    cityCode = "";
                    mapLayout.setVisibility(View.VISIBLE);
                    nearbyText.setVisibility(View.VISIBLE);
                    cityLayout.setVisibility(View.GONE);
                    loadCurrentNearby();
                }

                // The group list is requested in both branches, by coordinates or by cityCode.
                requestGroups();
            }
        });
        locationHelper.requestPermission(this);
    }


    private void removeLocationMarker() {
        if (locationMarker != null) {
            locationMarker.remove();
            locationMarker = null;
        }
    }

    /**
     * With the list visible only the first five results get markers, e.g. 8 results show 5; with
     * the list hidden all 8 are shown.
     */
    private void refreshMarkers() {
        mapActions.clear();
        if (!isListExpanded) {
            if (allMapActions.size() > 5) {
                for (int i = 0; i < 5; i++) {
                    mapActions.add(allMapActions.get(i));
                }
            } else {
                mapActions.addAll(allMapActions);
            }
        } else {
            mapActions.addAll(allMapActions);
        }
        // Right after locating, the distance between the last shown result and the centre gives
        // the zoom to fit; at least two results are needed.
        if (searchRadius == 0) {
            if (mapActions.size() > 1) {
                fitZoom = BitmapUtils.distance(mapActions.get(mapActions.size() - 1).getLat(), mapActions.get(mapActions.size() - 1).getLng(), latitude, longitude);
            }
        }

        if (markerAdapter != null) {
            markerAdapter.updateActions(mapActions);
            markerAdapter.refreshMarkers();
            if (searchRadius == 0&&mapActions.size()>1) {
                if(fitZoom>0) {
                    // Runs 300 ms later. ignoreMapChange is set only when the zoom differs from
                    // the current one, since an unchanged zoom may not fire a status-finish event
                    // and the flag would then swallow the user's next move. The radius becomes the
                    // last result's distance and the map is recentred on the fix.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Skips the zoom if the activity is finishing by the time the delay
                            // ends.
                            if (activity != null && !activity.isFinishing()) {
                                if (fitZoom == baiduMap.getMapStatus().zoom) {
                                    ignoreMapChange = false;
                                } else {
                                    ignoreMapChange = true;
                                }
                                markerAdapter.zoomTo(fitZoom);
                                searchRadius = mapActions.get(mapActions.size() - 1).getDistance();
                                moveToLocation(latitude, longitude);
                            }
                        }
                    }, 300);

                }
            }else if(mapActions.size()==0||mapActions==null){
                // With no markers no zoom is queued, so the flag is cleared and the next map move
                // searches normally.
                ignoreMapChange = false;
            }
        }
    }


    /**
     * Searches groups by the stored coordinates, cityCode and groupIds; both callbacks close the
     * loading dialog and end the pull-to-refresh state.
     */
    private void requestGroups() {
        RoomApi.searchRoom(latitude, longitude, "", 6, "", cityCode, groupIds, new HttpCallback() {
            @Override
            public void onFailure(Object t, HTTPException error) {
                dismissLoadingDialogIfShown();
                showToast(getString(R.string.net_error));
                groupList.onRefreshComplete();
            }

            @Override
            public void onSuccess(Object t, String responseText) {
                dismissLoadingDialogIfShown();
                parseGroupResponse(responseText);
                groupList.onRefreshComplete();
            }
        });

    }


    /**
     * Great-circle distance in km by the spherical law of cosines; e.g. two equator points 1° of
     * longitude apart give about 0.01745 × 6371 ≈ 111.2 km.
     */
    public double calcDistance(LatLng p1, LatLng p2) {
        double EARTH_R = 6371.0;
        double pi = Math.PI;
        double radLat1 = p1.latitude * (pi / 180);
        double radLat2 = p2.latitude * (pi / 180);
        double radLng1 = p1.longitude * (pi / 180);
        double radLng2 = p2.longitude * (pi / 180);
        return Math.acos(Math.sin(radLat1) * Math.sin(radLat2) + Math.cos(radLat1) * Math.cos(radLat2) * Math.cos(radLng2 - radLng1)) * EARTH_R;
    }

    protected void loadNearbyGroups(double lat, double lng) {
        // Requests nearby posts around the given point, limited by the current searchRadius; the
        // result replaces the map markers.
        GroupApi.searchNearByDynamics(10, 0, searchRadius, lat, lng, new HttpCallback() {
            @Override
            public void onFailure(Object t, HTTPException error) {
                dismissLoadingDialogIfShown();
                showToast(getString(R.string.net_error));
                groupList.onRefreshComplete();
            }

            @Override
            public void onSuccess(Object t, String responseText) {
                dismissLoadingDialogIfShown();
                parseNearbyResponse(responseText);
                groupList.onRefreshComplete();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 30 is the city picker started from onClick. The label and cityCode are
        // updated, and a search runs only for a non-empty code; groupModels and groupIds are kept,
        // so new results are appended.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 30:
                    if (data != null) {
                        GroupCity city = (GroupCity) data.getSerializableExtra("return_value");
                        cityText.setText(city.getName()+"［点击切换］");
                        cityCode=city.getCode();
                        if(!TextUtils.isEmpty(city.getCode())){
                            showWaiting();
                            requestGroups();
                        }
                    }
                    break;

            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.changeBtn:
                // Markers are refreshed after the toggle so their count follows the new list
                // state.
                isListExpanded = !isListExpanded;
                animateListPanel(isListExpanded);
                refreshMarkers();
                break;
            case R.id.cityTv:
                // Opens the area picker with request code 30, which onActivityResult reads.
                Intent intent = new Intent(this, SelectAreaActivity.class);
                intent.putExtra("title", "地区");
                intent.putExtra("return_activity_name", getClass().getName());
                intent.putExtra("is_not_have_buxian", true);
                startActivityForResult(intent, 30);
                break;
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Frees the map, then stops location updates from the service obtained in locate.
        if (mapView != null) {
            mapView.onDestroy();
        }
        locationHelper.stopLocating();
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            // ListView positions include the pull-to-refresh header views, so these are subtracted
            // to get the index into groupModels; exceptions are only logged.
            int pos = position - groupList.getRefreshableView().getHeaderViewsCount();
            if (pos < 0 || pos > groupModels.size()) {
                return;
            }

            ImIntents.openApplyGroupByType(activity, groupModels.get(pos).getGroupId(), 2);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
