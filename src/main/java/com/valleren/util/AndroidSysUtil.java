/*
 * Static helpers for an Android app: device and system queries, camera size matching, URL
 * resolution, launching intents, keyboard and toast helpers, storage checks and device
 * identifiers. Most methods stand alone and wrap a platform call, usually catching its exceptions
 * and returning a fallback such as "", null, 0 or false. The identifier chain runs from
 * getMobileId through getUniqueId, which tries the IMEI, then ANDROID_ID, then buildUuid;
 * buildUuid in turn hashes the SIM serial, the Wi-Fi MAC and buildDeviceFingerprint. The storage
 * checks chain the same way: hasEnoughStorage calls hasFreeSpace, which calls isSdCardMounted and
 * then getFreeSpaceMb.
 */
package com.valleren.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.Camera.Size;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.valleren.core.config.AppInfo;
import com.valleren.core.config.ServerConfig;
import com.valleren.core.log.LogToast;
import com.valleren.core.widget.session.BaseApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

public class AndroidSysUtil {

    private static final String TAG = AndroidSysUtil.class.getSimpleName();
    
    public static boolean enabled=false;

    /**
     * 获取Android系统版本号
     * 
     * @return
     */
    public static int getSdkVersion() {
        int sdkVersion = 0;
        try {
            // Build.VERSION.SDK is the SDK level held as a string, so it is parsed here; if it is
            // not numeric the method returns 0 instead of throwing.
            sdkVersion = Integer.valueOf(android.os.Build.VERSION.SDK);
        } catch (NumberFormatException e) {
        }
        return sdkVersion;
    }

    /**
     * 通过宽度与高度查找相机支持的最贴近的尺寸
     * 
     * @param androidCamera
     * @param expectWidth
     * @param expectHeight
     * @return
     */
    @SuppressWarnings("deprecation")
    public static Camera.Size getBestPictureSize(Camera androidCamera, int expectWidth,
            int expectHeight) {
        // Finds the supported picture size whose pixel area is closest to
        // expectWidth*expectHeight; only areas are compared, so aspect ratio plays no part.
        Size targetSize = null;
        List<Size> supportedPictureSize = androidCamera.getParameters()
                .getSupportedPictureSizes();
        Size[] sizes = supportedPictureSize.toArray(new Size[0]);
        // Sorts ascending by area, widening to long before multiplying so large sizes cannot
        // overflow int.
        Arrays.sort(sizes, new Comparator<Size>() {
            public int compare(Size o1, Size o2) {
                long longlength1 = (long) o1.width * o1.height;
                long longlength2 = (long) o2.width * o2.height;
                if (longlength1 > longlength2) {
                    return 1;
                } else if (longlength1 < longlength2) {
                    return -1;
                }
                return 0;
            }
        });
        // On the sorted list the distance to the target falls and then rises, so the walk stops at
        // the first size that is further away than the one before it and takes that earlier size.
        // Example: target 1280x720 = 921600 with sizes 640x480 (diff 614400), 1280x720 (diff 0),
        // 1920x1080 (diff 1152000): the third diff exceeds 0, so 1280x720 is returned.
        long expect = (long) expectHeight * expectWidth;
        long diff = Long.MAX_VALUE;
        for (int i = 0; i < sizes.length; i++) {
            Size size = sizes[i];
            long square = size.height * (long) size.width;
            long currentDiff = Math.abs(expect - square);
            // The comparison is strict, so when two neighbours are equally far from the target the
            // walk moves on and the larger one can win. At i == 0 diff is still Long.MAX_VALUE, so
            // sizes[i - 1] is never read with i = 0.
            if (currentDiff > diff) {
                targetSize = sizes[i - 1];
                LogToast.logDebug(TAG, "当前摄像头支持的像素列表匹配结果为 " + targetSize.width + "x"
                        + targetSize.height);
                break;
            }
            diff = currentDiff;
        }
        // If the distance never rises, for example when every size is smaller than the target, the
        // largest size is returned.
        if (targetSize == null) {
            targetSize = sizes[sizes.length - 1];
        }
        return targetSize;
    }

