package com.valleren.zq.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * Tip over a home chat telling how many messages came in since the last visit. Tapping it
 * scrolls the list up to the first of them and closes the tip.
 */
public class UnreadTipsView extends TextView {

    private PopupWindow popup;
    private ListView listView;
    private int newNum;
    private long flagId;
    private long homeId;

    public UnreadTipsView(Context context) {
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
        bg.setCornerRadius(20 * density);
        setBackgroundDrawable(bg);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listView != null) {
                    int position = Math.max(0, listView.getCount() - newNum);
                    listView.setSelection(position);
                }
                dismiss();
            }
        });
    }

    /**
     * Shows the tip at the top right of the list when newNum is above zero.
     */
    public void show(ListView listView, int newNum, long flagId, long homeId) {
        this.listView = listView;
        this.newNum = newNum;
        this.flagId = flagId;
        this.homeId = homeId;
        if (newNum <= 0 || listView == null || listView.getWindowToken() == null) {
            return;
        }
        setText(newNum + "条新消息");
        dismiss();
        popup = new PopupWindow(this, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setOutsideTouchable(false);
        int margin = (int) (15 * getResources().getDisplayMetrics().density);
        popup.showAtLocation(listView, Gravity.TOP | Gravity.RIGHT, 0, listViewTop(listView) + margin);
    }

    private int listViewTop(View view) {
        int[] location = new int[2];
        view.getLocationInWindow(location);
        return location[1];
    }

    public void dismiss() {
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }
        popup = null;
    }
}
