package com.valleren.plugin.widget.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;

import com.valleren.plugin.im.IM;
import com.valleren.plugin.im.ImThreadHelper;

/**
 * One message running across a DanmakuView from right to left: its summary text moves a fixed
 * step on every draw, so it crosses a view of the given width in about six seconds at 60 fps.
 */
public class DanmakuItem {

    private static final int FRAMES_TO_CROSS = 360;

    private final String text;
    private final TextPaint paint;
    private final int itemWidth;
    private final int viewWidth;
    private final float speed;
    private float currX;
    private int currY;

    public DanmakuItem(Context context, IM im, int viewWidth) {
        this.text = ImThreadHelper.formatMessageSummary(im);
        this.viewWidth = viewWidth;
        paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setTextSize(14 * context.getResources().getDisplayMetrics().scaledDensity);
        paint.setShadowLayer(2f, 1f, 1f, Color.BLACK);
        itemWidth = (int) Math.ceil(paint.measureText(text == null ? "" : text));
        speed = Math.max(2f, (viewWidth + itemWidth) / (float) FRAMES_TO_CROSS);
    }

    public void setPosition(int x, int y) {
        this.currX = x;
        this.currY = y;
    }

    /** Draws the text at its place and moves it one step to the left. */
    public void draw(Canvas canvas) {
        if (text != null) {
            canvas.drawText(text, currX, currY - paint.ascent(), paint);
        }
        currX -= speed;
    }

    public boolean isOut() {
        return currX + itemWidth < 0;
    }

    public int getCurrX() {
        return (int) currX;
    }

    public int getItemWidth() {
        return itemWidth;
    }

    /**
     * Whether the next item, started at the right edge now, would touch this one: either this one
     * has not yet fully entered, or the next one is faster and would reach the left edge before
     * this one has left.
     */
    public boolean willCollide(DanmakuItem next) {
        if (currX + itemWidth > viewWidth) {
            return true;
        }
        if (next.speed <= speed) {
            return false;
        }
        float thisLeaves = (currX + itemWidth) / speed;
        float nextArrives = viewWidth / next.speed;
        return nextArrives < thisLeaves;
    }
}
