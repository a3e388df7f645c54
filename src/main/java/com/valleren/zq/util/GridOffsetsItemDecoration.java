/*
 * RecyclerView decoration that spaces grid items by sharing each gap between the neighbouring
 * cells. It uses the adapter position to find each item's column and row.
 */
package com.valleren.zq.util;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 网格列表的间距：列间 horizontalSpacing、行间 verticalSpacing，外边不留白。
 * orientation 为 GridLayoutManager 的方向（1 垂直）。
 */
public class GridOffsetsItemDecoration extends RecyclerView.ItemDecoration {

    private int orientation;
    private int horizontalSpacing;
    private int verticalSpacing;

    public GridOffsetsItemDecoration(int orientation) {
        this.orientation = orientation;
    }

    public void setHorizontalSpacing(int horizontalSpacing) {
        this.horizontalSpacing = horizontalSpacing;
    }

    public void setVerticalSpacing(int verticalSpacing) {
        this.verticalSpacing = verticalSpacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Without a GridLayoutManager every item falls in a single column, so only the row gap
        // applies.
        int spanCount = 1;
        if (parent.getLayoutManager() instanceof GridLayoutManager) {
            spanCount = ((GridLayoutManager) parent.getLayoutManager()).getSpanCount();
        }
        int position = parent.getChildAdapterPosition(view);
        if (position < 0) {
            // A view with no adapter position gets no offsets.
            return;
        }
        int column = position % spanCount;
        int line = position / spanCount;
        if (orientation == GridLayoutManager.VERTICAL) {
            // With 3 spans and horizontalSpacing 30, columns 0, 1 and 2 get left 0, 10, 20 and
            // right 20, 10, 0. Every cell gives up 20 in total, which keeps the widths equal, and
            // each gap adds up to 30.
            outRect.left = column * horizontalSpacing / spanCount;
            outRect.right = horizontalSpacing - (column + 1) * horizontalSpacing / spanCount;
            // Only rows after the first get a top gap, so the first row sits flush with the edge.
            outRect.top = line > 0 ? verticalSpacing : 0;
        } else {
            // The same split is applied along the other axis when the grid runs horizontally.
            outRect.top = column * verticalSpacing / spanCount;
            outRect.bottom = verticalSpacing - (column + 1) * verticalSpacing / spanCount;
            outRect.left = line > 0 ? horizontalSpacing : 0;
        }
    }
}
