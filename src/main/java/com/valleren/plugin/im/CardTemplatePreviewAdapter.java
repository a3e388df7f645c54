/*
 * Binds group card templates to RecyclerView rows that show each template's description on a
 * background chosen by its type, and passes row taps with the row's position to an optional
 * listener.
 */
package com.valleren.plugin.im;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valleren.plugin.AppResources;
import com.valleren.util.StringUtil;

import java.util.ArrayList;

public class CardTemplatePreviewAdapter extends RecyclerView.Adapter<CardTemplatePreviewAdapter.ViewHolder>{

	private Context context;
	private ArrayList<GroupCardTemplate> templates;
	private LayoutInflater inflater;
	private OnItemClickListener listener;

	public CardTemplatePreviewAdapter(Context context, ArrayList<GroupCardTemplate> templates){
		this.inflater = LayoutInflater.from(context);
		this.context = context;
		this.templates = templates;
	}

	/**
	 * Inflates with the parent for layout params without attaching; the text view is looked up
	 * once and cached in the holder.
	 */
	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType){
		View view = inflater.inflate(AppResources.LayoutIds.item_card_template_preview, parent, false);
		ViewHolder holder = new ViewHolder(view);
		holder.contentView = (TextView) view.findViewById(AppResources.PluginId.tv_content);
		return holder;
	}

	@Override
	public void onBindViewHolder(final ViewHolder holder, final int position){
		// An empty description shows a placeholder prompt instead.
		if(StringUtil.isNotEmpty(templates.get(position).getDesc())){
			holder.contentView.setText(templates.get(position).getDesc());
		} else {
			holder.contentView.setText("请输入");
		}
		
		// Type 1 gets the custom background; any other type gets the fixed one.
		if(templates.get(position).getType() == 1){
			holder.contentView.setBackgroundResource(AppResources.KeyWordPicIds.template_custom_bg);
		} else {
			holder.contentView.setBackgroundResource(AppResources.KeyWordPicIds.template_fixed_bg);
		}
		// The click handler is attached only while binding, so a listener set later reaches rows
		// only after they are rebound; the position reported is the one captured at bind time.
		if(listener != null){
			holder.itemView.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View arg0){
						listener.onItemClick(holder.itemView, position);
					}
				});
		}
	}

	@Override
	public int getItemCount(){
		return templates.size();
	}

	public void setOnItemClickListener(OnItemClickListener listener){
		this.listener = listener;
	}

	/**
	 * Replaces the list without notifying the adapter, so the caller must trigger a refresh.
	 */
	public void setTemplates(ArrayList<GroupCardTemplate> list){
		this.templates = list;
	}

	public static class ViewHolder extends RecyclerView.ViewHolder{
		TextView contentView;

		public ViewHolder(View itemView){
			super(itemView);
		}
	}

	public interface OnItemClickListener{
		void onItemClick(View view, int position);
	}

}
