/*
 * Binds PostComment items into reply rows: the commenter's avatar, gender icon, name and time, the
 * reply text, and a card for the post it belongs to. bindItem fills each row. When the comment
 * answers another comment, it calls buildReplyText twice to build two lines whose names are
 * tappable links to the target member's profile. BaseQuickAdapter reuses rows, so each branch sets
 * visibility and background on both areas.
 */
package com.valleren.zq.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.valleren.core.config.ServerConfig;
import com.valleren.core.widget.view.image.CircleImg;
import com.valleren.util.DateUtil;
import com.valleren.util.ImageLoader;
import com.valleren.util.ImageUrls;
import com.valleren.util.StringUtil;
import com.valleren.zq.R;
import com.valleren.zq.api.ActivityNavigator;
import com.valleren.zq.model.PostComment;
import com.valleren.zq.view.ClickableTextSpan;

import java.util.List;

public class MyReplyAdapter extends BaseQuickAdapter<PostComment, BaseViewHolder> {
    private Context context;
    private List<PostComment> commentInfos;

    public MyReplyAdapter(Context context, List<PostComment> data) {
        super(R.layout.item_my_reply, data);
        this.context = context;
        this.commentInfos = data;
    }

    /**
     * Style 0 gives "回复" + target member name + "：" + this comment's content. Style 1 gives target
     * name + "：" + the target comment's content. Any other style returns an empty builder. Both
     * styles read getTargetComment().getMember(), so they need a target comment, which bindItem
     * checks first.
     */
    public SpannableStringBuilder buildReplyText(int isMyReplyStyle, final PostComment postComment) {
        SpannableStringBuilder textBuilder=new SpannableStringBuilder();
        switch (isMyReplyStyle){
            case 0://我的回复样式
                textBuilder.append("回复");
                SpannableString name = new SpannableString(postComment.getTargetComment().getMember().getName()+"：");
                name.setSpan(
                        new ForegroundColorSpan(context.getResources().getColor(R.color.public_txt_color_09c6d2)),
                        0,
                        name.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
                // The clickable span opens the target member's profile by aid. It only reacts to
                // taps when the TextView has LinkMovementMethod, which bindItem sets before
                // setText.
                ClickableTextSpan clickableTextSpan = new ClickableTextSpan(
                        postComment.getTargetComment().getMember().getName()+"：");
                clickableTextSpan.setListener(new ClickableTextSpan.ClickCallback() {
                    @Override
                    public void onClick(View v) {
                        ActivityNavigator.startPersonInfoForContact(context,postComment.getTargetComment().getMember().getAid(),null);
                    }
                });
                name.setSpan(clickableTextSpan, 0, name.length(),
                        SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
                textBuilder.append(name);
                textBuilder.append(postComment.getContent());
                break;
            case 1://别人回复的样式
                SpannableString name2 = new SpannableString(postComment.getTargetComment().getMember().getName()+"：");
                name2.setSpan(
                        new ForegroundColorSpan(context.getResources().getColor(R.color.public_txt_color_09c6d2)),
                        0,
                        name2.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
                ClickableTextSpan clickableTextSpan2 = new ClickableTextSpan(
                        postComment.getTargetComment().getMember().getName()+"：");
                clickableTextSpan2.setListener(new ClickableTextSpan.ClickCallback() {
                    @Override
                    public void onClick(View v) {
                        ActivityNavigator.startPersonInfoForContact(context,postComment.getTargetComment().getMember().getAid(),null);
                    }
                });
                name2.setSpan(clickableTextSpan2, 0, name2.length(),
                        SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
                textBuilder.append(name2);
                textBuilder.append(postComment.getTargetComment().getContent());
                break;
        }
        return textBuilder;
    }

    protected void bindItem(BaseViewHolder holder, final PostComment commentInfo) {
        CircleImg iconView = holder.getView(R.id.user_head);
        ImageView genderImg = holder.getView(R.id.genderImg);
        TextView userNameTxt = holder.getView(R.id.tv_username);
        TextView createTime = holder.getView(R.id.tv_create_time);
        TextView myReplyTxt = holder.getView(R.id.tv_my_reply);
        LinearLayout myReplyLl = holder.getView(R.id.ll_content);//回复我的整个父view
        TextView anotherReplyTxt = holder.getView(R.id.tv_other_reply);//别人回复的文本
        RelativeLayout rl_post_content=holder.getView(R.id.rl_post_content);//原文播放的整个父view
        ImageView postPicView = holder.getView(R.id.iv_img);
        TextView postNameTxt = holder.getView(R.id.tv_post_name);
        TextView postContentTxt = holder.getView(R.id.tv_post_content);
        LinearLayout postRl = holder.getView(R.id.ll_post);
        TextView tv_delete_post=holder.getView(R.id.tv_delete_post);
        //填充数据
        ImageLoader.getInstance().display(
                context, iconView,
                ImageUrls.resolveUrl(commentInfo.getMember().getLogo(), ServerConfig.currentDomain));
        //性别
        if (commentInfo.getMember().getGender()==1){
            // Gender 2 shows the girl icon; 1 and every other value show the boy icon.
            genderImg.setImageResource(R.drawable.icon_public_gender_boy);
        }else if (commentInfo.getMember().getGender() == 2) {
            genderImg.setImageResource(R.drawable.icon_public_gender_girl);
        } else {
            genderImg.setImageResource(R.drawable.icon_public_gender_boy);

        }
        //用户名
        userNameTxt.setText(commentInfo.getMember().getName());
        //时间
        createTime.setText(DateUtil.formatTime(commentInfo.getCtime()));

        //回复关联信息
        if (commentInfo.getTargetComment()!=null){
            //设置不同的背景颜色
            myReplyLl.setBackgroundColor(Color.parseColor("#f7f7f7"));
            // With a target comment the reply area is grey and the post card white; without one
            // the colors swap.
            rl_post_content.setBackgroundColor(Color.parseColor("#ffffff"));
            myReplyTxt.setMovementMethod(LinkMovementMethod.getInstance());
            myReplyTxt.setText(buildReplyText(0,commentInfo));

            // This second line shows the comment being answered (style 1), while myReplyTxt shows
            // this reply with its "回复 name：" prefix (style 0).
            anotherReplyTxt.setVisibility(View.VISIBLE);
            anotherReplyTxt.setMovementMethod(LinkMovementMethod.getInstance());
            anotherReplyTxt.setText(buildReplyText(1,commentInfo));
        }else {
            //设置不同的背景颜色
            myReplyLl.setBackgroundColor(Color.parseColor("#ffffff"));
            rl_post_content.setBackgroundColor(Color.parseColor("#f7f7f7"));

            // Plain content with no spans, so no movement method is set here.
            myReplyTxt.setText(commentInfo.getContent());
            anotherReplyTxt.setVisibility(View.GONE);
        }

        //加载原帖子

        if (commentInfo.getPostInfo()!=null){//原帖没被删除
            // Both the post block and the deleted notice get their visibility in each branch,
            // since rows are reused.
            postRl.setVisibility(View.VISIBLE);
            tv_delete_post.setVisibility(View.GONE);
            //图片显示帖子中的一张图
           if (commentInfo.getPostInfo().getMediaList()!=null&&commentInfo.getPostInfo().getMediaList().size()>0) {
               // The first media item's file path is the thumbnail; a post with no media shows its
               // author's logo instead, so the image is visible either way.
               postPicView.setVisibility(View.VISIBLE);
               ImageLoader.getInstance().display(context, postPicView,
                    ImageUrls.resolveUrl(commentInfo.getPostInfo().getMediaList().get(0).getFilePath(), ServerConfig.currentDomain)
              );
           }else {
               postPicView.setVisibility(View.VISIBLE);
               ImageLoader.getInstance().display(context, postPicView,
                       ImageUrls.resolveUrl(commentInfo.getPostInfo().getMember().getLogo(), ServerConfig.currentDomain)
               );
           }
            //文本优先显示标题，如果没标题则显示帖子的正文
            postNameTxt.setText(commentInfo.getPostInfo().getMember().getName());
            // The title wins; an empty title, per StringUtil.isEmpty, falls back to the body text.
            // The name line always shows the post author.
            if (StringUtil.isEmpty(commentInfo.getPostInfo().getTitle())){
                postContentTxt.setText(commentInfo.getPostInfo().getContent());
            }else {
                postContentTxt.setText(commentInfo.getPostInfo().getTitle());
            }

            // getHomeInfo().getCreatorAid() is read at tap time, so the post's home info must be
            // present then; homeId is passed twice and the last two arguments are fixed.
            postRl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //跳转到虚体家园的详情页
                    ActivityNavigator.startVirtualHomePostDetailFromComment(context,
                            commentInfo.getPostInfo().getId(),
                            commentInfo.getPostInfo().getHomeId(),
                            commentInfo.getPostInfo().getHomeInfo().getCreatorAid(),
                            commentInfo.getPostInfo().getHomeId(),
                            0L, 1000);
                }
            });
        } else {
            //原帖被删除
            postRl.setVisibility(View.GONE);
            // The image, name and content views inside the post block keep their old values and
            // are hidden with it.
            tv_delete_post.setVisibility(View.VISIBLE);

        }
    }

    @Override
    protected void convert(BaseViewHolder helper, PostComment item) {
        bindItem(helper, item);
    }
}
