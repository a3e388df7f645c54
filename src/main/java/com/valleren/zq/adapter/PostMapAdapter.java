/*
 * Binds post rows for a map feed. Each VirtualHomePostInfo fills a card with avatar, name, title,
 * body, address, media, date separators and bottom-bar counts. A full bind runs convert →
 * recordView, which looks up every view and wires click listeners that report action codes to the
 * base listener. It then calls the shared helpers bindTitleContent, bindSingleMedia,
 * bindVideoMedia and bindActionCounts. A payload bind runs onBindViewHolder → bindPayload, which
 * refreshes text, counts, video, date, follow and source from a post carried in a Bundle. A data
 * observer registered at construction forwards list changes to an optional Handler unless
 * setCompact paused it.
 */
package com.valleren.zq.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.shuyu.gsyvideoplayer.utils.CommonUtil;
import com.valleren.core.config.AppConfig;
import com.valleren.core.location.LocationUtil;
import com.valleren.core.model.MediaResource;
import com.valleren.core.widget.account.UserSession;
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
import com.valleren.zq.activity.MediaPlayerActivity;
import com.valleren.zq.activity.TouchGalleryActivity;
import com.valleren.zq.application.GroupApplication;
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
 * 帖子地图Adapter
 */
public class PostMapAdapter extends BasePostAdapter {

    /**
     * Used for resources, dp conversions, image loading and starting activities; set once in the
     * constructor.
     */
    protected Context context;

    /**
     * Set from the constructor's third boolean, the one named isShowActionBar; when true, a follow
     * label is shown on posts by other accounts.
     */
    private boolean showFollowButton;

    /**
     * 是否显示底部操作栏
     */
    private boolean showActionBar;

    /**
     * 是否显示来源
     */
    private boolean showHomeSource;
    /**
     * 关键字
     */
    private String keyword;
    /**
     * 是否展示圆形头像
     */
    private boolean roundAvatar = true;

    /**
     * 是否显示日期
     */
    private boolean showDate = false;
    /**
     * 为true时数据变化不通知handler
     */
    private boolean notifyPaused = false;
    /**
     * Optional receiver of change messages from dataObserver; null unless the nine-argument
     * constructor supplied one, in which case nothing is sent.
     */
    private Handler handler;
    /**
     * 是否使用窄布局
     */
    private boolean narrowLayout;

