package com.valleren.zq.view.dragview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.valleren.util.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * The pictures picked for a notice, one under the other at full width. A tap on a picture goes
 * to the OnItemImgListener.
 */
public class CusPicLayout extends LinearLayout {

    public interface OnItemImgListener {
        void onItemImgClick(View view, int posotion);
    }

    private List<String> imgUrlList = new ArrayList<String>();
    private OnItemImgListener onItemImgListener;

    public CusPicLayout(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public CusPicLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setOnItemImgListener(OnItemImgListener listener) {
        this.onItemImgListener = listener;
    }

    public void setImgUrlList(List<String> urls) {
        imgUrlList = urls == null ? new ArrayList<String>() : urls;
    }

    public void refresh() {
        removeAllViews();
        int margin = (int) (5 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < imgUrlList.size(); i++) {
            final int position = i;
            ImageView imageView = new ImageView(getContext());
            imageView.setAdjustViewBounds(true);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemImgListener != null) {
                        onItemImgListener.onItemImgClick(v, position);
                    }
                }
            });
            LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            lp.topMargin = margin;
            addView(imageView, lp);
            ImageLoader.getInstance().display(getContext(), imageView, imgUrlList.get(i));
        }
    }

    public void clearImages() {
        imgUrlList = new ArrayList<String>();
        removeAllViews();
    }
}
