/*
 * Extends the post list adapter to show highlighted IM chat messages next to ordinary posts.
 * bindPostContent first colours each row: a post whose getActiveGZaID is above highlightAfterId
 * gets a light yellow tint and every other post gets white, so a threshold of 0 turns tinting off.
 * Posts whose mtype is not 4 then go to the parent's binding. A type-4 post is drawn as an IM
 * message: its first text goes into the title view, an IM card is built from the first media's
 * JSON, the come-from logos are filled in, and the family name views are hidden. The positions in
 * the views array come from the parent: index 2 is the title view, and indices 3 and 4 are the
 * family name and its suffix.
 */
package com.valleren.zq.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.valleren.core.model.MediaResource;
import com.valleren.zq.R;
import com.valleren.zq.model.VirtualHomePostInfo;
import com.valleren.zq.view.IMPost;
import com.valleren.zq.view.StackLogosView;

import java.util.List;

import org.json.JSONObject;

/**
 * 注意，这个BestImPostAdapter,这个不是跟精华帖有关系，这个是为了 显示精华im聊天内容使用
 */
public class VirtualHomeBestImPostAdapter extends VirtualHomePostAdapter {
    /**
     * Threshold id for tinting new messages; changing it does not rebind rows, so it has to be set
     * before rows bind or be followed by a refresh.
     */
    private long highlightAfterId = 0l;

    public VirtualHomeBestImPostAdapter(Context context, List<VirtualHomePostInfo> mList, boolean needPraiseAndDispraise, boolean canEdit, boolean canTop, boolean canShowEssence, boolean isMine, int itemLayoutId) {
        super(context, mList, needPraiseAndDispraise, canEdit, canTop, canShowEssence, isMine, itemLayoutId);
    }

    /**
     * Passes null as the parent's last constructor argument.
     */
    public VirtualHomeBestImPostAdapter(Context context, List<VirtualHomePostInfo> mList, boolean needPraiseAndDispraise, boolean canEdit, boolean canTop, boolean canShowEssence, boolean isMine, boolean showHomeInfo, boolean showChannel, boolean showTopIcon, boolean needShowCollectDate, int currentAdminType) {
        super(context, mList, needPraiseAndDispraise, canEdit, canTop, canShowEssence, isMine, showHomeInfo, showChannel, showTopIcon, needShowCollectDate, currentAdminType, null);
    }

    public long getHighlightAfterId() {
        return highlightAfterId;
    }

    public void setHighlightAfterId(long highlightAfterId) {
        this.highlightAfterId = highlightAfterId;
    }

    @Override
    protected void bindPostContent(VirtualHomePostInfo item, BaseViewHolder holder, View... views) {

        RelativeLayout rootLayout = (RelativeLayout) holder.getView(R.id.ll_root);

        /*********************** 如果是新的精华IM，则进行突出显示***************/
        if (getHighlightAfterId() > 0 && item.getActiveGZaID() > getHighlightAfterId()) {
            // With a threshold of 100, a post with id 101 is tinted and one with id 100 is white;
            // both branches set a colour, so recycled rows never keep an old tint.
            rootLayout.setBackgroundColor(context.getResources().getColor(R.color.public_txt_color_FFF9DC));
        } else {
            rootLayout.setBackgroundColor(context.getResources().getColor(R.color.white));
        }
        /*********************** 如果是新的精华IM，则进行突出显示***************/


        if (item.getMtype() != 4) {//不是IM，走普通帖子的逻辑
            // Ordinary posts keep the parent's full binding.
            super.bindPostContent(item, holder, views);
        } else {
            //这里主要需要注意的就是显示IM的内容了.
            TextView tvTitle = (TextView) views[2];//使用tvTitle布局进行IM内容的显示
            //IM内容显示，长度限制最多显示6行数据
            tvTitle.setMaxLines(6);

            // The IM text is written only when the title view is hidden or blank; if the first IM
            // text is also empty, the title view is left as it was.
            if (tvTitle.getVisibility() != View.VISIBLE || TextUtils.isEmpty(tvTitle.getText().toString())) {
                if (!TextUtils.isEmpty(item.getFirstTextImContent())) {
                    tvTitle.setVisibility(View.VISIBLE);
                    tvTitle.setText(item.getFirstTextImContent());
                }
            }


            // With attached media the text is cut to 2 lines to leave room for the embedded card.
            if (item.getMediaList() != null && item.getMediaList().size() > 0) {//里面会有数据，外面主要判断非空
                //聊天内容以json格式放在extJson1中

                tvTitle.setMaxLines(2);

                MediaResource imMedia = item.getMediaList().get(0);
                IMPost postIm = (IMPost) holder.getView(R.id.post_im_view);

                // The card is hidden first so a recycled row shows no stale card when the media is
                // not type 10.
                if (postIm != null) {
                    postIm.setVisibility(View.GONE);
                }
                // Only file type 10 carries a chat message as JSON in extJson1; it is parsed into
                // a temporary post for the card, and parse errors are printed and swallowed.
                if (imMedia.getFileType() == 10) {
                    try {
                        if (postIm != null) {
                            postIm.setVisibility(View.VISIBLE);
                            String appMsg = imMedia.getExtJson1();
                            JSONObject jo = new JSONObject(appMsg);
                            VirtualHomePostInfo tmpPost = new VirtualHomePostInfo(jo);
                            postIm.bind(tmpPost, null, null);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

            }


            StackLogosView comefromLogos = (StackLogosView) holder.getView(R.id.come_from_logos);
            // No null check here, so the row layout must contain come_from_logos.
            comefromLogos.setData(item.getComeFromLogoList());

            View cameFromFrame = holder.getView(R.id.best_im_come_from);


            //来自家族等背景相关
            View tvFamilyName = views[3];
            // IM rows show no family name or suffix.
            tvFamilyName.setVisibility(View.GONE);
            View tvNameSuffix = views[4];
            tvNameSuffix.setVisibility(View.GONE);
        }

    }
}
