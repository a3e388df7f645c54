/*
 * Application base class that sets up shared libraries at startup, keeps the signed-in account in
 * memory and on disk, and tracks whether the app is in the background. onCreate publishes the
 * instance, loads the saved account and reads the map API key from manifest metadata. It then
 * initializes the map SDK, a Volley queue, image loading, lifecycle and screen-off callbacks, the
 * file downloader and analytics. Account getters all go through getAccountInfo, which prefers the
 * in-memory copy and falls back to the file "accountinfo_2" in the app files directory. The
 * inBackground flag is set by screen-off broadcasts and by memory-trim callbacks after an activity
 * stop, and is cleared by activity create, resume and destroy.
 */
package com.valleren.core.widget.session;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.multidex.MultiDexApplication;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.baidu.mapapi.SDKInitializer;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.connection.FileDownloadUrlConnection;
import com.valleren.core.AppResources;
import com.valleren.core.config.AppInfo;
import com.valleren.core.config.ServerConfig;
import com.valleren.core.log.LogToast;
import com.valleren.core.model.AccountInfo;
import com.valleren.core.model.CloudContact;
import com.valleren.core.widget.normal.SelectionListener;
import com.valleren.util.ImageLoader;
import com.valleren.util.OriginalPicStore;
import com.valleren.util.StorageUtils;
import com.umeng.analytics.MobclickAgent;

import java.net.Proxy;

