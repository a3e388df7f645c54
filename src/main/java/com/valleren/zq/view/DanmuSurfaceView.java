/*
 * Renders an assigned view onto a translucent surface that sits above the window, using a worker
 * thread started each time the surface is created. Each pass of the loop locks the surface canvas,
 * clears it, measures and lays out the target at screen width by 100 dp, draws it, and posts the
 * canvas. The loop then sleeps out the rest of a 16 ms frame. The running flag, set on creation
 * and cleared on destruction, is what ends the loop, and once it is cleared the last posted frame
 * is blank.
 */
package com.valleren.zq.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.valleren.util.DimenUtil;
import com.valleren.util.ScreenUtil;

/**
 * Draws the target view onto a transparent surface from a background thread, about every 16 ms.
 */
public class DanmuSurfaceView extends SurfaceView implements SurfaceHolder.Callback, Runnable {

    /**
     * Held in a field rather than a local so the catch and finally blocks of drawFrame can still
     * clear and post the frame that was locked.
     */
    private Canvas canvas;
    private SurfaceHolder holder;
    private View targetView;
    /**
     * Set by surfaceCreated and cleared by surfaceDestroyed on the callback thread, and read by
     * the render loop on its own thread.
     */
    private boolean running;

    public DanmuSurfaceView(Context context) {
        super(context);
        initView(context);
    }

    public DanmuSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public DanmuSurfaceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The flag is set before the thread starts so the loop's first check passes.
        running = true;
        new Thread(this).start();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        running = false;
    }

    @Override
    public void run() {
        while (running){
            try {
                long timeStart = System.nanoTime();
                drawFrame();
                // Nanoseconds are converted to whole milliseconds. For example, a 5 ms draw is
                // followed by an 11 ms sleep, while a draw of 16 ms or more loops again at once.
                long timeDelta = (System.nanoTime() - timeStart) / 1000000;
                if (timeDelta < 16) {
                    Thread.sleep(16 - timeDelta);
                }
            }catch (Exception e){

            }
        }
    }

    private void initView(Context context) {
        holder = getHolder();
        holder.addCallback(this);
        // Putting the surface on top with a translucent format lets the window behind show through
        // wherever the cleared canvas has nothing drawn.
        setZOrderOnTop(true);
        holder.setFormat(PixelFormat.TRANSLUCENT);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private void drawFrame() {


        try {
            canvas = holder.lockCanvas();
            if (targetView != null && canvas != null) {
                // CLEAR mode wipes the previous frame to transparent pixels, so moving items leave
                // no trail.
                canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                // The target is re-measured and laid out on every frame, at exactly screen width
                // by 100 dp, because nothing else lays it out. The cast requires the context to be
                // an Activity.
                int widthMeasureSpec = MeasureSpec.makeMeasureSpec(ScreenUtil.getScreenWidth((Activity) getContext()), MeasureSpec.EXACTLY);
                int heightMeasureSpec = MeasureSpec.makeMeasureSpec(DimenUtil.dpToPx(getContext(), 100.0F), MeasureSpec.EXACTLY);
                targetView.measure(widthMeasureSpec, heightMeasureSpec);
                targetView.layout(0, 0, ScreenUtil.getScreenWidth((Activity) getContext()), DimenUtil.dpToPx(getContext(), 100.0F));
                targetView.draw(canvas);
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            } catch (Exception ex) {
            }
        } finally {
            // A frame is posted only if lockCanvas returned a canvas. Once the loop is stopping,
            // the frame is cleared first so nothing stays on screen.
            if (canvas != null) {
                try {
                    if (!running) {
                        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                    }
                } catch (Exception e) {
                }
                holder.unlockCanvasAndPost(canvas);
            }
        }
    }

    /**
     * Until a view is set, each frame only locks the canvas and posts it without drawing.
     */
    public void setTargetView(View targetView) {
        this.targetView = targetView;
    }
}
