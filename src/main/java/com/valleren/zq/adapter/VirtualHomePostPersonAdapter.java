/*
 * Binds a personal timeline of virtual-space posts into RecyclerView rows through
 * BaseQuickAdapter. Each row gets a date column, a title and content with optional keyword
 * highlighting, and one of an image grid, a single image, a video or audio block, or a topic card,
 * plus save, like and comment counts. For a full bind, convert hands the item to bindItem.
 * bindItem fills the date column by comparing the item with its neighbours in mData, then calls
 * bindTitleContent, bindMediaGrid, bindMediaType, bindTopicCard and bindActionCounts in that
 * order. Binds arrive through the three-argument onBindViewHolder, which routes to bindPayloads:
 * an empty payload list gets a full bind, and a Bundle carrying "newPost" rebinds most of the row
 * in place. Row taps go to a PostActionListener as an action code plus item index, and topic like
 * toggles call PostApi and redraw the whole list on success.
 */
package com.valleren.zq.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.shuyu.gsyvideoplayer.utils.CommonUtil;
import com.valleren.core.config.AppConfig;
import com.valleren.util.ToastUtil;
import com.valleren.core.model.MediaResource;
import com.valleren.core.widget.account.UserSession;
import com.valleren.core.widget.view.image.CircleImg;
import com.valleren.plugin.im.ApiCallback;
import com.valleren.plugin.widget.view.selectphoto.entity.ImageBean;
import com.valleren.plugin.widget.view.selectphoto.view.MyImageView;
import com.valleren.util.DateUtil;
import com.valleren.util.DimenUtil;
import com.valleren.util.ImageLoader;
import com.valleren.util.ImageScaleUtils;
import com.valleren.util.KeyboardUtil;
import com.valleren.util.StringUtil;
import com.valleren.util.TextFormatUtil;
import com.valleren.util.UrlUtil;
import com.valleren.zq.R;
import com.valleren.zq.api.ActivityNavigator;
import com.valleren.zq.api.PostApi;
import com.valleren.zq.activity.MediaPlayerActivity;
import com.valleren.zq.activity.TouchGalleryActivity;
import com.valleren.zq.application.GroupApplication;
import com.valleren.zq.model.Topic;
import com.valleren.zq.model.VirtualHomeInfo;
import com.valleren.zq.model.VirtualHomeMember;
import com.valleren.zq.model.VirtualHomePostInfo;
import com.valleren.zq.view.CircularLogoImage;
import com.valleren.zq.view.CusDebateView;
import com.valleren.zq.view.StackLogosView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * 虚拟空间个人帖子时间线adapter
 */
public class VirtualHomePostPersonAdapter extends BaseQuickAdapter<VirtualHomePostInfo, BaseViewHolder> {

    // 基础属性
    private PostActionListener listener;
    /**
     * Used for resources, dp conversion, image loading, toasts and starting activities, so it must
     * stay valid as long as rows are bound.
     */
    private Context context;

    // 关键字处理相关
    private String keyword;

    // Header间距
    private int headerHeight;

    /**
     * When true, the comment count comes from getAllCommentCount and every author logo uses style
     * 4. When false, the count comes from getCommentsNum and the logo style depends on the
     * member's title and follow flag.
     */
    private boolean useAllComments = true;
    /**
     * When false, both bind paths hide the follow button. When true, it is hidden only for posts
     * whose member's account id equals the signed-in account.
     */
    private boolean showFollowButton;
    /**
     * Even when true, the bar is shown only for post types other than 6 and 7, because those types
     * render as topic cards instead.
     */
    private boolean showBottomBar;  // 显示底部收藏、赞、评论区域
    private boolean showHomeNames; // 显示帖子发布于哪些虚拟空间

    private boolean showAuthorInfo = false;  // 是否显示作者信息

    private int itemSize = 0; // 主题卡片回答者头像大小


    /**
     * datas becomes the library's mData. bindItem reads it by index to compare a post's year with
     * its neighbours, so its order is the display order. The flags are stored as given and read on
     * every bind.
     */
    public VirtualHomePostPersonAdapter(Context context, List<VirtualHomePostInfo> datas, boolean showFollowButton, boolean showBottomBar, boolean showHomeNames, boolean showAuthorInfo, boolean useAllComments) {
        super(R.layout.item_list_virtual_home_person, datas);
        this.context = context;
        this.showFollowButton = showFollowButton;
        this.showBottomBar = showBottomBar;
        this.showHomeNames = showHomeNames;
        this.showAuthorInfo = showAuthorInfo;
        this.useAllComments = useAllComments;
    }

    /**
     * Called by BaseQuickAdapter during a full bind; all row filling lives in bindItem so the
     * payload path can reuse its pieces.
     */
    @Override
    protected void convert(BaseViewHolder holder, VirtualHomePostInfo item) {
        bindItem(holder, item);
    }

