/*
 * Adapts the swipe library's base adapter to three abstract hooks: subclasses give the swipe
 * layout id, create a row view and fill it, and the overrides forward the library's callbacks to
 * them. The constructor swaps in a SwipeItemManager.
 */
package com.valleren.core.widget.adapter;

import android.view.View;
import android.view.ViewGroup;

public abstract class BaseSwipeAdapter extends
		com.daimajia.swipe.adapters.BaseSwipeAdapter {

	public BaseSwipeAdapter() {
		super();
		// Assigned after super() returns, so this manager is the one the adapter keeps.
		mItemManger = new SwipeItemManager(this);
	}

	public abstract int getSwipeLayoutId(int position);

	/** Makes a new row view. */
	public abstract View getView(int position, ViewGroup parent);

	/** Fills a row view with the item at position. */
	public abstract void bindView(int position, View convertView);

	@Override
	public int getSwipeLayoutResourceId(int position) {
		return getSwipeLayoutId(position);
	}

	@Override
	public View generateView(int position, ViewGroup parent) {
		return getView(position, parent);
	}

	@Override
	public void fillValues(int position, View convertView) {
		bindView(position, convertView);
	}

}
