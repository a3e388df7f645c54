/*
 * Grid adapter for the images of a post, where each cell shows the picture and a corner badge. GIF
 * paths are loaded through Glide as a still bitmap from the original URL and get a GIF badge.
 * Other paths go through ImageLoader with the image URL. After that, the height-to-width ratio
 * from the bean's real size decides whether the long-image badge is shown. hasGif, realSize and
 * aspectRatio are shared fields that are overwritten on every bind, so they only describe the cell
 * being bound.
 */
package com.valleren.zq.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.valleren.plugin.widget.view.selectphoto.entity.ImageBean;
import com.valleren.util.DimenUtil;
import com.valleren.util.ImageLoader;
import com.valleren.util.UrlUtil;
import com.valleren.zq.R;

import java.util.List;

public class PostGridShowNewAdapter extends BaseQuickAdapter {
    private Context context;
    private int displayType;
    private boolean large;
    private int[] realSize = new int[2];
    private float aspectRatio = 1.0f;
    private boolean hasGif;


    public PostGridShowNewAdapter(Context context, List<ImageBean> datas, int displayType, boolean large) {
        super(R.layout.item_grid_show_post_new, datas);
        this.context = context;
        this.displayType = displayType;
        this.large = large;
        // Converts 45 dp and 55 dp into pixels for this device's density.
        minSizePx = DimenUtil.dpToPx(context, 45);
        maxSizePx = DimenUtil.dpToPx(context, 55);
    }

    private int minSizePx = 0;
    private int maxSizePx = 0;

    protected void bindImage(BaseViewHolder holder, ImageBean bean) {
        final ImageView img = (ImageView) holder.getView(R.id.img);
        ImageView icImg = (ImageView) holder.getView(R.id.icImg);
        String path = bean.getPath();
        String url;
        // A ".gif" or ".GIF" anywhere after the first character counts, so "a.gif?x=1" matches.
        // Mixed case such as ".Gif" does not.
        if (path.indexOf(".gif") > 0 || path.indexOf(".GIF") > 0) {
            hasGif = true;
            icImg.setVisibility(View.VISIBLE);
            icImg.setImageResource(R.drawable.icon_image_gif);
            url = UrlUtil.getOriginalUrl(bean.getPath());
            try {
                // asBitmap decodes a single still frame. Integer.MIN_VALUE is Glide's
                // original-size marker, so the image is not scaled down to the view.
                Glide.with(context).load(url)
                        .asBitmap().diskCacheStrategy(DiskCacheStrategy.ALL)
                        .override(Integer.MIN_VALUE, Integer.MIN_VALUE).into(new BitmapImageViewTarget(img));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            hasGif = false;
            url = UrlUtil.getImageUrl(bean.getPath());
            icImg.setVisibility(View.GONE);
            ImageLoader.getInstance().display(context, img, url);
        }
        realSize[0] = bean.getRealWidth();
        realSize[1] = bean.getRealHeight();

        if (realSize != null && realSize.length > 1) {
            // A missing dimension gives a ratio of 1, which avoids dividing by zero and shows no
            // long badge.
            if (realSize[1] == 0 || realSize[0] == 0) {
                aspectRatio = 1.0f;
            } else {
                // Ratio is height over width. For example, 400x1200 gives 3.0 and 1000x200 gives
                // 0.2.
                aspectRatio = realSize[1] / ((float) realSize[0] * 1.0f);
            }
        }
        // Above 2.5, even a GIF has its badge replaced by the long badge. Below 0.25, only non-GIF
        // images get it. In all other cases a non-GIF image hides the badge and a GIF keeps its
        // GIF badge.
        if ((aspectRatio > 2.5f) || (aspectRatio < 0.25f && !hasGif)) {
            icImg.setVisibility(View.VISIBLE);
            icImg.setImageResource(R.drawable.icon_image_long);
        } else if (!hasGif) {
            icImg.setVisibility(View.GONE);
        }
    }

    /**
     * Replaces the list contents in place and redraws. setNewData is used only when the adapter
     * has no list yet.
     */
    public void updateData(List<ImageBean> datas, int displayType) {
        this.displayType = displayType;
        if (getData() == null) {
            setNewData(datas);
        } else {
            getData().clear();
            getData().addAll(datas);
            notifyDataSetChanged();
        }
    }

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        bindImage(helper, (ImageBean) item);
    }
}
