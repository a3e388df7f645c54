/*
 * Shows the cover image of each GroupDynamic in an item_dynamic_layout row. The cover is the file
 * path of the first media resource; it is hidden when the dynamic has no media. Taps on the cover
 * are forwarded to the listener. When type is 2, the description and status lines are cleared. The
 * holder is an inner class, so setCover can reach the outer activity for image loading.
 */
package com.valleren.zq.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valleren.core.model.MediaResource;
import com.valleren.core.widget.view.image.RoundRectImage;
import com.valleren.util.ImageLoader;
import com.valleren.zq.R;
import com.valleren.zq.model.GroupDynamic;

import java.util.List;

/**
 * 描述:我的动态-项目活动图片适配器
 */

public class DynamicAdapter extends RecyclerView.Adapter {

    private Activity activity;

    /**
     * The value 2 selects the mode that blanks the description and status.
     */
    private int type;

    private List<GroupDynamic> dynamics;

    private OnDynamicClickListener listener;

    public DynamicViewHolder createItemHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_dynamic_layout, parent, false);
        return new DynamicViewHolder(v);
    }

    public void bindDynamic(DynamicViewHolder holder, int position) {
        List<MediaResource> medias = dynamics.get(position).getMediaList();
        // Only the first media item is shown as the cover. A null or empty media list hides the
        // cover view.
        if (medias != null && medias.size() > 0) {
            holder.setCover(medias.get(0).getFilePath());
        } else {
            holder.coverView.setVisibility(View.GONE);
        }
        // The listener is checked at click time, so a listener set after binding still receives
        // the tap.
        holder.coverView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(v);
                }
            }
        });
        // setDesc and setStatus also make their views visible, so with type 2 both lines are shown
        // with empty text.
        if (type == 2) {
            holder.setDesc("");
            holder.setStatus("");
        }
    }

    @Override
    public int getItemCount() {
        // A null list is treated as an empty list.
        return dynamics == null ? 0 : dynamics.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        DynamicViewHolder dynamicViewHolder = (DynamicViewHolder) holder;
        bindDynamic(dynamicViewHolder, position);
    }

    @Override
    public RecyclerView
    .ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    /**
     * Not static, so setCover can use the adapter's activity field.
     */
    class DynamicViewHolder extends RecyclerView.ViewHolder {
        RoundRectImage coverView;
        TextView statusView;
        TextView descView;

        public DynamicViewHolder(View itemView) {
            super(itemView);
            coverView = (RoundRectImage) itemView.findViewById(R.id.iv_image);
            statusView = (TextView) itemView.findViewById(R.id.tv_status);
            descView = (TextView) itemView.findViewById(R.id.tv_desc);
        }

        public void setCover(String cover) {
            if (coverView != null) {
                ImageLoader.getInstance().display(activity, coverView, cover);
            }
        }

        public void setStatus(String status) {
            if (statusView != null) {
                statusView.setVisibility(View.VISIBLE);
                statusView.setText(status);
            }
        }

        public void setDesc(String desc) {
            if (descView != null) {
                descView.setVisibility(View.VISIBLE);
                descView.setText(desc);
            }
        }
    }

    public interface OnDynamicClickListener {
        void onItemClick(View view);
    }
}
