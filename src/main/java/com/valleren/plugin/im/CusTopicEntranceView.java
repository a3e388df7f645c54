/*
 * Fills its parent with a container holding a small entrance view that starts hidden and slides
 * out to the right when a touch lands outside it. The constructors set match-parent layout params,
 * create an AnimatorTracker, then inflate and measure the entrance. dispatchTouchEvent tests each
 * touch against the entrance's bounds before passing it on, so an outside touch hides the entrance
 * without being consumed. The dismissed flags are static, so all instances share them.
 */
package com.valleren.plugin.im;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.valleren.core.controller.AnimatorTracker;
import com.valleren.plugin.AppResources;

public class CusTopicEntranceView extends RelativeLayout {

    /**
     * Copied from dismissed at the start of each gesture (ACTION_DOWN), so the earlier value
     * survives hide() resetting dismissed.
     */
    private static boolean wasDismissed;
    private static boolean dismissed;
    private AnimatorTracker animationHelper;
    private View entranceView;
    private long baseOffset;
    private IM im;
    private Context context;
    private int entranceHeight;
    private int entranceWidth;

    public CusTopicEntranceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public CusTopicEntranceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));
        animationHelper = new AnimatorTracker();
        animationHelper.setTrackingEnabled(true);
        createEntrance();
    }

    /**
     * Compares the touch, in this container's coordinates, with the child's layout bounds, edges
     * included; that works because the entrance is a direct child. With left 100 and right 200, x
     * 200 counts as inside and 201 does not. Translation is not applied, so the original bounds
     * still count after the slide-out.
     */
    private boolean isInsideView(MotionEvent event, View v) {
        int touchX = (int) event.getX();
        int touchY = (int) event.getY();
        int left = v.getLeft();
        int right = v.getRight();
        int top = v.getTop();
        int bottom = v.getBottom();
        if (touchX >= left && touchX <= right && touchY >= top
                && touchY <= bottom)
            return true;
        return false;
    }

    private void createEntrance() {
        entranceView = LayoutInflater.from(context).inflate(AppResources.LayoutIds.cus_topic_entrance_icon_layout, this, false);
        entranceView.setVisibility(View.GONE);
        // A MeasureSpec keeps its mode in the top two bits, leaving 30 bits for the size, hence
        // the shift; AT_MOST gives the wrap-content size, stored for the slide distance.
        entranceView.measure(MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
        entranceWidth = entranceView.getMeasuredWidth();
        entranceHeight = entranceView.getMeasuredHeight();
        dismissed = false;
        addView(entranceView);
        entranceView.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                // A click hides the entrance only when an IM is set and both its group and discuss
                // IDs are nonzero; otherwise it does nothing.
                if( im != null && im.getImGroupId() != 0 && im.getDiscussId() != 0 )
                {
                    hide();
                }
            }
        });
    }

    /**
     * Slides the entrance right by its own measured width over 100 ms, then sets it GONE on end or
     * cancel, so it ends hidden even if interrupted.
     */
    private void animateOut() {
        ObjectAnimator animator = ObjectAnimator.ofFloat(
                entranceView, "translationX",
                new float[]{0, entranceWidth});
        animator.setDuration(100L);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(animator);
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                entranceView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                entranceView.setVisibility(View.GONE);
            }
        });
        animatorSet.start();
        // The tracker receives the set together with the IM's ID, or 1 when there is no IM, plus
        // baseOffset.
        animationHelper.animateWithDelay(animatorSet, entranceView, (im == null ? 1L : im.getImId()) + baseOffset);
    }

    public void hide() {
        hideAnimated(true);
    }

    public void hideAnimated(boolean animate) {
        dismissed = false;
        if (animate)
            animateOut();
        else
            entranceView.setVisibility(View.GONE);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            wasDismissed = dismissed;
        }
        if (!isInsideView(event, entranceView)) {
            hide();
        }
        return super.dispatchTouchEvent(event);
    }
}
