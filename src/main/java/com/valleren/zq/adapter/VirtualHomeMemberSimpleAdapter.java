/*
 * Binds a compact member row that reuses the full member layout but hides its label, tag,
 * introduction and time, leaving the avatar, the name and a settings icon. Whether the icon shows
 * depends on the role code set by setRole, and for role "2" also on the showAction flag. Taps on
 * the icon report the bound position to an OnSetClickListener.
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
import com.valleren.zq.model.VirtualHomeMember;

public class VirtualHomeMemberSimpleAdapter extends SwipeListAdapter {

    /**
     * While null, taps on the settings icon do nothing.
     */
    private OnSetClickListener listener;
    /**
     * The default "5" keeps the settings icon hidden on every row.
     */
    private String role = "5";
    /**
     * Only checked under role "2". When false, the icon stays hidden even for members titled "5".
     */
    private boolean showAction = false;

    public VirtualHomeMemberSimpleAdapter(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Role "2" shows the icon only when the member is titled "5" and showAction is true. Role "1"
     * shows it for any member not titled "1". Every other code hides it. For example, role "2"
     * with title "5" and showAction false shows no icon.
     */
    private void updateMenuVisibility(ImageView iv_menu, VirtualHomeMember member) {
        iv_menu.setVisibility(View.GONE);
        if (role.equals("5") || role.equals("4") || role.equals("3")) {
            iv_menu.setVisibility(View.GONE);
        }
        if (role.equals("2")) {
            if (member.getTitle().equals("5") && showAction) {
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

    public void bindMember(ViewHolder holder, final VirtualHomeMember member) {
        TextView tv_label = (TextView) holder.findView(R.id.tv_label);
        ImageView iv_head = (ImageView) holder.findView(R.id.iv_head);
        ImageView iv_menu = (ImageView) holder.findView(R.id.iv_menu);
        TextView tv_name = (TextView) holder.findView(R.id.tv_name);
        TextView tv_tag = (TextView) holder.findView(R.id.tv_tag);
        TextView tv_des = (TextView) holder.findView(R.id.tv_des);
        TextView tv_member_time = (TextView) holder.findView(R.id.tv_member_time);

        ImageLoader.getInstance().display(context, iv_head, member.getProfileSimple().getLogo());

        tv_name.setText(member.getProfileSimple().getName());
        // These views exist in the shared layout but this list never fills them, so they are
        // hidden on every bind.
        tv_member_time.setVisibility(View.GONE);
        tv_des.setVisibility(View.GONE);
        tv_tag.setVisibility(View.GONE);
        tv_label.setVisibility(View.GONE);
        // Captured so the tap reports the position this row was bound at.
        final int pos = getPosition();
        iv_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onMenuClick(pos);
                }
            }
        });

        updateMenuVisibility(iv_menu, member);
        iv_menu.setImageResource(R.drawable.bg_qc_member_set);
    }

    public void setListener(OnSetClickListener listener) {
        this.listener = listener;
    }

    public interface OnSetClickListener {
        public void onMenuClick(int position);
    }

    public void setRole(String role) {
        this.role = role;
    }

    @Override
    public int getItemLayoutId() {
        return R.layout.item_info_member_list;
    }


    /**
     * Read during binding, so rows already on screen change only when they are rebound.
     */
    public void setShowAction(boolean showAction) {
        this.showAction = showAction;
    }

    @Override
    public void bindItemView(ViewHolder holder, Object item) {
        bindMember(holder, (VirtualHomeMember) item);
    }

}
