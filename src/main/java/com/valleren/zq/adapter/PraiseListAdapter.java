/*
 * Shows the members who liked something as avatar, name and gender icon rows in a BaseQuickAdapter
 * list. convert casts each item and hands it to bindMember. The avatar style depends on showTitles
 * and, when titles are on, on the member's title and follow flag.
 */
package com.valleren.zq.adapter;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.valleren.core.config.ServerConfig;
import com.valleren.util.ImageUrls;
import com.valleren.zq.R;
import com.valleren.zq.model.VirtualHomeMember;
import com.valleren.zq.view.CircularLogoImage;

import java.util.List;

/**
 * 点赞用户列表适配器
 */

public class PraiseListAdapter extends BaseQuickAdapter {
    private Context context;
    private boolean showTitles;

    public PraiseListAdapter(Context context, List<VirtualHomeMember> list, boolean showTitles) {
        super(R.layout.item_list_praise, list);
        this.context = context;
        this.showTitles = showTitles;
    }

    /**
     * For a null user the recycled row keeps its previous contents.
     */
    protected void bindMember(BaseViewHolder holder, VirtualHomeMember user) {
        final CircularLogoImage circularLogoImage = holder.getView(R.id.user_head);
        final TextView nameTxt = holder.getView(R.id.tv_username);
        final ImageView genderImg = holder.getView(R.id.genderImg);
        if (user != null) {
            // Style 4 without titles. With titles it is 0 for title "1", 1 for title "3", 2 for
            // follow flag 2, and 3 otherwise. Title checks win over the follow flag.
            if (!showTitles) {
                circularLogoImage.setLogo(context, ImageUrls.resolveUrl(user.getLogo(), ServerConfig.currentDomain), 4);
            } else {
                if ("1".equals(user.getTitle())) {
                    circularLogoImage.setLogo(context, ImageUrls.resolveUrl(user.getLogo(), ServerConfig.currentDomain), 0);
                } else if ("3".equals(user.getTitle())) {
                    circularLogoImage.setLogo(context, ImageUrls.resolveUrl(user.getLogo(), ServerConfig.currentDomain), 1);
                } else if (user.getFollowFlag() == 2) {
                    circularLogoImage.setLogo(context, ImageUrls.resolveUrl(user.getLogo(), ServerConfig.currentDomain), 2);
                } else {
                    circularLogoImage.setLogo(context, ImageUrls.resolveUrl(user.getLogo(), ServerConfig.currentDomain), 3);
                }
            }
            nameTxt.setText(user.getName());
            // Gender 2 shows the girl icon; 1 and any other value show the boy icon.
            int mipmapId = R.drawable.icon_public_gender_boy;
            if (user.getGender() == 1) {
                mipmapId = R.drawable.icon_public_gender_boy;
            } else if (user.getGender() == 2) {
                mipmapId = R.drawable.icon_public_gender_girl;
            }
            genderImg.setImageResource(mipmapId);
        }

    }

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        // Every list item must be a VirtualHomeMember, or the cast throws ClassCastException.
        bindMember(helper, (VirtualHomeMember) item);
    }
}
