/*
 * Abstract list adapter that fulfils ImCursorListAdapter by keeping all selection, edit and
 * playback state in one ImChatItemRenderer and forwarding each interface call to a renderer
 * method. The renderer is built in the constructor and handed this adapter back. The
 * cursor-related calls here do nothing useful: getCursor and getItem return null, getItemId
 * returns 0 and changeCursor is empty.
 */
package com.valleren.plugin.im;

import android.app.Activity;
import android.database.Cursor;
import android.view.View;
import android.widget.BaseAdapter;

public abstract class BaseImAdapter extends BaseAdapter implements ImCursorListAdapter {

    protected ImChatItemRenderer helper;

    public BaseImAdapter(Activity activity) {
        // createHelper can be overridden and runs from this constructor, so a subclass override
        // executes before that subclass's own fields are initialized.
        helper = createHelper(activity);
        helper.setAdapter(this);
    }

    @Override
    public int getPositionForId(long id) {
        // Because this returns -1, removeById never reaches setHighlightImId unless a subclass
        // overrides the lookup.
        return -1;
    }

    @Override
    public void changeCursor(Cursor cursor) {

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
    public Cursor getCursor() {
        return null;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return helper.getDefaultHeight();
    }
}
