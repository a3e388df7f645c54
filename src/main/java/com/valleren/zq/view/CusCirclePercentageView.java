/*
 * Draws a ring split into two arcs centred in the view: red for the positive share and blue for
 * the rest. setValues stores the two counts and invalidates, and onDraw turns them into a sweep
 * angle clamped to 20–80 % of the circle so neither colour vanishes. Sizing comes from radius,
 * which initPaint sets to 33 dp and onMeasure uses for wrap_content.
 */
package com.valleren.zq.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.valleren.util.DimenUtil;

public class CusCirclePercentageView extends View {

    private Paint paint;

    private RectF arcRect;

    private int radius = 100;

    private Rect textBounds;

    private int positiveValue = 50;

    private int negativeValue = 50;

    private int strokeWidth;

    private int sweepAngle = 0;

    private int offset = 0;

    public CusCirclePercentageView(Context context) {
        this(context, null);
        // strokeWidth must be assigned before initPaint, because initPaint copies it into the
        // paint's stroke width.
        strokeWidth = 20;
        initPaint(context);
    }

    public CusCirclePercentageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        strokeWidth = 20;
        initPaint(context);
    }

    public CusCirclePercentageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        strokeWidth = 20;
        initPaint(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int wSize = measureSize(widthMeasureSpec);
        int hSize = measureSize(heightMeasureSpec);
        setMeasuredDimension(wSize, hSize);
    }

    /**
     * Example with radius 99 px: AT_MOST 150 gives min(198, 150) = 150, UNSPECIFIED gives 198, and
     * EXACTLY keeps the size the parent gave.
     */
    private int measureSize(int measureSpec) {
        int size = MeasureSpec.getSize(measureSpec);

        int mode = MeasureSpec.getMode(measureSpec);
        switch (mode) {
            case MeasureSpec.EXACTLY:
                // This means the width of this view has been given or match_parent
                // in the layout related to parent's size minus its padding.
                break;
            case MeasureSpec.AT_MOST:
                // This means wrap_content
                int desired = radius * 2;
                size = Math.min(desired, size);
                break;
            case MeasureSpec.UNSPECIFIED:
                // This means the size of this view is up to parent
                size = radius * 2;
                break;
        }
        return size;
    }

    private void initPaint(Context context) {
        // Overrides the default of 100, so measuring and drawing both use the dp-based radius.
        radius = DimenUtil.dp2px(context, 33);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(Color.RED);
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setStrokeCap(Paint.Cap.BUTT);
        arcRect = new RectF();
        textBounds = new Rect();
    }

    public void setValues(int negativeValue, int positiveValue) {
        this.negativeValue = negativeValue;
        this.positiveValue = positiveValue;
        invalidate();
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Uses integer maths. Counts of 30 positive and 70 negative give 30*360/100 = 108 degrees.
        // The limits are 288 and 72, so 5 against 95 draws 72 degrees rather than 18.
        sweepAngle = (positiveValue * 360) / (negativeValue + positiveValue);
        if (sweepAngle > (360 * 80) / 100) {
            sweepAngle = (360 * 80) / 100;
        }
        if (sweepAngle < (360 * 20) / 100) {
            sweepAngle = (360 * 20) / 100;
        }

        // 设置绘制圆弧的矩形区域
        arcRect.set(getWidth() / 2 - radius + strokeWidth / 2, getHeight() / 2 - radius + strokeWidth / 2, getWidth() / 2 + radius - strokeWidth / 2, getHeight() / 2 + radius - strokeWidth / 2);

        paint.setColor(Color.parseColor("#FF6060")); // 红色
        // Angles run clockwise from 3 o'clock, so -91 starts just left of 12 o'clock. The blue arc
        // begins where the red one ends and covers the remaining degrees.
        canvas.drawArc(arcRect, -91, sweepAngle, false, paint);
        paint.setColor(Color.parseColor("#2B8CE5"));// 蓝色
        canvas.drawArc(arcRect, sweepAngle - 91, 360 - sweepAngle, false, paint);

    }

}
