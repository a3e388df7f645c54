package com.valleren.zq.view;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valleren.zq.model.Topic;

/**
 * Shows a debate topic with its two viewpoints and how many people hold each.
 */
public class DebatePointDialog extends Dialog {

    private TextView contentView;
    private TextView point1View;
    private TextView point2View;

    public DebatePointDialog(Activity activity) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        int pad = (int) (20 * activity.getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(pad, pad, pad, pad);
        contentView = new TextView(activity);
        contentView.setTextSize(17);
        contentView.setTextColor(Color.parseColor("#222222"));
        layout.addView(contentView);
        point1View = new TextView(activity);
        point1View.setTextColor(Color.parseColor("#F24949"));
        point1View.setPadding(0, pad / 2, 0, 0);
        layout.addView(point1View);
        point2View = new TextView(activity);
        point2View.setTextColor(Color.parseColor("#007AFF"));
        point2View.setPadding(0, pad / 2, 0, 0);
        layout.addView(point2View);
        setContentView(layout);
        setCanceledOnTouchOutside(true);
    }

    public void showWithTopic(Topic topic) {
        updateTopic(topic);
        show();
    }

    public void updateTopic(Topic topic) {
        contentView.setText(topic.getContent());
        point1View.setText(topic.getViewpoint1() + "  " + topic.getViewpoint1Num() + "人");
        point2View.setText(topic.getViewpoint2() + "  " + topic.getViewpoint2Num() + "人");
    }
}
