/*
 * Keeps its own copy of the rows given to setData and serves them by position. For each row,
 * getView gets a ViewHolder for the subclass's layout, wraps it in a PersonViewHolder and passes
 * it to bindItem with the row's item. Subclasses only supply the layout and the binding.
 */
package com.valleren.core.widget.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter over a data list; subclasses name the row layout and fill each row.
 */
public abstract class BaseListAdapter extends BaseAdapter {
	protected Context context;
	protected List<Object> data = new ArrayList<Object>();

	public BaseListAdapter(Context context) {
		this.context = context;
	}

	public void setData(List<?> list) {
		// The list is copied, so later changes to the caller's list show only after setData is
		// called again. A null list leaves the adapter empty.
		data.clear();
		if (list != null) {
			data.addAll(list);
		}
		notifyDataSetChanged();
	}

	public abstract int getItemLayoutRes();

	public abstract void bindItem(PersonViewHolder holder, Object item);

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position is the id, so ids do not stay with an item when rows move.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = ViewHolder.obtain(convertView, parent, getItemLayoutRes(), position);
		bindItem(new PersonViewHolder(holder), getItem(position));
		return holder.getConvertView();
	}
}
