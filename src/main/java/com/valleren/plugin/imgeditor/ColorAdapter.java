/*
 * Shows the image resources in the given list as selectable square items in a RecyclerView and
 * reports taps to an ItemClickListener. Each item is one eighth of the width passed to the
 * constructor, and the item at selectedIndex is drawn as selected. Each item view carries a tag of
 * its position plus 10, and that tag is what the listener receives on a click.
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

public class ColorAdapter extends RecyclerView.Adapter implements View.OnClickListener{
	private List<Integer> colors = new ArrayList<Integer>();
	private LinearLayout.LayoutParams layoutParams;
	/**
	 * This field is static, so every instance shares it, and the width from the most recently
	 * constructed ColorAdapter or ShapeAdapter applies to all instances of that class.
	 */
	private static int itemSize ;
	private ItemClickListener itemClickListener = null;
	private int selectedIndex = 0;
	public Context context;
	
	public ColorAdapter(Context context, List<Integer> list,int screenWidth){
		this.context = context;
		this.colors = list;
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
		// The adapter itself listens on every item view. The position reaches onClick through the
		// view tag set in bindItem.
		view.setOnClickListener(this);
		return viewHolder;
	}
	
	public void setSelectedIndex(int index){
        selectedIndex = index;
    }
	

	public void bindItem(ViewHolder holder, int position) {
		if(layoutParams == null){
			// The params are built once and shared by all items. With a width of 1080 px, each
			// item is 135 px square with 13 px side margins (135 / 10 in integer division).
			layoutParams = new LinearLayout.LayoutParams(itemSize / 8,itemSize / 8);
			layoutParams.leftMargin = itemSize / 8 /10;
			layoutParams.rightMargin = itemSize / 8 /10;
		}
		
		holder.imageView.setLayoutParams(layoutParams);
		holder.imageView.setImageResource(colors.get(position));
		holder.imageView.setBackgroundResource(AppResources.PluginColor.transparent);
		// 颜色项的tag从10开始编号
		holder.itemView.setTag(position + 10);
		// setSelectedIndex only stores the index. An item shows the new selected state at its next
		// bind.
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
		return colors.size();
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
