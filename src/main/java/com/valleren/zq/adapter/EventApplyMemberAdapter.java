/*
 * Lists CloudContact members in item_event_apply_member rows, each with a circular logo and a
 * name. The constructor builds one LayoutInflater, which createItemHolder uses to inflate rows and
 * to cache the logo and name views in the holder. bindMember fills those views. It adds a click
 * handler only if a listener is already set.
 */
package com.valleren.zq.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valleren.core.model.CloudContact;
import com.valleren.core.widget.view.image.CircleImg;
import com.valleren.util.ImageLoader;
import com.valleren.zq.R;

import java.util.ArrayList;

/**
 * 描述:活动成员列表适配器
 */

public class EventApplyMemberAdapter extends RecyclerView.Adapter {

    private Context context;

    private LayoutInflater inflater;

    private ArrayList<CloudContact> members;

    private OnMemberClickListener listener;

    public EventApplyMemberAdapter(Context context, ArrayList<CloudContact> members) {
        // The inflater is built once from the constructor's context and reused for every row.
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.members = members;
    }

    public ViewHolder createItemHolder(ViewGroup parent, int viewType) {
        View addLayout = inflater.inflate(R.layout.item_event_apply_member, parent, false);
        ViewHolder viewHolder = new ViewHolder(addLayout);
        viewHolder.logoView = (CircleImg) addLayout.findViewById(R.id.iv_logo);
        viewHolder.nameView = (TextView) addLayout.findViewById(R.id.tv_name);
        return viewHolder;
    }

    public void bindMember(final ViewHolder holder, final int position) {
        ImageLoader.getInstance().display(context, holder.logoView, members.get(position).getLogo());
        holder.nameView.setText(members.get(position).getName());
        // Rows bound before a listener is set receive no click handler.
        if (listener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reports the position captured when the row was bound.
                    listener.onMemberClick(holder.itemView, position);
                }
            });
        }
    }

    public void setOnMemberClickListener(OnMemberClickListener listener) {
        this.listener = listener;
    }

    /**
     * Only the reference is replaced; the adapter must be notified before the list redraws.
     */
    public void setMembers(ArrayList<CloudContact> members) {
        this.members = members;
    }

    @Override
    public int getItemCount() {
        // A null members list makes this call throw.
        return members.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindMember((ViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        CircleImg logoView;

        TextView nameView;

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    public interface OnMemberClickListener {
        void onMemberClick(View view, int position);
    }
}
