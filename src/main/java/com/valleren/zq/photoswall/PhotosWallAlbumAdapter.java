/*
 * Binds album entries into swipe-list rows, showing the album name, a line with the creation time
 * and photo count, and a cover thumbnail. When a delay-load fragment is set through setFragment
 * and its checkNeedLoad returns true, bindAlbum returns before touching any view, so the row keeps
 * whatever it last showed.
 */
package com.valleren.zq.photoswall;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.valleren.core.widget.adapter.SwipeListAdapter;
import com.valleren.core.widget.adapter.ViewHolder;
import com.valleren.core.widget.fragment.AbsDelayLoadFragment;
import com.valleren.core.widget.view.image.RoundRectImage;
import com.valleren.util.DateUtil;
import com.valleren.util.ImageLoader;
import com.valleren.util.ImageUrls;
import com.valleren.util.StringUtil;
import com.valleren.zq.R;

public class PhotosWallAlbumAdapter extends SwipeListAdapter {
    
    private AbsDelayLoadFragment fragment;

    public PhotosWallAlbumAdapter(Context context) {
        super(context);
    }

    @Override
    public int getItemLayoutId() {
        return R.layout.item_photos_wall_list_item;
    }

    @Override
    public void bindItemView(ViewHolder holder, Object item) {
        bindAlbum(holder, (PhotosWallAlbum) item);
    }

    public void bindAlbum(ViewHolder holder, PhotosWallAlbum album) {
        if (fragment != null && fragment.checkNeedLoad()) {
            return;
        }
        
        RoundRectImage dynIcon = (RoundRectImage) holder.findView(R.id.iv_photo);
        TextView titleTv = (TextView) holder.findView(R.id.tv_title);
        TextView msgTv = (TextView) holder.findView(R.id.tv_time);
        ImageView trangeImg = (ImageView) holder.findView(R.id.iv_trangle);
        holder.findView(R.id.view_line);

        titleTv.setText(album.getName());
        // A positive count gets a trailing "+", as in "<time> | 12+"; a zero count shows "<time> |
        // 0".
        if (album.getCount() > 0) {
            msgTv.setText(DateUtil.formatTime(album.getCreateTime()) + " | " + album.getCount() + "+");
        } else {
            msgTv.setText(DateUtil.formatTime(album.getCreateTime()) + " | " + album.getCount());
        }

        // Covers load as the small URL variant. An empty or missing cover falls back to the
        // bundled default album icon.
        if (StringUtil.isNotEmpty(album.getCover())) {
            ImageLoader.getInstance().display(context, dynIcon, ImageUrls.getSmallUrl(album.getCover()));
        } else {
            dynIcon.setImageResource(R.drawable.icon_default_album);
        }
    }

    /**
     * Read on every bind, so it affects only rows bound after it is set.
     */
    public void setFragment(AbsDelayLoadFragment fragment) {
        this.fragment = fragment;
    }
}
