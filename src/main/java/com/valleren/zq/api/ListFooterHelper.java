/*
 * Animates a footer frame that sits below a pull-to-refresh list in a RelativeLayout, along with
 * any extra views added to the same container. show slides the frame down by footHeight, pulls the
 * list's bottom edge into the frame's slot and fades the extra views out; hide runs the reverse.
 * Each animation disables pull-to-refresh and sets state to ANIMATING, and its end callback
 * restores both, so show and hide act only from a settled state. showFoot and hideFoot with notify
 * true pair up through restoreState.
 */
package com.valleren.zq.api;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.valleren.plugin.pulltorefresh.library.PullToRefreshBase;
import com.valleren.plugin.pulltorefresh.library.PullToRefreshListView;
import com.valleren.zq.R;

import java.util.ArrayList;

public class ListFooterHelper {
    private int listWidth;
    private int footHeight;

    private FrameLayout footFrame;
    private View footView;

    private RelativeLayout container;
    private PullToRefreshListView listView;
    private PullToRefreshBase.Mode savedMode;

    /**
     * State codes; show, hide, toggle, showFoot and hideFoot return the target they start
     * animating, or -1 when they start none.
     */
    private static final int SHOW_FOOT = 1;
    private static final int HIDE_FOOT = 0;
    private static final int ANIMATING = 2;
    private int state = HIDE_FOOT;
    /**
     * State saved by showFoot(true) for hideFoot(true); -1 means nothing is saved, and show and
     * hide both reset it.
     */
    private int restoreState = -1;
    private long duration = 300L;

    private ArrayList<View> extraViews = new ArrayList<View>();
    private FooterListener listener;

    public ListFooterHelper(Context context, RelativeLayout container,
            PullToRefreshListView listView, int listWidth, int footHeight) {
        this.container = container;
        this.listView = listView;
        this.listWidth = listWidth;
        this.footHeight = footHeight;

        // The frame is listWidth by footHeight at the container's bottom and the list is laid out
        // above it; the frame starts at translation 0 while state is HIDE_FOOT.
        footFrame = new FrameLayout(context);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                listWidth, footHeight);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        footFrame.setLayoutParams(layoutParams);
        footFrame.setId(R.id.list_view_extend_foot_layout_helper_foot_frame);
        container.addView(footFrame);

        RelativeLayout.LayoutParams listViewLayoutParams = (RelativeLayout.LayoutParams)
                listView.getLayoutParams();
        listViewLayoutParams.addRule(RelativeLayout.ABOVE,
                R.id.list_view_extend_foot_layout_helper_foot_frame);
        listView.requestLayout();

