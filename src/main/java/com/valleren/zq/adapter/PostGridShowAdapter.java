/*
 * Shows a post's images read-only in a grid of square cells. Two or four images get two columns
 * and any other count gets three, with narrower cells in compact mode. Rows at positions at or
 * beyond maxVisibleCount get a white placeholder instead of an image, and a limit of 0 or less
 * shows every row. The tall and wide badge uses the width and height already stored on each bean
 * rather than measuring the file. updateItems swaps in a new list and limit together.
 */
package com.valleren.zq.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.target.Target;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.valleren.plugin.widget.view.selectphoto.entity.ImageBean;
import com.valleren.util.DensityUtil;
import com.valleren.util.ImageLoader;
import com.valleren.util.ImageUrls;
import com.valleren.zq.R;

import java.util.List;

public class PostGridShowAdapter extends BaseQuickAdapter<ImageBean, BaseViewHolder> {

    private Context context;

    /**
     * Shared by every bind and filled from the bean each time. The ratio is left unchanged for
     * rows that are blanked.
     */
    private int[] imageSize = new int[2];
    private float aspectRatio = 1f;

    private boolean hasGif;

    private int maxVisibleCount;

    private boolean compact;

    public PostGridShowAdapter(Context context, List<ImageBean> data,int maxVisibleCount,boolean compact) {
        super(R.layout.item_grid_show_post,data);
        this.context=context;
        this.maxVisibleCount=maxVisibleCount;
        this.compact=compact;
    }

    protected void bindItem(BaseViewHolder holder, ImageBean bean){
        ImageView img=holder.getView(R.id.img);
        ImageView icImg=holder.getView(R.id.icImg);
        int width =0;
        // The column count depends on the total number of items, not on position. For example, on
        // a 1080px screen at density 3, non-compact mode gives two columns of (1080 - 66) / 2 =
        // 507px or three columns of (1080 - 84) / 3 = 332px.
        if(getData().size()==2 || getData().size()==4){
            if(!compact){
                width = (DensityUtil.getScreenWidth(context) - DensityUtil.dipToPx(context,22))/2;
            }else{
                width = (DensityUtil.getScreenWidth(context) - DensityUtil.dipToPx(context,130) - 6)/2;
            }

        } else{
            if(!compact){
                width = (DensityUtil.getScreenWidth(context) - DensityUtil.dipToPx(context,28))/3;
            }else{
                width = (DensityUtil.getScreenWidth(context) - DensityUtil.dipToPx(context,110) - 6)/3;
            }

        }
        // Replaces the image's layout params with new RelativeLayout params, so the image view
        // must sit inside a RelativeLayout.
        RelativeLayout.LayoutParams layoutParams=new RelativeLayout.LayoutParams(width,width);
        img.setLayoutParams(layoutParams);

        String imgUrl=ImageUrls.getMediumUrl(bean.getPath());
        // With maxVisibleCount 3, positions 0 to 2 load images and positions 3 and beyond show the
        // white placeholder.
        if(maxVisibleCount>0 && holder.getPosition()>(maxVisibleCount-1)){
            ImageLoader.getInstance().displayResource(context,img, R.drawable.bg_item_white);
        }else{
            if(imgUrl.indexOf(".gif") > 0 || imgUrl.indexOf(".GIF") > 0){
                hasGif=true;
                icImg.setVisibility(View.VISIBLE);
                icImg.setImageResource(R.drawable.icon_image_gif);
                // GIFs load the absolute URL of the original path, not the medium URL, and Glide
                // decodes them as one full-size still bitmap.
                String url=ImageUrls.getAbsoluteUrl(bean.getPath());
                try {
                    Glide.with(context)
                            .load(url)
                            .asBitmap()
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .override(Target.SIZE_ORIGINAL,Target.SIZE_ORIGINAL)
                            .into(new BitmapImageViewTarget(img));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }else{
                hasGif=false;
                icImg.setVisibility(View.GONE);
                ImageLoader.getInstance().display(context,img,imgUrl);
            }
            imageSize[0] = bean.getRealWidth();
            imageSize[1] = bean.getRealHeight();
            if (imageSize != null && imageSize.length > 1) {
                if (imageSize[1] != 0 && imageSize[0] != 0) {
                    // Height over width from the stored sizes. For example, 800x2400 gives 3.0,
                    // which shows the long badge.
                    aspectRatio = imageSize[1] / ((float) imageSize[0] * 1.0f);
                } else {
                    aspectRatio = 1;
                }
            }
            //是否显示长图标志
            if (aspectRatio > 2.5f
                    || (aspectRatio < 0.25f && !hasGif)) {
                icImg.setVisibility(View.VISIBLE);
                icImg.setImageResource(R.drawable.icon_image_long);
            } else {
                if(!hasGif){
                    icImg.setVisibility(View.GONE);
                }
            }
        }
    }




    /**
     * The limit is stored before the refresh, so the rebinds triggered here already use the new
     * value. An existing list is cleared and refilled in place, then fully redrawn.
     */
    public void updateItems(List<ImageBean> list,int maxVisibleCount){
        this.maxVisibleCount=maxVisibleCount;
        if(getData()==null){
            setNewData(list);
        }else{
            getData().clear();
            getData().addAll(list);
            notifyDataSetChanged();
        }
    }


    @Override
    protected void convert(BaseViewHolder helper, ImageBean item) {
        bindItem(helper,item);
    }
}
