/*
 * Binds PostComment rows: the author's avatar, name and gender, linkified comment text, an
 * optional image, like state and count, up to two inline replies, and a summary of the post the
 * comment belongs to. User actions are not handled here. They are reported through
 * OnCommentActionListener as an action code, the data-list position and, for a reply row, the
 * reply id. Reply rows are built at bind time as TextViews holding a SpannableStringBuilder of
 * clickable names, content and an image link. The context field is refreshed from the row view on
 * every bind, and the click handlers created there use it.
 */
package com.valleren.zq.adapter;

import android.content.Context;
import android.graphics.Color;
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
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.valleren.core.config.ServerConfig;
import com.valleren.core.widget.view.image.CircleImg;
import com.valleren.util.AndroidSysUtil;
import com.valleren.util.DateUtil;
import com.valleren.util.ImageLoader;
import com.valleren.util.ImageUrls;
import com.valleren.util.TextLinkUtil;
import com.valleren.zq.R;
import com.valleren.zq.activity.TouchGalleryActivity;
import com.valleren.zq.model.PostComment;
import com.valleren.zq.model.VirtualHomePostInfo;
import com.valleren.zq.api.ActivityNavigator;
import com.valleren.zq.view.ClickableTextSpan;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VirtualHomeNewCommentAdapter extends BaseQuickAdapter {
    private Context context;
    /**
     * Action codes are: 0 for comment content without a URL, 1 for a reply row (with the reply id)
     * or the more-replies link (id 0), 2 for the original post, 3 for the avatar, and 4 for the
     * like area. The field may be null, so every call is guarded.
     */
    private OnCommentActionListener listener;

    protected void bindComment(BaseViewHolder holder, PostComment item) {
        CircleImg user_head = holder.getView(R.id.user_head);
        TextView nameTxt = holder.getView(R.id.nameTxt);
        ImageView genderImg = holder.getView(R.id.genderImg);
        TextView contentTxt = holder.getView(R.id.contentTxt);
        TextView timeTxt = holder.getView(R.id.timeTxt);
        ImageView img = holder.getView(R.id.img);
        LinearLayout commentLl = holder.getView(R.id.commentLl);
        LinearLayout postLl = holder.getView(R.id.postLl);
        LinearLayout heartLl = holder.getView(R.id.heartLl);
        ImageView heartImg = holder.getView(R.id.heartImg);
        TextView numberTxt = holder.getView(R.id.numberTxt);
        TextView postTxt = holder.getView(R.id.postTxt);//原帖
        TextView postNameTxt = holder.getView(R.id.postNameTxt);

        // This is set before any other step below, because image loading and the views built for
        // replies need a Context.
        context = holder.itemView.getContext();
        if (item != null) {
            // Positions subtract getHeaderLayoutCount so the listener receives an index into the
            // data list. With one header, adapter position 3 becomes 2. The position is read at
            // click time.
            heartLl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onCommentAction(4, holder.getPosition() - getHeaderLayoutCount(), 0);
                    }
                }
            });
            user_head.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onCommentAction(3, holder.getPosition() - getHeaderLayoutCount(), 0);
                    }
                }
            });
            postLl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onCommentAction(2, holder.getPosition() - getHeaderLayoutCount(), 0);
                    }
                }
            });
            heartImg.setImageResource(item.isLikeFlag() ? R.drawable.ic_heart_pressed : R.drawable.ic_heart_normal);
            numberTxt.setText("" + item.getLikeCount());
            //成员性别
            int gender = R.drawable.icon_public_gender_boy;
            // Gender 2 gets the girl icon, and 1 or any other value keeps the boy icon set as the
            // default.
            if (item.getMember().getGender() == 1) {
                gender = R.drawable.icon_public_gender_boy;
            } else if (item.getMember().getGender() == 2) {
                gender = R.drawable.icon_public_gender_girl;
            }
            genderImg.setImageResource(gender);
            // The content is first linkified against its TextView and then passed through
            // formatText. Null or empty content removes the view.
            if (!TextUtils.isEmpty(item.getContent())) {
                contentTxt.setVisibility(View.VISIBLE);
                SpannableString spannable = new SpannableString(item.getContent());
                SpannableString spannable2 = TextLinkUtil.linkifyUrls(spannable, context, contentTxt);
                contentTxt.setText(TextLinkUtil.formatText(spannable2, context));
            } else {
                contentTxt.setVisibility(View.GONE);
            }
            ImageLoader.getInstance().display(context, user_head, ImageUrls.resolveUrl(item.getMember().getLogo(), ServerConfig.currentDomain));
            nameTxt.setText(item.getMember().getName());
            timeTxt.setText("最后更新时间：" + DateUtil.formatTime(item.getCtime()));
            // The comment image is shown only when a media resource exists. Its file path is
            // loaded as given, without resolving it against the server domain.
            if (item.getMediaResource() != null) {
                img.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().display(context, img, item.getMediaResource().getFilePath());
            } else {
                img.setVisibility(View.GONE);
            }

            //评论的回复列表信息
            ArrayList<PostComment> replys = item.getComments();
            // A null reply list and an empty one take the same branch, which clears and hides the
            // container.
            if (replys != null && replys.size() > 0) {
                commentLl.setVisibility(View.VISIBLE);
                // Recycled rows keep child views from an earlier bind, so the container is emptied
                // before replies are added again.
                commentLl.removeAllViews();
                // At most two replies are rendered, so five replies show the first two. The rest
                // are reached through the more-replies link below.
                int replysSize = replys.size();
                if (replysSize > 2) {
                    replysSize = 2;
                }
                for (int i = 0; i < replysSize; i++) {
                    final PostComment reply = replys.get(i);
                    final PostComment targetComment = reply.getTargetComment();

                    final LinearLayout linearLayout = new LinearLayout(context);
                    linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                    TextView contentView = new TextView(context);
                    // LinkMovementMethod is what lets the ClickableSpans inside this TextView
                    // receive taps.
                    contentView.setMovementMethod(LinkMovementMethod.getInstance());
                    contentView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.public_text_size_28px));

                    // Tapping the reply row reports action 1 with this reply's id.
                    linearLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (listener != null) {
                                listener.onCommentAction(1, holder.getPosition() - getHeaderLayoutCount(), reply.getId());
                            }
                        }
                    });
                    // The reply text is assembled piece by piece in one builder: the author, then
                    // an optional 回复 and target, then the content, then the image link.
                    SpannableStringBuilder spannable = new SpannableStringBuilder();
                    //回复人名称区域
                    String nameString = reply.getMember().getName();
                    SpannableString replayNameSpan = new SpannableString(nameString);
                    // The reply author's name is a clickable span whose callback does nothing.
                    final ClickableTextSpan replayNameClick = new ClickableTextSpan(nameString);
                    replayNameClick.setListener(new ClickableTextSpan.ClickCallback() {
                        @Override
                        public void onClick(View v) {
                        }
                    });
                    // EXCLUSIVE_EXCLUSIVE keeps text appended after this span from picking the
                    // span up.
                    replayNameSpan.setSpan(replayNameClick, 0, replayNameSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spannable.append(replayNameSpan);

                    //被评论人名称区域
                    if (targetComment != null && targetComment.getMember().getAid() != reply.getMember().getAid() && targetComment.getMember().getAid() != item.getMember().getAid()) {
                        // The target's name is added only when the reply targets a comment whose
                        // author differs, by aid, from both the reply's author and this comment's
                        // author. Replies aimed at either of those show only the replier.
                        SpannableString replaySpanString = new SpannableString(" 回复 ");
                        // The word 回复 gets the body text color, so it reads as plain text between
                        // the two clickable names.
                        ForegroundColorSpan replayColorSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.public_txt_color_222222));
                        replaySpanString.setSpan(replayColorSpan, 0, " 回复 ".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        spannable.append(replaySpanString);

                        String targetNameString = targetComment.getMember().getName();
                        SpannableString targetNameSpan = new SpannableString(targetNameString);

                        final ClickableTextSpan targetNameClick = new ClickableTextSpan(targetNameString);
                        targetNameClick.setListener(new ClickableTextSpan.ClickCallback() {
                            @Override
                            public void onClick(View v) {
                            }
                        });
                        targetNameSpan.setSpan(targetNameClick, 0, targetNameSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        spannable.append(targetNameSpan);
                    }


                    //评论的回复正文区域
                    if (reply.getContent() != null && !TextUtils.isEmpty(reply.getContent())) {
                        // Content is prefixed with a full-width colon and linkified. The whole
                        // content is then wrapped in one more ClickableSpan.
                        SpannableString replayContentSpan = new SpannableString("：");
                        ForegroundColorSpan replayColorSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.public_txt_color_222222));
                        replayContentSpan.setSpan(replayColorSpan, 0, "：".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        spannable.append(replayContentSpan);

                        String commentContent = reply.getContent();
                        SpannableString replayContentSpan2 = TextLinkUtil.formatText(TextLinkUtil.linkifyUrls(new SpannableString(commentContent), context, contentView), context);
                        replayContentSpan2.setSpan(new ClickableSpan() {
                            @Override
                            public void onClick(View widget) {
                                // This searches the formatted content of the parent comment
                                // (item), not of the reply, for URL_PATTERN. The first match opens
                                // in the app, and an empty match reports action 0.
                                SpannableString spannableString = TextLinkUtil.formatText(new SpannableString(item.getContent()), context);
                                //构造一个Pattern
                                Pattern mPattern = TextLinkUtil.URL_PATTERN;
                                Matcher matcher = mPattern.matcher(spannableString);
                                boolean found = matcher.find();
                                if (found) {
                                    //获取匹配到的具体字符
                                    String url = matcher.group();
                                    //判断是否为空
                                    if (!TextUtils.isEmpty(url)) {
                                        AndroidSysUtil.openUrlInApp(context, url, true);
                                    } else {
                                        if (listener != null) {
                                            listener.onCommentAction(0, holder.getPosition() - getHeaderLayoutCount(), 0);
                                        }
                                    }
                                }
                                //判断是否有网址
                                if (!found) {
                                    // With no match, action 0 is reported, so a tap either opens a
                                    // URL or reports action 0 when a listener is set.
                                    if (listener != null) {
                                        listener.onCommentAction(0, holder.getPosition() - getHeaderLayoutCount(), 0);
                                    }
                                }
                            }

                            @Override
                            public void updateDrawState(TextPaint ds) {
                                // Overriding updateDrawState draws the content in #222222 with no
                                // underline instead of the default link style.
                                ds.setColor(Color.parseColor("#222222"));
                                ds.setUnderlineText(false);
                            }
                        }, 0, replayContentSpan2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        spannable.append(replayContentSpan2);
                    }

                    //查看图片区域
                    if (reply.getMediaResource() != null) {
                        // A reply with media gets a 查看图片 link. It opens the gallery in share mode
                        // with a one-item list at index 0.
                        SpannableString showImg = new SpannableString("  查看图片");
                        ClickableTextSpan showImgSpan = new ClickableTextSpan("  查看图片");
                        showImgSpan.setListener(new ClickableTextSpan.ClickCallback() {
                            @Override
                            public void onClick(View v) {
                                ArrayList mediaList = new ArrayList<>();
                                mediaList.add(reply.getMediaResource());
                                ActivityNavigator.startTouchGallery(context, mediaList, 0, TouchGalleryActivity.MODE_SHARE);
                            }
                        });

                        showImg.setSpan(showImgSpan, 0, showImg.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        spannable.append(showImg);
                    }

                    // Each reply becomes one TextView inside its own horizontal LinearLayout, and
                    // that layout carries the row click.
                    contentView.setText(spannable);
                    linearLayout.addView(contentView);
                    commentLl.addView(linearLayout);
                }
                // The link uses the comment's own reply total, not the size of the list. For
                // example, num 5 gives 共5条回复 > and reports action 1 with reply id 0.
                if (item.getNum() > 2) {
                    TextView more_reply = new TextView(context);
                    more_reply.setText("共" + item.getNum() + "条回复 >");
                    more_reply.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.public_text_size_28px));
                    more_reply.setTextColor(context.getResources().getColor(R.color.public_txt_color_09c6d2));
                    more_reply.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (listener != null) {
                                listener.onCommentAction(1, holder.getPosition() - getHeaderLayoutCount(), 0);
                            }
                        }
                    });
                    commentLl.addView(more_reply);
                }
            } else {
                commentLl.removeAllViews();
                commentLl.setVisibility(View.GONE);
            }
            //原帖
            if (item.getPostInfo() != null) {
                // Without post info the summary row is hidden.
                postLl.setVisibility(View.VISIBLE);
                VirtualHomePostInfo postInfoBean = item.getPostInfo();
                postNameTxt.setText(postInfoBean.getMember().getName() + "：");
                // The summary joins, in order, a [图片] marker when the post has media, then its
                // title, then its content. For example, media, title A and content B give [图片]AB.
                String post = "";
                if (postInfoBean.getMediaList() != null && postInfoBean.getMediaList().size() > 0) {
                    post += "[图片]";
                }

                if (postInfoBean.getTitle() != null && !TextUtils.isEmpty(postInfoBean.getTitle())) {
                    post += postInfoBean.getTitle();
                }

                if (postInfoBean.getContent() != null && !TextUtils.isEmpty(postInfoBean.getContent())) {
                    post += postInfoBean.getContent();
                }

                postTxt.setText(post);

            } else {
                postLl.setVisibility(View.GONE);
            }

        }
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, Object o) {
        // Each list item is cast to PostComment. A null item binds nothing and leaves the row
        // views as they were.
        bindComment(baseViewHolder, (PostComment) o);
    }

    protected VirtualHomeNewCommentAdapter() {
        super(0);
    }

    /**
     * position is already adjusted for header rows. recommentId carries a reply id only for a
     * reply-row tap and is 0 otherwise.
     */
    public interface OnCommentActionListener {
        void onCommentAction(int type, int position, long recommentId);
    }
}
