/*
 * Shows one round logo per CloudContact, loading each logo URL through ImageLoader. The list is
 * held by reference, so the caller's changes appear after a notify call. Taps go to an
 * OnItemClickListener with the position the row was bound at.
 */
package com.valleren.zq.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valleren.core.model.CloudContact;
import com.valleren.core.widget.view.image.CircleImg;
import com.valleren.util.ImageLoader;
import com.valleren.zq.R;

import java.util.ArrayList;

public class QJInfoRemoveSelectAdapter extends RecyclerView.Adapter {
	
	private Context context;
	private ArrayList<CloudContact> logos;
	private LayoutInflater inflater;
	
	/**
	 * Checked at bind time; a click handler is attached only when this is non-null.
	 */
	private OnItemClickListener itemClickListener;
	
	public QJInfoRemoveSelectAdapter (Context context, ArrayList<CloudContact> logos) {
		inflater = LayoutInflater.from(context);
		this.context = context;
		this.logos = logos;
	}
	
	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View viewItem = inflater.inflate(R.layout.item_qj_info_remove_select_logo, parent, false);
		ViewHolder vh = new ViewHolder(viewItem);
		// The logo view is looked up once here and reused on every bind of this holder.
		vh.logo = (CircleImg) viewItem.findViewById(R.id.logo);
		return vh;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
		final ViewHolder vh = (ViewHolder) holder;
		String logoUrl = logos.get(position).getLogo();
		ImageLoader.getInstance().display(context, vh.logo, logoUrl);
		// The handler captures the position from this bind, so it reports that value until the row
		// is bound again.
		if (itemClickListener != null) {
			vh.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					itemClickListener.onItemClick(vh.itemView, position);
				}
			});
		}
	}

	@Override
	public int getItemCount() {
		return logos.size();
	}
	
	public static class ViewHolder extends RecyclerView.ViewHolder {

		CircleImg logo;

		public ViewHolder(View itemView) {
			super(itemView);
		}
	}
	
	public interface OnItemClickListener {
		
		void onItemClick(View view, int position);
	}
}