    /**
     * Fills every view of one row. The views are looked up first, then the date column is set from
     * this post and its neighbours in mData. Member data, media, topic card, counts, follow button
     * and source home names follow. Nearly every view is reset in both branches of each check,
     * because a recycled holder still shows the previous post's state.
     */
    protected void bindItem(final BaseViewHolder holder, final VirtualHomePostInfo info) {

        // Subtracting the header count turns the holder's layout position into an index into
        // mData. The year checks below use this index, and the click handlers capture it as the
        // value they report.
        final int position = holder.getLayoutPosition() - getHeaderLayoutCount();
        View headerView = holder.getView(R.id.headerView);
        CircularLogoImage userHead = (CircularLogoImage) holder.getView(R.id.user_head);
        ImageView genderImg = (ImageView) holder.getView(R.id.genderImg);
        LinearLayout ll_year = (LinearLayout) holder.getView(R.id.ll_year);
        TextView tv_year = (TextView) holder.getView(R.id.tv_year);
        TextView tv_day = (TextView) holder.getView(R.id.tv_day);
        TextView tv_month = (TextView) holder.getView(R.id.tv_month);
        TextView tv_time = (TextView) holder.getView(R.id.tv_time);
        LinearLayout ll_left = (LinearLayout) holder.getView(R.id.ll_left);
        ImageView iv_left_above_line = (ImageView) holder.getView(R.id.iv_left_above_line);
        ImageView iv_left_bottom_line = (ImageView) holder.getView(R.id.iv_left_bottom_line);
        // 用户相关
        RelativeLayout rl_header = (RelativeLayout) holder.getView(R.id.rl_base_info);
        TextView userName = (TextView) holder.getView(R.id.tv_username1);
        // 标题与内容
        TextView tvTitle = (TextView) holder.getView(R.id.titleTxt);
        TextView tvContent = (TextView) holder.getView(R.id.tv_content);
        final TextView tvMore = (TextView) holder.getView(R.id.tv_content_more);
        // 附件容器
        ViewStub singleViewStub = (ViewStub) holder.getView(R.id.singleViewStub);
        ViewStub recyclerViewStub = (ViewStub) holder.getView(R.id.recyclerViewStub);
        ViewStub rootViewStub = (ViewStub) holder.getView(R.id.rootViewStub);
        ViewStub audioViewStub = (ViewStub) holder.getView(R.id.audioViewStub);
        ViewStub topicViewStub = (ViewStub) holder.getView(R.id.topicViewStub);
        LinearLayout llFeed = (LinearLayout) holder.getView(R.id.ll_feed);
        // 收藏、赞、评论
        TextView tvCreateTime = (TextView) holder.getView(R.id.tv_create_time);
        View line = holder.getView(R.id.view);
        LinearLayout pcRootView = (LinearLayout) holder.getView(R.id.ll_pc_root);
        LinearLayout duiLl = (LinearLayout) holder.getView(R.id.duiLl);
        LinearLayout heartLl = (LinearLayout) holder.getView(R.id.heartLl);
        LinearLayout commentLl = (LinearLayout) holder.getView(R.id.commentLl);
        TextView duiTxt = (TextView) holder.getView(R.id.duiTxt);
        TextView heartTxt = (TextView) holder.getView(R.id.heartTxt);
        TextView commentTxt = (TextView) holder.getView(R.id.commentTxt);
        ImageView duiImg = (ImageView) holder.getView(R.id.duiImg);
        ImageView heartImg = (ImageView) holder.getView(R.id.heartImg);
        TextView followTxt = (TextView) holder.getView(R.id.followTxt);
        TextView fromTxt = (TextView) holder.getView(R.id.fromTxt);


        // Only the first data row carries the header spacer, and only when headerHeight is
        // positive. Every other row hides it so a recycled first-row holder does not keep the gap.
        if (position == 0) {
            if (headerHeight > 0) {
                headerView.getLayoutParams().height = headerHeight;
                headerView.setVisibility(View.VISIBLE);
            }
        } else {
            headerView.setVisibility(View.GONE);
        }

        //为时间视图 动态背景赋值
        tv_year.setVisibility(View.VISIBLE);
        ll_year.setVisibility(View.VISIBLE);
        // Posted so the height is read after layout. The dashed lines above and below the date
        // split whatever ll_left has beyond 50 dp; for example, a 150 dp column gives (150 - 50) /
        // 2 = 50 dp per line.
        ll_left.post(new Runnable() {
            @Override
            public void run() {
                //时间左边虚线高度
                int backHeight = (ll_left.getHeight() - DimenUtil.dp2px(context, 50)) / 2;
                setTiledBackground(backHeight, iv_left_above_line);
                setTiledBackground(backHeight, iv_left_bottom_line);
            }
        });
        // In the first row the year text is hidden when the post is from the current year, but the
        // year block stays. In later rows the whole year block is hidden when the previous post
        // shares the year, so a year label appears only where the year changes going down the
        // list.
        if (position == 0) {
            //是否需要显示年份的布局
            if (DateUtil.isSameYear(info.getCtime(), System.currentTimeMillis())) {
                tv_year.setVisibility(View.GONE);
            } else {
                tv_year.setText(DateUtil.format(info.getCtime(), "yyyy") + "年");
            }

            // With a single post there is nothing below to connect to, so the lower dashed line is
            // made invisible. INVISIBLE rather than GONE keeps the column's height.
            if (mData.size() == 1) { //数据只有1条，左边线不显示
                iv_left_bottom_line.setVisibility(View.INVISIBLE);
            } else {
                iv_left_bottom_line.setVisibility(View.VISIBLE);
            }
        } else { //position>0

            //是否需要显示年份布局,当前数据的年份和上一条数据的年份不相等时，
            //需要显示年份的布局
            if (DateUtil.isSameYear(mData.get(position - 1).getCtime(), info.getCtime())) {
                ll_year.setVisibility(View.GONE);
            } else {
                tv_year.setText(DateUtil.format(info.getCtime(), "yyyy") + "年");
            }

            //是否需要显示左边虚线,当前数据的时间和下一条的时间相等时，
            //需要显示左边线
            if (position < mData.size() - 1) {
                // Despite the surrounding wording, the check compares years only. The lower dashed
                // line shows when the next post is from the same year and is hidden for the last
                // row or at a year boundary.
                if (DateUtil.isSameYear(mData.get(position + 1).getCtime(), info.getCtime())) {
                    //时间相同
                    iv_left_bottom_line.setVisibility(View.VISIBLE);
                } else {
                    iv_left_bottom_line.setVisibility(View.INVISIBLE);
                }
            } else {
                iv_left_bottom_line.setVisibility(View.INVISIBLE);
            }
        }

        // A post 0 days old shows 今天 and one 1 day old shows 昨天, with the month hidden in both
        // cases. Older posts show the two-digit day above a month label such as 3月 for March.
        if (DateUtil.daysFromToday(info.getCtime()) == 0) {
            tv_day.setText("今天");
            tv_month.setVisibility(View.GONE);
        } else if (DateUtil.daysFromToday(info.getCtime()) == 1) {
            tv_day.setText("昨天");
            tv_month.setVisibility(View.GONE);
        } else {
            tv_day.setText(DateUtil.format(info.getCtime(), "dd"));
            tv_month.setVisibility(View.VISIBLE);
            tv_month.setText(DateUtil.format(info.getCtime(), "M") + "月");
        }

        // The clock time is shown in 24-hour HH:mm form regardless of which day label was chosen.
        tv_time.setText(DateUtil.format(info.getCtime(), "HH:mm"));

        // 隐藏用户基本信息
        rl_header.setVisibility(View.GONE);

        // Each of the five click handlers forwards its ACTION_ constant and the position captured
        // above to listener. A tap does nothing while no listener is set.
        if (info != null) {
            // 点击回调处理
            userHead.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onPostAction(PostActionListener.ACTION_USER_HEAD, position);
                    }
                }
            });

            followTxt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onPostAction(PostActionListener.ACTION_FOLLOW, position);

                    }
                }
            });
            duiLl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onPostAction(PostActionListener.ACTION_SAVE, position);
                    }
                }
            });
            heartLl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onPostAction(PostActionListener.ACTION_LIKE, position);
                    }
                }
            });
            commentLl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onPostAction(PostActionListener.ACTION_COMMENT, position);
                    }
                }
            });

            // member may be null. The name and logo are then left as the recycled view had them,
            // and only the gender icon is reset to the neutral one.
            VirtualHomeMember member = info.getMember();
            //  包含关键字的标题内容
            bindTitleContent(info, tvTitle, tvContent, tvMore);

            // 帖子创建时间
            if (info.getCtime() > 0) {
                // A creation time of 0 or less clears the text, so a recycled row never shows the
                // previous post's time.
                tvCreateTime.setText(DateUtil.formatCreateTime(info.getCtime()));
            } else {
                tvCreateTime.setText("");
            }

            if (member != null) {
                // With a keyword set, the name goes through highlightMatches, which colours each
                // case-insensitive match. A null or empty name yields an empty SpannableString and
                // a blank name.
                if (TextUtils.isEmpty(keyword)) {
                    userName.setText(member.getName());
                } else {

                    userName.setText(highlightMatches(ContextCompat.getColor(context, R.color.public_txt_color_222222), member.getName(), keyword));
                }

                // The last argument picks the logo style. useAllComments forces 4. Otherwise a
                // title of "1" gives 0, "3" gives 1, and any other title gives 2 when the member's
                // follow flag is 2 and 3 for any other flag.
                if (useAllComments) {
                    userHead.setLogo(context, UrlUtil.getFullUrl(member.getLogo(), AppConfig.FILE_SERVER), 4);
                } else {
                    if ("1".equals(member.getTitle())) {
                        userHead.setLogo(context, UrlUtil.getFullUrl(member.getLogo(), AppConfig.FILE_SERVER), 0);
                    } else if ("3".equals(member.getTitle())) {
                        userHead.setLogo(context, UrlUtil.getFullUrl(member.getLogo(), AppConfig.FILE_SERVER), 1);
                    } else {
                        if (member.getFollowFlag() == 2) {
                            userHead.setLogo(context, UrlUtil.getFullUrl(member.getLogo(), AppConfig.FILE_SERVER), 2);
                        } else {
                            userHead.setLogo(context, UrlUtil.getFullUrl(member.getLogo(), AppConfig.FILE_SERVER), 3);
                        }
                    }
                }

                // A gender of 1 picks the boy icon and 2 the girl icon; any other value keeps the
                // combined icon.
                int domain = R.drawable.icon_public_gender_boy_or_girl;
                if (member.getGender() == 1) {
                    domain = R.drawable.icon_public_gender_boy;
                } else if (member.getGender() == 2) {
                    domain = R.drawable.icon_public_gender_girl;
                }
                genderImg.setImageResource(domain);
            } else {
                genderImg.setImageResource(R.drawable.icon_public_gender_boy_or_girl);
            }

            // 加载帖子图片附件列表
            bindMediaGrid(holder, info, singleViewStub, recyclerViewStub, rootViewStub);

            // 加载帖子声音、视频、音频附件
            bindMediaType(holder, info, singleViewStub, recyclerViewStub, rootViewStub, audioViewStub);

            // 加载主题卡片
            bindTopicCard(holder, info, topicViewStub, llFeed);


            // 赞、评论等数量
            bindActionCounts(info, duiTxt, heartTxt, commentTxt, duiImg, heartImg);

            // 显示底部评论按钮需要判断
            if (showBottomBar && info.getType() != 6 && info.getType() != 7) {
                // The bottom bar and the separator line are set in both branches: the bar follows
                // showBottomBar and the post type, while the line is hidden either way.
                pcRootView.setVisibility(View.VISIBLE);
                line.setVisibility(View.GONE);
            } else {
                // Without the bottom bar, the content text gets 5 dp above and 10 dp on the other
                // three sides.
                LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) tvContent.getLayoutParams();
                llp.topMargin = DimenUtil.dp2px(context, 5.0F);
                llp.bottomMargin = DimenUtil.dp2px(context, 10.0F);
                llp.leftMargin = DimenUtil.dp2px(context, 10.0F);
                llp.rightMargin = DimenUtil.dp2px(context, 10.0F);
                pcRootView.setVisibility(View.GONE);
                line.setVisibility(View.GONE);
            }

            // 关注按钮，成员是自己时不显示
            if (!showFollowButton) {
                followTxt.setVisibility(View.GONE);
            } else {
                // Own posts never offer a follow button; the check is by account id against
                // UserSession.
                if (member != null && member.getAid() == UserSession.getInstance().getAccountId()) {
                    followTxt.setVisibility(View.GONE);
                } else {
                    // The label, background and text colour all key off the post's follow flag.
                    // Only a value of 1 counts as followed, and every other value shows the plain
                    // 关注 style.
                    followTxt.setText(info.getFollowFlag() == 1 ? "已关注" : "关注");
                    followTxt.setBackgroundResource(info.getFollowFlag() == 1 ? R.drawable.bg_txt_post_follow_pressed : R.drawable.bg_txt_post_follow_normal);
                    followTxt.setTextColor(ContextCompat.getColor(context, info.getFollowFlag() == 1 ? R.color.public_txt_color_b5b5b5 : R.color.black));
                    followTxt.setVisibility(View.VISIBLE);


                }
            }

            // 显示发布于哪些虚拟空间
            if (showHomeNames) {
                // The line is made visible first and hidden again when the post lists no homes, so
                // an empty list leaves no stale text behind.
                fromTxt.setVisibility(View.VISIBLE);
                ArrayList<VirtualHomeInfo> homeInfoList = info.getHomeList();
                if (homeInfoList != null && homeInfoList.size() > 0) {
                    // Builds 发布于： followed by each home's getNameAddSuffix() and a comma. For
                    // homes A and B this gives 发布于：A,B, after the trailing comma is removed.
                    String homeNames = "发布于：";
                    for (VirtualHomeInfo homeInfo : homeInfoList) {
                        homeNames = homeNames + homeInfo.getNameAddSuffix() + ",";
                    }
                    // The prefix makes the length at least 5 once a home is appended, so this
                    // always drops exactly the trailing comma.
                    if (homeNames.length() > 0) {
                        homeNames = homeNames.substring(0, homeNames.length() - 1);
                    }
                    SpannableStringBuilder builder = new SpannableStringBuilder(homeNames);
                    ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#248DFF"));
                    // Index 4 is the length of the 发布于： prefix, so only the home names and
                    // separating commas are coloured.
                    builder.setSpan(colorSpan, 4, homeNames.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    fromTxt.setText(builder);
                } else {
                    fromTxt.setVisibility(View.GONE);
                }
            } else {
                fromTxt.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 包含关键字的标题内容（标题和内容使用同一个过滤器进行过滤）
     *
     * @param info
     * @param tvTitle
     * @param tvContent
     */
    private void bindTitleContent(final VirtualHomePostInfo info, final TextView tvTitle, final TextView tvContent, final TextView tvMore) {
        //通用设置高亮显示
        SpannableStringBuilder builder = new SpannableStringBuilder();
        // The title and content are built separately. The title gets the TextPost appearance and
        // keyword colour. The content may be cut to a paid preview, is formatted, highlighted, and
        // collapsed to six lines when longer, with tvMore toggling between collapsed and expanded.
        String title = info.getTitle();
        String content = info.getContent();

        if (!TextUtils.isEmpty(title)) {
            SpannableString spannableStr = new SpannableString(title);
            // Applying TextPost through a span keeps the title's style inside the text,
            // independent of the TextView's own attributes.
            TextAppearanceSpan textAppearanceSpan = new TextAppearanceSpan(this.context, R.style.TextPost);
            spannableStr.setSpan(textAppearanceSpan, 0, title.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            if (!TextUtils.isEmpty(keyword)) {
                // highlightKeyword adds colour spans to spannableStr and returns the same object,
                // so the appearance span set above is kept.
                spannableStr = highlightKeyword(spannableStr, title, keyword);
            }
            builder.append(spannableStr);
        }

        // builder stays empty when the title is null or empty, and the title view is then hidden.
        if (!TextUtils.isEmpty(builder)) {
            tvTitle.setVisibility(View.VISIBLE);
            tvTitle.setText(builder);
        } else {
            tvTitle.setVisibility(View.GONE);
        }
        //通用配置
        if (!TextUtils.isEmpty(content)) {
            tvContent.setVisibility(View.VISIBLE);
            String showContent = content;
            // The preview cut applies only when all of these hold: the post has a price, a preview
            // length is set, the viewer has not bought it, and the viewer is not the author.
            // getMember() is dereferenced here, so this assumes a non-null member on priced posts.
            if (info.getPrice() > 0 && info.getSeeContent() > 0 && !info.isBuyFlag() && info.getMember().getAid() != UserSession.getInstance().getAccountId()) {
                // For 100 characters with getSeeContent() 30, only the first 30 are shown. If the
                // preview length is at least the content length minus one, the full text stays.
                if (info.getSeeContent() < content.length() - 1) {
                    showContent = content.substring(0, info.getSeeContent());
                }
            }
            SpannableString spannableString = new SpannableString(showContent);
            spannableString = TextFormatUtil.formatWithView(spannableString, context, tvContent);
            spannableString = TextFormatUtil.format(spannableString, context);
            if (!TextUtils.isEmpty(keyword)) {
                // Matches are searched in the full content but set as spans on the possibly
                // shortened text, with indices taken from the full string.
                spannableString = highlightKeyword(spannableString, content, keyword);
            }
            tvContent.setText(spannableString);
            //计算内容文本的行数，大于6行，显示全文布局
            tvContent.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    // Removing itself first makes this run once per bind, on the first draw after
                    // the new text is set.
                    tvContent.getViewTreeObserver().removeOnPreDrawListener(this);
                    int totalLines = tvContent.getLineCount();
                    // Seven or more laid-out lines collapse the view to six and show 全文. Six or
                    // fewer hide the toggle entirely.
                    if (totalLines > 6) {
                        tvMore.setVisibility(View.VISIBLE);
                        tvContent.setMaxLines(6);
                        tvContent.requestLayout();
                        tvMore.setText("全文");
                    } else {
                        tvMore.setVisibility(View.GONE);
                    }
                    // Returning false cancels this draw pass, so the view is next drawn with the
                    // updated line limit instead of flashing the full text.
                    return false;
                }
            });
            // Clearing the line limit before the first draw makes getLineCount in the listener
            // measure the whole text, not a six-line limit left by a recycled row.
            tvContent.setMaxLines(Integer.MAX_VALUE);
            tvContent.requestLayout();
            tvMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The toggle only acts for content under 2000 characters. The label text
                    // decides the direction: 全文 expands and switches to 收起, anything else
                    // collapses back to six lines.
                    if (info.getContent().length() < 2000) {
                        if (tvMore.getText().toString().contains("全文")) {
                            tvMore.setText("收起");
                            tvContent.setMaxLines(Integer.MAX_VALUE);
                            tvContent.requestLayout();
                        } else {
                            tvMore.setText("全文");
                            tvContent.setMaxLines(6);
                            tvContent.requestLayout();
                        }
                    }

                }
            });
        } else {
            // With no content, both the text and the toggle are hidden.
            tvContent.setVisibility(View.GONE);
            tvMore.setVisibility(View.GONE);

        }
    }

    /**
     * 动态加载附件九宫格列表
     *
     * @param holder
     * @param info
     */
    private void bindMediaGrid(final BaseViewHolder holder, final VirtualHomePostInfo info,
                               ViewStub singleViewStub, ViewStub recyclerViewStub,
                               ViewStub rootViewStub) {

        // 如果是视频和录音，不显示九宫格列表
        if (info.getMediaList() != null && info.getMediaList().size() > 0) {
            // When the first resource is type 5 or 3, the grid is left alone and bindMediaType
            // handles the row. Other types, including 4, fall through here.
            MediaResource mediaResource = info.getMediaList().get(0);
            if (mediaResource.getFileType() == 5
                    || mediaResource.getFileType() == 3) {
                return;
            }
        }

        // One resource uses the single-image stub and two or more use the grid stub. Each branch
        // hides the stub of the other layout. With no media both image stubs are hidden.
        if (info.getMediaList() != null && info.getMediaList().size() > 0) {
            if (info.getMediaList().size() == 1) {
                // A ViewStub inflates its layout the first time it is set VISIBLE. The stub's own
                // visibility tracks the last value set, so this check only hides a layout this
                // holder showed before.
                if (rootViewStub.getVisibility() == View.VISIBLE) {
                    rootViewStub.setVisibility(View.GONE);
                }
                singleViewStub.setVisibility(View.VISIBLE);
                // These views exist only after singleViewStub has been inflated by the call just
                // above, so the order matters.
                ImageView iv_gif = (ImageView) holder.getView(R.id.iv_gif);
                MyImageView child_image = (MyImageView) holder.getView(R.id.child_image);
                iv_gif.setVisibility(View.GONE);
                bindSingleImage(info, child_image, iv_gif);

                if (recyclerViewStub.getVisibility() == View.VISIBLE) {
                    recyclerViewStub.setVisibility(View.GONE);
                }
            } else {
                if (rootViewStub.getVisibility() == View.VISIBLE) {
                    rootViewStub.setVisibility(View.GONE);
                }
                recyclerViewStub.setVisibility(View.VISIBLE);
                // The RecyclerView lives inside the grid stub's layout and can only be looked up
                // after that stub is made visible.
                RecyclerView mRecyclerView = (RecyclerView) holder.getView(R.id.recyclerView);

                if (singleViewStub.getVisibility() == View.VISIBLE) {
                    singleViewStub.setVisibility(View.GONE);
                }
                //图片转为ImageBean集合
                List<ImageBean> imageList = new ArrayList<>();
                for (MediaResource mediaResource : info.getMediaList()) {
                    // Each resource path is resolved against the file server. Its "width,height"
                    // size string sets the real dimensions, and a missing or single-part string
                    // falls back to 500 by 500.
                    ImageBean im = new ImageBean(UrlUtil.getFullUrl(mediaResource.getFilePath(), AppConfig.FILE_SERVER));
                    if (!TextUtils.isEmpty(mediaResource.getImageSize())) {
                        String[] size = mediaResource.getImageSize().split(",");
                        if (size.length > 1) {
                            im.setRealWidth(Integer.parseInt(size[0]));
                            im.setRealHeight(Integer.parseInt(size[1]));
                        } else {
                            im.setRealWidth(500);
                            im.setRealHeight(500);
                        }
                    } else {
                        im.setRealWidth(500);
                        im.setRealHeight(500);
                    }
                    imageList.add(im);
                }
                // For a priced post the viewer has not bought and did not write, the grid shows
                // getSeeImg() images when the list holds more than that; for example 9 images with
                // getSeeImg() 3 gives 3. All other viewers get the whole list.
                int seeImg = 0;
                if (info.getPrice() > 0 && !info.isBuyFlag() && info.getMember().getAid() != UserSession.getInstance().getAccountId()) {
                    if (info.getMediaList().size() > info.getSeeImg()) {
                        seeImg = info.getSeeImg();
                    }
                } else {
                    seeImg = info.getMediaList().size();
                }

                final PostGridShowAdapter adapter = new PostGridShowAdapter(context, imageList, seeImg, true);
                // Two or four images use two columns, giving one row of two or a two-by-two block.
                // Any other count uses three columns.
                if (info.getMediaList().size() == 4 || info.getMediaList().size() == 2) {
                    mRecyclerView.setLayoutManager(new GridLayoutManager(context, 2));
                } else {
                    mRecyclerView.setLayoutManager(new GridLayoutManager(context, 3));
                }
                mRecyclerView.setAdapter(adapter);
                adapter.setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                        if (canAccess(info)) {
                            boolean canLook = false;
                            // canLook is set under the same paid-preview conditions as above, with
                            // a positive getSeeImg().
                            if (info.getPrice() > 0 && info.getSeeImg() > 0 && !info.isBuyFlag() && info.getMember().getAid() != UserSession.getInstance().getAccountId()) {
                                canLook = true;
                            }

                            if (canLook) {
                                List<MediaResource> mediaInfos = new ArrayList<>();
                                // When the list is longer than the preview, the gallery gets only
                                // the first getSeeImg() items. A tap on a locked image past them
                                // opens nothing.
                                if (info.getMediaList().size() > info.getSeeImg()) {
                                    for (int i = 0; i < info.getSeeImg(); i++) {
                                        mediaInfos.add(info.getMediaList().get(i));
                                    }
                                    if (position <= info.getSeeImg() - 1) {
                                        ActivityNavigator.startTouchGallery(context, mediaInfos, position, TouchGalleryActivity.MODE_SHARE);
                                    }
                                } else {
                                    ActivityNavigator.startTouchGallery(context, info.getMediaList(), position, TouchGalleryActivity.MODE_SHARE);
                                }
                            } else {
                                ActivityNavigator.startTouchGallery(context, info.getMediaList(), position, TouchGalleryActivity.MODE_SHARE);
                            }
                        }
                    }
                });
            }
        } else {
            if (singleViewStub.getVisibility() == View.VISIBLE) {
                singleViewStub.setVisibility(View.GONE);
            }
            if (recyclerViewStub.getVisibility() == View.VISIBLE) {
                recyclerViewStub.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shows the video block for first-resource type 5 or 4, or the audio block for type 3, hiding
     * the image stubs in both cases. For type 4, bindMediaGrid has already shown an image stub,
     * and this hides it again; bindItem must therefore call this after bindMediaGrid. For any
     * other type or no media, only the video and audio stubs are hidden.
     */
    private void bindMediaType(final BaseViewHolder holder, final VirtualHomePostInfo info,
                               ViewStub singleViewStub, ViewStub recyclerViewStub,
                               ViewStub rootViewStub, ViewStub audioViewStub) {
        
        if (info.getMediaList() != null && info.getMediaList().size() > 0) {
            final MediaResource mediaResource = info.getMediaList().get(0);
            if (mediaResource.getFileType() == 5
                    || mediaResource.getFileType() == 4) {
                // 视频
                if (audioViewStub.getVisibility() == View.VISIBLE) {
                    audioViewStub.setVisibility(View.GONE);
                }
                if (singleViewStub.getVisibility() == View.VISIBLE) {
                    singleViewStub.setVisibility(View.GONE);
                }
                if (recyclerViewStub.getVisibility() == View.VISIBLE) {
                    recyclerViewStub.setVisibility(View.GONE);
                }
                // 展示
                rootViewStub.setVisibility(View.VISIBLE);
                // rl_root and the views below come from rootViewStub's layout, inflated by the
                // call just above.
                RelativeLayout rl_root = (RelativeLayout) holder.getView(R.id.rl_root);
                rl_root.setVisibility(View.VISIBLE);
                TextView fileTime = (TextView) holder.getView(R.id.file_time);
                fileTime.setVisibility(View.VISIBLE);
                long fileTimeLong = mediaResource.getFileTime();
                // A duration of 0 or less hides the time label, while a positive one is shown as
                // minutes and seconds.
                if (fileTimeLong <= 0) {
                    fileTime.setVisibility(View.GONE);
                } else {
                    // 秒数转为 分:秒
                    int time = (int) fileTimeLong;
                    // getFileTime is treated as seconds. For example 125 gives minute 2 and second
                    // 5, each passed through DateUtil.padZero before joining with a colon.
                    int minute = time / 60;
                    int second = time % 60;
                    String str = DateUtil.padZero(minute) + ":" + DateUtil.padZero(second);
                    fileTime.setText(str);
                }
                // 设置加载网络封面
                ImageView iv_video = (ImageView) holder.getView(R.id.iv_video);
                // The cover comes from the first resource's image path, resolved against the file
                // server.
                ImageLoader.getInstance().load(context, iv_video, UrlUtil.getFullUrl(mediaResource.getFileImagePath(), AppConfig.FILE_SERVER));

                rl_root.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (canAccess(info)) {
                            boolean canSee = false;
                            // canSee holds under the paid-preview conditions with a positive
                            // getSeeMp4(). The first resource's file is then played.
                            if (info.getPrice() > 0 && info.getSeeMp4() > 0 && !info.isBuyFlag() && info.getMember().getAid() != UserSession.getInstance().getAccountId()) {
                                canSee = true;
                            }
                            if (canSee) {
                                String url = UrlUtil.getFullUrl(mediaResource.getFilePath(), AppConfig.FILE_SERVER);
                                ActivityNavigator.openVideo(context, UrlUtil.getFullUrl(url, AppConfig.FILE_SERVER),
                                        UrlUtil.getFullUrl(mediaResource.getFileImagePath(), AppConfig.FILE_SERVER), info.getTitle());
                            } else {
                                String url;
                                // Outside those conditions, a second resource's file is played
                                // when the list has one; otherwise the first resource's file is
                                // played. The cover is always the first resource's.
                                if (info.getMediaList().size() > 1) {
                                    url = UrlUtil.getFullUrl(info.getMediaList().get(1).getFilePath(), AppConfig.FILE_SERVER);
                                } else {
                                    url = UrlUtil.getFullUrl(mediaResource.getFilePath(), AppConfig.FILE_SERVER);
                                }
                                ActivityNavigator.openVideo(context, UrlUtil.getFullUrl(url, AppConfig.FILE_SERVER),
                                        UrlUtil.getFullUrl(mediaResource.getFileImagePath(), AppConfig.FILE_SERVER), info.getTitle());
                            }
                        }
                    }
                });
            } else if (mediaResource.getFileType() == 3) {
                // 音频
                if (rootViewStub.getVisibility() == View.VISIBLE) {
                    rootViewStub.setVisibility(View.GONE);
                }
                if (singleViewStub.getVisibility() == View.VISIBLE) {
                    singleViewStub.setVisibility(View.GONE);
                }
                if (recyclerViewStub.getVisibility() == View.VISIBLE) {
                    recyclerViewStub.setVisibility(View.GONE);
                }
                // Audio shows only its own stub; the video and both image stubs are hidden first.
                audioViewStub.setVisibility(View.VISIBLE);
                SeekBar audio = (SeekBar) holder.getView(R.id.progress);
                TextView total = (TextView) holder.getView(R.id.total);
                // getFileTime is multiplied by 1000 because CommonUtil.stringForTime takes
                // milliseconds; 95 seconds becomes 95000.
                total.setText(CommonUtil.stringForTime((int) mediaResource.getFileTime() * 1000));
            } else {
                // Image types leave their stubs to bindMediaGrid; only the video and audio stubs
                // are hidden here.
                if (rootViewStub.getVisibility() == View.VISIBLE) {
                    rootViewStub.setVisibility(View.GONE);
                }
                if (audioViewStub.getVisibility() == View.VISIBLE) {
                    audioViewStub.setVisibility(View.GONE);
                }
            }
        } else {
            if (rootViewStub.getVisibility() == View.VISIBLE) {
                rootViewStub.setVisibility(View.GONE);
            }
            if (audioViewStub.getVisibility() == View.VISIBLE) {
                audioViewStub.setVisibility(View.GONE);
            }
        }
        
    }

    /**
     * 主题卡片布局设置
     *
     * @param holder
     * @param info
     * @param topicViewStub
     * @param llFeed
     */
    private void bindTopicCard(BaseViewHolder holder, VirtualHomePostInfo info, ViewStub topicViewStub, LinearLayout llFeed) {
        // Post types 6 and 7 replace the normal feed block with the topic card; every other type
        // hides the card and shows llFeed. getTopic() is dereferenced below, so these types need a
        // non-null topic.
        if (info.getType() == 6 || info.getType() == 7) {
            topicViewStub.setVisibility(View.VISIBLE);
            llFeed.setVisibility(View.GONE);
            final Topic topic = info.getTopic();
            ConstraintLayout clFeedItem = (ConstraintLayout) holder.getView(R.id.cl_cl);
            CircleImg mUserHead = (CircleImg) holder.getView(R.id.iv_img);
            TextView user_name = (TextView) holder.getView(R.id.tv_username);
            TextView tv_topic_time = (TextView) holder.getView(R.id.tv_topic_time);
            RelativeLayout rl_right_top = (RelativeLayout) holder.getView(R.id.rl_right_top);
            RelativeLayout rl_logo_manager = (RelativeLayout) holder.getView(R.id.rl_logo_manager);
            TextView tv_comment_number = (TextView) holder.getView(R.id.tv_comment_number);
            TextView tv_answer = (TextView) holder.getView(R.id.tv_answer);
            TextView mTopicContent = (TextView) holder.getView(R.id.tv_topic_content);
            TextView mInvitePeople = (TextView) holder.getView(R.id.tv_invite_people);
            LinearLayout ll_like_person = (LinearLayout) holder.getView(R.id.ll_like_person);
            StackLogosView mLikePersonView = (StackLogosView) holder.getView(R.id.stack_logo_like);
            LinearLayout mLLLastIm = (LinearLayout) holder.getView(R.id.ll_last_im);
            TextView mTvLastIm = (TextView) holder.getView(R.id.tv_last_im);
            TextView mTvLastImTime = (TextView) holder.getView(R.id.tv_last_im_time);
            TextView mTvLikeNum = (TextView) holder.getView(R.id.tv_like_num);
            LinearLayout mLLFrom = (LinearLayout) holder.getView(R.id.ll_from);
            TextView mTvFrom = (TextView) holder.getView(R.id.tv_from);
            CusDebateView mCusDebateView = (CusDebateView) holder.getView(R.id.cus_debate_view);

            // The card takes the timeline background, and its source row is hidden until topicType
            // 2 shows it again further down.
            clFeedItem.setBackgroundResource(R.drawable.bg_person_timeline);
            mLLFrom.setVisibility(View.GONE);

            // getSmallSenderLogo is passed straight to the loader, unlike post media, which is
            // resolved against the file server.
            mUserHead.setBorderWidth(R.dimen.image_border_size);
            mUserHead.setBorderColor(Color.WHITE);
            ImageLoader.getInstance().load(context, mUserHead, topic.getSmallSenderLogo());

            user_name.setText(topic.getSenderName());
            mTopicContent.setText(topic.getContent());
            mLLLastIm.setVisibility(View.GONE);
            tv_topic_time.setVisibility(View.VISIBLE);
            ll_like_person.setVisibility(View.VISIBLE);
            mTvLikeNum.setVisibility(View.VISIBLE);

            // Only the clock time of the topic is shown; the date comes from the post's own date
            // column.
            tv_topic_time.setText(DateUtil.format(topic.getCreateTime(), "HH:mm"));

            mLikePersonView.setData(topic.getLikePersonList());
            // 回答者头像
            rl_logo_manager.removeAllViews();
            // rl_logo_manager is emptied just above, so a recycled card does not keep the previous
            // topic's answerer avatars. One CircleImg is then added per logo URL.
            List<String> answerPersonList = topic.getAnswerPersonList();
            if (answerPersonList != null && answerPersonList.size() > 0) {
                for (int i = 0; i < answerPersonList.size(); i++) {
                    CircleImg ci = new CircleImg(context);
                    ci.setBorderWidth(R.dimen.image_border_size);
                    ci.setBorderColor(Color.WHITE);
                    ci.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(itemSize, itemSize);
                    params.setMargins((itemSize - DimenUtil.dp2px(context, 5f)) * i, 0, 0, 0);
                    ci.setLayoutParams(params);
                    ImageLoader.getInstance().load(context, ci, answerPersonList.get(i));
                    rl_logo_manager.addView(ci);
                }
            }

            //还没有回答时使用灰色样式
            if (topic.getImCount() == 0) {
                // With no answers yet, the answer badge and count use the grey style. Any answer
                // count switches to white on blue with a blue count.
                tv_answer.setTextColor(Color.parseColor("#757575"));
                tv_answer.setBackgroundResource(R.drawable.cus_gray_c9c9c9_circle);
                tv_comment_number.setTextColor(Color.parseColor("#333333"));
            } else {
                tv_answer.setTextColor(Color.parseColor("#ffffff"));
                tv_answer.setBackgroundResource(R.drawable.cus_blue_circle);
                tv_comment_number.setTextColor(Color.parseColor("#6EAFF7"));
            }
            // The count is shown as a plain number, without formatCount shortening.
            tv_comment_number.setText(topic.getImCount() + "");

            //是否点过赞
            if (topic.getLikeFlag() == 1) {
                // The selected state records whether the current user has asked the same question,
                // and the click handler reads it to decide between like and unlike.
                mTvLikeNum.setSelected(true);
            } else {
                mTvLikeNum.setSelected(false);
            }
            //同问个数
            mTvLikeNum.setText("(" + topic.getLikeCount() + ")同问");

            // 主题被@的人
            if (StringUtil.isNotEmpty(topic.getAtPerson())) {
                mInvitePeople.setVisibility(View.VISIBLE);
                // The invite line reads 邀请, a space, the names, then 回答. The colour span starts at
                // index 3, after the first two characters and the space, and covers exactly the
                // getAtPerson() text.
                String title = String.format("邀请 %s 回答", topic.getAtPerson());
                ForegroundColorSpan colorSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.public_txt_color_f0853d));
                SpannableString spannableString = new SpannableString(title);
                spannableString.setSpan(colorSpan, 3, topic.getAtPerson().length() + 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                mInvitePeople.setText(spannableString);
            } else {
                mInvitePeople.setVisibility(View.GONE);
            }

            //显示来源虚拟空间
            if (topic.getTopicType() == 2) {
                // Only topicType 2 shows the source home. A missing home info leaves the row
                // visible with empty text.
                mLLFrom.setVisibility(View.VISIBLE);
                if (topic.getHomeInfo() != null) {
                    mTvFrom.setText(topic.getHomeInfo().getNameAddSuffix());
                } else {
                    mTvFrom.setText("");
                }
            }

            // Type 1 shows 答 with the like-person stack. Any other type shows 辩 and hands the
            // topic to CusDebateView.
            if (topic.getType() == 1) {
                tv_answer.setText("答");
                ll_like_person.setVisibility(View.VISIBLE);
                mCusDebateView.setVisibility(View.GONE);
            } else {
                tv_answer.setText("辩");
                ll_like_person.setVisibility(View.GONE);
                mCusDebateView.setVisibility(View.VISIBLE);
                mCusDebateView.setTopic(topic, 0);
            }

            // The handler captures this bind's topic and reads the current selected state at tap
            // time, not at bind time.
            mTvLikeNum.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //赞或者取消赞
                    toggleLike(mTvLikeNum.isSelected(), topic);
                }
            });
        } else {
            topicViewStub.setVisibility(View.GONE);
            llFeed.setVisibility(View.VISIBLE);
        }
    }

    /**
     * bindMediaGrid的单图片版处理
     *
     * @param info
     * @param iv_child_image
     * @param iv_gif
     */
    private void bindSingleImage(final VirtualHomePostInfo info, MyImageView iv_child_image, ImageView iv_gif) {
        // Shows the first resource as one sized image. It flags GIFs and long images with a badge,
        // sizes the view from the "width,height" string, loads it at that size, and opens the
        // player or gallery on tap.
        boolean isGif = false;
        boolean isLongImg = false;
        iv_child_image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        final List<MediaResource> mediaList = info.getMediaList();
        // File type 2 gets the GIF badge and skips the long-image test.
        if (mediaList.get(0).getFileType() == 2) {
            //gif动图
            isGif = true;
            iv_gif.setImageResource(R.drawable.icon_image_gif);
            iv_gif.setVisibility(View.VISIBLE);
        } else {
            iv_gif.setVisibility(View.GONE);
            //长图标志
            String imageSize = mediaList.get(0).getImageSize();
            if (StringUtil.isNotEmpty(imageSize)) {
                String[] size = imageSize.split(",");
                // Only a two-part size string is tested. A positive result from
                // ImageScaleUtils.getLongImageType marks the image long and swaps the badge to the
                // long-image icon.
                if (size.length == 2) {
                    int w = Integer.valueOf(size[0]);
                    int h = Integer.valueOf(size[1]);

                    if (ImageScaleUtils.getLongImageType(context, w, h) > 0) {
                        isLongImg = true;
                        iv_gif.setVisibility(View.VISIBLE);
                        iv_gif.setImageResource(R.drawable.icon_image_long);
                    } else {
                        iv_gif.setVisibility(View.GONE);
                    }
                }
            }

        }
        String httpUrl = UrlUtil.getFullUrl(mediaList.get(0).getFilePath(), AppConfig.FILE_SERVER);
        // Glide.clear cancels any load still pending on this recycled view, so an older image
        // cannot land after the new one.
        com.bumptech.glide.Glide.clear(iv_child_image);
        // Real sizes are reset before the new ones are set, so a failed parse cannot reuse the
        // previous post's dimensions.
        iv_child_image.setRealMovieWidth(0);
        iv_child_image.setRealMovieHeight(0);
        // The target box is 200 dp tall and as wide as the screen minus 102 dp; long images are
        // cropped to 120 dp wide instead.
        int imageHeight = DimenUtil.dp2px(context, 200f);
        int cropWidth = DimenUtil.dp2px(context, 120f);
        int imageWidth = KeyboardUtil.getScreenWidth(context) - DimenUtil.dp2px(context, 102f);
        //gif使用原地址，其他图片使用转换后的地址
        if (!isGif) {
            // GIFs keep the original URL; everything else goes through UrlUtil.toDisplayUrl.
            httpUrl = UrlUtil.toDisplayUrl(httpUrl);
        }
        try {

            // A null size string, one without two parts, or non-numeric parts throw here. The
            // catch below then sets a 200 dp square instead.
            String[] imageSize = mediaList.get(0).getImageSize().split(",");
            float width = Integer.parseInt(imageSize[0]) * 1.0f; // 原图宽度
            float height = Integer.parseInt(imageSize[1]) * 1.0f; // 原图高度
            // The original size is scaled by the factor ImageScaleUtils.getScale returns for the
            // target box, and the scaled width and height become the view's real size.
            float scale = ImageScaleUtils.getScale(imageWidth, imageHeight, (int) width, (int) height);
            // 长图裁剪显示
            if (isLongImg) {
                // Long images ignore the scale and use the fixed 120 dp by 200 dp crop.
                iv_child_image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                iv_child_image.setRealMovieWidth(cropWidth);
                iv_child_image.setRealMovieHeight(imageHeight);
            } else {
                iv_child_image.setRealMovieWidth((int) (width * scale));
                iv_child_image.setRealMovieHeight((int) (height * scale));
            }
        } catch (Exception e) {
            //尺寸解析失败时使用默认200dp
            iv_child_image.setRealMovieWidth(DimenUtil.dp2px(context, 200f));
            iv_child_image.setRealMovieHeight(DimenUtil.dp2px(context, 200f));
        }
        iv_child_image.requestLayout();
        //按控件尺寸加载
        ImageLoader.getInstance().loadWithSize(context, iv_child_image, httpUrl, iv_child_image.getWidgetWidth(), iv_child_image.getWidgetHeight());

        //点击播放视频或查看大图
        iv_child_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (canAccess(info)) {
                    // Type 5 opens MediaPlayerActivity with the resolved file URL under the "url"
                    // extra. Other types open the gallery at the first image.
                    if (mediaList.get(0).getFileType() == 5) {
                        //视频
                        context.startActivity(new Intent(context, MediaPlayerActivity.class).putExtra("url", UrlUtil.getFullUrl(mediaList.get(0).getFilePath(), AppConfig.FILE_SERVER)));
                    } else {
                        ActivityNavigator.startTouchGallery(context, info.getMediaList(), 0, TouchGalleryActivity.MODE_SHARE);
                    }
                }
            }
        });

    }

    /**
     * 同问或取消同问
     *
     * @param isLike
     * @param topic
     */
    private void toggleLike(final boolean isLike, final Topic topic) {
        // isLike is the badge's selected state, so a selected badge sends an unlike request and an
        // unselected one a like request.
        if (isLike) {
            PostApi.unlikeTopic(topic.getId(), new ApiCallback.ApiResultListener() {
                @Override
                public void onSuccess(Object tag, JSONObject json) {
                    ToastUtil.show(context, "取消同问成功");
                    topic.setLikeFlag(0);
                    // On success, the current user's logo is removed from the like list and the
                    // flag is cleared, keeping the stack view in step with the server.
                    topic.getLikePersonList().remove(GroupApplication.getInstance().getCurrentUserLogo());
                    // Redraws every row, not just the one holding this topic, because the topic's
                    // row position is not tracked here.
                    notifyDataSetChanged();
                }

                @Override
                public void onFailure(Object tag, String errorMsg) {
                    // A failed request only shows the error text and leaves the flag and list
                    // unchanged.
                    ToastUtil.show(context, errorMsg);
                }
            });
        } else {
            PostApi.likeTopic(topic.getId(), new ApiCallback.ApiResultListener() {
                @Override
                public void onSuccess(Object tag, JSONObject json) {
                    ToastUtil.show(context, "同问成功");
                    topic.setLikeFlag(1);
                    // The user's logo is put at the front so the newest liker appears first in the
                    // stack.
                    topic.getLikePersonList().add(0, GroupApplication.getInstance().getCurrentUserLogo());
                    notifyDataSetChanged();
                }

                @Override
                public void onFailure(Object tag, String errorMsg) {
                    ToastUtil.show(context, errorMsg);
                }
            });
        }
    }

    private Boolean canAccess(VirtualHomePostInfo info) {
        return true;
    }

    /**
     * Contract for row taps: action is one of the ACTION_ constants and position is the index into
     * mData captured when the row was bound.
     */
    public interface PostActionListener {
        void onPostAction(int action, int position);

        /**
         * Interface fields are implicitly public static final. Each code names which control in
         * the row was tapped.
         */
        static final int ACTION_USER_HEAD = 0;
        static final int ACTION_FOLLOW = 1;

        static final int ACTION_SAVE = 2;
        static final int ACTION_LIKE = 3;
        static final int ACTION_COMMENT = 4;

    }

    /**
     * Replaces any earlier listener. Handlers read the field at tap time, so a change also applies
     * to rows already bound.
     */
    public void setListener(PostActionListener listener) {
        this.listener = listener;
    }


    /**
     * Sets the save and like icons from the post's flags. The save count falls back to the label
     * 收藏 when zero, while like and comment counts show 0. Non-zero counts go through formatCount.
     * The comment figure comes from getAllCommentCount or getCommentsNum, depending on
     * useAllComments.
     */
    public void bindActionCounts(VirtualHomePostInfo info, TextView saveNum, TextView likeNum, TextView commentNum, ImageView saveImg, ImageView likeImg) {
        saveImg.setImageResource(info.isSaveFlag() ? R.drawable.ic_collect_pressed : R.drawable.ic_collect_normal);
        likeImg.setImageResource(info.isLikeFlag() ? R.drawable.ic_heart_pressed : R.drawable.ic_heart_normal);

        if (info.getSaveCount() == 0) {
            saveNum.setText("收藏");
        } else {
            saveNum.setText(formatCount(info.getSaveCount()));
        }
        if (info.getLikeCount() == 0) {
            likeNum.setText("0");
        } else {
            likeNum.setText(formatCount(info.getLikeCount()));
        }

        int commentNumInt = 0;
        if (useAllComments) {
            commentNumInt = info.getAllCommentCount();
        } else {
            commentNumInt = info.getCommentsNum();
        }

        if (commentNumInt == 0) {
            commentNum.setText("0");
        } else {
            commentNum.setText(formatCount(commentNumInt));
        }
    }

    /**
     * Counts with six or more digits become ten-thousands with two decimals plus 万+. For example
     * 123456 becomes 12.3456 and then 12.35万+, and 100000 becomes 10.00万+, while 99999 stays
     * 99999.
     */
    public String formatCount(int count) {
        String textStr = String.valueOf(count);
        if (String.valueOf(count).length() > 5) {
            textStr = new DecimalFormat("###.00").format(count * Math.pow(10, -4)) + "万+";
        }
        return textStr;
    }

    /**
     * Fills imageView with the dashed-line tile repeated vertically. On Lollipop and later this
     * uses a repeating BitmapDrawable background. Below that, a 2 px wide bitmap of the target
     * height is drawn and set as the image.
     */
    private void setTiledBackground(int backgroundHeight, ImageView imageView) {
        Bitmap bgBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.bg_broken_short_line);

        // The tiled drawable repeats itself to any view height, so backgroundHeight is only needed
        // on the older path.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //android 5.0以上
            BitmapDrawable bg = new BitmapDrawable(context.getResources(), bgBitmap);
            bg.setTileModeY(Shader.TileMode.REPEAT);
            imageView.setBackground(bg);
        } else {
            //android 5.0以下
            // 构建目标高度
            int repeatNums = (bgBitmap.getHeight() + backgroundHeight - 1) / bgBitmap.getHeight();
            // repeatNums rounds up: a tile height of 8 and a target of 30 gives (8 + 30 - 1) / 8 =
            // 4 tiles at 0, 8, 16 and 24, with the last clipped. A target of 0 or less gives a 20
            // px bitmap and no tiles.
            Bitmap targetBitmap = Bitmap.createBitmap(2, backgroundHeight > 0 ? backgroundHeight : 20, Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(targetBitmap);
            for (int i = 0; i < repeatNums; i++) {
                float top = i * bgBitmap.getHeight();
                canvas.drawBitmap(bgBitmap, 0, top, null);
            }
            imageView.setImageBitmap(targetBitmap);
        }
    }

    /**
     * Colours every case-insensitive occurrence of searchQuery in text with the given colour and
     * returns a new SpannableString of the original text. When either string is null or empty, the
     * result is empty.
     */
    private SpannableString highlightMatches(int color, String text, String searchQuery) {
        SpannableString string;
        if (!TextUtils.isEmpty(text) && !TextUtils.isEmpty(searchQuery)) {
            String lowerText = text.toLowerCase();
            searchQuery = searchQuery.toLowerCase();
            // Pattern.quote makes characters such as dots or brackets in the query match
            // literally, not as regex syntax.
            Pattern pattern = Pattern.compile(Pattern.quote(searchQuery));
            Matcher matcher = pattern.matcher(lowerText);
            string = new SpannableString(text);
            int start;
            int end;
            while (matcher.find()) {
                start = matcher.start();
                end = matcher.end();

                // Spans are set at offsets found in the lower-cased copy and applied to the
                // original text.
                string.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        } else {
            string = new SpannableString("");
        }
        return string;
    }


    /**
     * 过滤关键字高亮显示
     *
     * @param string       需要设置高亮的SpannableString
     * @param text         过滤目标字符串
     * @param searchQuery  需要进行过滤的关键字
     * @return
     */
    private SpannableString highlightKeyword(SpannableString string, String text, String searchQuery) {
        // Adds a colour span for each case-insensitive match of searchQuery in text onto the given
        // string and returns that same object. An empty text or query instead returns a new empty
        // SpannableString.
        if (!TextUtils.isEmpty(text) && !TextUtils.isEmpty(searchQuery)) {
            text = text.toLowerCase();
            searchQuery = searchQuery.toLowerCase();
            Pattern pattern = Pattern.compile(Pattern.quote(searchQuery));
            Matcher matcher = pattern.matcher(text);

            int start;
            int end;
            while (matcher.find()) {
                start = matcher.start();
                end = matcher.end();
                // Each match gets a fresh span object, because one span instance can only be
                // attached at one range.
                string.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.public_txt_color_09c6d2)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        } else {
            string = new SpannableString("");
        }
        return string;
    }

    /**
     * 使用payloads区分正常的数据刷新，和需要更新的数据内容
     */
    public void bindPayloads(BaseViewHolder viewHolder, int position, List<Object> payloads) {
        // Without payloads, the library's full bind runs, which reaches convert and bindItem.
        if (payloads.isEmpty()) {
            onBindViewHolder(viewHolder, position);
        } else {
            // Only the first payload is read, and it must be a Bundle; its serialized "newPost"
            // replaces the displayed post but is not written back into mData.
            VirtualHomePostInfo newPost = (VirtualHomePostInfo) ((Bundle) payloads.get(0)).getSerializable("newPost");
            if (newPost != null) {
                ViewStub singleViewStub = (ViewStub) viewHolder.getView(R.id.singleViewStub);
                ViewStub recyclerViewStub = (ViewStub) viewHolder.getView(R.id.recyclerViewStub);
                LinearLayout ll_year = (LinearLayout) viewHolder.getView(R.id.ll_year);
                TextView tv_year = (TextView) viewHolder.getView(R.id.tv_year);
                TextView tv_day = (TextView) viewHolder.getView(R.id.tv_day);
                TextView tv_month = (TextView) viewHolder.getView(R.id.tv_month);
                TextView tv_time = (TextView) viewHolder.getView(R.id.tv_time);
                LinearLayout ll_left = (LinearLayout) viewHolder.getView(R.id.ll_left);
                ImageView iv_left_above_line = (ImageView) viewHolder.getView(R.id.iv_left_above_line);
                ImageView iv_left_bottom_line = (ImageView) viewHolder.getView(R.id.iv_left_bottom_line);

                ViewStub rootViewStub = (ViewStub) viewHolder.getView(R.id.rootViewStub);
                ViewStub audioViewStub = (ViewStub) viewHolder.getView(R.id.audioViewStub);
                ViewStub topicViewStub = (ViewStub) viewHolder.getView(R.id.topicViewStub);

                LinearLayout llFeed = (LinearLayout) viewHolder.getView(R.id.ll_feed);

                TextView tvTitle = (TextView) viewHolder.getView(R.id.titleTxt);
                final TextView tvContent = (TextView) viewHolder.getView(R.id.tv_content);
                final TextView tvMore = (TextView) viewHolder.getView(R.id.tv_content_more);

                View line = viewHolder.getView(R.id.view);
                LinearLayout pcRootView = (LinearLayout) viewHolder.getView(R.id.ll_pc_root);
                TextView duiTxt = (TextView) viewHolder.getView(R.id.duiTxt);
                TextView heartTxt = (TextView) viewHolder.getView(R.id.heartTxt);
                TextView commentTxt = (TextView) viewHolder.getView(R.id.commentTxt);

                ImageView duiImg = (ImageView) viewHolder.getView(R.id.duiImg);
                ImageView heartImg = (ImageView) viewHolder.getView(R.id.heartImg);
                TextView followTxt = (TextView) viewHolder.getView(R.id.followTxt);
                TextView fromTxt = (TextView) viewHolder.getView(R.id.fromTxt);

                // The partial rebind covers text, counts, video and audio, and the topic card. It
                // skips bindMediaGrid, the user head and name, and the click listeners, so those
                // keep what the last full bind set.
                bindTitleContent(newPost, tvTitle, tvContent, tvMore);
                bindActionCounts(newPost, duiTxt, heartTxt, commentTxt, duiImg, heartImg);
                bindMediaType(viewHolder, newPost, singleViewStub, recyclerViewStub, rootViewStub, audioViewStub);
                bindTopicCard(viewHolder, newPost, topicViewStub, llFeed);

                //为时间视图 动态背景赋值
                tv_year.setVisibility(View.VISIBLE);
                ll_year.setVisibility(View.VISIBLE);
                // Same posted line-height step as in bindItem, so the dashed lines fit the column
                // after the new content changes its height.
                ll_left.post(new Runnable() {
                    @Override
                    public void run() {
                        //时间左边虚线高度
                        int backHeight = (ll_left.getHeight() - DimenUtil.dp2px(context, 50)) / 2;
                        setTiledBackground(backHeight, iv_left_above_line);
                        setTiledBackground(backHeight, iv_left_bottom_line);
                    }
                });
                // The year checks here use position as passed in, without subtracting the header
                // count, and compare newPost with its neighbours in mData.
                if (position == 0) {
                    //是否需要显示年份的布局
                    if (DateUtil.isSameYear(newPost.getCtime(), System.currentTimeMillis())) {
                        tv_year.setVisibility(View.GONE);
                    } else {
                        tv_year.setText(DateUtil.format(newPost.getCtime(), "yyyy") + "年");
                    }

                    if (mData.size() == 1) { //数据只有1条，左边线不显示
                        iv_left_bottom_line.setVisibility(View.INVISIBLE);
                    } else {
                        iv_left_bottom_line.setVisibility(View.VISIBLE);
                    }
                } else { //position>0

                    //是否需要显示年份布局,当前数据的年份和上一条数据的年份不相等时，需要显示年份的布局
                    if (DateUtil.isSameYear(mData.get(position - 1).getCtime(), newPost.getCtime())) {
                        ll_year.setVisibility(View.GONE);
                    } else {
                        tv_year.setText(DateUtil.format(newPost.getCtime(), "yyyy") + "年");
                    }

                    //是否需要显示左边虚线,当前数据的时间和下一条的时间相等时，需要显示左边线
                    if (position < mData.size() - 1) {
                        if (DateUtil.isSameYear(mData.get(position + 1).getCtime(), newPost.getCtime())) {
                            //时间相同
                            iv_left_bottom_line.setVisibility(View.VISIBLE);
                        } else {
                            iv_left_bottom_line.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        iv_left_bottom_line.setVisibility(View.INVISIBLE);
                    }
                }

                if (DateUtil.daysFromToday(newPost.getCtime()) == 0) {
                    tv_day.setText("今天");
                    tv_month.setVisibility(View.GONE);
                } else if (DateUtil.daysFromToday(newPost.getCtime()) == 1) {
                    tv_day.setText("昨天");
                    tv_month.setVisibility(View.GONE);
                } else {
                    tv_day.setText(DateUtil.format(newPost.getCtime(), "dd"));
                    tv_month.setVisibility(View.VISIBLE);
                    tv_month.setText(DateUtil.format(newPost.getCtime(), "M") + "月");
                }
                tv_time.setText(DateUtil.format(newPost.getCtime(), "HH:mm"));

                // Same follow-button rules as the full bind, evaluated against newPost.
                if (!showFollowButton) {
                    followTxt.setVisibility(View.GONE);
                } else {
                    //自己发的帖子不显示关注
                    if (newPost.getMember() != null && newPost.getMember().getAid() == UserSession.getInstance().getAccountId()) {
                        followTxt.setVisibility(View.GONE);
                    } else {
                        followTxt.setText(newPost.getFollowFlag() == 1 ? "已关注" : "关注");
                        followTxt.setBackgroundResource(newPost.getFollowFlag() == 1 ? R.drawable.bg_txt_post_follow_pressed : R.drawable.bg_txt_post_follow_normal);
                        followTxt.setTextColor(ContextCompat.getColor(context, newPost.getFollowFlag() == 1 ? R.color.public_txt_color_b5b5b5 : R.color.black));
                        followTxt.setVisibility(View.VISIBLE);
                    }
                }

                // 显示底部评论按钮需要判断
                if (showBottomBar && newPost.getType() != 6 && newPost.getType() != 7) {
                    // Same bottom-bar rule as the full bind: shown only with showBottomBar and for
                    // post types other than 6 and 7.
                    line.setVisibility(View.GONE);
                    pcRootView.setVisibility(View.VISIBLE);
                } else {
                    pcRootView.setVisibility(View.GONE);
                    line.setVisibility(View.GONE);
                    LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) tvContent.getLayoutParams();
                    llp.topMargin = DimenUtil.dp2px(context, 5.0F);
                    llp.bottomMargin = DimenUtil.dp2px(context, 10.0F);
                    llp.leftMargin = DimenUtil.dp2px(context, 10.0F);
                    llp.rightMargin = DimenUtil.dp2px(context, 10.0F);
                }

                // Builds the same 发布于： list as bindItem, with the trailing comma removed.
                if (!showHomeNames) {
                    fromTxt.setVisibility(View.GONE);
                } else {
                    fromTxt.setVisibility(View.VISIBLE);
                    ArrayList<VirtualHomeInfo> homeInfoList = newPost.getHomeList();
                    if (homeInfoList != null && homeInfoList.size() > 0) {
                        String homeNames = "发布于：";
                        for (VirtualHomeInfo homeInfo : homeInfoList) {
                            homeNames = homeNames + homeInfo.getNameAddSuffix() + ",";
                        }
                        if (homeNames.length() > 0) {
                            homeNames = homeNames.substring(0, homeNames.length() - 1);
                        }
                        // Here the names are set as plain text, without the colour span bindItem
                        // applies.
                        fromTxt.setText(homeNames);
                    } else {
                        fromTxt.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * Every bind comes through this override, which routes the full and payload cases alike to
     * bindPayloads.
     */
    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position, List payloads) {
        bindPayloads(holder, position, payloads);
    }
}
