/*
 * RecyclerView adapter for the guest members shown on a recommended home, with an avatar and a
 * name per row. onCreateViewHolder and onBindViewHolder hand off to createHolder and bindHolder.
 * The ViewHolder caches the two views that are looked up once when the row is created. Clicks are
 * reported only if a listener was set before the row was bound.
 */
package com.valleren.zq.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valleren.zq.R;
import com.valleren.zq.model.VirtualHomeMember;
import com.valleren.zq.view.CircularLogoImage;

import java.util.ArrayList;

public class QJRecommendHomeGuestAdapter extends RecyclerView.Adapter {


    private OnItemClickListener listener;
    private Context context;
    private LayoutInflater inflater;
    /**
     * This is the caller's list held by reference, so the caller's changes show up after a notify
     * call.
     */
    private ArrayList<VirtualHomeMember> members;

    public QJRecommendHomeGuestAdapter(Context context, ArrayList<VirtualHomeMember> members) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.members = members;
    }

    public QJRecommendHomeGuestAdapter.ViewHolder createHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.item_qj_recommend_home_guest, parent, false);
        ViewHolder holder = new ViewHolder(itemView);
        // Views are looked up once here and kept on the holder, so bindHolder does no further
        // lookups.
        holder.logo = (CircularLogoImage) itemView.findViewById(R.id.logo);
        holder.nameText = (TextView) itemView.findViewById(R.id.tv_name);
        return holder;
    }

    public void bindHolder(final ViewHolder holder, final int position) {
        // A title of exactly "1" passes 0 to setLogo, and any other title passes -1.
        holder.logo.setLogo(context, members.get(position).getProfileSimple().getLogo(), members.get(position).getTitle().equals("1") ? 0 : -1);
        holder.nameText.setText(members.get(position).getProfileSimple().getName());
        // The listener is read at bind time, so one set later only reaches rows bound after that.
        if (listener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reports the position captured at bind time, together with the row view.
                    listener.onItemClick(holder.itemView, position);
                }
            });
        }
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return members.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        bindHolder((QJRecommendHomeGuestAdapter.ViewHolder) holder, i);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createHolder(viewGroup, i);
    }

    /**
     * Holds the avatar and name views that createHolder fills in.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        CircularLogoImage logo;
        TextView nameText;

        public ViewHolder(View rootView) {
            super(rootView);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
