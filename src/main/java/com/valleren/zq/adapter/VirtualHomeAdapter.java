/*
 * Shows each virtual home as a row with its logo, its creator's avatar, its name, guest and fan
 * counts, and a preview and time of the last chat message. bindItemView casts the item, and
 * bindHome fills every field from the VirtualHomeInfo. The preview and the time are both derived
 * from the last chat record.
 */
package com.valleren.zq.adapter;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.valleren.core.widget.adapter.SwipeListAdapter;
import com.valleren.core.widget.adapter.ViewHolder;
import com.valleren.core.widget.view.image.CircleImg;
import com.valleren.util.ImageLoader;
import com.valleren.zq.R;
import com.valleren.zq.model.VirtualHomeInfo;

/**
 * 虚拟家园列表适配器
 */
public class VirtualHomeAdapter extends SwipeListAdapter {

    public VirtualHomeAdapter(Context context) {
        super(context);
        this.context = context;
    }

    public void bindHome(ViewHolder holder, VirtualHomeInfo virtualHome) {
        ImageView iv_head = (ImageView) holder.findView(R.id.iv_head);
        CircleImg iv_create_logo = (CircleImg) holder.findView(R.id.iv_create_logo);
        TextView tv_name = (TextView) holder.findView(R.id.tv_name);
        TextView tv_cg_num = (TextView) holder.findView(R.id.tv_cg_num);
        TextView tv_cm_num = (TextView) holder.findView(R.id.tv_cm_num);
        TextView tv_des = (TextView) holder.findView(R.id.tv_des);
        TextView time = (TextView) holder.findView(R.id.time);
        TextView tv_attention = (TextView) holder.findView(R.id.tv_attention);

        // The home's logo URL is passed directly, without a size variant from ImageUrls.
        ImageLoader.getInstance().display(context, iv_head, virtualHome.getLogo());
        ImageLoader.getInstance().display(context, iv_create_logo, virtualHome.getCreator().getLogo());
        tv_name.setText(virtualHome.getName());
        // The preview and the time are both computed from the result of getLastChatRecord.
        tv_des.setText(virtualHome.getLastImMsg(virtualHome.getLastChatRecord()));
        // Each count gets a prefix: a guest count of 12 shows "董:12" and a fan count of 40 shows
        // "粉:40".
        tv_cg_num.setText("董:" + virtualHome.getGuestNum());
        tv_cm_num.setText("粉:" + virtualHome.getFansNum());
        time.setText(virtualHome.getLastImDateStr(virtualHome.getLastChatRecord()));
    }

    @Override
    public int getItemLayoutId() {
        return R.layout.item_qc_recommend_home_list;
    }

    @Override
    public void bindItemView(ViewHolder holder, Object object) {
        VirtualHomeInfo virtualHome = (VirtualHomeInfo) object;
        bindHome(holder, virtualHome);

    }
}
