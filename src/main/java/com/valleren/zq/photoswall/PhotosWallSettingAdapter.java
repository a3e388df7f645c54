/*
 * Backs a settings list of FunItem rows for a photo-wall album. Divider items render as blank
 * TextViews and are disabled. Items of type 0 or 3 inflate a row that shows either an arrow with
 * read-only text or an edit field, depending on isEnableArrow. Typing in the field at position 1
 * or 2 writes the text back into the item and into PhotosWallStore, and position 1 also reports it
 * to the OnNameChangedListener. Each getView call inflates a fresh row instead of reusing
 * convertView, and the row's background shape depends on whether its neighbours are dividers.
 */
package com.valleren.zq.photoswall;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.valleren.plugin.model.FunItem;
import com.valleren.zq.R;

import java.util.ArrayList;

public class PhotosWallSettingAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private ArrayList<FunItem> items;
	private boolean editable = true;
	private OnNameChangedListener listener;

	public void setOnNameChangedListener(OnNameChangedListener listener) {
		this.listener = listener;
	}

	/**
	 * Read in getView, so it only applies to rows built after the change; the list has to be
	 * refreshed for it to show.
	 */
	public void setEditable(boolean editable) {
		this.editable = editable;
	}

	public PhotosWallSettingAdapter(Context context, ArrayList<FunItem> items) {
		this.inflater = LayoutInflater.from(context);
		this.items = items;
		this.context = context;
	}

	private class ItemHolder {
		TextView title;
		EditText editText;
		ImageView arrow;
		TextView desc;
		View divider;
	}

	private void showDefaultAlbumToast() {
		Toast.makeText(context, "该相册是默认相册，不能修改名称", Toast.LENGTH_SHORT).show();
	}

	/**
	 * Positions are fixed. Position 1 feeds setGroupKey and the name listener, position 2 feeds
	 * setPageCursor, and edits at any other position are ignored.
	 */
	private void onItemTextChanged(int position, CharSequence s) {
		if (position == 1) {
			PhotosWallStore.getInstance().setGroupKey(s.toString());
			items.get(1).setText(s.toString());
			if (listener != null) {
				listener.onNameChanged(s.toString());
			}
		} else if (position == 2) {
			items.get(2).setText(s.toString());
			PhotosWallStore.getInstance().setPageCursor(s.toString());
		}
	}

	public interface OnNameChangedListener {
		void onNameChanged(String name);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		FunItem funItem = items.get(position);

		if (funItem.isDivide()) {
			// A plain empty TextView serves as the gap between sections.
			convertView = new TextView(context);
		} else if (funItem.getType() == 0 || funItem.getType() == 3) {
			final ItemHolder holder;

			convertView = inflater.inflate(R.layout.view_photos_wall_funitem, null);

			holder = new ItemHolder();
			holder.editText = (EditText) convertView.findViewById(R.id.item_des_edit_text);
			holder.title = (TextView) convertView.findViewById(R.id.item_name);
			holder.desc = (TextView) convertView.findViewById(R.id.item_arrow_des_text);
			holder.divider = convertView.findViewById(R.id.itemLayout);
			holder.arrow = (ImageView) convertView.findViewById(R.id.item_arrow);

			if (items.get(position).isEnableArrow()) {
				holder.arrow.setVisibility(View.VISIBLE);
				holder.editText.setVisibility(View.GONE);
				holder.desc.setVisibility(View.VISIBLE);
			} else {
				holder.arrow.setVisibility(View.GONE);
				holder.editText.setVisibility(View.VISIBLE);
				holder.desc.setVisibility(View.GONE);
			}

			// When not editable, the name field consumes every touch, so it never gains focus or
			// opens the keyboard; lifting the finger shows the default-album toast.
			if (position == 1 && !editable) {
				holder.editText.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if (event.getAction() == MotionEvent.ACTION_UP) {
							showDefaultAlbumToast();
						}

						return true;
					}
				});
			} else {
				holder.editText.setEnabled(true);
			}

			holder.title.setText(items.get(position).getName());
			String string = items.get(position).getText();
			// An empty value shows a hint built from the item name instead of text.
			if (TextUtils.isEmpty(string)) {
				String hint = "请输入相册" + items.get(position).getName();
				holder.editText.setHint(hint);
			} else {
				// The stored text is set before the watcher below is attached, so this initial
				// fill does not echo into PhotosWallStore or the listener.
				holder.editText.setText(string);
				items.get(position).setEditText(string);
			}
			// The row is freshly inflated on each call, so this field only ever has this one
			// watcher.
			holder.editText.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					onItemTextChanged(position, s);
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {

				}
			});

			holder.desc.setText(items.get(position).getText());

			// The first and last positions get no background here. A divider above and a normal
			// item below gives the "first" shape, normal items on both sides give the middle
			// shape, and dividers on both sides give the single-item shape.
			if (position != 0 && position + 1 < items.size()) {
				if (items.get(position - 1).isDivide() && !items.get(position + 1).isDivide()) {
					holder.divider.setBackgroundResource(R.drawable.ic_preference_first);
				} else if (!items.get(position - 1).isDivide() && items.get(position + 1).isDivide()) {
					holder.divider.setBackgroundResource(R.drawable.ic_preference_last);
				} else if (!items.get(position - 1).isDivide() && !items.get(position + 1).isDivide()) {
					holder.divider.setBackgroundResource(R.drawable.ic_preference_middle_for_photos_wall);
				} else {
					holder.divider.setBackgroundResource(R.drawable.ic_preference_one);
				}
			}
		}

		return convertView;
	}

	@Override
	public boolean isEnabled(int position) {
		FunItem funItem = items.get(position);
		// Divider rows cannot be clicked or selected.
		return funItem.isDivide() ? false : super.isEnabled(position);
	}

}