    /**
     * Registered in the constructor, so it sees every structural change this adapter reports. Full
     * changes, insertions and removals each post message 2 to handler; item-range changes and
     * moves are not overridden and send nothing. Each notify call posts its own message, so
     * several inserts in a row queue several messages.
     */
    private final RecyclerView.AdapterDataObserver dataObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            super.onChanged();
            // Both guards are needed: handler is null for every constructor but the last, and
            // notifyPaused lets a caller batch updates through setCompact(true) without messaging
            // the handler.
            if (handler != null && !notifyPaused) {
                handler.sendEmptyMessage(2);
            }
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            super.onItemRangeInserted(positionStart, itemCount);
            if (handler != null && !notifyPaused) {
                handler.sendEmptyMessage(2);
            }
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            super.onItemRangeRemoved(positionStart, itemCount);
            if (handler != null && !notifyPaused) {
                handler.sendEmptyMessage(2);
            }
        }
    };

    /**
     * Defaults: follow label hidden, action bar shown, no home source, no date separators, round
     * avatars, the item_list_virtual_home_map layout and no handler.
     */
    public PostMapAdapter(Context activity, List<VirtualHomePostInfo> data) {
        this(activity, data, false);
    }

    /**
     * Passes the follow choice through and keeps the action bar on; the remaining defaults match
     * the two-argument form.
     */
    public PostMapAdapter(Context activity, List<VirtualHomePostInfo> data, boolean showFollowButton) {
        this(activity, data, showFollowButton, true);
    }

    /**
     * By position, isShowActionBar ends up in showFollowButton and hasMysumj in showActionBar; see
     * the nine-argument constructor.
     */
    public PostMapAdapter(Context activity, List<VirtualHomePostInfo> data, boolean isShowActionBar, boolean hasMysumj) {
        this(activity, data, isShowActionBar, hasMysumj, false);
    }

    public PostMapAdapter(Context activity, List<VirtualHomePostInfo> data, boolean isShowActionBar, boolean hasMysumj, boolean showHomeSource) {
        this(activity, data, isShowActionBar, hasMysumj, showHomeSource, true);
    }

    public PostMapAdapter(Context activity, List<VirtualHomePostInfo> data, boolean isShowActionBar, boolean hasMysumj, boolean showHomeSource, boolean roundAvatar) {
        this(activity, data, isShowActionBar, hasMysumj, showHomeSource, false, roundAvatar);
    }

    /**
     * A custom layout must contain every view id that recordView and bindPayload look up, since
     * those lookups are used without null checks except in hideExtraViews.
     */
    public PostMapAdapter(Context activity, List<VirtualHomePostInfo> data, boolean isShowActionBar, boolean hasMysumj, boolean showHomeSource, boolean showDate, boolean roundAvatar) {
        this(activity, data, isShowActionBar, hasMysumj, showHomeSource, showDate, roundAvatar, R.layout.item_list_virtual_home_map);
    }

    public PostMapAdapter(Context activity, List<VirtualHomePostInfo> data, boolean isShowActionBar, boolean hasMysumj, boolean showHomeSource, boolean showDate, boolean roundAvatar, int layoutResId) {
        this(activity, data, isShowActionBar, hasMysumj, showHomeSource, showDate, roundAvatar, layoutResId, null);
    }

    /**
     * Each instance registers its own dataObserver exactly once, here, after all flags and the
     * handler are stored.
     */
    public PostMapAdapter(Context activity, List<VirtualHomePostInfo> data, boolean isShowActionBar, boolean hasMysumj, boolean showHomeSource, boolean showDate, boolean roundAvatar, int layoutResId, Handler handler) {
        super(layoutResId, data);
        this.context = activity;
        this.showFollowButton = isShowActionBar;
        this.showActionBar = hasMysumj;
        this.showHomeSource = showHomeSource;
        this.showDate = showDate;
        this.handler = handler;
        this.roundAvatar = roundAvatar;
        registerAdapterDataObserver(dataObserver);
    }

    /**
     * Returns a new span string of search with every case-insensitive, literal occurrence of key
     * in the given color. Pattern.quote makes characters such as '.' or '*' match themselves.
     * Example: search "Banana", key "AN" matches "an" at 1–3 and 3–5, giving two spans. If either
     * string is empty it returns an empty string, so recordView checks the keyword before routing
     * a name through here.
     */
    private SpannableString highlightColor(int color, String search, String key) {
        if (!TextUtils.isEmpty(search) && !TextUtils.isEmpty(key)) {
            SpannableString spannableString = new SpannableString(search);
            try {
                String sS = search.toLowerCase();
                // Matching runs on lowercased copies, while the spans are set on the original text
                // at the same offsets.
                Pattern p = Pattern.compile(Pattern.quote(key.toLowerCase()));
                Matcher m = p.matcher(sS);
                while (m.find()) {
                    int start = m.start();
                    int end = m.end();
                    spannableString.setSpan(new ForegroundColorSpan(color), start,
                            end,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return spannableString;
        }
        return new SpannableString("");
    }

    /**
     * Same matching as highlightColor, but adds red spans onto the caller's existing span string,
     * so earlier styles such as the title's TextAppearanceSpan stay underneath. It returns the
     * object it was given, or a new empty one when search or key is empty.
     */
    private SpannableString highlightKeyword(SpannableString spannableString, String search, String key) {
        if (!TextUtils.isEmpty(search) && !TextUtils.isEmpty(key)) {
            try {
                String sS = search.toLowerCase();
                Pattern p = Pattern.compile(Pattern.quote(key.toLowerCase()));
                Matcher m = p.matcher(sS);
                while (m.find()) {
                    int start = m.start();
                    int end = m.end();
                    spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.red)), start,
                            end,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return spannableString;
        }
        return new SpannableString("");
    }

    // 目前所有帖子均可交互
    private Boolean canInteract(VirtualHomePostInfo postInfo) {
        return true;
    }

    /**
     * Decides between the single-image and multi-image layouts. The first media item's fileType
     * (1, or 2 for a GIF) picks image mode, and the list size picks the layout.
     */
    private void bindSingleMedia(BaseViewHolder helper, final VirtualHomePostInfo postInfo, ViewStub singleViewStub, ViewStub recyclerViewStub, ViewStub rootViewStub) {
        // With no media, both the single and the grid stubs are hidden and nothing else here
        // changes; video and audio are left to bindVideoMedia.
        if (postInfo.getMediaList() != null && postInfo.getMediaList().size() > 0) {
            if (postInfo.getMediaList().get(0).getFileType() == 1 || postInfo.getMediaList().get(0).getFileType() == 2) {
                //只有一张图片的话
                if (postInfo.getMediaList().size() == 1) {
                    // Each stub is hidden only if it is currently visible. Once inflated, a
                    // ViewStub forwards setVisibility to its inflated layout, which keeps the
                    // image areas exclusive on recycled rows.
                    if (rootViewStub.getVisibility() == View.VISIBLE) {
                        rootViewStub.setVisibility(View.GONE);
                    }

                    // Making the stub visible inflates it on first use; the iv_gif and child_image
                    // lookups below only find their views after that, so this call must come
                    // first.
                    singleViewStub.setVisibility(View.VISIBLE);
                    View view = helper.getView(R.id.iv_gif);
                    MyImageView myImageView = helper.getView(R.id.child_image);
                    // The badge is hidden as a reset; bindImageCover decides again whether to show
                    // a GIF or a long-image badge.
                    view.setVisibility(View.GONE);

                    bindImageCover(postInfo, myImageView, (ImageView) view);
                    if (recyclerViewStub.getVisibility() == View.VISIBLE) {
                        recyclerViewStub.setVisibility(View.GONE);
                    }
                    //多张图片
                } else {
                    if (rootViewStub.getVisibility() == View.VISIBLE) {
                        rootViewStub.setVisibility(View.GONE);
                    }
                    // Inflates the grid stub before recycler_cover and recyclerView are looked up.
                    recyclerViewStub.setVisibility(View.VISIBLE);
                    View recyclerCover = helper.getView(R.id.recycler_cover);
                    if (postInfo.getMediaList().size() >= (DimenUtil.getScreenWidth(context) - DimenUtil.dip2px(context, 75.0F)) / DimenUtil.dip2px(context, 51.0F)) {
                        recyclerCover.setVisibility(View.VISIBLE);

                    } else {
                        recyclerCover.setVisibility(View.VISIBLE);

                    }
                    RecyclerView recyclerView = helper.getView(R.id.recyclerView);

                    if (singleViewStub.getVisibility() == View.VISIBLE) {
                        singleViewStub.setVisibility(View.GONE);
                    }

                    ArrayList<ImageBean> images = new ArrayList<ImageBean>();

                    // Each media item becomes an ImageBean with its full URL and real size.
                    // imageSize is expected as "width,height", so "1080,720" gives 1080×720. An
                    // empty value, or one without a comma, falls back to 500×500. A non-numeric
                    // part throws NumberFormatException out of the bind.
                    for (MediaResource media : postInfo.getMediaList()) {
                        ImageBean imageBean = new ImageBean(UrlUtil.getFullUrl(media.getFilePath(), AppConfig.FILE_SERVER));
                        if (!TextUtils.isEmpty(media.getImageSize())) {
                            String[] wh = media.getImageSize().split(",");
                            if (wh.length > 1) {
                                imageBean.setRealWidth(Integer.parseInt(wh[0]));
                                imageBean.setRealHeight(Integer.parseInt(wh[1]));
                            } else {
                                imageBean.setRealWidth(500);
                                imageBean.setRealHeight(500);
                            }
                        } else {
                            imageBean.setRealWidth(500);
                            imageBean.setRealHeight(500);
                        }
                        images.add(imageBean);
                    }
                    // A new horizontal layout manager is set on every bind; canScrollHorizontally
                    // returning false keeps the thumbnail row from scrolling.
                    recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false) {
                        @Override
                        public boolean canScrollHorizontally() {
                            return false;
                        }
                    });

                    // Count handed to the grid adapter with the images. On a priced post that the
                    // user has not bought and did not write, it is seeImg when there are more
                    // images than that, otherwise 0; in every other case it is the image count.
                    // Example: 4 images with seeImg 2 → 2; 2 images with seeImg 3 → 0. getMember()
                    // must be non-null for priced, unbought posts.
                    int see_image = 0;
                    if (postInfo.getPrice() > 0 && !postInfo.isBuyFlag() && postInfo.getMember().getAid() != UserSession.getInstance().getAid()) {
                        if (postInfo.getMediaList().size() > postInfo.getSeeImg()) {
                            see_image = postInfo.getSeeImg();
                        } else {
                            see_image = 0;
                        }
                    } else {
                        see_image = postInfo.getMediaList().size();
                    }

                    PostGridShowNewAdapter postGridShowNewAdapter;
                    // The RecyclerView keeps its adapter when the row is recycled, so an existing
                    // PostGridShowNewAdapter is refilled with updateData instead of replaced. The
                    // cast assumes no other adapter type was set on it.
                    if (recyclerView.getAdapter() == null) {
                        postGridShowNewAdapter = new PostGridShowNewAdapter(context, images, see_image, true);
                        recyclerView.setAdapter(postGridShowNewAdapter);
                    } else {
                        postGridShowNewAdapter = (PostGridShowNewAdapter) recyclerView.getAdapter();
                        postGridShowNewAdapter.updateData(images, see_image);
                    }

                    // The listener is set again on every bind so that it captures the current
                    // postInfo, not the post this row showed before recycling.
                    postGridShowNewAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                        @Override
                        public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                            if (canInteract(postInfo)) {
                                boolean isPreview = false;
                                // Preview mode also needs seeImg above zero, unlike the count
                                // above; a priced post with seeImg 0 opens the full gallery on
                                // tap.
                                if (postInfo.getPrice() > 0 && postInfo.getSeeImg() > 0 && !postInfo.isBuyFlag() && postInfo.getMember().getAid() != UserSession.getInstance().getAid()) {
                                    isPreview = true;
                                }

                                if (isPreview) {
                                    ArrayList<MediaResource> mediaList = new ArrayList<>();
                                    // In preview, the gallery gets only the first seeImg items and
                                    // opens only when the tapped position falls inside them.
                                    // Example: seeImg 2 with 5 images means taps on 0 or 1 open a
                                    // two-item gallery, and taps on 2–4 do nothing. When seeImg is
                                    // not below the count, the full list opens.
                                    if (postInfo.getMediaList().size() > postInfo.getSeeImg()) {
                                        for (int i = 0; i < postInfo.getSeeImg(); i++) {
                                            mediaList.add(postInfo.getMediaList().get(i));
                                        }
                                        if (position <= postInfo.getSeeImg() - 1) {

                                            ActivityNavigator.startTouchGallery(context, mediaList, position, TouchGalleryActivity.MODE_SHARE);
                                        }
                                    } else {
                                        ActivityNavigator.startTouchGallery(context, postInfo.getMediaList(), position, TouchGalleryActivity.MODE_SHARE);
                                    }
                                } else {
                                    ActivityNavigator.startTouchGallery(context, postInfo.getMediaList(), position, TouchGalleryActivity.MODE_SHARE);
                                }
                            }
                        }
                    });
                }
            } else {
                // A first item of any other type hides both image stubs, leaving room for the
                // layout bindVideoMedia shows.
                if (singleViewStub.getVisibility() == View.VISIBLE) {
                    singleViewStub.setVisibility(View.GONE);
                }
                if (recyclerViewStub.getVisibility() == View.VISIBLE) {
                    recyclerViewStub.setVisibility(View.GONE);
                }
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
     * Handles the video and audio cases of the first media item. Types 5 and 4 show the video stub
     * with a cover image and a tap that opens the video player. Type 3 shows the audio stub with
     * the clip's total length. Any other type, or no media, hides the video and audio stubs. Both
     * callers pass rootViewStub as videoViewStub.
     */
    private void bindVideoMedia(BaseViewHolder helper, final VirtualHomePostInfo postInfo, ViewStub singleViewStub, ViewStub recyclerViewStub, ViewStub videoViewStub, ViewStub audioViewStub) {
        if (postInfo.getMediaList() != null && postInfo.getMediaList().size() > 0) {
            final MediaResource mediaResource = postInfo.getMediaList().get(0);
            if (mediaResource.getFileType() == 5 || mediaResource.getFileType() == 4) {
                if (audioViewStub.getVisibility() == View.VISIBLE) {
                    audioViewStub.setVisibility(View.GONE);
                }
                if (singleViewStub.getVisibility() == View.VISIBLE) {
                    singleViewStub.setVisibility(View.GONE);
                }
                if (recyclerViewStub.getVisibility() == View.VISIBLE) {
                    recyclerViewStub.setVisibility(View.GONE);
                }

                // Inflating first lets fl_root and iv_video be found below.
                videoViewStub.setVisibility(View.VISIBLE);
                FrameLayout fl_root = helper.getView(R.id.fl_root);
                fl_root.setVisibility(View.VISIBLE);
                ImageView iv_video = helper.getView(R.id.iv_video);
                ImageLoader.getInstance().loadImage(context, iv_video, UrlUtil.getFullUrl(mediaResource.getFileImagePath(), AppConfig.FILE_SERVER));


                fl_root.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (canInteract(postInfo)) {
                            boolean isPreview = false;
                            // Preview requires a price, seeMp4 above zero, no purchase and a
                            // different author; getMember() must be non-null in that case.
                            if (postInfo.getPrice() > 0 && postInfo.getSeeMp4()>0 && !postInfo.isBuyFlag() && postInfo.getMember().getAid() != UserSession.getInstance().getAid()) {
                                isPreview = true;
                            }
                            // In preview the first item's file is played. Otherwise a second media
                            // item, when present, supplies the file, and the first item still
                            // supplies the cover. Example: two items → item 1's path is played
                            // under item 0's cover.
                            if (isPreview) {
                                String fileUrl = UrlUtil.getFullUrl(mediaResource.getFilePath(), AppConfig.FILE_SERVER);
                                ActivityNavigator.openVideoPlayer(context, UrlUtil.getFullUrl(fileUrl, AppConfig.FILE_SERVER), UrlUtil.getFullUrl(mediaResource.getFileImagePath(), AppConfig.FILE_SERVER), postInfo.getTitle());
                            } else {
                                String fileUrl;
                                if (postInfo.getMediaList().size() > 1) {
                                    fileUrl = UrlUtil.getFullUrl(postInfo.getMediaList().get(1).getFilePath(), AppConfig.FILE_SERVER);
                                } else {
                                    fileUrl = UrlUtil.getFullUrl(mediaResource.getFilePath(), AppConfig.FILE_SERVER);
                                }
                                ActivityNavigator.openVideoPlayer(context, UrlUtil.getFullUrl(fileUrl, AppConfig.FILE_SERVER), UrlUtil.getFullUrl(mediaResource.getFileImagePath(), AppConfig.FILE_SERVER), postInfo.getTitle());
                            }
                        }
                    }
                });
            } else if (mediaResource.getFileType() == 3) {
                if (videoViewStub.getVisibility() == View.VISIBLE) {
                    videoViewStub.setVisibility(View.GONE);
                }
                if (singleViewStub.getVisibility() == View.VISIBLE) {
                    singleViewStub.setVisibility(View.GONE);
                }
                if (recyclerViewStub.getVisibility() == View.VISIBLE) {
                    recyclerViewStub.setVisibility(View.GONE);
                }

                audioViewStub.setVisibility(View.VISIBLE);
                SeekBar progress = helper.getView(R.id.progress);
                TextView tv_audio = helper.getView(R.id.total);
                // fileTime is cast to int and then multiplied by 1000 to give milliseconds for the
                // formatter, so 75 becomes 75000.
                tv_audio.setText(CommonUtil.stringForTime((int) mediaResource.getFileTime() * 1000));
            } else {
                if (videoViewStub.getVisibility() == View.VISIBLE) {
                    videoViewStub.setVisibility(View.GONE);
                }
                if (audioViewStub.getVisibility() == View.VISIBLE) {
                    audioViewStub.setVisibility(View.GONE);
                }
            }
        } else {
            if (videoViewStub.getVisibility() == View.VISIBLE) {
                videoViewStub.setVisibility(View.GONE);
            }
            if (audioViewStub.getVisibility() == View.VISIBLE) {
                audioViewStub.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Fills the title, body, address and distance. Both the full and the payload bind call it, so
     * both refresh the same text views the same way.
     */
    private void bindTitleContent(final VirtualHomePostInfo postInfo, TextView textView_title, final TextView textView_content, TextView textView_content_more, TextView tv_address, TextView tv_distance) {
        //设置标题
        String content = postInfo.getTitle();
        //关键词高亮
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
        if (!TextUtils.isEmpty(content)) {
            SpannableString spannableString = new SpannableString(content);
            // The TextPost appearance spans the whole title; INCLUSIVE_EXCLUSIVE lets text
            // inserted at the start take the style.
            spannableString.setSpan(new TextAppearanceSpan(context, R.style.TextPost), 0, content.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            if (TextUtils.isEmpty(keyword)) {
                stringBuilder.append(spannableString);
            } else {
                stringBuilder.append(highlightKeyword(spannableString, content, keyword));
            }
        }

        // TextUtils.isEmpty accepts the builder as a CharSequence, so an empty or null title hides
        // the title view.
        if (TextUtils.isEmpty(stringBuilder)) {
            textView_title.setVisibility(View.GONE);
        } else {
            // A non-empty title is shown only for mtype 1, or for mtype 2 at level 4 or higher;
            // mtype 2 at level 3 hides it.
            if (postInfo.getMtype() == 1 || (postInfo.getMtype() == 2 && postInfo.getLevel() >= 4)) {
                textView_title.setVisibility(View.VISIBLE);
                textView_title.setText(stringBuilder);
            } else {
                textView_title.setVisibility(View.GONE);
            }

        }
        //设置内容
        String content2 = postInfo.getContent();
        if (!TextUtils.isEmpty(content2)) {
            textView_content.setVisibility(View.VISIBLE);
            // Same paid-preview test as the media helpers, with seeContent as the character limit;
            // getMember() must be non-null for priced, unbought posts.
            boolean isPreview = postInfo.getPrice() > 0 && postInfo.getSeeContent() > 0 && !postInfo.isBuyFlag() && postInfo.getMember().getAid() != UserSession.getInstance().getAid();
            if (isPreview) {
                // Truncates only when the limit is below length − 1. Example: a 10-character body
                // with seeContent 4 shows 4 characters. With seeContent 9 the test 9 < 9 fails and
                // all 10 show.
                if (postInfo.getSeeContent() < content2.length() - 1) {
                    content2 = content2.substring(0, postInfo.getSeeContent());
                }
            }
            SpannableString spannableString = new SpannableString(content2);
            // Both formatters return span strings that are reassigned; formatText works on the
            // output of formatForTextView.
            spannableString = TextFormatUtil.formatForTextView(spannableString, context, textView_content);
            spannableString = TextFormatUtil.formatText(spannableString, context);
            // Posted to run after the current bind; the body is limited to 1 line when the post
            // has any media and to 6 lines otherwise.
            textView_content.post(new Runnable() {
                @Override
                public void run() {
                    int line = 6;
                    if (postInfo.getMediaList() != null && postInfo.getMediaList().size() > 0) {
                        line = 1;
                    }
                    textView_content.setMaxLines(line);
                }
            });
            //关键词高亮
            if (TextUtils.isEmpty(keyword)) {
                textView_content.setText(spannableString);
            } else {
                textView_content.setText(highlightKeyword(spannableString, postInfo.getContent(), keyword));
            }
        } else {
            // With no body, both the body and its more view are hidden.
            textView_content.setVisibility(View.GONE);
            textView_content_more.setVisibility(View.GONE);
        }

        //地址
        if (postInfo.getAddress().contains("火星")) {
            tv_address.setText("火星");
            tv_distance.setVisibility(View.GONE);
        } else {
            tv_distance.setVisibility(View.VISIBLE);
            tv_address.setText(postInfo.getAddress());
            tv_distance.setText(" " + LocationUtil.formatDistance(context, postInfo.getLat(), postInfo.getLng()));
        }
    }

    /**
     * Loads the first media item into the single-image view and sets its corner badge. Type 2 gets
     * the GIF badge. Other types with a "w,h" size that ImageScaleUtils rates as long get the
     * long-image badge. The caller guarantees a non-empty media list.
     */
    private void bindImageCover(final VirtualHomePostInfo postInfo, MyImageView view, ImageView iv_gif) {
        view.setScaleType(ImageView.ScaleType.CENTER_CROP);

        // gif使用原图地址，其余图片使用处理后的地址
        boolean useCompressedUrl = false;
        final List<MediaResource> mediaList = postInfo.getMediaList();
        if (mediaList.get(0).getFileType() == 2) {
            iv_gif.setImageResource(R.drawable.icon_image_gif);
            iv_gif.setVisibility(View.VISIBLE);
        } else {
            iv_gif.setVisibility(View.GONE);
            String size = mediaList.get(0).getImageSize();
            if (StringUtil.isNotEmpty(size)) {
                String[] w_h = size.split(",");
                if (w_h.length == 2) {
                    // Integer.valueOf throws NumberFormatException on a non-numeric part, aborting
                    // the bind.
                    int w = Integer.valueOf(w_h[0]);
                    int h = Integer.valueOf(w_h[1]);
                    if (ImageScaleUtils.getLongImageType(context, w, h) > 0) {
                        iv_gif.setVisibility(View.VISIBLE);
                        iv_gif.setImageResource(R.drawable.icon_image_long);
                        useCompressedUrl = true;
                    } else {
                        iv_gif.setVisibility(View.GONE);
                        useCompressedUrl = true;
                    }
                } else {
                    useCompressedUrl = true;
                }
            } else {
                useCompressedUrl = true;
            }
        }


        String fileUrl0 = UrlUtil.getFullUrl(mediaList.get(0).getFilePath(), AppConfig.FILE_SERVER);

        // Cancels any load Glide still has pending on this recycled view, so an earlier post's
        // image cannot land over the new one. The view's real movie size is reset to 0 before the
        // new load.
        com.bumptech.glide.Glide.clear(view);
        view.setRealMovieWidth(0);
        view.setRealMovieHeight(0);
        int width = DimenUtil.dip2px(context, 200.0f);
        int height = DimenUtil.dip2px(context, 120.0f);
        width = KeyboardUtil.getWindowWidth(context) - DimenUtil.dip2px(context, 102.0f);

        if (useCompressedUrl) {
            fileUrl0 = UrlUtil.getCompressedUrl(fileUrl0);
        }

        ImageLoader.getInstance().loadImage(context, view, fileUrl0);
        // A tap opens MediaPlayerActivity with a "url" extra for type 5, and otherwise opens the
        // gallery at index 0 with the whole media list.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (canInteract(postInfo)) {
                    if (mediaList.get(0).getFileType() == 5) {
                        context.startActivity(new Intent(context, MediaPlayerActivity.class).putExtra("url", UrlUtil.getFullUrl(mediaList.get(0).getFilePath(), AppConfig.FILE_SERVER)));
                    } else {
                        ActivityNavigator.startTouchGallery(context, postInfo.getMediaList(), 0, TouchGalleryActivity.MODE_SHARE);
                    }
                }
            }
        });

    }

    /**
     * Partial rebind. An empty payload list falls back to the two-argument onBindViewHolder, which
     * runs convert and recordView. Otherwise the first payload must be a Bundle holding a
     * VirtualHomePostInfo under "newPost". Other payload types throw ClassCastException, and a
     * missing post makes this a no-op. Avatar, name, images and click listeners keep their earlier
     * binding.
     */
    public void bindPayload(BaseViewHolder helper, int position, List<Object> payload) {
        if (payload.isEmpty()) {
            onBindViewHolder(helper, position);
            return;
        }

        // Only the first payload is read; any later payloads in the list are ignored.
        VirtualHomePostInfo newPost = (VirtualHomePostInfo) ((Bundle) payload.get(0)).getSerializable("newPost");

        if (newPost == null) {
            return;
        }

        ViewStub singleViewStub = helper.getView(R.id.singleViewStub);
        ViewStub recyclerViewStub = helper.getView(R.id.recyclerViewStub);
        TextView timeTv = helper.getView(R.id.timeTv);
        ViewStub rootViewStub = helper.getView(R.id.rootViewStub);
        ViewStub audioViewStub = helper.getView(R.id.audioViewStub);
        TextView tv_title = helper.getView(R.id.titleTxt);
        TextView tv_content = helper.getView(R.id.tv_content);
        TextView textView_content_more = helper.getView(R.id.tv_content_more);
        LinearLayout ll_pc_root = helper.getView(R.id.ll_pc_root);
        TextView duiTxt = helper.getView(R.id.duiTxt);
        TextView heartTxt = helper.getView(R.id.heartTxt);
        TextView commentTxt = helper.getView(R.id.commentTxt);
        ImageView duiImg = helper.getView(R.id.duiImg);
        ImageView heartImg = helper.getView(R.id.heartImg);
        TextView followTxt = helper.getView(R.id.followTxt);
        TextView fromTxt = helper.getView(R.id.fromTxt);
        TextView caiTxt = helper.getView(R.id.caiTxt);
        ImageView caiImg = helper.getView(R.id.caiImg);
        ImageView iv_unInterested = helper.getView(R.id.iv_unInterested);
        TextView tv_address = helper.getView(R.id.tv_address);
        TextView tv_distance = helper.getView(R.id.tv_distance);

        // Refreshes text, counts and video or audio from newPost; the single and grid image stubs
        // are not rebuilt here.
        bindTitleContent(newPost, tv_title, tv_content, textView_content_more, tv_address, tv_distance);

        bindActionCounts(newPost, duiTxt, heartTxt, commentTxt, caiTxt, duiImg, heartImg, caiImg);

        bindVideoMedia(helper, newPost, singleViewStub, recyclerViewStub, rootViewStub, audioViewStub);

        // Same date-separator rule as in recordView, but position is used as passed and compared
        // against mData.get(position - 1).
        if (showDate) {
            if (position == 0) {
                timeTv.setVisibility(View.VISIBLE);
                if (DateUtil.getDaysFromToday(newPost.getCtime()) == 0) {
                    timeTv.setText("今天");
                } else {
                    timeTv.setText(DateUtil.format(newPost.getCtime(), "MM·dd"));
                }
            } else {
                if (DateUtil.isSameDay(((VirtualHomePostInfo) mData.get(position - 1)).getCtime(), newPost.getCtime())) {
                    timeTv.setVisibility(View.GONE);
                } else {
                    timeTv.setVisibility(View.VISIBLE);
                    timeTv.setText(DateUtil.format(newPost.getCtime(), "MM·dd"));
                }
            }
        } else {
            timeTv.setVisibility(View.GONE);
        }

        // The follow label shows for posts with no member or by another account. followFlag 1
        // gives the followed text, grey colour and pressed background; any other value gives the
        // follow text in black.
        if (showFollowButton && (newPost.getMember() == null || newPost.getMember().getAid() != UserSession.getInstance().getAid())) {
            followTxt.setText(newPost.getFollowFlag() == 1 ? "已关注" : "关注");
            followTxt.setBackgroundResource(newPost.getFollowFlag() == 1 ? R.drawable.bg_txt_post_follow_pressed : R.drawable.bg_txt_post_follow_normal);
            followTxt.setTextColor(ContextCompat.getColor(context, newPost.getFollowFlag() == 1 ? R.color.public_txt_color_b5b5b5 : R.color.black));
            followTxt.setVisibility(View.VISIBLE);
        } else {
            followTxt.setVisibility(View.GONE);
        }


        // Hiding the bar gives the body text a 5 dp top margin and 10 dp bottom, left and right
        // margins.
        if (!showActionBar) {
            ll_pc_root.setVisibility(View.GONE);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) tv_content.getLayoutParams();
            layoutParams.topMargin = DimenUtil.dip2px(context, 5.0F);
            layoutParams.bottomMargin = DimenUtil.dip2px(context, 10.0F);
            layoutParams.leftMargin = DimenUtil.dip2px(context, 10.0F);
            layoutParams.rightMargin = DimenUtil.dip2px(context, 10.0F);
        } else {
            ll_pc_root.setVisibility(View.VISIBLE);
        }
        if (showHomeSource) {
            fromTxt.setVisibility(View.VISIBLE);
            ArrayList<VirtualHomeInfo> homes = newPost.getHomeList();
            // Joins home names after the label with commas and drops the trailing comma, so homes
            // A and B give "发布于：A,B". A null or empty list hides the label.
            String homesStr = "发布于：";
            if (homes != null && homes.size() > 0) {
                for (VirtualHomeInfo homeInfo : homes) {
                    homesStr += homeInfo.getNameAddSuffix() + ",";
                }
                // The label keeps the string non-empty, so this always removes the last comma.
                if (homesStr.length() > 0) {
                    homesStr = homesStr.substring(0, homesStr.length() - 1);
                }
                fromTxt.setText(homesStr);
            } else {
                fromTxt.setVisibility(View.GONE);
            }
        } else {
            fromTxt.setVisibility(View.GONE);
        }

        hideExtraViews(newPost, helper, helper.getView(R.id.tv_username), tv_title, tv_content);
    }

    /**
     * Full bind for one post row, reached through convert. The date separator and the top header
     * spacer both depend on position.
     */
    @Override
    protected void recordView(final BaseViewHolder helper, final VirtualHomePostInfo item) {
        super.recordView(helper, item);
        // Header rows are subtracted so that position indexes mData.
        int position = helper.getLayoutPosition() - getHeaderLayoutCount();
        RelativeLayout rlRoot = helper.getView(R.id.rl_rl);
        CardView cvRoot = helper.getView(R.id.cv_root);
        View headerView = helper.getView(R.id.headerView);
        final CircularLogoImage user_head = helper.getView(R.id.user_head);
        ImageView genderImg = helper.getView(R.id.genderImg);
        TextView timeTv = helper.getView(R.id.timeTv);
        TextView tv_username = helper.getView(R.id.tv_username);
        TextView tv_title = helper.getView(R.id.titleTxt);
        TextView tv_content = helper.getView(R.id.tv_content);
        TextView textView_content_more = helper.getView(R.id.tv_content_more);
        ViewStub singleViewStub = helper.getView(R.id.singleViewStub);
        ViewStub recyclerViewStub = helper.getView(R.id.recyclerViewStub);
        ViewStub rootViewStub = helper.getView(R.id.rootViewStub);
        ViewStub audioViewStub = helper.getView(R.id.audioViewStub);
        TextView tv_create_time = helper.getView(R.id.tv_create_time);
        LinearLayout ll_pc_root = helper.getView(R.id.ll_pc_root);
        RelativeLayout duiLl = helper.getView(R.id.duiLl);
        RelativeLayout heartLl = helper.getView(R.id.heartLl);
        RelativeLayout commentLl = helper.getView(R.id.commentLl);
        RelativeLayout caiLl = helper.getView(R.id.caiLl);
        TextView duiTxt = helper.getView(R.id.duiTxt);
        TextView heartTxt = helper.getView(R.id.heartTxt);
        TextView commentTxt = helper.getView(R.id.commentTxt);
        ImageView duiImg = helper.getView(R.id.duiImg);
        ImageView heartImg = helper.getView(R.id.heartImg);
        TextView followTxt = helper.getView(R.id.followTxt);
        TextView fromTxt = helper.getView(R.id.fromTxt);
        TextView caiTxt = helper.getView(R.id.caiTxt);
        ImageView caiImg = helper.getView(R.id.caiImg);
        ImageView iv_unInterested = helper.getView(R.id.iv_unInterested);
        TextView tv_address = helper.getView(R.id.tv_address);
        TextView tv_distance = helper.getView(R.id.tv_distance);

        // Narrow mode makes the card screen width minus 200 px and 225 dp tall, with the outer
        // RelativeLayout 10 dp wider. Otherwise the card fills the width and wraps its content.
        if (narrowLayout) {
            rlRoot.setLayoutParams(new ViewGroup.LayoutParams(DimenUtil.getScreenWidth(context) + DimenUtil.dip2px(context, 10.0f) - 200, DimenUtil.dip2px(context, 225.0F)));
            cvRoot.setLayoutParams(new RelativeLayout.LayoutParams(DimenUtil.getScreenWidth(context) - 200, DimenUtil.dip2px(context, 225.0F)));
        } else {
            cvRoot.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        // The first data row gets a spacer that is displayType pixels tall when displayType is
        // positive, and later rows hide it. With displayType 0, the first row's spacer keeps
        // whatever visibility it already had.
        if (position == 0) {
            if (displayType > 0) {
                headerView.getLayoutParams().height = displayType;
                headerView.setVisibility(View.VISIBLE);
            }
        } else {
            headerView.setVisibility(View.GONE);
        }

        // Date separators group posts by day. The first row always shows one, reading "今天" when
        // its time is today. Each later row shows MM·dd only when its day differs from the
        // previous post's. Example: posts on the 3rd, the 3rd and the 2nd get labels on rows 0 and
        // 2.
        if (showDate) {
            if (position == 0) {
                timeTv.setVisibility(View.VISIBLE);
                if (DateUtil.getDaysFromToday(item.getCtime()) == 0) {
                    timeTv.setText("今天");
                } else {
                    timeTv.setText(DateUtil.format(item.getCtime(), "MM·dd"));
                }
            } else {
                if (DateUtil.isSameDay(((VirtualHomePostInfo) mData.get(position - 1)).getCtime(), item.getCtime())) {
                    timeTv.setVisibility(View.GONE);
                } else {
                    timeTv.setVisibility(View.VISIBLE);
                    timeTv.setText(DateUtil.format(item.getCtime(), "MM·dd"));
                }
            }
        } else {
            timeTv.setVisibility(View.GONE);
        }

        final VirtualHomePostInfo postInfo = item;
        if (postInfo != null) {
            // Each click reports an action code to the base class listener: 0 user_head, 1
            // followTxt, 2 duiLl, 3 heartLl, 4 commentLl, 5 caiLl, 6 iv_unInterested. The position
            // is read from the holder at click time, not captured at bind, so it stays current
            // after items move.
            user_head.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemAction(0, helper.getLayoutPosition() - getHeaderLayoutCount());
                    }
                }
            });
            followTxt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemAction(1, helper.getLayoutPosition() - getHeaderLayoutCount());
                    }
                }
            });
            duiLl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemAction(2, helper.getLayoutPosition() - getHeaderLayoutCount());
                    }
                }
            });
            heartLl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemAction(3, helper.getLayoutPosition() - getHeaderLayoutCount());
                    }
                }
            });
            commentLl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemAction(4, helper.getLayoutPosition() - getHeaderLayoutCount());
                    }
                }
            });
            caiLl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemAction(5, helper.getLayoutPosition() - getHeaderLayoutCount());
                    }
                }
            });
            iv_unInterested.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemAction(6, helper.getLayoutPosition() - getHeaderLayoutCount());
                    }
                }
            });

            VirtualHomeMember member = postInfo.getMember();
            bindTitleContent(postInfo, tv_title, tv_content, textView_content_more, tv_address, tv_distance);
            // 文章发布时间
            long time = postInfo.getCtime();
            // A ctime of zero or less leaves the time text blank instead of formatting it.
            if (time > 0) {
                tv_create_time.setText(DateUtil.formatPostTime(time));
            } else {
                tv_create_time.setText("");
            }
            int genderIcon;
            if (member != null) {
                // The not-interested button is made invisible, keeping its space, on posts by the
                // signed-in account.
                if (member.getId() == GroupApplication.getInstance().getAccountId()) {
                    iv_unInterested.setVisibility(View.INVISIBLE);
                } else {
                    iv_unInterested.setVisibility(View.VISIBLE);
                }
                //用户名关键词高亮
                if (TextUtils.isEmpty(keyword)) {
                    tv_username.setText(member.getName());
                } else {
                    // With a keyword, matches in the name get the 222222 text colour instead of
                    // the red used for title and body.
                    tv_username.setText(highlightColor(ContextCompat.getColor(context, R.color.public_txt_color_222222), member.getName(), keyword));
                }
                // Avatar style passed to setLogo: 4 for round avatars. Otherwise it is checked in
                // order: title "1" → 0, title "3" → 1, member followFlag 2 → 2, anything else → 3.
                if (roundAvatar) {
                    user_head.setLogo(context, UrlUtil.getFullUrl(member.getLogo(), AppConfig.FILE_SERVER), 4);
                } else {
                    if ("1".equals(member.getTitle())) {
                        user_head.setLogo(context, UrlUtil.getFullUrl(member.getLogo(), AppConfig.FILE_SERVER), 0);
                    } else if ("3".equals(member.getTitle())) {
                        user_head.setLogo(context, UrlUtil.getFullUrl(member.getLogo(), AppConfig.FILE_SERVER), 1);
                    } else if (member.getFollowFlag() == 2) {
                        user_head.setLogo(context, UrlUtil.getFullUrl(member.getLogo(), AppConfig.FILE_SERVER), 2);
                    } else {
                        user_head.setLogo(context, UrlUtil.getFullUrl(member.getLogo(), AppConfig.FILE_SERVER), 3);
                    }
                }

                // Gender 1 and 2 each pick their own icon; any other value, or no member at all,
                // gets the neutral icon.
                if (member.getGender() == 1) {
                    genderIcon = R.drawable.icon_public_gender_boy;
                } else if (member.getGender() == 2) {
                    genderIcon = R.drawable.icon_public_gender_girl;
                } else {
                    genderIcon = R.drawable.icon_public_gender_boy_or_girl;
                }
            } else {
                genderIcon = R.drawable.icon_public_gender_boy_or_girl;
            }
            genderImg.setImageResource(genderIcon);
            // For video and audio types bindSingleMedia has already hidden the image stubs. For
            // image types, bindVideoMedia then hides the video and audio ones.
            bindSingleMedia(helper, postInfo, singleViewStub, recyclerViewStub, rootViewStub);

            //视频、音频
            bindVideoMedia(helper, postInfo, singleViewStub, recyclerViewStub, rootViewStub, audioViewStub);

            bindActionCounts(postInfo, duiTxt, heartTxt, commentTxt, caiTxt, duiImg, heartImg, caiImg);
            // 是否显示底部操作栏
            if (showActionBar) {
                ll_pc_root.setVisibility(View.VISIBLE);
            } else {
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) tv_content.getLayoutParams();
                layoutParams.topMargin = DimenUtil.dip2px(context, 5.0F);
                layoutParams.bottomMargin = DimenUtil.dip2px(context, 10.0F);
                layoutParams.leftMargin = DimenUtil.dip2px(context, 10.0F);
                layoutParams.rightMargin = DimenUtil.dip2px(context, 10.0F);
                ll_pc_root.setVisibility(View.GONE);
            }
            // Hidden when disabled or when the member is the signed-in account; unlike
            // bindPayload, a post with no member shows the label here.
            if (!showFollowButton) {
                followTxt.setVisibility(View.GONE);
            } else if (member != null && member.getAid() == UserSession.getInstance().getAid()) {
                followTxt.setVisibility(View.GONE);
            } else {
                followTxt.setText(postInfo.getFollowFlag() == 1 ? "已关注" : "关注");
                followTxt.setBackgroundResource(postInfo.getFollowFlag() == 1 ? R.drawable.bg_txt_post_follow_pressed : R.drawable.bg_txt_post_follow_normal);
                followTxt.setTextColor(ContextCompat.getColor(context, postInfo.getFollowFlag() == 1 ? R.color.public_txt_color_b5b5b5 : R.color.black));
                followTxt.setVisibility(View.VISIBLE);
            }
            // Falls back to the single getHomeInfo() entry when the home list is null or empty.
            if (showHomeSource) {
                fromTxt.setVisibility(View.VISIBLE);
                ArrayList<VirtualHomeInfo> homeList = postInfo.getHomeList();
                if (homeList == null) {
                    homeList = new ArrayList<>();
                }
                if (homeList.isEmpty() && postInfo.getHomeInfo() != null) {
                    homeList.add(postInfo.getHomeInfo());
                }
                String homesStr = "发布于：";
                if (homeList != null && homeList.size() > 0) {
                    for (VirtualHomeInfo homeInfo : homeList) {
                        homesStr += homeInfo.getNameAddSuffix() + ",";
                    }
                    if (homesStr.length() > 0) {
                        homesStr = homesStr.substring(0, homesStr.length() - 1);
                    }
                    fromTxt.setText(homesStr);
                } else {
                    fromTxt.setVisibility(View.GONE);
                }
            } else {
                fromTxt.setVisibility(View.GONE);
            }
        }
        // Runs last, after every other part of the row is bound.
        hideExtraViews(postInfo, helper, tv_username, tv_title, tv_content);
    }

    /**
     * duiImg and duiTxt come from the save flag and count, and heartImg and heartTxt from the like
     * flag and count. caiImg follows isDuiFlag while caiTxt shows getDuiCount, and commentTxt
     * shows the comment number. Zero is written as "0" directly; any other value goes through
     * formatCount.
     */
    public void bindActionCounts(final VirtualHomePostInfo postInfo, TextView duiTxt, TextView heartTxt, TextView commentTxt, TextView caiTxt, ImageView duiImg, ImageView heartImg, ImageView caiImg) {
        // 初始化底部工具栏：收藏，点赞，踩
        duiImg.setImageResource(postInfo.isSaveFlag() ? R.drawable.ic_collect_pressed : R.drawable.ic_collect_normal);
        heartImg.setImageResource(postInfo.isLikeFlag() ? R.drawable.ic_heart_pressed : R.drawable.ic_heart_normal);
        caiImg.setImageResource(postInfo.isDuiFlag() ? R.drawable.ic_trample_pressed : R.drawable.ic_trample_normal);
        if (postInfo.getDuiCount() == 0) {
            caiTxt.setText("0");
        } else {
            caiTxt.setText(formatCount(postInfo.getDuiCount()));
        }
        if (postInfo.getSaveCount() == 0) {
            duiTxt.setText("0");
        } else {
            duiTxt.setText(formatCount(postInfo.getSaveCount()));
        }
        if (postInfo.getLikeCount() == 0) {
            heartTxt.setText("0");
        } else {
            heartTxt.setText(formatCount(postInfo.getLikeCount()));
        }
        int commentNum = postInfo.getCommentsNum();
        if (commentNum == 0) {
            commentTxt.setText("0");
        } else {
            commentTxt.setText(formatCount(commentNum));
        }
    }


    /**
     * Hides the optional best_im_come_from and post_im_view views when the row contains them;
     * getView returns null for ids not in the row, hence the checks. This version reads neither
     * newPost nor views, and being protected it may be overridden by a subclass.
     */
    protected void hideExtraViews(VirtualHomePostInfo newPost, BaseViewHolder helper, View... views) {
        View bestImComeFrom = helper.getView(R.id.best_im_come_from);
        if (bestImComeFrom != null) {
            bestImComeFrom.setVisibility(View.GONE);
        }

        View postImView = helper.getView(R.id.post_im_view);
        if (postImView != null) {
            postImView.setVisibility(View.GONE);
        }
    }

    /**
     * Despite its name, this only sets notifyPaused: while true, dataObserver sends nothing to
     * handler until it is set back to false.
     */
    @Override
    public void setCompact(boolean notifyPaused) {
        this.notifyPaused = notifyPaused;
    }

    /**
     * Numbers with more than five characters are shown in units of 10,000 with two decimals and
     * 万+. Example: 123456 → 12.3456 → "12.35万+", while 99999 stays "99999". The minus sign counts
     * toward the length, so -12345 also switches format.
     */
    public String formatCount(int num) {
        String s = String.valueOf(num);
        int length = String.valueOf(num).length();
        if (length > 5) {
            DecimalFormat f = new DecimalFormat("###.00");
            s = f.format(num * Math.pow(10.0, -4.0)) + "万+";
        }
        return s;
    }

    /**
     * Read by recordView on the next bind; rows already on screen keep their size until they are
     * rebound.
     */
    public void setNarrowLayout(boolean narrowLayout) {
        this.narrowLayout = narrowLayout;
    }

    /**
     * The two-argument bind path: BaseQuickAdapter calls convert, which casts the item and runs
     * recordView; an item that is not a post throws ClassCastException.
     */
    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        recordView(helper, (VirtualHomePostInfo) item);
    }

    /**
     * Every bind that carries a payload list goes through bindPayload; an empty list sends it back
     * to the full bind.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        bindPayload((BaseViewHolder) holder, position, payloads);
    }
}
