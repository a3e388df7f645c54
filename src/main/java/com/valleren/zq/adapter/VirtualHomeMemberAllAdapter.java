/*
 * Binds a member ranking row whose layout holds two alternative sub-views: a header view for the
 * first row and a ranked view for every later row. bindMember fills both sub-views with the same
 * member and then shows one of them based on position. Each row shows the avatar, name,
 * introduction, and the message and comment counts, and the follow button is hidden in both
 * sub-views. In the ranked view, positions 1 and 2 get badge images and the other rows get a
 * number. The edit icon in either view forwards the row position to an OnEditClickListener.
 */
package com.valleren.zq.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valleren.core.widget.adapter.SwipeListAdapter;
import com.valleren.core.widget.adapter.ViewHolder;
import com.valleren.util.ImageLoader;
import com.valleren.util.StringUtil;
import com.valleren.zq.R;
import com.valleren.zq.model.VirtualHomeMember;

public class VirtualHomeMemberAllAdapter extends SwipeListAdapter {

    /**
     * While null, the edit icon has no effect.
     */
    private OnEditClickListener listener;

    public VirtualHomeMemberAllAdapter(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Fills the sub-view that is shown only at position 0.
     */
    private void bindFirstView(View view, final VirtualHomeMember member, final int position) {
        ImageView iv_head = (ImageView) view.findViewById(R.id.iv_head);
        ImageView iv_menu = (ImageView) view.findViewById(R.id.iv_menu);
        TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
        TextView tv_des = (TextView) view.findViewById(R.id.tv_des);
        TextView tv_speak = (TextView) view.findViewById(R.id.tv_speak);
        TextView tv_comment = (TextView) view.findViewById(R.id.tv_comment);
        TextView tv_attention = (TextView) view.findViewById(R.id.tv_attention);

        // This list has no use for the layout's follow button, so it is hidden on every bind.
        tv_attention.setVisibility(View.GONE);

        ImageLoader.getInstance().display(context, iv_head, member.getProfileSimple().getLogo());

        tv_name.setText(member.getProfileSimple().getName());
        tv_speak.setText(member.getSendImCount() + "");
        tv_comment.setText(member.getBeCommentCount() + "");
        // An empty introduction gets placeholder prompt text. A non-empty one also forces the view
        // visible.
        if (StringUtil.isEmpty(member.getGuestInfo())) {
            tv_des.setText("请完善介绍，让别人更了解他");
        } else {
            tv_des.setVisibility(View.VISIBLE);
            tv_des.setText(member.getGuestInfo());
        }

        iv_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onEditClick(position);
                }
            }
        });
        iv_menu.setImageResource(R.drawable.bg_qc_member_edit);
    }


    /**
     * This private overload is separate from the bindItemView(ViewHolder, Object) override because
     * its parameters differ. It fills the ranked sub-view used from position 1 onwards.
     */
    private void bindItemView(View view, final VirtualHomeMember member, final int position) {
        ImageView iv_head = (ImageView) view.findViewById(R.id.iv_head);
        ImageView iv_menu = (ImageView) view.findViewById(R.id.iv_menu);
        TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
        TextView tv_des = (TextView) view.findViewById(R.id.tv_des);
        TextView tv_speak = (TextView) view.findViewById(R.id.tv_speak);
        TextView tv_comment = (TextView) view.findViewById(R.id.tv_comment);
        ImageView iv_position = (ImageView) view.findViewById(R.id.iv_position);
        TextView tv_position = (TextView) view.findViewById(R.id.tv_position);
        TextView tv_attention = (TextView) view.findViewById(R.id.tv_attention);

        tv_attention.setVisibility(View.GONE);

        ImageLoader.getInstance().display(context, iv_head, member.getProfileSimple().getLogo());

        tv_name.setText(member.getProfileSimple().getName());

        if (StringUtil.isEmpty(member.getGuestInfo())) {
            tv_des.setText("请完善介绍，让别人更了解他");
        } else {
            tv_des.setVisibility(View.VISIBLE);
            tv_des.setText(member.getGuestInfo());
        }

        tv_speak.setText(member.getSendImCount() + "");
        tv_comment.setText(member.getBeCommentCount() + "");

        // Positions are zero-based: position 1 is the second member and position 2 the third, and
        // both show badge images. Every other row shows a number, for example 6 at position 5.
        // Position 0 also falls into the last branch, but bindMember hides its ranked view.
        if (position == 1) {
            iv_position.setVisibility(View.VISIBLE);
            tv_position.setVisibility(View.GONE);
            iv_position.setImageResource(R.drawable.bg_qc_member_second);
        } else if (position == 2) {
            iv_position.setVisibility(View.VISIBLE);
            tv_position.setVisibility(View.GONE);
            iv_position.setImageResource(R.drawable.bg_qc_member_three);
        } else {
            // INVISIBLE rather than GONE keeps the badge's space in the layout while the number is
            // shown.
            iv_position.setVisibility(View.INVISIBLE);
            tv_position.setVisibility(View.VISIBLE);
            tv_position.setText(position + 1 + "");
        }


        iv_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onEditClick(position);
                }
            }
        });
        iv_menu.setImageResource(R.drawable.bg_qc_member_edit);
    }


    /**
     * Both sub-views are bound on every call, so either one is ready whichever position a recycled
     * row lands at.
     */
    public void bindMember(ViewHolder holder, final VirtualHomeMember member) {
        View view_first = holder.findView(R.id.view_first);
        View view_item = holder.findView(R.id.view_item);

        bindFirstView(view_first, member, getPosition());
        bindItemView(view_item, member, getPosition());

        // Exactly one sub-view ends up visible: the first view at position 0, and the ranked view
        // at every other position.
        if (getPosition() > 0) {
            view_first.setVisibility(View.GONE);
            view_item.setVisibility(View.VISIBLE);
        } else {
            view_item.setVisibility(View.GONE);
            view_first.setVisibility(View.VISIBLE);
        }
    }

    public void setListener(OnEditClickListener listener) {
        this.listener = listener;
    }

    public interface OnEditClickListener {
        public void onEditClick(int position);
    }

    @Override
    public int getItemLayoutId() {
        return R.layout.item_info_member_list_all_frag;
    }

    /**
     * The cast assumes the list holds only VirtualHomeMember items.
     */
    @Override
    public void bindItemView(ViewHolder holder, Object item) {
        bindMember(holder, (VirtualHomeMember) item);
    }

}
