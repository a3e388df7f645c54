/*
 * Pairs a `TextView` subclass with `LinkTouchMovementMethod`, which share a `linkHit` flag. The
 * view clears the flag before each event. The movement method sets it when the touch falls on a
 * `ClickableSpan`, and runs the span's click on ACTION_UP. The view then consumes the event only
 * if a span was hit, so other taps fall through to the parent. The method must be installed with
 * `setMovementMethod` for this to apply; with any other method the view keeps the default result.
 */
package com.valleren.zq.view;

import android.content.Context;
import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * A TextView with clickable spans that lets a touch outside the spans go on to its parent (for
 * example a list row), instead of consuming every touch as LinkMovementMethod does.
 */
public class TextViewFixTouchConsume extends TextView {

    private boolean linkHit;

    public TextViewFixTouchConsume(Context context) {
        super(context);
    }

    public TextViewFixTouchConsume(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextViewFixTouchConsume(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Cleared per event so a hit from an earlier event cannot leak into this one.
        linkHit = false;
        boolean res = super.onTouchEvent(event);
        // With the custom method, this returns true only for a span hit; for other movement
        // methods it returns what `super` returned.
        return linkHit || (!(getMovementMethod() instanceof LinkTouchMovementMethod) && res);
    }

    @Override
    public boolean hasFocusable() {
        // Reporting no focusable content keeps a list row containing this view able to get its own
        // item clicks.
        return false;
    }

    public static class LinkTouchMovementMethod extends LinkMovementMethod {

        /**
         * Lazily created shared instance with no locking; it holds no state, so every view can
         * share it.
         */
        private static LinkTouchMovementMethod instance;

        public static LinkTouchMovementMethod getInstance() {
            if (instance == null) {
                instance = new LinkTouchMovementMethod();
            }
            return instance;
        }

        @Override
        public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
            int action = event.getAction();
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
                // Converts the touch to text-layout coordinates: touch x 50, left padding 10 and
                // scrollX 0 give x 40.
                int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
                int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
                Layout layout = widget.getLayout();
                int line = layout.getLineForVertical(y);
                int off = layout.getOffsetForHorizontal(line, x);
                ClickableSpan[] links = buffer.getSpans(off, off, ClickableSpan.class);
                if (links.length != 0) {
                    // Clicks fire only on UP; claiming DOWN as well makes sure the UP arrives
                    // here.
                    if (action == MotionEvent.ACTION_UP) {
                        links[0].onClick(widget);
                    }
                    // Other `TextView`s can use this method too; only this class receives the
                    // flag.
                    if (widget instanceof TextViewFixTouchConsume) {
                        ((TextViewFixTouchConsume) widget).linkHit = true;
                    }
                    return true;
                }
                // Off a span, DOWN and UP are declined rather than passed to `LinkMovementMethod`.
                return false;
            }
            // MOVE, CANCEL and other actions get the default link handling.
            return super.onTouchEvent(widget, buffer, event);
        }
    }
}
