/*
 * Adapter for recommended posts on a home. Each row shows the post title and an icon for its type,
 * and the divider line is hidden under the last row.
 */
package com.valleren.zq.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.valleren.util.ImageLoader;
import com.valleren.util.StringUtil;
import com.valleren.zq.R;
import com.valleren.zq.model.VirtualHomePostInfo;

import java.util.List;

public class QJRecommendHomePostAdapter extends BaseQuickAdapter {

    private Context context;

    public QJRecommendHomePostAdapter(Context context, List<VirtualHomePostInfo> data) {
        super(R.layout.item_qj_recommend_home_post, data);
        this.context = context;
    }

    protected void bindPost(BaseViewHolder holder, VirtualHomePostInfo bean) {
        ImageView img = (ImageView) holder.getView(R.id.logo);
        TextView name = (TextView) holder.getView(R.id.tv_name);
        View line = holder.getView(R.id.line);

        // Turns the layout position into a data index by subtracting the header rows. For example,
        // with 1 header, layout position 5 is index 4; with 5 items that is the last row, so the
        // line is hidden.
        int position = holder.getLayoutPosition() - getHeaderLayoutCount();
        // The divider is only updated when there is data.
        if (mData != null && mData.size() > 0) {
            if (position == mData.size() - 1) {
                line.setVisibility(View.GONE);
            } else {
                line.setVisibility(View.VISIBLE);
            }
        }
        // A null or empty title shows as an empty string.
        String title = StringUtil.isNotEmpty(bean.getTitle()) ? bean.getTitle() : "";
        name.setText(title);
        // Types 0 and 1 both use the text icon. Types outside 0–4 leave the image as it was.
        switch (bean.getType()) {
            case 0://文本
                ImageLoader.getInstance().display(context, img, R.drawable.icon_recommend_home_wz);
                break;
            case 1:
                ImageLoader.getInstance().display(context, img, R.drawable.icon_recommend_home_wz);
                break;
            case 2://图片
                ImageLoader.getInstance().display(context, img, R.drawable.icon_recommend_home_tp);
                break;
            case 3://音频
                ImageLoader.getInstance().display(context, img, R.drawable.icon_recommend_home_yp);
                break;
            case 4://视频
                ImageLoader.getInstance().display(context, img, R.drawable.icon_recommend_home_sp);
                break;
        }
    }

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        bindPost(helper, (VirtualHomePostInfo) item);
    }
}