    /**
     * 获取手机标识ID
     * 
     */
    public static String getMobileId(Context context) {
        // The id is getUniqueId's value with the fixed suffix "v1.0" appended.
        String mobileId = getUniqueId(context) + "v1.0";
        LogToast.logInfo(TAG, "AndroidSysUtil.getMobileId()......mobileId:" + mobileId);
        return mobileId;
    }

    /**
     * 处理地址：本地文件加上file://前缀，相对地址拼上服务器地址
     * 
     * @param url
     * @return
     */
    public static String resolveUrl(String url) {
    	if(!TextUtils.isEmpty(url)){
	    	if(isLocalFile(url) && !url.startsWith("file://")){
	    		url = "file://" + url;
	    	} else if (!isLocalFile(url) && !url.startsWith("http")){
	            url = url.replace("opt/", "");
	    		url = ServerConfig.apiBaseUrl + url;
	    	}
    	}
        return url;
    }

    /**
     * formatUrl and getRealPath give the same result as resolveUrl.
     */
    public static String formatUrl(String url) {
        return resolveUrl(url);
    }

    public static String getRealPath(String url) {
        return resolveUrl(url);
    }

    /**
     * 打开系统的"应用信息"界面
     */
    public static void openAppSettings(Activity ac) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.parse("package:" + ac.getPackageName());
        intent.setData(uri);
        // 验证是否有界面跳转该意图
        if (intent.resolveActivity(ac.getPackageManager()) != null) {
            ac.startActivity(intent);
        }

    }
    
    public static void showKeyboardDelayed(final Activity activity,final View view,final long delay) {
    	// The service is fetched on the calling thread. A worker thread sleeps for delay ms and
    	// then posts the input-method calls back to the UI thread. If the sleep is interrupted the
    	// keyboard is still shown at once.
    	final InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(delay);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				activity.runOnUiThread(new Runnable(){
					@Override
					public void run() {
						imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
						imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
					}
				});
			}
		}).start();
    }
    
    public static void showToastOnUi(final Activity activity,final String message,final int duration) {
        // Posting through runOnUiThread lets this be called from any thread.
        activity.runOnUiThread(new Runnable(){
            @Override
            public void run() {
                Toast.makeText(activity, message, duration).show();
            }
        });
    }

    /**
     * Hides the soft keyboard for the window that holds view, using its window token with no
     * flags.
     */
    public static void hideKeyboard(Context context, View view) {
        ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * 利用封装的类打开网页
     */
    public static void openUrlInApp(Context context, String url, boolean showheader) {
    	// Opens url in the app's own web screen through the custom action and data URI below, with
    	// url and showHeader as extras. A null context or an empty url only logs and returns.
    	if (context == null) {
            LogToast.logError(TAG, "seeUrl context is null !!!");
            return;
        }
        if (StringUtil.isEmpty(url)) {
            LogToast.logError(TAG, "seeUrl url is null !!!");
            return;
        }
        LogToast.logError(TAG, "seeUrl url is  " + url);
        // Every exception from startActivity, including having no activity to handle the intent,
        // is caught and dropped, so the caller gets no sign of failure.
        try {
            Intent intent = new Intent("com.valleren.action.view");
            Uri uri = Uri.parse("lianxizq://common/help_url");
            intent.putExtra("url", url);
            intent.putExtra("showHeader", showheader);
            intent.setData(uri);
            context.startActivity(intent);
        } catch (Exception e) {

        }
    }

    /**
     * @param view 需要进行HardwareLayer渲染的View
     * @param hardware 是否用HardwareLayer渲染
     */
    public static void setHardwareLayer(View view, boolean hardware) {
        // Layer types exist only from Honeycomb on; on older releases this does nothing. false
        // selects a software layer, not LAYER_TYPE_NONE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            view.setLayerType((hardware ? View.LAYER_TYPE_HARDWARE : View.LAYER_TYPE_SOFTWARE), null);
        }
    }

    /**
     * 判断SD卡存储资源是否足够 单位为MB
     * 
     * @param sizeInMb SD卡可容存储的资源必须大于的值
     * @return true，可用空间大于那个指定的值 ，false可用空间小于那个指定的值
     */
    public static boolean hasFreeSpace(long sizeInMb) {
        // The card must be mounted, and the check uses >=, so a free space exactly equal to
        // sizeInMb passes. getFreeSpaceMb returns 0 when it fails, so hasFreeSpace(0) is true for
        // a mounted card even then.
        if (isSdCardMounted()) {
            if (getFreeSpaceMb() >= sizeInMb) {
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * 检查是否安装了包名为packageName的应用
     * 
     * @param context
     * @param packageName 包名
     * @return 是否安装了包名为packageName的应用
     **/
    public static boolean isPackageInstalled(Context context, String packageName) {
        // Collects the names of all installed packages and checks the given name against that
        // list; a null list from the package manager gives false.
        List<PackageInfo> pinfo = context.getPackageManager().getInstalledPackages(0);
        List<String> pName = new ArrayList<String>();
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                pName.add(pn);
            }
        }
        return pName.contains(packageName);
    }

    /**
     * 返回长度以什么为单位K
     * 
     * @param length 文件长度
     * @return
     */
    public static String formatFileSize(long length) {
        String result = "";
        try {
            // Sizes up to 1024 bytes, including 0 and negative values, show as "1K"; larger ones
            // are floored. Example: 1536 gives "1K" and 2048 gives "2K".
            if (length <= 1024) {
                result = "1K";
            } else {
                result = (length / 1024) + "K";
            }
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * 依次取IMEI、ANDROID_ID，都为空时生成UUID
     * 
     * @param context
     * @return
     */
    public static String getUniqueId(Context context) {
        String uniqueId = "";
        // Each getter catches its own exceptions and returns "", so a failure just moves on to the
        // next source, and buildUuid is the last fallback.
        String imei = getImei(context);
        if (StringUtil.isNotEmpty(imei)) {
            uniqueId = imei;
        } else {
            String androidId = getAndroidId(context);
            if (StringUtil.isNotEmpty(androidId)) {
                uniqueId = androidId;
            } else {
                uniqueId = buildUuid(context);
            }
        }
        return uniqueId;
    }

    /**
     * 打开一个url
     * 
     * @param context
     * @param url
     */
    public static void openUrlInBrowser(Context context, String url) {
        if (context == null) {
            LogToast.logError(TAG, "seeUrl context is null !!!");
            return;
        }
        if (StringUtil.isEmpty(url)) {
            LogToast.logError(TAG, "seeUrl url is null !!!");
            return;
        }
        LogToast.logError(TAG, "seeUrl url is  " + url);
        try {
            // Hands url to whatever app handles ACTION_VIEW for it. Parse or start failures,
            // including having no handler, are silently dropped.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            context.startActivity(intent);
        } catch (Exception e) {

        }
    }

    @SuppressWarnings("deprecation")
    public static boolean isCameraAvailable() {
        Camera camera = null;
        try {
            // Opens the default camera and releases it at once. Any failure, whether no camera,
            // camera in use or no permission, gives false. If Camera.open returns null, release
            // throws and that case also gives false.
            camera = Camera.open();
            camera.release();
            return true;

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
    
    /**
     * 判断是否是本地文件
     * 
     * @param filePath
     * @return
     */
    public static boolean  isLocalFile(String filePath){
    	boolean flag = false;
    	if(!StringUtil.isEmpty(filePath)){
    		File file = new File(filePath);
    		if(file.exists()){
    			flag = true;
    		}else if(filePath.startsWith(Environment.getExternalStorageDirectory().getAbsolutePath())){
    			flag = true;
    		}else if(filePath.startsWith("file://")){
    			flag = true;
    		}
    	}
    	
    	return flag;
    }

    /**
     * 由SIM卡序列号、MAC地址和设备信息生成UUID
     * 
     * @param context
     * @return
     */
    public static String buildUuid(Context context) {
        // The most significant 64 bits are the SIM serial's string hash; String.valueOf turns a
        // null serial into "null". The least significant bits are the MAC hash shifted into the
        // upper 32 bits, OR'd with the fingerprint hash. That int is sign-extended, so a negative
        // fingerprint hash sets the whole upper half to ones.
        UUID uuid = new UUID(String.valueOf(getSimSerialNumber(context)).hashCode(), ((long) String.valueOf(getMacAddress(context)).hashCode() << 32)
                | buildDeviceFingerprint().hashCode());
        return uuid.toString();
    }

    /**
     * SD卡不存在或空间不足的提示
     */
    public static void showSdCardUnavailable() {
        // Uses the application context, so no activity is needed; like any Toast, it must be shown
        // from a thread with a Looper.
        Toast.makeText(BaseApplication.getInstance().getApplicationContext(), "SD卡不存在或空间不足", Toast.LENGTH_SHORT).show();
    }

    /*
     * 打开一个url
     */
    public static void openUrl(Context context, String url) {
        // Same as openUrlInApp with the header hidden.
        openUrlInApp(context, url, false);
    }

    public static String getAppInfo(Context context) {
        // context is not used; the version name comes from AppInfo.
        return AppInfo.getVersionName();
    }

    public static void copyToClipboard(Context context, String text) {
        // Uses the older android.text.ClipboardManager, the same way ClipboardUtil.copyText does,
        // and confirms the copy with a long toast.
        ClipboardManager clipBoard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipBoard.setText(text);
        Toast.makeText(context, "已复制到剪切板", Toast.LENGTH_LONG).show();
    }

    /**
     * 存储是否充足（至少10MB）
     * 
     * @return
     */
    public static boolean hasEnoughStorage() {
        // 10 MB threshold on external storage; false when the card is not mounted.
        return hasFreeSpace(10);
    }

    /**
     * @param context
     * @return
     */
    public static String getAppPackageName(Context context) {
        String packageName = "";
        try {
            // Reads the package info of this app's own package; on NameNotFoundException the
            // result is "".
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            packageName = packageInfo.packageName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return packageName;
    }

    /**
     * 判断SD卡是否已经准确的挂载在指定路径
     * 
     * @return true，SD卡已经挂载，false，存储设备没有连接或则磁盘没有挂载
     */
    public static boolean isSdCardMounted() {
        // Only MEDIA_MOUNTED counts, so a read-only mount also gives false.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * 获取外部存储设备的可用存储空间 在计算可用存储空间之前应该保证已经挂载
     * 
     * @return 可用的存储空间，单位为 1MB
     */
    public static long getFreeSpaceMb() {
        try {
            StatFs fs = new StatFs(Environment.getExternalStorageDirectory().getPath());
            // Free bytes are available blocks times block size, floored to whole MB. Example: 5000
            // blocks of 4096 bytes is 20480000 bytes, which gives 19. Any exception gives 0.
            long blockSize = fs.getBlockSize();
            long availableBlocks = fs.getAvailableBlocks();
            availableBlocks = availableBlocks * blockSize / 1024 / 1024;
            return availableBlocks;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    public static String getTopActivityPackage(Context ctx) {
        String topPackage = "";
        try {
            ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
            // Only SecurityException is caught; an empty task list (no task of this app, e.g. only
            // a service running) or a null topActivity gives "", i.e. not in the foreground.
            java.util.List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
            if (tasks == null || tasks.isEmpty() || tasks.get(0).topActivity == null) {
                return topPackage;
            }
            ActivityManager.RunningTaskInfo taskInfo = tasks.get(0);
            topPackage = taskInfo.topActivity.getPackageName();
        } catch (SecurityException ex) {
            ex.printStackTrace();
        }
        return topPackage;
    }

    private static String buildDeviceFingerprint() {
        String fingerprint = "";
        try {
            StringBuilder dev = new StringBuilder();
            // Builds a 15-character string: "35" followed by 13 digits, each the length mod 10 of
            // one Build field. Example: a BOARD value of length 7 adds '7'. Any exception gives
            // "".
            dev.append("35");
            dev.append(Build.BOARD.length() % 10);
            dev.append(Build.BRAND.length() % 10);
            dev.append(Build.CPU_ABI.length() % 10);
            dev.append(Build.DEVICE.length() % 10);
            dev.append(Build.DISPLAY.length() % 10);
            dev.append(Build.HOST.length() % 10);
            dev.append(Build.ID.length() % 10);
            dev.append(Build.MANUFACTURER.length() % 10);
            dev.append(Build.MODEL.length() % 10);
            dev.append(Build.PRODUCT.length() % 10);
            dev.append(Build.TAGS.length() % 10);
            dev.append(Build.TYPE.length() % 10);
            dev.append(Build.USER.length() % 10);
            fingerprint = dev.toString();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return fingerprint;
    }

    public static boolean isAppForeground(Context ctx) {
        return isTixaAppForeground(ctx);
    }

    public static boolean isTixaAppForeground(Context ctx) {
        String topPackage = getTopActivityPackage(ctx);
        // An empty result, including after a SecurityException, means not foreground; otherwise
        // any package under com.valleren. counts.
        if (!StringUtil.isNotEmpty(topPackage)) {
            return false;
        }
        if (topPackage.startsWith("com.valleren.")) {
            return true;
        }
        return false;
    }

    /**
     * 获取状态栏高度
     * 
     * @param context
     * @return
     */
    public static int getStatusBarHeight(Context context) {
        // Looks up the framework's status_bar_height dimension by name; returns 0 px if the
        // resource id is not found.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
    }

    /**
     * 获得屏幕宽度
     * 
     * @param context
     * @return
     */
    public static int getScreenWidth(Context context) {
        // Width in pixels of the default display, read from a fresh DisplayMetrics on each call.
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    /**
     * 获得屏幕高度
     * 
     * @param context
     * @return
     */
    public static int getScreenHeight(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);
        return dm.heightPixels;
    }

    /**
     * @param context
     * @return
     */
    public static boolean hasPhoneStatePermission(Context context) {
        boolean res = false;
        try {
            // Checks READ_PHONE_STATE for this app's own package; any exception gives false.
            PackageManager packageManager = context.getPackageManager();
            int phoneStatePermission = packageManager.checkPermission(
                    android.Manifest.permission.READ_PHONE_STATE, context.getPackageName());
            if (phoneStatePermission == PackageManager.PERMISSION_GRANTED) {
                res = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * @param context
     * @return
     */
    public static String getOsVersion(Context context) {
        try {
            // The release string is returned only when READ_PHONE_STATE is granted; otherwise, or
            // on an exception, the result is null.
            boolean hasFullPermission = hasPhoneStatePermission(context);
            if (hasFullPermission) {
                return android.os.Build.VERSION.RELEASE;
            } else {
                LogToast.logError(TAG, "SdkVersion get failed");
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * @param context
     * @return
     */
    public static String getChannel(Context context) {
        // Reads the channel from the manifest meta-data key shown, through AppInfo.
        return AppInfo.getMetaData(context, "BaiduMobAd_CHANNEL");
    }

    /**
     * @param context
     * @return
     */
    public static String getOsModel(Context context) {
        String osModel = null;
        try {
            // Same permission gating as getOsVersion: null without READ_PHONE_STATE or on an
            // exception.
            boolean hasFullPermission = hasPhoneStatePermission(context);
            if (hasFullPermission) {
                osModel = android.os.Build.MODEL;
            } else {
                LogToast.logError(TAG, "osMODEL get failed");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return osModel;
    }

    /**
     * @param context
     * @return
     */
    public static String getOsBrand(Context context) {
        String osBrand = null;
        try {
            boolean hasFullPermission = hasPhoneStatePermission(context);
            if (hasFullPermission) {
                osBrand = android.os.Build.BRAND;
            } else {
                LogToast.logError(TAG, "OsBRAND get failed");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return osBrand;
    }

    /**
     * 获取ANDROID_ID
     * 
     * @param context
     * @return
     */
    private static String getAndroidId(Context context) {
        String uuid = "";
        try {
            // An exception gives ""; the settings value itself may still be null.
            uuid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return uuid;
    }

    /**
     * Each device getter here returns "" if the system call throws, but passes on whatever the
     * call returns, which may be null.
     */
    private static String getImei(Context context) {
        String imei = "";
        try {
            TelephonyManager tm = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            imei = tm.getDeviceId();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return imei;
    }

    private static String getSimSerialNumber(Context context) {
        String sim = "";
        try {
            TelephonyManager tm = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            sim = tm.getSimSerialNumber();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sim;
    }

    /**
     * Reads the MAC of the current Wi-Fi connection; a failure anywhere in the chain gives "".
     */
    private static String getMacAddress(Context context) {
        String mac = "";
        try {
            WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wInfo = wm.getConnectionInfo();
            mac = wInfo.getMacAddress();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mac;
    }
}