        // Zero-height list footer that animateFoot grows to footHeight for the length of each
        // animation.
        footView = new View(context);
        footView.setLayoutParams(new AbsListView.LayoutParams(listWidth, 0));
        ((ListView) listView.getRefreshableView()).addFooterView(footView);
    }

    private void animateFoot(final int target) {
        // The mode is read back in the end callbacks, so it has to be saved before DISABLED is
        // set, or the restore would leave refresh disabled.
        savedMode = listView.getMode();
        // disable pull-to-refresh while animating
        listView.setMode(PullToRefreshBase.Mode.DISABLED);

        final int height = footHeight;
        // Makes show, hide and toggle return -1 until the end callback writes the target state.
        state = ANIMATING;
        if (target == SHOW_FOOT) {
            if (listener != null) {
                listener.onBeforeAnimate();
            }

            // Growing the footer row and setting the list's bottom margin to -footHeight let the
            // list extend over the slot the frame slides out of.
            footView.getLayoutParams().height = height;
            footView.requestLayout();
            ((ViewGroup.MarginLayoutParams) listView.getLayoutParams())
                    .bottomMargin = -height;
            listView.requestLayout();

            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(footFrame,
                    "translationY", 0, height);
            objectAnimator.setInterpolator(new ViscousFluidInterpolator());
            objectAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (listener != null) {
                        listener.onAfterAnimate();
                    }
                    // onAfterAnimate runs here before the footer row shrinks and state and mode
                    // are restored; the hide branch calls it after those steps.
                    footView.getLayoutParams().height = 0;
                    footView.requestLayout();
                    state = target;
                    listView.setMode(savedMode);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }

            });
            // The list scroll shares this duration and is skipped when footHeight is 0.
            objectAnimator.setDuration(duration);
            // to move the ListView, just scroll it
            if (height != 0) {
                ((ListView) listView.getRefreshableView())
                        .smoothScrollBy(-height, (int) duration);
            }
            objectAnimator.start();

            // Each extra view slides down by footHeight and fades from opaque to transparent, in
            // step with the frame.
            for (int i = 0; i < extraViews.size(); ++i) {
                View view = extraViews.get(i);
                ObjectAnimator translationAnimator = ObjectAnimator.ofFloat(
                        view, "translationY", 0, height);
                translationAnimator
                        .setInterpolator(new ViscousFluidInterpolator());
                translationAnimator.setDuration(duration);
                translationAnimator.start();

                ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(view,
                        "alpha", 1, 0);
                alphaAnimator.setInterpolator(new ViscousFluidInterpolator());
                alphaAnimator.setDuration(duration);
                alphaAnimator.start();
            }
        } else {
            if (listener != null) {
                listener.onBeforeAnimate();
            }

            footView.getLayoutParams().height = height;
            footView.requestLayout();

            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(footFrame,
                    "translationY", height, 0);
            objectAnimator.setDuration(duration);
            objectAnimator.setInterpolator(new ViscousFluidInterpolator());
            objectAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    ((ListView) listView.getRefreshableView())
                            .post(new Runnable() {
                                @Override
                                public void run() {
                                    // Posted to the list, it scrolls by +footHeight only when the
                                    // first visible item is not position 0.
                                    if (((ListView) listView
                                            .getRefreshableView())
                                            .getFirstVisiblePosition() != 0) {
                                        ((ListView) listView
                                                .getRefreshableView())
                                                .smoothScrollBy(height,
                                                        (int) duration);
                                    }
                                }
                            });
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    ((ViewGroup.MarginLayoutParams) listView.getLayoutParams())
                            .bottomMargin = 0;
                    // The margin goes back to 0 first; the footer reset, state change,
                    // onAfterAnimate and mode restore are posted to run in a later message after
                    // this layout request.
                    listView.requestLayout();

                    listView.post(new Runnable() {
                        @Override
                        public void run() {
                            footView.getLayoutParams().height = 0;
                            footView.requestLayout();
                            state = target;
                            if (listener != null) {
                                listener.onAfterAnimate();
                            }
                            listView.setMode(savedMode);
                        }
                    });
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }
            });
            objectAnimator.start();

            for (int i = 0; i < extraViews.size(); ++i) {
                View view = extraViews.get(i);
                ObjectAnimator translationAnimator = ObjectAnimator.ofFloat(
                        view, "translationY", height, 0);
                translationAnimator
                        .setInterpolator(new ViscousFluidInterpolator());
                translationAnimator.setDuration(duration);
                translationAnimator.start();

                ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(view,
                        "alpha", 0, 1);
                alphaAnimator.setInterpolator(new ViscousFluidInterpolator());
                alphaAnimator.setDuration(duration);
                alphaAnimator.start();
            }
        }
    }

    /**
     * notify false is a plain show. notify true acts only when nothing is saved and records the
     * state from before the call, since show clears restoreState. Example: from HIDE_FOOT it saves
     * 0 and returns 1; a second notify call returns -1 and keeps the saved 0.
     */
    public int showFoot(boolean notify) {
        if (!notify) {
            return show();
        } else if (restoreState == -1) {
            int savedState = state;
            int result = show();
            restoreState = savedState;
            return result;
        }
        return -1;
    }

    public FrameLayout getFootFrame() {
        return footFrame;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    /**
     * The view joins the container and then moves and fades with the frame on every show and hide.
     */
    public void addExtraView(View view) {
        container.addView(view);
        extraViews.add(view);
    }

    public void setListener(FooterListener listener) {
        this.listener = listener;
    }

    /**
     * Clears the saved notify state even when no animation starts, for example while ANIMATING.
     */
    public int hide() {
        restoreState = -1;
        if (state == SHOW_FOOT) {
            animateFoot(HIDE_FOOT);
            return HIDE_FOOT;
        }
        return -1;
    }

    /**
     * notify true hides only when a notify show saved a state other than SHOW_FOOT. Example: from
     * HIDE_FOOT, showFoot(true) saves 0, so hideFoot(true) calls hide; from SHOW_FOOT the saved 1
     * makes it return -1.
     */
    public int hideFoot(boolean notify) {
        if (!notify) {
            return hide();
        } else if ((restoreState != -1) && (restoreState != SHOW_FOOT)) {
            return hide();
        }
        return -1;
    }

    public int show() {
        restoreState = -1;
        if (state == HIDE_FOOT) {
            animateFoot(SHOW_FOOT);
            return SHOW_FOOT;
        }
        return -1;
    }

    /**
     * Returns -1 while ANIMATING, so calls made during an animation do nothing.
     */
    public int toggle() {
        if (state == HIDE_FOOT) {
            return show();
        } else if (state == SHOW_FOOT) {
            return hide();
        }
        return -1;
    }

    /**
     * onBeforeAnimate runs before any layout change or animator starts; onAfterAnimate runs once
     * the animation has ended.
     */
    public static interface FooterListener {
        void onAfterAnimate();

        void onBeforeAnimate();
    }
}
