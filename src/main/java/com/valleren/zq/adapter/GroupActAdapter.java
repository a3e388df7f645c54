/*
 * Shows a list of Vote items in a RecyclerView. Each row shows the vote detail's title, a status
 * label chosen by comparing its end time with the current clock, and a fixed icon. The list comes
 * from setVotes and the tap handler from setOnVoteClickListener, and getItemCount reports zero
 * until a list is set. onCreateViewHolder and onBindViewHolder only pass work to typed helpers.
 * onBindViewHolder casts every holder to VoteViewHolder, which holds because creation makes
 * nothing else. A tap on the icon reports the vote detail's id to the listener, if one is
 * registered.
 */
package com.valleren.zq.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valleren.core.widget.view.image.RoundRectImage;
import com.valleren.zq.R;
import com.valleren.zq.model.Vote;

import java.util.List;

public class GroupActAdapter extends RecyclerView.Adapter {

    private List<Vote> votes;

    private OnVoteClickListener listener;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createVoteViewHolder(parent, viewType);
    }

    public VoteViewHolder createVoteViewHolder(ViewGroup parent, int viewType){
        final View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_dynamic_layout, parent, false);
        return new VoteViewHolder(itemView);
    }

    public void bindViewHolder(VoteViewHolder viewHolder, int position) {
        final Vote.VoteDetail voteDetail = votes.get(position).getVoteDetail();
        viewHolder.setDesc(voteDetail.getTitle());
        // Status is computed only when the row is bound, so a row does not switch from the first
        // label to the second until it is bound again. Example: an end time 5000 units ahead of
        // the clock gives remainTime 5000 > 0, so isVoting is true and the first label shows.
        long remainTime = voteDetail.getEndTime() - System.currentTimeMillis();
        boolean isVoting = remainTime > 0;

        viewHolder.setStatus(isVoting ? "进行中" : "已结束");

        viewHolder.image.setImageResource(R.drawable.icon_vote_in_im);
        // A new click listener is set on each bind. A recycled holder therefore reports the id of
        // the vote it currently shows, not the one it showed before.
        viewHolder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener!=null){
                    listener.onItemClick(v,voteDetail.getId());
                }
            }
        });
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The cast holds because onCreateViewHolder only ever returns VoteViewHolder instances.
        VoteViewHolder holder = (VoteViewHolder) viewHolder;
        bindViewHolder(holder,position);
    }

    public void setVotes(List<Vote> votes) {
        this.votes = votes;
    }

    public void setOnVoteClickListener(OnVoteClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return votes==null?0:votes.size();
    }

    class VoteViewHolder extends RecyclerView.ViewHolder {
        RoundRectImage image;
        TextView status;
        TextView desc;

        public VoteViewHolder(View itemView) {
            super(itemView);
            this.image = (RoundRectImage) itemView.findViewById(R.id.iv_image);
            this.status = (TextView) itemView.findViewById(R.id.tv_status);
            this.desc = (TextView) itemView.findViewById(R.id.tv_desc);
        }

        public void setStatus(String s) {
            // If the inflated layout has no view with this id, the field is null and the setter
            // does nothing.
            if (status != null) {
                status.setVisibility(View.VISIBLE);
                status.setText(s);
            }
        }

        public void setDesc(String s) {
            if (desc != null) {
                desc.setVisibility(View.VISIBLE);
                desc.setText(s);
            }
        }
    }

    public interface OnVoteClickListener {
        void onItemClick(View view, long voteId);
    }
}
