/*
 * Keeps a shared list of progress trackers, each found by a session id or by a name key, so
 * producers can report progress and views can poll it. Trackers are created by setKeyForId or
 * registerKey, updated by the set and markComplete methods, and pruned by removeFinished. Reaching
 * exactly 100 marks a tracker inactive. Every access locks the list, so callers on different
 * threads see one consistent list.
 */
package com.valleren.core.controller;

import com.valleren.core.model.ProgressTracker;

import java.util.ArrayList;

public class ProgressManager {

    /**
     * Created eagerly at class load; the private constructor keeps it the only instance.
     */
    private static ProgressManager instance = new ProgressManager();
    private final ArrayList<ProgressTracker> items = new ArrayList<ProgressTracker>();

    public interface ProgressCallback {

        void onComplete(String key);
    }

    /**
     * One-shot listener fired by registerKey when its key is registered, then cleared with
     * callbackKey.
     */
    private ProgressCallback callback;
    private String callbackKey;

    private ProgressManager() {
    }

    public static ProgressManager getInstance() {
        return instance;
    }

    /**
     * Returns the first matching tracker's nextProgress; an unknown id gives 100, so a caller sees
     * it as finished.
     */
    public int getProgressById(long sessionId) {
        synchronized (items) {
            for (int i = 0; i < items.size(); i++) {
                ProgressTracker item = items.get(i);
                if (item.getSessionId() == sessionId) {
                    return item.nextProgress();
                }
            }
            return 100;
        }
    }

    public int getProgressByKey(String key) {
        synchronized (items) {
            for (int i = 0; i < items.size(); i++) {
                ProgressTracker item = items.get(i);
                if (item.getName().equals(key)) {
                    return item.nextProgress();
                }
            }
            return 100;
        }
    }

    public void setProgressById(long sessionId, int progress) {
        synchronized (items) {
            for (int i = 0; i < items.size(); i++) {
                ProgressTracker item = items.get(i);
                if (item.getSessionId() == sessionId) {
                    item.setProgress(progress);

                    // Only exactly 100 deactivates; other values leave the active flag as it was.
                    if (progress == 100) {// 当前进度已完成
                        item.setActive(false);
                    }
                    break;
                }
            }
        }
    }

    /**
     * An existing tracker for this id restarts at 0 under the new key; otherwise a new active
     * tracker is added.
     */
    public void setKeyForId(long sessionId, String key) {
        synchronized (items) {
            for (int i = 0; i < items.size(); i++) {
                ProgressTracker item = items.get(i);
                if (item.getSessionId() == sessionId) {
                    item.setProgress(0);
                    item.setName(key);
                    item.reset();
                    item.setActive(true);
                    return;
                }
            }

            ProgressTracker item = new ProgressTracker();
            item.setSessionId(sessionId);
            item.setName(key);
            item.reset();
            item.setActive(true);
            items.add(item);
        }
    }

    public void setProgressByKey(String key, int progress) {
        synchronized (items) {
            for (int i = 0; i < items.size(); i++) {
                ProgressTracker item = items.get(i);
                if (item.getName().equals(key)) {
                    item.setProgress(progress);

                    if (progress == 100) {// 当前进度已完成
                        item.setActive(false);
                    }
                    break;
                }
            }
        }
    }

    // 清理已完成的项
    public void removeFinished() {
        // i-- after removal keeps the next item, which has shifted into index i, from being
        // skipped.
        synchronized (items) {
            for (int i = 0; i < items.size(); i++) {
                ProgressTracker item = items.get(i);
                if (item.isDone()) {
                    items.remove(i);
                    i--;
                }
            }
        }
    }

    public void markCompleteById(long sessionId) {
        setProgressById(sessionId, 100);
    }

    public void registerKey(String key) {
        synchronized (items) {
            if (callback != null && key.equals(callbackKey)) {
                callback.onComplete(key);
                callback = null;
                callbackKey = null;
            }

            for (int i = 0; i < items.size(); i++) {
                ProgressTracker item = items.get(i);
                if (item.getName().equals(key)) {
                    // A tracker bound to a session (non-zero id) is left running; only a name-only
                    // tracker is restarted at 0.
                    if (item.getSessionId() == 0) {
                        item.setProgress(0);
                        item.reset();
                        item.setActive(true);
                    }
                    return;
                }
            }

            // No tracker with this name yet, so a new active one is added with no session id set.
            ProgressTracker item = new ProgressTracker();
            item.setName(key);
            item.reset();
            item.setActive(true);
            items.add(item);
        }
    }

    public void markCompleteByKey(String key) {
        setProgressByKey(key, 100);
    }

}
