/*
 * Lists GroupModel groups in item_find_recommend_group_view rows. Each title is type_b in a fixed
 * colour followed directly by the group name. The logo URL is resolved against the current server
 * domain before GroupIconLoader draws the icon. The content line shows the online count and the
 * member count. If a listener is set before binding, a tap reports the view, the position and the
 * group.
 */
package com.valleren.zq.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valleren.core.config.ServerConfig;
import com.valleren.core.widget.view.image.RoundRectImage;
import com.valleren.plugin.util.GroupIconLoader;
import com.valleren.util.ImageUrls;
import com.valleren.zq.R;
import com.valleren.zq.model.GroupModel;

import java.util.ArrayList;

/**
 * 描述:群组列表适配器
 */

public class FindRecommendAdapter extends RecyclerView.Adapter {

    private Context context;

    private LayoutInflater inflater;

    private ArrayList<GroupModel> groups;

    private OnGroupClickListener listener;

    public FindRecommendAdapter(Context context, ArrayList<GroupModel> groups) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.groups = groups;
    }

    public ViewHolder createItemHolder(ViewGroup parent, int viewType) {
        View addLayout = inflater.inflate(R.layout.item_find_recommend_group_view, parent, false);
        ViewHolder viewHolder = new ViewHolder(addLayout);
        viewHolder.titleView = (TextView) addLayout.findViewById(R.id.title);
        viewHolder.contentView = (TextView) addLayout.findViewById(R.id.contentView);
        viewHolder.logoView = (RoundRectImage) addLayout.findViewById(R.id.logoView);
        return viewHolder;
    }

    public void bindGroup(final ViewHolder holder, final int position) {
        GroupModel modelr = groups.get(position);
        String name = modelr.getName();
        SpannableStringBuilder builder = new SpannableStringBuilder();
        String type_b = modelr.getType_b();
        // type_b must be non-null, because type_b.length() is used for the span range.
        SpannableString typeFormat = new SpannableString(type_b);
        // The span covers all of type_b; for example, a three-character type_b is coloured from
        // index 0 to 3.
        typeFormat.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.public_txt_color_222222)),
                0, type_b.length(), Spannable
                        .SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.append(typeFormat);
        // This SpannableString and its span are zero length, so nothing is added and the name
        // follows type_b directly.
        SpannableString start = new SpannableString("");
        start.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.public_txt_color_222222)), 0,
                "".length(), Spannable
                        .SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.append(start);
        builder.append(name);
        holder.titleView.setText(builder);
        // A relative logo path is resolved against ServerConfig.currentDomain; the icon is then
        // chosen from the privacy setting and the group type.
        GroupIconLoader.loadGroupImage(context,
                ImageUrls.resolveUrl(modelr.getLogo(), ServerConfig.currentDomain),
                modelr.getPrivacy(), modelr.getType(), holder.logoView);
        // For example, 12 online out of 300 members shows "12/300".
        holder.contentView.setText(modelr.getOnlineCount() + "/" + modelr.getMemberCount());
        if (listener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The group is read from the list at click time, using the position captured
                    // at bind.
                    listener.onGroupClick(holder.itemView, position, groups.get(position));
                }
            });
        }
    }

    public void setOnGroupClickListener(OnGroupClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // A null groups list makes this call throw.
        return groups.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindGroup((ViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        RoundRectImage logoView;

        TextView titleView;

        TextView contentView;

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    public interface OnGroupClickListener {
        void onGroupClick(View view, int position, GroupModel groupModel);
    }
}
