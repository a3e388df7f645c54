/*
 * A ViewPager that remembers the last disallow-intercept request from its children. For
 * multi-pointer events while that request is set, it lifts the flag just for the dispatch and then
 * restores it, so ViewGroup dispatch can still let the pager intercept during multi-touch
 * gestures.
 */
package com.valleren.zq.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class CusTouchViewPager extends ViewPager {
    /**
     * Mirrors the most recent request so that dispatchTouchEvent can tell whether a child has
     * blocked interception.
     */
    private boolean disallowIntercept = false;

    public CusTouchViewPager(Context context) {
        super(context);
    }

    public CusTouchViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        // Still passed up so that ViewGroup sets its flag and forwards the request to the parents.
        this.disallowIntercept = disallowIntercept;
        super.requestDisallowInterceptTouchEvent(disallowIntercept);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int pointerCount = ev.getPointerCount();
        if (pointerCount > 1 && disallowIntercept) {
            // Clearing the flag lets ViewGroup dispatch consult onInterceptTouchEvent for this
            // event; the flag is set again right afterwards so the child's request holds for later
            // single-pointer events.
            requestDisallowInterceptTouchEvent(false);
            boolean handled = super.dispatchTouchEvent(ev);
            requestDisallowInterceptTouchEvent(true);
            return handled;
        } else {
            return super.dispatchTouchEvent(ev);
        }
    }

}
