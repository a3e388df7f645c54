/*
 * Binds MapPoiInfo entries into rows with a place name, its address, and a check image shown only
 * for the checked entry. bindItemView casts each item and delegates to bindPoi.
 */
package com.valleren.zq.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valleren.core.widget.adapter.ViewHolder;
import com.valleren.core.widget.adapter.SwipeListAdapter;
import com.valleren.zq.R;
import com.valleren.zq.model.MapPoiInfo;

public class MapPoiAdapter extends SwipeListAdapter {

	public MapPoiAdapter(Context context) {
		super(context);
	}

	public void bindPoi(ViewHolder vh, MapPoiInfo item) {
		TextView nameTv = (TextView) vh.findView(R.id.nameTv);
		TextView addressTv = (TextView) vh.findView(R.id.addressTv);
		ImageView selectImg = (ImageView) vh.findView(R.id.img);
		nameTv.setText(item.getName());
		addressTv.setText(item.getAdress());
		// Visibility is set in both branches, so each bind fully decides whether the check shows.
		if (item.isChecked()) {
			selectImg.setVisibility(View.VISIBLE);
		} else {
			selectImg.setVisibility(View.GONE);
		}
	}

	@Override
	public int getItemLayoutId() {
		return R.layout.item_list_school_map;
	}

	@Override
	public void bindItemView(ViewHolder vh, Object item) {
		bindPoi(vh, (MapPoiInfo) item);
	}

}
