/*
 * Starts screens for the app: activities with custom or slide transitions, an edit screen that
 * returns a result, a media detail screen reached by URI, another app's launcher activity, and the
 * system page for this app's permissions. The permission settings screen is chosen by device
 * manufacturer, and vendor paths fall back to the standard app details page when their start
 * fails. The slide helpers and the edit screen cast the given Context to Activity, so they need an
 * Activity.
 */
package com.valleren.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import java.util.List;

import com.valleren.core.AppResources;
import com.valleren.core.widget.activity.EditActivity;

public class SystemSettingsJumper {

	public static void startActivityWithSlide(Activity fromActivity,
			Intent destinationIntent) {
		// The slide variant fixes the enter and exit animations to left_in and left_out.
		startActivityWithTransition(fromActivity, destinationIntent,
				AppResources.anim.left_in, AppResources.anim.left_out);
	}

	public static void startActivityWithSlideAt(Activity fromActivity,
			Intent destinationIntent, int requestCode) {
		startActivityForResultWithTransition(fromActivity, destinationIntent,
				requestCode, AppResources.anim.left_in, AppResources.anim.left_out);
	}

	public static void startActivityWithTransition(Activity fromActivity,
			Intent destinationIntent, int enterAnim, int exitAnim) {
		fromActivity.startActivity(destinationIntent);
		// overridePendingTransition applies to the start just requested, so it must follow
		// startActivity.
		fromActivity.overridePendingTransition(enterAnim, exitAnim);

	}

	public static void startActivityWithAnim(Activity fromActivity,
			Intent destinationIntent, int enterAnim, int exitAnim) {
		startActivityWithTransition(fromActivity, destinationIntent, enterAnim, exitAnim);
	}

	public static void startActivityForResultWithTransition(
			Activity fromActivity, Intent destinationIntent, int requestCode,
			int enterAnim, int exitAnim) {
		fromActivity.startActivityForResult(destinationIntent, requestCode);
		fromActivity.overridePendingTransition(enterAnim, exitAnim);

	}

	/**
	 * 设置权限
	 */
	public static void openPermissionSettings(Context mContext) {
		// Exact, case-sensitive match on Build.MANUFACTURER; any other value or spelling goes to
		// the app details page.
		String brand = Build.MANUFACTURER;
		if ("HUAWEI".equals(brand)) {
			openHuaweiPermissionSettings(mContext);
		} else if ("vivo".equals(brand)) {
			openVivoPermissionSettings(mContext);
		} else if ("OPPO".equals(brand)) {
			openOppoPermissionSettings(mContext);
		} else if ("Coolpad".equals(brand)) {
			openCoolpadPermissionSettings(mContext);
		} else if ("Meizu".equals(brand)) {
			openMeizuPermissionSettings(mContext);
		} else if ("Xiaomi".equals(brand)) {
			openMiuiPermissionSettings(mContext);
		} else if ("samsung".equals(brand)) {
			openSamsungPermissionSettings(mContext);
		} else {
			openAppDetailSettings(mContext);
		}
	}

	/**
	 *
	 * @param requestCode
	 * @param title
	 *            The title
	 */
	public static void startEditActivity(Context mActivityGroup,
			int requestCode, int mode, int countLimit, String extraValue,
			String title, String def) {

		// Passes no description extra and an empty right text.
		startEditActivityFull(mActivityGroup, requestCode, mode,
				countLimit, extraValue, title, def, null, "");
	}

	/**
	 * 
	 * @param requestCode
	 * @param title
	 *            The title
	 */
	public static void startEditActivityFull(Context mActivityGroup,
			int requestCode, int mode, int countLimit, String extraValue,
			String title, String def, String secondExtraValue, String right) {

		Intent intent = new Intent();
		// "未填写" placeholder is passed on as an empty default value
		intent.putExtra("default_value",
				!StringUtil.isEmpty(def) && def.equals("\u672a\u586b\u5199") ? ""
						: def);
		intent.putExtra("title", title);
		// Hint and description are added only when non-empty, so EditActivity finds them absent
		// rather than blank.
		if (!TextUtils.isEmpty(extraValue)) {
			intent.putExtra(EditActivity.hintExtra, extraValue);
		}
		
		if (!TextUtils.isEmpty(secondExtraValue)) {
			intent.putExtra(EditActivity.descExtra, secondExtraValue);
		}
		intent.putExtra("right_text", right);
		intent.putExtra("mode", mode);
		intent.putExtra("count_limit", countLimit);
		intent.putExtra("showtype", 1);

		// The extras are copied into a new intent aimed at EditActivity, which is started for a
		// result with the slide animation.
		startEditActivityForResult(mActivityGroup, intent, requestCode);
	}

