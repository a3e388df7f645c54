/*
 * Wraps the Baidu LocationClient as a single shared instance that tracks the device position and
 * address. start creates the client once with the given context and registers either the caller's
 * listener or ReceiveListener. It configures high-accuracy fixes with addresses every 3000 ms.
 * Starting, stopping and restarting all go through LocationHandler messages, so stopLocating,
 * restartLocating and requestPermission need start to have run first. ReceiveListener turns each
 * fix into an android Location, notifies both callbacks, saves coordinates and address, broadcasts
 * the states, and stops after the first fix in modes -1 and 1.
 */
package com.valleren.plugin.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.valleren.core.controller.IPermissionEnum;
import com.valleren.core.location.LocationHelper;
import com.valleren.core.log.LogToast;
import com.valleren.core.widget.activity.AbsBaseFragmentActivity;
import com.valleren.core.widget.session.BaseApplication;
import com.valleren.util.StringUtil;

/**
 * 百度定位服务
 * <p>
 * 获取位置信息
 * {@link #getLocation()} 获取坐标
 * {@link #getAddress()}  获取地址
 * {@link #getProvince()}  {@link #getCity()} {@link #getStreet()} ... 获取位置详细信息
 */
public class LocationService extends BaseLocation<BDLocationListener, BDLocation> {

    /**
     * Created on the first getInstance call and then shared.
     */
    private static LocationService instance;
    /**
     * Null until start runs. Sending messages before that throws a NullPointerException.
     */
    private LocationHandler handler;
    private LocationClient locationClient;

    private boolean initialized = false;
    /**
     * latitude and longitude are written only when message 100 is handled, and are passed on to
     * LocationHelper.
     */
    private double latitude;
    private double longitude;

    private LocationService() {
    }

    public static LocationService getInstance() {
        if (instance == null) {
            instance = new LocationService();
        }
        return instance;
    }

    /**
     * Maps the Baidu fix type to a provider. A GPS fix copies the radius as accuracy, plus the
     * speed. A network fix copies only the radius, so radius 40 gives accuracy 40. Any other type
     * becomes a passive fix with just coordinates.
     */
    private void updateLocation(BDLocation location) {
        if (location.getLocType() == BDLocation.TypeGpsLocation) { // GPS
            this.location = new Location(LocationManager.GPS_PROVIDER);
            this.location.setLatitude(location.getLatitude());
            this.location.setLongitude(location.getLongitude());
            this.location.setAccuracy(location.getRadius());
            this.location.setSpeed(location.getSpeed());
        } else if (location.getLocType() == BDLocation.TypeNetWorkLocation) { // net
            this.location = new Location(LocationManager.NETWORK_PROVIDER);
            this.location.setLatitude(location.getLatitude());
            this.location.setLongitude(location.getLongitude());
            this.location.setAccuracy(location.getRadius());
        } else {
            this.location = new Location(LocationManager.PASSIVE_PROVIDER);
            this.location.setLatitude(location.getLatitude());
            this.location.setLongitude(location.getLongitude());
        }
    }

    /**
     * Creates the handler on the calling thread. A caller-supplied listener replaces
     * ReceiveListener, and the fields in this class are then updated only if that listener does
     * it.
     */
    private void setupClient(BDLocationListener bListener) {
        handler = new LocationHandler();
        prefs = context.getSharedPreferences("main_shareconfig", Context.MODE_PRIVATE);
        if (bListener != null) {
            listener = bListener;
        } else {
            listener = new ReceiveListener();
        }
        locationClient.registerLocationListener(listener);
        configureOption();
    }

