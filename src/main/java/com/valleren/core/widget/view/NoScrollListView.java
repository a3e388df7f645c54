/*
 * A ListView that measures to its full content height, optionally capped, and swallows every move
 * event so it never scrolls itself. measuring is true from the start of onMeasure until the next
 * onLayout, and callers can check it through isMeasuring.
 */
package com.valleren.core.widget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * 
 * ListView可以在ScrollView中完整显示
 * 
 */
public class NoScrollListView extends ListView {

    private boolean measuring = false;

    /**
     * Zero means no cap; any other value limits the list's measured height to that many pixels.
     */
    private int maxHeight = 0;

    public NoScrollListView(Context context) {
        super(context);
    }

    public NoScrollListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NoScrollListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public boolean isMeasuring() {
        return measuring;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // Unlike NoScrollGridView, there is no switch here: every move is consumed before the list
        // sees it.
        if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        measuring = false;
        super.onLayout(changed, l, t, r, b);
    }

    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measuring = true;
        int expandSpec = MeasureSpec.makeMeasureSpec(maxHeight == 0 ? Integer.MAX_VALUE >> 2
                : maxHeight, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }

    public void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
    }

}
