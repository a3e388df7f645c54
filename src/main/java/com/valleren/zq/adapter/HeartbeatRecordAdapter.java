/*
 * Binds heartbeat records in one of two directions fixed at construction. viewType 1 shows the
 * sender profile (fromprofile); any other value shows the receiver profile (toprofile).
 * getItemLayoutId picks the matching layout. Each row shows avatar, name, time and operation
 * count, plus a day header shown only when the row's day differs from the previous row's.
 */
package com.valleren.zq.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.valleren.core.widget.adapter.SwipeListAdapter;
import com.valleren.core.widget.adapter.ViewHolder;
import com.valleren.core.widget.view.image.CircleImg;
import com.valleren.util.DateUtil;
import com.valleren.util.ImageLoader;
import com.valleren.zq.R;
import com.valleren.zq.model.HeartbeatRecordModel;

public class HeartbeatRecordAdapter extends SwipeListAdapter {
    /**
     * Replaced by the constructor argument; only the value 1 is tested, and anything else selects
     * the other direction.
     */
    private int viewType = 1;

    public HeartbeatRecordAdapter(Context context,int viewType) {
        super(context);
        this.viewType=viewType;
    }

    public void bindItem(ViewHolder vh, HeartbeatRecordModel item) {
        TextView tmpView = (TextView) vh.findView(R.id.tv_divline_time);
        TextView flagView = (TextView) vh.findView(R.id.tv_flag);
        CircleImg logo = (CircleImg) vh.findView(R.id.logo_click);
        TextView tv_name = (TextView) vh.findView(R.id.tv_name);
        TextView tv_count_des = (TextView) vh.findView(R.id.tv_count_des);
        TextView tv_time = (TextView) vh.findView(R.id.tv_time);
        // The flag view is hidden on every row.
        flagView.setVisibility(View.GONE);
        if (viewType==1){ //查看心动对象
            // When the chosen profile is null, avatar, name, time and count are all left unset for
            // this row.
            if (item.getFromprofile() != null) {
                ImageLoader.getInstance().display(context, logo, item.getFromprofile().getLogo());
                tv_name.setText(item.getFromprofile().getName() + "");
                tv_time.setText(DateUtil.formatTime(item.getAddTime()));
                // Appending "" makes a String, so setText takes the count as text rather than as a
                // resource id.
                tv_count_des.setText(item.getOpTimes()+"");
            }
        }else{ //查看自己的心动列表
            if (item.getToprofile() != null) {
                ImageLoader.getInstance().display(context, logo, item.getToprofile().getLogo());
                tv_name.setText(item.getToprofile().getName() + "");
                tv_time.setText(DateUtil.formatTime(item.getAddTime()));
                tv_count_des.setText(item.getOpTimes()+"");
            }
        }

        // The header rule is the same as for visitor rows. The first row always shows its date.
        // Later rows hide it when the day index equals the previous item's; for example, days 100
        // and 100 hide it, while 100 and 99 show it.
        if (getPosition() == 0) {
            tmpView.setText(DateUtil.formatDate(item.getAddTime()));
            tmpView.setVisibility(View.VISIBLE);
        } else {
            long productEndTime = item.getAddTime();
            int endTimeDay = DateUtil.getDayIndex(productEndTime);
            int lastTimeDay = DateUtil
                    .getDayIndex(((HeartbeatRecordModel) items.get(getPosition() - 1)).getAddTime());
            tmpView.setText(DateUtil.formatDate(productEndTime));
            tmpView.setVisibility(View.VISIBLE);
            if (endTimeDay - lastTimeDay == 0) {
                tmpView.setVisibility(View.GONE);
            }

        }

    }

    @Override
    public void bindItemView(ViewHolder vh, Object item) {
        bindItem(vh, (HeartbeatRecordModel) item);
    }

    @Override
    public int getItemLayoutId() {
        // The layout depends only on viewType, so one adapter never mixes the two row layouts.
        return viewType==1?R.layout.item_heart_beat_feeling_to_me:R.layout.item_heart_beat_feeling_to_other;
    }

}
