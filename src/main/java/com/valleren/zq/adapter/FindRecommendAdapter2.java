/*
 * Binds each GroupDynamic to a feed row. It aligns the row left or right, builds a title from the
 * first group in the list, and loads the first media item into a MyImageView sized to fit the
 * screen. bindItemView casts the item and calls bindDynamic, which ends with loadMedia. The image
 * view's size is set before the load starts.
 */
package com.valleren.zq.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.valleren.core.config.ServerConfig;
import com.valleren.core.model.MediaResource;
import com.valleren.core.widget.adapter.SwipeListAdapter;
import com.valleren.core.widget.adapter.ViewHolder;
import com.valleren.plugin.widget.view.selectphoto.view.MyImageView;
import com.valleren.util.AndroidSysUtil;
import com.valleren.util.BitmapUtil;
import com.valleren.util.DensityUtil;
import com.valleren.util.ImageLoader;
import com.valleren.util.ImageUrls;
import com.valleren.zq.R;
import com.valleren.zq.model.GroupDynamic;

import java.util.List;

public class FindRecommendAdapter2 extends SwipeListAdapter {

    /**
     * Holds only the parameters of the row bound last; bindDynamic builds a fresh one before each
     * use.
     */
    private RelativeLayout.LayoutParams layoutParams;

    public FindRecommendAdapter2(Context context) {
        super(context);
        this.context = context;
        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    }

    public void bindDynamic(ViewHolder vh, GroupDynamic dynamic) {

        MyImageView iv_image = (MyImageView) vh.findView(R.id.iv_image);
        TextView t = (TextView) vh.findView(R.id.title);
        LinearLayout ll_layout = (LinearLayout) vh.findView(R.id.ll_layout); //充当居左、居右对齐的容器
        // 每项使用独立的布局参数，避免对齐规则在各项之间累积
        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // alignPlace 0 pins the container to the left and 1 to the right; any other value adds no
        // rule, so the container keeps the default position.
        if (dynamic.getAlignPlace() == 0) { //居左
            ll_layout.setGravity(Gravity.LEFT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        } else if(dynamic.getAlignPlace() == 1){ //居右
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            ll_layout.setGravity(Gravity.RIGHT);
        }
        ll_layout.setLayoutParams(layoutParams);


        if (dynamic.getGroupList() != null && dynamic.getGroupList().size() > 0) {
            // Only the first group supplies the title: its type_b text comes first and its name
            // follows straight after.
            String title = dynamic.getGroupList().get(0).getName();
            SpannableStringBuilder spanStrBuilder = new SpannableStringBuilder();
            String userStr = dynamic.getGroupList().get(0).getType_b();
            SpannableString ss = new SpannableString(userStr);
            ss.setSpan(new ForegroundColorSpan(context
                    .getResources().getColor(
                            R.color.public_txt_color_222222)), 0, userStr.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spanStrBuilder.append(ss);
            SpannableString ss2 = new SpannableString("");
            ss2.setSpan(new ForegroundColorSpan(0xFFB2B1B1), 0, "".length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spanStrBuilder.append(ss2);
            spanStrBuilder.append(title);
            t.setText(spanStrBuilder + "");
        } else {
            t.setText("");
        }
        loadMedia(dynamic, iv_image);
    }


    public void loadMedia(GroupDynamic dynamic, MyImageView iv_image) {
        //加载图片
        if (dynamic.getMediaList() != null && dynamic.getMediaList().size() > 0) {
            List<MediaResource> data = dynamic.getMediaList();
            // For fileType 5 the preview uses getFileImagePath instead of the file path; either
            // path is resolved against the current server domain before the medium size is
            // requested.
            String url = ImageUrls.getMediumUrl(data.get(0).getFileType() == 5 ?
                    ImageUrls.resolveUrl(data.get(0).getFileImagePath(), ServerConfig.currentDomain) :
                    ImageUrls.resolveUrl(data.get(0).getFilePath(), ServerConfig.currentDomain));
            // Clearing any pending Glide load keeps an earlier request for this recycled view from
            // landing after the new one.
            Glide.clear(iv_image);
            iv_image.setRealMovieWidth(0);
            iv_image.setRealMovieHeight(0);
            // The image may fill the screen less 300 dp of height and less 100 dp of width.
            int h = AndroidSysUtil.getScreenHeight(context) - DensityUtil.dpToPx(context, 300.0f);;// 屏高
            int w = AndroidSysUtil.getScreenWidth(context) - DensityUtil.dpToPx(context, 100.0f);// 屏宽
            try {
                String size = data.get(0).getImageSize();
                // imageSize is read as "width,height"; a null value, a missing comma or a
                // non-number throws, and the catch uses the full bounds.
                int imgWidth = (int) (Integer.parseInt(size.split(",")[0]) * 1.0f); //图片宽度
                int imgHeight = (int) (Integer.parseInt(size.split(",")[1]) * 1.0f); //图片高度

                // Example: for "800,600" and a returned scale of 0.5, the view is set to 400 by
                // 300.
                float scale = BitmapUtil.getScaleRatio(w, h, imgWidth, imgHeight);
                iv_image.setRealMovieWidth((int) (imgWidth * scale));
                iv_image.setRealMovieHeight((int) (imgHeight * scale));

            } catch (Exception e) {
                iv_image.setRealMovieWidth(w);
                iv_image.setRealMovieHeight(h);
            }
            iv_image.requestLayout(); //  根据图片大小，设置imageview的显示尺寸，控制最大不能超过界面
            // The loader is asked for an image resized to the view's widget width and height.
            ImageLoader.getInstance().displayResized(context, iv_image, url, iv_image.getWidgetWidth(), iv_image.getWidgetHeight());
        } else {
            ImageLoader.getInstance().displayResource(context, iv_image, R.drawable.default_image_load); //默认图片
        }
    }

    @Override
    public int getItemLayoutId() {
        return R.layout.item_find_recommend;
    }

    @Override
    public void bindItemView(ViewHolder vh, Object item) {
        GroupDynamic dynamic = (GroupDynamic) item;
        bindDynamic(vh,dynamic);

    }
}
