/*
 * Binds post rows of a RecyclerView list: author header, title and body with optional keyword
 * highlighting, images, video or audio, save, like and comment counts, follow button, date label
 * and source line. A full bind runs convert, then recordView, which fills every part and calls
 * bindSingleMedia before bindMediaByType. A bind with payloads runs onBindViewHolder, then
 * bindPartial, which rebinds from a "newPost" Bundle without rebuilding the image views and falls
 * back to a full bind when the payload list is empty. All helpers share the context field that
 * bindPartial sets from the item view, and the boolean fields plus keyword decide which parts
 * show. For a paid post that is not bought and not by the current session's account, getSeeImg,
 * getSeeMp4 and getSeeContent limit the images, video and text shown.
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
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.shuyu.gsyvideoplayer.utils.CommonUtil;
import com.valleren.core.config.AppConfig;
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
 * Every item in mData must be a VirtualHomePostInfo, because convert and the date logic cast items
 * to that type.
 */
public class PostMapBottomAdapter extends BasePostAdapter {
    /**
     * Set from the row's item view in bindPartial before any binding. Every helper that loads
     * images, resolves colors or converts dp reads it.
     */
    protected Context context;
    /**
     * When true, comment counts come from getAllCommentCount and the avatar uses logo style 4.
     * Otherwise counts come from getCommentsNum and the style follows the member's title and
     * follow flag.
     */
    private boolean useAllComment;
    /**
     * Shows the save, like and comment footer. When false the footer is hidden and the body text
     * gets fixed dp margins.
     */
    private boolean showFooter;
    /**
     * The follow button shows only when this is true and the post's author is not the current
     * session account.
     */
    private boolean showFollow;
    /**
     * Shows the line that lists the homes the post was published in.
     */
    private boolean showSource;
    /**
     * Shows the date label on the first row, and on any row whose day differs from the previous
     * row's.
     */
    private boolean showDate;
    private boolean lockEnabled;
    /**
     * Search text. When it is non-empty, its case-insensitive matches are colored in the title,
     * body and author name.
     */
    private String keyword;

