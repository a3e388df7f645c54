/*
 * Shows a picture the user can pinch, double-tap and drag. After each move the one matrix is
 * shifted back so the picture covers the crop square, and clip renders the view into a bitmap and
 * cuts that square out. squareSide and squareTop derive the square from the view size and
 * horizontalPadding, and keepSquareCovered and clip share them. fitToSquare sets the starting
 * matrix once there is a drawable and a non-zero size. setImageBitmap, setHorizontalPadding and
 * layout changes lead it to run again. Each gesture edits the matrix, calls keepSquareCovered,
 * then setImageMatrix.
 */
package com.valleren.plugin.widget.view.clipview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * The picture of the cropping screen. It can be zoomed and dragged but always covers the crop
 * square (the width less the horizontal padding on each side, centred vertically); clip() cuts
 * that square out.
 */
public class ClipZoomImageView extends ImageView {

    /**
     * Zoom is capped at this multiple of initScale, the scale at which the picture just covers the
     * square.
     */
    private static final float MAX_SCALE_FACTOR = 4f;

    private final Matrix matrix = new Matrix();
    /**
     * Scratch array for Matrix.getValues, reused so that getScale allocates nothing.
     */
    private final float[] values = new float[9];
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;
    private int horizontalPadding;
    /**
     * Set by fitToSquare. It is the lower bound for pinch zoom and the base of the double-tap
     * targets.
     */
    private float initScale = 1f;
    /**
     * False until fitToSquare has run with a drawable and a non-zero size. Until then every
     * onLayout tries again.
     */
    private boolean initialized;
    private float lastX;
    private float lastY;
    /**
     * Pointer count at the previous event. A change resets lastX/lastY, so adding or lifting a
     * finger does not make the picture jump.
     */
    private int lastPointerCount;

    public ClipZoomImageView(Context context) {
        this(context, null);
    }

    public ClipZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // In MATRIX mode ImageView draws through setImageMatrix, which every gesture here sets.
        super.setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                if (getDrawable() == null) {
                    return true;
                }
                float scale = getScale();
                float factor = detector.getScaleFactor();
                // Example: initScale 0.5, scale 1.8 and factor 1.25 give 2.25. That is capped at
                // 0.5 × 4 = 2.0, so the factor applied becomes 2.0 / 1.8 ≈ 1.11.
                float target = Math.max(initScale, Math.min(initScale * MAX_SCALE_FACTOR, scale * factor));
                factor = target / scale;
                matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                keepSquareCovered();
                setImageMatrix(matrix);
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                float scale = getScale();
                // Below twice initScale it zooms to 2 × initScale around the tap; otherwise it
                // returns to initScale.
                float target = scale < initScale * 2 ? initScale * 2 : initScale;
                matrix.postScale(target / scale, target / scale, e.getX(), e.getY());
                keepSquareCovered();
                setImageMatrix(matrix);
                return true;
            }
        });
    }

    public void setHorizontalPadding(int horizontalPadding) {
        this.horizontalPadding = horizontalPadding;
        reset();
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        // Clearing the flag makes the next onLayout refit the new bitmap, even if the bounds did
        // not change.
        initialized = false;
        requestLayout();
    }

    /** Fits the picture to the crop square again, dropping zoom and drag. */
    public void reset() {
        initialized = false;
        fitToSquare();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Testing changed alone would miss a bitmap or padding set while the view still had no
        // size.
        if (changed || !initialized) {
            fitToSquare();
        }
    }

    private int squareSide() {
        return getWidth() - 2 * horizontalPadding;
    }

    private int squareTop() {
        return (getHeight() - squareSide()) / 2;
    }

    private void fitToSquare() {
        Drawable d = getDrawable();
        if (d == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        int dw = d.getIntrinsicWidth();
        int dh = d.getIntrinsicHeight();
        int side = squareSide();
        if (dw <= 0 || dh <= 0 || side <= 0) {
            return;
        }
        // The larger ratio makes the picture's shorter side equal the square side, so the picture
        // covers the square. Example: a 2000×1000 picture with side 1000 gives ratios 0.5 and 1.0,
        // so initScale is 1.0.
        initScale = Math.max(side / (float) dw, side / (float) dh);
        matrix.reset();
        matrix.postScale(initScale, initScale);
        // Centres the picture in the view. The square is centred too (equal side padding, centred
        // vertically), so the two centres coincide.
        matrix.postTranslate((getWidth() - dw * initScale) / 2f, (getHeight() - dh * initScale) / 2f);
        setImageMatrix(matrix);
        initialized = true;
    }

    private float getScale() {
        matrix.getValues(values);
        // This matrix only receives scales and translations, so MSCALE_X is the current zoom.
        return values[Matrix.MSCALE_X];
    }

    private RectF getImageRect() {
        Drawable d = getDrawable();
        RectF rect = new RectF();
        if (d != null) {
            rect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            // Picture bounds in view coordinates. The rect is empty when there is no drawable.
            matrix.mapRect(rect);
        }
        return rect;
    }

    /** Moves the picture so that no part of the crop square is left uncovered. */
    private void keepSquareCovered() {
        RectF rect = getImageRect();
        int left = horizontalPadding;
        int right = getWidth() - horizontalPadding;
        int top = squareTop();
        int bottom = top + squareSide();
        float dx = 0;
        float dy = 0;
        // Each axis fixes at most one edge. Example: padding 40 and rect.left 60 give dx = -20,
        // moving the picture left until its edge meets the square.
        if (rect.left > left) {
            dx = left - rect.left;
        } else if (rect.right < right) {
            dx = right - rect.right;
        }
        if (rect.top > top) {
            dy = top - rect.top;
        } else if (rect.bottom < bottom) {
            dy = bottom - rect.bottom;
        }
        matrix.postTranslate(dx, dy);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getDrawable() == null) {
            return super.onTouchEvent(event);
        }
        // Both detectors see every event: one for double taps, the other for pinch.
        gestureDetector.onTouchEvent(event);
        scaleDetector.onTouchEvent(event);
        float x = 0;
        float y = 0;
        // Panning follows the centroid of all pointers, so a two-finger drag also pans.
        int count = event.getPointerCount();
        for (int i = 0; i < count; i++) {
            x += event.getX(i);
            y += event.getY(i);
        }
        x /= count;
        y /= count;
        if (count != lastPointerCount) {
            lastX = x;
            lastY = y;
            lastPointerCount = count;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // During a pinch only the scale detector moves the picture. The centroid is still
                // recorded, so panning resumes without a jump.
                if (!scaleDetector.isInProgress()) {
                    matrix.postTranslate(x - lastX, y - lastY);
                    keepSquareCovered();
                    setImageMatrix(matrix);
                }
                lastX = x;
                lastY = y;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Zero differs from any later count, so the next touch-down resets lastX/lastY.
                lastPointerCount = 0;
                break;
            default:
                break;
        }
        return true;
    }

    /** The part of the picture inside the crop square, at the size it is shown. */
    public Bitmap clip() {
        int side = squareSide();
        if (getWidth() <= 0 || getHeight() <= 0 || side <= 0) {
            return null;
        }
        // Draws the whole view with its current matrix, then crops it.
        Bitmap full = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        draw(new Canvas(full));
        // If the view is shorter than the square, squareTop is negative. The crop then starts at
        // row 0 and takes at most the view height.
        Bitmap square = Bitmap.createBitmap(full, horizontalPadding, Math.max(0, squareTop()), side,
                Math.min(side, getHeight()));
        // createBitmap may return its source when the crop equals the whole bitmap; recycling it
        // then would destroy the result.
        if (square != full) {
            full.recycle();
        }
        return square;
    }
}
