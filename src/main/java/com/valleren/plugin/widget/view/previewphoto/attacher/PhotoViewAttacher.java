/*
 * Attaches to an ImageView as its touch and layout-change listener and draws the drawable through
 * a product of two matrices. baseMatrix fits the picture to the padded view by scaleType, and
 * suppMatrix adds zoom, pan and rotation. onTouch handles dragging itself, then hands each event
 * to a ScaleGestureDetector for pinch and a GestureDetector for taps, double taps, long press and
 * fling. Gestures and setters change suppMatrix and then call checkAndDisplayMatrix. That method
 * shifts the picture against the view's edges, records which horizontal edge is reached, and hands
 * base × supp to the view. cleanup detaches the listeners and drops the view, after which calls
 * needing it return early.
 */
package com.valleren.plugin.widget.view.previewphoto.attacher;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewParent;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.OverScroller;

/**
 * Gives an ImageView pinch zoom, double-tap zoom, dragging and flinging of the zoomed picture.
 * The view draws through a matrix: the base matrix fits the picture to the view by the scale type,
 * the user matrix holds the zoom, pan and rotation on top of it.
 */
public class PhotoViewAttacher implements PhotoViewInterface, View.OnTouchListener,
        View.OnLayoutChangeListener {

    /** Told when the picture itself is tapped, with the tap as a fraction of the picture's size. */
    public interface PhotoTapListener {
        /**
         * x and y run from 0 at the picture's left or top edge to under 1 at its right or bottom
         * edge.
         */
        void onPhotoTap(View view, float x, float y);
    }

    /** Told when the view is tapped, with the tap in view coordinates. */
    public interface PreviewPhotoListener {
        void onViewTap(View view, float x, float y);
    }

    /** Told when the displayed rectangle of the picture changes. */
    public interface OnMatrixChangeListener {
        void onMatrixChanged(RectF rect);
    }

    private static final float DEFAULT_MIN_SCALE = 1.0f;
    /**
     * Scales are relative to the base fit, where 1.0 is the picture as scaleType places it.
     */
    private static final float DEFAULT_MID_SCALE = 1.75f;
    private static final float DEFAULT_MAX_SCALE = 3.0f;
    private static final int DEFAULT_ZOOM_DURATION = 200;

    /**
     * scrollEdge takes these values. They say which horizontal edge of the picture sits on the
     * view's edge, and EDGE_BOTH also covers a picture no wider than the view.
     */
    private static final int EDGE_NONE = -1;
    private static final int EDGE_LEFT = 0;
    private static final int EDGE_RIGHT = 1;
    private static final int EDGE_BOTH = 2;

    private ImageView imageView;
    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleDetector;
    private final Matrix baseMatrix = new Matrix();
    /**
     * Zoom, pan and rotation, applied after baseMatrix in view coordinates.
     */
    private final Matrix suppMatrix = new Matrix();
    /**
     * Reused by getDrawMatrix on each call, so holders of the returned object see it change.
     * getDisplayMatrix returns a copy for that reason.
     */
    private final Matrix drawMatrix = new Matrix();
    /**
     * getDisplayRect returns this same object each time, overwritten by the next call.
     */
    private final RectF displayRect = new RectF();
    private final float[] matrixValues = new float[9];

    private float minScale = DEFAULT_MIN_SCALE;
    private float midScale = DEFAULT_MID_SCALE;
    private float maxScale = DEFAULT_MAX_SCALE;
    private int zoomDuration = DEFAULT_ZOOM_DURATION;
    private boolean zoomEnabled = true;
    /**
     * When true, a drag that reaches a horizontal edge hands the gesture back to the parent, for
     * example a pager.
     */
    private boolean allowParentInterceptOnEdge = true;
    private int scrollEdge = EDGE_BOTH;
    private ScaleType scaleType = ScaleType.FIT_CENTER;

    private float lastTouchX;
    private float lastTouchY;
    /**
     * Set once the finger has moved touchSlop from the down point, and cleared on each touch-down.
     */
    private boolean dragging;
    private final float touchSlop;
    private FlingRunnable currentFling;

    private PhotoTapListener photoTapListener;
    private PreviewPhotoListener viewTapListener;
    private View.OnLongClickListener longClickListener;

    public PhotoViewAttacher(ImageView imageView) {
        this.imageView = imageView;
        imageView.setOnTouchListener(this);
        imageView.addOnLayoutChangeListener(this);
        touchSlop = android.view.ViewConfiguration.get(imageView.getContext()).getScaledTouchSlop();
        scaleDetector = new ScaleGestureDetector(imageView.getContext(),
                new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                    @Override
                    public boolean onScale(ScaleGestureDetector detector) {
                        float factor = detector.getScaleFactor();
                        // A NaN or infinite factor would corrupt suppMatrix for good, so such
                        // events are ignored.
                        if (Float.isNaN(factor) || Float.isInfinite(factor)) {
                            return false;
                        }
                        float scale = getScale();
                        // Zooming in is allowed below maxScale, and zooming out above 0.75 ×
                        // minScale. Example: at scale 3.0 with maxScale 3.0, a factor of 1.1 is
                        // refused and 0.9 is applied. The undershoot below minScale is animated
                        // back when the finger lifts.
                        if ((scale < maxScale || factor < 1f) && (scale > minScale * 0.75f || factor > 1f)) {
                            suppMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                            checkAndDisplayMatrix();
                        }
                        return true;
                    }
                });
        gestureDetector = new GestureDetector(imageView.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public void onLongPress(MotionEvent e) {
                if (longClickListener != null && PhotoViewAttacher.this.imageView != null) {
                    longClickListener.onLongClick(PhotoViewAttacher.this.imageView);
                }
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Flinging only moves a zoomed picture. At or below minScale the event is not
                // consumed.
                if (getScale() > minScale && PhotoViewAttacher.this.imageView != null) {
                    cancelFling();
                    currentFling = new FlingRunnable();
                    // Velocities are negated because the scroller tracks a scroll offset, the
                    // negative of the picture's position, while the picture follows the finger.
                    currentFling.start((int) -velocityX, (int) -velocityY);
                    return true;
                }
                return false;
            }
        });
        gestureDetector.setOnDoubleTapListener(new DefaultDoubleTapListener());
        imageView.setScaleType(ScaleType.MATRIX);
        // Fits whatever drawable the view already has.
        update();
    }

    private class DefaultDoubleTapListener implements GestureDetector.OnDoubleTapListener {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            if (imageView == null) {
                return false;
            }
            RectF rect = getDisplayRect();
            if (photoTapListener != null && rect != null && rect.contains(e.getX(), e.getY())) {
                // Example: a displayed rect at left 100 with width 800 and a tap at x 500 give 400
                // / 800 = 0.5.
                photoTapListener.onPhotoTap(imageView, (e.getX() - rect.left) / rect.width(),
                        (e.getY() - rect.top) / rect.height());
                return true;
            }
            if (viewTapListener != null) {
                viewTapListener.onViewTap(imageView, e.getX(), e.getY());
            }
            // A tap outside the picture, or with no photo listener, goes to the view listener, and
            // the event is reported as not consumed.
            return false;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            float scale = getScale();
            float target;
            // With the defaults the cycle is 1.0 → 1.75 → 3.0 → 1.0. Example: at 2.0 it goes to
            // 3.0, and at 3.0 back to 1.0.
            if (scale < midScale) {
                target = midScale;
            } else if (scale < maxScale) {
                target = maxScale;
            } else {
                target = minScale;
            }
            animateScale(target, e.getX(), e.getY());
            return true;
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent e) {
            return false;
        }
    }

    // ---- settings ----

    public void setOnDoubleTapListener(GestureDetector.OnDoubleTapListener listener) {
        // null restores the default listener. A replacement takes over single and double taps, so
        // the tap listeners fire only if it calls them.
        gestureDetector.setOnDoubleTapListener(listener != null ? listener : new DefaultDoubleTapListener());
    }

    public void setOnLongClickListener(View.OnLongClickListener listener) {
        this.longClickListener = listener;
    }

    public void setOnPhotoTapListener(PhotoTapListener listener) {
        this.photoTapListener = listener;
    }

    @Override
    public void setOnViewTapListener(PreviewPhotoListener listener) {
        this.viewTapListener = listener;
    }

    public PreviewPhotoListener getOnViewTapListener() {
        return viewTapListener;
    }

    public void setAllowParentInterceptOnEdge(boolean allow) {
        this.allowParentInterceptOnEdge = allow;
    }

    public float getMinimumScale() {
        return minScale;
    }

    public float getMediumScale() {
        return midScale;
    }

    public float getMaximumScale() {
        return maxScale;
    }

    public void setMinimumScale(float minimumScale) {
        this.minScale = minimumScale;
    }

    public void setMediumScale(float mediumScale) {
        this.midScale = mediumScale;
    }

    public void setMaximumScale(float maximumScale) {
        this.maxScale = maximumScale;
    }

    public void setZoomTransitionDuration(int milliseconds) {
        // A negative duration falls back to 200 ms.
        this.zoomDuration = milliseconds < 0 ? DEFAULT_ZOOM_DURATION : milliseconds;
    }

    @Override
    public void setZoomable(boolean zoomable) {
        this.zoomEnabled = zoomable;
        // With zoom off, update clears suppMatrix but keeps the current baseMatrix.
        update();
    }

    public ScaleType getScaleType() {
        return scaleType;
    }

    /** MATRIX is the view's own drawing mode and is not accepted as the picture's scale type. */
    public void setScaleType(ScaleType type) {
        // Setting the current type again is ignored, so it causes no refit.
        if (type != null && type != ScaleType.MATRIX && type != scaleType) {
            scaleType = type;
            update();
        }
    }

    // ---- state ----

    /** Fits a new picture to the view and drops zoom and pan. */
    public void update() {
        if (imageView == null) {
            return;
        }
        if (zoomEnabled) {
            imageView.setScaleType(ScaleType.MATRIX);
            updateBaseMatrix(imageView.getDrawable());
        } else {
            resetMatrix();
        }
    }

    /** Moves a picture taller than the view so that its top edge is at the view's top. */
    public void gotoTop() {
        RectF rect = getDisplayRect();
        if (rect != null && rect.top < 0) {
            // Only a picture whose top is above the view's top is moved, so a picture already at
            // the top stays put.
            suppMatrix.postTranslate(0, -rect.top);
            checkAndDisplayMatrix();
        }
    }

    public void cleanup() {
        cancelFling();
        if (imageView != null) {
            imageView.setOnTouchListener(null);
            imageView.removeOnLayoutChangeListener(this);
        }
        photoTapListener = null;
        viewTapListener = null;
        longClickListener = null;
        // With the view gone, onTouch returns false and most methods return at once.
        imageView = null;
    }

    public Matrix getDisplayMatrix() {
        // A copy, because drawMatrix is overwritten on every call.
        return new Matrix(getDrawMatrix());
    }

    @Override
    public RectF getDisplayRect() {
        // Bounds are corrected first, so the rect reflects the clamped position of suppMatrix.
        checkMatrixBounds();
        return getDisplayRect(getDrawMatrix());
    }

    public float getScale() {
        suppMatrix.getValues(matrixValues);
        float scaleX = matrixValues[Matrix.MSCALE_X];
        float skewY = matrixValues[Matrix.MSKEW_Y];
        // The length of the first column gives the zoom whatever the rotation. Example: zoom 2
        // rotated 90° has scaleX 0 and skewY 2, so the result is 2.
        return (float) Math.sqrt(scaleX * scaleX + skewY * skewY);
    }

    @Override
    public void setScale(float scale) {
        if (imageView == null) {
            return;
        }
        // A ratio to the current scale, applied around the view centre. Example: current 1.5 and
        // target 3 give factor 2.
        float factor = scale / getScale();
        suppMatrix.postScale(factor, factor, imageView.getWidth() / 2f, imageView.getHeight() / 2f);
        checkAndDisplayMatrix();
    }

    public void setRotationTo(float degrees) {
        // setRotate replaces the whole suppMatrix, so zoom and pan are dropped along with the old
        // rotation.
        suppMatrix.setRotate(degrees % 360);
        checkAndDisplayMatrix();
    }

    public void setRotationBy(float degrees) {
        // Rotates about the view origin. checkAndDisplayMatrix then pulls the picture back against
        // the edges.
        suppMatrix.postRotate(degrees % 360);
        checkAndDisplayMatrix();
    }

    /** What the view shows right now, as a bitmap of the view's size. */
    public Bitmap getVisibleRectangleBitmap() {
        if (imageView == null || imageView.getWidth() <= 0 || imageView.getHeight() <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(imageView.getWidth(), imageView.getHeight(), Bitmap.Config.ARGB_8888);
        // Renders the view as drawn, background included, through the current matrix.
        imageView.draw(new Canvas(bitmap));
        return bitmap;
    }

    // ---- touch ----

    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        // Returning false leaves the view's normal touch handling in place when zoom is off or
        // there is nothing to show.
        if (!zoomEnabled || imageView == null || imageView.getDrawable() == null) {
            return false;
        }
        ViewParent parent = v.getParent();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (parent != null) {
                    // Claims the gesture from all ancestors on touch-down. It is released only
                    // when a drag reaches an edge.
                    parent.requestDisallowInterceptTouchEvent(true);
                }
                // A new touch stops a running fling, so the finger catches the picture.
                cancelFling();
                lastTouchX = ev.getX();
                lastTouchY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!scaleDetector.isInProgress() && ev.getPointerCount() == 1) {
                    float dx = ev.getX() - lastTouchX;
                    float dy = ev.getY() - lastTouchY;
                    if (!dragging) {
                        // The slop is measured from the down point, because lastTouch is not
                        // updated until dragging starts. After that, each move applies the full
                        // change since the previous event.
                        dragging = Math.sqrt(dx * dx + dy * dy) >= touchSlop;
                    }
                    if (dragging) {
                        suppMatrix.postTranslate(dx, dy);
                        checkAndDisplayMatrix();
                        lastTouchX = ev.getX();
                        lastTouchY = ev.getY();
                        // at a horizontal edge the pager around may take the swipe over
                        if (allowParentInterceptOnEdge && parent != null
                                && (scrollEdge == EDGE_BOTH
                                || (scrollEdge == EDGE_LEFT && dx >= 1f)
                                || (scrollEdge == EDGE_RIGHT && dx <= -1f))) {
                            // Example: with EDGE_LEFT the picture's left edge is on the view's
                            // left. A rightward move of at least 1 px cannot pan further, so the
                            // parent may take the swipe.
                            parent.requestDisallowInterceptTouchEvent(false);
                        }
                    }
                } else {
                    // During a pinch or multi-touch the last position is kept current, so a drag
                    // continuing with one finger starts from where that finger is.
                    lastTouchX = ev.getX();
                    lastTouchY = ev.getY();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A pinch may leave the scale below minScale. Lifting the finger animates it back,
                // centred on the picture.
                if (getScale() < minScale) {
                    RectF rect = getDisplayRect();
                    if (rect != null) {
                        animateScale(minScale, rect.centerX(), rect.centerY());
                    }
                }
                break;
            default:
                break;
        }
        // The detectors run after the drag handling on every event, and the event is always
        // consumed.
        scaleDetector.onTouchEvent(ev);
        gestureDetector.onTouchEvent(ev);
        return true;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom,
            int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Refits only when the bounds really moved. The refit resets suppMatrix, dropping zoom and
        // pan.
        if (left != oldLeft || top != oldTop || right != oldRight || bottom != oldBottom) {
            updateBaseMatrix(imageView == null ? null : imageView.getDrawable());
        }
    }

    // ---- matrix work ----

    private Matrix getDrawMatrix() {
        drawMatrix.set(baseMatrix);
        // Post-concatenation applies suppMatrix after the fit, so pans and pivots are in view
        // pixels.
        drawMatrix.postConcat(suppMatrix);
        return drawMatrix;
    }

    private RectF getDisplayRect(Matrix matrix) {
        if (imageView == null) {
            return null;
        }
        Drawable d = imageView.getDrawable();
        if (d == null) {
            return null;
        }
        displayRect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        matrix.mapRect(displayRect);
        return displayRect;
    }

    private void resetMatrix() {
        suppMatrix.reset();
        if (imageView != null) {
            imageView.setImageMatrix(getDrawMatrix());
        }
        checkMatrixBounds();
    }

    private void checkAndDisplayMatrix() {
        // checkMatrixBounds returns false without a drawable, and then nothing is sent to the
        // view.
        if (checkMatrixBounds() && imageView != null) {
            imageView.setImageMatrix(getDrawMatrix());
        }
    }

    /** Keeps the picture against the view's edges: aligned as the scale type says when smaller, no gaps when larger. */
    private boolean checkMatrixBounds() {
        RectF rect = getDisplayRect(getDrawMatrix());
        if (rect == null) {
            return false;
        }
        float height = rect.height();
        float width = rect.width();
        float deltaX = 0;
        float deltaY = 0;
        // Padding is taken off, so alignment is within the content area.
        int viewHeight = imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom();
        int viewWidth = imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
        if (height <= viewHeight) {
            if (scaleType == ScaleType.FIT_START) {
                deltaY = -rect.top;
            } else if (scaleType == ScaleType.FIT_END) {
                deltaY = viewHeight - height - rect.top;
            } else {
                // Example: view height 1000 and picture height 600 at top 100 give deltaY = 200 −
                // 100 = 100, which moves it to top 200.
                deltaY = (viewHeight - height) / 2 - rect.top;
            }
        } else if (rect.top > 0) {
            deltaY = -rect.top;
        } else if (rect.bottom < viewHeight) {
            deltaY = viewHeight - rect.bottom;
        }
        if (width <= viewWidth) {
            if (scaleType == ScaleType.FIT_START) {
                deltaX = -rect.left;
            } else if (scaleType == ScaleType.FIT_END) {
                deltaX = viewWidth - width - rect.left;
            } else {
                deltaX = (viewWidth - width) / 2 - rect.left;
            }
            // A picture no wider than the view cannot pan horizontally, so both edges count as
            // reached.
            scrollEdge = EDGE_BOTH;
        } else if (rect.left > 0) {
            deltaX = -rect.left;
            scrollEdge = EDGE_LEFT;
        } else if (rect.right < viewWidth) {
            deltaX = viewWidth - rect.right;
            scrollEdge = EDGE_RIGHT;
        } else {
            scrollEdge = EDGE_NONE;
        }
        // The correction goes into suppMatrix, where the next getDrawMatrix includes it.
        suppMatrix.postTranslate(deltaX, deltaY);
        return true;
    }

    private void updateBaseMatrix(Drawable d) {
        if (imageView == null || d == null) {
            return;
        }
        float viewWidth = imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
        float viewHeight = imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom();
        int drawableWidth = d.getIntrinsicWidth();
        int drawableHeight = d.getIntrinsicHeight();
        baseMatrix.reset();
        // With either size unknown or zero, baseMatrix stays identity and only zoom state is
        // cleared.
        if (viewWidth <= 0 || viewHeight <= 0 || drawableWidth <= 0 || drawableHeight <= 0) {
            resetMatrix();
            return;
        }
        float widthScale = viewWidth / drawableWidth;
        float heightScale = viewHeight / drawableHeight;
        if (scaleType == ScaleType.CENTER) {
            // CENTER never scales; it only centres the picture at its intrinsic size.
            baseMatrix.postTranslate((viewWidth - drawableWidth) / 2f, (viewHeight - drawableHeight) / 2f);
        } else if (scaleType == ScaleType.CENTER_CROP) {
            float scale = Math.max(widthScale, heightScale);
            baseMatrix.postScale(scale, scale);
            baseMatrix.postTranslate((viewWidth - drawableWidth * scale) / 2f, (viewHeight - drawableHeight * scale) / 2f);
        } else if (scaleType == ScaleType.CENTER_INSIDE) {
            // CENTER_INSIDE shrinks a picture to fit but never enlarges one, hence the cap of 1.0.
            float scale = Math.min(1.0f, Math.min(widthScale, heightScale));
            baseMatrix.postScale(scale, scale);
            baseMatrix.postTranslate((viewWidth - drawableWidth * scale) / 2f, (viewHeight - drawableHeight * scale) / 2f);
        } else {
            RectF src = new RectF(0, 0, drawableWidth, drawableHeight);
            RectF dst = new RectF(0, 0, viewWidth, viewHeight);
            Matrix.ScaleToFit fit;
            if (scaleType == ScaleType.FIT_START) {
                fit = Matrix.ScaleToFit.START;
            } else if (scaleType == ScaleType.FIT_END) {
                fit = Matrix.ScaleToFit.END;
            } else if (scaleType == ScaleType.FIT_XY) {
                fit = Matrix.ScaleToFit.FILL;
            } else {
                fit = Matrix.ScaleToFit.CENTER;
            }
            // The FIT types map the picture rectangle onto the padded view rectangle. Any other
            // type falls back to centred fitting.
            baseMatrix.setRectToRect(src, dst, fit);
        }
        // A new base drops zoom, pan and rotation.
        resetMatrix();
    }

    private void animateScale(final float target, final float focusX, final float focusY) {
        if (imageView == null) {
            return;
        }
        final float start = getScale();
        final long startTime = System.currentTimeMillis();
        final AccelerateDecelerateInterpolator interpolator = new AccelerateDecelerateInterpolator();
        imageView.post(new Runnable() {
            @Override
            public void run() {
                if (imageView == null) {
                    return;
                }
                float t = Math.min(1f, (System.currentTimeMillis() - startTime) / (float) zoomDuration);
                // Each frame computes the absolute scale for time t and applies its ratio to the
                // current scale, so bound corrections between frames add no drift. Example: from
                // 1.0 to 1.75 with interpolation 0.5 the frame aims for 1.375.
                float scale = start + (target - start) * interpolator.getInterpolation(t);
                float factor = scale / getScale();
                suppMatrix.postScale(factor, factor, focusX, focusY);
                checkAndDisplayMatrix();
                if (t < 1f) {
                    // Reposted each frame until t reaches 1.
                    imageView.postOnAnimation(this);
                }
            }
        });
    }

    private void cancelFling() {
        if (currentFling != null) {
            currentFling.cancel();
            currentFling = null;
        }
    }

    private class FlingRunnable implements Runnable {
        /**
         * Created only from onFling after the view was checked to exist, so imageView is available
         * here.
         */
        private final OverScroller scroller = new OverScroller(imageView.getContext());
        private int currentX;
        private int currentY;

        void start(int velocityX, int velocityY) {
            RectF rect = getDisplayRect();
            if (rect == null) {
                return;
            }
            int viewWidth = imageView.getWidth();
            int viewHeight = imageView.getHeight();
            int startX = Math.round(-rect.left);
            int startY = Math.round(-rect.top);
            // Scroll offsets run from 0 to the overflow. Example: a 1600 px wide picture at left
            // −200 in a 1000 px view starts at x 200 with maxX 600.
            int maxX = Math.max(0, Math.round(rect.width() - viewWidth));
            int maxY = Math.max(0, Math.round(rect.height() - viewHeight));
            currentX = startX;
            currentY = startY;
            scroller.fling(startX, startY, velocityX, velocityY, 0, maxX, 0, maxY);
            imageView.postOnAnimation(this);
        }

        void cancel() {
            scroller.forceFinished(true);
        }

        @Override
        public void run() {
            // Stops reposting once the scroller has finished or been cancelled, or the view is
            // gone.
            if (scroller.isFinished() || imageView == null || !scroller.computeScrollOffset()) {
                return;
            }
            int newX = scroller.getCurrX();
            int newY = scroller.getCurrY();
            // The picture moves by minus the change in scroll offset. Example: an offset going 200
            // → 230 shifts the picture 30 px left.
            suppMatrix.postTranslate(currentX - newX, currentY - newY);
            checkAndDisplayMatrix();
            currentX = newX;
            currentY = newY;
            imageView.postOnAnimation(this);
        }
    }
}
