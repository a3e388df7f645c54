/*
 * Connects PersonAdapter's BindInterceptor hooks to an optional OnPersonActionListener. The
 * constructor registers the adapter as its own interceptor. Each hook then wraps the row's
 * ViewHolder in a new PersonViewHolder and forwards the row's views to the matching listener
 * method. With no listener set, every view hook returns false. The data-change hook returns true
 * and the tag hook returns null, whether or not a listener is set. Two hooks forward to listener
 * methods with other names: the reputation group goes to onItemLayoutLongClick and the highlighted
 * name view goes to onItemTextLongClick.
 */
package com.valleren.core.widget.adapter;

import android.content.Context;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.valleren.core.model.AbsModel;
import com.valleren.core.widget.view.CusFameLayout;

import java.util.ArrayList;

/**
 * PersonAdapter whose row parts are handed to an OnPersonActionListener first; a part the
 * listener answers true for is left as the listener set it.
 */
public class PersonListAdapter<T extends AbsModel> extends PersonAdapter<T> implements PersonAdapter.BindInterceptor<T> {
	private OnPersonActionListener<T> personListener;

	public interface OnPersonActionListener<T> {
		boolean bindImageView(PersonViewHolder holder, T model, ImageView imageView);

		boolean bindTextView(PersonViewHolder holder, T model, TextView textView);

		boolean bindPairTextView(PersonViewHolder holder, T model, T preModel, TextView textView);

		boolean bindImageActions(PersonViewHolder holder, T model, ImageView imageView);

		boolean bindCheckBox(PersonViewHolder holder, T model, CheckBox checkBox);

		/** The name view of the row. */
		boolean onItemTextLongClick(PersonViewHolder holder, T model, TextView titleView);

		/** The reputation labels of the row. */
		boolean onItemLayoutLongClick(PersonViewHolder holder, T model, CusFameLayout layout);
	}

	public PersonListAdapter(Context context, ArrayList<T> items) {
		super(context, items);
		// Registering here means the hooks run for every row from the first bind; replacing the
		// interceptor later would bypass personListener.
		setListener(this);
	}

	public void setOnPersonActionListener(OnPersonActionListener<T> listener) {
		this.personListener = listener;
	}

	@Override
	public boolean interceptImage(ViewHolder holder, T item, ImageView imageView) {
		// A new PersonViewHolder is made on each call, so listeners should not compare holders by
		// identity between calls.
		return personListener != null && personListener.bindImageView(new PersonViewHolder(holder), item, imageView);
	}

	@Override
	public boolean interceptText(ViewHolder holder, T item, TextView textView) {
		return personListener != null && personListener.bindTextView(new PersonViewHolder(holder), item, textView);
	}

	@Override
	public boolean interceptSectionText(ViewHolder holder, T item, T preitem, TextView textView) {
		return personListener != null
				&& personListener.bindPairTextView(new PersonViewHolder(holder), item, preitem, textView);
	}

	@Override
	public boolean interceptTailImage(ViewHolder holder, T item, ImageView tailImgView) {
		return personListener != null
				&& personListener.bindImageActions(new PersonViewHolder(holder), item, tailImgView);
	}

	@Override
	public boolean interceptCheckBox(ViewHolder holder, T item, CheckBox checkBox) {
		return personListener != null && personListener.bindCheckBox(new PersonViewHolder(holder), item, checkBox);
	}

	@Override
	public boolean interceptReputations(ViewHolder holder, T item, CusFameLayout reputationViewGroup) {
		return personListener != null
				&& personListener.onItemLayoutLongClick(new PersonViewHolder(holder), item, reputationViewGroup);
	}

	@Override
	public boolean interceptHighlight(ViewHolder holder, T item, TextView nameView) {
		return personListener != null
				&& personListener.onItemTextLongClick(new PersonViewHolder(holder), item, nameView);
	}

	@Override
	public boolean interceptDataChange(ArrayList<T> switchItems) {
		return true;
	}

	@Override
	public ArrayList<String> getReputationTags() {
		return null;
	}
}
