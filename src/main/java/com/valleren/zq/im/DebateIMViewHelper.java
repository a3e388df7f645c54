/*
 * Renders the debate topic's message stream exactly as TopicMessageAdapter does, adding nothing.
 */
package com.valleren.zq.im;

import android.app.Activity;

import com.valleren.zq.api.TopicMessageAdapter;

/**
 * 辩论话题的消息流：与话题消息流相同的渲染
 */
public class DebateIMViewHelper extends TopicMessageAdapter {

    public DebateIMViewHelper(Activity activity) {
        super(activity);
    }
}