    private void configureOption() {
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true); // 打开gps
        // Coordinates come back in Baidu's bd09ll system. The 3000 ms scan span keeps delivering
        // fixes every three seconds until the client is stopped.
        option.setCoorType("bd09ll"); // 设置坐标类型
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        option.setIsNeedAddress(true);
        option.setScanSpan(3000);
        locationClient.setLocOption(option);
    }

    /**
     * Later calls do nothing once initialized. Neither overload starts locating; the client runs
     * only after a START or RESATRT message.
     */
    public void start(Context ctx) {
        if (!initialized) {
            LogToast.logMessage(TAG, "create...");
            start(ctx, null);
        }
    }

    public void start(Context ctx, BDLocationListener bListener) {
        if (!initialized) {
            // The context field keeps the application context, while the client itself is built
            // with ctx as passed.
            context = ctx.getApplicationContext();
            manager = BaseApplication.getInstance();
            locationClient = new LocationClient(ctx);
            setupClient(bListener);
            initialized = true;
        }
    }

    @Override
    public void requestPermission(AbsBaseFragmentActivity activity) {
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                handler.sendEmptyMessage(LocationHandler.RESATRT);
            }
        };

        activity.setPermissionCallback(new AbsBaseFragmentActivity.PermissionCallback() {
            @Override
            public boolean onPermissionResult(int requestCode, IPermissionEnum.PERMISSION[] permissions, boolean[] isEnbales) {
                boolean requested = false;
                if (isEnbales[0] && permissions[0] == IPermissionEnum.PERMISSION.LOCATION) {
                    runnable.run();
                    requested = true;
                }

                return requested;
            }
        });

        activity.requestPermissionsDefault(new IPermissionEnum.PERMISSION[]{IPermissionEnum.PERMISSION.LOCATION});
    }

    public boolean isInitialized() {
        return initialized;
    }

    @Override
    public void stopLocating() {
        LogToast.logMessage(TAG, "stop...");
        handler.sendEmptyMessage(LocationHandler.STOP);
    }

    @Deprecated
    @Override
    public void restartLocating() {
        LogToast.logMessage(TAG, "restart...");
        handler.sendEmptyMessage(LocationHandler.RESATRT);
    }

    /**
     * A callback of this type also gets the raw BDLocation before conversion.
     */
    public static interface LocationCallback extends BaseLocation.AddressCallback, BaseLocation.LocationChangeListener {
        void onBaiduLocation(BDLocation location);
    }

    public class ReceiveListener implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // Drops fixes that arrive while not locating, for example after STOP was handled.
            if (!locating) {
                return;
            }

            if (location == null) {
                broadcastLocating(false);
                return;
            }

            Log.i(TAG, "获取到了位置！ location lat " + location.getLatitude() + ",lng " + location.getLongitude() + ",address " + location.getAddrStr());
            String lng = location.getLongitude() + "";
            String lat = location.getLatitude() + "";

            // 坐标以科学计数法表示时视为无效
            if (lat.contains("e") || lat.contains("E") || lng.contains("e") || lng.contains("E")) {
                // Double.toString switches to exponent form for small magnitudes, so a latitude of
                // 0.00001 prints as "1.0E-5". Both coordinates then become -180.0.
                location.setLatitude(-180.0);
                location.setLongitude(-180.0);
            }

            lastLocation = location;
            if (callback != null && callback instanceof LocationCallback) {
                LocationCallback llc;
                llc =  ((LocationCallback)callback);
                llc.onBaiduLocation(lastLocation);
            }

            if (needAddress && locationListener != null) {
                locationListener.onBaiduLocation(location);
            }

            // The conversion must come before onLocation and saveLocation, because both read
            // this.location.
            updateLocation(location);

            if (callback != null) {
                callback.onLocation(LocationService.this.location); // User Callback
            }
            saveLocation(LocationService.this.location);
            broadcastLocating(true);

            // getAddrStr may return null. The address callbacks are then skipped, but saveAddress
            // still runs.
            address = location.getAddrStr();
            if (address != null && callback != null) {
                callback.onAddress(address);
            }

            if (address != null && locationListener != null && needAddress) {
                locationListener.onAddress(address);
            }

            province = location.getProvince();
            city = location.getCity();
            district = location.getDistrict();
            street = location.getStreet();
            streetNumber = location.getStreetNumber();

            // The city is stored under the city-name key.
            saveAddress(address, city);
            broadcastAddress(true);
            // addressReady ends true only for a non-empty address. With an empty one, a pending
            // fallback still fires and reports the saved values, even though
            // broadcastAddress(true) was sent.
            addressReady = true;

            if (TextUtils.isEmpty(address)) {
                addressReady = false;
            }

            // Modes -1 and 1 stop after the first fix. Any other mode keeps receiving fixes every
            // three seconds.
            if (mode == -1 || mode == 1) {
                stopLocating();
            }

            Log.i(TAG, "获取到了位置信息 mode " + mode);
        }
    }

    /**
     * The handler is an inner class bound to the Looper of the thread that called start. All
     * client start and stop calls run there.
     */
    @SuppressLint("HandlerLeak")
    private class LocationHandler extends Handler {
        final static int START = 0;
        final static int STOP = 1;
        final static int RESATRT = 2;

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case START:
                    // Clears the old fix before starting. If the client is already running, only
                    // the reset happens.
                    resetState();
                    if (!locating) {
                        locationClient.start();
                        locating = true;
                        scheduleFallback();
                        Log.i(TAG, "开始定位");
                    }
                    break;
                case STOP:
                    if (locating) {
                        locationClient.stop();
                        locating = false;
                        // Stopping also clears needAddress, so later fixes skip locationListener
                        // until setNeedAddress is called again.
                        needAddress = false;
                        Log.i(TAG, "停止定位");
                    }
                    break;
                case RESATRT:
                    Log.v(TAG, "isLocating=" + locating);
                    // Always ends with the client running and a fresh fallback queued. Earlier
                    // fields are kept until a new fix overwrites them.
                    if (locating) {
                        locationClient.stop();
                    }
                    locationClient.start();
                    addressReady = false;
                    scheduleFallback();
                    locating = true;
                    Log.i(TAG, "重启定位");
                    break;

                case 100:
                    // msg.obj must be a ResultCallback or null; any other type throws
                    // ClassCastException.
                    ResultCallback rc = (ResultCallback) msg.obj;
                    if (hasLocation()) {
                        Location loc = getLocation();
                        String addr = getAddress();

                        latitude = loc.getLatitude();
                        longitude = loc.getLongitude();

                        if (StringUtil.isEmpty(addr)) {
                            // A fix without an address is saved as -180, -180 with the empty
                            // address, so a position at 39.9, 116.4 with no address is stored as
                            // -180, -180.
                            latitude = -180;
                            longitude = -180;
                        }
                        LocationHelper.saveLocation(context, latitude, longitude, addr, getProvince(), getCity(), getDistrict(), getStreet(), getStreetNumber());

                        if (rc != null) {
                            rc.onResult(addr);
                        }
                    } else {
                        // With no fix at all, LocationHelper gets zero coordinates and empty
                        // strings, and the caller gets onNoLocation.
                        LocationHelper.saveLocation(context, 0, 0, "", "", "", "", "", "");
                        if (rc != null) {
                            rc.onNoLocation();
                        }
                    }
                    // Locating stops after every result, whether a location was found or not.
                    stopLocating();
                    break;
            }
        }
    }

    public static interface ResultCallback {
        void onResult(String address);

        void onNoLocation();
    }
}
