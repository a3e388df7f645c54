/*
 * Binds VirtualHomePostInfo items into rows that show a type icon, a short title and the price
 * when it is positive.
 */
package com.valleren.zq.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.valleren.util.ImageLoader;
import com.valleren.zq.R;
import com.valleren.zq.model.VirtualHomePostInfo;

import java.util.List;

public class OldPostAdapter extends BaseQuickAdapter<VirtualHomePostInfo, BaseViewHolder> {
    private Context context;

    public OldPostAdapter(Context context, List<VirtualHomePostInfo> data) {
        super(R.layout.item_list_old_post, data);
        this.context = context;
    }

    protected void bindItem(BaseViewHolder holder, final VirtualHomePostInfo virtualHomePostInfo) {
        ImageView headView = holder.getView(R.id.img);
        TextView titleTxt = holder.getView(R.id.titleTxt);
        TextView numberTxt = holder.getView(R.id.numberTxt);

        // Types 1 to 4 map to text, photo, audio and video icons; any other type sets no image, so
        // a reused row keeps its previous icon.
        if (virtualHomePostInfo.getType() == 1) {
            ImageLoader.getInstance().displayResource(context, headView, R.drawable.ic_type_txt);
        } else if (virtualHomePostInfo.getType() == 2) {
            ImageLoader.getInstance().displayResource(context, headView, R.drawable.ic_photo);
        } else if (virtualHomePostInfo.getType() == 3) {
            ImageLoader.getInstance().displayResource(context, headView, R.drawable.ic_type_audio);
        } else if (virtualHomePostInfo.getType() == 4) {
            ImageLoader.getInstance().displayResource(context, headView, R.drawable.ic_type_video);
        }

        // The title comes first; otherwise the content is cut to 20 characters. For example, a
        // 25-character body shows its first 20 plus "...", and a 20-character body shows
        // unchanged.
        if (!TextUtils.isEmpty(virtualHomePostInfo.getTitle())) {
            titleTxt.setText(virtualHomePostInfo.getTitle());
        } else {
            String desc = virtualHomePostInfo.getContent();
            if (!TextUtils.isEmpty(desc)) {
                if (desc.length() > 20) {
                    desc = desc.substring(0, 20) + "...";
                }
                titleTxt.setText(desc);
            } else {
                // With neither title nor content, the type's label is shown; types outside 1 to 4
                // set no text, so a reused row keeps its old title.
                if (virtualHomePostInfo.getType() == 1) {
                    titleTxt.setText("文");
                } else if (virtualHomePostInfo.getType() == 2) {
                    titleTxt.setText("图");
                } else if (virtualHomePostInfo.getType() == 3) {
                    titleTxt.setText("音频");
                } else if (virtualHomePostInfo.getType() == 4) {
                    titleTxt.setText("视频");
                }
            }
        }

        // A zero or negative price hides the count view; a positive one is shown as its string
        // form.
        if (virtualHomePostInfo.getPrice() > 0) {
            numberTxt.setVisibility(View.VISIBLE);
            numberTxt.setText(virtualHomePostInfo.getPrice() + "");
        } else {
            numberTxt.setVisibility(View.GONE);
        }
    }

    @Override
    protected void convert(BaseViewHolder helper, VirtualHomePostInfo item) {
        bindItem(helper, item);
    }
}
