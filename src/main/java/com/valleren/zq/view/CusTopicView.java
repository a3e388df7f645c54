/*
 * Renders one suggested topic: its content, the sender's name and avatar, a "同问" button showing
 * the like count styled by like state, and a "more" button. bind fills the views and, only if
 * setCanClickLikeButton(true) was called before it, makes the like button clickable. A like click
 * sends a request only when the current home person's status is 1 and the topic is not yet liked;
 * on success the topic is marked liked and the button is redrawn. The more button forwards the
 * topic to the TopicMoreListener passed to bind.
 */
package com.valleren.zq.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valleren.core.widget.session.BaseApplication;
import com.valleren.core.widget.view.image.CircularImage;
import com.valleren.plugin.im.RoomApi;
import com.valleren.util.ImageLoader;
import com.valleren.zq.R;
import com.valleren.zq.api.GroupApi;
import com.valleren.zq.model.Topic;
import com.valleren.zq.model.VirtualHomeInfo;

import org.json.JSONObject;

public class CusTopicView extends RelativeLayout {
    private Context context;

    private TextView content;

    private TextView askTimes;

    private TextView askPersonName;

    private CircularImage askPersonLogo;

    private View moreButton;

    /**
     * Read only inside bind, so it must be set before binding; setting it to false later does not
     * remove a listener already attached.
     */
    private boolean canClickLike = false;

    public CusTopicView(Context context) {
        super(context);
        init(context);
    }

    public CusTopicView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CusTopicView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.layout_suggest_topic, this);
        content = (TextView) findViewById(R.id.topic_content);
        askTimes = (TextView) findViewById(R.id.topic_ask_times);
        askPersonName = (TextView) findViewById(R.id.topic_ask_person_name);
        askPersonLogo = (CircularImage) findViewById(R.id.topic_ask_person_logo);
        moreButton = findViewById(R.id.topic_more_button);
    }

    private void updateLikeState(Topic topic) {
        // A liked topic gets the solid drawable with white text; any other flag value gets the
        // outlined drawable and a gray resource color.
        boolean likeFlag = topic.getLikeFlag() == Topic.LIKE_FLAG_YES;

        if (likeFlag) {
            askTimes.setBackgroundResource(R.drawable.round_solid_0ecdf0_r_3dp);
            askTimes.setTextColor(Color.WHITE);
        } else {
            askTimes.setBackgroundResource(
                    R.drawable.cus_solid_white_stroke_gray_b2b1b1_radius_2dp);

            askTimes.setTextColor(context.getResources().getColor(
                    R.color.public_txt_color_666666));
        }
        int likeCount = topic.getLikeCount();
        // The count is formatted inside full-width parentheses; 3 gives "同问（3）".
        askTimes.setText(String.format("同问（%d）", likeCount));
    }

    private void onLikeClicked(final Topic topic) {
        // Throws ClassCastException if the application's home object is not a VirtualHomeInfo.
        VirtualHomeInfo home = (VirtualHomeInfo) BaseApplication.getInstance().getHome();
        if (home.getHomePerson().getStatus() == 1) {
            // True only when the topic is not yet liked; an already liked topic sends no request.
            boolean likeFlag = topic.getLikeFlag() == Topic.LIKE_FLAG_NO;
            if (likeFlag) {
                // Local state changes only in the success callback, and because likeFlag is true
                // here, the flag always becomes LIKE_FLAG_YES.
                GroupApi.likeTopic(topic.getId(), new RoomApi.ErrorToastCallback() {
                    @Override
                    public void onSuccess(Object obj, JSONObject response) {
                        topic.setLikeFlag(likeFlag ? Topic.LIKE_FLAG_YES : Topic.LIKE_FLAG_NO);
                        // The count shown comes from topic.getLikeCount(), which this callback
                        // does not change.
                        updateLikeState(topic);
                    }
                });
            }
        }
    }

    public void bind(final Topic topic, final TopicMoreListener listener) {
        String askPersonNameString = topic.getSenderName();
        String askPersonLogoString = topic.getSmallSenderLogo();
        String contentString = topic.getContent();
        int likeCount = topic.getLikeFlag();
        boolean likeFlag = false;
        if (likeCount == 1) likeFlag = true;

        content.setText(contentString);

        updateLikeState(topic);

        // Without permission, the like button is not given a listener by this view.
        if (canClickLike) {
            askTimes.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onLikeClicked(topic);
                }
            });
        }

        askPersonName.setText(askPersonNameString);
        ImageLoader.getInstance().display(context, askPersonLogo, askPersonLogoString);

        // A null listener is tolerated; the tap is then ignored.
        moreButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onTopicMore(topic);
                }
            }
        });
    }

    public void setCanClickLikeButton(boolean canClick) {
        this.canClickLike = canClick;
    }

    public void setShowMoreButton(boolean show) {
        // GONE also removes the button's space from the layout.
        moreButton.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public interface TopicMoreListener {
        void onTopicMore(Topic topic);
    }

}
