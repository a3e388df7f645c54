/*
 * Shows the images picked for a post as a grid of square cells, where an entry with an empty path
 * is the "add picture" cell. The list library calls convert for each row, and convert hands off to
 * bindItem. bindItem sizes the cell, picks a loader by whether the path is local and whether it
 * contains ".gif", and writes a width and height back onto the bean. It then shows a badge for GIF
 * or very tall or wide images. Drag and swipe callbacks reorder or remove entries in the adapter's
 * own data list, and delete taps go to a DeleteListener.
 */
package com.valleren.zq.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.target.Target;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.valleren.plugin.widget.view.selectphoto.entity.ImageBean;
import com.valleren.util.DensityUtil;
import com.valleren.util.ImageLoader;
import com.valleren.util.ImageUrls;
import com.valleren.zq.R;
import com.valleren.zq.util.ImageSizeUtil;
import com.valleren.zq.view.itemtouchhelper.ItemTouchAdapter;
import com.valleren.zq.view.itemtouchhelper.ItemTouchMarker;
import com.valleren.zq.view.itemtouchhelper.ItemTouchViewHolder;

import java.util.Collections;
import java.util.List;

public class PostGridAdapter extends BaseQuickAdapter<ImageBean,PostGridAdapter.ItemViewHolder> implements ItemTouchAdapter {

    private final ItemTouchMarker dragHelper;
    private Context context;

    private boolean showDelete;
    private DeleteListener deleteListener;

    /**
     * Read on every bind. When false, Glide skips its memory cache and uses no disk cache, and
     * ImageLoader receives false.
     */
    private boolean cacheEnabled=true;

    /**
     * Shared by all rows. Each loading branch sets it before the badge check later in the same
     * bind reads it.
     */
    private boolean hasGif;

    public PostGridAdapter(Context context, List<ImageBean> data, ItemTouchMarker dragHelper,boolean showDelete) {
        super(R.layout.item_grid_post,data);
        this.dragHelper = dragHelper;
        this.context=context;
        this.showDelete=showDelete;
    }

    /**
     * Hook for subclasses to supply their own holder. createBaseViewHolder always goes through it,
     * so the library builds every row with this type.
     */
    protected ItemViewHolder buildItemViewHolder(View view) {
        return new ItemViewHolder(view);
    }

    @Override
    protected ItemViewHolder createBaseViewHolder(View view) {
        return buildItemViewHolder(view);
    }

    /**
     * Left empty because onItemMove has already changed the data and notified the list during the
     * drag.
     */
    @Override
    public void onDragFinished() {

    }

