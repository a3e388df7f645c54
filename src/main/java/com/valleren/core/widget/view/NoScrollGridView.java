/*
 * A GridView that measures to its full content height and, unless switched, ignores move events,
 * so it can sit in a scrolling parent without scrolling itself.
 */
package com.valleren.core.widget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

/**
 * 
 * gridview可以在scrollview中完整显示
 * 
 */
public class NoScrollGridView extends GridView {

    private boolean dispatchActionMove = false;

    public NoScrollGridView(Context context) {
        super(context);
    }

    public NoScrollGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NoScrollGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public boolean dispatchTouchEvent(MotionEvent ev) {

        // Move events are consumed here and never reach the grid, so it cannot scroll; down and up
        // events still pass through, so item taps keep working.
        if (dispatchActionMove || ev.getAction() != MotionEvent.ACTION_MOVE) {
            return super.dispatchTouchEvent(ev);
        }
        return true;
    }

    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // Integer.MAX_VALUE >> 2 fits the spec's size bits and exceeds any real content, so
        // AT_MOST lets the grid report the height of all its rows.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }

    public void setDispatchActionMove(boolean dispatchActionMove) {
        this.dispatchActionMove = dispatchActionMove;
    }

    public boolean onTouchEvent(MotionEvent ev) {

        return super.onTouchEvent(ev);
    }
}
