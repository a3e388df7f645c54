/*
 * Binds each VirtualHomeInfo into a horizontal list row. The logo is loaded into the rounded image
 * from a URL resolved against ServerConfig.currentDomain. The name label is shown or removed
 * according to the showTitle flag fixed at construction. For each row the library calls convert,
 * which casts the item and hands it to bindItem.
 */
package com.valleren.zq.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.valleren.core.config.ServerConfig;
import com.valleren.core.widget.view.image.RoundedImageView;
import com.valleren.util.ImageLoader;
import com.valleren.util.ImageUrls;
import com.valleren.zq.R;
import com.valleren.zq.model.VirtualHomeInfo;

import java.util.List;

public class VillageHorAdapter extends BaseQuickAdapter {
    private Context context;
    private boolean showTitle;

    public VillageHorAdapter(Context context, List<VirtualHomeInfo> data, boolean showTitle) {
        super(R.layout.item_list_village_hor, data);
        this.context = context;
        this.showTitle = showTitle;
    }

    protected void bindItem(BaseViewHolder holder, VirtualHomeInfo item) {
        RoundedImageView img = holder.getView(R.id.img);
        TextView titleTxt=holder.getView(R.id.titleTxt);
        ImageLoader.getInstance().display(context, img, ImageUrls.resolveUrl(item.getLogo(), ServerConfig.currentDomain));
        // Visibility is set on both branches, so a recycled row never keeps the title state from
        // an earlier bind.
        if(showTitle){
            titleTxt.setVisibility(View.VISIBLE);
            titleTxt.setText(item.getName());
        }else{
            titleTxt.setVisibility(View.GONE);
        }
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, Object o) {
        bindItem(baseViewHolder, (VirtualHomeInfo) o);
    }
}