public class BaseApplication<VirtualHome> extends MultiDexApplication implements
        Application.ActivityLifecycleCallbacks, ComponentCallbacks2 {
    private final String tag = BaseApplication.class.getSimpleName();
    /**
     * In-memory account. setAccountInfo and clearAccountInfo keep it in step with the saved file,
     * and while it is null getAccountInfo reads the file instead.
     */
    protected AccountInfo accountInfo;
    protected VirtualHome home;
    /**
     * Assigned in onCreate before anything calls getInstance; it is null before that.
     */
    private static BaseApplication instance;
    public static int appMode;
    protected SelectionListener dialog;
    private RequestQueue requestQueue;
    private long lastTime = 0;
    private final String destroyEvent = "destroy";
    private final String stopEvent = "stop";
    private final String pauseEvent = "pause";
    private final String resumeEvent = "resume";
    private final String startEvent = "start";
    private final String createEvent = "create";
    /**
     * Static and only ever set to the stop event. Once any activity has stopped, every later
     * onTrimMemory marks the app as in the background.
     */
    private static String lastState = "";
    private double latitude;
    private double longitude;
    /**
     * Within this class it is written only by lifecycle callbacks, onTrimMemory and the screen-off
     * receiver.
     */
    public static boolean inBackground = false;
    private BaseApplication<VirtualHome>.ScreenOffReceiver screenOffReceiver = new ScreenOffReceiver();
    private String city;

    public static BaseApplication getInstance() {
        return instance;
    }

    /**
     * Logs the saved file's api code and contact id. It rereads the file rather than the field, so
     * callers can compare disk state before and after a save.
     */
    private void printAccountInfo(String prefix) {
        String folder = getFilesDir().getPath() + "/";
        Object obj = StorageUtils.readObject(folder + "accountinfo_2");
        if (obj != null) {
            AccountInfo info = (AccountInfo) obj;
            LogToast.logError(tag, prefix + "---printApiCodeFile--->apiCode:" + info.getApiCode() + ";\taid:" + info.getContact().getId());
        } else {
            LogToast.logError(tag, prefix + "---printApiCodeFile--->obj is null...");
        }
    }

    /**
     * Copies the manifest meta-data value into ServerConfig.secretKey; if the package is not
     * found, the exception is only printed.
     */
    private void loadBaiduApiKey() {
        ApplicationInfo appInfo = null;
        try {
            appInfo = getPackageManager()
                    .getApplicationInfo(getPackageName(),
                            PackageManager.GET_META_DATA);
            ServerConfig.secretKey = appInfo.metaData.getString("com.baidu.lbsapi.API_KEY");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * The onAppInit hook runs last, after image loading is set up. It is still inside onCreate,
     * before the lifecycle callbacks and the screen-off receiver are registered.
     */
    private void initImageLoader() {
        ImageLoader.Options defaultOptions = new ImageLoader.Options();
        defaultOptions.setWidth(AppResources.drawable.app_default_search_logo_false);
        ImageLoader.getInstance().setDefaultOptions(defaultOptions);
        OriginalPicStore.getInstance().init(this);
        onAppInit();
    }

    protected void onAppInit() {
    }

    public boolean isDeviceSupported(Context ctx) {
        return false;
    }

    public void initVolley() {
        requestQueue = Volley.newRequestQueue(this);
    }

    private void releaseResources() {
    }

    /**
     * True only when a dialog listener is set and reports itself selected; dismissDialog toggles
     * the listener whenever one is set.
     */
    public boolean isDialogShowing() {
        if (dialog != null && dialog.isSelected()) {
            return true;
        }
        return false;
    }

    public void dismissDialog() {
        if (dialog != null) {
            dialog.toggle();
        }
    }

    /**
     * Never returns null: when readObject returns null, a fresh AccountInfo is returned instead.
     */
    public AccountInfo loadAccountInfo() {
        String folder = getFilesDir().getPath() + "/";
        Object obj = StorageUtils.readObject(folder + "accountinfo_2");
        if (obj != null) {
            AccountInfo info = (AccountInfo) obj;
            return info;
        } else {
            return new AccountInfo();
        }
    }

    /**
     * While the field is null, each call reads the file again and does not store the result in the
     * field.
     */
    public AccountInfo getAccountInfo() {
        if (accountInfo == null) {
            return loadAccountInfo();
        }
        return accountInfo;
    }

    /**
     * Passes null to saveObject for the same file and logs disk state before and after. It then
     * replaces the field with an empty AccountInfo rather than null, so later getters use that
     * object instead of rereading the file.
     */
    public void clearAccountInfo() {
        printAccountInfo("clearAccountInfo--1");
        saveAccountInfo(null);
        printAccountInfo("clearAccountInfo--2");
        accountInfo = new AccountInfo();
    }

    public void saveAccountInfo(AccountInfo info) {
        StorageUtils.saveObject(getFilesDir().getPath() + "/", "accountinfo_2", info);
    }

    /**
     * The field is updated before the file is written, and both use the same object.
     */
    public void setAccountInfo(AccountInfo accountInfo, String prefix) {
        this.accountInfo = accountInfo;
        printAccountInfo(prefix + "--setAccountInfo--1");
        saveAccountInfo(accountInfo);
        printAccountInfo(prefix + "--setAccountInfo--2");
    }

    /**
     * Rejects a null contact, or one whose account id differs from the signed-in id. It then sets
     * the contact on the cached field directly and persists the whole account.
     */
    public void updateCloudContact(CloudContact contact) {
        if (contact == null || contact.getAccountId() != getAccountId()) {
            LogToast.logError("account", "cloudContact contact is invalid!!!");
            return;
        }
        accountInfo.setContact(contact);
        setAccountInfo(accountInfo, "updateCloudContact");
    }

    /**
     * Any account id above zero counts as signed in.
     */
    public boolean isLoggedIn() {
        if (getAccountId() > 0) {
            return true;
        } else {
            return false;
        }
    }

    public long getAccountId() {
        return getAccountInfo().getContact().getId();
    }

    public String getApiCode() {
        return getAccountInfo().getApiCode();
    }

    public String getApiCode2() {
        return getApiCode();
    }

    public boolean isSelf(long aid) {
        return isCurrentAccount(aid);
    }

    public String getUserName() {
        return getAccountName();
    }

    public String getLogo() {
        return getAccountLogo();
    }

    public String getAccountName() {
        return getAccountInfo().getContact().getName();
    }

    public String getAccountLogo() {
        return getAccountInfo().getContact().getLogo();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        String str = activity.getLocalClassName();
        LogToast.logInfo(tag, "onActivityCreated " + str);
        inBackground = false;
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        inBackground = false;
        releaseResources();
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        if (inBackground) {
            inBackground = false;
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Records only that some activity stopped; onTrimMemory uses this to decide the app is in
        // the background.
        lastState = stopEvent;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        long t = System.currentTimeMillis();
        // Assigned before SDKInitializer and the analytics config receive getInstance(), which
        // would otherwise return null.
        instance = this;
        if (ServerConfig.environment == 1) {
        }
        // Loaded before any library setup, so account getters work from the start.
        accountInfo = loadAccountInfo();
        loadBaiduApiKey();
        SDKInitializer.initialize(getInstance());
        initVolley();
        initImageLoader();

        registerActivityLifecycleCallbacks(this);
        registerReceiver(screenOffReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
        LogToast.logError(tag, "elapsed time:" + (System.currentTimeMillis() - t));

        // Downloader connections time out after 15 seconds to connect and 15 seconds to read, and
        // bypass any system proxy.
        FileDownloader.setupOnApplicationOnCreate(this)
                .connectionCreator(new FileDownloadUrlConnection.Creator(
                        new FileDownloadUrlConnection.Configuration()
                                .connectTimeout(15_000)
                                .readTimeout(15_000)
                                .proxy(Proxy.NO_PROXY)))
                .commit();

        MobclickAgent.startWithConfigure(new MobclickAgent.UMAnalyticsConfig(getInstance(), "YOUR_UMENG_APP_KEY", AppInfo.getChannelName(), MobclickAgent.EScenarioType.E_UM_NORMAL));
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        LogToast.logInfo(tag, "onLowMemory---");
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        LogToast.logInfo(tag, "onTerminate---");
    }

    /**
     * For any trim level, inBackground is set before delegating when the last recorded event is an
     * activity stop.
     */
    @Override
    public void onTrimMemory(int level) {
        if (lastState.equals(stopEvent)) {
            inBackground = true;
        }
        super.onTrimMemory(level);
        LogToast.logInfo(tag, "onTrimMemory " + level);
    }

    /**
     * Screen off marks the app as in the background, whichever activity is showing.
     */
    class ScreenOffReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            inBackground = true;
            String action = intent.getAction();
            LogToast.logInfo(tag, "ScreenOffReceiver:" + intent.toString() + " - " + action);
        }

    }

    public CloudContact getCloudContact() {
        return getAccountInfo().getContact();
    }

    /**
     * Always returns 0.
     */
    @Deprecated
    public long getLegacyId() {
        return 0l;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setHome(VirtualHome home) {
        this.home = home;
    }

    public VirtualHome getHome() {
        return home;
    }

    public void clearHome() {
        this.home = null;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    /**
     * Does nothing in this class, as does onMessageEvent; subclasses may override both.
     */
    public void onLocationUpdate(long ep, long repayDate, int maxTry) {
    }

    public synchronized void onMessageEvent(final long key, String error) {
    }

    public int getDefaultIndex() {
        return 0;
    }

    public int getDefaultCount() {
        return 0;
    }

    /**
     * Returns 5 for every message id, and getChannelCode returns "5" for every id.
     */
    public synchronized int getRetryCount(long msgId) {
        return 5;
    }

    public synchronized String getChannelCode(long msgId) {
        return "5";
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public long getLastTime() {
        return lastTime;
    }

    public void setLastTime(long lastTime) {
        this.lastTime = lastTime;
    }

    /**
     * Compares the given id with the current account's id, which is read through getAccountInfo.
     */
    public boolean isCurrentAccount(long aid) {
        if (getAccountId() == aid) {
            return true;
        } else {
            return false;
        }

    }

}
