/*
 * Lays out one horizontal row of square photo cells, each given equal width by layout weight. The
 * column count comes from the screen-size bucket, and the number of photo cells is the smaller of
 * that and the list length. When `allCount` exceeds the number shown, the last cell gets a dimmed
 * "N+" overlay. Every call to `setImagePaths` rebuilds the row from scratch, and taps go to the
 * listener with the cell index and whether that cell carried the overlay.
 */
package com.valleren.zq.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valleren.util.ImageLoader;

import java.util.List;

/**
 * One row of recent photos: 4 cells, or 6 on large screens. When there are more photos than
 * cells, the last cell shows how many more there are.
 */
public class CusImageArrange extends LinearLayout {

    /**
     * `position` is the index into the list passed to `setImagePaths`; `show_count_btn` is true
     * only for the last shown cell when it carries the overlay.
     */
    public interface OnImageClickListener {
        void onImageClick(int position, boolean show_count_btn);
    }

    private OnImageClickListener onImageClickListener;

    public CusImageArrange(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }

    public CusImageArrange(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public static boolean isLargeScreen(Context context) {
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public void setOnImageClickListener(OnImageClickListener listener) {
        this.onImageClickListener = listener;
    }

    /**
     * @param paths    the photo addresses, in order
     * @param allCount how many photos there are in all
     */
    public void setImagePaths(List<String> paths, int allCount) {
        removeAllViews();
        // Example: a phone, 7 paths and allCount 20 gives columns 4 and shown 4; the fourth cell
        // reads "16+".
        int columns = isLargeScreen(getContext()) ? 6 : 4;
        int shown = Math.min(columns, paths.size());
        int margin = (int) (2 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < shown; i++) {
            final int position = i;
            // The overlay count is measured against `allCount`, not the list size, so passing
            // allCount equal to shown means no overlay.
            final boolean showCount = i == shown - 1 && allCount > shown;
            FrameLayout cell = new FrameLayout(getContext());
            ImageView imageView = new SquareImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            cell.addView(imageView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT));
            ImageLoader.getInstance().display(getContext(), imageView, paths.get(i));
            if (showCount) {
                TextView countView = new TextView(getContext());
                countView.setText((allCount - shown) + "+");
                countView.setTextColor(Color.WHITE);
                countView.setBackgroundColor(Color.parseColor("#66000000"));
                countView.setGravity(Gravity.CENTER);
                cell.addView(countView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT));
            }
            cell.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onImageClickListener != null) {
                        onImageClickListener.onImageClick(position, showCount);
                    }
                }
            });
            // Width 0 with weight 1 splits the row evenly among all `columns` children, photo
            // cells and spacers alike.
            LayoutParams lp = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
            lp.setMargins(margin, margin, margin, margin);
            addView(cell, lp);
        }
        // Blank spacers fill unused columns so photos keep a fixed width; with 2 photos on a
        // phone, 2 spacers follow and each photo takes a quarter of the row.
        for (int i = shown; i < columns; i++) {
            addView(new View(getContext()), new LayoutParams(0, 1, 1));
        }
    }

    private static class SquareImageView extends ImageView {
        SquareImageView(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Passing the width spec for both dimensions makes the height equal to the weighted
            // width, so every cell is square.
            super.onMeasure(widthMeasureSpec, widthMeasureSpec);
        }
    }
}
