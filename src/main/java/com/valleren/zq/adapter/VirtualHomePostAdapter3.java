/*
 * Shows notices as rows with a title, the poster's name and role, a time and the content.
 * bindPostView turns the poster's numeric title into a role name with toRoleName, and shows the
 * role only when that name is not empty. A post with no member hides both the name and the role.
 */
package com.valleren.zq.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.valleren.core.widget.adapter.SwipeListAdapter;
import com.valleren.core.widget.adapter.ViewHolder;
import com.valleren.util.DateUtil;
import com.valleren.util.StringUtil;
import com.valleren.zq.R;
import com.valleren.zq.model.VirtualHomePostInfo;

/**
 * 通知列表适配器
 */
public class VirtualHomePostAdapter3 extends SwipeListAdapter {

    public VirtualHomePostAdapter3(Context context) {
        super(context);
        this.context = context;

    }

    /**
     * Maps codes 1 to 5 to role names and anything else to "": "3" gives "圈董" and "7" gives "". A
     * null title, or one that isn't a decimal integer, makes Integer.valueOf throw
     * NumberFormatException.
     */
    private String toRoleName(String title) {
        String etitle = "";
        int ititle = Integer.valueOf(title);
        if (ititle == 1) {//1 村长，2 管理员 3 圈董 4 村民，5 圈粉
            etitle = "村长";
        } else if (ititle == 2) {
            etitle = "管理员";
        } else if (ititle == 3) {
            etitle = "圈董";
        } else if (ititle == 4) {
            etitle = "村民";
        } else if (ititle == 5) {
            etitle = "圈粉";
        }
        return etitle;
    }

    public void bindPostView(ViewHolder holder, VirtualHomePostInfo postInfo) {
        TextView title = (TextView) holder.findView(R.id.title);
        TextView name = (TextView) holder.findView(R.id.name);
        TextView identity = (TextView) holder.findView(R.id.identity);
        TextView time = (TextView) holder.findView(R.id.time);
        TextView content = (TextView) holder.findView(R.id.content);

        title.setText(postInfo.getTitle());

        if (postInfo.getMember() != null) {
            name.setText(postInfo.getMember().getName());
            name.setVisibility(View.VISIBLE);
            identity.setText("" + toRoleName(postInfo.getMember().getTitle()));
            // toRoleName runs a second time here; an unknown code yields "", which sets the role
            // to GONE.
            identity.setVisibility(StringUtil.isNotEmpty(toRoleName(postInfo.getMember().getTitle())) ? View.VISIBLE :  View.GONE);
        } else {
            // Both texts are cleared as well as hidden, so a reused row keeps nothing from an
            // earlier post.
            name.setText("");
            identity.setText("");
            name.setVisibility(View.GONE);
            identity.setVisibility(View.GONE);
        }
        time.setText(DateUtil.formatTime(postInfo.getCtime()));
        content.setText(postInfo.getContent());
    }

    @Override
    public int getItemLayoutId() {
        return R.layout.item_qc_notice_view;
    }

    @Override
    public void bindItemView(ViewHolder holder, Object object) {
        VirtualHomePostInfo postInfo = (VirtualHomePostInfo) object;
        bindPostView(holder, postInfo);

    }
}
