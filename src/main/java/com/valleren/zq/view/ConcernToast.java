/*
 * Shows a text banner that slides down into place, stays for a while, then slides back up, with
 * timing driven by one Handler on the thread that created the view. showToast sets the text and
 * background, starts the slide-in, and queues two delayed posts: one makes the view visible when
 * the slide-in ends, and the other calls hideToast after the display time. The isAnimating flag is
 * shared by showToast and the reset that hideToast posts, so new calls are dropped until the whole
 * cycle has finished.
 */
package com.valleren.zq.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;

public class ConcernToast extends AppCompatTextView {
    private Context context;

    public ConcernToast(Context context) {
        super(context);
        this.context = context;
    }

    public ConcernToast(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    /**
     * Set by showToast and cleared only by the runnable that hideToast posts, so a call that
     * arrives mid-cycle is ignored rather than queued.
     */
    private boolean isAnimating = false;

    private int inDuration = 400;// 旋入的时间

    /**
     * 关注的提示显示的时间
     */
    private int showDuration = 1300;

    private void hideToast() {
        if (null != this) {
            setVisibility(View.GONE);
        }
        // Slides from the resting position up by one full height of the view (a y delta of -1
        // relative to self), accelerating as it goes.
        TranslateAnimation out_ta = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1f);
        out_ta.setInterpolator(new AccelerateInterpolator(2));
        out_ta.setDuration(inDuration);

        startAnimation(out_ta);
        // Re-enables showToast once the slide-out time has passed. With the defaults that is 400 +
        // 1300 + 400 = 2100 ms after showToast began.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                isAnimating = false;
            }
        }, inDuration);

    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 7070:
                    setVisibility(View.VISIBLE);
                    break;
                case 7071:
                    hideToast();
                    break;
                default:
                    break;
            }
        }
    };


    public void showToast(String str, int type) {
        if (isAnimating)
            return;
        isAnimating = true;
        setText(str);
        // Types -1, 0 and 1 all get the same light grey at alpha 204 of 255; any other type keeps
        // the previous background.
        if (type == -1) {
            this.setBackgroundColor(Color.argb(204, 221, 221, 221));
        } else if (type == 0) {
            this.setBackgroundColor(Color.argb(204, 221, 221, 221));
        } else if (type == 1) {
            this.setBackgroundColor(Color.argb(204, 221, 221, 221));
        }

        TranslateAnimation in_ta = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1f, Animation.RELATIVE_TO_SELF, 0);
        in_ta.setInterpolator(new DecelerateInterpolator(2));
        in_ta.setDuration(inDuration);
        startAnimation(in_ta);

        // With the defaults, code 7070 runs 400 ms after this call and code 7071 runs at 1700 ms.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                handler.sendEmptyMessage(7070);
            }
        }, inDuration);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                handler.sendEmptyMessage(7071);
            }
        }, inDuration + showDuration);


    }

}
