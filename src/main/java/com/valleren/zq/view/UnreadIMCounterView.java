package com.valleren.zq.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/**
 * Badge at the top right of a chat that counts the unread messages above the visible ones.
 * Tapping it asks the listener to jump to the first unread message.
 */
public class UnreadIMCounterView extends TextView {

    public interface UnreadCountListener {
        boolean onUnreadClick(int unreadCount, long unreadMid);
    }

    private int unreadCount;
    private long unreadMid;
    private UnreadCountListener listener;

    public UnreadIMCounterView(Context context) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        int padH = (int) (12 * density);
        int padV = (int) (6 * density);
        setPadding(padH, padV, padH, padV);
        setGravity(Gravity.CENTER);
        setTextColor(Color.parseColor("#007AFF"));
        setTextSize(13);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadii(new float[]{20 * density, 20 * density, 0, 0, 0, 0, 20 * density, 20 * density});
        setBackgroundDrawable(bg);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onUnreadClick(unreadCount, unreadMid);
                }
            }
        });
        setVisibility(GONE);
    }

    public void setListener(UnreadCountListener listener) {
        this.listener = listener;
    }

    public void setUnreadCount(int count, long mid) {
        this.unreadCount = count;
        this.unreadMid = mid;
        refresh();
    }

    /**
     * Lowers the count by the number of messages just loaded; hides the badge at zero.
     */
    public void decreaseCount(int count) {
        unreadCount = Math.max(0, unreadCount - count);
        refresh();
    }

    public void reset() {
        unreadCount = 0;
        unreadMid = 0;
        refresh();
    }

    private void refresh() {
        if (unreadCount > 0) {
            setText(unreadCount + "条新消息");
            setVisibility(VISIBLE);
        } else {
            setVisibility(GONE);
        }
    }
}
