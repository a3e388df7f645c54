/*
 * A ScrollView that reports each scroll position change to one registered listener, passing itself
 * with the new and old offsets.
 */
package com.valleren.zq.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class ObservableScrollView extends ScrollView {

    public ObservableScrollView(Context context) {
        super(context);
    }

    public ObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ObservableScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // With no listener set, the change is handled by ScrollView alone.
        if (scrollListener != null) {
            scrollListener.onScrolled(this, l, t, oldl, oldt);
        }
    }

    public interface OnScrollChangedListener {
        public void onScrolled(ObservableScrollView scrollView, int x, int y,
                               int oldx, int oldy);
    }

    private OnScrollChangedListener scrollListener = null;

    /**
     * Replaces any earlier listener; passing null stops the callbacks.
     */
    public void setOnScollChangedListener(OnScrollChangedListener listener) {
        scrollListener = listener;
    }
}
