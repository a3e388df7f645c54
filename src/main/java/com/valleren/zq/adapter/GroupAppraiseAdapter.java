/*
 * Shows SimpleProfile avatars in a RecyclerView. Each row loads the profile logo into a circular
 * image, after resolving the URL against the current server domain. A tap on the avatar reports
 * the profile's aid to the listener, if one is present. getItemCount reports zero while profiles
 * is null, and binding reads profiles by adapter position.
 */
package com.valleren.zq.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valleren.core.config.ServerConfig;
import com.valleren.core.widget.view.image.CircleImg;
import com.valleren.util.ImageLoader;
import com.valleren.util.ImageUrls;
import com.valleren.zq.R;
import com.valleren.zq.model.SimpleProfile;

import java.util.List;

public class GroupAppraiseAdapter extends RecyclerView.Adapter {

    private Activity activity;

    private List<SimpleProfile> profiles;

    private OnProfileClickListener listener;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createAppraiseViewHolder(parent, viewType);
    }

    public AppraiseViewHolder createAppraiseViewHolder(ViewGroup parent, int viewType){
        final View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_personal_appraise_layout, parent, false);
        return new AppraiseViewHolder(itemView);
    }

    public void bindViewHolder(AppraiseViewHolder viewHolder, int position) {
        final SimpleProfile profile = profiles.get(position);

        // The logo value is resolved against ServerConfig.currentDomain before it is loaded, and
        // the activity field is the context given to the loader.
        ImageLoader.getInstance().display(activity, viewHolder.avatar, ImageUrls.resolveUrl(profile.getLogo(), ServerConfig.currentDomain));

        // The listener is replaced on each bind, so a recycled holder reports the aid of the
        // profile now at this position. With no listener set, the tap does nothing.
        viewHolder.avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener!=null){
                    listener.onItemClick(v,profile.getAid());
                }
            }
        });

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The cast holds because onCreateViewHolder only creates AppraiseViewHolder.
        AppraiseViewHolder holder = (AppraiseViewHolder) viewHolder;
        bindViewHolder(holder,position);
    }

    @Override
    public int getItemCount() {
        return profiles==null?0:profiles.size();
    }

    class AppraiseViewHolder extends RecyclerView.ViewHolder {

        CircleImg avatar;

        public AppraiseViewHolder(View itemView) {
            super(itemView);

            this.avatar = (CircleImg) itemView.findViewById(R.id.iv_image);
        }
    }

    public interface OnProfileClickListener {
        void onItemClick(View view, long aid);
    }
}
