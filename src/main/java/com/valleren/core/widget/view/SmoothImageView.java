/*
 * Animates a drawable between a caller-supplied origin rectangle and a rectangle that fits the
 * whole view, fading a black backdrop in or out. setOriginalRect records the origin, then
 * startEnter or startExit sets mode and needsTransform and requests a redraw. The next onDraw
 * builds TransformState once, snaps the current rectangle to the start or end, draws that frame
 * and launches animateTo. The animator writes interpolated scale, rectangle, clip offset and alpha
 * back into the shared state each frame and redraws, and its end reports 1 or 2 to the
 * OnTransformListener.
 */
package com.valleren.core.widget.view;

import android.animation.Animator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;

/**
 * 带缩放过渡动画的图片控件
 */
public class SmoothImageView extends ImageView {
    public interface OnTransformListener {
        /**
         * 变换监听
         *
         * @param mode 1:进入动画结束 2:退出动画结束 99:首次绘制后延时回调
         */
        void onTransform(int mode);
    }

    /**
     * Holds fixed start and end geometry plus currentRect, which the animator mutates; start and
     * end reach currentRect as clones, and since every field is a primitive float, animation
     * frames never change them.
     */
    private class TransformState {
        RectValues startRect;
        RectValues endRect;
        RectValues currentRect;
        float startScale;
        float endScale;
        float scale;

