/*
 * Spaces the rows of a RecyclerView and draws group headers, with one sticky header pinned at the
 * top. Groups are keyed by position in groupTitles. A row whose position is a key gets
 * headerHeight of top offset and a titled gray bar above it, and any other row gets itemSpacing
 * filled with the divider color. onDrawOver finds the title for the first visible row by walking
 * back to the nearest key and draws it at the top, where it is pushed up as the next group's
 * header arrives. headerHeight starts at 0 until setHeaderHeight is called, and the list must use
 * a LinearLayoutManager.
 */
package com.valleren.zq.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

public class FloatingItemDecoration extends RecyclerView.ItemDecoration {

    private static final int[] ATTRS = new int[]{android.R.attr.listDivider};

    private Drawable divider;

    private int topSpacing;
    private int itemSpacing;
    private int headerHeight;

    private Paint textPaint;
    private Paint bgPaint;

    /**
     * The full line height, from the font's top to its bottom metric. It is used to centre titles
     * vertically in a header band.
     */
    private float textHeight;
    private float textDescent;

    private Context context;
    private Map<Integer, String> groupTitles = new HashMap<>();

    private boolean stickyEnabled = true;

    public FloatingItemDecoration(Context context, int topColor, float topSpacing, float itemSpacing) {
        // The spacing arguments are in dp and are converted to whole pixels here.
        divider = new ColorDrawable(topColor);
        this.topSpacing = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, topSpacing, context.getResources().getDisplayMetrics());
        this.itemSpacing = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, itemSpacing, context.getResources().getDisplayMetrics());
        initPaints(context);
    }

    private void initPaints(Context context) {
        this.context = context;
        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, context.getResources().getDisplayMetrics());
        textPaint.setTextSize(textSize);
        textPaint.setColor(Color.parseColor("#666666"));
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        textHeight = fm.bottom - fm.top;
        textDescent = fm.bottom;
        bgPaint = new Paint();
        bgPaint.setAntiAlias(true);
        bgPaint.setColor(Color.parseColor("#E8E8E8"));
    }

    private void drawGroupHeaders(Canvas canvas, RecyclerView parent) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View v = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) v.getLayoutParams();
            if (!groupTitles.containsKey(params.getViewLayoutPosition())) {
                // The gap above a plain row spans itemSpacing up to the row's top margin, matching
                // the offset set in getItemOffsets.
                int top = v.getTop() - params.topMargin - itemSpacing;
                int bottom = top + itemSpacing;
                divider.setBounds(left, top, right, bottom);
                divider.draw(canvas);
            } else {
                // In this branch the names are swapped: "bottom" holds the band's upper edge and
                // "top" its lower edge. For example, with a child top of 300, no margin and a
                // headerHeight of 40, the band runs from 260 to 300.
                int bottom = v.getTop() - params.topMargin - headerHeight;
                int top = bottom + headerHeight;
                canvas.drawRect(left, bottom, right, top, bgPaint);
                // The title starts 20 dp from the canvas edge, not from the list padding.
                float adjustX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, context.getResources().getDisplayMetrics());
                // The baseline is the lower edge, minus half the spare height, minus the descent.
                // For example, with a headerHeight of 40, a textHeight of 22 and a descent of 5,
                // the baseline is 300 - 9 - 5 = 286.
                float adjusty = top - (headerHeight - textHeight) / 2 - textDescent;
                canvas.drawText(groupTitles.get(params.getViewLayoutPosition()), adjustX, adjusty, textPaint);
            }
        }
    }

    /**
     * Walks back from position to the nearest key, and returns null when no key is at or before
     * it. For example, with keys {0, 5}, position 7 returns the title at 5.
     */
    private String findGroupTitle(int position) {
        while (position >= 0) {
            if (groupTitles.containsKey(position)) {
                return groupTitles.get(position);
            }
            position--;
        }
        return null;
    }

    public void setHeaderHeight(int headerHeigh) {
        this.headerHeight = headerHeigh;
    }

    public void setGroupTitles(Map<Integer, String> groupTitles) {
        // The entries are copied, so later changes to the caller's map have no effect here.
        this.groupTitles.clear();
        this.groupTitles.putAll(groupTitles);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        int position = parent.getChildViewHolder(view).getAdapterPosition();
        if (groupTitles.containsKey(position)) {
            outRect.set(0, headerHeight, 0, 0);
        } else {
            outRect.set(0, itemSpacing, 0, 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // onDraw paints beneath the rows, so bands and headers fill the offset areas without
        // covering row content.
        super.onDraw(c, parent, state);
        drawGroupHeaders(c, parent);
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(c, parent, state);
        if (!stickyEnabled) {
            return;
        }
        // A LinearLayoutManager is required for this cast. A result of -1 means no row is visible.
        int firstVisiblePosition = ((LinearLayoutManager) parent.getLayoutManager()).findFirstVisibleItemPosition();
        if (firstVisiblePosition == -1) {
            return;
        }
        String groupTitle = findGroupTitle(firstVisiblePosition);
        // No group title at or before the first visible row means nothing is pinned.
        if (TextUtils.isEmpty(groupTitle)) {
            return;
        }
        boolean flag = false;
        // Push the sticky header up when the last item of the current group scrolls under it
        if (findGroupTitle(firstVisiblePosition + 1) != null && !groupTitle.equals(findGroupTitle(firstVisiblePosition + 1))) {
            View v = parent.findViewHolderForAdapterPosition(firstVisiblePosition).itemView;
            if (v.getTop() + v.getMeasuredHeight() < headerHeight) {
                c.save();
                flag = true;
                int top = v.getTop();
                c.translate(0, top + v.getMeasuredHeight() - headerHeight);
            }
        }
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        // The pinned header sits directly below the list's top padding.
        int top = parent.getPaddingTop();
        int bottom = top + headerHeight;
        c.drawRect(left, top, right, bottom, bgPaint);
        float adjustx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, context.getResources().getDisplayMetrics());
        float adjusty = bottom - (headerHeight - textHeight) / 2 - textDescent;
        c.drawText(groupTitle, adjustx, adjusty, textPaint);
        // The canvas is restored only when the push-up branch called save.
        if (flag) {
            c.restore();
        }
    }
}
