/*
 * Keeps one shared location client that init sets up for high-accuracy fixes with address data in
 * bd09ll coordinates, and turns each fix it reports into calls on the current listener. init must
 * run before setOnLocationListener, which otherwise stores the listener and reports an error
 * without starting anything. The first listener starts the client, and the started flag keeps
 * later listeners from starting it again. setHost(null) stops the client and clears both the
 * listener and the flag, so the next listener starts it anew.
 */
package com.valleren.plugin.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.support.v4.content.ContextCompat;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.valleren.core.controller.IPermissionEnum;

/**
 * One Baidu location client for a screen that wants single fixes: setOnLocationListener starts
 * locating, every fix goes to the listener, and setHost(null) stops it.
 */
public class LocationManager {

    public interface OnLocationListener {
        void onLocation(Location location);

        void onLocationFailed(Location location, String message);

        void onReceiveLocation(BDLocation location);

        void onError(String message);
    }

    private static LocationManager instance;

    private Context context;
    private LocationClient client;
    private OnLocationListener listener;
    private boolean initialized = false;
    private boolean started = false;

    private LocationManager() {
    }

    public static synchronized LocationManager getInstance() {
        if (instance == null) {
            instance = new LocationManager();
        }
        return instance;
    }

    public boolean isInitialized() {
        return initialized;
    }

    /**
     * Keeps the application context rather than the given one, so the shared instance does not
     * hold on to a screen.
     */
    public void init(Context ctx) {
        context = ctx.getApplicationContext();
        client = new LocationClient(context);
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        option.setCoorType("bd09ll");
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        option.setIsNeedAddress(true);
        client.setLocOption(option);
        client.registerLocationListener(new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation bd) {
                deliver(bd);
            }
        });
        initialized = true;
    }

    private void deliver(BDLocation bd) {
        // Reads the field once, so every call for one fix reaches the same listener even if
        // setHost(null) clears the field in the meantime.
        OnLocationListener l = listener;
        if (l == null) {
            return;
        }
        // The raw fix goes out first for every fix, null and failed ones included. Only GPS and
        // network fixes then become a Location; any other type goes to onLocationFailed with a
        // null location.
        l.onReceiveLocation(bd);
        if (bd == null || (bd.getLocType() != BDLocation.TypeGpsLocation
                && bd.getLocType() != BDLocation.TypeNetWorkLocation)) {
            l.onLocationFailed(null, "定位失败");
            return;
        }
        // The provider name follows the fix type, the coordinates stay in the type set in init,
        // and the accuracy is the fix radius.
        Location location = new Location(bd.getLocType() == BDLocation.TypeGpsLocation
                ? android.location.LocationManager.GPS_PROVIDER : android.location.LocationManager.NETWORK_PROVIDER);
        location.setLatitude(bd.getLatitude());
        location.setLongitude(bd.getLongitude());
        location.setAccuracy(bd.getRadius());
        l.onLocation(location);
    }

    /** Sets the receiver of the fixes and starts locating. */
    public void setOnLocationListener(OnLocationListener listener) {
        this.listener = listener;
        if (client == null) {
            if (listener != null) {
                listener.onError("location client not initialized");
            }
            return;
        }
        // started is cleared only by setHost(null), so a second listener reuses the running
        // client.
        if (!started) {
            client.start();
            started = true;
        }
    }

    /**
     * Sets the screen that asks for the location permission when it is missing; null stops
     * locating and drops the listener.
     */
    public void setHost(LocationPermission.Host host) {
        if (host == null) {
            listener = null;
            if (client != null) {
                client.stop();
                started = false;
            }
            return;
        }
        // Asks only when init has run and the permission is missing; a non-null host never starts
        // or stops locating.
        if (context != null && ContextCompat.checkSelfPermission(context,
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            host.requestPermissions(IPermissionEnum.PERMISSION.LOCATION);
        }
    }
}
