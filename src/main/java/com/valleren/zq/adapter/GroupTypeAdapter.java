/*
 * Shows group categories as rows of an icon and a name: bindItemView casts each item to GroupType,
 * and bindGroupType fills the row laid out by item_find_classify.
 */
package com.valleren.zq.adapter;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.valleren.core.widget.adapter.SwipeListAdapter;
import com.valleren.core.widget.adapter.ViewHolder;
import com.valleren.zq.R;
import com.valleren.zq.model.GroupType;

public class GroupTypeAdapter extends SwipeListAdapter {


    public GroupTypeAdapter(Context context) {
        super(context);
        this.context = context;
    }

    public void bindGroupType(ViewHolder holder, GroupType groupType) {

        ImageView iconIv = (ImageView) holder.getView(R.id.iv_icon);
        TextView nameTv = (TextView) holder.getView(R.id.tv_title);

        nameTv.setText(groupType.getName());
        // getLocalIcon must return a drawable resource id, because it is passed to
        // setImageResource.
        iconIv.setImageResource(groupType.getLocalIcon());
    }

    @Override
    public int getItemLayoutId() {
        return R.layout.item_find_classify;
    }

    @Override
    public void bindItemView(ViewHolder holder, Object model) {
        bindGroupType(holder, (GroupType)model);
    }


}
