/*
 * Shows chat danmaku in a panel that can collapse. The DanmakuView is taken out of the inflated
 * layout and handed to the DanmuSurfaceView, which draws it every frame. Messages enter through
 * addDanmu. The toggle slides the whole panel up by 100 dp or back down, pausing the danmaku while
 * collapsed and restarting it only after the expand slide finishes. While collapsed, a new
 * non-history message starts the button's looping frame animation as a notice, and expanding
 * resets it. The comment button posts an Intent on EventBus, whose action comes from
 * setShowCommentCmd or a default.
 */
package com.valleren.zq.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.valleren.core.analytics.Analytics;
import com.valleren.core.widget.view.DanmakuView;
import com.valleren.plugin.im.IM;
import com.valleren.plugin.widget.view.DanmakuItem;
import com.valleren.util.DimenUtil;
import com.valleren.zq.R;

import org.greenrobot.eventbus.EventBus;

public class DanmuViewForQuanChat extends RelativeLayout {
    private DanmakuView danmakuView;
    private ImageView button;
    /**
     * Starts true, which matches the hide icon and the visible comment button that initView sets.
     */
    private boolean expanded = true;
    /**
     * True from the start of a slide until it ends or is cancelled. While it is true, toggleExpand
     * ignores taps.
     */
    private boolean animating;
    /**
     * Decides whether the button's frame animation loops. It is set only by addDanmu while
     * collapsed and cleared on expand.
     */
    private boolean danmuPlaying = false;
    private ImageView buttonFg;
    private ImageView commentButton;
    private View buttonFrame;
    private DanmuSurfaceView surfaceView;
    private String showCommentCmd;

    public DanmuViewForQuanChat(Context context) {
        super(context);
        initView();
    }

    public DanmuViewForQuanChat(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public DanmuViewForQuanChat(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_danmu_for_quan_chat, this);
        surfaceView = (DanmuSurfaceView) findViewById(R.id.danmu_surfaceview);
        danmakuView = (DanmakuView) findViewById(R.id.danmu);
        // The danmaku view is drawn by the surface view, not by this layout
        ((ViewGroup)danmakuView.getParent()).removeView(danmakuView);
        // Started right away because the panel begins expanded.
        danmakuView.setPlayMode(0);
        danmakuView.setMaxItemCount(3);
        danmakuView.start();
        // From here on, the surface thread measures, lays out and draws the danmaku view.
        surfaceView.setTargetView(danmakuView);
        button = (ImageView) findViewById(R.id.btn);

        buttonFrame = findViewById(R.id.btn_frame);
        buttonFg = (ImageView) findViewById(R.id.btn_fg);
        buttonFg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleExpand();
            }
        });
        commentButton = (ImageView) findViewById(R.id.comment);
        commentButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.getInstance().onEvent("clk_home_IM_barrageDetail");
                // Falls back to the default action when no command is set or it is empty. The
                // Intent is posted as an event, not used to start an activity.
                EventBus.getDefault().post(new Intent(TextUtils.isEmpty(showCommentCmd) ? "INTENT_SHOW_COMMENT_LIST" : showCommentCmd));
            }
        });
        buttonFg.setImageResource(R.drawable.danmu_hide);
        commentButton.setVisibility(View.VISIBLE);
        updateButtonAnimation();
    }

    private void updateButtonAnimation() {
        // The button's drawable must be an AnimationDrawable or the cast fails. Stopping selects
        // frame 0, so the button rests on its first frame.
        AnimationDrawable drawable = (AnimationDrawable) button.getDrawable();
        drawable.setOneShot(false);
        if (danmuPlaying) {
            drawable.start();
        } else {
            drawable.selectDrawable(0);
            drawable.stop();
        }
    }


    public void pauseDanmu() {
        // Pauses in any state, while resumeDanmu restarts only when expanded, so a collapsed panel
        // stays paused across a pause and resume.
        danmakuView.pause();
    }

    public void addDanmu(IM im) {
        // History messages are still added to the view, but they never start the notice animation.
        boolean newMessage = !im.isHistoryMsg();
        // The panel's current width is passed in, and that width is 0 before the first layout.
        DanmakuItem item = new DanmakuItem(getContext(), im, getWidth());
        danmakuView.addItem(item);
        if (newMessage && !expanded) {
            danmuPlaying = true;
            updateButtonAnimation();
        }
    }


    public void resumeDanmu() {
        // When collapsed, restarting is left to the expand animation's end or cancel callback.
        if (expanded) {
            danmakuView.start();
        }
    }

    public void toggleExpand() {
        // Taps that arrive during a slide are dropped, so the expanded state cannot flip in the
        // middle of an animation.
        if (animating) {
            return;
        }
        if (expanded) {
            Analytics.getInstance().onEvent("clk_home_IM_collapse_barrage");
            animating = true;
            // The flags change before the animation starts, so expanded already shows the target
            // state during the 200 ms slide.
            expanded = false;
            buttonFg.setImageResource(R.drawable.danmu_quan_fans_fg);
            commentButton.setVisibility(GONE);
            updateButtonAnimation();
            danmakuView.pause();
            // Slides the panel up by 100 dp, the same height the surface view draws its target at.
            ObjectAnimator anim = ObjectAnimator.ofFloat(this, "translationY", 0, -DimenUtil.dpToPx(getContext(), 100.0F));
            anim.setDuration(200);
            anim.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    animating = false;
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    animating = false;
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
            anim.start();
        } else {
            Analytics.getInstance().onEvent("clk_home_IM_expand_barrage");
            animating = true;
            expanded = true;
            // Expanding clears the notice and returns the button to its first frame.
            danmuPlaying = false;
            updateButtonAnimation();
            buttonFg.setImageResource(R.drawable.danmu_hide);
            commentButton.setVisibility(VISIBLE);
            ObjectAnimator anim = ObjectAnimator.ofFloat(this, "translationY", -DimenUtil.dpToPx(getContext(), 100.0F), 0);
            anim.setDuration(200);
            anim.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // The danmaku restarts only once the panel has stopped moving, whether the
                    // slide ends or is cancelled.
                    danmakuView.start();
                    animating = false;
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    danmakuView.start();
                    animating = false;
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
            anim.start();
        }
    }

    public void showButtonFrame() {
        buttonFrame.setVisibility(VISIBLE);
    }

    public void hideButtonFrame() {
        // INVISIBLE keeps the frame's space in the layout, unlike GONE.
        buttonFrame.setVisibility(INVISIBLE);
    }

    public void setShowCommentCmd(String showCommentCmd) {
        this.showCommentCmd = showCommentCmd;
    }
}
