/*
 * CursorAdapter counterpart of BaseImAdapter, with the same ImChatItemRenderer delegation for
 * selection, edit and playback calls. Here the rows come from a cursor with an "imid" column, and
 * that cursor drives the position lookup that removeById depends on.
 */
package com.valleren.plugin.im;

import android.app.Activity;
import android.database.Cursor;
import android.view.View;
import android.widget.CursorAdapter;

public abstract class CursorImAdapter extends CursorAdapter implements ImCursorListAdapter {

    protected ImChatItemRenderer helper;

    public CursorImAdapter(Activity activity, Cursor c) {
        super(activity, c, true);
        // Unlike BaseImAdapter, this constructor does not call setAdapter on the renderer.
        helper = createHelper(activity);
    }

    @Override
    public int getPositionForId(long id) {
        Cursor cursor = getCursor();

        if (cursor != null) {
            int ret = -1;
            // Linear scan that relies on rows sorted by ascending imid, and it moves the adapter's
            // own cursor, so callers should not rely on the cursor position afterwards. For imids
            // 3, 5 and 8: id 5 gives 1, id 6 stops at 8 with -2, and id 9 runs off the end with
            // -1.
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                long oid = cursor.getLong(getCursor().getColumnIndex("imid"));
                if (oid == id) {
                    ret = i;
                    break;
                }else if(id < oid){
                    // 已越过目标id，返回-2
                    return -2;
                }
            }
            return ret;
        } else {
            return -1;
        }
    }

    @Override
    public ImChatItemRenderer getDataSource() {
        return helper;
    }

    public ImChatItemRenderer createHelper(Activity activity) {
        return new ImChatItemRenderer(activity);
    }

    @Override
    public void setSelectedPosition(int position) {
        this.helper.setPlayingPosition(position);
    }

    @Override
    public void setEditMode(boolean editMode) {
        this.helper.setShowSenderName(editMode);
    }

    @Override
    public void applyCheckState(boolean checkState, View view) {
        this.helper.setLinkClickable(checkState, view);
    }

    @Override
    public boolean hasSelection() {
        return this.helper.isVoicePlaying();
    }

    @Override
    public void removeById(long imid) {
        int removeIndex = getPositionForId(imid);
        if (removeIndex >= 0) {
            this.helper.setHighlightImId(imid);
        }
    }

    @Override
    public void setSelectAll(boolean isSelect) {
        helper.setEditMode(isSelect);
    }

    @Override
    public boolean isSelectAll() {
        return helper.isEditMode();
    }

    @Override
    public int getSelectedCount() {
        return helper.getPlayingPosition();
    }

    @Override
    public void setShowCheckBox(boolean show) {
        helper.setVoicePlaying(show);
    }

    @Override
    public int getViewTypeCount() {
        return helper.getDefaultHeight();
    }
}
