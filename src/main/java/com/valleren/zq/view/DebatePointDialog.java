package com.valleren.zq.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.Window;

import com.valleren.zq.model.Topic;

/**
 * Shows a debate topic in a DebateAskJoinView: its two viewpoints, who holds each, and the buttons
 * to pick a side.
 */
public class DebatePointDialog extends Dialog {

    private DebateAskJoinView joinView;

    public DebatePointDialog(Activity activity) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        joinView = new DebateAskJoinView(activity);
        joinView.setDialog(this);
        setContentView(joinView);
        setCanceledOnTouchOutside(true);
    }

    public void showWithTopic(Topic topic) {
        updateTopic(topic);
        show();
    }

    public void updateTopic(Topic topic) {
        joinView.setData(topic);
    }
}
