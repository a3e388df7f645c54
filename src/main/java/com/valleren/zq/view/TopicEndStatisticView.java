package com.valleren.zq.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valleren.zq.model.Topic;
import com.valleren.zq.util.BoardFrameCache;

import org.json.JSONObject;

/**
 * The card shown when a topic ends: the topic, its message, participant, view and like counts,
 * a button to review the topic and, in the dialog, a close button.
 */
public class TopicEndStatisticView extends LinearLayout {

    public interface TopicEndStatisticListener {
        void onReviewClick(Topic topic, int type);

        void onCloseClick();
    }

    private TextView titleView;
    private TextView statView;
    private TextView reviewView;
    private TextView closeView;
    private BoardFrameCache preloadHelper;
    private TopicEndStatisticListener listener;
    private Topic topic;

    public TopicEndStatisticView(Context context) {
        super(context);
        init(context);
    }

    public TopicEndStatisticView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        int pad = (int) (15 * context.getResources().getDisplayMetrics().density);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        setPadding(pad, pad, pad, pad);

        titleView = new TextView(context);
        titleView.setTextSize(16);
        titleView.setTextColor(Color.parseColor("#222222"));
        titleView.setGravity(Gravity.CENTER);
        addView(titleView);

        statView = new TextView(context);
        statView.setTextColor(Color.parseColor("#777777"));
        statView.setGravity(Gravity.CENTER);
        statView.setPadding(0, pad / 2, 0, pad / 2);
        addView(statView);

        reviewView = new TextView(context);
        reviewView.setText("回顾话题");
        reviewView.setTextColor(Color.parseColor("#007AFF"));
        reviewView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null && topic != null) {
                    listener.onReviewClick(topic, 0);
                }
            }
        });
        addView(reviewView);

        closeView = new TextView(context);
        closeView.setText("关闭");
        closeView.setTextColor(Color.parseColor("#999999"));
        closeView.setPadding(0, pad / 2, 0, 0);
        closeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCloseClick();
                }
            }
        });
        addView(closeView);
    }

    public void setPreloadMatrixBitmapHelper(BoardFrameCache preloadHelper) {
        this.preloadHelper = preloadHelper;
    }

    public void setOnClickItemListener(TopicEndStatisticListener listener) {
        this.listener = listener;
    }

    /**
     * @param info         the message's statistics: a "topic" object and a "statistics" object
     *                     (the counts are read from info itself when "statistics" is absent)
     * @param showClose    true inside the dialog, where the card can be closed
     * @param homeInterior true in the home's own chat (room id 0); the review entry shows only there
     */
    public void setData(JSONObject info, boolean showClose, boolean homeInterior) {
        closeView.setVisibility(showClose ? VISIBLE : GONE);
        if (info == null) {
            topic = null;
            titleView.setText("话题已结束");
            statView.setText("");
            reviewView.setVisibility(GONE);
            return;
        }
        JSONObject topicJson = info.optJSONObject("topic");
        topic = topicJson != null ? new Topic(topicJson) : null;
        JSONObject stat = info.optJSONObject("statistics");
        if (stat == null) {
            stat = info;
        }
        titleView.setText(topic != null ? "话题已结束：" + topic.getContent() : "话题已结束");
        statView.setText("消息 " + stat.optInt("imCount") + "  参与 " + stat.optInt("personCount")
                + "  浏览 " + stat.optInt("viewCount") + "  点赞 " + stat.optInt("likeCount"));
        reviewView.setVisibility(topic != null && homeInterior ? VISIBLE : GONE);
        if (preloadHelper != null && preloadHelper.getFrame(0) != null) {
            // Frame 0 is the board at rest.
            setBackgroundDrawable(preloadHelper.getFrame(0));
        }
    }
}
