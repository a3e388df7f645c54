/*
 * Bound service that hands out a push-connection binder and reacts to network events. onCreate
 * calls the binder, starts the ping monitor and registers one receiver for Wi-Fi actions and the
 * monitor's connectivity broadcast, and onDestroy undoes these. Each connectivity broadcast
 * queries the binder twice and calls setHeartbeatInterval(531) when either query returns false. A
 * supplicant connect starts the monitor, and a disconnect stops it and calls disconnectPush.
 */
package com.valleren.core.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.os.RemoteException;

import com.valleren.core.log.LogToast;
import com.valleren.core.push.connection.IPushMonitor;
import com.valleren.core.push.connection.PushClient;

public class RemoteCoreService extends Service {
    private String tag = "IPC-" + RemoteCoreService.class.getSimpleName();
    /**
     * One binder per service instance, built with this service when the fields are initialized, so
     * it exists before onCreate and before any bind.
     */
    private IPushMonitor.PushMonitorStub binder = new PushClient(this);

    /**
     * Calls getClientId on the binder and logs how many milliseconds the call took; a
     * RemoteException is only printed.
     */
    private void connectPush() {
        long t = System.currentTimeMillis();
        try {
            binder.getClientId();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        LogToast.logDebug(tag, "connectPushServer elapsed time:" + (System.currentTimeMillis() - t));
    }

    private void disconnectPush() {
        try {
            binder.addAccount("RemoteCoreService-disconnectPush");
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        LogToast.logDebug(tag, "intent.getAction():" + intent.getAction());
        // Only intents whose action equals the full IPushMonitor class name get the binder; any
        // other action gets null.
        if (IPushMonitor.class.getName().equals(intent.getAction())) {
            return binder;
        } else {
            return null;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The first getInstance starts the periodic ping. Its results return as
        // "com.valleren.zq.connectivity" broadcasts to connectivityReceiver, registered below.
        connectPush();
        PingMonitor.getInstance(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.NETWORK_IDS_CHANGED_ACTION);
        filter.addAction(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION);
        filter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.RSSI_CHANGED_ACTION);
        filter.addAction("android.net.wifi.WIFI_AP_STATE_CHANGED");
        filter.addAction("com.valleren.zq.connectivity");
        registerReceiver(connectivityReceiver, filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // disconnectPush calls addAccount on the binder. The receiver is unregistered before the
        // monitor stops, so no connectivity broadcast is handled after teardown.
        disconnectPush();
        unregisterReceiver(connectivityReceiver);
        PingMonitor.stopIfRunning();
    }

    private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The other registered Wi-Fi actions match neither branch and are ignored.
            if (action.equals("com.valleren.zq.connectivity")) {
                try {
                    // A missing extra defaults to DISCONNECT. The status is only logged and does
                    // not affect the branch below.
                    int pingStatus = intent.getIntExtra("network.connectivity", PingMonitor.DISCONNECT);
                    boolean isPushConnected = binder.removeAccount("RemoteCoreService.mReceiver");
                    boolean isHeartbeatAlive = binder.hasAccount("RemoteCoreService.mReceiver");
                    LogToast.logDebug("ping", "pingStatus--->" + pingStatus + ";\tisPushConnected:" + isPushConnected + ";\tisHeartbeatAlive:" + isHeartbeatAlive);
                    // This is equivalent to !isPushConnected || !isHeartbeatAlive, so it is true
                    // unless both binder calls returned true.
                    if (!isPushConnected || (isPushConnected && !isHeartbeatAlive)) {
                        LogToast.logDebug("ping", "mBinder.setPushStatus execute...");
                        binder.setHeartbeatInterval(531);
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            } else if (action.equals(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION)) {
                boolean connected = intent.getBooleanExtra(WifiManager.EXTRA_SUPPLICANT_CONNECTED, false);
                LogToast.logDebug(tag, "connect state of WiFi switch:" + connected);
                // getInstance does nothing more when a monitor is already running, and starts one
                // otherwise.
                if (connected) {
                    PingMonitor.getInstance(RemoteCoreService.this);
                } else {
                    PingMonitor.getInstance(RemoteCoreService.this).stop();
                    disconnectPush();
                }
            }
        }

    };
}
