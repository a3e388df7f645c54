/*
 * Binds interest tags as text cells whose background and text color show each Interest's isSelect
 * flag.
 */
package com.valleren.zq.adapter;

import android.content.Context;
import android.widget.TextView;

import com.valleren.core.widget.adapter.SwipeListAdapter;
import com.valleren.core.widget.adapter.ViewHolder;
import com.valleren.zq.R;
import com.valleren.core.model.Interest;

public class InterestAdapter extends SwipeListAdapter {

    public InterestAdapter(Context context) {
        super(context);
        this.context = context;
    }

    public void bindItem(ViewHolder vh, Interest item) {
        TextView tv_title = (TextView) vh.findView(R.id.tv_title);
        tv_title.setText(item.getName());
        // Both branches set background and color, so a recycled cell never keeps the look of the
        // item it showed before.
        if (item.isSelect()) {
            tv_title.setBackgroundResource(R.drawable.bg_interest_select);
            tv_title.setTextColor(context.getResources().getColor(R.color.white));
        } else {
            tv_title.setBackgroundResource(R.drawable.bg_interest_unselect);
            tv_title.setTextColor(context.getResources().getColor(R.color.blackzi));
        }
    }

    @Override
    public void bindItemView(ViewHolder vh, Object item) {
        bindItem(vh, (Interest) item);
    }

    @Override
    public int getItemLayoutId() {
        return R.layout.item_interest_select;
    }

}
