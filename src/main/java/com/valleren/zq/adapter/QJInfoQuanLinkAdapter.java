/*
 * Adapter for a home's link rows. Each row shows the name with its suffix, the home logo, and one
 * direction arrow chosen by isUpLink.
 */
package com.valleren.zq.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.valleren.core.widget.view.image.RoundedImageView;
import com.valleren.util.ImageLoader;
import com.valleren.util.StringUtil;
import com.valleren.zq.R;
import com.valleren.zq.model.VirtualHomeInfoLink;

import java.util.List;

public class QJInfoQuanLinkAdapter extends BaseQuickAdapter {
    private Context context;


    public QJInfoQuanLinkAdapter(Context context, List<VirtualHomeInfoLink> datas) {
        super(R.layout.item_qj_info_quan_link, datas);
        this.context = context;
    }

    protected void bindLink(BaseViewHolder holder, VirtualHomeInfoLink bean) {
        RoundedImageView homeLogo = (RoundedImageView) holder.getView(R.id.iv_home_head);
        ImageView linkDown = (ImageView) holder.getView(R.id.iv_link_down);
        ImageView linkUp = (ImageView) holder.getView(R.id.iv_link_up);
        TextView name = (TextView) holder.getView(R.id.tv_name);
        name.setText(bean.getNameAddSuffix());
        // An image is set in both branches: the default home logo stands in when the logo URL is
        // empty.
        if (StringUtil.isNotEmpty(bean.getLogo())) {
            ImageLoader.getInstance().display(context, homeLogo, bean.getLogo());
        } else {
            ImageLoader.getInstance().display(context, homeLogo, R.drawable.default_home_logo);
        }
        // Both arrows are set on every bind, so exactly one shows even when a row view is reused:
        // up for an up link, down otherwise.
        if (bean.isUpLink()) {
            linkDown.setVisibility(View.GONE);
            linkUp.setVisibility(View.VISIBLE);
        } else {
            linkDown.setVisibility(View.VISIBLE);
            linkUp.setVisibility(View.GONE);
        }
    }

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        bindLink(helper, (VirtualHomeInfoLink) item);
    }

}
