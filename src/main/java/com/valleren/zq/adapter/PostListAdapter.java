/*
 * Shows a post's images as a vertical list, where each row has the image, editable text content in
 * a scroll view, up and down arrow images, and a delete button. Taps on the image, the delete
 * button and the scroll view go to an ItemActionListener as types 0, 1 and 2. Each bean's tag
 * holds its text scroll state (0 at the top, 1 at the bottom, 2 in between), and updateArrows
 * turns that into arrow drawables. A bind that carries a Bundle payload under "bean" refreshes
 * only the text and arrows, and any other bind goes through convert and bindItem. Arrow taps post
 * their scroll through a Handler whose pending messages are dropped when the adapter leaves the
 * RecyclerView.
 */
package com.valleren.zq.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.target.Target;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.valleren.plugin.widget.view.selectphoto.entity.ImageBean;
import com.valleren.util.ImageLoader;
import com.valleren.util.ImageUrls;
import com.valleren.zq.R;
import com.valleren.zq.util.ImageSizeUtil;
import com.valleren.zq.view.CustomNestedScrollView;
import com.valleren.zq.view.itemtouchhelper.ItemTouchAdapter;
import com.valleren.zq.view.itemtouchhelper.ItemTouchViewHolder;

import java.util.Collections;
import java.util.List;

public class PostListAdapter extends BaseQuickAdapter<ImageBean,PostListAdapter.ItemViewHolder> implements ItemTouchAdapter {


    /**
     * Assigned in updateArrows from the arrow view's context. bindItem calls updateArrows before
     * any loader reads this field.
     */
    private Context context;

    private boolean showDelete;

    /**
     * Defaults to false here, so Glide skips its memory cache and uses no disk cache, and
     * ImageLoader receives false.
     */
    private boolean cacheEnabled;


    /**
     * Shared by every row and set in each loading branch before the badge check reads it.
     */
    private boolean hasGif;

    private ItemActionListener listener;

    private Handler handler=new Handler();


    /**
     * Passes 0 as the layout id to the base adapter. Being protected, it can only be called from
     * subclasses or this package.
     */
    protected PostListAdapter() {
        super(0);
    }


    public interface ItemActionListener{
        void onItemAction(int position,int type);
    }


    protected ItemViewHolder buildItemViewHolder(View view) {
        return new ItemViewHolder(view);
    }

    @Override
    protected ItemViewHolder createBaseViewHolder(View view) {
        return buildItemViewHolder(view);
    }

    @Override
    public void onDragFinished() {

    }

    /**
     * Empty payloads fall through to the library's full bind, which ends in convert. Otherwise
     * only the first payload is used, and it must be a Bundle holding a serializable ImageBean
     * under "bean". The image is not reloaded and no click listeners are rebound.
     */
    public void bindPayloadItem(final ItemViewHolder holder, final int position, List<Object> payloads){
        if(payloads.isEmpty()){
            super.onBindViewHolder(holder, position,payloads);
        }else {
            final ImageBean bean=(ImageBean) ((Bundle)payloads.get(0)).getSerializable("bean");
            final TextView contentTxt=holder.getView(R.id.contentTxt);
            final ImageView topImg=holder.getView(R.id.topImg);
            final ImageView bottomImg=holder.getView(R.id.bottomImg);
            // Empty content leaves the text view showing whatever it already had.
            if(!TextUtils.isEmpty(bean.getContent())){
                contentTxt.setText(bean.getContent());
            }
            updateArrows(topImg,bottomImg,bean);
        }
    }

