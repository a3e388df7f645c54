package com.valleren.core.widget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 可指定实际显示尺寸的ImageView，宽度不超过测量时给出的宽度。<br>
 * 未设置实际宽高时按ImageView默认方式测量。
 */
public class CusSizeImageView extends ImageView {
    // 宽度最大范围，取自测量宽度。
    private int widthLimit;
    /**
     * 实际要显示的图片宽度和高度，不一定会和控件的尺寸一致，具体实现请参考onMeasure()<br>
     * 通过setRealMovieWidth(int),setRealMovieHeight(int)进行设置。<br>
     */
    private int realMovieWidth;
    private int realMovieHeight;

    public CusSizeImageView(Context context) {
        this(context, null, 0);
    }

    public CusSizeImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CusSizeImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(context, attrs, defStyle);
    }

    private void initAttributes(Context context, AttributeSet attrs, int defStyle) {
    }

    public int getRealMovieHeight() {
        return realMovieHeight;
    }

    public int getRealMovieWidth() {
        return realMovieWidth;
    }

    /**
     * 默认返回值为图片的真实高度,如果没有,返回最小的高度。<br>
     *
     * @return height 能被显示的图像的真实高度。<br>
     */
    public int getWidgetHeight() {
        // A real height of 0 falls back to the suggested minimum height.
        return (realMovieHeight == 0 ? getSuggestedMinimumHeight() : realMovieHeight);
    }

    /**
     * 返回当前配置下，图像能被显示的宽度。<br>
     * widthLimit在onMeasure()中更新。<br>
     *
     * @return width 图像能被显示的宽度 （widthLimit不为0时<=widthLimit）
     */
    public int getWidgetWidth() {
        // A widthLimit of 0, before the first measure or from an UNSPECIFIED spec, means no cap
        // here.
        return (widthLimit == 0 ? realMovieWidth : Math.min(realMovieWidth, widthLimit));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // getDefaultSize with 0 yields 0 under an UNSPECIFIED spec and the given size otherwise.
        widthLimit = getDefaultSize(0, widthMeasureSpec);

        // 宽度不超过widthLimit
        int width;
        int height;
        // The custom size applies when both sizes are nonzero, or when the width is 9999 even with
        // a zero height.
        if (realMovieWidth == 0 || realMovieHeight == 0) {
            if (realMovieWidth != 9999) {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                return;
            }
        }

        // The width is capped by the parent, so 800 real against a 720 limit gives 720. A limit of
        // 0 means no cap here.
        width = getWidgetWidth();
        height = realMovieHeight;

        setMeasuredDimension(width, height);
    }

    public void setRealMovieHeight(int height) {
        // These setters do not request layout. New sizes apply on the next measure pass.
        this.realMovieHeight = height;
    }

    public void setRealMovieWidth(int width) {
        this.realMovieWidth = width;
    }
}
