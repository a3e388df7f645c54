/*
 * Sorts the vertical scroll position into top, bottom or middle and reports it to a single
 * listener. Each scroll change runs onScrollChanged, which recomputes atTop and atBottom with a
 * 3-pixel tolerance and then calls notifyScrollState. notifyScrollState calls exactly one listener
 * method each time, so the listener hears every scroll change, not only changes of state.
 */
package com.valleren.zq.view;

import android.content.Context;
import android.support.v4.widget.NestedScrollView;
import android.util.AttributeSet;

/**
 * Description : 自定义的实现了内部滚动的ScrollView 主要是用于监听ScrollView的滚动位置，是否触置顶或者置底
 */
public class CustomNestedScrollView extends NestedScrollView {
    /**
     * The only listener; while it is null the position is still tracked, but notifications are
     * dropped.
     */
    private ScanScrollChangedListener scrollListener;

    // 置顶
    private boolean atTop = true;
    // 置底
    private boolean atBottom = false;

    public CustomNestedScrollView(Context context) {
        super(context);
    }

    public CustomNestedScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomNestedScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Top is checked before bottom. onScrollChanged never sets both flags, so exactly one callback
     * fires when a listener is set.
     */
    private void notifyScrollState() {

        if (atTop) {
            if (scrollListener != null) {
                scrollListener.onTopReached();
            }
        } else if (atBottom) {
            if (scrollListener != null) {
                scrollListener.onBottomReached();
            }
        } else if (!atTop && !atBottom) {
            if (scrollListener != null) {
                scrollListener.onScrollMiddle();
            }
        }
    }


    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        System.out.println(getScrollY() + "=====");
        System.out.println(t + "=====t");
        // The view needs a child at index 0: getChildAt returns null without one, and this line
        // and the bottom test would then throw.
        System.out.println(getChildAt(0).getHeight() + "=====getChildAt(0).getHeight()");
        System.out
                .println(getScrollY() + getHeight() - getPaddingTop() - getPaddingBottom() + "=====getScrollY()");
        // Example with view height 1000, no padding and child height 3000: scrollY 0 to 2 counts
        // as top, scrollY 1998 and up as bottom (1998 + 1000 = 2998 > 2997), and anything between
        // is middle.
        if (getScrollY() < 3) {
            atTop = true;
            atBottom = false;
        } else if (getScrollY() + getHeight() - getPaddingTop() - getPaddingBottom() > getChildAt(0).getHeight() - 3) {
            atBottom = true;
            atTop = false;
        } else {
            atTop = false;
            atBottom = false;
        }
        notifyScrollState();
    }


    /**
     * Replaces any earlier listener; passing null turns notifications off.
     */
    public void setScanScrollChangedListener(ScanScrollChangedListener scanScrollChangedListener) {
        this.scrollListener = scanScrollChangedListener;
    }

    public interface ScanScrollChangedListener {
        void onTopReached();

        void onBottomReached();

        void onScrollMiddle();
    }
}
