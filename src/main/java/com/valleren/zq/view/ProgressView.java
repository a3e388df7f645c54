/*
 * Draws a horizontal time-progress bar that redraws itself on every frame. Stored values are
 * cumulative end points in milliseconds. They are converted to pixels with pixelsPerUnit, so that
 * totalTime spans the screen width, and each segment is filled and followed by a 1-pixel divider.
 * While state is START, an extra bar grows from the last segment by speed times the elapsed time
 * per frame. A 4-pixel cursor toggles every 500 ms at the end of the bar.
 */
package com.valleren.zq.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import java.util.LinkedList;

public class ProgressView extends View {

    /**
     * Cumulative end points; setProgress keeps only one, so the view then shows a single segment
     * starting at 0.
     */
    private LinkedList<Integer> values;
    private Paint progressPaint;
    private Paint cursorPaint;
    private Paint dividerPaint;
    private float pixelsPerUnit;/** 像素/毫秒，每毫秒绘制的像素数**/
    private float totalTime = 15 * 1000;//毫秒
    private float currentX;//画笔当前的位置
    private float animatedWidth; /** animatedWidth：像素，当前要画的长度**/
    private float speed;
    private long lastDrawTime;
    private long lastBlinkTime;
    private volatile State state = State.PAUSE; /** state：START表示进行中，PAUSE表示暂停状态**/
    private boolean cursorVisible = true;

    public ProgressView(Context context) {
        super(context);
        values=new LinkedList<Integer>();
        init(context);
    }

    public ProgressView(Context context, AttributeSet attrs){
        super(context, attrs);
        values=new LinkedList<Integer>();
        init(context);
    }

    public ProgressView(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        values=new LinkedList<Integer>();
        init(context);
    }

    private void init(Context context) {
        progressPaint = new Paint();
        cursorPaint = new Paint();
        dividerPaint = new Paint();
        this.setBackgroundColor(Color.parseColor(""));
        progressPaint.setStyle(Paint.Style.FILL);
        progressPaint.setColor(Color.parseColor(""));
        cursorPaint.setStyle(Paint.Style.FILL);
        cursorPaint.setColor(Color.parseColor(""));
        dividerPaint.setStyle(Paint.Style.FILL);
        dividerPaint.setColor(Color.parseColor(""));
        /**动态获取屏幕宽度*/
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Example: a 1080-pixel-wide screen and 15000 ms give 0.072 px per ms, so 15 seconds fill
        // the width.
        pixelsPerUnit = dm.widthPixels / totalTime;

        speed = pixelsPerUnit;//每毫秒绘制的像素宽度
    }

    public void clear(){
        values.clear();
    }

    public void setProgress(int progress){
        values.clear();
        values.add(progress);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // draw user data here
        long canDrawTime = System.currentTimeMillis();
        currentX = 0;
        if (!values.isEmpty()) {
            float lastValue = 0;
            for (int value : values) {
                float lastX = currentX;
                // Each value is cumulative, so a segment's width is (value − previous) ×
                // pixelsPerUnit. Example: values 3000 then 5000 at 0.072 give 216 px then 144 px,
                // and each 1-px divider shifts later segments one pixel right.
                currentX += (value - lastValue) * pixelsPerUnit;
                canvas.drawRect(lastX, 0, currentX, getMeasuredHeight(), progressPaint);
                canvas.drawRect(currentX, 0, currentX +1, getMeasuredHeight(), dividerPaint);
                currentX +=1;
                lastValue = value;
            }
        }

        if(state == State.START){
            animatedWidth +=speed * (canDrawTime - lastDrawTime);
            // Clamps the growing bar to the measured width so it never draws past the right edge.
            if(currentX +animatedWidth<= getMeasuredWidth()){
                canvas.drawRect(currentX, 0, currentX +animatedWidth, getMeasuredHeight(), progressPaint);
            }else{
                canvas.drawRect(currentX, 0, getMeasuredWidth(), getMeasuredHeight(), progressPaint);
            }
        }
        // lastBlinkTime of 0 forces a toggle on the first frame, so the cursor starts hidden and
        // then flips every 500 ms.
        if(lastBlinkTime==0 || canDrawTime - lastBlinkTime>=500){
            cursorVisible =!cursorVisible;
            lastBlinkTime = System.currentTimeMillis();
        }
        if(cursorVisible){
            if(state == State.START) canvas.drawRect(currentX +animatedWidth, 0, currentX +animatedWidth+4, getMeasuredHeight(), cursorPaint);
            else canvas.drawRect(currentX, 0,currentX+4, getMeasuredHeight(), cursorPaint);
        }
        lastDrawTime = System.currentTimeMillis();
        // Invalidating inside onDraw schedules another frame right away, so the view redraws
        // continuously, even while paused, which keeps the cursor blinking.
        invalidate();
    }

    public void setCurrentState(State state) {
        this.state=state;
        // Pausing discards the grown width and resets it to one millisecond's worth of pixels.
        if(state == State.PAUSE) animatedWidth = speed;
    }

    public void setTotalTime(float totalTime) {
        // Rescales from the current ratio: new pixelsPerUnit = old × old totalTime / new
        // totalTime. Example: 0.072 × 15000 / 10000 = 0.108, so 10 seconds now span the screen
        // width.
        pixelsPerUnit = pixelsPerUnit * this.totalTime / totalTime;
        speed = pixelsPerUnit;
        this.totalTime = totalTime;
    }

    public static enum State{
        START(1),
        PAUSE(2);

        private int mIntValue;

        State(int intValue) {
            mIntValue = intValue;
        }

        int getIntValue() {
            return mIntValue;
        }

        /**
         * Unknown integers map to PAUSE.
         */
        static State mapIntToValue(final int intValue) {
            for (State value : State.values()) {
                if (intValue == value.getIntValue()) {
                    return value;
                }
            }
            return PAUSE;
        }
    }
}
