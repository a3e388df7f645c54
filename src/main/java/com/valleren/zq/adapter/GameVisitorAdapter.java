/*
 * Binds visitor rows with avatar, name and time of day, plus a date header shown only on the first
 * row of each day. Each row's header depends on the item before it in items, reached through
 * getPosition(). The list therefore has to be ordered by time so that rows of the same day sit
 * next to each other.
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
import com.valleren.zq.model.GameVisitor;

public class GameVisitorAdapter extends SwipeListAdapter {
    public GameVisitorAdapter(Context context) {
        super(context);
    }

    public void bindItem(ViewHolder vh, GameVisitor item) {

        TextView tmpView = (TextView) vh.findView(R.id.tv_divline_time);
        CircleImg logo = (CircleImg) vh.findView(R.id.logo_click);
        TextView tv_name = (TextView) vh.findView(R.id.tv_name);
        TextView tv_time = (TextView) vh.findView(R.id.tv_time);
        ImageLoader.getInstance().display(context, logo, item.getAccount_profile().getLogo());
        tv_name.setText(item.getAccount_profile().getName());
        tv_time.setText(DateUtil.formatTime(item.getAddTime()));
        // The first row always shows its date header, because there is no earlier row to compare
        // with.
        if (getPosition() == 0) {
            tmpView.setText(DateUtil.formatDate(item.getAddTime()));
            tmpView.setVisibility(View.VISIBLE);
        } else {
            long productEndTime = item.getAddTime();
            int endTimeDay = DateUtil.getDayIndex(productEndTime);
            int lastTimeDay = DateUtil
                    .getDayIndex(((GameVisitor) items.get(getPosition() - 1)).getAddTime());
            tmpView.setText(DateUtil.formatDate(productEndTime));
            tmpView.setVisibility(View.VISIBLE);
            // The header is hidden only when the day index matches the previous row's. For
            // example, days 100 and 100 give 0 and the header is hidden; days 100 and 99 give 1
            // and it stays visible.
            if (endTimeDay - lastTimeDay == 0) {
                tmpView.setVisibility(View.GONE);
            }

        }

    }

    @Override
    public void bindItemView(ViewHolder vh, Object item) {
        bindItem(vh, (GameVisitor) item);
    }

    @Override
    public int getItemLayoutId() {
        return R.layout.item_heart_beat_visitor_list;
    }

}
