/*
 * Renders posts in an audit feed. Each row shows a category label, the author's avatar, name and
 * gender icon, the title and body with optional keyword highlighting, the creation time, a media
 * area and pass / not-pass controls. bindPost drives the row: it binds the text first, then hands
 * the same ViewStubs to bindImageList and bindVideoOrAudio, which split the work by the first
 * media item's type and leave at most one media stub visible. For paid posts, the buy flag limits
 * the grid and the gallery. Clicks on the avatar and the audit buttons go by row position to an
 * AuditListener.
 */
package com.valleren.zq.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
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

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.shuyu.gsyvideoplayer.utils.CommonUtil;
import com.valleren.core.config.ServerConfig;
import com.valleren.core.model.MediaResource;
import com.valleren.core.widget.adapter.SwipeListAdapter;
import com.valleren.core.widget.adapter.ViewHolder;
import com.valleren.core.widget.view.image.RoundRectImage;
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
import com.valleren.zq.model.VirtualHomeMember;
import com.valleren.zq.model.VirtualHomePostInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VirtualHomePostAdapter2 extends SwipeListAdapter {

    /**
     * Receives the avatar and audit clicks. While it is null, those clicks do nothing.
     */
    private AuditListener listener;
    /**
     * When this is null or empty, the name, title and body are shown without highlighting.
     */
    private String keyword;
    /**
     * Every binding here uses this context for resources, image loading and navigation.
     */
    private Context context2;
    private int paddingPx;
    public VirtualHomePostAdapter2(Context context) {
        super(context);
        context2=context;
        paddingPx= DensityUtil.dpToPx(context,12);
    }


    //设置高亮颜色
    private SpannableString highlightColor(int color, String value, String prompt) {
        // Matching is case-insensitive because both strings are lowercased, and the prompt is
        // quoted so characters like . or * match literally. Every non-overlapping match is
        // coloured, e.g. value "Anna ann" with prompt "AN" colours 0-2 and 5-7. An empty value or
        // prompt returns an empty string, not the plain value.
        SpannableString ssb;
        if (!TextUtils.isEmpty(value) && !TextUtils.isEmpty(prompt)) {
            String valueByLowerCase = value.toLowerCase();
            String promptLowerCase = prompt.toLowerCase();
            Pattern pattern = Pattern.compile(Pattern.quote(promptLowerCase));
            Matcher matcher = pattern.matcher(valueByLowerCase);
            ssb = new SpannableString(value);
            while (matcher.find()) {
                int start = matcher.start();
                int end = matcher.end();
                ssb.setSpan(new ForegroundColorSpan(color), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        } else {
            ssb = new SpannableString("");
        }
        return ssb;
    }

    //设置高亮颜色
    private SpannableString highlightKeyword(SpannableString SpanString, String value, String prompt) {
        // Uses the same matching as highlightColor but adds the fixed highlight colour onto the
        // caller's spannable, so spans already on it (title style, links) are kept. The match
        // positions come from value, so value must hold the same text as the spannable. An empty
        // value or prompt replaces the spannable with an empty one.
        if (!TextUtils.isEmpty(value) && !TextUtils.isEmpty(prompt)) {
            String valueByLowerCase = value.toLowerCase();
            String promptLowerCase = prompt.toLowerCase();
            Pattern pattern = Pattern.compile(Pattern.quote(promptLowerCase));
            Matcher matcher = pattern.matcher(valueByLowerCase);
            while (matcher.find()) {
                int start = matcher.start();
                int end = matcher.end();
                SpanString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context2, R.color.public_txt_color_09c6d2)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        } else {
            SpanString = new SpannableString("");
        }
        return SpanString;
    }

    /**
     * Handles only image posts: one image goes to the single-image stub and several go to a
     * three-column grid. Video and audio posts are left to bindVideoOrAudio.
     */
    private void bindImageList(final ViewHolder holder, final VirtualHomePostInfo post, ViewStub singleViewStub, ViewStub recyclerViewStub, ViewStub videoViewStub) {
        if (post.getMediaList() != null && post.getMediaList().size() > 0) {
            MediaResource media = post.getMediaList().get(0);
            // For types 5 and 3 this method changes no stub, so the visibility set by
            // bindVideoOrAudio stands.
            if (media.getFileType() == 5 || media.getFileType() == 3) {

            } else if (post.getMediaList().size() == 1) {
                if (videoViewStub.getVisibility() == View.VISIBLE) {
                    videoViewStub.setVisibility(View.GONE);
                }
                // Making a ViewStub visible inflates it on first use. The views found below exist
                // only after that, so this has to come before findView.
                singleViewStub.setVisibility(View.VISIBLE);
                //单图
                final ImageView iv_gif = (ImageView) holder.findView(R.id.iv_gif);
                final MyImageView child_image = (MyImageView) holder.findView(R.id.child_image);
                iv_gif.setVisibility(View.GONE);
                // The GIF badge is hidden first. bindFirstImage shows it again for GIFs and long
                // images.
                bindFirstImage(post, child_image, iv_gif);

                if (recyclerViewStub.getVisibility() == View.VISIBLE) {
                    recyclerViewStub.setVisibility(View.GONE);
                }
            } else {
                if (videoViewStub.getVisibility() == View.VISIBLE) {
                    videoViewStub.setVisibility(View.GONE);
                }
                // Inflates the grid stub before the RecyclerView inside it is looked up.
                recyclerViewStub.setVisibility(View.VISIBLE);
                //九宫格
                final RecyclerView recyclerView = (RecyclerView) holder.findView(R.id.recyclerView);
                if (singleViewStub.getVisibility() == View.VISIBLE) {
                    singleViewStub.setVisibility(View.GONE);
                }
                final ArrayList<ImageBean> imageList = new ArrayList<>();
                for (MediaResource media2 : post.getMediaList()) {
                    String url = ImageUrls.resolveUrl(media2.getFilePath(), ServerConfig.currentDomain);
                    ImageBean imageInfo = new ImageBean(url);
                    if (!TextUtils.isEmpty(media2.getImageSize())) {
                        // imageSize has the form "width,height", e.g. "800,600" gives 800 x 600. A
                        // missing size or a single part falls back to 500 x 500. A part that is
                        // not a number throws NumberFormatException out of the bind.
                        String[] size = media2.getImageSize().split(",");
                        if (size.length > 1) {
                            int realW = Integer.parseInt(size[0]);
                            int realH = Integer.parseInt(size[1]);
                            imageInfo.setRealWidth(realW);
                            imageInfo.setRealHeight(realH);
                        } else {
                            imageInfo.setRealWidth(500);
                            imageInfo.setRealHeight(500);
                        }
                    } else {
                        imageInfo.setRealWidth(500);
                        imageInfo.setRealHeight(500);
                    }

                    imageList.add(imageInfo);
                }

                //重新布局列表
                recyclerView.setHasFixedSize(true);//设置固定大小
                // A new three-column layout manager is set on every bind, including recycled rows.
                recyclerView.setLayoutManager(new GridLayoutManager(context2, 3));
                // downCount stays 0 unless the post is paid, has a seeImg limit, is not bought and
                // has at least seeImg images. In that case it is seeImg: price 10, seeImg 3, five
                // images and not bought gives 3.
                int downCount = 0;
                if (post.getPrice() > 0 && post.getSeeImg() > 0) {
                    if (!post.isBuyFlag()) {
                        if (post.getMediaList().size() > post.getSeeImg() - 1)
                            downCount = post.getSeeImg();//所有图片都可以显示，但是需要购买才能显示所有图片
                    }
                }

                final PostGridShowAdapter postImageAdapter;
                // A recycled row keeps its PostGridShowAdapter and only swaps items and downCount,
                // so no new adapter is built on rebind.
                if (recyclerView.getAdapter() == null) {
                    postImageAdapter = new PostGridShowAdapter(context2, imageList, downCount, true);
                    recyclerView.setAdapter(postImageAdapter);//设置适配器
                } else {
                    postImageAdapter = (PostGridShowAdapter) recyclerView.getAdapter();
                    postImageAdapter.updateItems(imageList, downCount);
                }

                // The click listener is set again on every bind so that it captures this row's
                // post and not a previous one.
                postImageAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(BaseQuickAdapter adapter, final View view, int position) {
                        if (post.getPrice() > 0 && post.getSeeImg() > 0) {
                            if (post.isBuyFlag()) {
                                // 需要购买才能看大图
                                final ArrayList<MediaResource> buyMediaList = new ArrayList<>();
                                // When the buy flag is set and there are at least seeImg images,
                                // the gallery gets only the first seeImg media, e.g. seeImg 3 of
                                // five images opens a three-item gallery. Every other case passes
                                // the full media list.
                                if (post.getMediaList().size() > post.getSeeImg() - 1) {
                                    // 所有图片都可以显示，但是需要购买才能显示所有图片
                                    for (int j = 0; j < post.getSeeImg(); j++) {
                                        buyMediaList.add(post.getMediaList().get(j));
                                    }
                                    ActivityNavigator.startTouchGallery(context2, buyMediaList, position, TouchGalleryActivity.MODE_SHARE);
                                } else {

                                    ActivityNavigator.startTouchGallery(context2, post.getMediaList(), position, TouchGalleryActivity.MODE_SHARE);
                                }

                            } else {
                                //不购未付费,直接看大图
                                ActivityNavigator.startTouchGallery(context2, post.getMediaList(), position, TouchGalleryActivity.MODE_SHARE);
                            }
                        } else {
                            //没有收费,直接看大图
                            ActivityNavigator.startTouchGallery(context2, post.getMediaList(), position, TouchGalleryActivity.MODE_SHARE);
                        }
                    }
                });
            }
        } else {
            // A post with no media hides both image stubs. The video and audio stubs are cleared
            // by bindVideoOrAudio.
            if (recyclerViewStub.getVisibility() == View.VISIBLE) {
                recyclerViewStub.setVisibility(View.GONE);
            }
            if (singleViewStub.getVisibility() == View.VISIBLE) {
                singleViewStub.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 加载视频和声音
     */
    private void bindVideoOrAudio(final ViewHolder holder, final VirtualHomePostInfo post, ViewStub singleViewStub, ViewStub recyclerViewStub, ViewStub videoViewStub, ViewStub audioViewStub) {
        // Only the first media item's type matters: 5 shows the video stub with a cover and a play
        // click, and 3 shows the audio stub with its duration. Any other type hides video and
        // audio and leaves the image stubs to bindImageList.
        if (post.getMediaList() != null && post.getMediaList().size() > 0) {
            final MediaResource media = post.getMediaList().get(0);
            if (media.getFileType() == 5) {
                //单个视频
                if (audioViewStub.getVisibility() == View.VISIBLE) {
                    audioViewStub.setVisibility(View.GONE);
                }
                if (singleViewStub.getVisibility() == View.VISIBLE) {
                    singleViewStub.setVisibility(View.GONE);
                }
                if (recyclerViewStub.getVisibility() == View.VISIBLE) {
                    recyclerViewStub.setVisibility(View.GONE);
                }
                videoViewStub.setVisibility(View.VISIBLE);

                // The cover container lives inside the video stub, so it can only be found once
                // the line above has inflated it.
                FrameLayout fl_root = (FrameLayout) holder.findView(R.id.fl_root);
                fl_root.setVisibility(View.VISIBLE);
                ImageView iv_video = (ImageView) holder.findView(R.id.iv_video);
                ImageLoader.getInstance().display(context2, iv_video, ImageUrls.resolveUrl(media.getFileImagePath(), ServerConfig.currentDomain));
                fl_root.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Choosing what to play: a paid post with a seeMp4 limit and the buy flag
                        // set plays the first media's file. In every other case the second media
                        // item's file is played if there is one, otherwise the first. The cover
                        // always comes from the first item's image path.
                        if (post.getPrice() > 0 && post.getSeeMp4() > 0) {
                            if (post.isBuyFlag()) {
                                //已购
                                String videoUrl = ImageUrls.resolveUrl(media.getFilePath(), ServerConfig.currentDomain);
                                videoUrl = ImageUrls.resolveUrl(videoUrl, ServerConfig.currentDomain);
                                String coverUrl = ImageUrls.resolveUrl(media.getFileImagePath(), ServerConfig.currentDomain);
                                ActivityNavigator.startMediaPlayer(context2, videoUrl, coverUrl, post.getTitle());
                            } else {
                                //未购看试看视频
                                String videoUrl = ImageUrls.resolveUrl(media.getFilePath(), ServerConfig.currentDomain);
                                if (post.getMediaList().size() > 1) {
                                    // 获取第二个video播放地址
                                    MediaResource videoTryMedia = post.getMediaList().get(1);
                                    videoUrl = ImageUrls.resolveUrl(videoTryMedia.getFilePath(), ServerConfig.currentDomain);
                                }
                                videoUrl = ImageUrls.resolveUrl(videoUrl, ServerConfig.currentDomain);
                                String coverUrl = ImageUrls.resolveUrl(media.getFileImagePath(), ServerConfig.currentDomain);
                                ActivityNavigator.startMediaPlayer(context2, videoUrl, coverUrl, post.getTitle());
                            }
                        } else {
                            //不收费
                            String videoUrl = ImageUrls.resolveUrl(media.getFilePath(), ServerConfig.currentDomain);
                            if (post.getMediaList().size() > 1) {
                                // 获取第二个video播放地址
                                MediaResource videoTryMedia = post.getMediaList().get(1);
                                videoUrl = ImageUrls.resolveUrl(videoTryMedia.getFilePath(), ServerConfig.currentDomain);
                            }
                            videoUrl = ImageUrls.resolveUrl(videoUrl, ServerConfig.currentDomain);
                            String coverUrl = ImageUrls.resolveUrl(media.getFileImagePath(), ServerConfig.currentDomain);
                            ActivityNavigator.startMediaPlayer(context2, videoUrl, coverUrl, post.getTitle());
                        }
                    }
                });

            } else if (media.getFileType() == 3) {
                //音频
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


                SeekBar progress = (SeekBar) holder.findView(R.id.progress);

                //提取对象的引用
                TextView total = (TextView) holder.findView(R.id.total);
                // fileTime is treated as seconds and turned into milliseconds for stringForTime,
                // e.g. 75 becomes 75000.
                String duration = CommonUtil.stringForTime((int) media.getFileTime() * 1000);
                total.setText(duration);

            } else {
                //图片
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
     * The title gets the TextPost appearance over its whole length, then the keyword colour on
     * top. An empty title hides the title view.
     */
    private void bindText(final VirtualHomePostInfo post, final TextView titleTxt, final TextView content, final TextView content_more) {
        String title = post.getTitle();
        SpannableStringBuilder mSpanBuilder = new SpannableStringBuilder();
        if (!TextUtils.isEmpty(title)) {
            SpannableString ssb = new SpannableString(title);
            ssb.setSpan(new TextAppearanceSpan(context2, R.style.TextPost), 0, title.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            if (TextUtils.isEmpty(keyword)) {
                mSpanBuilder.append(ssb);
            } else {
                mSpanBuilder.append(highlightKeyword(ssb, title, keyword));
            }
        }
        if (TextUtils.isEmpty(mSpanBuilder)) {
            titleTxt.setVisibility(View.GONE);
        } else {
            titleTxt.setVisibility(View.VISIBLE);
            titleTxt.setText(mSpanBuilder);

        }
        String value = post.getContent();
        if (!TextUtils.isEmpty(value)) {
            content.setVisibility(View.VISIBLE);
            // For a paid post with a seeContent limit and the buy flag set, the body is cut to its
            // first seeContent characters, e.g. seeContent 50 on a 120-character body keeps 50. A
            // body that is no longer than the limit stays whole.
            if (post.getPrice() > 0 && post.getSeeContent() > 0) {
                if (post.isBuyFlag()) {
                    //查看前接口字数
                    if (value.length() > post.getSeeContent() - 1) {
                        value = value.substring(0, post.getSeeContent());
                    }

                }
            }
            SpannableString mValue = new SpannableString(value);
            // Link spans are added before highlighting. highlightKeyword adds to the same
            // spannable, so the links survive.
            mValue = TextLinkUtil.linkifyUrls(mValue, context2, content);
            mValue = TextLinkUtil.linkifyUrls(mValue, context2);
            if (TextUtils.isEmpty(keyword)) {
                content.setText(mValue);
            } else {
                // value is the possibly shortened text, so the match positions line up with
                // mValue.
                mValue = highlightKeyword(mValue, value, keyword);
                content.setText(mValue);
            }
            // The line limit is applied in a runnable posted after the text is set: 2 lines when
            // the post has any media, 4 for a text-only post.
            content.post(new Runnable() {
                @Override
                public void run() {
                    int maxLine = 4;
                    if (post.getMediaList() != null && post.getMediaList().size() > 0) {
                        maxLine = 2;
                    }
                    content.setMaxLines(maxLine);
                }
            });
        } else {
            content.setVisibility(View.GONE);
            content_more.setVisibility(View.GONE);
        }
    }


    /**
     * Expects at least one media item; bindImageList calls this only when that holds. Sets the
     * badge, the display box size and the click-to-gallery for the first image.
     */
    private void bindFirstImage(final VirtualHomePostInfo post, MyImageView imageView, ImageView iv_gif) {
        boolean isGIF = false;
        boolean isLongImage = false;//是否是长图
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        final List<MediaResource> mediaList = post.getMediaList();
        // Type 2 is a GIF: the GIF badge is shown, and the image loads from its full URL instead
        // of the medium one.
        if (mediaList.get(0).getFileType() == 2) {
            //GIF
            isGIF = true;
            isLongImage = false;
            iv_gif.setImageResource(R.drawable.icon_image_gif);
            iv_gif.setVisibility(View.VISIBLE);
        } else {
            iv_gif.setVisibility(View.GONE);
            String imageSize = mediaList.get(0).getImageSize();
            if (StringUtil.isNotEmpty(imageSize)) {
                String[] size = imageSize.split(",");
                // The long-image test needs exactly two size parts. A positive result from
                // compareAspect marks the image as long and shows the long badge.
                if (size.length == 2) {
                    int PHOTO_WIDTH = Integer.valueOf(size[0]);
                    int PHOTO_HEIGHT = Integer.valueOf(size[1]);

                    // 判断是否为长图
                    double imageRatio = BitmapUtil.compareAspect(context2, PHOTO_WIDTH, PHOTO_HEIGHT);
                    if (imageRatio > 0) {
                        // 长图
                        iv_gif.setVisibility(View.VISIBLE);
                        iv_gif.setImageResource(R.drawable.icon_image_long);
                        isLongImage = true;
                        isGIF = false;
                    } else {
                        iv_gif.setVisibility(View.GONE);
                        isLongImage = false;
                        isGIF = false;
                    }
                }
            }
        }

        final boolean finalIsGIF = isGIF;
        boolean finalIsLongImage = isLongImage;

        String imgUrl = ImageUrls.resolveUrl(mediaList.get(0).getFilePath(), ServerConfig.currentDomain);
        //重置之前的状态
        Glide.clear(imageView);
        imageView.setRealMovieWidth(0);
        imageView.setRealMovieHeight(0);

        //最大缩放比例
        int MAX_SCALE_WIDTH = DensityUtil.dpToPx(context2, 200);
        int MAX_SCALE_HEIGHT = DensityUtil.dpToPx(context2, 120);
        // 设置最大宽度不大于屏幕宽度
        int maxWidtd = AndroidSysUtil.getScreenWidth(context2) - DensityUtil.dpToPx(context2, 102);
        String url;
        if (finalIsGIF) {
            url = imgUrl;
        } else {
            url = ImageUrls.getMediumUrl(imgUrl);
        }
        try {
            String imageSize = mediaList.get(0).getImageSize();
            // Any failure in this block (null size, a single part, text that is not a number)
            // lands in the catch and gives a 200 x 200 dp box.
            int w = Integer.parseInt(imageSize.split(",")[0]);
            int h = Integer.parseInt(imageSize.split(",")[1]);
            // The shown size is the scale times the real size, truncated, e.g. scale 0.5 on 800 x
            // 600 gives 400 x 300.
            float scale = BitmapUtil.calcScale(maxWidtd, MAX_SCALE_WIDTH, w, h);
            if (finalIsLongImage) {
                //长图裁切条框
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // Long images get a fixed tall box 120 dp wide and 200 dp high, cropped from the
                // centre.
                imageView.setRealMovieWidth(MAX_SCALE_HEIGHT);
                imageView.setRealMovieHeight(MAX_SCALE_WIDTH);
            } else {
                //正常图片scale按比例缩放
                imageView.setRealMovieWidth((int) (scale * w));
                imageView.setRealMovieHeight((int) (scale * h));
            }
        } catch (Exception e) {
            imageView.setRealMovieWidth(DensityUtil.dpToPx(context2, 200));
            imageView.setRealMovieHeight(DensityUtil.dpToPx(context2, 200));

        }
        // The new size is requested before loading, and the load asks for an image resized to the
        // widget's width and height.
        imageView.requestLayout();
        ImageLoader.getInstance().displayResized(context2, imageView, url, imageView.getWidgetWidth(), imageView.getWidgetHeight());
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mediaList.get(0).getFileType() == 5) {
                    //点击视频
                    context2.startActivity(new Intent(context2, MediaPlayerActivity.class).putExtra("url", ImageUrls.resolveUrl(mediaList.get(0).getFilePath(), ServerConfig.currentDomain)));
                } else {
                    // Opens the gallery at the first item with the full media list.
                    ActivityNavigator.startTouchGallery(context2, post.getMediaList(), 0, TouchGalleryActivity.MODE_SHARE);
                }
            }
        });
    }


    public void bindPost(final ViewHolder holder, final VirtualHomePostInfo post) {
        // The position is read at bind time and captured by the click listeners below, so each
        // click reports that bound position.
        final int position = holder.getPosition();
        TextView tv_title_classify = (TextView) holder.findView(R.id.tv_title_classify);
        final RoundRectImage user_head = (RoundRectImage) holder.findView(R.id.user_head);
        ImageView genderImg = (ImageView) holder.findView(R.id.genderImg);
        TextView tv_username = (TextView) holder.findView(R.id.tv_username);
        TextView titleTxt = (TextView) holder.findView(R.id.titleTxt);
        TextView content = (TextView) holder.findView(R.id.tv_content);
        TextView content_more = (TextView) holder.findView(R.id.tv_content_more);
        ViewStub singleViewStub = (ViewStub) holder.findView(R.id.singleViewStub);
        ViewStub recyclerViewStub = (ViewStub) holder.findView(R.id.recyclerViewStub);
        ViewStub videoViewStub = (ViewStub) holder.findView(R.id.rootViewStub);
        ViewStub audioViewStub = (ViewStub) holder.findView(R.id.audioViewStub);
        TextView tv_create_time = (TextView) holder.findView(R.id.tv_create_time);
        View view_line = holder.findView(R.id.view_line);
        LinearLayout ll_audit = (LinearLayout) holder.findView(R.id.ll_audit);
        TextView  tv_not_pass = (TextView) holder.findView(R.id.tv_not_pass);
        TextView  tv_pass = (TextView) holder.findView(R.id.tv_pass);
        ImageView iv_audit_not_pass = (ImageView) holder.findView(R.id.iv_audit_not_pass);
        // A null post leaves every view as the recycled row left it.
        if (post != null) {
            String typeStr = "三言两语";
            final int gender_boy = R.drawable.icon_public_gender_boy;
            final int gender_girl = R.drawable.icon_public_gender_girl;
            int gender = gender_boy;
            // mtype 1 gives 专栏, 2 gives 三言两语, and any other value gives 公告, so the starting value
            // is always overwritten.
            if (post.getMtype() == 1) {
                typeStr = "专栏";
            } else if (post.getMtype() == 2) {
                typeStr = "三言两语";
            }else {
                typeStr = "公告";
            }
            tv_title_classify.setText(typeStr);
            user_head.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener!=null)
                    {
                        listener.onHeadClick(position);
                    }
                }
            });
            tv_not_pass.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener!=null)
                    {
                        listener.onNotPassClick(position);
                    }
                }
            });
            tv_pass.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener!=null)
                    {
                        listener.onPassClick(position);
                    }
                }
            });
            final VirtualHomeMember member = post.getMember();
            //显示内容
            bindText(post, titleTxt, content, content_more);
            //设置时间
            if (post.getCtime() > 0) {
                tv_create_time.setText(DateUtil.formatTime(post.getCtime()));
            } else {
                tv_create_time.setText("");
            }

            //设置用户显示
            if (member != null) {
                if (TextUtils.isEmpty(keyword)) {
                    tv_username.setText(member.getName());
                } else {
                    // Only the matching part of the name takes the colour. The rest keeps the
                    // view's own text colour.
                    tv_username.setText(highlightColor(ContextCompat.getColor(context2, R.color.public_txt_color_222222), member.getName(), keyword));
                }
                ImageLoader.getInstance().display(context2, user_head, ImageUrls.resolveUrl(member.getLogo(), ServerConfig.currentDomain));
                //设置性别
                if (member.getGender() == 1) {
                    gender = gender_boy;
                } else if (member.getGender() == 2) {
                    gender = gender_girl;
                } else {
                    gender = gender_boy;
                }

            } else {
                gender = gender_boy;
            }
            genderImg.setImageResource(gender);
            //显示图片
            bindImageList(holder, post, singleViewStub, recyclerViewStub, videoViewStub);
            //显示视频或音频
            bindVideoOrAudio(holder, post, singleViewStub, recyclerViewStub, videoViewStub, audioViewStub);
            // Audit state: an empty flag shows the divider and the pass / not-pass controls, "1"
            // hides all three views, and "2" hides the controls and shows the not-pass badge. Any
            // other value leaves those views as the recycled row left them.
            if (StringUtil.isEmpty(post.getShenheFlag()))
            {
                view_line.setVisibility(View.VISIBLE);
                ll_audit.setVisibility(View.VISIBLE);
                iv_audit_not_pass.setVisibility(View.GONE);

            }else if(post.getShenheFlag().equals("1")) {
                view_line.setVisibility(View.GONE);
                ll_audit.setVisibility(View.GONE);
                iv_audit_not_pass.setVisibility(View.GONE);
            }else if(post.getShenheFlag().equals("2")) {
                view_line.setVisibility(View.GONE);
                ll_audit.setVisibility(View.GONE);
                iv_audit_not_pass.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Can be set or replaced at any time: the row click handlers read this field when clicked, so
     * already bound rows use the new listener at once.
     */
    public void setListener(AuditListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemLayoutId() {
        return R.layout.item_qc_audit_feed_view;
    }

    @Override
    public void bindItemView(ViewHolder holder, Object itemObj) {
        bindPost(holder, (VirtualHomePostInfo) itemObj);
    }
    /**
     * Each position is the one captured when the row was bound.
     */
    public interface AuditListener{
        void onPassClick(int position);
        void onNotPassClick(int position);
        void onHeadClick(int position);
    }
}
