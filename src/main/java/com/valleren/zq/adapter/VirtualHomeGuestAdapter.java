/*
 * Shows a home's guests ranked by list position. Each row has an avatar, name, introduction, fan,
 * message and praise counts, a rank badge, a settings menu and a follow button. bindMember fills
 * these from VirtualHomeMember, and memberType, the viewer's role given through setMemberType,
 * decides what may be seen. The menu shows only for role "1" on members not titled "1". The follow
 * button never shows for role "1" or on the viewer's own row. The one OnGuestActionListener gets
 * the row's position for menu and follow taps.
 */
package com.valleren.zq.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valleren.core.widget.adapter.SwipeListAdapter;
import com.valleren.core.widget.adapter.ViewHolder;
import com.valleren.core.widget.session.BaseApplication;
import com.valleren.util.ImageLoader;
import com.valleren.util.StringUtil;
import com.valleren.zq.R;
import com.valleren.zq.model.VirtualHomeMember;

/**
 * 虚拟家园董列表
 */
public class VirtualHomeGuestAdapter extends SwipeListAdapter {

    /**
     * The viewer's role code as a string, "5" until setMemberType changes it. Every check below
     * calls equals on it, so it must not be null.
     */
    private String memberType = "5";//5 圈粉，1 圈主 2管理员 3圈董

    private OnGuestActionListener actionListener;

    public VirtualHomeGuestAdapter(Context context) {
        super(context);
        this.context = context;

    }

    /**
     * Hides the menu first and leaves it hidden for every role except "1". With viewer "1", a
     * member titled "3" gets the menu and a member titled "1" does not.
     */
    private void applyMenuVisibility(ImageView menu, VirtualHomeMember member) {
        menu.setVisibility(View.GONE);
        if (memberType.equals("5") ) {
            //圈粉不能下权限
            menu.setVisibility(View.GONE);// 看不到下权限按纽
        }

        if(memberType.equals("4")){
            //圈民
            menu.setVisibility(View.GONE);

        }

        if (memberType.equals("3")) {
            //圈董
            menu.setVisibility(View.GONE);

        }

        if (memberType.equals("2")) {
            //管理员
            menu.setVisibility(View.GONE);

        }

        if (memberType.equals("1")) {
            //村长
            if (member.getTitle().equals("1")) {
                menu.setVisibility(View.GONE);
            } else {
                menu.setVisibility(View.VISIBLE);
            }

        }
    }

    public void bindMember(ViewHolder holder, final VirtualHomeMember member) {


        ImageView iv_head = (ImageView) holder.findView(R.id.iv_head);
        final ImageView iv_menu = (ImageView) holder.findView(R.id.iv_menu);
        TextView tv_name = (TextView) holder.findView(R.id.tv_name);
        TextView tv_fans_num = (TextView) holder.findView(R.id.tv_fans_num);
        TextView tv_des = (TextView) holder.findView(R.id.tv_des);
        TextView tv_speak = (TextView) holder.findView(R.id.tv_speak);
        ImageView iv_position = (ImageView) holder.findView(R.id.iv_position);
        TextView tv_position = (TextView) holder.findView(R.id.tv_position);
        TextView tv_attention = (TextView) holder.findView(R.id.tv_attention);
        TextView tv_comment = (TextView) holder.findView(R.id.tv_comment);

        ImageLoader.getInstance().display(context, iv_head, member.getProfileSimple().getLogo());

        tv_name.setText(member.getProfileSimple().getName());

        // An introduction that StringUtil.isEmpty judges empty is replaced by the "no introduction
        // for them yet" placeholder.
        if (StringUtil.isEmpty(member.getGuestInfo())) {
            tv_des.setText("还没有对TA的介绍");
        } else {
            tv_des.setText(member.getGuestInfo());
        }
        // Kept final so the click listeners below capture the index this row was bound at.
        final int position = getPosition();

         // The newline puts the label under the number, so 8 fans shows "8" above "粉".
         tv_fans_num.setText(member.getFansCount() +"\n粉" );
         // The "" prefix turns each count into a String; setText(int) would look the number up as
         // a resource id instead.
         tv_speak.setText("" + member.getSendImCount());
         tv_comment.setText("" + member.getBePraiseCount());
        // Positions 0 to 2 get medal images. From position 3 on, the rank is printed as position +
        // 1, so position 3 shows "4", because the int sum is worked out before the concatenation.
        if (position == 0) {
            iv_position.setVisibility(View.VISIBLE);
            tv_position.setVisibility(View.GONE);
            iv_position.setImageResource(R.drawable.bg_qc_member_first);
        } else if (position == 1) {
            iv_position.setVisibility(View.VISIBLE);
            tv_position.setVisibility(View.GONE);
            iv_position.setImageResource(R.drawable.bg_qc_member_second);

        } else if (position == 2) {
            iv_position.setVisibility(View.VISIBLE);
            tv_position.setVisibility(View.GONE);
            iv_position.setImageResource(R.drawable.bg_qc_member_three);

        } else {
            iv_position.setVisibility(View.INVISIBLE);
            tv_position.setVisibility(View.VISIBLE);
            tv_position.setText(position + 1 + "");
        }
        iv_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    actionListener.onMenuClick(position);
                }


            }
        });
        applyMenuVisibility(iv_menu, member);

        iv_menu.setImageResource(R.drawable.bg_qc_member_set);//设置


        // A follow flag of 1 means already followed; every other value gets the "+关注" style.
        if (member.getFollowFlag() == 1) {
            tv_attention.setText("已关注");
            tv_attention.setBackgroundResource(R.drawable.bg_btn_find_figure_already_attention);
            tv_attention.setTextColor(context.getResources().getColor(R.color.public_txt_color_666666));
        } else {
            tv_attention.setText("+关注");
            tv_attention.setBackgroundResource(R.drawable.bg_btn_find_figure_attention);
            tv_attention.setTextColor(context.getResources().getColor(R.color.public_txt_color_333333));
        }

        // The listener is reset on each bind, so a reused row reports its new position.
        tv_attention.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    actionListener.onAttentionClick(position);
                }
            }
        });
        //设置关注按纽
        if (memberType.equals("1")) {
            //管理者 只能看，不能关注
            tv_attention.setVisibility(View.GONE);
        } else {
            //如果不是自己，就看得到关注按纽
            if (member.getProfileSimple().getId() == BaseApplication.getInstance().getAccountId()) {
                // INVISIBLE rather than GONE keeps the button's space on the viewer's own row.
                tv_attention.setVisibility(View.INVISIBLE);
            } else {
                tv_attention.setVisibility(View.VISIBLE);
            }
        }

    }

    public void setActionListener(OnGuestActionListener actionListener) {
        this.actionListener = actionListener;
    }



    public void setMemberType(String memberType) {
        this.memberType = memberType;
    }

    @Override
    public int getItemLayoutId() {
        return R.layout.item_info_member_guest_list;
    }

    @Override
    public void bindItemView(ViewHolder holder, Object object) {
        VirtualHomeMember member = (VirtualHomeMember) object;
        bindMember(holder, member);

    }

    public interface OnGuestActionListener {
        void onMenuClick(int position);
        void onAttentionClick(int position);
    }
}
