/*
 * Shows GroupReportMember entries as round avatars in a RecyclerView, each row loading the small
 * version of the logo of the group member the entry wraps. onCreateViewHolder inflates the row and
 * caches its logo view, and onBindViewHolder loads the image and attaches a click handler when a
 * listener is set. The list must be non-null whenever the count is asked for or a row is bound.
 */
package com.valleren.zq.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.valleren.core.widget.view.image.CircularImage;
import com.valleren.util.ImageLoader;
import com.valleren.util.ImageUrls;
import com.valleren.zq.R;
import com.valleren.zq.model.GroupReportMember;

import java.util.ArrayList;

public class GroupReportMemberAdapter extends RecyclerView.Adapter<GroupReportMemberAdapter.ViewHolder> {
    private LayoutInflater inflater;
    private ArrayList<GroupReportMember> members;
    private Context context;
    private ItemClickListener itemClickListener;

    public GroupReportMemberAdapter(Context context, ArrayList<GroupReportMember> members) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.members = members;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.item_grop_report_member, parent, false);
        ViewHolder holder = new ViewHolder(v);
        // The chat_logo view in this layout must be a CircularImage, or the cast throws
        // ClassCastException.
        holder.logoView = (CircularImage) v.findViewById(R.id.chat_logo);
        return holder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        ImageLoader.getInstance().display(context, holder.logoView,
                ImageUrls.getSmallUrl(members.get(position).getGroupMember().getLogo()));
        if (itemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reports the position captured when the row was bound, not a later adapter
                    // position.
                    itemClickListener.onItemClick(holder.itemView, position);
                }
            });
        }

    }

    public void setMembers(ArrayList<GroupReportMember> members) {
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

    public interface ItemClickListener {
        void onItemClick(View v, int position);
    }
}
