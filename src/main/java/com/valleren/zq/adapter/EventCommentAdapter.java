/*
 * Fills item_list_events_details rows with EventComment data through BaseQuickAdapter. convert
 * casts each item and passes it to bindComment. bindComment sets the commenter's logo and name,
 * the formatted creation time and the comment text.
 */
package com.valleren.zq.adapter;

import android.content.Context;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.valleren.core.widget.view.image.CircleImg;
import com.valleren.util.DateUtil;
import com.valleren.util.ImageLoader;
import com.valleren.zq.R;
import com.valleren.zq.model.EventComment;

import java.util.List;

/**
 * 事件详情评论
 */

public class EventCommentAdapter extends BaseQuickAdapter {

    public EventCommentAdapter(Context mContext, List<EventComment> data) {
        super(R.layout.item_list_events_details, data);
        // Stores the context in BaseQuickAdapter's mContext field, which bindComment passes to the
        // image loader.
        this.mContext = mContext;
    }

    protected void bindComment(BaseViewHolder holder, EventComment item){
        holder.getPosition();
        CircleImg img = (CircleImg) holder.getView(R.id.img);
        TextView nameTxt = (TextView) holder.getView(R.id.nameTxt);
        TextView timeTxt = (TextView) holder.getView(R.id.timeTxt);
        TextView contentTxt = (TextView) holder.getView(R.id.contentTxt);

        // A null item leaves the row unchanged. A non-null item must have a non-null member,
        // because getMember is used without a check.
        if (item != null){
            ImageLoader.getInstance().display(mContext,img,item.getMember().getLogo());
            nameTxt.setText(item.getMember().getName());
            timeTxt.setText(DateUtil.formatTime(item.getCtime()));
            contentTxt.setText(item.getContent());
        }
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, Object o) {
        bindComment(baseViewHolder, (EventComment) o);
    }
}
