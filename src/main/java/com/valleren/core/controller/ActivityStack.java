/*
 * Keeps one process-wide list of live activities in the order they were added, so the last entry
 * is treated as the top of the stack. addActivity appends an activity and binds it to the
 * ImageLoader singleton; removeActivity drops it and unbinds it, and both log the class name.
 * Lookups by class name, finishing all activities and reading the top all go over the same list.
 * The instance is created on the first getInstance call.
 */
package com.valleren.core.controller;

import android.app.Activity;

import com.valleren.core.log.LogToast;
import com.valleren.util.ImageLoader;

import java.util.LinkedList;
import java.util.List;

public class ActivityStack {
    private static ActivityStack instance;
    /**
     * Insertion order is the order of addActivity calls; getTopActivity relies on this by reading
     * the last element.
     */
    private List<Activity> activities = new LinkedList<Activity>();

    private ActivityStack() {
    }

    public static ActivityStack getInstance() {
        if (instance == null) {
            instance = new ActivityStack();
        }
        return instance;
    }

    /**
     * 按类名查找栈中的Activity
     *
     * @param clazzName
     * @return 找不到时返回null
     */
    public Activity findActivityByClassName(String clazzName) {
        Activity activity = null;
        if (activities == null || activities.isEmpty()) {
            return activity;
        }
        // Linear scan from the oldest entry that returns the first match, so clazzName must be a
        // fully qualified name such as the one getClass().getName() gives. A null name matches
        // nothing and yields null.
        for (int i = 0; i < activities.size(); i++) {
            Activity em = activities.get(i);
            if (em.getClass().getName().equals(clazzName)) {
                activity = em;
                break;
            }
        }
        return activity;
    }

    /**
     * 将一个Activity添加到Activity栈中
     *
     * @param activity
     */
    public void addActivity(Activity activity) {
        activities.add(activity);
        LogToast.logDebug("ActivityStack", activity.getClass().getName() + " ---START---");
        ImageLoader.getInstance().bindActivity(activity);
    }

    /**
     * 销毁所有activity。
     */
    public void finishAllActivities() {
        try {
            // Only calls finish; entries leave the list through removeActivity. Any exception ends
            // the loop early and is only printed.
            for (Activity activity : activities) {
                if (activity != null) {
                    activity.finish();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 从Activity栈中移除Activity
     *
     * @param activity
     */
    public void removeActivity(Activity activity) {
        // Removal uses equals; an activity that is not in the list is still logged and unbound.
        activities.remove(activity);
        LogToast.logDebug("ActivityStack", activity.getClass().getName() + " ---END---");
        ImageLoader.getInstance().unbindActivity(activity);
    }

    public Activity getTopActivity() {
        Activity a = null;
        if (activities != null && !activities.isEmpty()) {
            try {
                // With the list non-empty this is the most recently added activity still present;
                // an empty list returns null.
                a = activities.get(activities.size() - 1);
            } catch (Exception e) {
            }
        }
        return a;
    }
}
