/*
 * Records that a page's guide popup has been seen and tears that popup down. dismiss closes and
 * drops the popup, then saveShown passes the page id to the GuideStore singleton, at most once per
 * overlay. The store writes the flag twice: to shared preferences under an account-scoped key, and
 * to a serialized map file in an account-specific directory. dismiss releases the activity and
 * view list even when no popup exists.
 */
package com.valleren.core.widget.view.guide;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.PopupWindow;

import com.valleren.core.widget.session.BaseApplication;
import com.valleren.util.StorageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class GuideOverlay {
    /**
     * Set the first time the seen state is saved, so later saveShown calls on the same overlay
     * write nothing.
     */
    private boolean marked;
    private boolean shown;
    private Activity activity;
    private ArrayList<View> views;
    private PopupWindow popup;

    private int pageId;

    public static class GuideStore {
        private static final GuideStore instance = new GuideStore();
        private HashMap<String, Boolean> guideFlags;

        public static GuideStore getInstance() {
            return instance;
        }

        private GuideStore() {
        }

        /**
         * Scopes the preference key to the account, e.g. account id 42 and page 3 give "42_3".
         */
        private String pageKey(int pageId) {
            return BaseApplication.getInstance().getAccountId() + "_" + pageId;
        }

        /**
         * Directory holding the per-account guide state file.
         */
        private String guideDirectory() {
            return StorageUtils.ROOT_PATH + File.separator + "config" + File.separator
                    + BaseApplication.getInstance().getAccountId() + File.separator + "guide" + File.separator;
        }

        public void saveState(Context context, int pageId, boolean shown) {
            SharedPreferences.Editor editor = context.getSharedPreferences(
                    "com.valleren.lx.help.SP_GUIDE_PAGE_1", Context.MODE_PRIVATE).edit();
            // The preference stores the inverse of the argument: saving shown=true writes false
            // under the page key.
            editor.putBoolean(pageKey(pageId), !shown);
            // commit writes synchronously on the calling thread before the file is touched.
            editor.commit();

            @SuppressWarnings("unchecked")
            HashMap<String, Boolean> data = (HashMap<String, Boolean>) StorageUtils.readObject(guideDirectory() + "lx_guide_page.tx");
            guideFlags = data;

            // A missing or unreadable file yields no map, so the first save starts an empty one.
            if (guideFlags == null)
                guideFlags = new HashMap<>();

            // The file map is keyed by the bare page id; accounts are kept apart by the
            // per-account directory instead.
            guideFlags.put("" + pageId, shown);
            StorageUtils.writeObject(guideDirectory(), "lx_guide_page.tx", guideFlags);
        }
    }

    /**
     * Synchronized with the marked check so concurrent dismiss calls persist the state only once.
     */
    private synchronized void saveShown() {
        if (!marked) {
            marked = true;
            GuideStore.getInstance().saveState(activity, pageId, true);
        }
    }

    public boolean isShowing() {
        // Reports showing while a popup is held and either the shown flag is set or the window
        // itself is visible.
        return popup != null && (shown || popup.isShowing());
    }

    public void dismiss() {
        if (popup != null) {
            popup.dismiss();
            popup = null;

            saveShown();
        }

        // Cleared outside the null check so the activity is released even when no popup was ever
        // created.
        activity = null;
        views = null;
    }
}
