/*
 * Binds each post of a timeline list into a row of item_person_post, with a date marker, a type
 * label and image, a paid tag and the names of the places the post went to. Whether a row shows
 * its date depends on the item before it in postList, which is the same list handed to the base
 * adapter, so rows are compared in list order. A tap on the content area reports the row's layout
 * position to the listener from setOnContentClickListener, which is read at tap time and may be
 * set after binding.
 */
package com.valleren.zq.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.valleren.util.DateUtil;
import com.valleren.util.ImageLoader;
import com.valleren.util.StringUtil;
import com.valleren.zq.R;
import com.valleren.zq.model.VirtualHomeInfo;
import com.valleren.zq.model.VirtualHomePostInfo;

import java.util.List;

public class PersonPostAdapter extends BaseQuickAdapter {

    private Context context;
    /**
     * Same list object given to the base adapter; bindPost reads the previous entry from it to
     * decide whether the date marker repeats.
     */
    private List<VirtualHomePostInfo> postList;

    private int displayMode = 0;

    private OnContentClickListener clickListener;

    private long userId;

    public PersonPostAdapter(Context context, List<VirtualHomePostInfo> list, long userId, int displayMode) {
        super(R.layout.item_person_post, list);
        this.context = context;
        this.userId = userId;
        this.postList = list;
        this.displayMode = displayMode;
    }

    /**
     * Fills one recycled row, so every property that some post types change is reset here before
     * the type switch applies its own values.
     */
    protected void bindPost(final BaseViewHolder holder, VirtualHomePostInfo info) {
        TextView time = holder.getView(R.id.tv_time);
        TextView guanggao = holder.getView(R.id.tv_post_type);
        ImageView iv_img = holder.getView(R.id.iv_img);
        TextView tv_title = holder.getView(R.id.tv_title);
        TextView tv_content = holder.getView(R.id.tv_content);
        ImageView ivTagCost = holder.getView(R.id.iv_tag_cost);
        TextView tvPublicTo = holder.getView(R.id.tv_public_to);
        LinearLayout llContent = holder.getView(R.id.ll_content);
        ImageView iv_video = holder.getView(R.id.iv_video);
        // The first row always shows a date, the today word when daysFromToday returns 0 and
        // month·day otherwise; later rows hide the date when they fall on the same day as the row
        // above. The layout position is used directly as an index into postList, so rows must line
        // up one-to-one with list entries.
        if (holder.getLayoutPosition() == 0) {
            time.setVisibility(View.VISIBLE);
            if (DateUtil.daysFromToday(info.getCtime()) == 0) {
                time.setText("今天");
            } else {
                time.setText(DateUtil.format(info.getCtime(), "MM·dd"));
            }
        } else {
            if (DateUtil.isSameDay(postList.get(holder.getLayoutPosition() - 1).getCtime(), info.getCtime())) {
                // INVISIBLE rather than GONE keeps the space the date takes in the row's layout.
                time.setVisibility(View.INVISIBLE);
            } else {
                time.setVisibility(View.VISIBLE);
                // Unlike the first row, a later row never shows the today word, even for a post
                // made today.
                time.setText(DateUtil.format(info.getCtime(), "MM·dd"));
            }
        }

        tv_title.setText(info.getTitle());
        tv_content.setText(info.getContent());
        // Types 1 to 4, 6 and 7 overwrite this image in the switch, so only other type values keep
        // the first media path, or an empty path when the list is empty.
        if (info.getMediaList().size() > 0) {
            ImageLoader.getInstance().display(context, iv_img, info.getMediaList().get(0).getFilePath());
        } else {
            ImageLoader.getInstance().display(context, iv_img, "");
        }
        // Defaults that only types 6 and 7 change; resetting them stops a recycled question row
        // from passing a three-line title or hidden body to the next post.
        tv_title.setMaxLines(1);
        tv_content.setVisibility(View.VISIBLE);
        iv_video.setVisibility(View.GONE);
        // Types 1 and 2 show the first media item, or the feed placeholder when the list is null
        // or empty; 3 and 4 always show fixed placeholders; 6 and 7 show the topic placeholder
        // with a title of up to three lines and no body.
        switch (info.getType()) {
            case 1:
                guanggao.setText("发布了帖子-图文");
                if (info.getMediaList() != null && info.getMediaList().size() != 0) {
                    ImageLoader.getInstance().display(context, iv_img, info.getMediaList().get(0).getFilePath());
                } else {
                    ImageLoader.getInstance().displayResource(context, iv_img, R.drawable.bg_feed_img);
                }
                break;
            case 2:
                guanggao.setText("发布了帖子-图");
                if (info.getMediaList() != null && info.getMediaList().size() != 0) {
                    ImageLoader.getInstance().display(context, iv_img, info.getMediaList().get(0).getFilePath());
                } else {
                    ImageLoader.getInstance().displayResource(context, iv_img, R.drawable.bg_feed_img);
                }
                break;
            case 3:
                guanggao.setText("发布了帖子-音频");
                ImageLoader.getInstance().displayResource(context, iv_img, R.drawable.bg_feed_voice);
                break;
            case 4:
                guanggao.setText("发布了帖子-视频");
                ImageLoader.getInstance().displayResource(context, iv_img, R.drawable.bg_feed_video);
                break;
            case 6:
            case 7:
                if (info.getType() == 6) {
                    guanggao.setText("发布了提问");
                }else {
                    guanggao.setText("回复了提问");
                }
                ImageLoader.getInstance().displayResource(context, iv_img, R.drawable.bg_feed_topic);
                tv_title.setMaxLines(3);
                tv_content.setVisibility(View.GONE);
                break;
        }

        // Shown only for a price above zero; INVISIBLE keeps the tag's space.
        ivTagCost.setVisibility(info.getPrice() > 0d?View.VISIBLE:View.INVISIBLE);


        // Names are joined with " · " and the leading three-character separator is cut: sources A
        // and B build " · A · B", which becomes "A · B". Without sources the post's own home name
        // is shown.
        if (info.getPostSources() != null && info.getPostSources().size() > 0) {
            String str = "";
            for (VirtualHomeInfo homeInfo : info.getPostSources()) {
                str += " · " + homeInfo.getName();
            }
            if (StringUtil.isNotEmpty(str)) {
                str = str.substring(3);
            }
            tvPublicTo.setText(str);
        } else {
            tvPublicTo.setText(info.getHomeInfo().getName());
        }

        llContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onContentClick(holder.getLayoutPosition());
                }
            }
        });

    }

    public void setOnContentClickListener(OnContentClickListener listener) {
        this.clickListener = listener;
    }

    public interface OnContentClickListener {
        void onContentClick(int pos);
    }

    /**
     * The adapter is raw, so items must be VirtualHomePostInfo or this cast fails.
     */
    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        VirtualHomePostInfo info = (VirtualHomePostInfo) item;
        bindPost(helper, info);
    }
}