    protected void bindItem(final ItemViewHolder holder, final ImageBean bean){
        final ImageView img=holder.getView(R.id.img);
        ImageView icImg=holder.getView(R.id.icImg);
        ImageView deleteImg=holder.getView(R.id.deleteImg);
        final CustomNestedScrollView scrollView=holder.getView(R.id.scrollView);
        final TextView contentTxt=holder.getView(R.id.contentTxt);

        final ImageView topImg=holder.getView(R.id.topImg);
        final ImageView bottomImg=holder.getView(R.id.bottomImg);

        if(!TextUtils.isEmpty(bean.getContent())){
            contentTxt.setText(bean.getContent());
        }

        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener!=null){
                    // Type codes: 0 for the image, 1 for delete, 2 for the scroll view. The
                    // position is read at tap time, so it holds after moves.
                    listener.onItemAction(holder.getPosition(),0);
                }
            }
        });

        deleteImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener!=null){
                    listener.onItemAction(holder.getPosition(),1);
                }
            }
        });

        scrollView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener!=null){
                    listener.onItemAction(holder.getPosition(),2);
                }
            }
        });

        topImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deferred to a later main-thread message. smoothScrollTo takes an absolute
                // offset, so this up arrow targets y = -100 and the down arrow targets y = 100 on
                // every tap.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        scrollView.smoothScrollTo(0,-100);
                    }
                });
            }
        });

        bottomImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        scrollView.smoothScrollTo(0,100);
                    }
                });
            }
        });


        // The tag is only written and the arrows only redrawn when the state changes. Because the
        // tag lives on the bean, a rebind or payload update shows the same arrows.
        scrollView.setScanScrollChangedListener(new CustomNestedScrollView.ScanScrollChangedListener() {
            @Override
            public void onBottomReached() {
                if(bean.getTag()!=1){
                    bean.setTag(1);
                    updateArrows(topImg,bottomImg,bean);
                }
            }

            @Override
            public void onTopReached() {
                if(bean.getTag()!=0){
                    bean.setTag(0);
                    updateArrows(topImg,bottomImg,bean);
                }
            }

            @Override
            public void onScrollMiddle() {
                if(bean.getTag()!=2){
                    bean.setTag(2);
                    updateArrows(topImg,bottomImg,bean);
                }

            }
        });

        // Sets the arrows from the bean's stored tag. It also assigns the context field that the
        // image loaders below rely on.
        updateArrows(topImg,bottomImg,bean);

        if(showDelete){
            deleteImg.setVisibility(View.VISIBLE);
        }else{
            deleteImg.setVisibility(View.GONE);
        }

        // An empty path is the add row: it gets the add drawable with no badge and no delete
        // button.
        if(TextUtils.isEmpty(bean.getPath())){
            ImageLoader.getInstance().displayResource(context,img, R.drawable.icon_add_post_pic);
            icImg.setVisibility(View.GONE);
            deleteImg.setVisibility(View.GONE);
        }else{
            // Any row with an image shows delete, whatever the branch above chose from showDelete.
            deleteImg.setVisibility(View.VISIBLE);
            int[] imageSize = null;
            if(!ImageUrls.isLocalFile(bean.getPath())){
                String imgUrl=ImageUrls.getMediumUrl(bean.getPath());
                // Only a ".gif" found after the first character counts. The GIF is then loaded
                // from the full path, not the medium URL.
                if(imgUrl.indexOf(".gif") > 0 || imgUrl.indexOf(".GIF") > 0){
                    icImg.setVisibility(View.VISIBLE);
                    icImg.setImageResource(R.drawable.icon_image_gif);
                    hasGif=true;
                    String url=bean.getPath();
                    try {
                        Glide.with(context)
                                .load(url)
                                .asBitmap()
                                .skipMemoryCache(!cacheEnabled)
                                .diskCacheStrategy(cacheEnabled ? DiskCacheStrategy.ALL : DiskCacheStrategy.NONE)
                                .override(Target.SIZE_ORIGINAL,Target.SIZE_ORIGINAL).into(new BitmapImageViewTarget(img) {
                                    @Override
                                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> arg1) {
                                        // Arrives after bindItem returns, so it replaces the
                                        // 500x500 default written below with the decoded bitmap's
                                        // size.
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
                // Only local files are measured here. Remote images have no measured size and
                // take the default below.
                imageSize = ImageSizeUtil.getImageSize(bean.getPath());
            }
            float aspectRatio;
            if (imageSize != null && imageSize.length > 1) {
                if (imageSize[1] != 0 && imageSize[0] != 0) {
                    // Height over width. For example, 1200x4000 gives about 3.33 and shows the
                    // long badge, while 2000x400 gives 0.2 and shows it only for non-GIFs.
                    aspectRatio = imageSize[1] / ((float) imageSize[0] * 1.0f);
                } else {
                    aspectRatio = 1;
                }
            } else {
                imageSize = new int[]{500, 500};
                aspectRatio = 1;
            }
            bean.setRealWidth(imageSize[0]);
            bean.setRealHeight(imageSize[1]);

            if (aspectRatio > 2.5f
                    || ( aspectRatio < 0.25f && !hasGif)) {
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
     * Tag 0 (top) and tag 1 (bottom) swap the two drawables between the arrows. Any other tag
     * value gets the same drawable on both arrows.
     */
    private void updateArrows(ImageView topImg,ImageView bottomImg,ImageBean bean){
        context = topImg.getContext();
        if(bean.getTag()==0){
            topImg.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.ic_cancel));
            bottomImg.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.del_red));
        }else if(bean.getTag()==1){
            topImg.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.del_red));
            bottomImg.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.ic_cancel));
        }else{
            topImg.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.del_red));
            bottomImg.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.del_red));
        }
    }

    @Override
    public void onItemSwiped(int position) {
        // Removes the entry from the adapter's list and notifies only that row.
        getData().remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {

        // The add row cannot be dragged. Moves are done by adjacent swaps, so moving 4 to 1 swaps
        // (4,3), (3,2), (2,1).
        if(TextUtils.isEmpty(getData().get(fromPosition).getPath())){
            return false;
        }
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

    public static class ItemViewHolder extends BaseViewHolder implements ItemTouchViewHolder {
        public ItemViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void onItemSelected() {
            // Light gray while held by a drag or swipe, white once released.
            itemView.setBackgroundColor(Color.LTGRAY);
        }

        @Override
        public void onItemCleared() {
            itemView.setBackgroundColor(Color.WHITE);
        }
    }

    @Override
    protected void convert(ItemViewHolder helper, ImageBean item) {
        bindItem(helper,item);
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position, List<Object> payloads) {
        // Every bind, with or without payloads, is routed here, so bindPayloadItem decides between
        // a partial refresh and the full bind.
        bindPayloadItem(holder, position, payloads);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // The null token removes every pending scroll runnable, so none runs against views of a
        // list that has been detached.
        handler.removeCallbacksAndMessages(null);
    }
}
