/*
 * Renders a compact post preview. setData shows the post's title, or else its content text, and
 * only when both are empty binds the media list into one of four stub-inflated areas.
 * bindPhotoGrid handles image lists, choosing a single large image sized by loadSingleImage or a
 * two- or three-column grid. bindMediaType shows the video cover box or the audio bar depending on
 * the first item's file type. For priced posts that the viewer neither bought nor authored, only
 * the first getSeeImg images are treated as viewable by the grid and opened in the gallery. The
 * four area fields are inflated once and kept across setData calls, so every bind first hides them
 * and then shows the one that applies.
 */
package com.valleren.zq.view;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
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
import com.shuyu.gsyvideoplayer.utils.CommonUtil;
import com.valleren.core.config.AppConfig;
import com.valleren.core.model.MediaResource;
import com.valleren.core.widget.account.UserSession;
import com.valleren.plugin.widget.view.selectphoto.entity.ImageBean;
import com.valleren.plugin.widget.view.selectphoto.view.MyImageView;
import com.valleren.util.DateUtil;
import com.valleren.util.DeviceUtil;
import com.valleren.util.DimenUtil;
import com.valleren.util.ImageLoader;
import com.valleren.util.ScreenUtil;
import com.valleren.util.StringUtil;
import com.valleren.util.UrlUtil;
import com.valleren.zq.R;
import com.valleren.zq.activity.MediaPlayerActivity;
import com.valleren.zq.activity.TouchGalleryActivity;
import com.valleren.zq.adapter.PostGridShowAdapter;
import com.valleren.zq.model.VirtualHomePostInfo;
import com.valleren.zq.api.ActivityNavigator;

import java.util.ArrayList;
import java.util.List;

public class CusMiniPostInfoView extends RelativeLayout {

    /**
     * Area holding the multi-image grid. Like singleView, rootView and audioView, it starts null,
     * is inflated from its ViewStub on the first setData with a non-null post, and is then reused.
     */
    private View recyclerView;

    private View singleView;

    private View rootView;

    /**
     * Area shown when the first media item has file type 3; bindMediaType sets its total-duration
     * label.
     */
    private View audioView;

    public CusMiniPostInfoView(Context context) {
        super(context);
        inflateLayout();
    }

