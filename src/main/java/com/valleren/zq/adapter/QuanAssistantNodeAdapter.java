/*
 * Fills one row of an assistant node list with the sender's avatar and name, a description chosen
 * by node type, and an agree button whose look follows the node's agreed state. The host registers
 * an OnAgreeClickListener, and each tap on the button passes the row's position back to it, so the
 * host decides what agreeing does.
 */
package com.valleren.zq.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valleren.core.widget.adapter.SwipeListAdapter;
import com.valleren.core.widget.adapter.ViewHolder;
import com.valleren.util.ImageLoader;
import com.valleren.zq.R;
import com.valleren.zq.controller.QuanAssistantController;

public class QuanAssistantNodeAdapter extends SwipeListAdapter {

    /**
     * Receives agree taps; while it is null, taps on the button do nothing.
     */
    private OnAgreeClickListener listener;

    public QuanAssistantNodeAdapter(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Reached through bindItemView for each row. Text, background and colour of the agree button
     * are set on every call, so a recycled row does not keep another node's state.
     */
    public void bindNode(ViewHolder holder, QuanAssistantController.QuanAssistantNode node) {
        ImageView iv_head = (ImageView) holder.findView(R.id.iv_head);
        TextView tv_name = (TextView) holder.findView(R.id.tv_name);
        TextView tv_des = (TextView) holder.findView(R.id.tv_des);
        TextView tv_attention = (TextView) holder.findView(R.id.tv_attention);

        ImageLoader.getInstance().display(context, iv_head, node.getSender().getLogo());
        tv_name.setText(node.getSender().getName());
        // Made visible first because the fallback branch hides it, and a row recycled from a node
        // of another type would otherwise stay hidden.
        tv_des.setVisibility(View.VISIBLE);
        // Only these three type codes carry a description. The last one puts the hall name and the
        // inviting profile's name on two lines.
        if (node.getNodeType() == 510001) {
            tv_des.setText("申请成为村民");
        } else if (node.getNodeType() == 510012) {
            tv_des.setText("推荐人:" + node.getInviteProfileSimple().getName());
        } else if (node.getNodeType() == 510013) {
            tv_des.setText("被推荐加入圈董["+node.getHall().getName()+"]"
            		+"\n推荐人:" + node.getInviteProfileSimple().getName());
        } else {
            tv_des.setVisibility(View.GONE);
        }

        // Agreed nodes get the muted background with grey text. All other nodes get the active
        // background with white text.
        if (node.isAgree()) {
            tv_attention.setText("已同意");
            tv_attention.setBackgroundResource(R.drawable.bg_btn_find_figure_already_attention);
            tv_attention.setTextColor(context.getResources().getColor(R.color.public_txt_color_666666));
        } else {
            tv_attention.setText("同意");
            tv_attention.setBackgroundResource(R.drawable.bg_btn_find_figure_attention);
            tv_attention.setTextColor(context.getResources().getColor(R.color.white));
        }


        // Captured at bind time, so the tap reports the position this node held when the row was
        // bound.
        final int position = getPosition();

        tv_attention.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onAgreeClick(position);
                }
            }
        });

    }

    public void setListener(OnAgreeClickListener listener) {
        this.listener = listener;
    }

    /**
     * Implemented by the host to act on an agree tap at the given list position.
     */
    public interface OnAgreeClickListener {
        public void onAgreeClick(int position);
    }

    @Override
    public int getItemLayoutId() {
        return R.layout.item_find_qc_figure_list;
    }

    /**
     * The cast assumes every item given to this adapter is a QuanAssistantNode; any other type
     * throws ClassCastException.
     */
    @Override
    public void bindItemView(ViewHolder holder, Object item) {
        bindNode(holder, (QuanAssistantController.QuanAssistantNode) item);
    }

}
