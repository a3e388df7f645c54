/*
 * Binds each comment row of a BaseQuickAdapter list: author avatar, gender icon, name, time, like
 * state and count, an optional attached image, and the text, which may open with a reply-to
 * prefix. convert passes each item to fillCommentView, which fills the views and wires taps on the
 * text and the heart to the CommentActionListener with an action code and the item's data index. A
 * data observer is registered in the constructor and removed on detach. Unless the silent flag is
 * on, it sends message 2 to the supplied Handler after each full-data change.
 */
package com.valleren.zq.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.target.Target;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.valleren.core.config.ServerConfig;
import com.valleren.util.AndroidSysUtil;
import com.valleren.util.DateUtil;
import com.valleren.util.ImageLoader;
import com.valleren.util.ImageUrls;
import com.valleren.util.TextLinkUtil;
import com.valleren.zq.R;
import com.valleren.zq.model.PostComment;
import com.valleren.zq.model.VirtualHomeMember;
import com.valleren.zq.view.CircularLogoImage;
import com.valleren.zq.view.ClickableTextSpan;

import java.text.DecimalFormat;
import java.util.List;
import java.util.regex.Matcher;

/**
 * 公共评论列表适配器
 */

public class PostSecondCommentAdapter extends BaseQuickAdapter {
    /**
     * Target of message 2 from the data observer. It is supplied by the caller and not
     * null-checked, so it must be non-null whenever notifications are not silenced.
     */
    private Handler handler;
    private Context context;
    private long currentUserId;
    /**
     * When false, every avatar uses logo style 4; when true, the style follows the member's title
     * and follow flag.
     */
    private boolean showTitles;
    private CommentActionListener commentListener;
    /**
     * Changed through setSilent; while true, full-data changes do not message the Handler.
     */
    private boolean silent;
    /**
     * Only onChanged is overridden, so notifyDataSetChanged-style updates send the message while
     * item-range notifications (insert, remove, range change) do not.
     */
    private final RecyclerView.AdapterDataObserver dataObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            super.onChanged();
            if (!silent) {
                handler.sendEmptyMessage(2);
            }
        }
    };

    public PostSecondCommentAdapter(Context context, List<PostComment> list, long currentUserId, boolean showTitles, Handler handler) {
        super(R.layout.item_list_second_comment, list);
        this.context = context;
        this.currentUserId = currentUserId;
        this.handler = handler;
        this.showTitles = showTitles;
        // Paired with the unregister call in onDetachedFromRecyclerView.
        registerAdapterDataObserver(dataObserver);
    }
    /**
     * Counts of up to five digits are shown as they are. Six or more digits are scaled by 10^-4
     * and given two decimals plus the suffix, e.g. 123456 -> 12.3456 -> "12.35万+" and 100000 ->
     * "10.00万+".
     */
    public String formatCount(int count) {
        String number = String.valueOf(count);
        if (String.valueOf(count).length() > 5) {
            number = new DecimalFormat("###.00").format(count * Math.pow(10, -4)) + "万+";
        }
        return number;
    }

    /**
     * Fills every view of one row from comment. For a null comment the recycled holder keeps what
     * it last showed, and only the heart click listener is reset.
     */
    protected void fillCommentView(BaseViewHolder holder, PostComment comment) {
        final CircularLogoImage circularLogoImage = holder.getView(R.id.user_head);
        final TextView nameTxt = holder.getView(R.id.nameTxt);
        final TextView timeTxt = holder.getView(R.id.timeTxt);
        final ImageView genderImg = holder.getView(R.id.genderImg);
        final RelativeLayout imgRl = holder.getView(R.id.imgRl);
        final ImageView img = holder.getView(R.id.img);
        final ImageView icImg = holder.getView(R.id.icImg);
        final TextView contentTxt = holder.getView(R.id.contentTxt);
        ImageView heartImg = holder.getView(R.id.heartImg);
        final TextView numberTxt = holder.getView(R.id.numberTxt);
        if (comment != null) {
            heartImg.setImageResource(comment.isLikeFlag() ? R.drawable.ic_heart_pressed : R.drawable.ic_heart_normal);
            numberTxt.setText(formatCount(comment.getLikeCount()));
            // The background is set in both branches because holders are recycled; isChanged rows
            // get the tinted colour.
            if (comment.isChanged()) {
                holder.itemView.setBackgroundColor(context.getResources().getColor(R.color.public_bg_color_ffffe7));
            } else {
                holder.itemView.setBackgroundColor(context.getResources().getColor(R.color.white));
            }
            if (comment.getMediaResource() != null) {
                imgRl.setVisibility(View.VISIBLE);
                String remoteFilePath = comment.getMediaResource().getFilePath();
                // indexOf > 0 means the extension text appears after the first character. Only
                // all-lower or all-upper ".gif" matches; a mixed case such as ".Gif" takes the
                // else branch.
                if (remoteFilePath.indexOf(".gif") > 0 || remoteFilePath.indexOf(".GIF") > 0) {
                    icImg.setVisibility(View.VISIBLE);
                    icImg.setImageResource(R.drawable.icon_image_gif);
                    // asBitmap decodes a static image at original size into img, and the badge
                    // icon marks it as a GIF.
                    String url = ImageUrls.getAbsoluteUrl(remoteFilePath);
                    // The catch sees only exceptions thrown while building the request, not
                    // failures during the asynchronous load.
                    try {
                        Glide.with(context)
                                .load(url)
                                .asBitmap()
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                                .into(new BitmapImageViewTarget(img));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // Non-GIF images hide the badge and load the large-size URL through
                    // ImageLoader.
                    icImg.setVisibility(View.GONE);
                    ImageLoader.getInstance().display(context, img, ImageUrls.getLargeUrl(remoteFilePath));
                }
            } else {
                imgRl.setVisibility(View.GONE);
            }
            // Collects the optional reply prefix followed by the content; the whole builder goes
            // into contentTxt.
            SpannableStringBuilder spanBuild = new SpannableStringBuilder();
            PostComment target = comment.getTargetComment();
            // The prefix is added only when a reply target exists and its author is not the
            // current user, e.g. target author X gives " 回复 X：" before the content. Replies aimed
            // at the current user show the content alone.
            if (target != null && target.getMember().getAid() != currentUserId) {//@某人
                SpannableString target1 = new SpannableString(" 回复 ");
                target1.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.public_txt_color_222222)), 0, " 回复 ".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                spanBuild.append(target1);

                final String nameString = target.getMember().getName();
                SpannableString nameSpanText = new SpannableString(nameString);
                // The callback is empty, so tapping the name performs no action in this class.
                ClickableTextSpan clickableSpan = new ClickableTextSpan(nameString);
                clickableSpan.setListener(new ClickableTextSpan.ClickCallback() {

                    @Override
                    public void onClick(View widget) {
                    }
                });
                nameSpanText.setSpan(clickableSpan, 0, nameSpanText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                spanBuild.append(nameSpanText);

                SpannableString target2 = new SpannableString("：");
                target2.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.public_txt_color_222222)), 0, "：".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                spanBuild.append(target2);
            }

            final String content = comment.getContent();
            SpannableString contentSpan = new SpannableString(content);
            // The content is formatted and linkified by TextLinkUtil before the whole-text span
            // below is laid over it.
            contentSpan = TextLinkUtil.formatForTextView(contentSpan, context, contentTxt);
            contentSpan = TextLinkUtil.linkifyUrls(contentSpan, context);
            // The span covers the whole content, so a tap anywhere in the text lands here. On a
            // tap it rebuilds the text from comment rather than reading the displayed spans.
            contentSpan.setSpan(new ClickableSpan() {

                @Override
                public void onClick(View widget) {
                    SpannableString contentSpan = new SpannableString(comment.getContent());
                    contentSpan = TextLinkUtil.linkifyUrls(contentSpan, context);
                    Matcher matcher = TextLinkUtil.URL_PATTERN.matcher(contentSpan);
                    boolean found = false;
                    // Each URL match is opened in-app, so text with two links opens both in turn.
                    while (matcher.find()) {
                        found = true;
                        String url = matcher.group();
                        if (!TextUtils.isEmpty(url))
                            AndroidSysUtil.openUrlInApp(context, url, true);
                        else if (commentListener != null)
                            commentListener.onAction(1, holder.getLayoutPosition() - getHeaderLayoutCount());
                    }
                    // When the text holds no URL, the tap reports action 1. The index is computed
                    // at tap time as layout position minus header count, so it follows later
                    // moves.
                    if (!found && commentListener != null) {
                        commentListener.onAction(1, holder.getLayoutPosition() - getHeaderLayoutCount());
                    }
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setColor(Color.parseColor("#222222"));
                    ds.setUnderlineText(false);
                }
            }, 0, contentSpan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spanBuild.append(contentSpan);

            // Visibility depends only on content, so an empty-content comment hides the text view,
            // reply prefix included.
            if (!TextUtils.isEmpty(content)) {
                contentTxt.setVisibility(View.VISIBLE);
                contentTxt.setText(spanBuild);
            } else {
                contentTxt.setVisibility(View.GONE);
            }

            VirtualHomeMember user = comment.getMember();
            // Gender 2 shows the girl icon; 1 and any other value show the boy icon.
            if (user != null) {
                int mipmapId = R.drawable.icon_public_gender_boy;
                if (user.getGender() == 1) {
                    mipmapId = R.drawable.icon_public_gender_boy;
                } else if (user.getGender() == 2) {
                    mipmapId = R.drawable.icon_public_gender_girl;
                }
                genderImg.setImageResource(mipmapId);
                // Style 4 without titles. Otherwise it is 0 for title "1", 1 for title "3", 2 when
                // the follow flag is 2, and 3 for the rest. Title checks come first, so a
                // title-"1" member with follow flag 2 still gets style 0.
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
            }
            timeTxt.setText(DateUtil.formatTime(comment.getCtime()));
        }
        // Set even for a null comment; a tap reports action 2 with the same index computation as a
        // text tap.
        heartImg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (commentListener != null) {
                    commentListener.onAction(2, holder.getLayoutPosition() - getHeaderLayoutCount());
                }
            }
        });
    }

    /**
     * Writes the same field as setCommentActionListener; whichever is called last wins.
     */
    public void setCommentListener(CommentActionListener commentListener) {
        this.commentListener = commentListener;
    }

    public void setSilent(boolean silent) {
        this.silent = silent;
    }

    public boolean isSilent() {
        return silent;
    }

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        // Every item in the list must be a PostComment, or the cast throws ClassCastException.
        fillCommentView(helper, (PostComment) item);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        unregisterAdapterDataObserver(dataObserver);
    }

    public void setCommentActionListener(CommentActionListener listener) {
        this.commentListener = listener;
    }

    /**
     * Callers in this class pass type 1 for a text tap and 2 for a heart tap. The second argument
     * is the layout position minus the header count.
     */
    public interface CommentActionListener {
        void onAction(int type, int commentId);
    }
}
