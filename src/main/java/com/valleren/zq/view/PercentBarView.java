package com.valleren.zq.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * A thin bar over the comment input that fills with the loading progress of the hall history,
 * a fraction from 0 to 1. When everything is loaded it is hidden.
 */
public class PercentBarView extends View {

    private float curPercent = 0;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PercentBarView(Context context) {
        super(context);
        paint.setColor(Color.parseColor("#FDA138"));
        setVisibility(GONE);
    }

    public void setCurPercent(float percent) {
        curPercent = Math.max(0f, Math.min(1f, percent));
        setVisibility(curPercent < 1f ? VISIBLE : GONE);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (2 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRect(0, 0, getWidth() * curPercent, getHeight(), paint);
    }
}
