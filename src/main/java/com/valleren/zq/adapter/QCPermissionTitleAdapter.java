/*
 * Shows each permission title with a selection mark. bindItemView casts the item, and
 * bindPermissionTitle sets the name and shows the mark only when the model's isSelect is true.
 */
package com.valleren.zq.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valleren.core.widget.adapter.SwipeListAdapter;
import com.valleren.core.widget.adapter.ViewHolder;
import com.valleren.zq.R;
import com.valleren.zq.model.QCPermissionTitle;

/**
 * 权限标题列表适配器
 */
public class QCPermissionTitleAdapter extends SwipeListAdapter {

    public QCPermissionTitleAdapter(Context context) {
        super(context);
        this.context = context;
    }

    public void bindPermissionTitle(ViewHolder holder, QCPermissionTitle t) {

        TextView title = (TextView) holder.findView(R.id.title);
        ImageView iv_select = (ImageView) holder.findView(R.id.iv_select);

        title.setText(t.getName());

        if (t.isSelect()) {
            iv_select.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the mark's space, so titles stay aligned whether or
            // not a row is selected.
            iv_select.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public int getItemLayoutId() {
        return R.layout.item_select_auth_feed_title_view;
    }

    @Override
    public void bindItemView(ViewHolder holder, Object object) {
        QCPermissionTitle t = (QCPermissionTitle) object;
        bindPermissionTitle(holder, t);

    }
}