    /**
     * Sets up one cell. Images whose path has no ".gif" go through ImageLoader, while GIFs are
     * decoded by Glide as one still bitmap. The size written to the bean feeds the tall and wide
     * badge check.
     */
    protected void bindItem(final ItemViewHolder holder, ImageBean bean){
        ImageView img=holder.getView(R.id.img);
        ImageView icImg=holder.getView(R.id.icImg);
        ImageView deleteImg=holder.getView(R.id.deleteImg);
        // Three equal columns after 80dp of total margins. For example, a 1080px screen at density
        // 3 gives (1080 - 240) / 3 = 280px per side.
        int width = (DensityUtil.getScreenWidth(context) - DensityUtil.dipToPx(context,80))/3;
        img.getLayoutParams().width=width;
        img.getLayoutParams().height=width;


        if(showDelete){
            deleteImg.setVisibility(View.VISIBLE);
        }else{
            deleteImg.setVisibility(View.GONE);
        }

        // An empty path marks the add cell: it shows the add drawable with no badge and no delete
        // button, even when showDelete is true.
        if(TextUtils.isEmpty(bean.getPath())){
            ImageLoader.getInstance().displayResource(context,img, R.drawable.icon_add_post_pic);
            icImg.setVisibility(View.GONE);
            deleteImg.setVisibility(View.GONE);
        }else{
            int[] imageSize = null;
            // Remote paths are checked through their medium URL. indexOf must be greater than 0,
            // so a ".gif" at the very start of the string does not count.
            if(!ImageUrls.isLocalFile(bean.getPath())){
                String imgUrl=ImageUrls.getMediumUrl(bean.getPath());
                if(imgUrl.indexOf(".gif") > 0 || imgUrl.indexOf(".GIF") > 0){
                    icImg.setVisibility(View.VISIBLE);
                    icImg.setImageResource(R.drawable.icon_image_gif);
                    hasGif=true;
                    String url=bean.getPath();
                    try {
                        // The GIF is decoded as a single still bitmap at full size. The callback
                        // runs after this bind returns, so the aspect ratio below does not see
                        // these sizes during this bind.
                        Glide.with(context)
                                .load(url)
                                .asBitmap()
                                .skipMemoryCache(!cacheEnabled)
                                .diskCacheStrategy(cacheEnabled ? DiskCacheStrategy.ALL : DiskCacheStrategy.NONE)
                                .override(Target.SIZE_ORIGINAL,Target.SIZE_ORIGINAL).into(new BitmapImageViewTarget(img) {
                                    @Override
                                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> arg1) {
                                        // Runs later than the rest of this bind, so it replaces
                                        // the 500x500 default written below with the decoded pixel
                                        // size. The next rebind writes the default again before
                                        // this callback fires once more.
                                        bean.setRealWidth(resource.getWidth());
                                        bean.setRealHeight(resource.getHeight());
                                        img.setImageBitmap(resource);
                                    }
                                });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }else{
                    hasGif=false;
                    icImg.setVisibility(View.GONE);
                    ImageLoader.getInstance().display(context,img,imgUrl,cacheEnabled);
                }

            } else {
                if(bean.getPath().indexOf(".gif") > 0 || bean.getPath().indexOf(".GIF") > 0){
                    icImg.setVisibility(View.VISIBLE);
                    icImg.setImageResource(R.drawable.icon_image_gif);
                    hasGif=true;
                    try {
                        Glide.with(context)
                                .load(bean.getPath())
                                .asBitmap()
                                .skipMemoryCache(!cacheEnabled)
                                .diskCacheStrategy(cacheEnabled ? DiskCacheStrategy.ALL : DiskCacheStrategy.NONE)
                                .override(Target.SIZE_ORIGINAL,Target.SIZE_ORIGINAL).into(new BitmapImageViewTarget(img));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else{
                    hasGif=false;
                    icImg.setVisibility(View.GONE);
                    ImageLoader.getInstance().display(context,img,bean.getPath(),cacheEnabled);
                }
                // Only local files are measured here. Remote images are not measured and take the
                // default size below.
                imageSize = ImageSizeUtil.getImageSize(bean.getPath());
            }
            // The ratio is height over width. For example, 1000x3000 gives 3.0 and 3000x600 gives
            // 0.2. A zero side falls back to 1 to avoid dividing by zero.
            float aspectRatio;
            if (imageSize != null && imageSize.length > 1) {
                if (imageSize[1] != 0 && imageSize[0] != 0) {
                    aspectRatio = imageSize[1] / ((float) imageSize[0] * 1.0f);
                } else {
                    aspectRatio = 1;
                }
            } else {
                // Remote images and unreadable local files end up here and are treated as square,
                // at 500x500.
                imageSize = new int[]{500, 500};
                aspectRatio = 1;
            }
            bean.setRealWidth(imageSize[0]);
            bean.setRealHeight(imageSize[1]);

            // Above 2.5 (tall) the long badge replaces even the GIF badge. Below 0.25 (wide) it is
            // shown only for non-GIFs, so a wide GIF keeps its GIF badge.
            if (aspectRatio > 2.5f
                    || ( aspectRatio < 0.25f && !hasGif)) {
                icImg.setVisibility(View.VISIBLE);
                icImg.setImageResource(R.drawable.icon_image_long);
            } else {
                // A GIF that is not long keeps the GIF badge set earlier in this bind.
                if(!hasGif){
                    icImg.setVisibility(View.GONE);
                }
            }

            deleteImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(deleteListener!=null){
                        // Reads the holder's position at tap time, so the index stays correct
                        // after drags or removals that happened after this bind.
                        deleteListener.onDeleteClick(holder.getPosition());
                    }
                }
            });

        }

    }

    public interface DeleteListener{
        void onDeleteClick(int position);
    }

    public void setDeleteListener(DeleteListener deleteListener) {
        this.deleteListener = deleteListener;
    }

    public void setCacheEnabled(boolean cacheEnabled) {
        this.cacheEnabled = cacheEnabled;
    }

    @Override
    public void onItemSwiped(int position) {
        // Removes the swiped entry from the adapter's own list, then notifies only that row so the
        // others animate up.
        getData().remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {

        // The add cell (empty path) cannot be dragged. Only the source is checked, so another
        // image may still be dropped onto the add cell's slot.
        if(TextUtils.isEmpty(getData().get(fromPosition).getPath())){
            return false;
        }
        // Moves one step at a time with adjacent swaps, so the items in between shift by one. For
        // example, moving 0 to 3 swaps (0,1), (1,2), (2,3).
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(getData(), i, i + 1);
            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(getData(), i, i - 1);
            }
        }
        notifyItemMoved(fromPosition, toPosition);
        return true;
    }

    /**
     * Turns light gray while a drag or swipe holds the row and back to white when it is released.
     */
    public static class ItemViewHolder extends BaseViewHolder implements ItemTouchViewHolder {
        public ItemViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void onItemSelected() {
            itemView.setBackgroundColor(Color.LTGRAY);
        }

        @Override
        public void onItemCleared() {
            itemView.setBackgroundColor(Color.WHITE);
        }
    }




    @Override
    protected void convert(ItemViewHolder helper, ImageBean item) {
        // The list library's per-row callback. All binding logic lives in bindItem.
        bindItem(helper,item);
    }
}
