/*
 * Holds the state shared by a location provider: the latest fix, the address parts, the callbacks
 * and the flags that drive locating. T is the provider's listener type and K its raw location
 * record. A subclass must set context and prefs before the save, broadcast and getLast methods are
 * used. It fills the fields, persists them through saveLocation and saveAddress, and signals
 * progress with the "UPDATE_LOCATION_1" and "UPDATE_ADDR_1" broadcasts. scheduleFallback runs one
 * second later and, if no address arrived by then, reports the last values saved in
 * SharedPreferences.
 */
package com.valleren.plugin.location;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;

import com.baidu.location.BDLocation;
import com.valleren.core.widget.activity.AbsBaseFragmentActivity;
import com.valleren.core.widget.session.BaseApplication;

/**
 * 位置服务 & 位置信息
 */
public abstract class BaseLocation<T, K> {
    /**
     * Public static and not final, so any code can change the log tag seen by subclasses.
     */
    public static String TAG = "Baidu_Location";

    LocationChangeListener locationListener;
    AddressCallback callback;  // 条件回调

    T listener;                // 侦听器
    Context context;           // Context
    BaseApplication manager;    // Manager
    SharedPreferences prefs;   // 配置信息

    /**
     * Raw provider record of the last fix. The location field holds the same fix converted to an
     * android Location.
     */
    K lastLocation;  // 最终位置信息
    Location location; // GPS 位置信息

    String address;
    String province, city, district, street, streetNumber; // 地址详细信息

    /**
     * Handler() binds to the Looper of the thread that constructs the object, so construction must
     * happen on a thread with a Looper. Fallback runnables run on that thread.
     */
    private Handler handler = new Handler();   // 消息处理者
    /**
     * Stays -1 unless changed. With -1, the fallback stops locating, and a subclass may also stop
     * after the first fix.
     */
    int mode = -1;
    boolean locating = false;   // 是否发起了位置请求
    boolean addressReady = false; // 是否定位成功
    boolean needAddress = false;   //是否需要位置信息


    /**
     * 保存Location  （Latitude & Longitude）
     *
     * @param location GPS 坐标
     */
    public void saveLocation(Location location) {
        // Stores coordinates as strings, so a latitude of 39.9 is saved as "39.9", along with the
        // current time in milliseconds. commit writes synchronously. getLastLocation parses these
        // keys back.
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("main_map_lat_", "" + location.getLatitude());
        edit.putString("main_map_lng_", "" + location.getLongitude());
        edit.putLong("main_map_last_time", System.currentTimeMillis());
        edit.commit();
    }

    /**
     * 请求使用该位置功能时 需要位置权限
     *
     * @param activity 上下文
     */
    public void requestPermission(AbsBaseFragmentActivity activity) {

    }


    /**
     * 当前位置回调
     *
     * @param cb       AddressCallback
     */
    public final void setCallback(AddressCallback cb) {
        this.callback = cb;
    }

    /**
     * 位置变化监听器...
     *
     * @param listener LocationChangeListener
     */
    public final void setLocationListener(LocationChangeListener listener) {
        this.locationListener = listener;
    }

    /**
     * 需要定位结果信息
     */
    public void setNeedAddress(Boolean needAddress) {
        // Setting the flag always triggers a restart, even when it is set to false.
        this.needAddress = needAddress;
        restartLocating();
    }


    /**
     * 保存地址和城市名
     */
    public void saveAddress(String name, String addrName) {
        // The second argument is written under the city-name key. A null name is stored as given.
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("main_map_addr_name", name);
        edit.putString("main_map_city_name", addrName);
        edit.commit();
    }

    /**
     * 发送定位状态广播
     */
    protected void broadcastLocating(boolean state) {
        // context must be set. Receivers read the boolean under "LOCATE_STATE_1". The address
        // broadcast below uses the same extra key.
        Intent intent = new Intent("UPDATE_LOCATION_1");
        intent.putExtra("LOCATE_STATE_1", state);
        context.sendBroadcast(intent);
    }

    /**
     * 发送地址状态广播
     */
    protected void broadcastAddress(boolean state) {
        Intent intent = new Intent("UPDATE_ADDR_1");
        intent.putExtra("LOCATE_STATE_1", state);
        context.sendBroadcast(intent);
    }

    /**
     * 停止定位
     */
    public abstract void stopLocating();

    /**
     * 再次定位
     */
    public abstract void restartLocating();

    public final String getAddress() {
        return address;
    }

    public final String getProvince() {
        return province;
    }

    public final String getCity() {
        return city;
    }

    public final String getDistrict() {
        return district;
    }

    public final String getStreet() {
        return street;
    }

    public final String getStreetNumber() {
        return streetNumber;
    }

    public final Location getLocation() {
        return location;
    }

    /**
     * True once a fix has been converted. resetState clears it.
     */
    public boolean hasLocation() {
        return location != null;
    }

    /**
     * Returns null until both coordinates have been saved. The rebuilt Location always uses the
     * GPS provider and restores only latitude and longitude, not accuracy, speed or time.
     */
    public Location getLastLocation() {
        Location loc = null;
        String lat = prefs.getString("main_map_lat_", null);
        String lng = prefs.getString("main_map_lng_", null);
        if (lat != null && lng != null) {
            loc = new Location(LocationManager.GPS_PROVIDER);
            loc.setLatitude(Double.parseDouble(lat));
            loc.setLongitude(Double.parseDouble(lng));
        }
        return loc;
    }

    /**
     * Null if no address was ever saved or if a null name was stored.
     */
    public String getLastAddress() {
        String addr = prefs.getString("main_map_addr_name", null);
        return addr;
    }

    /**
     * 一秒后仍未取得地址时，回调上次保存的位置
     */
    void scheduleFallback() {
        // Every call queues its own runnable. Each one checks addressReady when it fires, one
        // second after scheduling. When no address has arrived, it broadcasts false for both
        // states and hands the saved location, which may be null, and saved address to the
        // callback. The listener gets them only if needAddress is set.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!addressReady) {
                    broadcastLocating(false);
                    broadcastAddress(false);
                    if (callback != null) {
                        String addr = getLastAddress();
                        Location loc = getLastLocation();
                        callback.onLocationAddress(loc, addr);
                    }
                    if (locationListener != null && needAddress) {
                        String addr = getLastAddress();
                        Location loc = getLastLocation();
                        locationListener.onLocationAddress(loc, addr);
                    }
                    // In mode -1 a missing address also ends locating.
                    if (mode == -1) {
                        stopLocating();
                    }
                }
            }
        }, 1000);
    }

    /**
     * 重置状态（清空所有state）
     */
    void resetState() {
        // Clears the fix and the address parts only. The flags, callbacks and saved preferences
        // are left as they are.
        address = null;
        location = null;
        lastLocation = null;
        province = null;
        city = null;
        district = null;
        street = null;
        streetNumber = null;
    }

    /**
     * Gets the converted fix, the address string, and the fallback pair of saved location and
     * address.
     */
    public static interface AddressCallback {
        void onLocation(Location location);

        void onAddress(String address);

        void onLocationAddress(Location location, String address);
    }

    /**
     * Gets raw provider fixes and the address, but only while needAddress is set.
     */
    public interface LocationChangeListener {

        void onBaiduLocation(BDLocation location);

        void onAddress(String address);

        void onLocationAddress(Location location, String address);
    }
}
