package com.valleren.core.widget.adapter;

import android.view.View;

/**
 * The row holder that person lists hand to their OnPersonActionListener.
 */
public class PersonViewHolder {
	private final ViewHolder holder;

	public PersonViewHolder(ViewHolder holder) {
		this.holder = holder;
	}

	/** The view of the row with this id, looked up once and then cached. */
	public <V extends View> V getView(int viewId) {
		return holder.findView(viewId);
	}

	public <V extends View> V findView(int viewId) {
		return holder.findView(viewId);
	}

	public int getPosition() {
		return holder.getPosition();
	}

	public View getConvertView() {
		return holder.getConvertView();
	}
}
