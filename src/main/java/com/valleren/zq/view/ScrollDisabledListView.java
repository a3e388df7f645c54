/*
 * A ListView that passes taps through but swallows every move event, so the list never scrolls
 * itself. It also drops a tap whose finger lifts over a different row than the one it went down
 * on.
 */
package com.valleren.zq.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * 点击有效 滚动无效的ListView
 */
public class ScrollDisabledListView extends ListView {

    private int downPosition;

    public ScrollDisabledListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ScrollDisabledListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        boolean handled = true;

        int action = ev.getActionMasked() & MotionEvent.ACTION_MASK;

        switch (action) {

            // Returning true without passing the move on consumes it, and that is what stops
            // scrolling.
            case MotionEvent.ACTION_MOVE:
                break;

            case MotionEvent.ACTION_DOWN:
                downPosition = pointToPosition((int) ev.getX(), (int) ev.getY());  //保存按下时的位置position
                handled = super.dispatchTouchEvent(ev);
                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                int position = pointToPosition((int) ev.getX(), (int) ev.getY());  //按下和弹起时的position不一致时，就表示滚动了，所以取消点击事件
                // A different row on release counts as a drag: the pressed highlight is cleared
                // and the event is consumed, so no item click fires.
                if (position != downPosition) {
                    setPressed(false);
                    invalidate();
                    break;
                }
                super.dispatchTouchEvent(ev);
                handled = super.dispatchTouchEvent(ev);
                break;

            default:
                handled = super.dispatchTouchEvent(ev);
                break;
        }

        return handled;
    }

}
