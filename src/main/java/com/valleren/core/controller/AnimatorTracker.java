package com.valleren.core.controller;

import android.animation.Animator;
import android.animation.Animator.AnimatorListener;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.view.View;

import java.util.ArrayList;

/**
 * Animator tracker, which keeps the running animation of each View so that a new animation on the same View
 * can continue from the progress of the one it replaces.
 */
public class AnimatorTracker {

    private boolean trackingEnabled = false;

    private ArrayList<TrackedAnimation> trackedAnimations = new ArrayList<TrackedAnimation>();

    /**
     * @param animatorSet Animation to check it's values
     * @param oldDelay    To previous - that is currently running - animation applied delay
     * @param newDelay    To new - yet to be started - animation applied delay
     */
    private void restoreProgress(AnimatorSet animatorSet, long oldDelay,
                                 long newDelay, float percents, long playTime) {
        if (!trackingEnabled) {
            return;
        }

        // only continue an unfinished, already progressed animation with the same delay
        if (newDelay == -1) return;
        // An old animation at 95% or more counts as finished, and the new one starts from the
        // beginning.
        if (percents >= .95F) return;
        if (playTime == 0) return;

        if (oldDelay != newDelay) return;

        ValueAnimator animator = (ValueAnimator) animatorSet.getChildAnimations().get(0);
        animator.setCurrentPlayTime(animator.getDuration() - playTime);
    }

    private TrackedAnimation findTracked(
            View view
    ) {
        for (int i = 0; i < trackedAnimations.size(); i++) {
            TrackedAnimation anim = trackedAnimations.get(i);
            if (anim.target == view) {
                return anim;
            }
        }
        return null;
    }

    /**
     * Call to run the animator with tracking for the given View
     *
     * @param animatorSet The animation
     * @param view        The view
     */
    public void animate(AnimatorSet animatorSet, View view) {
        animateWithDelay(animatorSet, view, -1);
    }


    /**
     * Call to run the animator with tracking for the given View
     *
     * @param animatorSet  The animation
     * @param view         The view
     * @param animateDelay Delay of the animation [ Which is needed for the animation to keep track of old animation in it ]
     */
    public void animateWithDelay(AnimatorSet animatorSet, View view, final long animateDelay) {
        TrackedAnimation oldAnim = findTracked(view);
        float progressPercents = 1F;
        long progress = 0;
        if (oldAnim != null) {
            // Play time is read before cancelling, because the cancel callback removes the old
            // entry from the list. For example, 300 of 1000 ms gives 0.3.
            Animator child = oldAnim.animatorSet.getChildAnimations().get(0);
            if (child instanceof ValueAnimator) {
                progress = ((ValueAnimator) child).getCurrentPlayTime();
                progressPercents = (float) progress
                        / child.getDuration();
            }
            cancelAnimation(view);
        }

        final TrackedAnimation tracked = new TrackedAnimation();
        tracked.animatorSet = animatorSet;
        tracked.target = view;
        tracked.delay = animateDelay;

        // Copies the listeners present before this call; the tracker's own listener is added later
        // and is not in the copy.
        if (animatorSet.getListeners() != null)
            for (AnimatorListener listener : animatorSet.getListeners()) tracked.listeners.add(listener);

        // This method never starts animatorSet. The listener below removes the entry on end or
        // cancel, so the list holds only sets not yet finished.
        trackedAnimations.add(tracked);

        restoreProgress(animatorSet, oldAnim == null ? -1 : oldAnim.delay,
                animateDelay, progressPercents, progress);

        animatorSet.addListener(new AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                trackedAnimations.remove(tracked);
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                trackedAnimations.remove(tracked);
            }
        });
    }

    /**
     * Cancel the animation for the given view.
     *
     * @param view The view
     */
    public void cancelAnimation(View view) {
        for (int i = 0; i < trackedAnimations.size(); i++) {
            TrackedAnimation anim = trackedAnimations.get(i);
            if (anim.target == view) {
                // The cancel callback of each set removes it from trackedAnimations.
                anim.animatorSet.cancel();
            }
        }
    }

    public void setTrackingEnabled(boolean enabled) {
        trackingEnabled = enabled;
    }

    private class TrackedAnimation {
        ArrayList<AnimatorListener> listeners = new ArrayList<AnimatorListener>();
        AnimatorSet animatorSet;
        View target;
        long delay;
    }
}
