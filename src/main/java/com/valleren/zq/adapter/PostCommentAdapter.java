/*
 * Binds each post comment into a row of item_list_post_comment: like state and count, a tinted
 * background for changed comments, gender icon and avatar style, linkified text, an optional
 * picture, and up to two reply lines built as spannable text. Taps become a type code plus a data
 * position (layout position minus header rows) passed to the listener from
 * setOnCommentActionListener: 1 for the reply area, reply text or more-replies link, 2 for the
 * comment text, 3 for the heart and 4 for the avatar. A data observer registered in the
 * constructor posts message 2 to the supplied handler on each full data change unless
 * setIgnoreChanges(true) is in force, and it is unregistered when the adapter is detached.
 */
package com.valleren.zq.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.valleren.core.config.ServerConfig;
import com.valleren.core.model.MediaResource;
import com.valleren.core.widget.session.BaseApplication;
import com.valleren.util.AndroidSysUtil;
import com.valleren.util.DateUtil;
import com.valleren.util.ImageLoader;
import com.valleren.util.ImageUrls;
import com.valleren.util.TextLinkUtil;
import com.valleren.zq.R;
import com.valleren.zq.activity.TouchGalleryActivity;
import com.valleren.zq.api.ActivityNavigator;
import com.valleren.zq.model.PostComment;
import com.valleren.zq.model.VirtualHomeMember;
import com.valleren.zq.view.CircularLogoImage;
import com.valleren.zq.view.ClickableTextSpan;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 展示评论列表适配器
 */
public class PostCommentAdapter extends BaseQuickAdapter {

    private Context context;

    private boolean showBadge;
    /**
     * Receives message 2 from the observer, so it must be non-null whenever a full data change can
     * fire.
     */
    private Handler handler;

    /**
     * While true, full data-set changes do not reach the handler.
     */
    private boolean ignoreChanges = false;

