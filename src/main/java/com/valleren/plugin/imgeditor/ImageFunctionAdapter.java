/*
 * Builds item views for a list of image functions. Each view shows the function's icon and, when
 * it has one, its title, and the item at selectedIndex is marked selected. Views are reused
 * through a ViewHolder kept in the view's tag.
 */
package com.valleren.plugin.imgeditor;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valleren.plugin.AppResources;
import com.valleren.util.StringUtil;

import java.util.ArrayList;

public class ImageFunctionAdapter {

	private ArrayList<ImageFunctionModel> functions;

	private LayoutInflater inflater;
	private int selectedIndex;

	private class ViewHolder {
		private ImageView iconView;
		private TextView titleView;
	}

	public int getCount() {
		// Reports one fewer item than the list holds, so a caller bounded by getCount, such as
		// shiftForward in the scroll view, never reaches the last entry.
		return functions.size() - 1;
	}

	public View getView(final int position, View view, ViewGroup group) {
		ViewHolder holder = null;
		// A view is inflated and given a new holder only when no reused view is passed in.
		// Otherwise the holder is read back from the tag.
		if (view == null) {
			holder = new ViewHolder();
			view = inflater.inflate(
					AppResources.LayoutIds.act_image_function_item, group,
					false);
			holder.iconView = (ImageView) view
					.findViewById(AppResources.PluginId.iv_icon);
			holder.titleView = (TextView) view
					.findViewById(AppResources.PluginId.tv_title);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		holder.iconView.setImageResource(functions.get(position).getIcon());
		if(position == selectedIndex){
			holder.iconView.setSelected(true);
		}else{
			holder.iconView.setSelected(false);
		}
		// A missing title is hidden with GONE, so icon-only items reserve no space for text.
		if (StringUtil.isNotEmpty(functions.get(position).getTitle())) {
			holder.titleView.setVisibility(View.VISIBLE);
			holder.titleView.setText(functions.get(position).getTitle());
		}else{
			holder.titleView.setVisibility(View.GONE);
		}
		
		return view;
	}
}
