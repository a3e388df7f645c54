/*
 * Shows game visitors as circular avatars in a RecyclerView, building each item view in code
 * instead of inflating a layout. onCreateViewHolder makes a wrap-content RelativeLayout holding a
 * 40dp square CircleImg, and onBindViewHolder loads the logo from each visitor's account profile
 * and attaches a click handler when a listener is set. The visitor list must be non-null whenever
 * the count is asked for or a row is bound.
 */
package com.valleren.zq.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.valleren.core.widget.view.image.CircleImg;
import com.valleren.util.DensityUtil;
import com.valleren.util.ImageLoader;
import com.valleren.zq.model.GameVisitor;

import java.util.ArrayList;

public class HeartVisitorAdapter extends RecyclerView.Adapter<HeartVisitorAdapter.ViewHolder> {

    private Context context;

    private ArrayList<GameVisitor> visitors;

    private ItemClickListener itemClickListener;

    public HeartVisitorAdapter(Context context, ArrayList<GameVisitor> visitors) {
        this.context = context;
        this.visitors = visitors;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RelativeLayout root = new RelativeLayout(context);
        RelativeLayout.LayoutParams rootP = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Adds 15dp of space to the right of each avatar, and dp2px scales it by screen density so
        // the gap looks the same on every screen.
        root.setPadding(0, 0, DensityUtil.dp2px(context, 15), 0);
        root.setLayoutParams(rootP);
        ViewHolder holder = new ViewHolder(root);
        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(
                DensityUtil.dp2px(context, 40), DensityUtil.dp2px(context, 40));
        holder.logoView = new CircleImg(context);
        holder.logoView.setLayoutParams(p);
        // CENTER_CROP fills the 40dp square, cropping logos that are not square instead of
        // stretching them.
        holder.logoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        root.addView(holder.logoView);
        return holder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // Each visitor must have a non-null account profile, and its logo URL is passed to the
        // loader unchanged.
        ImageLoader.getInstance().display(context, holder.logoView, visitors.get(position)
                .getAccount_profile().getLogo());
        // The listener is read at bind time, so one set later reaches only rows bound afterwards.
        if (itemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemClickListener.onItemClick(holder.itemView, position);
                }
            });
        }
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public interface ItemClickListener {
        void onItemClick(View v, int position);
    }


    public void setVisitors(ArrayList<GameVisitor> visitors) {
        this.visitors = visitors;
    }

    @Override
    public int getItemCount() {
        return visitors.size();
    }


    public static class ViewHolder extends RecyclerView.ViewHolder {
        CircleImg logoView;

        public ViewHolder(View itemView) {
            super(itemView);
        }

    }
}
