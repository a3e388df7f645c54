/*
 * Shows ordinary posts and highlighted IMs in one list, switching which header views are visible
 * for each row. For an ordinary post (mtype not 4) it shows the user avatar, hides the home logo
 * and both come-from frames, and then defers to VirtualHomeBestImPostAdapter. For an IM post
 * (mtype 4) it binds everything itself without calling super, so these rows get no highlight tint
 * from the parent. An IM row shows the home name as its title, the first IM text, an optional IM
 * card, the come-from logos and the home logo in place of the user avatar. The only constructor is
 * protected and passes nulls and layout id 0, so instances come from subclasses or from the same
 * package.
 */
package com.valleren.zq.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.valleren.core.model.MediaResource;
import com.valleren.util.ImageLoader;
import com.valleren.util.StringUtil;
import com.valleren.util.UrlUtil;
import com.valleren.zq.R;
import com.valleren.zq.model.VirtualHomePostInfo;
import com.valleren.zq.view.IMPost;
import com.valleren.zq.view.StackLogosView;

import org.json.JSONObject;

public class VirtualHomePostAllTypeAdapter extends VirtualHomeBestImPostAdapter {

    /**
     * Either view may be null and is then skipped; passing null as first only hides the second.
     */
    private void showFirstHideSecond(View first, View second) {
        if (first != null) {
            first.setVisibility(View.VISIBLE);
        }
        if (second != null) {
            second.setVisibility(View.GONE);
        }
    }

    @Override
    protected void bindPostContent(VirtualHomePostInfo item, BaseViewHolder holder, View... views) {
        if (item.getMtype() != 4) {//正常的帖子
            // Rows are recycled, so each view an IM row may have switched is reset before ordinary
            // binding.
            showFirstHideSecond(holder.getView(R.id.user_head), holder.getView(R.id.quan_logo));
            showFirstHideSecond(null, holder.getView(R.id.come_from_frame));
            showFirstHideSecond(null, holder.getView(R.id.best_im_come_from));
            // Goes through the parent's highlight colouring; because mtype is not 4 there, it
            // continues to that adapter's own parent.
            super.bindPostContent(item, holder, views);
        } else { //精华im不用进行很多其他的处理了，我们只需要显示文本就可以了.
            //显示标题
            TextView tvTitle = (TextView) views[0];//家族标题
            // IM rows need non-null home info; the home's name replaces the title.
            tvTitle.setText(item.getHomeInfo().getNameAddSuffix());

            TextView msg = (TextView) views[2];//消息内容
            msg.setMaxLines(6);


            // Same rule as the parent: existing visible text is kept, and the first IM text fills
            // it only when the view is hidden or blank.
            if (msg.getVisibility() != View.VISIBLE || TextUtils.isEmpty(msg.getText().toString())) {

                if (!TextUtils.isEmpty(item.getFirstTextImContent())) {
                    msg.setVisibility(View.VISIBLE);

                    msg.setText(item.getFirstTextImContent());
                }
            }


            if (item.getMediaList() != null && item.getMediaList().size() > 0) {//里面会有数据，外面主要判断非空
                //聊天内容以json格式放在extJson1中

                msg.setMaxLines(2);
                MediaResource imMedia = item.getMediaList().get(0);
                // The card is shown only for file type 10, with its message parsed from the JSON
                // in extJson1.
                if (imMedia.getFileType() == 10) {
                    try {
                        IMPost postIm = (IMPost) holder.getView(R.id.post_im_view);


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

            //参与来源
            StackLogosView comefromLogos = (StackLogosView) holder.getView(R.id.come_from_logos);
            if (comefromLogos != null) {
                comefromLogos.setData(item.getComeFromLogoList());
            }


            // Swaps the avatar slots for IM rows; ordinary posts swap them back at the start of
            // this method.
            showFirstHideSecond(holder.getView(R.id.quan_logo), holder.getView(R.id.user_head));

                /*************************** 我们在把 家族的头像显示出来 *****************************/
            ImageView ivUserLogo = (ImageView) holder.getView(R.id.quan_logo);

            if (ivUserLogo != null) {
                // A logo path is widened to a full URL; with no logo, the home's own default
                // resource is used.
                if (StringUtil.isNotEmpty(item.getHomeInfo().getLogo())) {
                    ImageLoader.getInstance().displayImage(context,ivUserLogo,UrlUtil.getFullUrl(item.getHomeInfo().getLogo()));
                } else {
                    ImageLoader.getInstance().displayImageResource(context,ivUserLogo,item.getHomeInfo().getLogoDefaultResId());
                }

            }

            // Shown only for IM rows and hidden again for ordinary posts.
            View cameFromFrame = holder.getView(R.id.best_im_come_from);
            if (cameFromFrame != null) {
                cameFromFrame.setVisibility(View.VISIBLE);
            }

            /*************************** 我们在把 家族的头像显示出来 *****************************/
        }


    }


    /**
     * Layout id 0 and null context and list are passed up as they are.
     */
    protected VirtualHomePostAllTypeAdapter() {
        super(null, null, false, false,
                false, false, false, 0);
    }
}
