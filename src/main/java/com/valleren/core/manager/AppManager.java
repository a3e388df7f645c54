/*
 * Holds a lazily created single AppManager with hooks for app start and account events; onLogout
 * and onAccountChanged return at once when the account name is null or empty.
 */
package com.valleren.core.manager;

import android.content.Context;
import android.text.TextUtils;

public class AppManager {

    public final static String TAG = AppManager.class.getSimpleName();
    private static AppManager instance;

    public static AppManager getInstance() {
        if (instance == null)
            instance = new AppManager();
        return instance;
    }

    public void init(Context context) {

    }

    public void onLogout(Context context, String account) {
        if (TextUtils.isEmpty(account))
            return;

    }

    public void onAccountChanged(Context context, String account) {
        if (TextUtils.isEmpty(account))
            return;
    }

    public void onSwitchAccount(Context context, String account) {

    }

}
