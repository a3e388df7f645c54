/*
 * Shows history topics by handing each HistoryTopicAndHalls item to the
 * FindHistoryTopicAndHallsView in the row layout, which does all of the rendering through setData.
 */
package com.valleren.zq.adapter;

import android.content.Context;

import com.valleren.core.widget.adapter.SwipeListAdapter;
import com.valleren.core.widget.adapter.ViewHolder;
import com.valleren.zq.R;
import com.valleren.zq.model.HistoryTopicAndHalls;
import com.valleren.zq.view.FindHistoryTopicAndHallsView;

public class HistoryTopicAdapter extends SwipeListAdapter {

    public HistoryTopicAdapter(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public int getItemLayoutId() {
        return R.layout.item_find_qc_topic_list;
    }

    @Override
    public void bindItemView(ViewHolder holder, Object item) {
        // Items must be HistoryTopicAndHalls; any other type fails this cast.
        bindData(holder, (HistoryTopicAndHalls) item);
    }

    public void bindData(ViewHolder holder, HistoryTopicAndHalls item) {
        FindHistoryTopicAndHallsView findHistoryTopicAndHallsView = (FindHistoryTopicAndHallsView) holder
                .findView(R.id.data_view);
        findHistoryTopicAndHallsView.setData(item);
    }
}
