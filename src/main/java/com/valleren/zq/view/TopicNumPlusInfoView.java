package com.valleren.zq.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.TextView;

/**
 * A short notice at the right of a home chat that a new topic was started. Each call shows it
 * again for three seconds, counting the topics seen while it is up.
 */
public class TopicNumPlusInfoView extends TextView {

    private int plusCount = 0;

    private final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            plusCount = 0;
            setVisibility(GONE);
        }
    };

    public TopicNumPlusInfoView(Context context) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        int padH = (int) (12 * density);
        int padV = (int) (6 * density);
        setPadding(padH, padV, padH, padV);
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setTextSize(13);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.parseColor("#99000000"));
        bg.setCornerRadius(20 * density);
        setBackgroundDrawable(bg);
        setVisibility(GONE);
    }

    public void onValueChanged(int value) {
        plusCount++;
        setText("新话题 +" + plusCount);
        setVisibility(VISIBLE);
        removeCallbacks(hideRunnable);
        postDelayed(hideRunnable, 3000);
    }
}
