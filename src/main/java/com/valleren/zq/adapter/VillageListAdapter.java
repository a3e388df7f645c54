/*
 * Binds VirtualHomeInfo rows that show a logo, a name and a tag image whose drawable follows the
 * item's isChange flag. A full bind goes through convert to bindItem. An update posted with a
 * payload goes through onBindViewHolder to bindPayload instead, which swaps only the tag image and
 * leaves the logo and name as they are.
 */
package com.valleren.zq.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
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

public class VillageListAdapter extends BaseQuickAdapter {
    private Context context;

    public VillageListAdapter(Context context, List<VirtualHomeInfo> data) {
        super(R.layout.item_list_village, data);
        this.context = context;
    }

    protected void bindItem(BaseViewHolder holder, VirtualHomeInfo item) {
        RoundedImageView img = holder.getView(R.id.img);
        ImageView tagImg = holder.getView(R.id.tagImg);
        TextView titleTxt=holder.getView(R.id.titleTxt);
        ImageLoader.getInstance().display(context, img, ImageUrls.resolveUrl(item.getLogo(), ServerConfig.currentDomain));
        titleTxt.setText(item.getName());
        if(item.isChange()){
            tagImg.setBackgroundResource(R.drawable.ic_item_home_prssed);
        }else{
            tagImg.setBackgroundResource(R.drawable.ic_item_home_nor);
        }
    }


    @Override
    protected void convert(BaseViewHolder baseViewHolder, Object o) {
        bindItem(baseViewHolder, (VirtualHomeInfo) o);
    }

    // With a payload only the tag image is refreshed from the bundled item
    public void bindPayload(BaseViewHolder holder, int position, List<Object> payloads) {
        // With no payload this is a normal rebind: it delegates to the two-argument
        // onBindViewHolder, which ends in convert and bindItem.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            // Only the first payload is read, and it must be a Bundle or the cast fails. A missing
            // or null "item" entry falls to the normal tag icon.
            Bundle o = (Bundle) payloads.get(0);
            VirtualHomeInfo item = (VirtualHomeInfo) o.getSerializable("item");
            ImageView tagImg = holder.getView(R.id.tagImg);
            if(item!=null&&item.isChange()){
                tagImg.setBackgroundResource(R.drawable.ic_item_home_prssed);
            }else{
                tagImg.setBackgroundResource(R.drawable.ic_item_home_nor);
            }
        }
    }

    /**
     * Overriding the payload variant sends every bind, with or without payloads, through
     * bindPayload.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        bindPayload((BaseViewHolder) holder, position, payloads);
    }
}
