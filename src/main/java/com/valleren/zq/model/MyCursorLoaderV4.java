/*
 * A CursorLoader that can be paused. While it is paused, a content change only sets
 * changedWhilePaused, and resume turns that stored flag into a single onContentChanged call.
 * reload ignores the pause and forces a load at once.
 */
package com.valleren.zq.model;

import android.content.Context;
import android.net.Uri;
import android.support.v4.content.CursorLoader;

/**
 * 可暂停的 CursorLoader（support v4）：暂停期间数据变化只记下，恢复时再重新加载
 */
public class MyCursorLoaderV4 extends CursorLoader {

    private boolean paused = false;
    private boolean changedWhilePaused = false;

    public MyCursorLoaderV4(Context context, Uri uri, String[] projection, String selection,
                            String[] selectionArgs, String sortOrder) {
        super(context, uri, projection, selection, selectionArgs, sortOrder);
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
        if (changedWhilePaused) {
            changedWhilePaused = false;
            onContentChanged();
        }
    }

    public void reload() {
        // The flag is cleared first so that a change noticed while paused does not cause a second
        // load on resume after this forced one.
        changedWhilePaused = false;
        forceLoad();
    }

    @Override
    public void onContentChanged() {
        if (paused) {
            changedWhilePaused = true;
            return;
        }
        super.onContentChanged();
    }
}
