/*
 * Displays each GroupMember's logo as a 40dp circular image inside a RelativeLayout built in code.
 * createItemHolder builds the views without inflating a layout and stores the image in the holder.
 * bindMemberLogo loads the logo with ImageLoader. If a click listener is set before binding,
 * tapping an item reports its view and position.
 */
package com.valleren.zq.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.valleren.core.widget.view.image.CircleImg;
import com.valleren.plugin.im.GroupMember;
import com.valleren.util.DensityUtil;
import com.valleren.util.ImageLoader;

import java.util.ArrayList;

/**
 * 描述:成员头像列表适配器
 */

public class DetailMemberLogoAdapter extends RecyclerView.Adapter {

    private Context context;

    private ArrayList<GroupMember> members;

    private OnLogoClickListener listener;

    public DetailMemberLogoAdapter(Context context, ArrayList<GroupMember> members) {
        this.context = context;
        this.members = members;
    }

    /**
     * The wrapper uses wrap_content with 15dp of right padding, which leaves space between
     * neighbouring logos.
     */
    public ViewHolder createItemHolder(ViewGroup parent, int viewType) {
        RelativeLayout logoLayout = new RelativeLayout(context);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup
                .LayoutParams.WRAP_CONTENT);
        logoLayout.setPadding(0, 0, DensityUtil.dip2px(context, 15), 0);
        logoLayout.setLayoutParams(params);
        ViewHolder viewHolder = new ViewHolder(logoLayout);
        RelativeLayout.LayoutParams logoParams = new RelativeLayout
                .LayoutParams(DensityUtil.dip2px(context, 40), DensityUtil.dip2px(context, 40));
        viewHolder.logoView = new CircleImg(context);
        viewHolder.logoView.setLayoutParams(logoParams);
        // Center crop fills the circle without distorting the image.
        viewHolder.logoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        logoLayout.addView(viewHolder.logoView);
        return viewHolder;
    }

    public void bindMemberLogo(final ViewHolder holder, final int position) {
        ImageLoader.getInstance().display(context, holder.logoView, members.get(position).getLogo());
        // The click listener is attached only when one is already set at bind time. A listener set
        // later reaches only rows bound after that.
        if (listener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onLogoClick(holder.itemView, position);
                }
            });
        }
    }

    public void setOnItemClickListener(OnLogoClickListener listener) {
        this.listener = listener;
    }

    /**
     * Only the reference is replaced; RecyclerView redraws once the adapter is notified of the
     * change.
     */
    public void setMembers(ArrayList<GroupMember> members) {
        this.members = members;
    }

    @Override
    public int getItemCount() {
        // A null members list makes this call throw.
        return members.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindMemberLogo((ViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    /**
     * logoView is filled in by createItemHolder rather than by this constructor.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        CircleImg logoView;

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    public interface OnLogoClickListener {
        void onLogoClick(View view, int position);
    }
}
