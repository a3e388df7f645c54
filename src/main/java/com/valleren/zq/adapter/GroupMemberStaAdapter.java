/*
 * Shows group members as round avatars in a RecyclerView and reports taps to an optional listener.
 * onCreateViewHolder inflates a row and caches its logo view in the holder, and onBindViewHolder
 * loads the small version of the member's logo into it and attaches the click handler. The member
 * list must be non-null whenever the count is asked for or a row is bound.
 */
package com.valleren.zq.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.valleren.core.widget.view.image.CircularImage;
import com.valleren.plugin.im.GroupMember;
import com.valleren.util.ImageLoader;
import com.valleren.util.ImageUrls;
import com.valleren.zq.R;

import java.util.ArrayList;

public class GroupMemberStaAdapter extends RecyclerView.Adapter<GroupMemberStaAdapter.ViewHolder> {
    private LayoutInflater inflater;
    private ArrayList<GroupMember> members;
    private Context context;

    private ItemClickListener itemClickListener;

    public GroupMemberStaAdapter(Context context, ArrayList<GroupMember> members) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.members = members;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing false with the parent gives the row the parent's layout params without attaching
        // it, since the RecyclerView attaches rows itself.
        View v = inflater.inflate(R.layout.item_grop_member_sta, parent, false);
        ViewHolder holder = new ViewHolder(v);
        // The chat_logo view in this layout must be a CircularImage, or the cast throws
        // ClassCastException.
        holder.logoView = (CircularImage) v.findViewById(R.id.chat_logo);
        return holder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        ImageLoader.getInstance().display(context, holder.logoView,
                ImageUrls.getSmallUrl(members.get(position).getLogo()));
        // The listener is read at bind time, so one set after rows are bound reaches only rows
        // bound afterwards.
        if (itemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Checked again because setItemClickListener(null) may run after the row was
                    // bound.
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(holder.itemView, position);
                    }
                }
            });
        }
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public interface ItemClickListener {
        void onItemClick(View v, int position);
    }

    public void setMembers(ArrayList<GroupMember> members) {
        // Only swaps the reference; rows refresh after the caller notifies the adapter.
        this.members = members;
    }

    @Override
    public int getItemCount() {
        return members.size();
    }


    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView logoView;

        public ViewHolder(View itemView) {
            super(itemView);
        }

    }
}
