/*
 * Shows one image tile of the publish grid and can slide it a short distance in any of four
 * directions and back. The owning layout stores each tile's grid slot, size and offset here
 * through the setters or setLayoutInfo, and reads them back when it measures and lays out.
 * loadImage picks a URL or a local path and loads it, through Glide when the path contains ".gif"
 * and through ImageLoader otherwise. It also shows a badge for GIF or very tall or wide images and
 * derives the height-to-width rate. The animateIn/animateOut pairs set a direction flag and drive
 * animateTo, whose update callbacks keep AnimationState in step, so an interrupted move restarts
 * from where the tile actually is.
 */
package com.valleren.zq.view.dragview;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.valleren.util.ImageLoader;
import com.valleren.util.ImageUrls;
import com.valleren.zq.R;
import com.valleren.zq.util.ImageSizeUtil;

/**
 * 待发布图片的单个图片视图
 */
public class PublishImageView extends FrameLayout implements
        ValueAnimator.AnimatorUpdateListener {

    /**图片显示行标*/
    private int row;
    /**图片显示列标*/
    private int line;// 从0开始
    private int rowSum;//每一行的图片数量
    /**图片实际显示width*/
    private int imgWidth;
    /**图片实际显示height*/
    private int imgHeight;
    /**图片实际显示left*/
    private int imgLeft;
    /**图片实际显示top*/
    private int imgTop;
    /**图片所对应的position*/
    private int position;
    private int parentWidth;
    /** 图片实际高宽比 */
    private float rate = 1.0f;
    /** 最大的高宽比 */
    private float maxRate;
    /**
     * Milliseconds for a move of exactly one space; computeDuration scales it by the distance to
     * travel.
     */
    private long animDuration = 200;
    /** 动画考虑的间隔 */
    private int space = 30;

    /**
     * The running pair of translation animators, kept so that a new move can cancel the one in
     * progress.
     */
    private AnimatorSet animatorSet;
    /**动画状态 四种移动动画*/
    private AnimationState moveState = new AnimationState();

    /**四个方向的移动动画是否处于移开状态 */
    private boolean animationTop;
    private boolean animationBottom;
    private boolean animationLeft;
    private boolean animationRight;

    private Context context;
    private final ImageView imageView;
    /**图片路径*/
    private String imagePath;
    /**
     * Overlay for the GIF or long-image badge; loadImage only ever makes it visible.
     */
    private final ImageView gifImageView;
    /**图片宽高 */
    private int[] picSize = new int[2];

    /**是否需要缓存图片*/
    private boolean needImgCache = true;

    public PublishImageView(Context context) {
        this(context, null);
        this.context = context;
    }

    public PublishImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        this.context = context;
    }

    /**
     * Inflates the tile layout and looks up both image views; the one- and two-argument
     * constructors chain here.
     */
    public PublishImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        inflate(context, R.layout.item_drag_publish, this);
        imageView = (ImageView) findViewById(R.id.img);
        gifImageView = (ImageView) findViewById(R.id.iv_gif);
    }

    /**
     * 向左移空位 props {"translationX", -space}
     */
    public void animateInLeft() {


        // The flag records that the tile is moved out of its slot; callers can query it through
        // isAnimationLeft, and resetAnimations clears it.
        animationLeft = true;
        // Targets are translation offsets from the laid-out position, so -space moves the tile
        // space pixels left (30 by default) and keeps it in place vertically.
        float targetX = -space;
        float targetY = 0;
        animateTo(targetX, targetY, moveState.computeDuration(targetX,
                targetY));
    }


    /**
     * Clears the flag and slides back to zero translation from wherever the tile is now.
     */
    public void animateOutLeft() {

        animationLeft = false;
        resetPosition();
    }


    public void animateInTop() {

        animationTop = true;
        float targetX = 0;
        float targetY = -space;
        animateTo(targetX, targetY, moveState.computeDuration(targetX,
                targetY));
    }

    public void animateOutTop() {

        animationTop = false;
        resetPosition();
    }

    /**
     * 向右移开空位 props { "translationX", space }
     */
    public void animateInRight() {
        animationRight = true;
        float targetX = space;
        float targetY = 0;
        animateTo(targetX, targetY, moveState.computeDuration(targetX,
                targetY));
    }

    public void animateOutRight() {
        animationRight = false;
        resetPosition();
    }

    /**
     * 向下移开空位 props { "translationY", space }
     */
    public void animateInBottom() {
        animationBottom = true;
        float targetX = 0;
        float targetY = space;
        animateTo(targetX, targetY, moveState.computeDuration(targetX,
                targetY));
    }

    public void animateOutBottom() {
        animationBottom = false;
        resetPosition();
    }

    /**
     * 通过属性设置过度动画
     */
    private void animateTo(float x, float y, int duration) {
        // Both animators start from the tracked current offset, not from getTranslationX, and only
        // the X animator reports updates; both share one duration, so its fraction is reused for Y
        // in AnimationState.
        ObjectAnimator translationX = ObjectAnimator.ofFloat(this,
                "translationX", new float[]{ moveState.currentX, x });
        translationX.setDuration(duration);
        translationX.addUpdateListener(this);
        ObjectAnimator translationY = ObjectAnimator.ofFloat(this,
                "translationY", new float[]{ moveState.currentY, y });
        translationY.setDuration(duration);

        // Cancelling first and then copying current into start makes a reversed or redirected move
        // begin where the previous one stopped, e.g. at -15 halfway through, instead of jumping.
        if (animatorSet != null) {
            animatorSet.cancel();
        }
        moveState.startX = moveState.currentX;
        moveState.startY = moveState.currentY;
        moveState.targetX = x;
        moveState.targetY = y;
        animatorSet = new AnimatorSet();
        animatorSet.playTogether(translationX, translationY);
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }
        });
        animatorSet.start();

    }

    /**
     * Returns to the slot; the duration shrinks with the remaining distance, so a tile already at
     * rest gets a zero-length animation.
     */
    private void resetPosition() {
        float targetX = 0;
        float targetY = 0;
        int duration = moveState.computeDuration(targetX, targetY);
        animateTo(targetX, targetY, duration);
    }

    /**
     * 一次设置图片的行列、每行数量、显示尺寸、位置和序号
     */
    public void setLayoutInfo(int row, int line, int rowSum, int imgWidth, int imgHeight,
                              int imgLeft, int imgTop, int position) {
        this.row = row;
        this.line = line;
        this.rowSum = rowSum;
        this.imgWidth = imgWidth;
        this.imgHeight = imgHeight;
        this.imgLeft = imgLeft;
        this.imgTop = imgTop;
        this.position = position;
    }

    public String getImagePath() {
        return imagePath;
    }

    public int getImgHeight() {
        return imgHeight;
    }

    public int getImgLeft() {
        return imgLeft;
    }

    public int getImgTop() {
        return imgTop;
    }

    public int getImgWidth() {
        return imgWidth;
    }

    public int getLine() {
        return line;
    }

    public float getMaxRate() {
        return maxRate;
    }

    public int getParentWidth() {
        return parentWidth;
    }

    /**
     * Returns the stored array itself; a remote GIF load later writes its decoded size into that
     * same array.
     */
    public int[] getPicSize() {
        return picSize;
    }

    public int getPosition() {
        return position;
    }

    public float getRate() {
        return rate;
    }

    public int getRow() {
        return row;
    }

    public int getRowSum() {
        return rowSum;
    }

    public int getSpace() {
        return space;
    }

    public void resetAnimations() {
        // Each set flag is cleared and the tile is animated back to zero offset; every animateOut
        // method only resets the position, so which one is called here makes no difference to the
        // motion.
        if (animationLeft) {
            animationLeft = false;
            animateOutRight();
        }
        if (animationTop) {
            animationTop = false;
            animateOutBottom();
        }
        if (animationRight) {
            animationRight = false;
            animateOutLeft();
        }
        if (animationBottom) {
            animationBottom = false;
            animateOutTop();
        }
    }

    public boolean isAnimationRight() {
        return animationRight;
    }

    public boolean isAnimationTop() {
        return animationTop;
    }

    public boolean isAnimationBottom() {
        return animationBottom;
    }

    public boolean isAnimationLeft() {
        return animationLeft;
    }

    @Override
    public void onAnimationUpdate(final ValueAnimator animation) {
        // Called only by the X animator; it pushes the shared progress into moveState so that
        // currentX and currentY follow the on-screen translation.
        float fraction = animation.getAnimatedFraction();
        moveState.updateFraction(fraction);
    }

    public void setAnimationBottom(boolean animationBottom) {
        this.animationBottom = animationBottom;
    }

    public void setAnimationLeft(boolean animationLeft) {
        this.animationLeft = animationLeft;
    }

    public void setAnimationRight(boolean animationRight) {
        this.animationRight = animationRight;
    }

    public void setAnimationTop(boolean animationTop) {
        this.animationTop = animationTop;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public void setImgAlpha(int alpha) {
        imageView.setImageAlpha(alpha);
    }

    public void setImgHeight(int imgHeight) {
        this.imgHeight = imgHeight;
    }

    public void setImgLeft(int imgLeft) {
        this.imgLeft = imgLeft;
    }

    public void setImgTop(int imgTop) {
        this.imgTop = imgTop;
    }

    public void setImgWidth(int imgWidth) {
        this.imgWidth = imgWidth;
    }

    public void setLine(int line) {
        this.line = line;
    }

    public void setMaxRate(float maxRate) {
        this.maxRate = maxRate;
    }

    public void setParentWidth(int parentWidth) {
        this.parentWidth = parentWidth;
    }

    /**
     * Stores the caller's array itself; loadImage may later overwrite its elements or replace it.
     */
    public void setPicSize(int[] picSize) {
        this.picSize = picSize;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setRate(float rate) {
        this.rate = rate;
    }

    public void setRow(int row) {
        this.row = row;
    }

    public void setRowSum(int rowSum) {
        this.rowSum = rowSum;
    }

    public void setSpace(int space) {
        this.space = space;
    }

    /**
     * Tracks the translation the tile has reached so animations can be timed and chained; currentX
     * and currentY change only through updateFraction.
     */
    class AnimationState {

        /**
         * 当前位置
         */
        float currentX;
        float currentY;
        /**
         * 动画执行开始的值
         */
        float startX;
        float startY;
        /**
         * 执行动画时目标值
         */
        float targetX;
        float targetY;
        /**
         * 动画执行的比例
         */
        float fraction;

        /**
         * 根据目标要移动的距离计算动画持续的时间
         */
        int computeDuration(float x, float y) {
            // The straight-line distance from the current offset to the target, taken as a
            // multiple of space, times animDuration. With space 30 and animDuration 200, going
            // from 0 to -30 takes 200 ms, starting from -15 takes 100 ms, and an unchanged
            // position takes 0.
            double distance = Math.sqrt(Math.pow(Math.abs(x - currentX), 2)
                    + Math.pow(Math.abs(y - currentY), 2));
            return (int) (animDuration * (distance / space));
        }

        /**
         * 更新当前位置 currentX = startX + (targetX - startX) * fraction
         */
        void updateFraction(float fraction) {
            this.fraction = fraction;
            // Linear interpolation: with start 0, target -30 and fraction 0.5, currentX becomes
            // -15.
            currentX = startX + (targetX - startX) * fraction;
            currentY = startY + (targetY - startY) * fraction;
        }

    }

    @Override
    public String toString() {
        return "PublishImageView{" +
                "row=" + row +
                ", line=" + line +
                ", rowSum=" + rowSum +
                ", imgWidth=" + imgWidth +
                ", imgHeight=" + imgHeight +
                ", imgLeft=" + imgLeft +
                ", imgTop=" + imgTop +
                ", position=" + position +
                ", rate=" + rate +
                ", maxRate=" + maxRate +
                ", imagePath='" + imagePath + '\'' +
                '}';
    }

    /**
     * 显示图片
     */
    public void loadImage(String thumImagePath) {
        // A null or empty path is only stored, and the views and rate stay untouched.
        this.imagePath = thumImagePath;
        if (!TextUtils.isEmpty(imagePath)) {
            // Remote images are shown at their medium-size URL, and the GIF test checks that URL;
            // indexOf > 0 means a match at the very start of the string does not count.
            if (!ImageUrls.isLocalFile(thumImagePath)) {
                String mediumUrl = ImageUrls.getMediumUrl(thumImagePath);
                if (mediumUrl.indexOf(".gif") > 0
                        || mediumUrl.indexOf(".GIF") > 0) {
                    gifImageView.setVisibility(View.VISIBLE);
                    gifImageView
                            .setImageResource(R.drawable.icon_image_gif);
                    try {
                        // asBitmap decodes a single still frame, and the cache flag turns Glide's
                        // memory and disk caches off or on together. The load finishes
                        // asynchronously, after the rate below has already been computed.
                        Glide.with(context).load(thumImagePath).asBitmap()
                                .skipMemoryCache(!needImgCache)//是否缓存图片
                                .diskCacheStrategy(needImgCache ? DiskCacheStrategy.ALL : DiskCacheStrategy.NONE)
                                .into(new SimpleTarget<Bitmap>(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL) {
                                    @Override
                                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                        // Only this remote GIF branch fills picSize from the
                                        // decoded bitmap, and it writes into the array in place.
                                        picSize[0] = resource.getWidth();
                                        picSize[1] = resource.getHeight();
                                        imageView.setImageBitmap(resource);
                                    }
                                });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    ImageLoader.getInstance().display(context, imageView,
                            mediumUrl, needImgCache);
                }
            } else {
                if (imagePath.indexOf(".gif") > 0
                        || imagePath.indexOf(".GIF") > 0) {
                    gifImageView.setVisibility(View.VISIBLE);
                    gifImageView
                            .setImageResource(R.drawable.icon_image_gif);
                    try {
                        Glide.with(context).load(imagePath).asBitmap()
                                .skipMemoryCache(!needImgCache)//是否缓存图片
                                .diskCacheStrategy(needImgCache ? DiskCacheStrategy.ALL : DiskCacheStrategy.NONE)
                                .into(new SimpleTarget<Bitmap>(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL) {
                                    @Override
                                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                        imageView.setImageBitmap(resource);
                                    }
                                });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    ImageLoader.getInstance().display(context, imageView,
                            imagePath, needImgCache);
                }
                // For local files the size is read from the file and replaces picSize; a null
                // result skips the rate update below.
                picSize = ImageSizeUtil.getImageSize(imagePath);
            }
            // rate is height divided by width, so 600 x 900 gives 1.5; a zero on either side falls
            // back to 1.0.
            if (picSize != null && picSize.length > 1) {
                if (picSize[1] != 0 && picSize[0] != 0) {
                    rate = (picSize[1]) / (picSize[0] * 1.0f);
                } else {
                    rate = 1.0f;
                }
            }


            // 显示 长图
            if (rate > 2.5 || rate < 0.25) {
                gifImageView.setVisibility(View.VISIBLE);
                gifImageView
                        .setImageResource(R.drawable.icon_image_long);
            }
            // Out-of-range values are reset to 1.0 rather than clamped to the nearest bound, which
            // keeps the stored rate between 0.5 and 1.0: 1.5 and 0.3 both become 1.0, while 0.75
            // stays.
            if (rate > 1.0f) {
                rate = 1.0f;
            } else if (rate < 0.5f) {
                rate = 1.0f;
            }
        }
    }


    /**
     * Takes effect on the next loadImage call only; images already requested keep the setting they
     * were loaded with.
     */
    public void setNeedImgCache(boolean needImgCache) {
        this.needImgCache = needImgCache;
    }
}
