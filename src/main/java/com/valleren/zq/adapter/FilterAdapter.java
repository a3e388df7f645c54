/*
 * Binds FilterModel entries into rows of a filter list, each with a title, an optional count and a
 * divider line. The selected entry is drawn in an accent color and the rest in a dark text color.
 * bindItemView casts each item and delegates to bindFilter.
 */
package com.valleren.zq.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.valleren.core.widget.adapter.ViewHolder;
import com.valleren.core.widget.adapter.SwipeListAdapter;
import com.valleren.util.StringUtil;
import com.valleren.zq.R;
import com.valleren.zq.model.FilterModel;

public class FilterAdapter extends SwipeListAdapter {

	public FilterAdapter(Context context) {
		super(context);
	}

	public void bindFilter(ViewHolder vh, FilterModel item) {
		TextView title = (TextView) vh.findView(R.id.tv_title);
		TextView count = (TextView) vh.findView(R.id.tv_count);
		View mark = vh.findView(R.id.dive_line);

		title.setText(item.getTitle());
		if (StringUtil.isNotEmpty(item.getCountStr())) {
			count.setText(item.getCountStr());
		} else {
			count.setText("");
		}

		// Title and divider always change color together, so the divider marks the selected entry
		// as well.
		if(item.isSelect()){
			title.setTextColor(context.getResources().getColor(R.color.viewfinder_laser));
			mark.setBackgroundColor(context.getResources().getColor(R.color.viewfinder_laser));
		}else {
			title.setTextColor(context.getResources().getColor(R.color.public_txt_color_222222));
			mark.setBackgroundColor(context.getResources().getColor(R.color.public_txt_color_222222));
		}

	}

	@Override
	public int getItemLayoutId() {
		return R.layout.filter_list_popwindow_item;
	}

	@Override
	public void bindItemView(ViewHolder vh, Object item) {
		bindFilter(vh, (FilterModel) item);
	}

}
