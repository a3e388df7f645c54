/*
 * Binds post rows of a RecyclerView list, where each row shows the author, title and body, media,
 * counters, a follow button and the homes the post was published to. Full binds go from convert to
 * bindItem. Payload binds go through bindPartial, which reads a fresh post from the payload Bundle
 * and refreshes the text, counters, video or audio, follow state and footer. Both paths share
 * bindTitleAndContent, bindVideoMedia and bindCounters, and take their switches from the
 * constructor flags plus the keyword and header height set later. Media areas are ViewStubs that
 * inflate when first shown, and taps go to one PostActionListener as an action code plus a data
 * position.
 */
package com.valleren.zq.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.shuyu.gsyvideoplayer.utils.CommonUtil;
import com.valleren.core.config.ServerConfig;
import com.valleren.core.model.MediaResource;
import com.valleren.core.widget.session.BaseApplication;
import com.valleren.plugin.widget.view.selectphoto.entity.ImageBean;
import com.valleren.plugin.widget.view.selectphoto.view.MyImageView;
import com.valleren.util.AndroidSysUtil;
import com.valleren.util.BitmapUtil;
import com.valleren.util.DateUtil;
import com.valleren.util.DensityUtil;
import com.valleren.util.ImageLoader;
import com.valleren.util.ImageUrls;
import com.valleren.util.StringUtil;
import com.valleren.util.TextLinkUtil;
import com.valleren.zq.R;
import com.valleren.zq.activity.MediaPlayerActivity;
import com.valleren.zq.activity.TouchGalleryActivity;
import com.valleren.zq.api.ActivityNavigator;
import com.valleren.zq.model.VirtualHomeInfo;
import com.valleren.zq.model.VirtualHomeMember;
import com.valleren.zq.model.VirtualHomePostInfo;
import com.valleren.zq.view.CircularLogoImage;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Single-layout adapter over VirtualHomePostInfo: every row inflates item_list_virtual_home, and
 * how a row looks depends on the post's media list, its paid fields and the adapter's flags.
 */
public class VirtualHomePostAdapter extends BaseQuickAdapter<VirtualHomePostInfo, BaseViewHolder> {

    /**
     * Receives row taps; while it is null, taps are ignored, because every click handler checks it
     * first.
     */
    private PostActionListener listener;
    /**
     * Used for resources, dp conversion, image loading and starting activities from click
     * handlers.
     */
    private Context context;
    /**
     * When false the follow button is always hidden; when true it is still hidden on the signed-in
     * account's own posts.
     */
    private boolean showFollow;
    /**
     * When false the save/like/comment bar is hidden and the body text gets its own margins
     * instead.
     */
    private boolean showBottomBar;
    private boolean showHomeTags; // 是否需要显示"发布于:"
    /**
     * Search term to highlight, matched case-insensitively; null or empty turns highlighting off.
     */
    private String keyword;
    /**
     * Height in px of the spacer above the first data row; zero or less leaves the spacer as it is
     * on that row.
     */
    private int headerHeight;
    /**
     * Picks which comment total is shown (getAllCommentCount or getCommentsNum). In bindItem it
     * also decides whether the avatar uses one fixed style for everyone or a style chosen from the
     * member's title and follow flag.
     */
    private boolean useAllComments = true;

    /**
     * Defaults: bottom bar shown, home tags hidden, all-comment counts used.
     */
    public VirtualHomePostAdapter(Context context, List<VirtualHomePostInfo> data, boolean showFollow) {
        this(context, data, showFollow, true);
    }

    /**
     * Keeps home tags off and all-comment counts on.
     */
    public VirtualHomePostAdapter(Context context, List<VirtualHomePostInfo> data, boolean showFollow, boolean showBottomBar) {
        this(context, data, showFollow, showBottomBar, false);
    }

    /**
     * Keeps all-comment counts on.
     */
    public VirtualHomePostAdapter(Context context, List<VirtualHomePostInfo> data, boolean showFollow, boolean showBottomBar, boolean showHomeTags) {
        this(context, data, showFollow, showBottomBar, showHomeTags, true);
    }

    /**
     * Main constructor, which every other constructor delegates to. The row layout is fixed, so
     * the adapter has a single view type.
     */
    public VirtualHomePostAdapter(Context context, List<VirtualHomePostInfo> data, boolean showFollow, boolean showBottomBar, boolean showHomeTags, boolean useAllComments) {
        super(R.layout.item_list_virtual_home, data);
        this.context = context;
        this.showFollow = showFollow;
        this.showBottomBar = showBottomBar;
        this.showHomeTags = showHomeTags;
        this.useAllComments = useAllComments;
    }

    /**
     * Called by the base adapter for a full bind; all the work happens in bindItem.
     */
    @Override
    protected void convert(BaseViewHolder helper, VirtualHomePostInfo item) {
        bindItem(helper, item);
    }

    /**
     * Every bind, with or without payloads, passes through bindPartial, which falls back to a full
     * bind when the payload list is empty.
     */
    @Override
    public void onBindViewHolder(BaseViewHolder holder, int positions, List payloads) {
        BaseViewHolder baseViewHolder = holder;
        bindPartial(baseViewHolder, positions, payloads);
    }

