/*
 * Shows one avatar per member in the list, in rows of item_list_post_detail_praise; binding sets
 * only the avatar image and its style code, with no click handling.
 */
package com.valleren.zq.adapter;

import android.content.Context;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.valleren.core.config.ServerConfig;
import com.valleren.util.ImageUrls;
import com.valleren.zq.R;
import com.valleren.zq.model.VirtualHomeMember;
import com.valleren.zq.view.CircularLogoImage;

import java.util.List;

public class PostDetailPraiseAdapter extends BaseQuickAdapter {
    private boolean showBadge;
    private Context context;

    public PostDetailPraiseAdapter(Context context, List<VirtualHomeMember> datas, boolean showBadge) {
        super(R.layout.item_list_post_detail_praise, datas);
        this.context = context;
        this.showBadge = showBadge;
    }

    /**
     * The style is chosen as in the comment list: title "1" gives 0, title "3" gives 1, follow
     * flag 2 gives 2, anything else 3, the title tests first; with showBadge false every avatar
     * gets 4. The member must be non-null.
     */
    protected void bindMember(final BaseViewHolder holder, VirtualHomeMember member) {
        CircularLogoImage headImg = holder.getView(R.id.user_head);
        // 按成员身份选择头像样式
        if (showBadge) {
            if ("1".equals(member.getTitle())) {
                headImg.setLogo(context, ImageUrls.resolveUrl(member.getLogo(), ServerConfig.currentDomain), 0);
            } else if ("3".equals(member.getTitle())) {
                headImg.setLogo(context, ImageUrls.resolveUrl(member.getLogo(), ServerConfig.currentDomain), 1);
            } else if (member.getFollowFlag() == 2) {
                headImg.setLogo(context, ImageUrls.resolveUrl(member.getLogo(), ServerConfig.currentDomain), 2);
            } else {
                headImg.setLogo(context, ImageUrls.resolveUrl(member.getLogo(), ServerConfig.currentDomain), 3);
            }
        } else {
            headImg.setLogo(context, ImageUrls.resolveUrl(member.getLogo(), ServerConfig.currentDomain), 4);
        }
    }

    /**
     * The adapter is raw, so items must be VirtualHomeMember.
     */
    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        VirtualHomeMember member = (VirtualHomeMember) item;
        bindMember(helper, member);
    }
}