        void applyStart() {
            scale = startScale;
            try {
                currentRect = (RectValues) startRect.clone();
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
        }

        void applyEnd() {
            scale = endScale;
            try {
                currentRect = (RectValues) endRect.clone();
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Rectangle in this view's pixels plus changeHeight, whose sign chooses the clipped edge in
     * onDraw.
     */
    private class RectValues implements Cloneable {
        public Object clone() throws CloneNotSupportedException {
            return super.clone();
        }

        float left;
        float top;
        float width;
        float height;
        float changeHeight;//记录从哪开始裁剪的值

        public String toString() {
            return "[left:" + left + " top:" + top + " width:" + width
                    + " height:" + height + " changeHeight:" + changeHeight
                    + "]";
        }
    }

    // 变换的接口
    private OnTransformListener transformListener;
    /**
     * The values 1 and 2 double as the onTransform codes for enter and exit.
     */
    private int mode = STATE_NORMAL;
    private static final int STATE_NORMAL = 0;
    private static final int STATE_TRANSFORM_IN = 1;
    private static final int STATE_TRANSFORM_OUT = 2;
    // 是否需要动画
    private boolean needsTransform = false;

    private Paint bgPaint;
    private final int backgroundColor = Color.BLACK;
    /**
     * Backdrop alpha from 0 to 255, driven by the animator.
     */
    private int alpha = 0;
    private Matrix matrix;
    private ValueAnimator animator;
    // 初始和最终的 rect
    private TransformState state;
    //原始控件宽/高/top/left
    private int originWidth, originHeight, originTop, originLeft;
    //原始控件的高改变值 和滑动距离是一样的
    private int originChangeHeight;
    protected boolean pendingEnter = true;
    protected boolean enterDone = false;

    public SmoothImageView(Context context) {
        super(context);
        initPaint();
    }

    public SmoothImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public SmoothImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    /**
     * transform in or out with animation
     *
     * @param modeIn
     */
    private void animateTo(final int modeIn) {
        // Without state there is nothing to interpolate, so no animation starts and no callback
        // fires.
        if (state == null) {
            return;
        }
        // cancel() runs the old animator's end callback, which can reset mode to STATE_NORMAL and
        // report to the listener, so mode is set back to modeIn afterwards.
        if (animator != null && animator.isRunning()) {
            animator.cancel();
            mode = modeIn;
        }
        animator = new ValueAnimator();
        animator.setDuration(250);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());

        //缩放倍数
        PropertyValuesHolder scaleHolder;
        //left值
        PropertyValuesHolder leftHolder;
        //top值
        PropertyValuesHolder topHolder;
        //宽
        PropertyValuesHolder widthHolder;
        //游标
        PropertyValuesHolder changeHeightHolder;
        //高
        PropertyValuesHolder heightHolder;
        //透明度
        PropertyValuesHolder alphaHolder;


        // Enter runs start to end with changeHeight shrinking to 0 and the backdrop going from
        // transparent to opaque; exit runs the same properties backwards.
        if (modeIn == STATE_TRANSFORM_IN) {
            scaleHolder = PropertyValuesHolder.ofFloat("scale", state.startScale, state.endScale);
            leftHolder = PropertyValuesHolder.ofFloat("left", state.startRect.left, state.endRect.left);
            topHolder = PropertyValuesHolder.ofFloat("top", state.startRect.top, state.endRect.top);
            widthHolder = PropertyValuesHolder.ofFloat("width", state.startRect.width, state.endRect.width);
            heightHolder = PropertyValuesHolder.ofFloat("height", state.startRect.height, state.endRect.height);
            changeHeightHolder = PropertyValuesHolder.ofFloat("changeHeight", state.startRect.changeHeight, 0);
            alphaHolder = PropertyValuesHolder.ofInt("alpha", 0, 255);
            animator.setValues(scaleHolder, leftHolder, topHolder, widthHolder, heightHolder, alphaHolder, changeHeightHolder);


        } else {
            scaleHolder = PropertyValuesHolder.ofFloat("scale", state.endScale, state.startScale);
            leftHolder = PropertyValuesHolder.ofFloat("left", state.endRect.left, state.startRect.left);
            topHolder = PropertyValuesHolder.ofFloat("top", state.endRect.top, state.startRect.top);
            widthHolder = PropertyValuesHolder.ofFloat("width", state.endRect.width, state.startRect.width);
            heightHolder = PropertyValuesHolder.ofFloat("height", state.endRect.height, state.startRect.height);
            changeHeightHolder = PropertyValuesHolder.ofFloat("changeHeight", 0, state.startRect.changeHeight);
            alphaHolder = PropertyValuesHolder.ofInt("alpha", 255, 0);
            animator.setValues(scaleHolder, leftHolder, topHolder, widthHolder, heightHolder, alphaHolder, changeHeightHolder);
        }
		// Each frame copies the animated values into state.currentRect and alpha, then redraws
		// this view and the window's decor view; getContext() must be an Activity or the cast
		// throws.
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

			@Override
			public synchronized void onAnimationUpdate(ValueAnimator animation) {
				state.scale = (Float) animation.getAnimatedValue("scale");
				state.currentRect.left = (Float) animation
						.getAnimatedValue("left");
				state.currentRect.top = (Float) animation
						.getAnimatedValue("top");
				state.currentRect.width = (Float) animation
						.getAnimatedValue("width");
				state.currentRect.height = (Float) animation
						.getAnimatedValue("height");
				state.currentRect.changeHeight = (Float) animation
						.getAnimatedValue("changeHeight");
				alpha = (Integer) animation.getAnimatedValue("alpha");

				invalidate();
				((Activity) getContext()).getWindow().getDecorView()
						.invalidate();
			}
		});
        animator.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

            // Only an enter returns mode to STATE_NORMAL, so later draws show the plain image on
            // opaque black; after an exit mode stays STATE_TRANSFORM_OUT and onDraw keeps drawing
            // the final frame from state.
            @Override
            public void onAnimationEnd(Animator animation) {
                if (modeIn == STATE_TRANSFORM_IN) {
                    mode = STATE_NORMAL;
                }
                if (transformListener != null) {
                    transformListener.onTransform(modeIn);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }
        });
        animator.start();
    }

