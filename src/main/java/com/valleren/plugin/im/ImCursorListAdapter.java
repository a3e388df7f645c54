/*
 * Declares the contract for list adapters backed by a Cursor of chat records. On top of
 * ListAdapter it adds lookup of a position by id, selection and edit-mode control, checkbox
 * visibility and cursor swapping. It has no behaviour of its own.
 */
package com.valleren.plugin.im;

import android.database.Cursor;
import android.view.View;
import android.widget.ListAdapter;

public interface ImCursorListAdapter extends ListAdapter {
	int getPositionForId(long argId);

	ImChatItemRenderer getDataSource();

	void setSelectedPosition(int position);

	void setEditMode(boolean mode);

	void applyCheckState(boolean argCheck, View convertView);

	void removeById(long id);

	void setSelectAll(boolean isSelectAll);

	boolean isSelectAll();

	int getSelectedCount();

	void setShowCheckBox(boolean show);

	void changeCursor(Cursor cursor);

	boolean hasSelection();

	Cursor getCursor();

	void notifyDataSetChanged();
}