    /**
     * RecyclerView calls onChanged for notifyDataSetChanged; range notifications such as
     * notifyItemChanged go to other callbacks, which are not overridden here, so they send
     * nothing.
     */
    private final RecyclerView.AdapterDataObserver dataObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            super.onChanged();
            if (!ignoreChanges) {
                handler.sendEmptyMessage(2);
            }
        }
    };

    /**
     * The observer is registered here and removed only in onDetachedFromRecyclerView.
     */
    public PostCommentAdapter(Context context, List<PostComment> list, boolean showBadge, Handler handler) {
        super(R.layout.item_list_post_comment, list);
        this.context = context;
        this.handler = handler;
        this.showBadge = showBadge;
        registerAdapterDataObserver(dataObserver);
    }

    /**
     * Values up to five characters long print as is; longer ones are scaled by 10^-4, given two
     * decimals and the 万+ suffix. Example: 123456 gives 12.3456, printed 12.35万+; 100000 gives
     * 10.00万+; 99999 stays 99999. The test is on string length, so a minus sign counts as a
     * character.
     */
    public String formatCount(int count) {
        String countStr = String.valueOf(count);
        if (String.valueOf(count).length() > 5) {
            DecimalFormat decimalFormat = new DecimalFormat("###.00");
            countStr = decimalFormat.format(count * Math.pow(10, -4)) + "万+";
        }
        return countStr;
    }

    /**
     * Fills one recycled row; the click listeners at the end are attached even when comment is
     * null, and they read the comment and the listener field only when tapped.
     */
    protected void bindComment(final BaseViewHolder helper, final PostComment comment) {
        CircularLogoImage imageHead = helper.getView(R.id.user_head);
        TextView username = helper.getView(R.id.tv_username);
        ImageView genderImg = helper.getView(R.id.genderImg);
        TextView contentTxt = helper.getView(R.id.contentTxt);
        TextView timeTxt = helper.getView(R.id.timeTxt);
        RelativeLayout imgRl = helper.getView(R.id.imgRl);
        final ImageView img = helper.getView(R.id.img);
        ImageView icImg = helper.getView(R.id.icImg);
        LinearLayout secondLl = helper.getView(R.id.secondaLl);
        ImageView heartImg = helper.getView(R.id.heartImg);
        TextView numberTxt = helper.getView(R.id.numberTxt);
        if (comment != null) {
            heartImg.setImageResource(comment.isLikeFlag() ? R.drawable.ic_heart_pressed : R.drawable.ic_heart_normal);
            numberTxt.setText(formatCount(comment.getLikeCount()));
            // Set in both branches because rows are reused: a changed comment gets the pale
            // highlight colour, any other comment plain white.
            if (comment.isChanged()) {
                helper.itemView.setBackgroundColor(context.getResources().getColor(R.color.public_bg_color_ffffe7));
            } else {
                helper.itemView.setBackgroundColor(context.getResources().getColor(R.color.white));
            }
            // The boy icon is the default, which also covers a null member and gender values other
            // than 1 and 2.
            int genderResId = R.drawable.icon_public_gender_boy;
            VirtualHomeMember member = comment.getMember();
            if (member != null) {
                // 男1 女2 根据性别设置图标
                if (member.getGender() == 1) {
                    genderResId = R.drawable.icon_public_gender_boy;
                } else if (member.getGender() == 2) {
                    genderResId = R.drawable.icon_public_gender_girl;
                }
                // 按成员身份选择头像样式
                if (showBadge) {
                    // Style codes for setLogo: title "1" gives 0 and "3" gives 1, tested before
                    // the follow flag, so a member titled "1" with follow flag 2 still gets 0;
                    // flag 2 gives 2, anything else 3, and with showBadge off every avatar uses 4.
                    if ("1".equals(member.getTitle())) {
                        imageHead.setLogo(context, ImageUrls.resolveUrl(member.getLogo(), ServerConfig.currentDomain), 0);
                    } else if ("3".equals(member.getTitle())) {
                        imageHead.setLogo(context, ImageUrls.resolveUrl(member.getLogo(), ServerConfig.currentDomain), 1);
                    } else if (member.getFollowFlag() == 2) {
                        imageHead.setLogo(context, ImageUrls.resolveUrl(member.getLogo(), ServerConfig.currentDomain), 2);
                    } else {
                        imageHead.setLogo(context, ImageUrls.resolveUrl(member.getLogo(), ServerConfig.currentDomain), 3);
                    }
                } else {
                    imageHead.setLogo(context, ImageUrls.resolveUrl(member.getLogo(), ServerConfig.currentDomain), 4);
                }
                username.setText(member.getName());
            }
            genderImg.setImageResource(genderResId);
            if (!TextUtils.isEmpty(comment.getContent())) {
                contentTxt.setVisibility(View.VISIBLE);
                SpannableString sp = new SpannableString(comment.getContent());
                // The text passes through both linkifyUrls overloads, first the one given the
                // TextView, then the one given only the context, before it is shown.
                SpannableString linkStr = TextLinkUtil.linkifyUrls(sp, context, contentTxt);
                contentTxt.setText(TextLinkUtil.linkifyUrls(linkStr, context));
            } else {
                contentTxt.setVisibility(View.GONE);
            }
            timeTxt.setText(DateUtil.formatFriendlyTime(comment.getCtime()));
            if (comment.getMediaResource() != null) {
                // 设置媒体资源
                imgRl.setVisibility(View.VISIBLE);
                String filePath = comment.getMediaResource().getFilePath();
                // A case-sensitive substring test at an index above zero: "p/a.gif" and "p/a.GIF"
                // match, while "p/a.Gif" does not and goes to the large-image loader instead.
                if (filePath.indexOf(".gif") > 0 || filePath.indexOf(".GIF") > 0) {
                    String resourceUrl = ImageUrls.getAbsoluteUrl(filePath);
                    icImg.setVisibility(View.VISIBLE);
                    icImg.setImageResource(R.drawable.icon_image_gif);
                    try {
                        // asBitmap makes Glide decode a still frame, and Integer.MIN_VALUE is
                        // Glide's original-size value, so the bitmap is not scaled to the view. A
                        // thrown exception is printed and not rethrown.
                        Glide.with(context).load(resourceUrl).asBitmap().diskCacheStrategy(DiskCacheStrategy.ALL).override(Integer.MIN_VALUE, Integer.MIN_VALUE).into(new BitmapImageViewTarget(img));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    icImg.setVisibility(View.GONE);
                    ImageLoader.getInstance().display(context, img, ImageUrls.getLargeUrl(filePath));
                }
            } else {
                imgRl.setVisibility(View.GONE);
            }
            final ArrayList<PostComment> comments = comment.getComments();
            if (comments != null && comments.size() > 0) {
                secondLl.setVisibility(View.VISIBLE);
                // The container is reused across rows, so its reply views are rebuilt on every
                // bind; at most the first two replies are drawn.
                secondLl.removeAllViews();
                int size = comments.size();
                if (comments.size() > 2) {
                    size = 2;
                }
                for (int j = 0; j < size; j++) {
                    final PostComment pc = comments.get(j);
                    final PostComment target = pc.getTargetComment();

                    final LinearLayout view = new LinearLayout(context);
                    view.setOrientation(LinearLayout.HORIZONTAL);
                    final TextView tv = new TextView(context);
                    // LinkMovementMethod is what lets the ClickableSpans in this TextView receive
                    // taps.
                    tv.setMovementMethod(LinkMovementMethod.getInstance());
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.public_text_size_28px));
                    String name = pc.getMember().getName();
                    SpannableStringBuilder builder = new SpannableStringBuilder();
                    SpannableString spString = new SpannableString(name);
                    {
                        // The author name is a clickable span whose callback is empty.
                        ClickableTextSpan span = new ClickableTextSpan(name);
                        span.setListener(new ClickableTextSpan.ClickCallback() {
                            @Override
                            public void onClick(View widget) {
                            }
                        });
                        spString.setSpan(span, 0, spString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        builder.append(spString);
                    }
                    // The reply-to part appears only when the target's author differs from both
                    // the reply's author and the top comment's author: if A wrote the comment and
                    // B answers C the line reads "B 回复 C：…", while B answering A, or B answering
                    // B, reads "B：…". Every member here is read without a null check.
                    if (target != null && target.getMember().getAid() != pc.getMember().getAid() && target.getMember().getAid() != comment.getMember().getAid()) {
                        // 不是自己回复自己&&回复的对象不是该评论的发布人
                        String str = " 回复 ";
                        SpannableString spString1 = new SpannableString(str);
                        spString1.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.public_txt_color_222222)), 0, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        builder.append(spString1);
                        String teaName = target.getMember().getName();
                        SpannableString spString2 = new SpannableString(teaName);
                        {
                            ClickableTextSpan span = new ClickableTextSpan(teaName);
                            span.setListener(new ClickableTextSpan.ClickCallback() {
                                @Override
                                public void onClick(View widget) {
                                }
                            });
                            spString2.setSpan(span, 0, spString2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            builder.append(spString2);
                        }

                    }

                    // The reply text gets a ClickableSpan drawn in #222222 without underline; a
                    // tap opens every URL the pattern finds in the reply, and when none is found
                    // reports type 1 for this row.
                    if (pc.getContent() != null && !TextUtils.isEmpty(pc.getContent())) {
                        String str2 = "：";
                        SpannableString spString1 = new SpannableString(str2);
                        spString1.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.public_txt_color_222222)), 0, str2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        builder.append(spString1);
                        String replyContent = pc.getContent();
                        SpannableString linkStr = TextLinkUtil.linkifyUrls(new SpannableString(replyContent), context, tv);
                        SpannableString spString2 = TextLinkUtil.linkifyUrls(linkStr, context);
                        spString2.setSpan(new ClickableSpan() {
                            @Override
                            public void onClick(View widget) {
                                SpannableString sp = new SpannableString(pc.getContent());
                                SpannableString linkStr = TextLinkUtil.linkifyUrls(sp, context);
                                Pattern regex = TextLinkUtil.URL_PATTERN;
                                Matcher match = regex.matcher(linkStr);
                                boolean found = false;
                                while (match.find()) {
                                    found = true;
                                    String url;
                                    url = match.group();
                                    if (!TextUtils.isEmpty(url)) {
                                        AndroidSysUtil.openUrlInApp(context, url, true);
                                    } else {
                                        if (commentListener != null) {
                                            commentListener.onCommentAction(1, helper.getLayoutPosition() - getHeaderLayoutCount());
                                        }
                                    }
                                }
                                if (!found) {
                                    // 如果没有找URL链接，则表示点击了文字
                                    if (commentListener != null) {
                                        commentListener.onCommentAction(1, helper.getLayoutPosition() - getHeaderLayoutCount());
                                    }
                                }
                            }

                            @Override
                            public void updateDrawState(TextPaint ds) {
                                ds.setColor(Color.parseColor("#222222"));
                                ds.setUnderlineText(false);
                            }
                        }, 0, spString2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                        builder.append(spString2);
                    } else {
                        // An empty reply still gets the colon, so the line reads "name：" followed
                        // only by the picture hint, if any.
                        String str2 = "：";
                        SpannableString spString1 = new SpannableString(str2);
                        spString1.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.public_txt_color_222222)), 0, str2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        builder.append(spString1);
                    }
                    // A reply with a picture gets a tappable hint that opens the gallery in share
                    // mode holding just that one picture.
                    if (pc.getMediaResource() != null) {
                        String imgHint = "  查看图片";
                        SpannableString spImg = new SpannableString(imgHint);
                        ClickableTextSpan span = new ClickableTextSpan(imgHint);
                        span.setListener(new ClickableTextSpan.ClickCallback() {
                            @Override
                            public void onClick(View widget) {
                                ArrayList<MediaResource> list = new ArrayList<MediaResource>();
                                list.add(pc.getMediaResource());
                                ActivityNavigator.startTouchGallery(context, list, 0,
                                        TouchGalleryActivity.MODE_SHARE);
                            }
                        });
                        spImg.setSpan(span, 0, spImg.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        builder.append(spImg);
                    }
                    tv.setText(builder);
                    view.addView(tv);

                    secondLl.addView(view);
                }
                // The more-replies link uses the comment's num, not the list size: with num 5 and
                // two lines drawn it reads 共5条回复 >, and a num of 2 or less adds no link even if
                // the list holds more.
                if (comment.getNum() > 2) {
                    TextView hintCom = new TextView(context);
                    hintCom.setText("共" + comment.getNum() + "条回复" + " >");
                    hintCom.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.public_text_size_28px));
                    hintCom.setTextColor(context.getResources().getColor(R.color.public_txt_color_157efb));
                    hintCom.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // 查看更多
                            if (commentListener != null) {
                                commentListener.onCommentAction(1, helper.getLayoutPosition() - getHeaderLayoutCount());
                            }
                        }
                    });
                    secondLl.addView(hintCom);
                }
            } else {
                // No replies: old views from a recycled row are cleared and the container hidden.
                secondLl.removeAllViews();
                secondLl.setVisibility(View.GONE);
            }
        }
        // 点击事件
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the gallery in share mode with only the comment's own picture.
                ArrayList<MediaResource> list = new ArrayList<MediaResource>();
                list.add(comment.getMediaResource());
                ActivityNavigator.startTouchGallery(context, list, 0, TouchGalleryActivity.MODE_SHARE);
            }
        });
        // 点击头像
        imageHead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (commentListener != null) {
                    commentListener.onCommentAction(4, helper.getLayoutPosition() - getHeaderLayoutCount());
                }
            }
        });
        heartImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (commentListener != null) {
                    commentListener.onCommentAction(3, helper.getLayoutPosition() - getHeaderLayoutCount());
                }
            }
        });
        secondLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (commentListener != null) {
                    // Tapping the reply container outside its spans also reports type 1.
                    commentListener.onCommentAction(1, helper.getLayoutPosition() - getHeaderLayoutCount());
                }
            }
        });
        contentTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 处理点击逻辑
                SpannableString sp = new SpannableString(comment.getContent());
                // The tap is checked against the raw comment text: each URL found is opened in the
                // app; with no URL, type 2 is reported only when a listener is set and
                // isDeviceSupported returns false.
                SpannableString linkStr = TextLinkUtil.linkifyUrls(sp, context);
                Pattern regex = TextLinkUtil.URL_PATTERN;
                Matcher match = regex.matcher(linkStr);
                boolean found = false;
                while (match.find()) {
                    found = true;
                    String url;
                    url = match.group();
                    if (!TextUtils.isEmpty(url)) {
                        AndroidSysUtil.openUrlInApp(context, url, true);
                    } else {
                        if(commentListener == null){
                            continue;
                        }
                        if (BaseApplication.getInstance().isDeviceSupported(context)) {
                            return;
                        }
                        commentListener.onCommentAction(2, helper.getLayoutPosition() - getHeaderLayoutCount());
                    }
                }
                if (!found && commentListener != null && !BaseApplication.getInstance().isDeviceSupported(context)) {
                    // 如果没有找URL链接，则表示点击了文字
                    commentListener.onCommentAction(2, helper.getLayoutPosition() - getHeaderLayoutCount());
                }

            }
        });
    }

    /**
     * Read at tap time by every handler; while null, taps only open URLs and the gallery.
     */
    private OnCommentActionListener commentListener;

    public void setOnCommentActionListener(OnCommentActionListener listener) {
        this.commentListener = listener;
    }

    /**
     * Set while the list has been scrolled to a reply whose row is highlighted; the screen clears
     * it once that row has left the screen.
     */
    private boolean highlight = false;

    public void setHighlight(boolean highlight) {
        this.highlight = highlight;
    }

    public boolean isHighlight() {
        return highlight;
    }

    /**
     * onChanged runs synchronously inside notifyDataSetChanged, so the flag must already be true
     * during that call to hold back the message.
     */
    public void setIgnoreChanges(boolean isIgnore) {
        ignoreChanges = isIgnore;
    }

    public boolean isIgnoreChanges() {
        return ignoreChanges;
    }

    /**
     * 帖子评论操作类型
     */
    public interface OnCommentActionListener {
        /**
         * position is computed at tap time as layout position minus header count, so it indexes
         * the data list rather than the RecyclerView rows.
         */
        void onCommentAction(int type, int position);
    }

    /**
     * The adapter is raw, so items must be PostComment for this cast.
     */
    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        PostComment postComment = (PostComment) item;
        bindComment(helper, postComment);
    }

    /**
     * Stops handler messages once the RecyclerView releases the adapter; the constructor is the
     * only place that registers the observer.
     */
    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        unregisterAdapterDataObserver(dataObserver);
    }

}