    /**
     * 局部刷新，payload 中的 "newPost" 不为空时更新：
     * 1、标题与内容
     * 2、收藏、赞、评论的数目和状态
     * 3、视频和音频
     * 4、关注状态
     * 5、底部栏和"发布于"的显示
     */
    public void bindPartial(BaseViewHolder helper, int positions, List<Object> payloads) {
        ViewStub imageSingleLayout;
        ViewStub imageLayout;
        ViewStub imageRootLayout;
        ViewStub audioRootLayout;
        TextView title;
        TextView text;
        TextView textMore;
        LinearLayout ll_pc_root;
        TextView duiTxt;
        TextView heartTxt;
        TextView commentTxt;
        ImageView duiImg;
        ImageView heartImg;
        TextView tv_follow;
        final VirtualHomePostInfo newPost;
        // An empty payload list means a full rebind: the base class's two-argument
        // onBindViewHolder ends up in convert and so in bindItem.
        if (payloads.isEmpty()) {
            onBindViewHolder(helper, positions);
        } else {
            // Only the first payload is read, and it must be a Bundle; a Bundle without a
            // "newPost" entry leaves the row unchanged.
            newPost = (VirtualHomePostInfo) ((Bundle) payloads.get(0)).getSerializable("newPost");
            if (newPost != null) {
                // The image stubs are fetched only so bindVideoMedia can hide them. bindImageMedia
                // is not called on this path, so the image layout keeps what the last full bind
                // set.
                imageSingleLayout = helper.getView(R.id.singleViewStub);
                imageLayout = helper.getView(R.id.recyclerViewStub);
                imageRootLayout = helper.getView(R.id.rootViewStub);
                audioRootLayout = helper.getView(R.id.audioViewStub);
                title = helper.getView(R.id.titleTxt);
                text = helper.getView(R.id.tv_content);
                textMore = helper.getView(R.id.tv_content_more);
                ll_pc_root = helper.getView(R.id.ll_pc_root);
                duiTxt = helper.getView(R.id.duiTxt);
                heartTxt = helper.getView(R.id.heartTxt);
                commentTxt = helper.getView(R.id.commentTxt);
                duiImg = helper.getView(R.id.duiImg);
                heartImg = helper.getView(R.id.heartImg);
                tv_follow = helper.getView(R.id.followTxt);
                TextView fromTxt = helper.getView(R.id.fromTxt);


                bindTitleAndContent(newPost, title, text, textMore);
                bindCounters(newPost, duiTxt, heartTxt, commentTxt, duiImg, heartImg);
                bindVideoMedia(helper, newPost, imageSingleLayout, imageLayout, imageRootLayout, audioRootLayout);

                // The follow button shows when the post has no member or its author is not the
                // signed-in account, the same rule as bindItem. Follow flag 1 selects the followed
                // text, pressed background and grey colour.
                if (showFollow
                        && (newPost.getMember() == null || newPost.getMember().getAid() != BaseApplication.getInstance().getAccountId())) {
                    tv_follow.setText(newPost.getFollowFlag() == 1 ? "已关注" : "关注");
                    tv_follow.setBackgroundResource(newPost.getFollowFlag() == 1 ? R.drawable.bg_txt_post_follow_pressed : R.drawable.bg_txt_post_follow_normal);
                    tv_follow.setTextColor(ContextCompat.getColor(context, newPost.getFollowFlag() == 1 ? R.color.public_txt_color_b5b5b5 : R.color.black));
                    tv_follow.setVisibility(View.VISIBLE);
                } else {
                    tv_follow.setVisibility(View.GONE);
                }

                // Without the bar, the body text gets 5dp top, 10dp bottom and 10dp side margins.
                if (!showBottomBar) {
                    ll_pc_root.setVisibility(View.GONE);
                    LinearLayout.LayoutParams textParams = (LinearLayout.LayoutParams) text.getLayoutParams();
                    textParams.topMargin = DensityUtil.dpToPx(context, 5);
                    textParams.bottomMargin = DensityUtil.dpToPx(context, 10);
                    textParams.leftMargin = DensityUtil.dpToPx(context, 10);
                    textParams.rightMargin = DensityUtil.dpToPx(context, 10);
                } else {
                    ll_pc_root.setVisibility(View.VISIBLE);
                }
                if (showHomeTags) {
                    fromTxt.setVisibility(View.VISIBLE);
                    final ArrayList<VirtualHomeInfo> homeList = newPost.getHomeList();
                    if (homeList != null && homeList.size() > 0) {
                        // Each name is appended with a trailing comma and the last comma is cut,
                        // so homes A and B give "发布于：A,B". The prefix keeps the length above zero,
                        // so the substring branch always runs.
                        String homeName = "发布于：";
                        for (VirtualHomeInfo info : homeList) {
                            homeName += info.getName();
                            homeName += ",";
                        }
                        fromTxt.setText(homeName.length() > 0 ? homeName.substring(0, homeName.length() - 1) : homeName);

                    } else {
                        fromTxt.setVisibility(View.GONE);
                    }
                } else {
                    fromTxt.setVisibility(View.GONE);
                }
            }
        }

    }

