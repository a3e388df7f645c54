/*
 * Runs countdown timers named by string keys and reports the remaining time to per-key callbacks.
 * One java.util.Timer, started with the singleton, calls checkTimers every 250 ms to tick each
 * entry and drop those that reach zero. Callbacks therefore run on that timer thread, except the
 * first tick, which scheduleTimer makes on the caller's thread. Each timer is also kept in
 * timerData as "key#start#duration#threshold", and bindUser turns a user's saved map back into
 * entries. bindUser must run before a timer is scheduled, cancelled or finishes, since those paths
 * write to timerData.
 */
package com.valleren.core.controller;

import android.content.Context;

import com.valleren.core.widget.session.BaseApplication;
import com.valleren.util.StorageUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class TimerManager {

    private static TimerManager instance = new TimerManager();
    /**
     * Shared by the one instance; its thread does all periodic ticking.
     */
    private static Timer timer;

    public static class TimerEntry {
        String key;

        TimerCallback callback;

        long startTime;
        long durationMs;
        /**
         * Last value computed by tick; getRemainingMs computes a fresh one from the clock instead.
         */
        long remainingMs;
        /**
         * -1 reports on every tick; otherwise a report comes only once remaining time is at or
         * below this many ms.
         */
        long notifyThresholdMs;

        /**
         * A new timer counts from its creation; restore overwrites startTime with the saved start.
         */
        private TimerEntry() {
            startTime = System.currentTimeMillis();
        }

        /**
         * Reverses serialize. Fields are split on '#', so the key is the text before the first
         * '#'. The callback stays null until setCallback.
         */
        private void restore(String data) {
            String[] segs = data.split("#");

            this.key = segs[0];
            startTime = Long.parseLong(segs[1]);
            durationMs = Long.parseLong(segs[2]);
            notifyThresholdMs = Long.parseLong(segs[3]);
        }

        private boolean tick() {
            long now = System.currentTimeMillis();
            // Example: start 10000, duration 60000 and now 40000 give 30000 remaining; with
            // threshold 5000 no callback fires, with -1 it does.
            long past = now - startTime;
            remainingMs = durationMs - past;
            if (remainingMs <= 0) {
                remainingMs = 0;
            }

            if (callback != null) {
                if (notifyThresholdMs == -1 || notifyThresholdMs >= remainingMs) {
                    callback.onTick(key, remainingMs);
                }
            }

            // At zero the callback is dropped, and true tells checkTimers to remove the entry.
            if (remainingMs == 0) {
                clearCallback();
                return true;
            } else {
                return false;
            }
        }

        private long getRemainingMs() {
            long now = System.currentTimeMillis();
            long past = now - startTime;
            long result = durationMs - past;
            result = result > 0 ? result : 0;
            return result;
        }

        private void clearCallback() {
            callback = null;
        }

        private String serialize() {
            return key + "#" + startTime + "#" + durationMs + "#" + notifyThresholdMs;
        }
    }

    /**
     * Account id last loaded; saved timers are read again only when it changes.
     */
    private static long lastUserId;

    /**
     * Per-user map of key to serialized entry; replaced, not merged, when the user changes.
     */
    private static HashMap<String, String> timerData;

    private static final ArrayList<TimerEntry> timers = new ArrayList<TimerEntry>();

    private TimerManager() {
        timer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                checkTimers();
            }
        };

        // First run immediately, then every 250 ms.
        timer.schedule(task, 0, 250);
    }

    public static TimerManager bindUser(Context context) {
        long userId = BaseApplication.getInstance().getAccountId();

        // Account 0 gets an empty map not read from storage; the entry list is left as is.
        if (userId == 0) {
            timerData = new HashMap<String, String>();
        } else {
            if (lastUserId != userId) {
                lastUserId = userId;
                // Reads the saved map from this user's directory; null when nothing is stored.
                HashMap<String, String> storedTimerData = (HashMap<String, String>) StorageUtils.readObject(
                        StorageUtils.getUserDir(context, userId) + "timerManager_4");
                synchronized (timers) {
                    if (storedTimerData != null) {
                        timerData = storedTimerData;
                    } else {
                        timerData = new HashMap<String, String>();
                    }

                    // Restored entries are appended to the current list, without callbacks.
                    for (Map.Entry<String, String> entry : timerData.entrySet()) {
                        TimerEntry timerEntry = new TimerEntry();
                        timerEntry.restore(entry.getValue());
                        timers.add(timerEntry);
                    }
                }
            } else if (timerData == null) {
                timerData = new HashMap<String, String>();
            }
        }

        return instance;
    }

    private void checkTimers() {
        synchronized (timers) {
            // i-- after removal keeps the shifted next entry from being skipped.
            for (int i = 0; i < timers.size(); i++) {
                TimerEntry entry = timers.get(i);
                boolean finished = entry.tick();
                if (finished) {
                    timers.remove(i);
                    getTimerData().remove(entry.key);
                    i--;
                }
            }
        }
    }

    /**
     * Locks on the class, separately from the timers lock its callers hold.
     */
    private synchronized static HashMap<String, String> getTimerData() {
        return timerData;
    }

    public void cancelTimer(Context context, String key) {
        synchronized (timers) {
            for (int i = 0; i < timers.size(); i++) {
                TimerEntry entry = timers.get(i);
                if (entry.key.equals(key)) {
                    entry.clearCallback();
                    getTimerData().remove(entry.key);
                    timers.remove(i);
                    break;
                }
            }
        }
    }

    /**
     * cancelExist true replaces a running timer with the same key; false leaves it running and
     * ignores this call.
     */
    public void scheduleTimer(Context context, final String key, final long durationMs, boolean cancelExist,
            final long notifyThresholdMs, TimerCallback callback) {
        synchronized (timers) {
            for (int i = 0; i < timers.size(); i++) {
                TimerEntry entry = timers.get(i);
                if (entry.key.equals(key)) {
                    if (cancelExist) {
                        entry.clearCallback();
                        getTimerData().remove(entry.key);
                        timers.remove(i);
                        break;
                    } else {
                        return;// 任务存在,且不能替换,跳过
                    }
                }
            }

            TimerEntry entry = new TimerEntry();
            entry.key = key;
            entry.durationMs = durationMs;
            entry.callback = callback;
            entry.notifyThresholdMs = notifyThresholdMs;

            timers.add(entry);
            // The first tick runs here, so the callback gets an initial value at once. A duration
            // of 0 or less reports 0 and clears the callback, and the entry is dropped on the next
            // pass.
            entry.tick();

            getTimerData().put(entry.key, entry.serialize());
        }
    }

    public void stopCallback(String key) {
        synchronized (timers) {
            for (int i = 0; i < timers.size(); i++) {
                TimerEntry entry = timers.get(i);
                if (entry.key.equals(key)) {
                    entry.clearCallback();
                }
            }
        }
    }

    /**
     * Reattaches a listener, for example to entries restored by bindUser, which come back without
     * one; every entry with this key is updated.
     */
    public void setCallback(String key, TimerCallback callback) {
        synchronized (timers) {
            for (int i = 0; i < timers.size(); i++) {
                TimerEntry entry = timers.get(i);
                if (entry.key.equals(key)) {
                    entry.callback = callback;
                }
            }
        }
    }

    /**
     * Matches keys that start with the given text, so one call detaches a group of related timers.
     */
    public void stopCallbacksWithPrefix(String key) {
        synchronized (timers) {
            for (int i = 0; i < timers.size(); i++) {
                TimerEntry entry = timers.get(i);
                if (entry.key.startsWith(key)) {
                    entry.clearCallback();
                }
            }
        }
    }

    /**
     * Recomputed from the clock and clamped at 0; an unknown key also gives 0.
     */
    public long getRemainingTime(String key) {
        synchronized (timers) {
            for (int i = 0; i < timers.size(); i++) {
                TimerEntry entry = timers.get(i);
                if (entry.key.equals(key)) {
                    return entry.getRemainingMs();
                }
            }
            return 0;
        }
    }

    public interface TimerCallback {
        void onTick(String key, long remainingTimeMs);
    }
}
