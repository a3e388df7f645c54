/*
 * Displays CommonGroup entries in item_dynamic_layout rows for a RecyclerView. onCreateViewHolder
 * and onBindViewHolder hand off to createItemHolder and bindGroupItem. The holder looks up its
 * views once, and its setters make a view visible before setting its text. bindGroupItem loads the
 * group icon, builds the description label and adds a join-time line when one exists. Tapping the
 * logo opens the group settings screen for that group's id and type.
 */
package com.valleren.zq.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valleren.core.widget.view.image.RoundRectImage;
import com.valleren.plugin.util.GroupIconLoader;
import com.valleren.util.DateUtil;
import com.valleren.zq.R;
import com.valleren.zq.api.ActivityNavigator;
import com.valleren.zq.api.LabelFactory;
import com.valleren.zq.model.CommonGroup;

import java.util.List;

/**
 * 描述:同姓群/共同群/乡友群
 */

public class CommonGroupAdapter extends RecyclerView.Adapter {

    private Activity activity;

    /**
     * The list is read by position at bind time and again on each click.
     */
    private List<CommonGroup> groups;

    public CommonGroupAdapter(Activity activity, List<CommonGroup> groups) {
        this.activity = activity;
        this.groups = groups;
    }

    public CommonGroupViewHolder createItemHolder(ViewGroup

                                                          parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_dynamic_layout, parent,
                false);
        return new CommonGroupViewHolder(v);
    }

    public void bindGroupItem(CommonGroupViewHolder holder, final int position) {
        // A new listener is set on every bind, so a recycled holder always opens the group it
        // currently shows.
        holder.logoView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ActivityNavigator.startIMGroupSetting(activity, groups.get(position)
                        .getId(), groups.get(position).getType());
            }
        });
        CommonGroup group = groups.get(position);
        // GroupIconLoader picks the icon from the logo, the privacy setting and the group type.
        GroupIconLoader.loadGroupImage(activity, group.getLogo(), groups.get(position).getPrivacy(), group.getType(), holder.logoView);
        // Keeps the type-and-name label to a single line.
        holder.descView.setMaxLines(1);
        holder.setDesc(LabelFactory.buildTwoPartLabel(activity, group.getType_b(), group.getName(), false).toString());
        // A join time of zero means none is known, so the time line is not set for that row.
        if (groups.get(position).getJoinTime() != 0) {
            holder.setTime(String.format(activity.getString(R.string.text_join_time), DateUtil.formatDate(groups.get(position).getJoinTime())));
        }
    }

    @Override
    public int getItemCount() {
        // A null list is treated as an empty list.
        return groups == null ? 0 : groups.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindGroupItem((CommonGroupViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    /**
     * The setters check for null, so a layout that lacks one of these views does not fail to bind.
     */
    class CommonGroupViewHolder extends RecyclerView.ViewHolder {
        RoundRectImage logoView;
        TextView statusView;
        TextView descView;
        TextView timeView;

        public CommonGroupViewHolder(View itemView) {
            super(itemView);
            logoView = (RoundRectImage) itemView.findViewById(R.id.iv_image);
            statusView = (TextView) itemView.findViewById(R.id.tv_status);
            descView = (TextView) itemView.findViewById(R.id.tv_desc);
            timeView = (TextView) itemView.findViewById(R.id.tv_time);
        }

        public void setDesc(String desc) {
            if (descView != null) {
                descView.setVisibility(View.VISIBLE);
                descView.setText(desc);
            }
        }

        public void setTime(String time) {
            if (timeView != null) {
                timeView.setVisibility(View.VISIBLE);
                timeView.setText(time);
            }
        }
    }
}
