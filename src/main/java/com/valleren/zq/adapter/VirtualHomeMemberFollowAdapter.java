/*
 * Binds the same two-part member row as the all-members list, and adds a follow button and a
 * settings icon that depends on role. role is a string code set through setRole;
 * updateMenuVisibility uses it to decide whether the settings icon shows. The same role, together
 * with the signed-in account id, decides whether the follow button shows. bindMember fills both
 * the first-row view and the ranked view, then shows the first at position 0 and the ranked one
 * everywhere else. Taps on the icon and on the follow button both report the bound position to one
 * OnMenuActionListener.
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

public class VirtualHomeMemberFollowAdapter extends SwipeListAdapter {

    /**
     * Receives both settings-icon taps and follow taps; while it is null, both are ignored.
     */
    private OnMenuActionListener listener;
    /**
     * Compared against the codes "1" to "5". The default "5" keeps the settings icon hidden on
     * every row.
     */
    private String role = "5";

    public VirtualHomeMemberFollowAdapter(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Fills the sub-view shown only at position 0. Its introduction placeholder differs from the
     * all-members list.
     */
    private void bindFirstView(View view, final VirtualHomeMember member, final int position) {
        ImageView iv_head = (ImageView) view.findViewById(R.id.iv_head);
        ImageView iv_menu = (ImageView) view.findViewById(R.id.iv_menu);
        TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
        TextView tv_des = (TextView) view.findViewById(R.id.tv_des);
        TextView tv_speak = (TextView) view.findViewById(R.id.tv_speak);
        TextView tv_comment = (TextView) view.findViewById(R.id.tv_comment);
        TextView tv_attention = (TextView) view.findViewById(R.id.tv_attention);

        ImageLoader.getInstance().display(context, iv_head, member.getProfileSimple().getLogo());

        tv_name.setText(member.getProfileSimple().getName());
        tv_speak.setText(member.getSendImCount() + "");
        tv_comment.setText(member.getBeCommentCount() + "");
        if (StringUtil.isEmpty(member.getGuestInfo())) {
            tv_des.setText("还没有编写个人介绍");
        } else {
            tv_des.setVisibility(View.VISIBLE);
            tv_des.setText(member.getGuestInfo());
        }

        iv_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onMenuClick(position);
                }
            }
        });
        // Visibility is decided for each member before the icon image is set.
        updateMenuVisibility(iv_menu, member);
        iv_menu.setImageResource(R.drawable.bg_qc_member_set);

        // A follow flag of 1 shows the followed label in grey on the muted background. Any other
        // value shows the follow prompt in white on the active background.
        if (member.getFollowFlag() == 1) {
            tv_attention.setText("已关注");
            tv_attention.setBackgroundResource(R.drawable.bg_btn_find_figure_already_attention);
            tv_attention.setTextColor(context.getResources().getColor(R.color.public_txt_color_666666));
        } else {
            tv_attention.setText("+关注");
            tv_attention.setBackgroundResource(R.drawable.bg_btn_find_figure_attention);
            tv_attention.setTextColor(context.getResources().getColor(R.color.white));
        }

        tv_attention.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onFollowClick(position);
                }
            }
        });
        // Role "1" hides the follow button completely. Under any other role, the button stays in
        // place but turns invisible on the row whose profile id matches BaseApplication's account
        // id; every other row shows it.
        if(role.equals("1")){
            tv_attention.setVisibility(View.GONE);
        } else {
            if(member.getProfileSimple().getId() == BaseApplication.getInstance().getAccountId()){
                tv_attention.setVisibility(View.INVISIBLE);
            } else {
                tv_attention.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Starts from GONE, so each role only has to state when the icon appears. Role "2" shows it
     * only for members titled "5". Role "1" shows it for every member not titled "1". Roles "3" to
     * "5" and any unknown code leave it hidden. For example, role "1" with a member titled "2"
     * shows the icon. getTitle() is dereferenced only under roles "1" and "2".
     */
    private void updateMenuVisibility(ImageView iv_menu, VirtualHomeMember member) {
        iv_menu.setVisibility(View.GONE);
        if (role.equals("5") || role.equals("4") || role.equals("3")) {
            iv_menu.setVisibility(View.GONE);
        }
        if (role.equals("2")) {
            if (member.getTitle().equals("5")) {
                iv_menu.setVisibility(View.VISIBLE);
            } else {
                iv_menu.setVisibility(View.GONE);
            }
        }
        if (role.equals("1")) {
            if (member.getTitle().equals("1")) {
                iv_menu.setVisibility(View.GONE);
            } else {
                iv_menu.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Fills the ranked sub-view used from position 1 onwards. It uses the same icon and follow
     * rules as the first view and adds the position badge.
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

        ImageLoader.getInstance().display(context, iv_head, member.getProfileSimple().getLogo());

        tv_name.setText(member.getProfileSimple().getName());

        if (StringUtil.isEmpty(member.getGuestInfo())) {
            tv_des.setText("还没有编写个人介绍");
        } else {
            tv_des.setVisibility(View.VISIBLE);
            tv_des.setText(member.getGuestInfo());
        }

        tv_speak.setText(member.getSendImCount() + "");
        tv_comment.setText(member.getBeCommentCount() + "");

        // Zero-based: positions 1 and 2 get the second and third badge images. Other rows show
        // position + 1 as text, so position 3 shows 4.
        if (position == 1) {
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
            public void onClick(View view) {
                if (listener != null) {
                    listener.onMenuClick(position);
                }
            }
        });
        // The same role rules apply here as in the first view, so both sub-views always agree.
        updateMenuVisibility(iv_menu, member);
        iv_menu.setImageResource(R.drawable.bg_qc_member_set);

        if (member.getFollowFlag() == 1) {
            tv_attention.setText("已关注");
            tv_attention.setBackgroundResource(R.drawable.bg_btn_find_figure_already_attention);
            tv_attention.setTextColor(context.getResources().getColor(R.color.public_txt_color_666666));
        } else {
            tv_attention.setText("+关注");
            tv_attention.setBackgroundResource(R.drawable.bg_btn_find_figure_attention);
            tv_attention.setTextColor(context.getResources().getColor(R.color.white));
        }

        tv_attention.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onFollowClick(position);
                }
            }
        });
        // The follow-button rule matches the first view: hidden under role "1", and invisible on
        // the signed-in account's own row.
        if(role.equals("1")){
            tv_attention.setVisibility(View.GONE);
        } else {
            if(member.getProfileSimple().getId() == BaseApplication.getInstance().getAccountId()){
                tv_attention.setVisibility(View.INVISIBLE);
            } else {
                tv_attention.setVisibility(View.VISIBLE);
            }
        }
    }


    /**
     * Both sub-views are bound on every call, so a recycled row has the right one ready whichever
     * position it lands at.
     */
    public void bindMember(ViewHolder holder, final VirtualHomeMember member) {
        View view_first = holder.findView(R.id.view_first);
        View view_item = holder.findView(R.id.view_item);

        bindFirstView(view_first, member, getPosition());
        bindItemView(view_item, member, getPosition());

        // Exactly one sub-view is visible: the first view at position 0, and the ranked view
        // everywhere else.
        if (getPosition() > 0) {
            view_first.setVisibility(View.GONE);
            view_item.setVisibility(View.VISIBLE);
        } else {
            view_item.setVisibility(View.GONE);
            view_first.setVisibility(View.VISIBLE);
        }
    }

    public void setListener(OnMenuActionListener listener) {
        this.listener = listener;
    }

    public interface OnMenuActionListener {

        public void onMenuClick(int position);

        public void onFollowClick(int position);
    }

    /**
     * Read during binding only, so rows already on screen keep their old icon and follow-button
     * state until they are rebound.
     */
    public void setRole(String role) {
        this.role = role;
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
