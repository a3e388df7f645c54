/*
 * Adapts a cursor of chat records to a list: for each position it builds an IM from that row and
 * hands view-type choice and view creation to the helper inherited from its superclass. Each view
 * also receives the record just before it, so the helper can compare neighbouring messages. These
 * methods move the shared cursor, so its position after any call is not fixed for other code.
 * Every data change also posts an intent on the default EventBus.
 */
package com.valleren.plugin.im;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;

import org.greenrobot.eventbus.EventBus;

public class ImMessageAdapter extends CursorImAdapter {

	protected Activity activity;

	public ImMessageAdapter(long argRoomType, Activity activity,
			Cursor argCursor, boolean autoRequery) {
		super(activity, argCursor);

		this.activity = activity;
		helper.setAdapter(this);

	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {

	}

	@Override
	public int getCount() {
		return super.getCount();
	}

	@Override
	public int getItemViewType(int position) {
		getCursor().moveToPosition(position);
		IM im = new IM(getCursor());
		return helper.getViewType(im);
	}

	@Override
	public View getView(int position, View coverView, ViewGroup parent) {

		getCursor().moveToPosition(position);
		IM im = new IM(getCursor());

		// At position 0 there is no earlier row, so the helper receives null as the previous
		// record.
		IM previous = null;
		if (position - 1 >= 0) {
			getCursor().moveToPosition(position - 1);
			previous = new IM(getCursor());
		}

		return helper.getView(position, coverView, parent, im, previous);
	}

	@Override
	public int getViewTypeCount() {
		return helper.getDefaultHeight();
	}

	@Override
	public View newView(Context arg0, Cursor arg1, ViewGroup arg2) {
		return null;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		EventBus.getDefault().post(
				new Intent("com.valleren.lx.help.group.ACTION_CHECK_NEED_GO_TO_BOTTOM"));
	}

	/**
	 * Scans rows in order and returns the index of the first whose imid equals id. It returns -2
	 * at the first row whose imid is greater than id, which relies on rows being sorted by
	 * ascending imid. It returns -1 when the cursor is null or every imid is below id. Example:
	 * imids 3, 5, 9 and id 6 returns -2 at index 2.
	 */
	@Override
	public int getPositionForId(long id) {
		Cursor cursor = getCursor();
		if (cursor != null) {

			for (int i = 0; i < cursor.getCount(); i++) {
				cursor.moveToPosition(i);

				long imId = cursor.getLong(getCursor().getColumnIndex(
						"imid"));

				if (imId == id) {
					return i;
				} else if (id < imId) {
					// 已越过要找的 id
					return -2;
				}
			}

		}
		return -1;
	}
}
