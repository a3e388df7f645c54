/*
 * Shows plain string titles with a single selection mark. A row gets the mark when the base
 * adapter's getPosition matches selectedPosition, which the owner sets through
 * setSelectedPosition.
 */
package com.valleren.zq.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valleren.core.widget.adapter.SwipeListAdapter;
import com.valleren.core.widget.adapter.ViewHolder;
import com.valleren.zq.R;

/**
 * 单选标题列表适配器
 */
public class SingleSelectTitleAdapter extends SwipeListAdapter {
    /**
     * Starts at -1 so no row is marked until a position is set.
     */
    private int selectedPosition = -1;
    public SingleSelectTitleAdapter(Context context) {
        super(context);
        this.context = context;
    }

    public void bindTitle(ViewHolder holder, String title) {

        TextView titleTv = (TextView) holder.findView(R.id.title);
        ImageView isSelectIv = (ImageView) holder.findView(R.id.iv_select);

        titleTv.setText(title);

        int position = getPosition();
        if (position == selectedPosition) {
            isSelectIv.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the mark's space, so titles don't shift when the selection moves.
            isSelectIv.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public int getItemLayoutId() {
        return R.layout.item_select_auth_feed_title_view;
    }

    @Override
    public void bindItemView(ViewHolder holder, Object object) {
        String title = (String) object;
        bindTitle(holder, title);

    }

    public void setSelectedPosition(int selectedPosition) {
        // Only stores the index. Rows already drawn change only after the list is rebound, for
        // instance by notifyDataSetChanged.
        this.selectedPosition = selectedPosition;
    }

}
