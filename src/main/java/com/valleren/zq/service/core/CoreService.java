/*
 * Background service that, when created, schedules an hourly repeating broadcast, registers a
 * receiver for it and several app actions, and attaches a listener to the shared LocationService.
 * The listener stores each location through LocationHelper and, if an update was requested,
 * broadcasts success or failure before clearing the request flag. The receiver dispatches by
 * action: the alarm asks for a new address when the last fix is more than 10 seconds old, another
 * action sets the request flag, and the rest handle token timeout, error-code toasts and update
 * checks or downloads. onStartCommand returns START_STICKY, and onDestroy starts the service
 * again.
 */
package com.valleren.zq.service.core;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.IBinder;

import com.baidu.location.BDLocation;
import com.valleren.core.http.HttpBase;
import com.valleren.core.location.LocationHelper;
import com.valleren.core.log.LogToast;
import com.valleren.plugin.location.BaseLocation;
import com.valleren.plugin.location.LocationService;
import com.valleren.plugin.model.LXVersion;
import com.valleren.util.BitmapUtils;
import com.valleren.util.StringUtil;
import com.valleren.zq.util.LoginHelper;

public class CoreService extends Service {

    private final String TAG = CoreService.class.getSimpleName();
    /**
     * Its filter is built in its constructor; it is registered in onCreate and unregistered in
     * onDestroy.
     */
    private ActionReceiver receiver = new ActionReceiver();


    /**
     * Used both for the alarm intent and in the receiver's filter, so the two must stay equal for
     * the alarm to reach the receiver.
     */
    public static String ALARM_ACTION = "com.valleren.action.alarm_SERVICE";

