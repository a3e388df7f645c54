/*
 * Lists members as an avatar and a name, both read from each member's profile summary. Profile ids
 * -1 and -2 mark special entries that show local drawables instead of a remote logo; their names
 * still come from the profile. Taps go to the listener given to setItemClickListener, with the
 * bound position.
 */
package com.valleren.zq.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valleren.core.widget.view.image.CircleImg;
import com.valleren.util.ImageLoader;
import com.valleren.zq.R;
import com.valleren.zq.model.VirtualHomeMember;

import java.util.ArrayList;

public class QJInformationPersonAdapter extends RecyclerView.Adapter {
	
	private Context context;
	private ArrayList<VirtualHomeMember> members;
	private LayoutInflater inflater;
	
	private OnItemClickListener itemClickListener;
	
	public QJInformationPersonAdapter (Context context, ArrayList<VirtualHomeMember> members) {
		inflater = LayoutInflater.from(context);
		this.context = context;
		this.members = members;
	}
	
	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View viewItem = inflater.inflate(R.layout.item_qj_information_person, parent, false);
		ViewHolder vh = new ViewHolder(viewItem);
		vh.logo = (CircleImg) viewItem.findViewById(R.id.logo);
		vh.nameText = (TextView) viewItem.findViewById(R.id.tv_name);
		return vh;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
		final ViewHolder vh = (ViewHolder) holder;
		// Every member must have a non-null profile summary, since it is read without a check. Id
		// -1 shows the icon_qj_info_invent drawable and -2 the icon_qj_info_remove drawable; any
		// other id loads the profile logo URL.
		if (members.get(position).getProfileSimple().getId() == -1) {
			ImageLoader.getInstance().displayResource(context, vh.logo, R.drawable.icon_qj_info_invent);
		} else if (members.get(position).getProfileSimple().getId() == -2)  {
			ImageLoader.getInstance().displayResource(context, vh.logo, R.drawable.icon_qj_info_remove);
		} else {
			ImageLoader.getInstance().display(context, vh.logo, members.get(position).getProfileSimple().getLogo());
		}
		vh.nameText.setText(members.get(position).getProfileSimple().getName());
		// The handler is attached only if a listener is set when the row binds. A listener set
		// later reaches rows as they are rebound.
		if (itemClickListener != null) {
			vh.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Reports the position captured at this bind.
					itemClickListener.onItemClick(vh.itemView, position);
				}
			});
		}
	}
	
	public void setItemClickListener(OnItemClickListener l) {
		this.itemClickListener = l;
	}

	@Override
	public int getItemCount() {
		return members.size();
	}
	
	public static class ViewHolder extends RecyclerView.ViewHolder {

		CircleImg logo;
		TextView nameText;

		public ViewHolder(View itemView) {
			super(itemView);
		}
	}
	
	public interface OnItemClickListener {
		
		void onItemClick(View view, int position);
	}
}
