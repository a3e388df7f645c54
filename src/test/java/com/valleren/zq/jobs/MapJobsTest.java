/*
 * Checks the app's location features in a logged-in app against a fake server: the place picker,
 * the province/city/area list, the school map and the background location report. LocationClient,
 * PoiSearch and GeoCoder take static answers that tests set and tearDown clears, together with the
 * LocationService singleton, so nothing carries into the next test. Each test sets those answers
 * and server replies, builds a screen or CoreService with Robolectric, idles the main looper and
 * then checks visible texts, result intents, toasts, recorded request bodies, stored city rows or
 * broadcasts.
 */
package com.valleren.zq.jobs;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.valleren.core.location.LocationHelper;
import com.valleren.core.model.SchoolInfo;
import com.valleren.plugin.activity.SearchLocationAct;
import com.valleren.plugin.location.LocationService;
import com.valleren.zq.AppHost;
import com.valleren.zq.FakeServer;
import com.valleren.zq.R;
import com.valleren.zq.activity.FindNearbyGroupAct;
import com.valleren.zq.activity.GroupZoneSchoolMapAct;
import com.valleren.zq.activity.SelectAreaActivity;
import com.valleren.zq.city.CityUris;
import com.valleren.zq.model.GroupCity;
import com.valleren.zq.service.core.CoreService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;