    private void initPaint() {
        matrix = new Matrix();
        bgPaint = new Paint();
        bgPaint.setColor(backgroundColor);
        bgPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * Builds state once, and only when a drawable and a nonzero size exist; otherwise onDraw falls
     * back to the plain draw until a later call succeeds. Origin values set after state exists are
     * not picked up.
     */
    private void initState() {
        if (getDrawable() == null) {
            return;
        }

        if (state != null) {
            return;
        }

        if (getWidth() == 0 || getHeight() == 0) {
            return;
        }

        // caculate the rect and scale for animate
        state = new TransformState();

        float scaleX = (float) originWidth / getDrawable().getIntrinsicWidth();
        float scaleY = (float) originHeight / getDrawable().getIntrinsicHeight();

        // Start scale is the larger ratio so the image covers the origin box, end scale the
        // smaller so it fits the view. Example: a 1000x500 image with a 200x200 origin gives 0.2
        // and 0.4, start 0.4; in a 1080x1920 view it gives 1.08 and 3.84, end 1.08, an end
        // rectangle 1080x540 at left 0, top 690.
        float scale = scaleX > scaleY ? scaleX : scaleY;
        state.startScale = scale;
        scaleX = (float) getWidth() / getDrawable().getIntrinsicWidth();
        scaleY = (float) getHeight() / getDrawable().getIntrinsicHeight();

        scale = scaleX < scaleY ? scaleX : scaleY;
        state.endScale = scale;

        // The origin box is used as given, so its left and top must be in this view's coordinates.
        state.startRect = new RectValues();
        state.startRect.left = originLeft;
        state.startRect.top = originTop;
        state.startRect.width = originWidth;
        state.startRect.height = originHeight;
        state.startRect.changeHeight = originChangeHeight;
        // The end rectangle centers the fitted image; its changeHeight stays 0, so nothing is
        // clipped at full size.
        state.endRect = new RectValues();
        float imgEndWidth = getDrawable().getIntrinsicWidth() * state.endScale;
        float imgEndHeight = getDrawable().getIntrinsicHeight() * state.endScale;
        state.endRect.left = (getWidth() - imgEndWidth) / 2;
        state.endRect.top = (getHeight() - imgEndHeight) / 2;
        state.endRect.width = imgEndWidth;
        state.endRect.height = imgEndHeight;

        // Placeholder; applyStart or applyEnd replaces it before the first animated frame.
        state.currentRect = new RectValues();
    }

    /**
     * Acts on the first onDraw only: after 350 ms it sets enterDone, reports 99 and redraws,
     * without waiting for the drawable or the enter animation.
     */
    private void scheduleEnterDone() {
        if (pendingEnter) {
            pendingEnter = false;
            postDelayed(new Runnable() {
                @Override
                public void run()
                {
                    enterDone = true;
                    if (transformListener != null) {
                        transformListener.onTransform(99);
                    }
                    invalidate();
                }
            }, 350);
        }
    }

    // 根据当前缩放值计算图片矩阵
    private void getBmpMatrix() {
        if (getDrawable() == null || state == null) {
            return;
        }
        // Scales by state.scale and shifts so the image center lands on the center of currentRect,
        // whose corner is already the canvas origin. Example: scale 0.4 on 1000x500 gives 400x200;
        // in a 200x200 rect the shift is -100, 0, cropping 100 pixels on each side.
        matrix.setScale(state.scale, state.scale);
        matrix.postTranslate(-(state.scale * getDrawable().getIntrinsicWidth() / 2 - state.currentRect.width / 2),
                -(state.scale * getDrawable().getIntrinsicHeight() / 2 - state.currentRect.height / 2));
    }

    /**
     * Same centering as getBmpMatrix, but with the center-crop scale for the origin box and a
     * reset first; originWidth / 2 and originHeight / 2 are integer divisions.
     */
    private void getCenterCropMatrix() {
        if (getDrawable() == null) {
            return;
        }
        float scaleX = (float) originWidth / getDrawable().getIntrinsicWidth();
        float scaleY = (float) originHeight / getDrawable().getIntrinsicHeight();
        float scale = scaleX > scaleY ? scaleX : scaleY;
        matrix.reset();
        matrix.setScale(scale, scale);
        matrix.postTranslate(
                -(scale * getDrawable().getIntrinsicWidth() / 2 - originWidth / 2),
                -(scale * getDrawable().getIntrinsicHeight() / 2 - originHeight / 2)
        );
    }

    /**
     * Only arms the transition; the animation starts in the next onDraw, after the start frame is
     * drawn.
     */
    public void startEnter() {
        mode = STATE_TRANSFORM_IN;
        this.needsTransform = true;
        invalidate();
    }

    /**
     * 设置 初始值
     *
     * @param width
     * @param height
     * @param left
     * @param top
     * @param changeHeight
     */
    public void setOriginalRect(int width, int height, int left, int top, int changeHeight) {
        // Must come before the first transform draw, since initState reads these values only once.
        this.originWidth = width;
        this.originHeight = height;
        this.originLeft = left;
        this.originTop = top;//注意 top应该和动画的top的渐变值是一样的才行
        this.originChangeHeight = changeHeight;//记录滑动过的值变化
    }

    /**
     * Exit animates from the end rectangle back to the origin; until state can be built, no exit
     * animation starts.
     */
    public void startExit() {
        mode = STATE_TRANSFORM_OUT;
        //mode 为进入或退出且 needsTransform 时才会执行缩放的动画
        needsTransform = true;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        scheduleEnterDone();
        // Until the drawable is an instance of com.bumptech.glide.load.resource.drawable.GlideDrawable, nothing is
        // drawn and a redraw is retried every 100 ms.
        if (getDrawable() != null && getDrawable() instanceof com.bumptech.glide.load.resource.drawable.GlideDrawable) {
            // Transform modes draw from state; STATE_NORMAL draws an opaque backdrop and then the
            // regular image.
            if (mode == STATE_TRANSFORM_IN || mode == STATE_TRANSFORM_OUT) {
                if (needsTransform) {
                    initState();
                }
                // state can still be null when the view has no size yet; needsTransform stays set,
                // so the next draw tries again.
                if (state == null) {
                    super.onDraw(canvas);
                } else {
                    // Snapping to start or end happens only on the draw that launches the
                    // animation; later frames use what the animator wrote.
                    if (needsTransform) {
                        if (mode == STATE_TRANSFORM_IN) {
                            state.applyStart();
                        } else {
                            state.applyEnd();
                        }
                    }
                    if (needsTransform) {
                    }

                    // The backdrop fills the whole canvas, not just the rectangle.
                    bgPaint.setAlpha(alpha);

                    canvas.drawPaint(bgPaint);
                    int saveCount = canvas.getSaveCount();
                    canvas.save();
                    getBmpMatrix();
                    canvas.translate(state.currentRect.left, state.currentRect.top);
                    // 按 changeHeight 的方向裁剪
                    if (state.currentRect.changeHeight <= 0) {
                        // With height 300, changeHeight -50 keeps rows 0 to 250 and changeHeight
                        // 40 keeps rows 40 to 300.
                        canvas.clipRect(0, 0, state.currentRect.width, state.currentRect.height + state.currentRect.changeHeight);
                    } else {
                        canvas.clipRect(0, 0 + state.currentRect.changeHeight, state.currentRect.width, state.currentRect.height);
                    }

                    // The matrix is applied after the translate and clip, so it works in
                    // rectangle-local coordinates.
                    canvas.concat(matrix);
                    getDrawable().draw(canvas);

                    canvas.restoreToCount(saveCount);
                    // Cleared before animateTo so following frames are not snapped back to the
                    // start or end.
                    if (needsTransform) {
                        needsTransform = false;
                        animateTo(mode);
                    }
                }
            } else {
                bgPaint.setAlpha(255);
                canvas.drawPaint(bgPaint);
                super.onDraw(canvas);
            }
        } else {
            postInvalidateDelayed(100);
        }
    }


    public void setOnTransformListener(OnTransformListener listener) {
        this.transformListener = listener;
    }

}