    /**
     * Full bind of one row: wires the click handlers, then fills author, text, time, media,
     * counters, footer, follow button and home tags. A null post gets only the header spacer step.
     */
    protected void bindItem(final BaseViewHolder helper, final VirtualHomePostInfo post) {
        View headerView;
        final CircularLogoImage user_head;
        ImageView genderImg;
        TextView tv_username;
        final TextView title;
        TextView text;
        TextView textMore;
        ViewStub imageSingleLayout;
        ViewStub imageLayout;
        ViewStub imageRootLayout;
        ViewStub audioRootLayout;
        TextView tv_create_time;
        LinearLayout ll_pc_root;
        LinearLayout duiLl;
        LinearLayout heartLl;
        LinearLayout commentLl;
        TextView duiTxt;
        TextView heartTxt;
        TextView commentTxt;
        ImageView duiImg;
        ImageView heartImg;
        final TextView tv_follow;
        TextView fromTxt;
        // Data position with the base adapter's header rows removed. The click handlers below
        // capture it, so the value reported to the listener is fixed at bind time.
        final int position = helper.getLayoutPosition() - getHeaderLayoutCount();
        headerView = helper.getView(R.id.headerView);
        user_head = helper.getView(R.id.user_head);
        genderImg = helper.getView(R.id.genderImg);
        tv_username = helper.getView(R.id.tv_username);
        title = helper.getView(R.id.titleTxt);
        text = helper.getView(R.id.tv_content);
        textMore = helper.getView(R.id.tv_content_more);
        imageSingleLayout = helper.getView(R.id.singleViewStub);
        imageLayout = helper.getView(R.id.recyclerViewStub);
        imageRootLayout = helper.getView(R.id.rootViewStub);
        audioRootLayout = helper.getView(R.id.audioViewStub);
        tv_create_time = helper.getView(R.id.tv_create_time);
        ll_pc_root = helper.getView(R.id.ll_pc_root);
        duiLl = helper.getView(R.id.duiLl);
        heartLl = helper.getView(R.id.heartLl);
        commentLl = helper.getView(R.id.commentLl);
        duiTxt = helper.getView(R.id.duiTxt);
        heartTxt = helper.getView(R.id.heartTxt);
        commentTxt = helper.getView(R.id.commentTxt);
        duiImg = helper.getView(R.id.duiImg);
        heartImg = helper.getView(R.id.heartImg);
        tv_follow = helper.getView(R.id.followTxt);
        fromTxt = helper.getView(R.id.fromTxt);

        // The spacer appears only on the first data row and only when headerHeight is positive;
        // every other row hides it, so a recycled first-row holder does not keep it.
        if (position == 0) {
            if (headerHeight > 0) {
                headerView.getLayoutParams().height = headerHeight;
                headerView.setVisibility(View.VISIBLE);
            }
        } else {
            headerView.setVisibility(View.GONE);
        }

        // Returns after the header step, so a null item still gets a correct spacer.
        if (post == null) {
            return;
        }

        // Action codes sent to the listener: 0 avatar, 1 follow button, 2 save area, 3 like area,
        // 4 comment area.
        user_head.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (VirtualHomePostAdapter.this.listener != null) {
                    VirtualHomePostAdapter.this.listener.onPostAction(0, position);
                }
            }
        });
        tv_follow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (VirtualHomePostAdapter.this.listener != null) {
                    VirtualHomePostAdapter.this.listener.onPostAction(1, position);
                }
            }
        });
        duiLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (VirtualHomePostAdapter.this.listener != null) {
                    VirtualHomePostAdapter.this.listener.onPostAction(2, position);
                }
            }
        });
        heartLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (VirtualHomePostAdapter.this.listener != null) {
                    VirtualHomePostAdapter.this.listener.onPostAction(3, position);
                }
            }
        });
        commentLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (VirtualHomePostAdapter.this.listener != null) {
                    VirtualHomePostAdapter.this.listener.onPostAction(4, position);
                }
            }
        });

        VirtualHomeMember member = post.getMember();

        bindTitleAndContent(post, title, text, textMore);

        // A creation time of zero or less clears the field, so a recycled row does not show an
        // earlier post's time.
        if (post.getCtime() > 0) {
            tv_create_time.setText(DateUtil.formatDate(post.getCtime()));
        } else {
            tv_create_time.setText("");
        }

        // The boy icon is the default, also used when there is no member or the gender is neither
        // 1 nor 2.
        int genderRes = R.drawable.icon_public_gender_boy;
        if (member != null) {
            // With a keyword, matches in the name are drawn in the dark text colour; an empty name
            // makes highlightWithColor return an empty string.
            if (TextUtils.isEmpty(keyword)) {
                tv_username.setText(member.getName());
            } else {
                tv_username.setText(highlightWithColor(ContextCompat.getColor(context, R.color.public_txt_color_222222), member.getName(), keyword));
            }

            // The last setLogo argument is 4 for every author when useAllComments is on. Otherwise
            // title "1" gives 0, title "3" gives 1, then follow flag 2 gives 2, and anything else
            // gives 3.
            if (this.useAllComments) {
                user_head.setLogo(context, ImageUrls.resolveUrl(member.getLogo(), ServerConfig.currentDomain), 4);
            } else {
                if ("1".equals(member.getTitle())) {
                    user_head.setLogo(context, ImageUrls.resolveUrl(member.getLogo(), ServerConfig.currentDomain), 0);
                } else if ("3".equals(member.getTitle())) {
                    user_head.setLogo(context, ImageUrls.resolveUrl(member.getLogo(), ServerConfig.currentDomain), 1);
                } else if (member.getFollowFlag() == 2) {
                    user_head.setLogo(context, ImageUrls.resolveUrl(member.getLogo(), ServerConfig.currentDomain), 2);
                } else {
                    user_head.setLogo(context, ImageUrls.resolveUrl(member.getLogo(), ServerConfig.currentDomain), 3);
                }
            }

            if (member.getGender() == 1) {
                genderRes = R.drawable.icon_public_gender_boy;
            } else if (member.getGender() == 2) {
                genderRes = R.drawable.icon_public_gender_girl;
            } else {
                genderRes = R.drawable.icon_public_gender_boy;
            }
        }
        genderImg.setImageResource(genderRes);

        // Order matters here. bindImageMedia fills the image stubs for any first item not of type
        // 5 or 3, and that includes type 4. bindVideoMedia then hides those stubs and shows the
        // video stub for types 4 and 5.
        bindImageMedia(helper, post, imageSingleLayout, imageLayout, imageRootLayout);
        bindVideoMedia(helper, post, imageSingleLayout, imageLayout, imageRootLayout, audioRootLayout);
        bindCounters(post, duiTxt, heartTxt, commentTxt, duiImg, heartImg);

        if (showBottomBar) {
            ll_pc_root.setVisibility(View.VISIBLE);
        } else {
            LinearLayout.LayoutParams textParams = (LinearLayout.LayoutParams) text.getLayoutParams();
            textParams.topMargin = DensityUtil.dpToPx(context, 5);
            textParams.bottomMargin = DensityUtil.dpToPx(context, 10);
            textParams.leftMargin = DensityUtil.dpToPx(context, 10);
            textParams.rightMargin = DensityUtil.dpToPx(context, 10);
            ll_pc_root.setVisibility(View.GONE);
        }

        // Own posts never show the follow button; a null member counts as another user's post.
        if (!showFollow) {
            tv_follow.setVisibility(View.GONE);
        } else {
            if (member != null && member.getAid() == BaseApplication.getInstance().getAccountId()) {
                tv_follow.setVisibility(View.GONE);
            } else {
                tv_follow.setText(post.getFollowFlag() == 1 ? "已关注" : "关注");
                tv_follow.setBackgroundResource(post.getFollowFlag() == 1 ? R.drawable.bg_txt_post_follow_pressed : R.drawable.bg_txt_post_follow_normal);
                tv_follow.setTextColor(ContextCompat.getColor(context, post.getFollowFlag() == 1 ? R.color.public_txt_color_b5b5b5 : R.color.black));
                tv_follow.setVisibility(View.VISIBLE);
            }
        }
        // Home names are joined as in bindPartial; an empty or null home list hides the line even
        // when showHomeTags is on.
        if (showHomeTags) {
            fromTxt.setVisibility(View.VISIBLE);
            final ArrayList<VirtualHomeInfo> homeList = post.getHomeList();
            if (homeList != null && homeList.size() > 0) {
                String homeName = "发布于：";
                for (VirtualHomeInfo info : homeList) {
                    homeName += info.getName();
                    homeName += ",";
                }
                fromTxt.setText(homeName.length() > 0 ? homeName.substring(0, homeName.length() - 1) : homeName);
            } else {
                fromTxt.setVisibility(View.GONE);
            }
        } else {
            fromTxt.setVisibility(View.GONE);
        }
    }


    /**
     * Colours every case-insensitive match of key in text with the accent colour by adding spans
     * to s, whose characters must line up with text. Matching runs on lowercased copies with the
     * key quoted, so regex symbols in it are literal: key "A+" in "a+b" marks the first two
     * characters. Empty text or key returns a new empty string, not s.
     */
    private SpannableString highlightHits(SpannableString s, String text, String key) {
        if (TextUtils.isEmpty(text) || TextUtils.isEmpty(key)) {
            return new SpannableString("");
        }
        String tmpStr = text.toLowerCase();
        Pattern p = Pattern.compile(Pattern.quote(key.toLowerCase()));
        Matcher m = p.matcher(tmpStr);
        while (m.find()) {
            int begin = m.start();
            int end = m.end();
            ForegroundColorSpan yellowSpan = new ForegroundColorSpan(ContextCompat.getColor(context, R.color.public_txt_color_09c6d2));
            s.setSpan(yellowSpan, begin, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return s;
    }

    /**
     * Same matching as highlightHits, but builds its own SpannableString from text and uses the
     * given colour. Key "LI" in "Alice" colours characters 1 to 3, the "li". Empty text or key
     * returns an empty string.
     */
    private SpannableString highlightWithColor(int color, String text, String key) {
        if (TextUtils.isEmpty(text) || TextUtils.isEmpty(key)) {
            return new SpannableString("");
        }
        String tmpStr = text.toLowerCase();
        Pattern p = Pattern.compile(Pattern.quote(key.toLowerCase()));
        Matcher m = p.matcher(tmpStr);
        SpannableString s = new SpannableString(text);
        while (m.find()) {
            int begin = m.start();
            int end = m.end();
            ForegroundColorSpan yellowSpan = new ForegroundColorSpan(color);
            s.setSpan(yellowSpan, begin, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return s;
    }

    /**
     * Shared by full and partial binds. Builds the styled title, then the body with paid
     * truncation, links, phone numbers and keyword highlight, then caps the body's line count.
     */
    private void bindTitleAndContent(final VirtualHomePostInfo post, TextView title, final TextView text, final TextView textMore) {
        String titleTxt = post.getTitle();
        SpannableStringBuilder mBuilder = new SpannableStringBuilder();
        // The whole title is styled with TextPost before highlight spans are layered on top.
        if (!TextUtils.isEmpty(titleTxt)) {
            SpannableString _titleTxt = new SpannableString(titleTxt);
            _titleTxt.setSpan(new TextAppearanceSpan(context, R.style.TextPost), 0, titleTxt.length(), Spannable
                    .SPAN_INCLUSIVE_EXCLUSIVE);
            if (TextUtils.isEmpty(keyword))
                mBuilder.append(_titleTxt);
            else
                mBuilder.append(highlightHits(_titleTxt, titleTxt, keyword));
        }

        // An empty or null title leaves the builder empty, which hides the title view.
        if (TextUtils.isEmpty(mBuilder)) {
            title.setVisibility(View.GONE);
        } else {
            title.setVisibility(View.VISIBLE);
            title.setText(mBuilder);
        }

        String contentText = post.getContent();
        if (!TextUtils.isEmpty(contentText)) {
            text.setVisibility(View.VISIBLE);
            // Truncation needs a positive price and a positive preview length, and applies only
            // when the post is not bought and its author is not the signed-in account. For a
            // 10-character body, seeContent 4 shows the first 4 characters, while seeContent 9
            // fails 9 < 9 and shows everything.
            if (post.getPrice() > 0 && post.getSeeContent() > 0) {
                // 付费帖：未购买且不是自己发的，只显示前 seeContent 个字
                if (!post.isBuyFlag() && post.getMember().getAid() != BaseApplication.getInstance().getAccountId()) {
                    if (post.getSeeContent() < contentText.length() - 1) {
                        contentText = contentText.substring(0, post.getSeeContent());
                    }
                }
            }
            SpannableString s = new SpannableString(contentText);
            // Links are added before highlighting, so keyword spans sit on top of link spans in
            // the same SpannableString.
            s = TextLinkUtil.linkifyUrls(s, context, text);
            s = TextLinkUtil.linkifyPhoneNumbers(s, context);
            if (TextUtils.isEmpty(keyword))
                text.setText(s);
            else
                text.setText(highlightHits(s, contentText, keyword));
            // Max lines are set in a posted Runnable, so the limit applies after the current
            // layout pass: 2 lines for posts with media, 4 for others.
            text.post(new Runnable() {
                @Override
                public void run() {
                    int mMaxLines = 4;
                    if (post.getMediaList() != null && post.getMediaList().size() > 0) {
                        mMaxLines = 2;  // 有媒体文件时最多显示两行
                    }
                    text.setMaxLines(mMaxLines);
                }
            });
        } else {
            // With no body, both the body and its companion view are hidden.
            text.setVisibility(View.GONE);
            textMore.setVisibility(View.GONE);
        }
    }

    /**
     * Shows images for posts whose first item is not type 5 or 3. One item uses the single-image
     * stub; more items use a grid stub holding a nested PostGridShowAdapter. An empty or null
     * media list hides both image stubs.
     */
    private void bindImageMedia(BaseViewHolder helper, final VirtualHomePostInfo post, ViewStub singleImageLayout,
                                ViewStub recyclerViewLayout, ViewStub videoRootLayout) {
        // 图片
        if (post.getMediaList() != null && post.getMediaList().size() > 0) {
            // Only the first item's type chooses the layout; in the grid branch every item is
            // turned into an image entry whatever its own type.
            MediaResource firstMedia = post.getMediaList().get(0);
            if (firstMedia.getFileType() != 5 && firstMedia.getFileType() != 3) {
                if (post.getMediaList().size() == 1) {
                    // Setting a ViewStub visible inflates its layout, so each hide is guarded by a
                    // visibility check. Views inside a stub, such as iv_gif and child_image, are
                    // looked up only after the stub is shown.
                    if (videoRootLayout.getVisibility() == View.VISIBLE) videoRootLayout.setVisibility(View.GONE);
                    singleImageLayout.setVisibility(View.VISIBLE);
                    final ImageView type = helper.getView(R.id.iv_gif);
                    final MyImageView singleImage = helper.getView(R.id.child_image);
                    type.setVisibility(View.GONE);
                    bindSingleImage(post, singleImage, type);
                    if (recyclerViewLayout.getVisibility() == View.VISIBLE)
                        recyclerViewLayout.setVisibility(View.GONE);
                } else {
                    if (videoRootLayout.getVisibility() == View.VISIBLE) videoRootLayout.setVisibility(View.GONE);
                    recyclerViewLayout.setVisibility(View.VISIBLE);
                    RecyclerView recyclerView = helper.getView(R.id.recyclerView);
                    if (singleImageLayout.getVisibility() == View.VISIBLE)
                        singleImageLayout.setVisibility(View.GONE);
                    // Each ImageBean needs a real pixel size from the "width,height" string; a
                    // missing string, or one without a comma, falls back to 500 by 500.
                    ArrayList<ImageBean> imageBeans = new ArrayList<>();
                    for (MediaResource res : post.getMediaList()) {
                        ImageBean imageBean = new ImageBean(ImageUrls.resolveUrl(res.getFilePath(), ServerConfig.currentDomain));
                        if (!TextUtils.isEmpty(res.getImageSize())) {
                            String[] size = res.getImageSize().split(",");
                            if (size.length > 1) {
                                imageBean.setRealWidth(Integer.parseInt(size[0]));
                                imageBean.setRealHeight(Integer.parseInt(size[1]));
                            } else {
                                imageBean.setRealWidth(500);
                                imageBean.setRealHeight(500);
                            }
                        } else {
                            imageBean.setRealWidth(500);
                            imageBean.setRealHeight(500);
                        }

                        imageBeans.add(imageBean);
                    }
                    recyclerView.setHasFixedSize(true);
                    // Two or four images use a 2-column grid, so four form a 2x2 block; any other
                    // count uses 3 columns.
                    recyclerView.setLayoutManager(post.getMediaList().size() != 2 && post.getMediaList().size() != 4 ? new GridLayoutManager(context, 3) : new GridLayoutManager(context, 2));

                    // 可查看的图片数量
                    int seeImg = 0;
                    // The lock applies when the post is priced, not bought and not the viewer's
                    // own. Then getSeeImg images are visible when the list is longer, so 6 images
                    // with seeImg 2 give 2; a list no longer than seeImg gives 0. Unlocked posts
                    // show every image.
                    boolean showSuo = false;
                    if (post.getPrice() > 0 && !post.isBuyFlag() && post.getMember().getAid() != BaseApplication.getInstance().getAccountId()) {
                        showSuo = true;
                    } else {
                        showSuo = false;
                    }
                    if (showSuo) {
                        if (post.getMediaList().size() > post.getSeeImg()) {
                            seeImg = post.getSeeImg();
                        } else {
                            seeImg = 0;
                        }
                    } else {
                        seeImg = post.getMediaList().size();
                    }

                    PostGridShowAdapter postGridShowAdapter;
                    LinearLayout.LayoutParams recyParams = (LinearLayout.LayoutParams) recyclerView.getLayoutParams();
                    // The right margin is 85dp when 2 or 4 images are visible and 55dp otherwise,
                    // counted from seeImg rather than the list size.
                    if (seeImg != 2 && seeImg != 4) {
                        recyParams.setMargins(DensityUtil.dpToPx(context, 5), DensityUtil.dpToPx(context, 10), DensityUtil.dpToPx(context, 55), 0);
                    } else {
                        recyParams.setMargins(DensityUtil.dpToPx(context, 5), DensityUtil.dpToPx(context, 10), DensityUtil.dpToPx(context, 85), 0);
                    }
                    // A recycled row already holds a grid adapter, which is updated in place
                    // rather than replaced.
                    if (recyclerView.getAdapter() == null) {
                        postGridShowAdapter = new PostGridShowAdapter(context, imageBeans, seeImg, true);
                        recyclerView.setAdapter(postGridShowAdapter);
                    } else {
                        postGridShowAdapter = (PostGridShowAdapter) recyclerView.getAdapter();
                        postGridShowAdapter.updateItems(imageBeans, seeImg);
                    }

                    // The listener is set again on every bind so it refers to this row's post.
                    postGridShowAdapter.setOnItemClickListener(new OnItemClickListener() {
                        @Override
                        public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                            if (!canInteract(post)) {
                                return;
                            }
                            // The click lock also needs a positive getSeeImg. A locked post with
                            // more images than seeImg opens a gallery of only the first seeImg
                            // items, and taps at or past seeImg do nothing. With seeImg 2, tapping
                            // index 1 opens 2 images at index 1, while tapping index 3 is ignored.
                            boolean showSuo = false;
                            if (post.getPrice() > 0 && post.getSeeImg() > 0 && !post.isBuyFlag() && post.getMember().getAid() != BaseApplication.getInstance().getAccountId()) {
                                showSuo = true;
                            } else {
                                showSuo = false;
                            }
                            if (showSuo) {
                                ArrayList<MediaResource> mediaResources = new ArrayList<>();
                                if (post.getMediaList().size() > post.getSeeImg()) {
                                    for (int i = 0; i < post.getSeeImg(); i++) {
                                        mediaResources.add(post.getMediaList().get(i));
                                    }
                                    if (position <= post.getSeeImg() - 1) {
                                        ActivityNavigator.startTouchGallery(VirtualHomePostAdapter.this.context, mediaResources, position, TouchGalleryActivity.MODE_SHARE);
                                    }
                                } else {
                                    ActivityNavigator.startTouchGallery(VirtualHomePostAdapter.this.context, post.getMediaList(), position, TouchGalleryActivity.MODE_SHARE);
                                }
                            } else {
                                ActivityNavigator.startTouchGallery(VirtualHomePostAdapter.this.context, post.getMediaList(), position, TouchGalleryActivity.MODE_SHARE);
                            }
                        }
                    });
                }
            }
        } else {
            if (singleImageLayout.getVisibility() == View.VISIBLE) singleImageLayout.setVisibility(View.GONE);
            if (recyclerViewLayout.getVisibility() == View.VISIBLE) recyclerViewLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Handles posts whose first item is type 4 or 5, using the video stub with a cover and a
     * player on tap, or type 3, using the audio stub with the total time. Other types, or no
     * media, hide the video and audio stubs and leave the image stubs as bindImageMedia set them.
     */
    private void bindVideoMedia(BaseViewHolder helper, final VirtualHomePostInfo post, ViewStub singleImageLayout,
                                ViewStub recyclerViewLayout, ViewStub videoRootLayout, ViewStub audioRootLayout) {
        // 视频和音频
        if (post.getMediaList() != null && post.getMediaList().size() > 0) {
            final MediaResource media = post.getMediaList().get(0);
            if (media.getFileType() == 5 || media.getFileType() == 4) {
                if (audioRootLayout.getVisibility() == View.VISIBLE) audioRootLayout.setVisibility(View.GONE);
                if (singleImageLayout.getVisibility() == View.VISIBLE)
                    singleImageLayout.setVisibility(View.GONE);
                if (recyclerViewLayout.getVisibility() == View.VISIBLE)
                    recyclerViewLayout.setVisibility(View.GONE);
                videoRootLayout.setVisibility(View.VISIBLE);
                FrameLayout video_root = helper.getView(R.id.fl_root);
                video_root.setVisibility(View.VISIBLE);
                ImageView imageView = helper.getView(R.id.iv_video);
                // The cover comes from getFileImagePath, not from the playable file path.
                ImageLoader.getInstance().display(context, imageView, ImageUrls.resolveUrl(media.getFileImagePath(), ServerConfig.currentDomain));

                video_root.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!canInteract(post)) {
                            return;
                        }
                        // A locked video (priced, positive getSeeMp4, not bought, not own) plays
                        // the first item's file. Otherwise a second item, when present, is played
                        // instead of the first. The first item's cover is passed in both cases.
                        boolean showSuo = false;
                        if (post.getPrice() > 0 && post.getSeeMp4() > 0 && !post.isBuyFlag() && post.getMember().getAid() != BaseApplication.getInstance().getAccountId()) {
                            showSuo = true;
                        } else {
                            showSuo = false;
                        }
                        if (showSuo) {
                            String videoUrl = ImageUrls.resolveUrl(media.getFilePath(), ServerConfig.currentDomain);
                            ActivityNavigator.startMediaPlayer(context, ImageUrls.resolveUrl(videoUrl, ServerConfig.currentDomain), ImageUrls.resolveUrl(media.getFileImagePath(), ServerConfig.currentDomain),
                                    post.getTitle());
                        } else {
                            String videoUrl = "";
                            if (post.getMediaList().size() > 1) {
                                videoUrl = ImageUrls.resolveUrl(post.getMediaList().get(1).getFilePath(), ServerConfig.currentDomain);
                            } else {
                                videoUrl = ImageUrls.resolveUrl(media.getFilePath(), ServerConfig.currentDomain);
                            }
                            ActivityNavigator.startMediaPlayer(context, ImageUrls.resolveUrl(videoUrl, ServerConfig.currentDomain), ImageUrls.resolveUrl(media.getFileImagePath(), ServerConfig.currentDomain),
                                    post.getTitle());
                        }
                    }
                });
            } else if (media.getFileType() == 3) {
                if (videoRootLayout.getVisibility() == View.VISIBLE)
                    videoRootLayout.setVisibility(View.GONE);
                if (singleImageLayout.getVisibility() == View.VISIBLE)
                    singleImageLayout.setVisibility(View.GONE);
                if (recyclerViewLayout.getVisibility() == View.VISIBLE)
                    recyclerViewLayout.setVisibility(View.GONE);
                audioRootLayout.setVisibility(View.VISIBLE);
                SeekBar progress = helper.getView(R.id.progress);
                TextView total = helper.getView(R.id.total);
                // File time is in seconds and becomes milliseconds for the formatter; the int cast
                // applies before the multiply, so 75 becomes 75000 ms, shown as 1 minute 15
                // seconds.
                total.setText(CommonUtil.stringForTime((int) media.getFileTime() * 1000));
            } else {
                if (videoRootLayout.getVisibility() == View.VISIBLE)
                    videoRootLayout.setVisibility(View.GONE);
                if (audioRootLayout.getVisibility() == View.VISIBLE)
                    audioRootLayout.setVisibility(View.GONE);
            }

        } else {
            if (videoRootLayout.getVisibility() == View.VISIBLE)
                videoRootLayout.setVisibility(View.GONE);
            if (audioRootLayout.getVisibility() == View.VISIBLE)
                audioRootLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Sizes and loads the only image of a post. Type 2 shows the gif badge and keeps the full URL.
     * Other types load the medium-size URL and show a long-image badge when
     * BitmapUtil.getAspectDiff is positive for the stored size.
     */
    private void bindSingleImage(final VirtualHomePostInfo post, final MyImageView childImage, final ImageView type) {
        childImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        final List<MediaResource> mediaList = post.getMediaList();
        boolean longImage = false;
        boolean gif = false;
        if (mediaList.get(0).getFileType() == 2) {
            longImage = false;
            gif = true;
            type.setImageResource(R.drawable.icon_image_gif);
            type.setVisibility(View.VISIBLE);
        } else {
            type.setVisibility(View.GONE);
            longImage = false;
            gif = false;
            String imageSize = mediaList.get(0).getImageSize();
            if (StringUtil.isNotEmpty(imageSize)) {
                String[] imageSizestr = imageSize.split(",");
                // The long-image check runs only on an exact "width,height" pair; any other string
                // leaves the badge hidden.
                if (imageSizestr.length == 2) {
                    int sizeW = Integer.valueOf(imageSizestr[0]);
                    int sizeH = Integer.valueOf(imageSizestr[1]);
                    if (BitmapUtil.getAspectDiff(context, sizeW, sizeH) > 0) {
                        longImage = true;
                        gif = false;
                        type.setVisibility(View.VISIBLE);
                        type.setImageResource(R.drawable.icon_image_long);
                    } else {
                        gif = false;
                        longImage = false;
                        type.setVisibility(View.GONE);
                    }
                }
            }
        }
        String imagePath = ImageUrls.resolveUrl(mediaList.get(0).getFilePath(), ServerConfig.currentDomain);
        // Clearing Glide on this view drops a load started for an earlier post, so a recycled row
        // does not show the wrong image.
        com.bumptech.glide.Glide.clear(childImage);
        final int[] image = new int[2];
        // The real size is reset before it is recomputed, so nothing of the previous post's size
        // survives.
        childImage.setRealMovieWidth(0);
        childImage.setRealMovieHeight(0);
        float value = 1.0F;
        int widgetWidth = DensityUtil.dpToPx(context, 200);
        int widgetHeight = DensityUtil.dpToPx(context, 120);
        int screenWidth = AndroidSysUtil.getScreenWidth(context) - DensityUtil.dpToPx(context, 102);
        if (!gif)
            imagePath = ImageUrls.getMediumUrl(imagePath);
        // A missing or malformed size string throws here and falls back to 200 by 200dp. Long
        // images get a fixed box 120dp wide and 200dp tall. Other images are scaled by
        // BitmapUtil.computeScale from the free width (screen minus 102dp) and the 200dp widget
        // width.
        try {
            String imageSizeText = mediaList.get(0).getImageSize();
            image[0] = (int) (value * Integer.parseInt(imageSizeText.split(",")[0]));
            image[1] = (int) (value * Integer.parseInt(imageSizeText.split(",")[1]));
            float scale = BitmapUtil.computeScale(screenWidth, widgetWidth, image[0], image[1]);
            if (longImage) {
                childImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                childImage.setRealMovieWidth(widgetHeight);
                childImage.setRealMovieHeight(widgetWidth);
            } else {
                childImage.setRealMovieWidth((int) (image[0] * scale));
                childImage.setRealMovieHeight((int) (image[1] * scale));
            }
        } catch (Exception e) {
            childImage.setRealMovieWidth(DensityUtil.dpToPx(context, 200));
            childImage.setRealMovieHeight(DensityUtil.dpToPx(context, 200));
        }
        childImage.requestLayout();
        // The resize target is read from MyImageView's widget size after the real size above has
        // been set.
        ImageLoader.getInstance().displayResized(context, childImage, imagePath, childImage.getWidgetWidth(),
                childImage.getWidgetHeight());

        // Type 5 opens MediaPlayerActivity with the file URL in the "url" extra; anything else
        // opens the gallery at the first image.
        childImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!canInteract(post)) {
                    return;
                }
                if (mediaList.get(0).getFileType() == 5) {
                    context.startActivity(new Intent(context, MediaPlayerActivity.class).putExtra("url", ImageUrls
                            .resolveUrl(mediaList.get(0).getFilePath(), ServerConfig.currentDomain)));
                } else
                    ActivityNavigator.startTouchGallery(context, post.getMediaList(),0, TouchGalleryActivity.MODE_SHARE);
            }
        });
    }

    /**
     * Gate checked by every media click handler before it acts; it returns true for every post, so
     * nothing is blocked here.
     */
    private Boolean canInteract(VirtualHomePostInfo post) {
        Boolean isInteract = true;
        return isInteract;
    }

    /**
     * Counts longer than five characters become ten-thousands with two decimals and a 万+ suffix:
     * 123456 gives 12.3456, shown as "12.35万+", while 99999 stays "99999". The length test counts
     * a minus sign as a character.
     */
    public String formatCount(int count) {
        String countString;
        countString = String.valueOf(count);
        if (String.valueOf(count).length() > 5) {
            DecimalFormat df = new DecimalFormat("###.00");
            countString = df.format(count * Math.pow(10, -4)) + "万+";
        }
        return countString;
    }

    /**
     * Save and like icons follow the post's flags. A zero count shows a label instead of a number,
     * and the comment total comes from getAllCommentCount or getCommentsNum depending on
     * useAllComments.
     */
    public void bindCounters(final VirtualHomePostInfo post, TextView duiTxt, TextView heartTxt, TextView commentTxt, ImageView duiImg, ImageView heartImg) {
        duiImg.setImageResource(post.isSaveFlag() ? R.drawable.ic_collect_pressed : R.drawable.ic_collect_normal);
        heartImg.setImageResource(post.isLikeFlag() ? R.drawable.ic_heart_pressed : R.drawable.ic_heart_normal);
        if (post.getSaveCount() == 0) {
            duiTxt.setText("收藏");
        } else {
            duiTxt.setText(formatCount(post.getSaveCount()));
        }
        if (post.getLikeCount() == 0) {
            heartTxt.setText("赞");
        } else {
            heartTxt.setText(formatCount(post.getLikeCount()));
        }
        int commentCount;
        if (useAllComments) {
            commentCount = post.getAllCommentCount();

        } else {
            commentCount = post.getCommentsNum();
        }
        if (commentCount == 0) {
            commentTxt.setText("评论");
        } else {
            commentTxt.setText(formatCount(commentCount));
        }
    }

    /**
     * Replaces any earlier listener; handlers read the field when clicked, so a later set still
     * reaches rows already bound.
     */
    public void setPostActionListener(PostActionListener listener) {
        this.listener = listener;
    }

    /**
     * Takes effect at the next bind; nothing is refreshed here.
     */
    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    /**
     * Pixel value, applied the next time the first data row is bound.
     */
    public void setHeaderHeight(int heightPx) {
        this.headerHeight = heightPx;
    }

    /**
     * Callback for row taps: action is one of the codes set in bindItem, and position is the data
     * index captured when the row was bound.
     */
    public interface PostActionListener {
        void onPostAction(int action, int position);
    }
}
