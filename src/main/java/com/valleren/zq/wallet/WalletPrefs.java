/*
 * Persists wallet settings in the SharedPreferences file "wallet_setting", opened with mode 0
 * (private). It also saves a wallet model through StorageUtils in the app's files directory. Three
 * keys hold the deal password as given, a gesture-enabled boolean, and the gesture value after
 * Sha1Util.sha1Base64. Writers use commit(), so they write synchronously on the calling thread.
 * Readers fall back to an empty string or false when a key is absent.
 */
package com.valleren.zq.wallet;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.valleren.util.StorageUtils;

public class WalletPrefs {
    public static final Boolean enabled = true;

    private static final String filename_wallet_setting = "wallet_setting";
    private static final String req_wallet_setting_deal_pwd = "wallet_setting_deal_pwd";
    private static final String req_wallet_setting_gesture = "wallet_setting_gesture";
    /**
     * Stored data lives under this exact string, so changing it would orphan values already
     * written.
     */
    private static final String req_wallet_setting_gesture_deatils = "wallet_setting_gesture_deatils";

    public static String getDealPwd(Context ctx) {
        SharedPreferences preferences = ctx.getSharedPreferences(filename_wallet_setting, 0);
        // Returns "" when no password has been saved.
        String pwd = preferences.getString(req_wallet_setting_deal_pwd, "");
        return pwd;
    }

    public static void saveWalletInfo(Context ctx, WalletModel walletInfo) {
        // Serialized under the name "wallet_info_1" in the files directory; the trailing slash is
        // added here.
        StorageUtils.saveObject(ctx.getFilesDir().getPath() + "/", "wallet_info_1", walletInfo);
    }

    public static void saveDealPwd(Context ctx, String dealPwd) {
        SharedPreferences preferences = ctx.getSharedPreferences(filename_wallet_setting, 0);
        SharedPreferences.Editor edit = preferences.edit();
        edit.putString(req_wallet_setting_deal_pwd, dealPwd);
        // commit() returns whether the write succeeded; that result is ignored here.
        edit.commit();
    }

    public static void saveGestureEnabled(Context ctx, boolean value) {
        SharedPreferences preferences = ctx.getSharedPreferences(filename_wallet_setting, 0);
        SharedPreferences.Editor edit = preferences.edit();
        edit.putBoolean(req_wallet_setting_gesture, value);
        edit.commit();
    }

    public static void saveGestureDetails(Context ctx, String value) {
        SharedPreferences preferences = ctx.getSharedPreferences(filename_wallet_setting, 0);
        SharedPreferences.Editor edit = preferences.edit();
        // Only the result of Sha1Util.sha1Base64 is kept, so getGestureDetails returns that form,
        // and any check must transform the entered gesture the same way before comparing.
        edit.putString(req_wallet_setting_gesture_deatils, Sha1Util.sha1Base64(value));
        edit.commit();
    }

    public static boolean isGestureEnabled(Context ctx) {
        SharedPreferences preferences = ctx.getSharedPreferences(filename_wallet_setting, 0);
        boolean gestrueEnabled = preferences.getBoolean(req_wallet_setting_gesture, false);
        return gestrueEnabled;
    }

    public static String getGestureDetails(Context ctx) {
        SharedPreferences preferences = ctx.getSharedPreferences(filename_wallet_setting, 0);
        String gestures = preferences.getString(req_wallet_setting_gesture_deatils, "");
        return gestures;
    }

    public static void clearGestureDetails(Context ctx) {
        SharedPreferences preferences = ctx.getSharedPreferences(filename_wallet_setting, 0);
        SharedPreferences.Editor edit = preferences.edit();
        // Removes only the gesture value; the enabled flag stays as it was. hasGestureDetails then
        // reports false.
        edit.remove(req_wallet_setting_gesture_deatils);
        edit.commit();
    }

    public static boolean hasGestureDetails(Context ctx) {
        // Both a missing key, which yields "", and an empty saved string count as no gesture.
        return !TextUtils.isEmpty(getGestureDetails(ctx));
    }
}