import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Pick a place nearby, select province/city/area and report the location in the background. */
@RunWith(RobolectricTestRunner.class)
public class MapJobsTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = AppHost.start();
        FakeServer.start();
        AppHost.login(app);
    }

    @After
    public void tearDown() throws Exception {
        LocationClient.setReportedLocation(null);
        PoiSearch.setPoiAnswer(null);
        GeoCoder.setReverseGeoCodeAnswer(null);
        // A new process starts without the location service singleton.
        Field instance = LocationService.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    private static PoiResult pois(PoiInfo... found) {
        // Wraps the places in a NO_ERROR result in the given order; called with no arguments it
        // gives an empty list.
        PoiResult result = new PoiResult(SearchResult.ERRORNO.NO_ERROR);
        result.setAllPoi(java.util.Arrays.asList(found));
        return result;
    }

    /** The place picker as IMEditGroupInfoAct.pickLocation opens it (with coordinates) or with none. */
    private Activity openPlacePicker(boolean withCoordinates) {
        Intent intent = new Intent(app, SearchLocationAct.class);
        if (withCoordinates) {
            intent.putExtra("key_intent_lat", 39.90);
            intent.putExtra("key_intent_lng", 116.40);
            intent.putExtra("key_intent_searchname", "天安门");
        }
        // Both picker variants ask for the topbar's right button, which confirm taps as control 4.
        intent.putExtra("key_need_right_button", true);
        Activity picker = Robolectric.buildActivity(SearchLocationAct.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return picker;
    }

    private static void confirm(Activity picker) {
        AppHost.tapTopbar(picker, 4);
    }

    @Test
    public void placePickerListsNearbyPlacesAndReturnsTheTappedOne() throws Exception {
        PoiSearch.setPoiAnswer(pois(new PoiInfo("故宫博物院", "景山前街4号", "北京市", new LatLng(39.916, 116.397)),
                new PoiInfo("国家博物馆", "东长安街16号", "北京市", new LatLng(39.905, 116.401))));
        Activity picker = openPlacePicker(true);
        List<String> texts = AppHost.visibleTexts(picker);
        assertTrue(texts.toString(), texts.contains("故宫博物院") && texts.contains("东长安街16号"));

        confirm(picker); // nothing chosen yet
        assertEquals("请选择位置", ShadowToast.getTextOfLatestToast());
        assertTrue(!picker.isFinishing());

        AppHost.tap(AppHost.withText(picker, TextView.class, "国家博物馆")); // a finger on the second row
        confirm(picker);
        // The result carries the tapped place: title1 its name, title2 its address and its
        // latitude 39.905, compared to within 1e-9.
        Intent picked = shadowOf(picker).getResultIntent();
        assertEquals("国家博物馆", picked.getStringExtra("key_return_title1"));
        assertEquals("东长安街16号", picked.getStringExtra("key_return_title2"));
        assertEquals(39.905, picked.getDoubleExtra("key_return_position_lat", 0), 1e-9);

        Activity again = openPlacePicker(true);
        AppHost.tapTopbar(again, 1); // the back arrow returns no place
        assertTrue(again.isFinishing());
        assertEquals(null, shadowOf(again).getResultIntent());
    }

    @Test
    public void withoutCoordinatesThePickerLocatesAndOffersTheCurrentPlaceFirst() throws Exception {
        // Location permission is granted first; the test then feeds the picker a fix, a
        // reverse-geocode answer and one nearby place.
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationClient.setReportedLocation(fix("上海市黄浦区南京东路1号"));
        ReverseGeoCodeResult here = new ReverseGeoCodeResult(SearchResult.ERRORNO.NO_ERROR);
        here.setLocation(new LatLng(31.23, 121.47));
        here.setAddress("上海市黄浦区南京东路1号");
        ReverseGeoCodeResult.AddressComponent detail = new ReverseGeoCodeResult.AddressComponent();
        detail.city = "上海市";
        detail.district = "黄浦区";
        detail.street = "南京东路";
        here.setAddressDetail(detail);
        GeoCoder.setReverseGeoCodeAnswer(here);
        PoiSearch.setPoiAnswer(pois(new PoiInfo("和平饭店", "南京东路20号", "上海市", new LatLng(31.24, 121.49))));
        Activity picker = openPlacePicker(false);
        ShadowLooper.idleMainLooper();

        List<String> texts = AppHost.visibleTexts(picker);
        assertTrue(texts.toString(), texts.contains("南京东路") && texts.contains("和平饭店"));
        // Confirming without a tap returns the current place: title2 is the reverse-geocoded
        // address and the district comes from its address detail.
        confirm(picker);
        Intent picked = shadowOf(picker).getResultIntent();
        assertEquals("上海市黄浦区南京东路1号", picked.getStringExtra("key_return_title2"));
        assertEquals("黄浦区", picked.getStringExtra("key_return_position_district"));
    }

    /** The intent FindNearbyGroupAct builds when the user taps the city. */
    private Activity openSelectArea() {
        Intent intent = new Intent(app, SelectAreaActivity.class);
        intent.putExtra("title", "地区");
        intent.putExtra("return_activity_name", FindNearbyGroupAct.class.getName());
        intent.putExtra("is_not_have_buxian", true);
        // Built as FindNearbyGroupAct would build it: the title 地区 must show on screen, and
        // is_not_have_buxian is set.
        return Robolectric.buildActivity(SelectAreaActivity.class, intent).setup().get();
    }

    private int cityRows() {
        // Counts the rows stored in the city table behind CityUris; the cursor is closed in
        // finally even if getCount throws.
        Cursor c = app.getContentResolver().query(CityUris.getCityUri(app), null, null, null, null);
        try {
            return c.getCount();
        } finally {
            c.close();
        }
    }

    @Test
    public void selectAreaListsTheServerCitiesByLetterStoresThemAndReturnsTheTappedOne() throws Exception {
        // The server lists 上海 before 北京, yet the screen groups by letter, so B and 北京 come before
        // S and 上海; both cities are stored, giving two rows.
        FakeServer.answer("/area/getChildArea", "{\"ok\":true,\"data\":{\"list\":["
                + "{\"id\":31,\"name\":\"上海\",\"code\":\"310000\"},{\"id\":11,\"name\":\"北京\",\"code\":\"110000\"}]}}");
        Activity area = openSelectArea();
        FakeServer.await("/area/getChildArea");

        List<String> texts = AppHost.visibleTexts(area);
        assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("地区", "B", "北京", "S", "上海")));
        assertTrue(texts.toString(), texts.indexOf("北京") < texts.indexOf("上海"));
        assertEquals(2, cityRows());

        ListView list = (ListView) area.findViewById(R.id.country_lvcountry);
        // Tapping the first city row finishes with RESULT_OK and puts the tapped GroupCity under
        // return_value.
        AppHost.tap(list.getChildAt(1)); // row 0 is the search header
        assertTrue(area.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(area).getResultCode());
        GroupCity picked = (GroupCity) shadowOf(area).getResultIntent().getSerializableExtra("return_value");
        assertEquals("北京", picked.getName());
    }

    @Test
    public void refusedAreaListShowsTheMessageAndTheEmptyView() throws Exception {
        FakeServer.answer("/area/getChildArea", "{\"ok\":false,\"msg\":\"暂无地区\"}");
        Activity area = openSelectArea();
        FakeServer.await("/area/getChildArea");

        // A refusal toasts its msg, shows rl_no_data and stores no city.
        assertEquals("暂无地区", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, area.findViewById(R.id.rl_no_data).getVisibility());
        assertEquals(0, cityRows());
    }

    /**
     * A GPS fix at 31.23, 121.47 in 上海市, 黄浦区, with the given address; an empty address is how the
     * no-address case is built.
     */
    private static BDLocation fix(String address) {
        BDLocation location = new BDLocation();
        location.setLatitude(31.23);
        location.setLongitude(121.47);
        location.setLocType(BDLocation.TypeGpsLocation);
        location.setAddrStr(address);
        location.setProvince("上海市");
        location.setCity("上海市");
        location.setDistrict("黄浦区");
        return location;
    }

    @Test
    public void coreServiceReportsTheBaiduFixToTheServerAndStoresIt() throws Exception {
        LocationClient.setReportedLocation(fix("上海市黄浦区南京东路1号"));
        Robolectric.buildService(CoreService.class).create();
        // The updata.again broadcast with isUpadate true asks the created service for a report;
        // idling the looper lets it run.
        app.sendBroadcast(new Intent("com.valleren.help.location.updata.again").putExtra("isUpadate", true));
        ShadowLooper.idleMainLooper();

        RecordedRequest request = FakeServer.await("/account/editLatlng");
        // The body is form-encoded, so it is URL-decoded before the Chinese values can be matched.
        String body = java.net.URLDecoder.decode(request.getBody().readUtf8(), "UTF-8");
        assertTrue(body, body.contains("lat=31.23") && body.contains("lng=121.47"));
        assertTrue(body, body.contains("shengName=上海市") && body.contains("lbsAddress=上海市黄浦区南京东路1号"));
        // The fix is also kept locally: LocationHelper reads back latitude 31.23 and the city 上海市.
        assertEquals(31.23, LocationHelper.getLatitude(app), 1e-9);
        assertEquals("上海市", LocationHelper.getCityName(app));
    }

    @Test
    public void aReportAskedForByTheMapScreensWithoutAFixSaysItFailed() throws Exception {
        // No reported location is set in this test, so the requested refresh must end in an
        // updata.fail broadcast.
        Robolectric.buildService(CoreService.class).create();
        LocationHelper.refreshLocationIfNeeded(app); // as the map screens ask for a new report
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS); // no fix within the second it waits

        boolean told = false;
        // Scans every broadcast sent; |= keeps told true once a fail action has been seen.
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            told |= "com.valleren.help.location.updata.fail".equals(sent.getAction());
        }
        assertTrue(told);
    }

    @Test
    public void aFixWithoutAddressIsReportedAsNoLocation() throws Exception {
        // The fix has coordinates but an empty address, and must be reported as lat and lng -180.0
        // instead of 31.23 and 121.47.
        LocationClient.setReportedLocation(fix(""));
        Robolectric.buildService(CoreService.class).create();
        app.sendBroadcast(new Intent("com.valleren.help.location.updata.again").putExtra("isUpadate", true));
        ShadowLooper.idleMainLooper();

        String body = FakeServer.await("/account/editLatlng").getBody().readUtf8();
        assertTrue(body, body.contains("lat=-180.0") && body.contains("lng=-180.0"));
    }

    @Test
    public void typingASchoolNameAfterTheFixListsTheCitysSchools() throws Exception {
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationClient.setReportedLocation(fix("上海市杨浦区邯郸路220号"));
        PoiSearch.setPoiAnswer(pois(new PoiInfo("复旦大学", "邯郸路220号", "上海市", new LatLng(31.30, 121.50))));
        // The school map locates first (permission granted, fix in 上海市); typing 复旦 after a tap on
        // the search field must list the one given place as the single SchoolInfo row.
        Activity map = Robolectric.buildActivity(GroupZoneSchoolMapAct.class).setup().get();
        ShadowLooper.idleMainLooper();
        EditText search = (EditText) map.findViewById(R.id.searchEdt);
        AppHost.tap(search);
        search.setText("复旦");
        ShadowLooper.idleMainLooper();

        ListView schools = (ListView) map.findViewById(R.id.searchList);
        assertEquals(1, schools.getAdapter().getCount());
        assertEquals("复旦大学", ((SchoolInfo) schools.getAdapter().getItem(0)).getName());
    }
}