    /**
     * Returns a new span of fullText with every case-insensitive match of subText colored. Both
     * strings are lowercased only for matching, so the spans land on the original-case text.
     * Example: fullText "Anna Lee" and subText "LEE" match at 5..8, which colors "Lee". An empty
     * fullText or subText gives an empty span, not the plain text.
     */
    private SpannableString highlightColor(int color, String fullText, String subText) {
        SpannableString spannableString = null;
        if (!TextUtils.isEmpty(fullText) && !TextUtils.isEmpty(subText)) {
            spannableString = new SpannableString(fullText);
            try {
                fullText = fullText.toLowerCase();
                subText = subText.toLowerCase();
                // Pattern.quote makes subText a literal, so characters such as '.' or '+' in a
                // search term match themselves instead of acting as regex syntax.
                Pattern p = Pattern.compile(Pattern.quote(subText));
                Matcher m = p.matcher(fullText);
                // find resumes after each match, so every non-overlapping match is colored. For
                // example, "aa" in "aaa" colors only 0..2.
                while (m.find()) {
                    int start = m.start();
                    int end = m.end();
                    spannableString.setSpan(new ForegroundColorSpan(color), start, end,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            } catch (Exception e) {
                // Any failure here is only logged, and the span keeps whatever colors were already
                // set.
                e.printStackTrace();
            }
        } else {
            spannableString = new SpannableString("");
        }

        return spannableString;
    }

    /**
     * Works like highlightColor, but adds red spans to the span passed in instead of building a
     * new one, so styling already on it, such as the title appearance, is kept. Matches are found
     * in fullText. An empty fullText or subText replaces the input with an empty span.
     */
    private SpannableString highlightKeyword(SpannableString spannableString, String fullText, String subText) {
        if (!TextUtils.isEmpty(fullText) && !TextUtils.isEmpty(subText)) {
            try {
                fullText = fullText.toLowerCase();
                subText = subText.toLowerCase();
                Pattern p = Pattern.compile(Pattern.quote(subText));
                Matcher m = p.matcher(fullText);
                while (m.find()) {
                    int start = m.start();
                    int end = m.end();
                    // The red color is resolved through the context field, so context must be set
                    // before this runs.
                    spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.red)), start, end,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            spannableString = new SpannableString("");
        }

        return spannableString;
    }

    /**
     * Returns true for every post, so the early returns in the click handlers below are not taken.
     */
    private Boolean isClickable(final VirtualHomePostInfo info) {
        return true;

    }

    /**
     * Handles posts whose first media item is type 1, or 2 for a GIF. One item shows the
     * single-image view. More items show a grid. Any other first type, and a null or empty list,
     * hides both image stubs and leaves the video and audio views to bindMediaByType.
     */
    private void bindSingleMedia(BaseViewHolder helper, final VirtualHomePostInfo info, ViewStub singleViewStub, ViewStub recyclerViewStub
            , final ViewStub rootViewStub) {
        if (info.getMediaList() != null && info.getMediaList().size() > 0) {
            if (info.getMediaList().get(0).getFileType() != 1 && info.getMediaList().get(0).getFileType() != 2) {
                if (singleViewStub.getVisibility() == View.VISIBLE) {
                    singleViewStub.setVisibility(View.GONE);
                }
                if (recyclerViewStub.getVisibility() == View.VISIBLE) {
                    recyclerViewStub.setVisibility(View.GONE);
                }

            } else {
                if (info.getMediaList().size() == 1) {
                    // A recycled row may still show the video container, so it is hidden before
                    // the single image view is shown.
                    if (rootViewStub.getVisibility() == View.VISIBLE) {
                        rootViewStub.setVisibility(View.GONE);
                    }
                    singleViewStub.setVisibility(View.VISIBLE);
                    ImageView iv_gif = helper.getView(R.id.iv_gif);
                    MyImageView imgShow = helper.getView(R.id.child_image);
                    iv_gif.setVisibility(View.GONE);
                    // bindSingleImage sets the badge visibility again for GIFs and long images,
                    // after the reset above.
                    bindSingleImage(info, imgShow, iv_gif);


                    if (recyclerViewStub.getVisibility() == View.VISIBLE) {
                        recyclerViewStub.setVisibility(View.GONE);
                    }
                } else {
                    if (rootViewStub.getVisibility() == View.VISIBLE) {
                        rootViewStub.setVisibility(View.GONE);
                    }
                    recyclerViewStub.setVisibility(View.VISIBLE);

                    RecyclerView recyclerView = helper.getView(R.id.recyclerView);

                    if (singleViewStub.getVisibility() == View.VISIBLE) {
                        singleViewStub.setVisibility(View.GONE);
                    }
                    // Builds one ImageBean for each media item, including items beyond seeImg. The
                    // grid adapter gets the full list plus the count it may show.
                    ArrayList<ImageBean> imageBeans = new ArrayList<>();
                    for (MediaResource bean : info.getMediaList()) {
                        ImageBean imageBean = new ImageBean(UrlUtil.buildUrl(bean.getFilePath(), AppConfig.BASE_URL));
                        // getImageSize holds "width,height", so "632,572" gives 632 by 572. An
                        // empty value or one with fewer than two parts falls back to 500 by 500.
                        // Both parts must parse as integers, because parseInt throws otherwise and
                        // nothing here catches it.
                        if (!TextUtils.isEmpty(bean.getImageSize())) {
                            String arr[] = bean.getImageSize().split(",");
                            if (arr.length > 1) {
                                imageBean.setRealWidth(Integer.parseInt(arr[0]));
                                imageBean.setRealHeight(Integer.parseInt(arr[1]));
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
                    // Two or four images use two columns, so four form a 2x2 block. Every other
                    // count uses three columns; for example, five images fill one row of three and
                    // one row of two.
                    recyclerView.setLayoutManager(info.getMediaList().size() != 2 && info.getMediaList().size() != 4 ? new GridLayoutManager(context, 3) : new GridLayoutManager(context, 2));
                    int seeImg = 0;
                    // seeImg is how many images the grid may show. For a paid post that is not
                    // bought and not the current account's own, it is getSeeImg() when the list is
                    // longer than that, and otherwise stays 0. Example: 6 images with getSeeImg()
                    // 3 give 3, while 3 images with getSeeImg() 3 give 0. Free, bought or own
                    // posts show all images.
                    if (info.getPrice() > 0 && !info.isBuyFlag() && info.getMember().getAid() != UserSession.getInstance().getAid()) {
                        if (info.getMediaList().size() > info.getSeeImg()) {
                            seeImg = info.getSeeImg();
                        }
                    } else {
                        seeImg = info.getMediaList().size();
                    }
                    // The visible count, not the list size, picks the right margin in
                    // setMediaMargins, where 2 or 4 gives 85dp.
                    setMediaMargins(info, (LinearLayout.LayoutParams) recyclerView.getLayoutParams(), seeImg );

                    PostGridShowAdapter postGridShowAdapter;
                    // A recycled row keeps its grid adapter, so only the first bind creates one.
                    // Later binds swap in the new items and count.
                    if (recyclerView.getAdapter() == null) {
                        postGridShowAdapter = new PostGridShowAdapter(context, imageBeans, seeImg, true);
                        recyclerView.setAdapter(postGridShowAdapter);
                    } else {
                        postGridShowAdapter = (PostGridShowAdapter) recyclerView.getAdapter();
                        postGridShowAdapter.updateItems(imageBeans, seeImg);
                    }
                    // The listener is set again on each bind, so the closure captures the current
                    // post instead of the one the row showed before.
                    postGridShowAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                        @Override
                        public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                            if (!isClickable(info)) {
                                return;

                            } else {
                                boolean change = false;
                                // This is the same paid test as for seeImg, but it also requires
                                // getSeeImg() above 0.
                                if (info.getPrice() > 0 && info.getSeeImg() > 0 && !info.isBuyFlag() && info.getMember().getAid() != UserSession.getInstance().getAid()) {
                                    change = true;
                                }

                                if (change) {
                                    ArrayList<MediaResource> mediaResources = new ArrayList<>();
                                    // When there are more images than may be seen, the gallery
                                    // gets only the first getSeeImg() items and opens only for
                                    // taps inside that range. Example: 6 images with getSeeImg() 2
                                    // open for positions 0 and 1, while taps on 2 to 5 do nothing.
                                    if (info.getMediaList().size() > info.getSeeImg()) {
                                        for (int index = 0; index < info.getSeeImg(); index++) {
                                            mediaResources.add(info.getMediaList().get(index));
                                        }
                                        if (position <= info.getSeeImg() - 1) {
                                            ActivityNavigator.startTouchGallery(context, mediaResources, position, TouchGalleryActivity.MODE_SHARE);
                                        }
                                    } else {
                                        // Otherwise the whole list opens at the tapped position.
                                        ActivityNavigator.startTouchGallery(context, info.getMediaList(), position, TouchGalleryActivity.MODE_SHARE);
                                    }
                                } else {
                                    ActivityNavigator.startTouchGallery(context, info.getMediaList(), position, TouchGalleryActivity.MODE_SHARE);

                                }
                            }
                        }
                    });
                }
            }
        } else {
            // With a null or empty media list, both image stubs are hidden here and
            // bindMediaByType hides the other two.
            if (singleViewStub.getVisibility() == View.VISIBLE) {
                singleViewStub.setVisibility(View.GONE);
            }
            if (recyclerViewStub.getVisibility() == View.VISIBLE) {
                recyclerViewStub.setVisibility(View.GONE);
            }

        }
    }

    /**
     * A first item of type 4 or 5 shows the video thumbnail, and type 3 shows the audio bar; each
     * hides the other stubs. Any other first type hides only the video and audio stubs and leaves
     * the image stubs as bindSingleMedia set them. Only the first item's type is read, and
     * bindPartial calls this without bindSingleMedia.
     */
    private void bindMediaByType(BaseViewHolder helper, final VirtualHomePostInfo info, ViewStub singleViewStub, ViewStub recyclerViewStub
            , final ViewStub rootViewStub, ViewStub audioViewStub) {
        if (info.getMediaList() != null && info.getMediaList().size() > 0) {
            final MediaResource res = info.getMediaList().get(0);
            if (res.getFileType() == 5 || res.getFileType() == 4) {
                if (audioViewStub.getVisibility() == View.VISIBLE) {
                    audioViewStub.setVisibility(View.GONE);
                }
                if (singleViewStub.getVisibility() == View.VISIBLE) {
                    singleViewStub.setVisibility(View.GONE);
                }
                if (recyclerViewStub.getVisibility() == View.VISIBLE) {
                    recyclerViewStub.setVisibility(View.GONE);
                }

                // Showing the stub inflates it on first use, and only after that can fl_root and
                // iv_video be found in the row.
                rootViewStub.setVisibility(View.VISIBLE);
                FrameLayout fl_root = helper.getView(R.id.fl_root);
                fl_root.setVisibility(View.VISIBLE);
                ImageView iv_video = helper.getView(R.id.iv_video);
                // The thumbnail always comes from the first item's image path, whichever file is
                // later played.
                ImageLoader.getInstance().loadImage(context, iv_video, UrlUtil.buildUrl(res.getFileImagePath(), AppConfig.BASE_URL));
                fl_root.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!isClickable(info)) {
                            return;
                        } else {
                            boolean change = false;
                            // For a paid post with getSeeMp4() above 0 that is not bought and not
                            // the current account's own, the first item's file plays. Otherwise
                            // the second item's file plays when there is one, else the first.
                            // Example: with two items, an unbought viewer plays item 0 and a buyer
                            // plays item 1.
                            if (info.getPrice() > 0 && info.getSeeMp4() > 0 && !info.isBuyFlag() && info.getMember().getAid() != UserSession.getInstance().getAid()) {
                                change = true;
                            }
                            if (change) {
                                String url = UrlUtil.buildUrl(res.getFilePath(), AppConfig.BASE_URL);
                                ActivityNavigator.openVideo(context, UrlUtil.buildUrl(url, AppConfig.BASE_URL),
                                        UrlUtil.buildUrl(res.getFileImagePath(), AppConfig.BASE_URL), info.getTitle());
                            } else {
                                String url = info.getMediaList().size() > 1 ? UrlUtil.buildUrl(info.getMediaList().get(1).getFilePath(), AppConfig.BASE_URL)
                                        : UrlUtil.buildUrl(res.getFilePath(), AppConfig.BASE_URL);
                                ActivityNavigator.openVideo(context, UrlUtil.buildUrl(url, AppConfig.BASE_URL),
                                        UrlUtil.buildUrl(res.getFileImagePath(), AppConfig.BASE_URL), info.getTitle());
                            }
                        }
                    }
                });
            } else if (res.getFileType() == 3) {
                if (rootViewStub.getVisibility() == View.VISIBLE) {
                    rootViewStub.setVisibility(View.GONE);
                }
                if (singleViewStub.getVisibility() == View.VISIBLE) {
                    singleViewStub.setVisibility(View.GONE);
                }
                if (recyclerViewStub.getVisibility() == View.VISIBLE) {
                    recyclerViewStub.setVisibility(View.GONE);
                }

                // Showing the stub inflates the audio layout, so progress and total can then be
                // found.
                audioViewStub.setVisibility(View.VISIBLE);


                SeekBar seekBar = helper.getView(R.id.progress);
                TextView total = helper.getView(R.id.total);
                // The cast applies to getFileTime() alone, so the value is taken as whole seconds
                // and multiplying by 1000 gives milliseconds. For example, 95 gives 95000 for
                // stringForTime.
                total.setText(CommonUtil.stringForTime((int) res.getFileTime() * 1000));

            } else {
                // For image types only the video and audio stubs are hidden here, because
                // bindSingleMedia owns the image stubs.
                if (rootViewStub.getVisibility() == View.VISIBLE) {
                    rootViewStub.setVisibility(View.GONE);
                }
                if (audioViewStub.getVisibility() == View.VISIBLE) {
                    audioViewStub.setVisibility(View.GONE);
                }
            }
        } else {
            // With no media, this hides the two stubs that bindSingleMedia does not handle.
            if (rootViewStub.getVisibility() == View.VISIBLE) {
                rootViewStub.setVisibility(View.GONE);
            }
            if (audioViewStub.getVisibility() == View.VISIBLE) {
                audioViewStub.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The title gets the TextPost appearance over its full length plus keyword highlighting, and
     * it is hidden when empty. The body may be cut for paid posts, then formatted by
     * TextFormatUtil, limited in lines and highlighted. tv_content_more is only changed when the
     * body is empty, and then it is hidden with the body.
     */
    private void bindTitleContent(final VirtualHomePostInfo info, TextView titleTxt, final TextView content, final TextView tv_content_more) {
        String title = info.getTitle();
        SpannableStringBuilder span = new SpannableStringBuilder();
        SpannableString titleSpan;
        if (!TextUtils.isEmpty(title)) {
            titleSpan = new SpannableString(title);
            titleSpan.setSpan(new TextAppearanceSpan(context, R.style.TextPost), 0, title.length(),
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            if (TextUtils.isEmpty(keyword)) {
                span.append(titleSpan);
            } else {
                titleSpan = highlightKeyword(titleSpan, title, keyword);
                span.append(titleSpan);
            }
        }

        // span stays empty when the title is empty, so the title view is hidden instead of showing
        // a blank line.
        if (TextUtils.isEmpty(span)) {
            titleTxt.setVisibility(View.GONE);
        } else {
            titleTxt.setVisibility(View.VISIBLE);
            titleTxt.setText(span);
        }

        String desc = info.getContent();
        if (!TextUtils.isEmpty(desc)) {
            content.setVisibility(View.VISIBLE);
            boolean change = false;

            // This is the same paid rule as for the media, with getSeeContent() as the number of
            // free characters.
            if (info.getPrice() > 0 && info.getSeeContent() > 0 && !info.isBuyFlag() && info.getMember().getAid() != UserSession.getInstance().getAid()) {
                change = true;
            }

            // paid posts only show the free part of the content
            String shownDesc = desc;
            if (change) {
                // The text is cut only when getSeeContent() is below length minus one. Example: a
                // 100-character body with 30 shows characters 0 to 29, while 99 or more shows all
                // 100.
                if (info.getSeeContent() < desc.length() - 1) {
                    shownDesc = desc.substring(0, info.getSeeContent());
                }
            }
            SpannableString contentspanString = new SpannableString(shownDesc);
            // The two TextFormatUtil passes run in this order on the cut text, and each returns
            // the span the next step uses.
            contentspanString = TextFormatUtil.formatForView(contentspanString, context, content);
            contentspanString = TextFormatUtil.formatText(contentspanString, context);
            // setMaxLines is posted to the view's queue, so it runs after this bind returns. Rows
            // with any media get 2 lines and text-only rows get 4.
            content.post(new Runnable() {
                public void run() {
                    int maxlines = ((info.getMediaList() != null && info.getMediaList().size() > 0) ? 2 : 4);
                    content.setMaxLines(maxlines);
                }
            });

            if (TextUtils.isEmpty(keyword)) {
                content.setText(contentspanString);
            } else {
                contentspanString = highlightKeyword(contentspanString, desc, keyword);
                content.setText(contentspanString);
            }

        } else {
            // For an empty body, both the body and its more label are hidden.
            content.setVisibility(View.GONE);
            tv_content_more.setVisibility(View.GONE);
        }


    }


    /**
     * GIFs (type 2) get the GIF badge and load their full URL. Other images load the
     * getThumbnailUrl URL and get the long-image badge when checkLongImage returns above 0. The
     * widget size comes from the image's stated size scaled into a box of screen width minus 102dp
     * by 200dp. Long images get a fixed 120dp by 200dp crop instead, and a size that cannot be
     * read gives a 200dp square.
     */
    private void bindSingleImage(final VirtualHomePostInfo info, final MyImageView imgShow, final ImageView iv_gif) {
        boolean isGif = false;
        imgShow.setScaleType(ImageView.ScaleType.CENTER_CROP);
        final List<MediaResource> mediaList = info.getMediaList();
        boolean isLongImg = false;
        if (mediaList.get(0).getFileType() == 2) {
            isGif = true;
            iv_gif.setImageResource(R.drawable.icon_image_gif);
            iv_gif.setVisibility(View.VISIBLE);
        } else {
            iv_gif.setVisibility(View.GONE);
            String imageSize = mediaList.get(0).getImageSize();//"632,572"
            if (StringUtil.isNotEmpty(imageSize)) {

                String[] sArray = imageSize.split(",");
                // Only a two-part size is checked for length. Other shapes skip the badge and
                // leave sizing to the try block below.
                if (sArray.length == 2) {

                    int imageWidth = Integer.valueOf(sArray[0]);
                    int imageHeight = Integer.valueOf(sArray[1]);

                    if (ImageScaleUtils.checkLongImage(context, imageWidth, imageHeight) > 0) {
                        iv_gif.setVisibility(View.VISIBLE);
                        iv_gif.setImageResource(R.drawable.icon_image_long);
                        isLongImg = true;
                    } else {
                        iv_gif.setVisibility(View.GONE);
                    }
                }
            }

        }


        String imgUrl = UrlUtil.buildUrl(mediaList.get(0).getFilePath(), AppConfig.BASE_URL);

        // The row may be recycled, so the pending Glide load on imgShow is cleared and its stored
        // size reset to 0 before a new size is set.
        Glide.clear(imgShow);
        imgShow.setRealMovieWidth(0);
        imgShow.setRealMovieHeight(0);

        int IMAGE_HEIGHT = DimenUtil.dip2px(context, 200);
        int CROP_WIDTH = DimenUtil.dip2px(context, 120);
        // This is the width the image may use: the screen width less 102dp.
        final int imgCardWidth = KeyboardUtil.getScreenWidth(context) - DimenUtil.dip2px(context, 102);

        if (!isGif) {
            imgUrl = UrlUtil.getThumbnailUrl(imgUrl);
        }
        // Any failure while reading the size, such as a null or one-part imageSize, lands in the
        // catch and gives a 200dp square.
        try {
            String imageSize = mediaList.get(0).getImageSize();
            float pic_width = 1 * Integer.parseInt(imageSize.split(",")[0]);
            float pic_height = 1 * Integer.parseInt(imageSize.split(",")[1]);

            // getScale fits the stated width and height into imgCardWidth by IMAGE_HEIGHT. The
            // same factor multiplies both sides, so the aspect ratio is kept.
            float imageScale = ImageScaleUtils.getScale(imgCardWidth, IMAGE_HEIGHT, (int) pic_width,
                    (int) pic_height);
            // Long images ignore the scale and get the fixed crop box.
            if (isLongImg) {
                imgShow.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imgShow.setRealMovieWidth(CROP_WIDTH);
                imgShow.setRealMovieHeight(IMAGE_HEIGHT);

            } else {
                imgShow.setRealMovieWidth((int) (imageScale * pic_width));
                imgShow.setRealMovieHeight((int) (imageScale * pic_height));
            }
        } catch (Exception e) {
            imgShow.setRealMovieWidth(DimenUtil.dip2px(context, 200));
            imgShow.setRealMovieHeight(DimenUtil.dip2px(context, 200));

        }


        // requestLayout runs after the size is set, and the load passes getWidgetWidth and
        // getWidgetHeight as the target size.
        imgShow.requestLayout();
        ImageLoader.getInstance().loadImage(context, imgShow, imgUrl,
                imgShow.getWidgetWidth(), imgShow.getWidgetHeight());
        imgShow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isClickable(info)) {
                    return;

                } else {

                    // Type 5 opens MediaPlayerActivity with the file URL in the "url" extra. Any
                    // other type opens the gallery on the first item.
                    if (mediaList.get(0).getFileType() == 5) {
                        Intent intent = new Intent(context, MediaPlayerActivity.class);
                        intent.putExtra("url", UrlUtil.buildUrl(mediaList.get(0).getFilePath(), AppConfig.BASE_URL));
                        context.startActivity(intent);
                    } else {
                        ActivityNavigator.startTouchGallery(context, info.getMediaList(), 0, TouchGalleryActivity.MODE_SHARE);

                    }
                }
            }
        });

    }

    /**
     * An empty payload list means a full rebind through onBindViewHolder(helper, position).
     * Otherwise only the first payload is read, as a Bundle whose "newPost" entry carries the
     * updated post. It rebinds text, counts, video or audio, date, follow, footer and source, but
     * does not call bindSingleMedia, so image views keep their earlier content.
     */
    public void bindPartial(BaseViewHolder helper, int position, List<Object> partials) {
        // context must be set before either path runs, since every bind helper reads it.
        context = helper.itemView.getContext();
        if (partials.isEmpty()) {
            onBindViewHolder(helper, position);
        } else {
            // The first payload must be a Bundle for this cast to succeed. A missing "newPost"
            // returns without changing the row.
            Bundle object = (Bundle) partials.get(0);
            VirtualHomePostInfo info = (VirtualHomePostInfo) object.getSerializable("newPost");
            if (info == null) {
                return;
            }
            //------------------------------root
            ViewStub singleViewStub = helper.getView(R.id.singleViewStub);
            ViewStub recyclerViewStub = helper.getView(R.id.recyclerViewStub);
            TextView timeTv = helper.getView(R.id.timeTv);
            ViewStub rootViewStub = helper.getView(R.id.rootViewStub);
            ViewStub audioViewStub = helper.getView(R.id.audioViewStub);

            //content
            TextView titleTxt = helper.getView(R.id.titleTxt);
            TextView content = helper.getView(R.id.tv_content);
            TextView tv_content_more = helper.getView(R.id.tv_content_more);
            //bottom
            LinearLayout ll_pc_root = helper.getView(R.id.ll_pc_root);
            TextView duiTxt = helper.getView(R.id.duiTxt);
            TextView heartTxt = helper.getView(R.id.heartTxt);
            TextView commentTxt = helper.getView(R.id.commentTxt);
            ImageView duiImg = helper.getView(R.id.duiImg);
            ImageView heartImg = helper.getView(R.id.heartImg);
            TextView followTxt = helper.getView(R.id.followTxt);
            TextView fromTxt = helper.getView(R.id.fromTxt);
            bindTitleContent(info, titleTxt, content,
                    tv_content_more);
            bindActionCounts(info, duiTxt, heartTxt, commentTxt, duiImg, heartImg);
            bindMediaByType(helper, info, singleViewStub, recyclerViewStub, rootViewStub, audioViewStub);

            if (showDate) {
                // The first row always shows its date: the fixed same-day label when getDayGap is
                // 0, and otherwise month and day.
                if (position == 0) {
                    timeTv.setVisibility(View.VISIBLE);
                    int gap = DateUtil.getDayGap(info.getCtime());
                    if (gap == 0) {
                        timeTv.setText("今天");
                    } else {
                        timeTv.setText(DateUtil.format(info.getCtime(), "MM·dd"));
                    }
                } else {
                    // Other rows show the date only when the item at position - 1 in mData falls
                    // on a different day.
                    boolean isSame = DateUtil.isSameDay(((VirtualHomePostInfo) mData.get(position - 1)).getCtime(), info.getCtime());
                    if (isSame) {
                        timeTv.setVisibility(View.GONE);
                    } else {
                        timeTv.setVisibility(View.VISIBLE);
                        timeTv.setText(DateUtil.format(info.getCtime(), "MM·dd"));
                    }
                }
            } else {
                timeTv.setVisibility(View.GONE);
            }

            // Follow is hidden when it is turned off or the author is the current session account.
            // A null member falls through to showing it.
            if (!showFollow || (info.getMember() != null
                    && info.getMember().getAid() == UserSession.getInstance().getAid())) {
                followTxt.setVisibility(View.GONE);
            } else {
                // A follow flag of 1 gets the followed label, pressed background and grey text.
                // Any other value gets the other label on the normal background in black.
                followTxt.setText(info.getFollowFlag() == 1 ? "已关注" : "关注");
                followTxt.setBackgroundResource(info.getFollowFlag() == 1 ? R.drawable.bg_txt_post_follow_pressed : R.drawable.bg_txt_post_follow_normal);
                followTxt.setTextColor(ContextCompat.getColor(context, info.getFollowFlag() == 1 ? R.color.public_txt_color_b5b5b5 : R.color.black));
                followTxt.setVisibility(View.VISIBLE);
            }
            // Without a footer, the body gets 5dp top, 10dp bottom and 10dp side margins.
            if (!showFooter) {
                ll_pc_root.setVisibility(View.GONE);

                LinearLayout.LayoutParams layoutParams = ((LinearLayout.LayoutParams) content.getLayoutParams());
                layoutParams.topMargin = DimenUtil.dip2px(context, 5);
                layoutParams.bottomMargin = DimenUtil.dip2px(context, 10);
                layoutParams.leftMargin = DimenUtil.dip2px(context, 10);
                layoutParams.rightMargin = DimenUtil.dip2px(context, 10);

            } else {
                ll_pc_root.setVisibility(View.VISIBLE);
            }

            //来源
            if (showSource) {
                fromTxt.setVisibility(View.VISIBLE);

                // The source line is the prefix followed by each home's getNameAddSuffix joined
                // with commas, because the last comma is cut. Example: homes A and B give the
                // prefix then "A,B". A null or empty list hides the line.
                ArrayList<VirtualHomeInfo> fromList = info.getHomeList();
                if (fromList != null && fromList.size() > 0) {
                    String name = "发布于：";
                    for (VirtualHomeInfo fromInfo : fromList) {
                        name += fromInfo.getNameAddSuffix() + ",";
                    }
                    name = name.length() > 0 ? name.substring(0, name.length() - 1) : name;
                    fromTxt.setText(name);
                } else {
                    fromTxt.setVisibility(View.GONE);
                }
            } else {
                fromTxt.setVisibility(View.GONE);
            }

            TextView nameTxt = helper.getView(R.id.tv_username);
            // hideSourceViews runs last in both bind paths and hides the same two views.
            hideSourceViews(info, helper, nameTxt, titleTxt, content);
        }
    }

    /**
     * Runs the base recordView first. Then it sets the header spacer, date, click listeners,
     * author, title and body, media, counts, footer, follow and source, and finally calls
     * hideSourceViews.
     */
    @Override
    protected void recordView(final BaseViewHolder helper, final VirtualHomePostInfo info) {
        super.recordView(helper, info);
        // This is the row's index in mData: the layout position minus the header rows. It picks
        // the header spacer and the previous item for the date.
        final int mPosition = helper.getLayoutPosition() - this.getHeaderLayoutCount();
        //---------------------------------header
        View headerView = helper.getView(R.id.headerView);
        //---------------------------------root
        //header
        CircularLogoImage logoIv = helper.getView(R.id.user_head);
        ImageView genderImg = helper.getView(R.id.genderImg);
        TextView timeTv = helper.getView(R.id.timeTv);
        TextView nameTxt = helper.getView(R.id.tv_username);

        TextView title = helper.getView(R.id.titleTxt);
        //contentBox
        TextView tv_postTitle = helper.getView(R.id.tv_content);
        final TextView tv_content_more = helper.getView(R.id.tv_content_more);

        ViewStub singleViewStub = helper.getView(R.id.singleViewStub);
        ViewStub recyclerViewStub = helper.getView(R.id.recyclerViewStub);
        ViewStub rootViewStub = helper.getView(R.id.rootViewStub);
        ViewStub audioViewStub = helper.getView(R.id.audioViewStub);
        //-----footer
        //日期
        TextView tv_create_time = helper.getView(R.id.tv_create_time);
        LinearLayout ll_pc_root = helper.getView(R.id.ll_pc_root);
        RelativeLayout duiLl = helper.getView(R.id.duiLl);
        RelativeLayout heartLl = helper.getView(R.id.heartLl);
        RelativeLayout commentLl = helper.getView(R.id.commentLl);
        TextView duiTxt = helper.getView(R.id.duiTxt);
        TextView heartTxt = helper.getView(R.id.heartTxt);
        TextView commentTxt = helper.getView(R.id.commentTxt);
        ImageView duiImg = helper.getView(R.id.duiImg);
        ImageView heartImg = helper.getView(R.id.heartImg);
        TextView followTxt = helper.getView(R.id.followTxt);
        TextView fromTxt = helper.getView(R.id.fromTxt);
        // Only the first data row shows the spacer, using displayType as its pixel height when it
        // is above 0. Other rows hide it.
        if (mPosition == 0) {
            if (displayType > 0) {
                headerView.getLayoutParams().height = displayType;
                headerView.setVisibility(View.VISIBLE);
            }
        } else {
            headerView.setVisibility(View.GONE);
        }

        // Same date rules as bindPartial, but the previous item is found through mPosition.
        if (showDate) {
            if (mPosition == 0) {
                timeTv.setVisibility(View.VISIBLE);
                int gap = DateUtil.getDayGap(info.getCtime());
                if (gap == 0) {
                    timeTv.setText("今天");
                } else {
                    timeTv.setText(DateUtil.format(info.getCtime(), "MM·dd"));
                }
            } else {
                boolean isSame = DateUtil.isSameDay(((VirtualHomePostInfo) mData.get(mPosition - 1)).getCtime(), info.getCtime());
                if (isSame) {
                    timeTv.setVisibility(View.GONE);
                } else {
                    timeTv.setVisibility(View.VISIBLE);
                    timeTv.setText(DateUtil.format(info.getCtime(), "MM·dd"));
                }
            }
        } else {
            timeTv.setVisibility(View.GONE);
        }
        //内容
        if (info != null) {

            //个人头像被点击
            logoIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each click reports an action code and the data index worked out at click
                    // time, so the index stays right if rows move after binding. The codes are 0
                    // avatar, 1 follow, 2 save, 3 like and 4 comment.
                    if (listener != null) {
                        listener.onItemAction(0, helper.getLayoutPosition() - PostMapBottomAdapter.this.getHeaderLayoutCount());
                    }
                }
            });

            //关注被点击
            followTxt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemAction(1, helper.getLayoutPosition() - PostMapBottomAdapter.this.getHeaderLayoutCount());
                    }
                }
            });

            //收藏被点击
            duiLl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemAction(2, helper.getLayoutPosition() - PostMapBottomAdapter.this.getHeaderLayoutCount());
                    }
                }
            });
            //心被点击
            heartLl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemAction(3, helper.getLayoutPosition() - PostMapBottomAdapter.this.getHeaderLayoutCount());
                    }
                }
            });

            //评论被点击
            commentLl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemAction(4, helper.getLayoutPosition() - PostMapBottomAdapter.this.getHeaderLayoutCount());
                    }
                }
            });

            VirtualHomeMember user = info.getMember();

            bindTitleContent(info, title, tv_postTitle,
                    tv_content_more);

            // Rows without a creation time get empty text, so a recycled row does not keep another
            // post's time.
            if (info.getCtime() > 0) {
                tv_create_time.setText(DateUtil.formatPostTime(info.getCtime()));
            } else {
                tv_create_time.setText("");
            }

            // The neutral gender icon is the default. It stays when the member is null or its
            // gender is neither 1 nor 2.
            int resId = R.drawable.icon_public_gender_boy_or_girl;
            if (user != null) {
                if (TextUtils.isEmpty(keyword)) {
                    nameTxt.setText(user.getName());
                } else {
                    // With a keyword, the name is built by highlightColor in the
                    // public_txt_color_222222 color instead of red.
                    SpannableString spanString = highlightColor(ContextCompat.getColor(context, R.color.public_txt_color_222222), user.getName(), keyword);
                    nameTxt.setText(spanString);
                }
                // logo style depends on the member's title and follow state
                if (useAllComment) {
                    // useAllComment forces style 4. Otherwise the checks run in order: title "1"
                    // gives 0, title "3" gives 1, a member follow flag of 2 gives 2, and anything
                    // else gives 3.
                    logoIv.setLogo(context, UrlUtil.buildUrl(user.getLogo(), AppConfig.BASE_URL),
                            4);
                } else {
                    if ("1".equals(user.getTitle())) {
                        logoIv.setLogo(context, UrlUtil.buildUrl(user.getLogo(), AppConfig.BASE_URL),
                                0);
                    } else if ("3".equals(user.getTitle())) {
                        logoIv.setLogo(context, UrlUtil.buildUrl(user.getLogo(), AppConfig.BASE_URL),
                                1);
                    } else if (user.getFollowFlag() == 2) {
                        logoIv.setLogo(context, UrlUtil.buildUrl(user.getLogo(), AppConfig.BASE_URL),
                                2);
                    } else {

                        logoIv.setLogo(context, UrlUtil.buildUrl(user.getLogo(), AppConfig.BASE_URL),
                                3);
                    }
                }


                if (user.getGender() == 1) {
                    resId = R.drawable.icon_public_gender_boy;
                } else if (user.getGender() == 2) {
                    resId = R.drawable.icon_public_gender_girl;
                }
            }
            genderImg.setImageResource(resId);

            // bindSingleMedia runs first. For types 1 and 2 it hides rootViewStub, and bindMediaByType
            // then hides the audio stub. For video and audio types, bindMediaByType hides both
            // image stubs.
            bindSingleMedia(helper, info, singleViewStub, recyclerViewStub, rootViewStub);
            bindMediaByType(helper, info, singleViewStub, recyclerViewStub, rootViewStub, audioViewStub);
            bindActionCounts(info, duiTxt, heartTxt, commentTxt, duiImg, heartImg);

            if (showFooter) {
                ll_pc_root.setVisibility(View.VISIBLE);
            } else {
                // These are the same compact margins as in bindPartial: 5dp top and 10dp bottom
                // and sides.
                LinearLayout.LayoutParams layoutParams = ((LinearLayout.LayoutParams) tv_postTitle
                        .getLayoutParams());
                layoutParams.topMargin = DimenUtil.dip2px(context, 5);
                layoutParams.bottomMargin = DimenUtil.dip2px(context, 10);
                layoutParams.leftMargin = DimenUtil.dip2px(context, 10);
                layoutParams.rightMargin = DimenUtil.dip2px(context, 10);
                ll_pc_root.setVisibility(View.GONE);
            }

            // Same follow rules as bindPartial, and a null member also shows the button here.
            if (!showFollow) {
                followTxt.setVisibility(View.GONE);
            } else if (user != null && user.getAid() == UserSession.getInstance().getAid()) {
                followTxt.setVisibility(View.GONE);
            } else {
                followTxt.setText(info.getFollowFlag() == 1 ? "已关注" : "关注");
                followTxt.setBackgroundResource(info.getFollowFlag() == 1 ? R.drawable.bg_txt_post_follow_pressed : R.drawable.bg_txt_post_follow_normal);
                followTxt.setTextColor(ContextCompat.getColor(context, info.getFollowFlag() == 1 ? R.color.public_txt_color_b5b5b5 : R.color.black));
                followTxt.setVisibility(View.VISIBLE);
            }

            //来源
            if (showSource) {
                fromTxt.setVisibility(View.VISIBLE);

                ArrayList<VirtualHomeInfo> fromList = info.getHomeList();
                if (fromList != null && fromList.size() > 0) {
                    String name = "发布于：";
                    for (VirtualHomeInfo fromInfo : fromList) {
                        name += fromInfo.getNameAddSuffix() + ",";
                    }
                    name = name.length() > 0 ? name.substring(0, name.length() - 1) : name;
                    fromTxt.setText(name);
                } else {
                    fromTxt.setVisibility(View.GONE);
                }
            } else {
                fromTxt.setVisibility(View.GONE);
            }

        }

        // Hides the two source views on every full bind.
        hideSourceViews(info, helper, nameTxt, title, tv_postTitle);


    }


    /**
     * Sets the grid's margins from the count passed in, which bindSingleMedia supplies as seeImg.
     * A count of 2 or 4 gives 5dp left, 10dp top and 85dp right. Any other count, 0 included,
     * gives 55dp right, and the bottom stays 0.
     */
    protected void setMediaMargins(VirtualHomePostInfo info, LinearLayout.LayoutParams lp, int playTime) {

        if (playTime == 2 || playTime == 4) {
            lp.setMargins(DimenUtil.dip2px(context, 5), DimenUtil.dip2px(context, 10), DimenUtil.dip2px(context, 85), 0);

        } else {
            lp.setMargins(DimenUtil.dip2px(context, 5), DimenUtil.dip2px(context, 10), DimenUtil.dip2px(context, 55), 0);
        }
    }

    /**
     * Sets the save and like icons from their flags and writes the three counts through
     * formatCount. Zero counts are written as "0" directly, and useAllComment picks which comment
     * count is used.
     */
    public void bindActionCounts(VirtualHomePostInfo info, TextView duiTxt, TextView heartTxt, TextView commentTxt, ImageView duiImg, ImageView heartImg) {
        duiImg.setImageResource(info.isSaveFlag() ? R.drawable.ic_collect_pressed : R.drawable.ic_collect_normal);
        heartImg.setImageResource(info.isLikeFlag() ? R.drawable.ic_heart_pressed : R.drawable.ic_heart_normal);
        if (info.getSaveCount() == 0) {
            duiTxt.setText("0");
        } else {
            duiTxt.setText(formatCount(info.getSaveCount()));
        }

        if (info.getLikeCount() == 0) {
            heartTxt.setText("0");
        } else {
            heartTxt.setText(formatCount(info.getLikeCount()));
        }

        int commentsCount = 0;
        if (useAllComment) {
            commentsCount = info.getAllCommentCount();
        } else {
            commentsCount = info.getCommentsNum();
        }
        if (commentsCount == 0) {
            commentTxt.setText("0");
        } else {
            commentTxt.setText(formatCount(commentsCount));
        }

    }


    /**
     * Hides best_im_come_from and post_im_view when the layout has them. The null checks let
     * layouts without those views pass, since BaseViewHolder.getView returns null for an id it
     * cannot find.
     */
    protected void hideSourceViews(VirtualHomePostInfo info, BaseViewHolder helper, View... sub) {

        View bestImComeFrom = helper.getView(R.id.best_im_come_from);
        if (bestImComeFrom != null) {
            bestImComeFrom.setVisibility(View.GONE);
        }
        View postImView = helper.getView(R.id.post_im_view);
        if (postImView != null) {
            postImView.setVisibility(View.GONE);
        }
    }

    @Override
    public void setCompact(boolean enabled) {
        this.lockEnabled = enabled;
    }

    /**
     * A count whose string is longer than five characters, 100000 and up, is shown in units of ten
     * thousand with two decimals, the unit character and "+". Example: 123456 becomes 12.3456,
     * then "12.35" plus the suffix, while 99999 stays "99999". A minus sign counts toward the
     * length.
     */
    public String formatCount(int count) {
        String countStr = String.valueOf(count);
        if (String.valueOf(count).length() > 5) {
            DecimalFormat df = new DecimalFormat("###.00");
            countStr = df.format(count * Math.pow(10, -4)) + "万" + "+";
        }

        return countStr;
    }


    /**
     * Every data item must be a VirtualHomePostInfo, because the cast throws otherwise.
     */
    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        recordView(helper, (VirtualHomePostInfo) item);
    }

    /**
     * Every payload bind, including an empty payload list, goes through bindPartial, which does a
     * full bind for the empty case.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List partial) {
        bindPartial((BaseViewHolder) holder, position, partial);
    }


    /**
     * Passes layout id 0 and no data to the base adapter.
     */
    protected PostMapBottomAdapter() {
        super(0, null);
    }


}
