/*
 * Binds media thumbnails in an image grid. GIFs (file type 2) and very long images get a badge in
 * iv_gif. Each image is requested as a square whose side is 900 divided by columnCount.
 */
package com.valleren.zq.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.valleren.core.config.ServerConfig;
import com.valleren.core.model.MediaResource;
import com.valleren.core.widget.adapter.SwipeListAdapter;
import com.valleren.core.widget.adapter.ViewHolder;
import com.valleren.plugin.widget.view.selectphoto.view.MyImageView;
import com.valleren.util.ImageLoader;
import com.valleren.util.ImageUrls;
import com.valleren.util.StringUtil;
import com.valleren.zq.R;

public class MediaResourceAdapter extends SwipeListAdapter {
    private int imageSizePx = 240;
    /**
     * Divisor for the requested image size; with its value of 1, each image is requested at 900 by
     * 900.
     */
    private int columnCount = 1;

    public MediaResourceAdapter(Context context) {
        super(context);
    }

    public void bindItem(ViewHolder vh, MediaResource data) {
        boolean isGif = false;
        MyImageView imageView = (MyImageView) vh.findView(R.id.child_image);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        ImageView iv_gif = (ImageView) vh.findView(R.id.iv_gif);
        isGif = data.getFileType() == 2;

        if (isGif) {
            iv_gif.setImageResource(R.drawable.icon_image_gif);
            iv_gif.setVisibility(View.VISIBLE);
        } else {
            iv_gif.setVisibility(View.GONE);
        }

        if (data != null) {
            // Paths are resolved against ServerConfig.currentDomain.
            String url = ImageUrls.resolveUrl(data.getFilePath(), ServerConfig.currentDomain);
            int mediaSize = 900 / columnCount;
            if (!isGif) {
                // The size is expected as "width,height". Any other number of parts skips the
                // badge logic. A non-numeric part makes Float.valueOf throw NumberFormatException.
                String imageSizeStr = data.getImageSize();
                if (StringUtil.isNotEmpty(imageSizeStr)) {
                    String[] sizeStrings = imageSizeStr.split(",");
                    if (sizeStrings.length == 2) {
                        float width = Float.valueOf(sizeStrings[0]);
                        float height = Float.valueOf(sizeStrings[1]);
                        // A side ratio above 2.5 in either direction counts as long. For example,
                        // 300,900 gives 3.0 and shows the long badge, while 400,800 gives 2.0,
                        // hides it and sets the placeholder background.
                        if (height / width > 2.5f || width / height > 2.5f) {
                            iv_gif.setVisibility(View.VISIBLE);
                            iv_gif.setImageResource(R.drawable.icon_image_long);

                        } else {
                            iv_gif.setVisibility(View.GONE);
                            imageView.setBackgroundResource(R.drawable.default_image_null);
                        }
                    }
                }
                // Still images are scaled with center crop to the square size; GIFs go through
                // displayResized instead.
                ImageLoader.getInstance().displayScaled(context, imageView, url, ImageView.ScaleType.CENTER_CROP,
                        mediaSize, mediaSize, null);
            } else {
                ImageLoader.getInstance().displayResized(context, imageView, url, mediaSize, mediaSize);
            }
        }
    }

    @Override
    public void bindItemView(ViewHolder vh, Object item) {
        bindItem(vh, (MediaResource) item);
    }

    @Override
    public int getItemLayoutId() {
        return R.layout.item_imagesgrid;
    }
}
