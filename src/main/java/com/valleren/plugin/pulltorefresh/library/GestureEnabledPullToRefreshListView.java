/*
 * Extends the pull-to-refresh list with a two-state tap toggle: state 0 is idle, state 1 is
 * active, and a listener hears each switch. On API 9 and later the inner list is a
 * TouchAwareListView, which, while gestures are enabled, feeds its touch events into a
 * GestureDetector whose callbacks are this class. A confirmed single tap turns the view active,
 * and a scroll or fling turns it idle. A touch-down while active also turns it idle and sets
 * blockingTouch, so the same tap cannot reactivate it. Gestures stay off until
 * setGestureEnable(true) is called.
 */
package com.valleren.plugin.pulltorefresh.library;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ListView;

public class GestureEnabledPullToRefreshListView
extends PullToRefreshListView
implements GestureDetector.OnDoubleTapListener ,  GestureDetector.OnGestureListener{
 
    private GestureDetector gestureDetector;
    /**
     * 0 is idle and 1 is active; setState fires the listener only for these two values.
     */
    private int state = 0;
    private boolean gestureEnabled = false;
    /**
     * True from the touch-down that ended an active state until the next touch-down; while it is
     * set, setState ignores every change.
     */
    private boolean blockingTouch = false;
 
    private Context context;
 
    private OnStateChangeListener stateChangeListener;
    private boolean needBlockTouchEvent = false;
 
 
    public GestureEnabledPullToRefreshListView(Context context) {
        super(context);
        init(context);
    }
 
    public GestureEnabledPullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }
 
    private void init(Context context) {
        this.context = context;
        // Every constructor runs this, since the inner list's onTouchEvent uses the detector.
        gestureDetector = new GestureDetector(context, this);
 
    }
 
    public GestureEnabledPullToRefreshListView(Context context, Mode mode) {
        super(context, mode);
        init(context);
    }
 
    public GestureEnabledPullToRefreshListView(Context context, Mode mode, AnimationStyle style) {
        super(context, mode, style);
        init(context);
    }
 
    @Override
    protected ListView createListView(Context context, AttributeSet attrs) {
        ListView lv;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
            lv = new TouchAwareListView(context, attrs);
        else
            lv = new InternalListView(context, attrs);
        return lv;
    }
 
 
    @TargetApi(9)
    final class TouchAwareListView extends InternalListView
    {
        public TouchAwareListView(Context context, AttributeSet attrs) {
            super(context, attrs);
           
        }
 
        @Override
        public boolean onInterceptTouchEvent(MotionEvent event) {
            boolean result = super.onInterceptTouchEvent(event);
            if (gestureEnabled) {
                // Example: in state 1 a finger goes down. The state is reset to 0 while
                // blockingTouch is still false, then blockingTouch is set. When that tap is
                // confirmed, onSingleTapConfirmed falls through to setState(0), which is ignored,
                // so the view stays idle.
                if (event.getAction() == MotionEvent.ACTION_DOWN && state == 1){
                    setState(0);
                    blockingTouch = true;
                } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    blockingTouch = false;
                }
            }
            return result;
        }
 
       
 
        @Override
        protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
            super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
 
        }
 
        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            boolean result;
            result = super.onTouchEvent(ev);
            if (gestureEnabled) {
                // Resets an active state on touch-down here as well. The detector's result is
                // ignored, so the list's own handling decides the return value.
                if (ev.getAction() == MotionEvent.ACTION_DOWN && state == 1)
                    setState(0);
                gestureDetector.onTouchEvent(ev);
            }
            return result;
        }
 
 
        @Override
        protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY,
                int scrollRangeX, int scrollRangeY,
                int maxOverScrollX, int maxOverScrollY,
                boolean isTouchEvent) {
 
            boolean result = super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY,
                    maxOverScrollX, maxOverScrollY, isTouchEvent);
            // Passes the same deltas and the outer view to OverscrollHelper after the list has
            // handled them.
            OverscrollHelper.overScrollBy(GestureEnabledPullToRefreshListView.this, deltaX, scrollX, deltaY, scrollY, isTouchEvent);
 
            return result;
        }
 
    }
 
    public synchronized void setState(int newState) {
        // Repeated values do nothing. The listener is called after the field is updated, on the
        // calling thread.
        if (this.state != newState && !blockingTouch) {
            this.state = newState;
            if (stateChangeListener != null) {
                if (newState == 1){ //state==1,表示正在等待手势输入
                    stateChangeListener.onActive();
                } else if (newState == 0) {
                    stateChangeListener.onIdle();
                }
            }
        }
    }
 
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean flag = true;
        // When blocking is requested, this view returns true without asking its superclass, so it
        // takes every touch sequence from its children.
        if (needBlockTouchEvent) {
        }
        else {
            flag = super.onInterceptTouchEvent(ev);
        }
        return flag;
    }
 
    @Override
    public boolean onDoubleTap(MotionEvent e) {
        return false;
    }
 
    @Override
    public boolean onDoubleTapEvent(MotionEvent e) {
        return false;
    }
 
    @Override
    public boolean onDown(MotionEvent event) {
        return state == 1;
    }
 
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if (state == 1) {
            setState(0);
        }
        return false;
    }
 
    @Override
    public void onLongPress(MotionEvent event) {
 
    }
 
 
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        if (state == 1) {
            setState(0);
        }
        return false;
    }
 
    @Override
    public void onShowPress(MotionEvent event) {
 
    }
 
    @Override
    public boolean onSingleTapConfirmed(MotionEvent event) {
        // Toggles idle to active and active to idle; during blockingTouch the call to setState(0)
        // is ignored anyway.
        if (state != 1 && !blockingTouch) {
            setState(1);
        } else {
            setState(0);
        }
        return false;
    }
 
    @Override
    public boolean onSingleTapUp(MotionEvent event) {
        return false;
    }
 
 
    public void setGestureEnable(boolean enabled) {
        this.gestureEnabled = enabled;
    }
 
    public void setNeedBlockTouchEvent(boolean needBlockTouchEvent) {
        this.needBlockTouchEvent = needBlockTouchEvent;
    }
 
    public void setStateChangeListener(OnStateChangeListener listener) {
        this.stateChangeListener = listener;
    }
 
    public static interface OnStateChangeListener {
        public void onActive();
        public void onIdle();
    }
}
