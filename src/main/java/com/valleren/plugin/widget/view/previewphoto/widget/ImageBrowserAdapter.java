/*
 * Pages a list of images as zoomable PhotoViews, looping when there is more than one. Each page
 * wraps a PhotoView in a full-size RelativeLayout. Its URL depends on what OriginalPicStore holds
 * for the image's path. ImageLoader fetches it, and the request listener adjusts the view for GIFs
 * or for images that BitmapUtil decides to crop. pageViews maps each live pager position to its
 * PhotoView so callers can zoom it via getPageView, and destroyItem drops the entry.
 * setTapListener must be called before pages are created, since each page reads the listener once
 * when it is built.
 */
package com.valleren.plugin.widget.view.previewphoto.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.valleren.core.log.LogToast;
import com.valleren.plugin.widget.view.previewphoto.attacher.PhotoViewAttacher;
import com.valleren.plugin.widget.view.previewphoto.view.PhotoView;
import com.valleren.plugin.widget.view.selectphoto.entity.ImageBean;
import com.valleren.util.AndroidSysUtil;
import com.valleren.util.BitmapUtil;
import com.valleren.util.ImageLoader;
import com.valleren.util.ImageUrls;
import com.valleren.util.OriginalPicStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * viewpager adapter
 */
public class ImageBrowserAdapter extends PagerAdapter {

    Context context;
    private List<ImageBean> images = new ArrayList<ImageBean>();
    private boolean initialized = false;
    /**
     * 保存PhotoView，用于缩放图片显示
     */
    private HashMap<Integer, PhotoView> pageViews = new HashMap<Integer, PhotoView>();
    private PhotoViewAttacher.PreviewPhotoListener tapListener;

    @Override
    public int getCount() {
        // With two or more images the count is Integer.MAX_VALUE, so the pager can keep scrolling
        // and positions wrap through the modulo in createPageView. With zero or one image the real
        // size is returned, so no looping happens.
        return images.size() > 1 ? Integer.MAX_VALUE : images.size();//实现无限循环效果
    }

    public ImageBrowserAdapter(Context context, List<ImageBean> images) {
        this.context = context;
        if (images != null) {
            this.images = images;
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return createPageView(container, position);
    }

    /**
     * 生成photoview
     */
    public View createPageView(ViewGroup container, int position) {
        final PhotoView photo = new PhotoView(container.getContext());
        AndroidSysUtil.setHardwareLayer(photo, true);
        photo.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        photo.setOnViewTapListener(tapListener);
        // Keyed by the raw pager position, not by image index, so two positions showing the same
        // image get separate entries.
        pageViews.put(position, photo);

        // Wraps the pager position onto the list: with 3 images, position 7 gives 7 % 3 = 1, the
        // second image.
        String imagePath = images.get(position % images.size()).getPath();
        String url;
        //原图判定和显示
        if (!TextUtils.isEmpty(OriginalPicStore.getInstance().getOriginalPath(imagePath)) && OriginalPicStore.getInstance().isOriginal(imagePath)) {
            url = OriginalPicStore.getInstance().getOriginalPath(imagePath);
            LogToast.logDebug("test", "使用原图 " + url);
        } else if (!TextUtils.isEmpty(OriginalPicStore.getInstance().getOriginalPath(imagePath))) {
            url = ImageUrls.getLargeUrl(imagePath); //有原图，用_4
            LogToast.logDebug("test", "有原图，用_4 " + url);
        } else {
            url = ImageUrls.resolveUrl(imagePath); //没原图，用_1
            LogToast.logDebug("test", "没原图，用_1 " + url);
        }
        photo.setTargetImgUrl(url);
        ImageLoader.getInstance().displayScaled(context, photo, url, ImageView.ScaleType.FIT_CENTER, new RequestListener() {
            @Override
            public boolean onException(Exception e, Object o, Target target, boolean isFirstResource) {
                // Returning false leaves failure handling to Glide's default target behaviour.
                return false;
            }

            @Override
            public boolean onResourceReady(Object resource, Object o, Target target, boolean isFromMemoryCache, boolean isFirstResource) {
                int w = 0, h = 0;
                try {
                    // GIFs keep CENTER_INSIDE and pass their intrinsic size to the view, which is
                    // then flagged as a GIF and re-laid out.
                    if (resource instanceof GifDrawable) {
                        GifDrawable drawable = (GifDrawable) resource;
                        photo.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                        photo.setRealWidth(drawable.getIntrinsicWidth());
                        photo.setRealHeight(drawable.getIntrinsicHeight());
                        photo.setGif(true);
                        photo.requestLayout();
                    } else {
                        if (resource instanceof GlideBitmapDrawable) {
                            GlideBitmapDrawable drawable = (GlideBitmapDrawable) resource;
                            w = drawable.getIntrinsicWidth();
                            h = drawable.getIntrinsicHeight();
                        } else if (resource instanceof Bitmap) {
                            Bitmap bitmap = (Bitmap) resource;
                            w = bitmap.getWidth();
                            h = bitmap.getHeight();
                        }
                        // w and h stay 0 for any resource type other than these two. If BitmapUtil
                        // picks CENTER_CROP for the size, the view is flagged to start at the top.
                        if (BitmapUtil.getScaleTypeFor(context, photo, w, h) == ImageView.ScaleType.CENTER_CROP) {
                            photo.setGotoTopFlag(true);
                        }
                    }
                } catch (Exception e) {
                    // Any failure while inspecting the resource turns the hardware layer set at
                    // creation back off.
                    AndroidSysUtil.setHardwareLayer(photo, false);
                }
                // Returning false lets Glide still put the resource into the target.
                return false;
            }
        });
        // The wrapper fills the container and centres the PhotoView inside it.
        RelativeLayout.LayoutParams layoutParms = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParms.addRule(RelativeLayout.CENTER_IN_PARENT);
        RelativeLayout relative = new RelativeLayout(context);
        relative.setLayoutParams(layoutParms);
        relative.addView(photo, layoutParms);
        container.addView(relative, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The wrapper, not the PhotoView, is the page object, so isViewFromObject and destroyItem
        // work on it.
        return relative;
    }

    /**
     * 获得PhotoView 来缩放
     */
    public PhotoView getPageView(int position) {
        // Returns null when the page at this position is not currently instantiated.
        return pageViews.get(position);
    }

    /**
     * 设置图片点击事件监听
     */
    public void setTapListener(PhotoViewAttacher.PreviewPhotoListener listener) {
        // Only pages created after this call receive the listener.
        tapListener = listener;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
        // Keeps pageViews limited to the pages the pager still holds.
        pageViews.remove(position);
    }

}
