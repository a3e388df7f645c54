/*
 * CursorLoader whose start and force-load requests run through two DelayedCallbackTask instances
 * that report back through onExpired. A force load reaches CursorLoader only when
 * forceThrottle.scheduleUnlessSkipped() returns true. When a task expires, it is told to skip its
 * next call and the matching hook runs again. Starts are also gated by the paused and
 * resumeRequested flags.
 */
package com.valleren.zq.model;

import android.content.Context;
import android.content.CursorLoader;
import android.database.Cursor;
import android.net.Uri;

import com.valleren.util.DelayedCallbackTask;

public class ThrottledCursorLoader extends CursorLoader implements DelayedCallbackTask.Callback {

    private boolean paused = false;
    private boolean resumeRequested = false;
    private boolean pendingStart = false;
    private boolean skipNextStart = false;

    private DelayedCallbackTask startThrottle = new DelayedCallbackTask(1, 0);
    private DelayedCallbackTask forceThrottle;

    public ThrottledCursorLoader(Context context, Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        super(context, uri, projection, selection, selectionArgs, sortOrder);

        startThrottle.setCallback(this);
        forceThrottle = new DelayedCallbackTask(2, 200);
        forceThrottle.setCallback(this);

    }

    @Override
    public void onExpired(int what) {
        // Ids match each task's first constructor argument: 1 is startThrottle, 2 is
        // forceThrottle.
        if (what == 1) {
            startThrottle.skipNextCall();
            onStartLoading();
        }
        if (what == 2) {
            forceThrottle.skipNextCall();
            onForceLoad();
        }
    }

    @Override
    public Cursor loadInBackground() {
        return super.loadInBackground();
    }

    @Override
    protected void onForceLoad() {
        if (forceThrottle.scheduleUnlessSkipped()) {
            super.onForceLoad();
        }

    }

    @Override
    protected void onStartLoading() {
        // while paused, loading only starts once a resume has been requested
        if (skipNextStart) {
            // skipNextStart bypasses the paused check and is cleared after one use.
            skipNextStart = false;
            super.onStartLoading();
        }  else {
            if (paused) {
                // A resume request covers one start only; the next start while still paused sets
                // pendingStart and returns without loading.
                if (resumeRequested) {
                    resumeRequested = false;
                } else {
                    pendingStart = true;
                    return;
                }
            }
            super.onStartLoading();
        }

    }
}
