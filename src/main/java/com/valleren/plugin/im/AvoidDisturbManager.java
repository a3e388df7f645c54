/*
 * Keeps a per-account map of on/off flags keyed by chat, saved to that account's storage.
 * getInstance compares the cached account id with the application's current one and reloads the
 * map from that account's file when they differ. Callers should therefore go through getInstance
 * each time rather than hold the map across account switches. setAvoidDisturb writes one flag and
 * at once saves the whole map under the current account id.
 */
package com.valleren.plugin.im;

import android.content.Context;

import com.valleren.core.widget.session.BaseApplication;
import com.valleren.util.StorageUtils;

import java.util.HashMap;

public class AvoidDisturbManager {

    private static AvoidDisturbManager instance = new AvoidDisturbManager();
    private static HashMap<String, Boolean> disturbMap;
    /**
     * This initializer runs after the instance field's constructor has set accountId, so accountId
     * is 0 again once the class is loaded. The first getInstance call for a nonzero account then
     * reloads the map.
     */
    private static long accountId = 0;

    private AvoidDisturbManager() {
        disturbMap = new HashMap<String, Boolean>();
        accountId = BaseApplication.getInstance().getAccountId();
        loadDisturbMap();
    }

    public static AvoidDisturbManager getInstance() {
        if (accountId != BaseApplication.getInstance().getAccountId()) {
            accountId = BaseApplication.getInstance().getAccountId();
            loadDisturbMap();
        }
        return instance;
    }

    private String buildKey(long fellowshipId, long imGroupId, int categoryType) {
        String result;
        // A group chat keys on the group id alone and ignores fellowshipId: group 12 with type 3
        // gives "0_12_3", while fellowship 5 with no group and type 3 gives "5_0_3".
        if (imGroupId > 0) {
            result = "0_" + imGroupId + "_" + categoryType;
        } else {
            result = fellowshipId + "_0_" + categoryType;
        }
        return result;
    }

    private static void saveDisturbMap(Context context) {
        StorageUtils.saveObject(context, "avoidDisturbManager_1", accountId, disturbMap);
    }

    private static void loadDisturbMap() {
        HashMap<String, Boolean> temp = (HashMap<String, Boolean>) StorageUtils
                .readObject(StorageUtils.getAccountDir(BaseApplication.getInstance(), accountId)
                        + "avoidDisturbManager_1");
        // The map is replaced by the stored one, or by an empty one when none is stored.
        if (temp != null) {
            disturbMap = temp;
        } else {
            disturbMap = new HashMap<String, Boolean>();
        }
    }

    public void setAvoidDisturb(long fellowshipId, long imGroupId, int categoryType, boolean avoidDisturb) {
        String key = buildKey(fellowshipId, imGroupId, categoryType);
        disturbMap.put(key, avoidDisturb);
        saveDisturbMap(BaseApplication.getInstance());
    }
}
