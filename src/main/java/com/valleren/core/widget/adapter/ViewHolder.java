/*
 * Row holder that inflates an item layout once, stores itself as the root view's tag, and caches
 * child views by id in a SparseArray to avoid repeated findViewById searches. obtain builds a new
 * holder or recovers the tagged one from a recycled view and updates its position; the setters
 * return the holder so calls can chain.
 */
package com.valleren.core.widget.adapter;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

public class ViewHolder {
	private SparseArray<View> views;
	private View convertView;
	private int position;
	private ViewGroup parent;
	private SwipeListAdapter.SwipeStateListener listener;

	public ViewHolder(ViewGroup parent, int layoutId, int position) {
		this.parent = parent;
		this.position = position;
		// Inflated without a parent, which serves only to supply the context.
		this.convertView = View.inflate(parent.getContext(), layoutId, null);
		this.views = new SparseArray<View>();
		convertView.setTag(this);
	}

	public ViewHolder setText(int viewId, CharSequence text) {
		TextView view = findView(viewId);
		view.setText(text);
		return this;
	}

	public ViewHolder setText2(int viewId, CharSequence text) {
		return setText(viewId, text);
	}

	public ViewHolder setImageRes(int viewId, int resId) {
		ImageView view = findView(viewId);
		view.setImageResource(resId);
		return this;
	}

	public ViewHolder setVisible(int viewId, boolean visible) {
		View view = findView(viewId);
		view.setVisibility(visible ? View.VISIBLE : View.GONE);
		return this;
	}

	public int getPosition() {
		return position;
	}

	@SuppressWarnings("unchecked")
	public <T extends View> T getView(int viewId) {
		// Looks the view up in the item layout on a cache miss, as findView does.
		return findView(viewId);
	}

	@SuppressWarnings("unchecked")
	public <T extends View> T getViewOfType(int id, Class<T> cls) {
		View v = views.get(id);
		if(v == null) {
			v = convertView.findViewById(id);
			views.put(id, v);
		}
		return (T)v;
	}

	/**
	 * Stores the view only if the id has no cached entry; an existing one is kept.
	 */
	public void setView(int viewId,View view){
		View v = views.get(viewId);
		if(v == null) {
			views.put(viewId, view);
		}
	}
	
	/**
	 * Needs a non-null parent when convertView is null; otherwise convertView must carry a
	 * ViewHolder tag.
	 */
	public static ViewHolder obtain(View convertView, ViewGroup parent, int layoutId, int position) {
		ViewHolder holder;
		if (null == convertView && null != parent) {
			holder = new ViewHolder(parent, layoutId, position);
		} else {
			holder = (ViewHolder) convertView.getTag();
			holder.position = position;
		}
		return holder;
	}

	public void setListener(SwipeListAdapter.SwipeStateListener listener) {
		this.listener = listener;
	}

	public View getConvertView() {
		return convertView;
	}

	@SuppressWarnings("unchecked")
	public <T extends View> T findView(int viewId) {
		// An id missing from the layout caches null, which reads as a miss, so each call searches
		// again.
		View view = views.get(viewId);
		if (null == view) {
			view = convertView.findViewById(viewId);
			views.put(viewId, view);
		}
		return (T)view;
	}

	public SwipeListAdapter.SwipeStateListener getListener() {
		return listener;
	}
}