	public static void startActivityWithContext(Context context,
			Intent destinationIntent) {
		// Throws ClassCastException if context is not an Activity.
		startActivityWithSlide((Activity) context, destinationIntent);
	}

	public static void startEditActivityForResult(Context context,
			Intent intent, int requestCode) {
		Intent sIntent = new Intent(context, EditActivity.class);
		// With a null intent the edit screen starts with no extras.
		if (intent != null)
			sIntent.putExtras(intent);
		startActivityWithSlideAt((Activity) context, sIntent, requestCode);
	}

	public static void openMediaPlayerDetail(Context mContext, String url,
			String img_url, String name) {
		// The intent names no component or action, so it is resolved only by intent filters that
		// match this data URI.
		Uri data = Uri.parse("lianxizq://media_player/detail");
		Intent intent_detail = new Intent();

		intent_detail.putExtra("url", url);
		intent_detail.putExtra("img_url", img_url);
		intent_detail.putExtra("title", name);

		intent_detail.setData(data);

		startActivityWithSlide((Activity) mContext, intent_detail);
	}

	public static void openAppByPackage(String packageName, Context mContext) {

		PackageInfo pi = null;
		try {
			// An uninstalled package is logged and ends the method with nothing opened and no
			// fallback.
			pi = mContext.getPackageManager().getPackageInfo(packageName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		if (pi == null) {
			return;
		}

		// Finds the package's launcher activities and starts the first one the query returns; with
		// none, nothing happens.
		Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
		resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		resolveIntent.setPackage(pi.packageName);

		List<ResolveInfo> apps = mContext.getPackageManager()
				.queryIntentActivities(resolveIntent, 0);

		ResolveInfo ri = apps.isEmpty() ? null : apps.iterator().next();
		if (ri != null) {
			String pName = ri.activityInfo.packageName;
			String className = ri.activityInfo.name;

			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);

			ComponentName cn = new ComponentName(pName, className);

			intent.setComponent(cn);
			// If starting it fails, this app's details page opens instead.
			try {
				mContext.startActivity(intent);
			} catch (Exception e) {
				openAppDetailSettings(mContext);
				e.printStackTrace();
			}

		}
	}

	// 华为
	public static void openHuaweiPermissionSettings(Context mContext) {
		try {
			Intent intent = new Intent("demo.sample.com.tiaozhuan");
			// FLAG_ACTIVITY_NEW_TASK lets this start from a non-Activity context. The explicit
			// component decides the target, and any failure falls back to app details.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			ComponentName comp = new ComponentName(
					"com.huawei.systemmanager",
					"com.huawei.permissionmanager.ui.MainActivity");
			intent.setComponent(comp);
			mContext.startActivity(intent);
		} catch (Exception e) {
			openAppDetailSettings(mContext);
			e.printStackTrace();
		}
	}

	// 小米
	public static void openMiuiPermissionSettings(Context mContext) {
		try {
			Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
			intent.setClassName("com.miui.securitycenter",
					"com.miui.permcenter.permissions.AppPermissionsEditorActivity");
			// The editor reads this app's package from extra_pkgname. Only
			// ActivityNotFoundException falls back; other exceptions propagate.
			intent.putExtra("extra_pkgname", mContext.getPackageName());
			mContext.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			openAppDetailSettings(mContext);
		}
	}

	// 魅族
	public static void openMeizuPermissionSettings(Context mContext) {
		try {
			Intent intent = new Intent("com.meizu.safe.security.SHOW_APPSEC");
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			// Same pattern, with the package under packageName; only a missing activity triggers
			// the fallback.
			intent.putExtra("packageName", mContext.getPackageName());
			mContext.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
			openAppDetailSettings(mContext);
		}
	}

	// 三星
	public static void openSamsungPermissionSettings(Context mContext) {
		// No vendor screen is tried; the standard details page is used directly.
		openAppDetailSettings(mContext);
	}

	// 应用详情页
	public static void openAppDetailSettings(Context mContext) {

		String packageName = mContext.getPackageName();

		Intent intent = new Intent(
				"android.settings.APPLICATION_DETAILS_SETTINGS");
		// The package URI points the settings screen at this app. A failed start is only printed,
		// as this is the last fallback.
		intent.setData(Uri.fromParts("package", packageName, null));
		try {
			mContext.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Oppo
	public static void openOppoPermissionSettings(Context mContext) {
		// These three vendors go through openAppByPackage, so when the package is not installed
		// nothing opens and the details page is not tried.
		openAppByPackage("com.coloros.safecenter", mContext);
	}

	// 酷派
	public static void openCoolpadPermissionSettings(Context mContext) {
		openAppByPackage("com.yulong.android.security:remote", mContext);
	}

	// Vivo
	public static void openVivoPermissionSettings(Context mContext) {
		openAppByPackage("com.bairenkeji.icaller", mContext);
	}

}
