/*
 * Shows the image resources in the given list as square items in a RecyclerView, marks the item at
 * selectedIndex as selected and reports taps to an ItemClickListener. Unlike ColorAdapter, each
 * tag is the plain position and each side margin is one fourteenth of the item size.
 */
package com.valleren.plugin.imgeditor;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.valleren.plugin.AppResources;
import com.valleren.plugin.imgeditor.listener.ItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class ShapeAdapter extends RecyclerView.Adapter implements View.OnClickListener{
	private List<Integer> shapes = new ArrayList<Integer>();
	private LinearLayout.LayoutParams layoutParams;
	/**
	 * This field is static, so every ShapeAdapter shares the width passed to the most recent
	 * constructor.
	 */
	private static int itemSize ;
	private ItemClickListener itemClickListener = null;
	private int selectedIndex = 0;
	public Context context;
	
	public ShapeAdapter(Context context, List<Integer> list,int screenWidth){
		this.context = context;
		this.shapes = list;
		this.itemSize = screenWidth;
	}
	
	public static class ViewHolder extends RecyclerView.ViewHolder {
		public ImageView imageView;
		public ViewHolder(View itemView) {
			super(itemView);
			imageView = (ImageView)itemView.findViewById(AppResources.PluginId.image);
		}
	}
	
	public ViewHolder createItemView(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext())
				.inflate(AppResources.LayoutIds.edit_item, parent, false);
		ViewHolder viewHolder = new ViewHolder(view);
		// The adapter itself handles clicks for every item. The position reaches onClick through
		// the tag set in bindItem.
		view.setOnClickListener(this);
		return viewHolder;
	}
	
	/**
	 * Stores the index only. An item shows the new selected state at its next bind.
	 */
	public void setSelectedIndex(int index){
        selectedIndex = index;
    }

	public void bindItem(ViewHolder holder, int position) {
		if(layoutParams == null){
			layoutParams = new LinearLayout.LayoutParams(itemSize / 8,itemSize / 8);
			// With a width of 1080 px, each item is 135 px square with 9 px side margins (135 / 14
			// in integer division).
			layoutParams.leftMargin = (itemSize / 8)/14;
			layoutParams.rightMargin = (itemSize / 8)/14;
		}
		
		holder.imageView.setLayoutParams(layoutParams);
		holder.imageView.setImageResource(shapes.get(position));
		// The raw position is used as the tag, so the listener gets 0 for the first shape, with no
		// offset like ColorAdapter's 10.
		holder.itemView.setTag(position);
		if(position == selectedIndex){
			holder.imageView.setSelected(true);
		}else{
			holder.imageView.setSelected(false);
		}
	}
	
	public void setItemClickListener(ItemClickListener itemClickListener){
		this.itemClickListener  = itemClickListener;
	}

	@Override
	public int getItemCount() {
		return shapes.size();
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder arg0, int arg1) {
		bindItem((ViewHolder) arg0, arg1);
	}

	@Override
	public void onClick(View v) {
		if(itemClickListener != null){
			itemClickListener.onItemClick(v, (Integer)v.getTag());			
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createItemView(parent, viewType);
	}
}
