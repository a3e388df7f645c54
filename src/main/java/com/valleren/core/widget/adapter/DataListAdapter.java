/*
 * Base adapter holding rows in a list that subclasses read directly. addItems appends under a
 * lock, ignoring null, then refreshes the view, while setItems only swaps the list reference and
 * leaves notifying to the caller.
 */
package com.valleren.core.widget.adapter;

import android.content.Context;
import android.view.LayoutInflater;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class DataListAdapter<T> extends BaseSwipeAdapter {

	protected List<T> items = new ArrayList<T>();

	private final Object lock = new Object();
	protected Context context;
	protected LayoutInflater inflater;

	public DataListAdapter(Context context) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}
	
	public List<T> getItems(){
		return items;
	}

	public void addItems(Collection<? extends T> items) {
		synchronized (lock) {
			if(items != null) {
				this.items.addAll(items);
			}
		}
		this.notifyDataSetChanged();
	}

	public void setItems(List<T> items) {
		this.items = items;
	}

	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	/**
	 * Gives null, rather than throwing, when the list is null or empty, or the position is at or
	 * past its end.
	 */
	@Override
	public T getItem(int position) {
		if(items != null && items.size() != 0 && position < items.size()) {
			return items.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

}
