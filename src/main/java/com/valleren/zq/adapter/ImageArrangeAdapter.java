/*
 * Binds MediaResource items into image grid cells: each path is resolved against the current
 * server domain and loaded, and one fixed cell carries an "N+" overflow count. setExtraCount sets
 * that count, and bindItemView delegates to bindMedia.
 */
package com.valleren.zq.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.valleren.core.config.ServerConfig;
import com.valleren.core.model.MediaResource;
import com.valleren.core.widget.adapter.ViewHolder;
import com.valleren.core.widget.adapter.SwipeListAdapter;
import com.valleren.core.widget.view.image.RoundRectImage;
import com.valleren.util.ImageLoader;
import com.valleren.util.ImageUrls;
import com.valleren.zq.R;
import com.valleren.zq.view.CusImageArrange;

public class ImageArrangeAdapter extends SwipeListAdapter {
    /**
     * Number of media not shown in the grid; 0 hides the overflow label.
     */
    private int extraCount = 0;

    public ImageArrangeAdapter(Context context) {
        super(context);
        this.context = context;
    }

    public void bindMedia(final ViewHolder vh, MediaResource item) {
        RoundRectImage roundImage = (RoundRectImage) vh.findView(R.id.iv_image);
        TextView countTV = (TextView) vh.findView(R.id.tv_count);
        // Index of the cell that carries the overflow label: 3 normally, 5 on large screens.
        int i = 3;
        String path;
        // Type 5 loads from its image path; every other type loads from its file path.
        if (item.getFileType() == 5) {
            path = ImageUrls.resolveUrl(item.getFileImagePath(), ServerConfig.currentDomain);
        } else {
            path = ImageUrls.resolveUrl(item.getFilePath(), ServerConfig.currentDomain);
        }
        // 类型2使用原图，其余使用中等尺寸
        if (item.getFileType() != 2) {
            path = ImageUrls.getMediumUrl(path);
        }
        ImageLoader.getInstance().display(context, roundImage, path);
        if (CusImageArrange.isLargeScreen(context)) {
            i = 5;
        }
        // With extraCount 4 on a normal screen, the cell at position 3 shows "4+". Every other
        // cell hides the label, and so does every cell when the count is 0.
        if (getPosition() == i && extraCount > 0) {
            countTV.setVisibility(View.VISIBLE);
            countTV.setText(extraCount + "+");
        } else {
            countTV.setVisibility(View.GONE);
        }

    }

    @Override
    public int getItemLayoutId() {
        return R.layout.cus_image_arrange_item;
    }

    public void setExtraCount(int extraCount) {
        this.extraCount = extraCount;
    }

    @Override
    public void bindItemView(ViewHolder vh, Object item) {
        bindMedia(vh, (MediaResource) item);
    }

}
