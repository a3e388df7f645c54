/*
 * Paints a translucent mask over the whole view except a square window, and outlines that window
 * in white. setHorizontalPadding sets the square's side and redraws.
 */
package com.valleren.plugin.widget.view.clipview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Overlay of the cropping screen: darkens everything outside the crop square and outlines it. The
 * square spans the width less the horizontal padding on each side and is centred vertically.
 */
public class ClipImageBorderView extends View {

    /**
     * ARGB colour: black with partial alpha, so the picture under the mask stays partly visible.
     */
    private static final int MASK_COLOR = 0xAA000000;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float borderWidth;
    private int horizontalPadding;

    public ClipImageBorderView(Context context) {
        this(context, null);
    }

    public ClipImageBorderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // One dp in pixels, because density is pixels per dp. The outline is 1 px at density 1 and
        // 3 px at density 3.
        borderWidth = context.getResources().getDisplayMetrics().density;
    }

    public void setHorizontalPadding(int horizontalPadding) {
        this.horizontalPadding = horizontalPadding;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        // Example: width 1080 and padding 40 give side 1000. With height 1600, top is 300, so the
        // window spans rows 300 to 1300.
        int side = width - 2 * horizontalPadding;
        int top = (height - side) / 2;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(MASK_COLOR);
        // Four rectangles tile the mask. Full-width strips go above and below the window. The side
        // strips run only from top to top + side, so the corners are not painted twice.
        canvas.drawRect(0, 0, width, top, paint);
        canvas.drawRect(0, top + side, width, height, paint);
        canvas.drawRect(0, top, horizontalPadding, top + side, paint);
        canvas.drawRect(width - horizontalPadding, top, width, top + side, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(borderWidth);
        paint.setColor(Color.WHITE);
        canvas.drawRect(horizontalPadding, top, width - horizontalPadding, top + side, paint);
    }
}
