/*
 * Image view that hands the width measure spec to its parent class for both axes, then reports the
 * resulting measured size to one optional listener. PhotoGridAdapter uses that callback to record
 * the size of its grid cells.
 */
package com.valleren.plugin.widget.view.selectphoto.view;

import android.content.Context;
import android.util.AttributeSet;

import com.valleren.core.widget.view.CusSizeImageView;

public class MyImageView extends CusSizeImageView {

    private OnMeasureListener onMeasureListener;

    public MyImageView(Context context) {
        super(context);
    }

    public MyImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width spec is passed for both axes, so the height is measured under the same
        // constraint as the width: with an exact 300px width spec, both dimensions get an exact
        // 300px constraint.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
        // This runs after super has stored the measured size, so getMeasuredWidth and
        // getMeasuredHeight return this pass's values. With no listener set, nothing is reported.
        if (onMeasureListener != null) {
            onMeasureListener.onMeasured(getMeasuredWidth(), getMeasuredHeight());
        }

    }

    /**
     * There is only one listener at a time. Setting a new one replaces the old, and passing null
     * stops reporting.
     */
    public void setOnMeasureListener(OnMeasureListener onMeasureListener) {
        this.onMeasureListener = onMeasureListener;
    }

    public interface OnMeasureListener {
        void onMeasured(int width, int height);
    }
}