    public CusMiniPostInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateLayout();
    }

    public CusMiniPostInfoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflateLayout();
    }

    /**
     * Every constructor inflates the same layout with this view as parent, so the stubs and ids
     * looked up later are children of this view.
     */
    private void inflateLayout() {
        LayoutInflater.from(getContext()).inflate(R.layout.cus_list_heart_point_active, this);
    }

    /**
     * Returns at once for first-item file types 5 and 3, leaving those to bindMediaType. Otherwise
     * one item selects the single-image area and two or more select the grid, always hiding the
     * video area. An empty or null list hides both image areas.
     */
    private void bindPhotoGrid(final VirtualHomePostInfo post, View singleView, View recyclerView, View rootview) {
        if (post.getMediaList() != null && post.getMediaList().size() > 0) {
            MediaResource mediaResource = post.getMediaList().get(0);
            if (mediaResource.getFileType() == 5 || mediaResource.getFileType() == 3) {
                return;
            }

            if (post.getMediaList().size() == 1) {
                //一张大图
                if (rootview.getVisibility() == View.VISIBLE) {
                    rootview.setVisibility(View.GONE);
                }

                singleView.setVisibility(View.VISIBLE);
                // The badge view starts hidden here; loadSingleImage shows it again for a gif or a
                // long image.
                ImageView smallImageView = findViewById(R.id.iv_gif);
                MyImageView myImageView = findViewById(R.id.child_image);
                smallImageView.setVisibility(View.GONE);

                loadSingleImage(post, myImageView, smallImageView);

                if (recyclerView.getVisibility() == View.VISIBLE) {
                    recyclerView.setVisibility(View.GONE);
                }
            } else {
                //多张图片
                if (rootview.getVisibility() == View.VISIBLE) {
                    rootview.setVisibility(View.GONE);
                }

                recyclerView.setVisibility(View.VISIBLE);
                RecyclerView gridView = findViewById(R.id.recyclerView);

                if (singleView.getVisibility() == View.VISIBLE) {
                    singleView.setVisibility(View.GONE);
                }

                // Each item's imageSize is read as "width,height". For example "800,600" gives 800
                // by 600, while an empty value or one without a comma falls back to 500 by 500.
                List<ImageBean> imgList = new ArrayList<>();
                for (MediaResource mediaResource1 : post.getMediaList()) {
                    ImageBean imageBean = new ImageBean(UrlUtil.getFullUrl(mediaResource1.getFilePath(), AppConfig.FILE_HOST));
                    if (!TextUtils.isEmpty(mediaResource1.getImageSize())) {
                        String[] temp = mediaResource1.getImageSize().split(",");
                        if (temp.length > 1) {
                            imageBean.setRealWidth(Integer.parseInt(temp[0]));
                            imageBean.setRealHeight(Integer.parseInt(temp[1]));
                        } else {
                            imageBean.setRealWidth(500);
                            imageBean.setRealHeight(500);
                        }
                    } else {
                        imageBean.setRealWidth(500);
                        imageBean.setRealHeight(500);
                    }
                    imgList.add(imageBean);
                }
                gridView.setHasFixedSize(true);
                RecyclerView.LayoutManager layoutManager;
                // Two or four images get 2 columns, forming one row or a 2 by 2 square; every
                // other count uses 3 columns.
                if (post.getMediaList().size() == 2 || post.getMediaList().size() == 4) {
                    //2列
                    layoutManager = new GridLayoutManager(getContext(), 2);
                } else {
                    layoutManager = new GridLayoutManager(getContext(), 3);
                }

                gridView.setLayoutManager(layoutManager);
                // seeImg is the count the adapter treats as viewable. For a priced post that is
                // not bought and not the viewer's own, it is getSeeImg when the list is longer
                // than that, else it stays 0. For example, 6 images with getSeeImg 2 give 2, but 2
                // images with getSeeImg 3 give 0. Any other post makes every image viewable.
                int seeImg = 0;
                if (post.getPrice() > 0.0D && !post.isBuyFlag()
                    && post.getMember().getAid() != UserSession.getInstance().getAid()) {
                    if (post.getMediaList().size() > post.getSeeImg()) {
                        seeImg = post.getSeeImg();
                    }
                } else {
                    seeImg = post.getMediaList().size();
                }

                // The cast requires the grid's parent to be a LinearLayout. A seeImg of 2 or 4
                // uses a 140dp right margin, any other value 160dp, both with 5dp left and 10dp
                // top.
                LinearLayout.LayoutParams lp =
                    (LinearLayout.LayoutParams) gridView.getLayoutParams();
                if (seeImg == 2 || seeImg == 4) {
                    lp.setMargins(DimenUtil.dip2px(getContext(), 5.0f), DimenUtil.dip2px(getContext(), 10.0f),
                        DimenUtil.dip2px(getContext(), 140.0f), 0);
                } else {
                    lp.setMargins(DimenUtil.dip2px(getContext(), 5.0f), DimenUtil.dip2px(getContext(), 10.0f),
                        DimenUtil.dip2px(getContext(), 160.0f), 0);
                }

                PostGridShowAdapter imageAdapter;
                // When an adapter is already attached from an earlier setData, updateItems swaps
                // in the new list and count instead of building another adapter.
                if (gridView.getAdapter() == null) {
                    imageAdapter = new PostGridShowAdapter(getContext(), imgList, seeImg, true);
                    gridView.setAdapter(imageAdapter);
                }else{
                    imageAdapter = (PostGridShowAdapter) gridView.getAdapter();
                    imageAdapter.updateItems(imgList,seeImg);
                }

                // The click listener is set again on each bind so it captures the current post.
                imageAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(BaseQuickAdapter baseQuickAdapter, View view,
                        int i) {
                        // hidePhoto repeats the priced-post test and also needs getSeeImg above 0.
                        // With 6 images and getSeeImg 2, the gallery receives only items 0 and 1,
                        // and taps on index 2 or later open nothing. When the list is not longer
                        // than getSeeImg, the full list opens at the tapped index.
                        boolean hidePhoto = post.getPrice() > 0.0D
                            && post.getSeeImg() > 0 && !post.isBuyFlag()
                            && post.getMember().getAid() != UserSession.getInstance().getAid();
                        if (hidePhoto) {
                            List<MediaResource> mediaResources = new ArrayList<>();
                            if (post.getMediaList().size() > post.getSeeImg()) {
                                for (int index = 0; index < post.getSeeImg(); index++) {
                                    mediaResources.add(post.getMediaList().get(index));
                                }

                                if (i <= post.getSeeImg() - 1) {//只能查看免费图片
                                    ActivityNavigator.startTouchGallery(getContext(), mediaResources, i,
                                        TouchGalleryActivity.MODE_SHARE);
                                }
                            } else {
                                ActivityNavigator.startTouchGallery(getContext(), post.getMediaList(), i,
                                    TouchGalleryActivity.MODE_SHARE);
                            }
                        } else {
                            ActivityNavigator.startTouchGallery(getContext(), post.getMediaList(), i,
                                TouchGalleryActivity.MODE_SHARE);
                        }
                    }
                });
            }
        } else {
            if (singleView.getVisibility() == View.VISIBLE) {
                singleView.setVisibility(View.GONE);
            }
            if (recyclerView.getVisibility() == View.VISIBLE) {
                recyclerView.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Chooses the area from the first item's file type. Types 5 or 4 show the video cover box with
     * its duration, and type 3 shows the audio area. Any other type, or an empty list, hides the
     * video and audio areas and leaves the image areas as bindPhotoGrid set them.
     */
    private void bindMediaType(final VirtualHomePostInfo post, View singleView, View recyclerView, View rootview, View voiceView) {
        if (post.getMediaList() != null && post.getMediaList().size() > 0) {
            final MediaResource mediaResource = post.getMediaList().get(0);
            if (mediaResource.getFileType() == 5 || mediaResource.getFileType() == 4) {
                if (voiceView.getVisibility() == View.VISIBLE) {
                    voiceView.setVisibility(View.GONE);
                }
                if (singleView.getVisibility() == View.VISIBLE) {
                    singleView.setVisibility(View.GONE);
                }
                if (recyclerView.getVisibility() == View.VISIBLE) {
                    recyclerView.setVisibility(View.GONE);
                }

                rootview.setVisibility(View.VISIBLE);

                FrameLayout videoImgBox = findViewById(R.id.fl_root);
                videoImgBox.setVisibility(VISIBLE);
                TextView durationText = findViewById(R.id.file_time);
                durationText.setVisibility(View.VISIBLE);//默认显示时长
                long fileTime = mediaResource.getFileTime();
                // fileTime is split as seconds: 125 gives minute 2 and second 5, each passed
                // through DateUtil.formatTwoDigits and joined with a colon. Zero or a negative
                // value hides the label.
                if (fileTime <= 0) {
                    durationText.setVisibility(View.GONE);
                } else {
                    int fileTimeInt = (int) fileTime;
                    int minute = fileTimeInt / 60;
                    int second = fileTimeInt % 60;
                    durationText.setText(
                        DateUtil.formatTwoDigits(minute) + ":" + DateUtil.formatTwoDigits(second));
                }
                ImageView videoImg = findViewById(R.id.iv_video);
                ImageLoader.getInstance()
                    .load(getContext(), videoImg, UrlUtil.getFullUrl(mediaResource.getFileImagePath(), AppConfig.FILE_HOST));
                videoImgBox.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // hideVideo uses the same priced, not bought, not own test plus getSeeMp4
                        // above 0. In that case the first item's path is opened. Otherwise the
                        // second item's path is opened when the list holds more than one item,
                        // else the first's. Both cases pass the first item's cover image and the
                        // post title.
                        boolean hideVideo = post.getPrice() > 0.0D
                            && post.getSeeMp4() > 0.0D && !post.isBuyFlag()
                            && post.getMember().getAid() != UserSession.getInstance().getAid();
                        if (hideVideo) {
                            String videoUrl = UrlUtil.getFullUrl(mediaResource.getFilePath(),
                                AppConfig.FILE_HOST);
                            ActivityNavigator.openVideo(getContext(),
                                UrlUtil.getFullUrl(videoUrl, AppConfig.FILE_HOST),
                                UrlUtil.getFullUrl(mediaResource.getFileImagePath(), AppConfig.FILE_HOST),
                                post.getTitle());
                        } else {
                            String videoUrl = "";
                            if (post.getMediaList().size() > 1) {
                                videoUrl = UrlUtil.getFullUrl(post.getMediaList().get(1).getFilePath(),
                                    AppConfig.FILE_HOST);
                            } else {
                                videoUrl = UrlUtil.getFullUrl(mediaResource.getFilePath(), AppConfig.FILE_HOST);
                            }
                            ActivityNavigator.openVideo(getContext(),
                                UrlUtil.getFullUrl(videoUrl, AppConfig.FILE_HOST),
                                UrlUtil.getFullUrl(mediaResource.getFileImagePath(), AppConfig.FILE_HOST),
                                post.getTitle());
                        }
                    }
                });
            } else if (mediaResource.getFileType() == 3) {
                if (rootview.getVisibility() == View.VISIBLE) {
                    rootview.setVisibility(View.GONE);
                }
                if (singleView.getVisibility() == View.VISIBLE) {
                    singleView.setVisibility(View.GONE);
                }
                if (recyclerView.getVisibility() == View.VISIBLE) {
                    recyclerView.setVisibility(View.GONE);
                }

                voiceView.setVisibility(View.VISIBLE);
                SeekBar seekBar = findViewById(R.id.progress);
                TextView total =  findViewById(R.id.total);
                // getFileTime is cast to int and multiplied by 1000, so stringForTime receives
                // milliseconds.
                total.setText(CommonUtil.stringForTime((int) mediaResource.getFileTime() * 1000));
            } else {
                if (rootview.getVisibility() == View.VISIBLE) {
                    rootview.setVisibility(View.GONE);
                }
                if (voiceView.getVisibility() == View.VISIBLE) {
                    voiceView.setVisibility(View.GONE);
                }
            }
        } else {
            if (rootview.getVisibility() == View.VISIBLE) {
                rootview.setVisibility(View.GONE);
            }
            if (voiceView.getVisibility() == View.VISIBLE) {
                voiceView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 加载图片
     *
     * @param post      帖子
     * @param imageView 图片
     */
    private void loadSingleImage(final VirtualHomePostInfo post, MyImageView imageView,
        ImageView smallImageView) {
        // Starts from CENTER_CROP. The display size is computed into the view's real movie width
        // and height, and the load request then uses those values.
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        final List<MediaResource> mediaList = post.getMediaList();
        boolean isGif = false;
        boolean isOverLong = false;
        // Type 2 shows the gif badge. Any other type shows the long-image badge only when
        // imageSize splits into exactly two parts and ScreenUtil.getLongImageType returns a value
        // above 0.
        if (mediaList.get(0).getFileType() == 2) {
            //gif
            isGif = true;
            smallImageView.setImageResource(R.drawable.icon_image_gif);
            smallImageView.setVisibility(View.VISIBLE);
        } else {
            smallImageView.setVisibility(GONE);
            String sizeContent = mediaList.get(0).getImageSize();
            if (StringUtil.isNotEmpty(sizeContent)) {
                String[] split = sizeContent.split(",");
                if (split.length == 2) {
                    int width = Integer.valueOf(split[0]);
                    int height = Integer.valueOf(split[1]);
                    int k = ScreenUtil.getLongImageType(getContext(), width, height);
                    if (k > 0) {
                        isOverLong = true;//长图
                        smallImageView.setVisibility(View.VISIBLE);
                        smallImageView.setImageResource(R.drawable.icon_image_long);
                    } else {
                        smallImageView.setVisibility(GONE);
                    }
                }
            }
        }

        String url = UrlUtil.getFullUrl(mediaList.get(0).getFilePath(), AppConfig.FILE_HOST);

        // Clearing the pending Glide request and zeroing the stored size keeps an earlier post's
        // image or dimensions from carrying into this bind.
        com.bumptech.glide.Glide.clear(imageView);
        imageView.setRealMovieWidth(0);
        imageView.setRealMovieHeight(0);

        // Limits are 200dp tall and 120dp wide for long images, plus a width budget of the screen
        // width minus 102dp.
        int maxPicHeight = DimenUtil.dip2px(getContext(), 200);
        int maxPicWidth = DimenUtil.dip2px(getContext(), 120);
        int parentWidth = DeviceUtil.getScreenWidth(getContext())
            - DimenUtil.dip2px(getContext(), 28 + 74);

        // Non-gif images are requested through the thumbnail URL; gifs keep the full file URL.
        if (!isGif) {
            url = UrlUtil.getThumbnailUrl(url);
        }

        // Any exception while parsing imageSize, such as a null value, a missing second part or a
        // non-number, falls back to a fixed 200dp by 200dp size. Otherwise long images get the
        // fixed 120 by 200dp box, and others are scaled by getFitScale against the width budget
        // and the 200dp height.
        try {
            String sizeContent = mediaList.get(0).getImageSize();
            int beanWidth = (int) (Integer.parseInt(sizeContent.split(",")[0])
                * 1.0F);
            int beanHeight = (int) (Integer.parseInt(sizeContent.split(",")[1])
                * 1.0F);
            float scale = ScreenUtil
                .getFitScale(parentWidth, maxPicHeight, beanWidth,
                    beanHeight);
            if (isOverLong) {
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageView.setRealMovieWidth(maxPicWidth);
                imageView.setRealMovieHeight(maxPicHeight);
            } else {
                imageView.setRealMovieWidth((int) (beanWidth * scale));
                imageView.setRealMovieHeight((int) (beanHeight * scale));
            }
        } catch (Exception e) {
            imageView.setRealMovieWidth(DimenUtil.dip2px(getContext(), 200));
            imageView.setRealMovieHeight(DimenUtil.dip2px(getContext(), 200));
        }
        // requestLayout applies the new size before the loader is given the widget's width and
        // height.
        imageView.requestLayout();
        ImageLoader.getInstance()
            .load(getContext(), imageView, url, imageView.getWidgetWidth(),
                imageView.getWidgetHeight());
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Type 5 opens MediaPlayerActivity with the full file URL as the "url" extra; any
                // other type opens the gallery at the first item.
                if (mediaList.get(0).getFileType() == 5) {
                    getContext().startActivity(
                        new Intent(getContext(), MediaPlayerActivity.class)
                            .putExtra("url",
                                UrlUtil.getFullUrl(mediaList.get(0).getFilePath(),
                                    AppConfig.FILE_HOST)));
                } else {
                    ActivityNavigator.startTouchGallery(getContext(), post.getMediaList(), 0,
                        TouchGalleryActivity.MODE_SHARE);
                }
            }
        });
    }

    /**
     * A null post hides this whole view. Otherwise every area and both texts are reset to GONE,
     * and then only one of title, content or media is shown, in that order of priority.
     */
    public void setData(VirtualHomePostInfo virtualHomePostInfo) {
        if (virtualHomePostInfo == null) {
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);
        ViewStub photoGridStub = findViewById(R.id.singleViewStub);
        ViewStub recyclerViewStub = findViewById(R.id.recyclerViewStub);
        ViewStub rootViewStub = findViewById(R.id.rootViewStub);
        ViewStub audioViewStub = findViewById(R.id.audioViewStub);
        ViewStub topicViewStub = findViewById(R.id.topicViewStub);

        // A ViewStub can be inflated only once and then leaves the hierarchy. The inflated views
        // are therefore kept in fields, and each stub is inflated only while its field is null.
        if (singleView == null) {
            singleView = photoGridStub.inflate();
        }
        if (recyclerView == null) {
            recyclerView = recyclerViewStub.inflate();
        }
        if (rootView == null) {
            rootView = rootViewStub.inflate();
        }
        if (audioView == null) {
            audioView = audioViewStub.inflate();
        }

        //左右布局
        LinearLayout rv_root = findViewById(R.id.ll_feed);

        // Sets the card's right margin equal to its left margin so it sits evenly in the row.
        View linearLayout = findViewById(R.id.cardViewGl);
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) linearLayout
            .getLayoutParams();
        layoutParams.rightMargin = layoutParams.leftMargin;
        linearLayout.requestLayout();

        TextView titleText = findViewById(R.id.titleTxt);
        TextView contentText = findViewById(R.id.tv_content);

        singleView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        rootView.setVisibility(View.GONE);
        audioView.setVisibility(View.GONE);
        titleText.setVisibility(View.GONE);
        contentText.setVisibility(View.GONE);

        String title = virtualHomePostInfo.getTitle();
        if (!TextUtils.isEmpty(title)) {
            titleText.setVisibility(View.VISIBLE);
            titleText.setText(title);
        } else {
            String content = virtualHomePostInfo.getContent();
            if (!TextUtils.isEmpty(content)) {
                contentText.setVisibility(VISIBLE);
                contentText.setText(content);
            } else {
                // Media is bound only when both title and content are empty. bindPhotoGrid runs
                // first, and bindMediaType then sets the video and audio areas.
                bindPhotoGrid(virtualHomePostInfo, singleView, recyclerView, rootView);
                bindMediaType(virtualHomePostInfo, singleView, recyclerView, rootView, audioView);
            }
        }
    }
}
