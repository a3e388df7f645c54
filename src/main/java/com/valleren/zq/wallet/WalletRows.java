/*
 * Builds a vertical LinearLayout holding a text line and a time line, or refills a recycled one,
 * so the bill and income lists look the same.
 */
package com.valleren.zq.wallet;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The two-line row (text over a grey time) that the bill and income lists share.
 */
class WalletRows {

    static View twoLineRow(Context context, View convertView, String text, String time) {
        LinearLayout row;
        // A recycled view is reused only if it is a LinearLayout with exactly two children, which
        // is the shape built below.
        if (convertView instanceof LinearLayout && ((LinearLayout) convertView).getChildCount() == 2) {
            row = (LinearLayout) convertView;
        } else {
            // The padding is 15 dp on every side.
            int pad = (int) (15 * context.getResources().getDisplayMetrics().density);
            row = new LinearLayout(context);
            row.setOrientation(LinearLayout.VERTICAL);
            row.setPadding(pad, pad, pad, pad);
            TextView textView = new TextView(context);
            textView.setTextColor(Color.parseColor("#222222"));
            row.addView(textView);
            TextView timeView = new TextView(context);
            timeView.setTextColor(Color.parseColor("#999999"));
            // The time is drawn at 12 sp, smaller than the main text.
            timeView.setTextSize(12);
            row.addView(timeView);
        }
        ((TextView) row.getChildAt(0)).setText(text);
        ((TextView) row.getChildAt(1)).setText(time);
        return row;
    }
}
