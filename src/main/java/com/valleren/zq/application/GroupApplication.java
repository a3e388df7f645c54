package com.valleren.zq.application;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.IBinder;
import android.os.RemoteException;
import android.widget.Toast;

import com.valleren.core.controller.ActivityStack;
import com.valleren.core.controller.ContactController;
import com.valleren.core.http.HttpCallback;
import com.valleren.core.log.LogToast;
import com.valleren.core.push.connection.IPushMonitor;
import com.valleren.core.service.RemoteCoreService;
import com.valleren.core.widget.session.BaseApplication;
import com.valleren.plugin.location.SummonApi;
import com.valleren.plugin.model.SummonRoom;
import com.valleren.zq.activity.SummoningAct;
import com.valleren.zq.model.VirtualHomeInfo;
import com.valleren.zq.push.PushMessageCallback;
import com.valleren.zq.service.core.CoreService;
import com.valleren.zq.thread.MessageDispatchThread;
import com.valleren.zq.util.LiveImStore;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The app's Application: the account from BaseApplication, the push connection to
 * RemoteCoreService, the queue that dispatches pushed messages, the IM session (unread counts)
 * and the invite link waiting for the main screen.
 */
public class GroupApplication extends BaseApplication<VirtualHomeInfo> {
    private static final String TAG = GroupApplication.class.getSimpleName();
    private final ImSessionManager sessionManager = new ImSessionManager();
    private final MessageDispatchThread dispatchThread = new MessageDispatchThread();
    private IPushMonitor pushMonitor;
    private PushMessageCallback pushCallback;
    private Uri uri;
    private String pushAccount;

    public static GroupApplication getInstance() {
        return (GroupApplication) BaseApplication.getInstance();
    }

    @Override
    protected void onAppInit() {
        dispatchThread.setDaemon(true);
        dispatchThread.start();
        IntentFilter filter = new IntentFilter("com.valleren.core.push_message_main_ui_pro");
        filter.addAction("com.valleren.core.push_message_array_main_ui_pro");
        registerReceiver(pushReceiver, filter);
        startService(new Intent(this, CoreService.class));
        registerPushService();
    }

    /** Pushed commands arrive as JSON strings from PushMessageCallback and are queued in order. */
    private final BroadcastReceiver pushReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ArrayList<String> commands = intent.getStringArrayListExtra("commandJsonStrArray");
            if (commands == null) {
                commands = new ArrayList<String>();
                commands.add(intent.getStringExtra("commandJsonStr"));
            }
            for (String command : commands) {
                try {
                    dispatchThread.enqueue(new JSONObject(command));
                } catch (Exception e) {
                    LogToast.logError(TAG, "bad push command: " + command);
                }
            }
        }
    };

    private final ServiceConnection pushConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            pushMonitor = IPushMonitor.PushMonitorStub.asInterface(service);
            refreshPushStatus();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            pushMonitor = null;
        }
    };

    /** Binds RemoteCoreService, which hands its binder only to the IPushMonitor action. */
    public void registerPushService() {
        Intent intent = new Intent(this, RemoteCoreService.class);
        intent.setAction(IPushMonitor.class.getName());
        bindService(intent, pushConnection, Context.BIND_AUTO_CREATE);
    }

    /** Registers the message callback and connects the logged-in account's push connection (no-op while connected). */
    public void refreshPushStatus() {
        IPushMonitor monitor = pushMonitor;
        if (monitor == null || !isLoggedIn()) {
            return;
        }
        try {
            if (pushCallback == null) {
                pushCallback = new PushMessageCallback(this);
            }
            monitor.addReceiver(pushCallback);
            pushAccount = String.valueOf(getAccountId());
            monitor.getClientId();
        } catch (RemoteException e) {
            LogToast.logError(TAG, "refreshPushStatus: " + e.getMessage());
        }
    }

    /** Disconnects the push connection of the account last registered, as on logout. */
    void unregisterPushAccount() {
        IPushMonitor monitor = pushMonitor;
        if (monitor == null || pushAccount == null) {
            return;
        }
        try {
            monitor.addAccount(pushAccount);
            pushAccount = null;
        } catch (RemoteException e) {
            LogToast.logError(TAG, "unregisterPushAccount: " + e.getMessage());
        }
    }

    public ImSessionManager getUnreadManager() {
        return sessionManager;
    }

    public String getCurrentUserLogo() {
        return getAccountLogo();
    }

    /** Loads the account's contact list from the server again. */
    public void refreshContacts() {
        ContactController.loadContacts(this, getAccountId(), 1, null);
    }

    /**
     * The viewer's title in the home last opened (1 creator, 2-3 admins, higher for members and
     * guests); 100 when that home is not the one asked for or the viewer holds no title there.
     */
    public int getMemberRole(long homeId) {
        VirtualHomeInfo home = getHome();
        if (home == null || home.getId() != homeId || home.getHomePerson() == null || home.getHomePerson().getTitle() == null) {
            return 100;
        }
        return Integer.parseInt(home.getHomePerson().getTitle());
    }

    /** The viewer's title in the home, which the circle screens read under this name. */
    @Override
    public synchronized int getRetryCount(long homeId) {
        return getMemberRole(homeId);
    }

    /** True, with a toast, when the viewer's member status in the home is not the normal 1. */
    public boolean checkForbidden(Context context, long homeId, int status) {
        if (status == 1) {
            return false;
        }
        Toast.makeText(context, "你已被禁言，暂时不能发言", Toast.LENGTH_SHORT).show();
        return true;
    }

    public void clearAllChats(boolean strangerOnly) {
        sessionManager.clearAllChats(this, strangerOnly);
    }

    /** Folder name under the storage root that holds this account's saved pictures. */
    public String getDirName() {
        return String.valueOf(getAccountId());
    }

    /** A location summon pushed by a home: asks on the top screen whether to join it. */
    public void showSummonDialog(final SummonRoom room, VirtualHomeInfo home) {
        final Activity top = ActivityStack.getInstance().getTopActivity();
        if (top == null || top.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(top)
                .setTitle(home.getName())
                .setMessage(room.getName())
                .setNegativeButton("忽略", null)
                .setPositiveButton("加入", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SummonApi.joinSummon(room.getId(), new HttpCallback() {
                            @Override
                            public void onSuccess(Object tag, String result) {
                                LiveImStore.getInstance().setSummonRoom(room);
                                top.startActivity(new Intent(top, SummoningAct.class));
                            }
                        });
                    }
                })
                .show();
    }

    public Uri getUri() {
        return uri;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }
}
