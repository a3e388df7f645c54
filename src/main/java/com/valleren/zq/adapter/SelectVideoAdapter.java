/*
 * Shows a three-column grid of videos where at most one can be selected: tapping a cell toggles
 * its video's checked flag and unchecks the previously selected one. selectedPosition remembers
 * the checked index, or -1 when none is checked. The old item is refreshed with notifyItemChanged
 * and a Bundle payload. onBindViewHolder routes that payload to bindViewHolderWithPayloads, which
 * updates only the checkbox instead of rebinding the whole cell. Thumbnails are loaded by Glide
 * from each video's file path.
 */
package com.valleren.zq.adapter;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.valleren.plugin.widget.view.selectphoto.entity.VideoBean;
import com.valleren.util.DensityUtil;
import com.valleren.zq.R;

import java.io.File;
import java.util.List;

public class SelectVideoAdapter extends BaseQuickAdapter<VideoBean, BaseViewHolder> {

    private Context context;

    /**
     * Must stay in step with the checked flags in getData(), because a tap unchecks the item at
     * this index.
     */
    private int selectedPosition = -1;//当前被选择的item项的条目（一次只能选择一项）

    private OnVideoCheckedListener checkListener;

    public SelectVideoAdapter(Context context, List<VideoBean> data) {
        super(R.layout.item_video_grid, data);
        this.context = context;
    }

    private void playPulseAnimation(View view) {
        float[] dumpingFactor = new float[]{0.5F, 0.6F, 0.7F, 0.8F, 0.9F, 1.0F, 1.1F, 1.2F, 1.3F, 1.25F, 1.2F, 1.15F, 1.1F, 1.0F};
        AnimatorSet animset = new AnimatorSet();
        animset.playTogether(ObjectAnimator.ofFloat(view, "scaleX", dumpingFactor), ObjectAnimator.ofFloat(view, "scaleY", dumpingFactor));
        animset.setDuration(150L);
        animset.start();
    }

    public void bindViewHolderWithPayloads(BaseViewHolder holder, int positions, List<Object> payloads) {
        // With no payload the cell gets a full bind through the two-argument bind.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, positions);
        } else {
            // Only the first payload is read, and it must be a Bundle holding the video under the
            // key "item".
            Bundle bundle = (Bundle) payloads.get(0);
            VideoBean item = (VideoBean) bundle.getSerializable("item");
            if (item != null) {
                CheckBox checkBox = (CheckBox) holder.getView(R.id.checkBox);
                checkBox.setChecked(item.isChecked());
            }
        }
    }

    protected void bindItem(final BaseViewHolder holder, final VideoBean video) {
        RelativeLayout rl = (RelativeLayout) holder.getView(R.id.rl);

        final CheckBox checkBox = (CheckBox) holder.getView(R.id.checkBox);
        // The cell side is (display width − 10 dp in pixels) / 3; for example 1080 px with 10 dp
        // as 30 px gives 350.
        int width = (DensityUtil.getDisplayWidth(context) - DensityUtil.dpToPx(context, 10.0F)) / 3;
        ViewGroup.LayoutParams ivLpms = rl.getLayoutParams();
        // ivLpms is the same params object as rl.getLayoutParams(), so these two lines make the
        // cell square.
        rl.getLayoutParams().height = width;
        ivLpms.width = width;

        // Disabling the checkbox sends every tap through the row click handler, which enforces the
        // single selection.
        checkBox.setEnabled(false);//设置选择框不能直接交互

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean ischecked = !video.isChecked();//点击后的选择状态
                // Selecting a video while another is selected unchecks the other first and
                // refreshes only its checkbox via the payload.
                if (selectedPosition >= 0 && ischecked) {
                    VideoBean item = getData().get(selectedPosition);//获取当前选择的对象
                    item.setChecked(false);
                    Bundle update = new Bundle();
                    update.putSerializable("item", item);//之前选择的对象取消选择
                    notifyItemChanged(selectedPosition, update);//刷新这一个条目
                }

                if (!video.isChecked() && ischecked) {//当前条目没有选中，并且是选择
                    // Reads the holder's current position at click time, so the saved index
                    // follows the row's present place in the list.
                    selectedPosition = holder.getPosition();//保存当前选择的位置
                }
                if (video.isChecked() && !ischecked) {//条目以前是选中的不是选中
                    selectedPosition = -1;//当点击当前条目不是选中的时候
                }

                video.setChecked(ischecked);//更新当前视频的选择状态
                checkBox.setChecked(ischecked);//同步选择框的状态
                playPulseAnimation(checkBox);

                if (checkListener != null) {
                    checkListener.onCheckedChanged(video, video.isChecked());
                }
            }
        });

        ImageView iv_video = (ImageView) holder.getView(R.id.iv_video);
        // Shows a default image when the file cannot be loaded.
        com.bumptech.glide.Glide.with(context).load(Uri.fromFile(new File(video.getPath()))).error(R.drawable.default_image_load).into(iv_video);
    }

    public void setOnVideoCheckedListener(OnVideoCheckedListener checkListener) {
        this.checkListener = checkListener;
    }

    @Override
    protected void convert(BaseViewHolder holder, VideoBean video) {
        bindItem(holder, video);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int positions, List payloads) {
        bindViewHolderWithPayloads((BaseViewHolder) holder, positions, payloads);
    }

    public interface OnVideoCheckedListener {
        void onCheckedChanged(VideoBean video, boolean check);
    }
}
