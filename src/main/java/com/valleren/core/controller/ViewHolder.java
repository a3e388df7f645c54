/*
 * Caches views by integer key so screen or list code can look them up again without searching the
 * layout. Every store method ends in putView and every lookup ends in findView, so the many
 * aliases behave alike. A missing key gives null, and storing under a used key replaces the
 * earlier view.
 */
package com.valleren.core.controller;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;

public class ViewHolder {

	/**
	 * Holds one view per key; keys are the flag values passed to putView.
	 */
	private HashMap<Integer, View> views = new HashMap<Integer, View>();

	public View findView(int viewId) {
		return views.get(viewId);
	}

	/**
	 * The cast is unchecked, so a view of another type fails with ClassCastException where the
	 * result is assigned, not here.
	 */
	public <T extends View> T getView(int viewId) {
		return (T) findView(viewId);
	}

	/**
	 * clazz only fixes T; the stored view is not checked against it.
	 */
	public <T extends View> T getViewAs(int viewId, Class<T> clazz) {
		return (T) findView(viewId);
	}

	/**
	 * Ids with no stored view are skipped.
	 */
	public void setClickListeners(View.OnClickListener listener, int... ids) {
		for (int i = 0; i < ids.length; i++) {
			View view = getView(ids[i]);
			if (view != null) {
				view.setOnClickListener(listener);
			}
		}
	}

	public void putView(View convertView, int flag) {
		views.put(flag, convertView);
	}

	/**
	 * Throws ClassCastException here if the stored view is not an ImageView.
	 */
	public ImageView getImageView(int viewId) {
		return (ImageView) findView(viewId);
	}

	public TextView getTextView(int viewId) {
		return (TextView) findView(viewId);
	}

	public ViewGroup getViewGroup(int viewId) {
		return (ViewGroup) findView(viewId);
	}

	public void register(View view, int flag) {
		putView(view, flag);
	}

	public View find(int viewId) {
		return findView(viewId);
	}

	public <T extends View> T findAs(int viewId, Class<T> clazz) {
		return getViewAs(viewId, clazz);
	}

	public TextView findTextView(int viewId) {
		return getTextView(viewId);
	}

	public <T extends View> T getViewOfType(int viewId, Class<T> clazz) {
		return getViewAs(viewId, clazz);
	}

	public <T extends View> T findViewOfType(int viewId, Class<T> clazz) {
		return getViewAs(viewId, clazz);
	}

	public <T extends View> T findViewAs(int viewId, Class<T> clazz) {
		return getViewAs(viewId, clazz);
	}

	public View getViewById(int viewId) {
		return findView(viewId);
	}

	public View getSideLayout(int viewId) {
		return findView(viewId);
	}

	public ViewGroup findGroup(int viewId) {
		return getViewGroup(viewId);
	}

	public ImageView findImageView(int viewId) {
		return getImageView(viewId);
	}

	public <T extends View> T getView(int viewId, Class<T> clazz) {
		return getViewAs(viewId, clazz);
	}

	public <T extends View> T findView(int viewId, Class<T> clazz) {
		return getViewAs(viewId, clazz);
	}

	public void setView(View view, int flag) {
		putView(view, flag);
	}

	public ViewGroup getContainer(int viewId) {
		return getViewGroup(viewId);
	}

	public <T extends View> T getTypedView(int viewId, Class<T> clazz) {
		return getViewAs(viewId, clazz);
	}

}
