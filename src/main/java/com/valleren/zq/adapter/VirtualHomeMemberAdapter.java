/*
 * Binds a mixed list of group header rows (view type 0, MemberGroupItem) and member rows (view
 * type 1, VirtualHomeMember). Each bind attaches a click listener to the row. That listener
 * forwards the clicked position and the item to the OnItemClickListener stored by
 * setOnMemberClickListener. A member's title label comes from the titles list by index, or from
 * fixed labels for special title numbers.
 */
package com.valleren.zq.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.valleren.core.config.ServerConfig;
import com.valleren.core.widget.view.image.CircularImage;
import com.valleren.util.ImageLoader;
import com.valleren.util.ImageUrls;
import com.valleren.zq.R;
import com.valleren.zq.model.MemberGroupItem;
import com.valleren.zq.model.VirtualHomeMember;

import java.util.ArrayList;

public class VirtualHomeMemberAdapter extends BaseMultiItemQuickAdapter {
    private ArrayList<String> titles = new ArrayList<>();
    /**
     * This may stay null, and every click checks it before calling, so rows can be bound before a
     * listener is set.
     */
    private OnItemClickListener listener;

    public void setOnMemberClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, Object o) {
        bindMember(baseViewHolder, (MultiItemEntity) o);
    }

    protected void bindMember(BaseViewHolder holder, MultiItemEntity item) {
        // The item must be of the class that matches the holder's view type, or the cast in that
        // branch fails.
        switch (holder.getItemViewType()) {
            case 0:
                ImageView ltImg = holder.getView(R.id.ltImg);
                MemberGroupItem groupItem = (MemberGroupItem) item;
                // Group types -1 and -3 hide the ltImg image, and every other type shows it.
                if ((groupItem.getType() == -1) || (groupItem.getType()) == -3) {
                    ltImg.setVisibility(View.GONE);
                } else {
                    ltImg.setVisibility(View.VISIBLE);
                }
                TextView titleTxt = holder.getView(R.id.titleTxt);
                titleTxt.setText(groupItem.getName());

                // Each bind replaces any listener left on a recycled row. The position is read
                // when the row is clicked, not when it is bound, so it follows later list changes.
                // Headers report type 0 with a null member.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onItemClick(holder.getPosition(), 0, null, groupItem);
                        }
                    }
                });

                break;
            case 1:
                final VirtualHomeMember member = (VirtualHomeMember) item;
                CircularImage user_head = holder.getView(R.id.user_head);
                ImageView genderImg = holder.getView(R.id.genderImg);
                TextView nameTxt = holder.getView(R.id.nameTxt);
                TextView itemTitleTxt = holder.getView(R.id.itemTitleTxt);
                //成员头衔
                if (member.getTitleNumber() > 0) {
                    // A positive title number is a 1-based index into titles, so 2 shows
                    // titles.get(1), and an empty titles list hides the label. 0 hides the label,
                    // -1 and -2 show fixed labels, and lower values match no branch, leaving the
                    // label untouched.
                    if (titles.size() > 0) {
                        itemTitleTxt.setText(titles.get(member.getTitleNumber() - 1));
                        itemTitleTxt.setVisibility(View.VISIBLE);
                    } else {
                        itemTitleTxt.setText("成员");
                        itemTitleTxt.setVisibility(View.GONE);
                    }
                } else if (member.getTitleNumber() == 0) {
                    itemTitleTxt.setText("成员");
                    itemTitleTxt.setVisibility(View.GONE);
                } else if (member.getTitleNumber() == -1) {
                    itemTitleTxt.setVisibility(View.VISIBLE);
                    itemTitleTxt.setText("管理员");
                } else if (member.getTitleNumber() == -2) {
                    itemTitleTxt.setVisibility(View.VISIBLE);
                    itemTitleTxt.setText("红人");
                }

                int gender;
                // Gender 1 and any unknown value get the boy icon, and only 2 gets the girl icon.
                if (member.getGender() == 1) {
                    gender = R.drawable.icon_public_gender_boy;
                } else if (member.getGender() == 2) {
                    gender = R.drawable.icon_public_gender_girl;
                } else {
                    gender = R.drawable.icon_public_gender_boy;
                }
                genderImg.setImageResource(gender);

                //成员名称
                nameTxt.setText(member.getName());

                ImageLoader.getInstance().display(user_head.getContext(), user_head, ImageUrls.resolveUrl(member.getLogo(), ServerConfig.currentDomain));

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onItemClick(holder.getPosition(), 1, member, null);
                        }
                    }
                });
                break;
            default:
                break;
        }
    }

    protected VirtualHomeMemberAdapter() {
        super(null);
    }

    /**
     * type is 0 for a header click, with member null and item set. It is 1 for a member click,
     * with member set and item null.
     */
    public interface OnItemClickListener {
        void onItemClick(int pos, int type, VirtualHomeMember member, MemberGroupItem item);
    }
}