    private void setAlarm() {
        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        Intent intent = new Intent(ALARM_ACTION);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, intent, 0);
        // 60 * 60 * 1000 = 3,600,000 ms, one hour; the first firing is one interval from now, and
        // RTC does not wake a sleeping device.
        long intervalMillis = 60 * 60 * 1000;
        alarmManager.setRepeating(AlarmManager.RTC, System.currentTimeMillis() + intervalMillis,
                intervalMillis, pendingIntent);

    }

    private LocationService locationService;

    /**
     * The location callbacks read this flag to decide whether to broadcast a result and then reset
     * it to false, so after a request only the first callback that finds the flag set broadcasts.
     */
    private void requestLocation(boolean isUpadate) {
        LocationHelper.setNeedUpdate(context, isUpadate);
        LocationHelper.setCustomLocation(context, false);
        locationService.setNeedAddress(true);
    }

    private void initLocation() {
        locationService = LocationService.getInstance();
        // Started with the application context only when not yet initialized, so a recreated
        // service reuses the running LocationService.
        if (!locationService.isInitialized()) {
            locationService.start(getApplicationContext());
        }

        locationService.setLocationListener(new BaseLocation.LocationChangeListener() {
            @Override
            public void onAddress(String address) {
            }

            @Override
            public void onLocationAddress(Location location, String address) {
                if (location != null) {
                    double aLatitude = location.getLatitude();
                    double aLongitude = location.getLongitude();

                    // The location is saved even when it is (0, 0); the extra fields are empty
                    // strings here.
                    LocationHelper.saveLocation(context, aLatitude, aLongitude, address, "", "", "",
                            "", "");

                    // A (0, 0) fix counts as a failure: e.g. latitude 0 and longitude 0 with the
                    // flag set sends the fail broadcast.
                    if (aLatitude == 0 && aLongitude == 0) {
                        if (LocationHelper.isNeedUpdate(context)) {
                            context.sendBroadcast(new Intent("com.valleren.help.location.updata.fail"));
                        }
                    } else {
                        if (LocationHelper.isNeedUpdate(context)) {
                            context.sendBroadcast(new Intent("com.valleren.help.location.updata.success"));
                        }
                    }
                } else {
                    if (LocationHelper.isNeedUpdate(context)) {
                        context.sendBroadcast(new Intent("com.valleren.help.location.updata.fail"));
                    }
                }

                // Cleared whatever the outcome, including when no broadcast was sent.
                LocationHelper.setNeedUpdate(context, false);
            }

            @Override
            public void onBaiduLocation(BDLocation bdLocation) {
                if (bdLocation != null) {
                    double aLatitude = bdLocation.getLatitude();
                    double aLongitude = bdLocation.getLongitude();
                    String address = bdLocation.getAddrStr();
                    String province = bdLocation.getProvince();
                    String city = bdLocation.getCity();
                    String area = bdLocation.getDistrict();
                    String subArea = bdLocation.getDistrict();
                    String streetNumber = bdLocation.getStreetNumber();
                    LocationHelper.saveLocation(context, aLatitude, aLongitude, address, province,
                            city, area, subArea, streetNumber);
                    // Any non-null result counts as success here; there is no (0, 0) check as in
                    // onLocationAddress.
                    if (LocationHelper.isNeedUpdate(context)) {
                        context.sendBroadcast(new Intent("com.valleren.help.location.updata.success"));
                    }
                } else {
                    if (LocationHelper.isNeedUpdate(context)) {
                        context.sendBroadcast(new Intent("com.valleren.help.location.updata.fail"));
                    }
                }

                LocationHelper.setNeedUpdate(context, false);
            }
        });
    }

    private void refreshLocationIfStale() {
        // Example: a last locate time 15 s ago gives 15000 > 10000, so an address is requested; 5
        // s ago does nothing.
        if (System.currentTimeMillis() - LocationHelper.getLastLocateTime(context) > 10 * 1000) {
            locationService.setNeedAddress(true);
        }
    }

    /**
     * Set in onCreate and used by the location callbacks and helper calls; it is null before
     * onCreate runs.
     */
    private Context context;

    private void registerActionReceiver() {
        registerReceiver(receiver, receiver.getFilter());
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        // Assigned first because requestLocation and the listener set up in initLocation use it.
        context = this;
        setAlarm();
        registerActionReceiver();
        initLocation();
    }

    @Override
    public void onDestroy() {
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        startService(new Intent(context, CoreService.class));
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Asks the system to recreate the service after it is killed; the intent is not read.
        return START_STICKY;
    }

    class ActionReceiver extends BroadcastReceiver {
        private IntentFilter filter;

        public ActionReceiver() {
            initFilter();
        }

        private void initFilter() {
            filter = new IntentFilter();
            filter.addAction(ALARM_ACTION);
            filter.addAction(HttpBase.tokenTimeoutAction);
            filter.addAction(HttpBase.errorCodeAction);
            filter.addAction("com.valleren.help.location.updata.again");
            filter.addAction("com.valleren.action.check.update.lxhelp");
            filter.addAction("com.valleren.action.upgrade.client");
        }

        public IntentFilter getFilter() {
            return filter;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // Intents with no action or an empty action are ignored.
                if (intent == null || StringUtil.isEmpty(intent.getAction())) {
                    return;
                }
                String action = intent.getAction();
                if (ALARM_ACTION.equals(action)) { // 到达设置的服务时间就会接到
                    refreshLocationIfStale();
                } else if ("com.valleren.help.location.updata.again".equals(action)) {
                    // 是否需要上报
                    boolean needUpdate = intent.getBooleanExtra("isUpadate", false);
                    requestLocation(needUpdate);
                } else if (HttpBase.tokenTimeoutAction.equals(action)) {
                    LoginHelper.reLogin(context, "Token失效，请重新登录！");
                } else if (HttpBase.errorCodeAction.equals(action)) {
                    // Defaults to 0 when absent; a toast appears only if HttpBase has a non-empty
                    // message for the code.
                    int code = intent.getIntExtra("code", 0);
                    String msg = HttpBase.getErrorMessage(code);
                    if (StringUtil.isNotEmpty(msg)) {
                        LogToast
                                .showToast(context, HttpBase.getErrorMessage(code));
                    }
                } else if ("com.valleren.action.check.update.lxhelp".equals(action)) {
                    // Both update actions stop here, logging only, when BitmapUtils.isValidPackage
                    // rejects the intent.
                    if (!BitmapUtils.isValidPackage(context, intent)) {
                        LogToast
                                .logError("service", "packeageName is not correct!!!");
                        return;
                    }

                    // Defaults to true when the extra is absent.
                    boolean isBackUpdate = intent.getBooleanExtra("isBackUpdate", true);
                    UpdateManager manager = UpdateManager.getInstance();
                    manager.checkUpdate(isBackUpdate);
                } else if ("com.valleren.action.upgrade.client".equals(action)) {
                    if (!BitmapUtils.isValidPackage(context, intent)) {
                        LogToast
                                .logError("service", "packeageName is not correct!!!");
                        return;
                    }

                    LXVersion version =
                            (LXVersion) intent.getSerializableExtra("LXVersion");
                    // A missing or null LXVersion extra leaves the download unstarted.
                    if (version != null) {
                        UpdateManager.getInstance().startDownload(version);
                    }
                }
            } catch (Exception e) {
                // Any exception from a branch is caught and printed here, so it does not leave
                // onReceive.
                e.printStackTrace();
            }
        }
    }
}
