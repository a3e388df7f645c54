/*
 * Shows a two-sided debate topic, with the creator's avatar, a supporter count per side, the
 * viewpoint texts, up to five supporter avatars per side, and either a "supported" frame for the
 * chosen side or join frames for both sides. Tapping a join frame opens a confirmation dialog for
 * a member who is not forbidden, and otherwise starts the group apply flow. On confirmation,
 * PostApi.joinDebate is called. On success, the returned point and supporter fields are copied
 * into the held Topic, setData rebinds the card, an update Intent is posted on EventBus, and a
 * "+1" badge animates on the side the server returned. The close button dismisses whatever dialog
 * was passed to setDialog.
 */
package com.valleren.zq.view;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valleren.core.analytics.Analytics;
import com.valleren.util.ToastUtil;
import com.valleren.core.widget.activity.AbsBaseFragmentActivity;
import com.valleren.core.widget.view.DialogBuilder;
import com.valleren.core.widget.view.image.CircularImage;
import com.valleren.plugin.im.ApiCallback;
import com.valleren.util.ImageLoader;
import com.valleren.util.UrlUtil;
import com.valleren.zq.R;
import com.valleren.zq.api.PostApi;
import com.valleren.zq.model.Topic;
import com.valleren.zq.presenter.HomeApplyPresenter;
import com.valleren.zq.util.GroupSettingsManager;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class DebateAskJoinView extends RelativeLayout {
    private CircularImage creatorLogo;
    /**
     * Five avatar slots per side, filled by index in initViews. setData shows or hides each one.
     */
    private CircularImage zhengLogos[] = new CircularImage[5];
    private CircularImage fanLogos[] = new CircularImage[5];
    private TextView zhengPoint;
    private TextView fanPoint;
    private TextView zhengPersonCount;
    private TextView fanPersonCount;
    private TextView debateContent;
    private View zhengZhichiFrame;
    private View fanZhichiFrame;
    private View zhengJoinFrame;
    private View fanJoinFrame;
    /**
     * The topic last bound by setData. The join callback changes this same object, so any other
     * holder of the reference sees the new counts too.
     */
    private Topic topic;
    private View closeButton;
    /**
     * Read when close is clicked. If no dialog has been set, close does nothing.
     */
    private Dialog dialog;
    /**
     * The "+1" badges, one for each side.
     */
    private View zhengPlusOne;
    private View fanPlusOne;

    public DebateAskJoinView(Context context) {
        super(context);
        initViews();
    }

    public DebateAskJoinView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public DebateAskJoinView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_debate_ask_join, this);
        creatorLogo = (CircularImage) findViewById(R.id.creator_logo);
        zhengLogos[0] = (CircularImage) findViewById(R.id.zhengfang_logo_1);
        zhengLogos[1] = (CircularImage) findViewById(R.id.zhengfang_logo_2);
        zhengLogos[2] = (CircularImage) findViewById(R.id.zhengfang_logo_3);
        zhengLogos[3] = (CircularImage) findViewById(R.id.zhengfang_logo_4);
        zhengLogos[4] = (CircularImage) findViewById(R.id.zhengfang_logo_5);
        fanLogos[0] = (CircularImage) findViewById(R.id.fanfang_logo_1);
        fanLogos[1] = (CircularImage) findViewById(R.id.fanfang_logo_2);
        fanLogos[2] = (CircularImage) findViewById(R.id.fanfang_logo_3);
        fanLogos[3] = (CircularImage) findViewById(R.id.fanfang_logo_4);
        fanLogos[4] = (CircularImage) findViewById(R.id.fanfang_logo_5);
        debateContent = (TextView) findViewById(R.id.debate_content);
        zhengPoint = (TextView) findViewById(R.id.zhengfang_point);
        fanPoint = (TextView) findViewById(R.id.fanfang_point);
        zhengPersonCount = (TextView) findViewById(R.id.zhengfang_person_count);
        fanPersonCount = (TextView) findViewById(R.id.fanfang_person_count);
        zhengZhichiFrame = findViewById(R.id.zhengfang_zhichi_frame);
        fanZhichiFrame = findViewById(R.id.fanfang_zhichi_frame);
        zhengJoinFrame = findViewById(R.id.zhengfang_join_frame);
        fanJoinFrame = findViewById(R.id.fanfang_join_frame);
        closeButton = findViewById(R.id.close);
        zhengPlusOne = findViewById(R.id.zheng_plus_one);
        fanPlusOne = findViewById(R.id.fan_plus_one);
    }

    /**
     * side is 1 for viewpoint 1 and 2 for viewpoint 2, as the join frame listeners pass it. The
     * message quotes the viewpoint text, and the negative button closes the dialog without doing
     * anything.
     */
    private void showSupportDialog(String content, final int side) {
        new DialogBuilder.Builder(getContext())
                .setMessage(String.format("支持\"%s\"观点？", content))
                .setNegativeButton("再想想", null)
                .setPositiveButton("支持", new DialogBuilder.Builder.OnButtonClickListener() {
                    @Override
                    public void onClick(DialogInterface dlg, View btn) {
                        PostApi.joinDebate(topic.getId(), side, new ApiCallback() {
                            @Override
                            public void onSuccess(Object tag, JSONObject data) {
                                Analytics.getInstance().onEvent("clk_QA_participate");
                                // The response is parsed into a new Topic only to read the fields
                                // copied below. Every other field of the held topic is kept.
                                Topic topic1 = new Topic(data);
                                topic.setCurPoint(topic1.getCurPoint());
                                topic.setViewpoint1Num(topic1.getViewpoint1Num());
                                topic.setViewpoint2Num(topic1.getViewpoint2Num());
                                topic.setViewpoint1Person(topic1.getViewpoint1Person());
                                topic.setViewpoint2Person(topic1.getViewpoint2Person());
                                // Rebinding after the copy replaces the join frames with the
                                // supported frame when the returned point text matches a
                                // viewpoint.
                                setData(topic);
                                Intent intent = new Intent("com.valleren.lx.help.group.ACTION_UPDATE_DEBATE_DATA");
                                intent.putExtra("expand", true);
                                EventBus.getDefault().post(intent);
                                // A point of "1" picks the viewpoint-1 badge, and any other value
                                // picks the viewpoint-2 badge.
                                playPlusOneAnimation(topic1.getCurPoint().equals("1"));
                            }

                            @Override
                            public void onFailure(Object tag, String desc) {
                                // On failure, the description is shown as a toast and the topic
                                // and view stay as they were.
                                ToastUtil.show(desc);
                            }
                        });
                    }
                })
                .build()
                .show();
    }

    /**
     * Timeline: the badge appears at once, and both animators start after 2000 ms. The fade runs
     * from 1 to 0 over 500 ms and ends at 2500 ms. The rise moves up 60 px over 1000 ms and ends
     * at 3000 ms. At 3000 ms the posted runnable hides the badge.
     */
    private void playPlusOneAnimation(boolean leftSide) {
        final View target = leftSide ? zhengPlusOne : fanPlusOne;
        target.setVisibility(VISIBLE);
        ObjectAnimator alpha = ObjectAnimator.ofFloat(target, "alpha", 1, 0);
        alpha.setDuration(500);
        alpha.setStartDelay(2000);
        ObjectAnimator translateY = ObjectAnimator.ofFloat(target, "translationY", 0, -60);
        translateY.setDuration(1000);
        translateY.setStartDelay(2000);
        AnimatorSet set = new AnimatorSet();
        set.playTogether(alpha, translateY);
        set.start();
        target.postDelayed(new Runnable() {
            @Override
            public void run() {
                target.setVisibility(INVISIBLE);
            }
        },3000);
    }

    private void openLogin() {
        // The view must be hosted in an AbsBaseFragmentActivity for this cast to succeed. The
        // apply flow targets the current group.
        HomeApplyPresenter.apply((AbsBaseFragmentActivity) getContext(),
                GroupSettingsManager.getInstance().getCurrentGroup());
    }

    /**
     * True only for a member who is not forbidden. Every other user is sent to openLogin instead.
     */
    private boolean canSupport(){
        boolean b = GroupSettingsManager.getInstance().isMember();
        boolean c = GroupSettingsManager.getInstance().isForbidden();
        return b && !c;
    }

    public void setData(final Topic topic) {
        this.topic = topic;
        ImageLoader.getInstance().load(getContext(),
                creatorLogo,
                topic.getSmallSenderLogo());
        int zhengCount = topic.getViewpoint1Num();
        zhengPersonCount.setText(zhengCount + "人");
        int fanCount = topic.getViewpoint2Num();
        fanPersonCount.setText(fanCount + "人");
        zhengPoint.setText(topic.getViewpoint1());
        fanPoint.setText(topic.getViewpoint2());
        debateContent.setText(topic.getContent());
        // A slot is shown only when its index is below that side's count and the topic holds a
        // logo entry for it. For example, a count of 2 shows slots 0 and 1 and hides 2–4.
        // A person with no logo keeps its place (the split keeps empty entries).
        String zhengLogoIds[] = topic.getViewpoint1PersonLogosStr(5).split(",", -1);
        for (int i = 0; i < 5; i++) {
            if (i < zhengCount && i < zhengLogoIds.length) {
                zhengLogos[i].setVisibility(VISIBLE);
                ImageLoader.getInstance().load(getContext(),
                        zhengLogos[i],
                        UrlUtil.toImageUrl(zhengLogoIds[i]));
            } else {
                zhengLogos[i].setVisibility(GONE);
            }
        }
        // The same slot rule as the viewpoint-1 side above.
        String fanLogoIds[] = topic.getViewpoint2PersonLogosStr(5).split(",", -1);
        for (int i = 0; i < 5; i++) {
            if (i < fanCount && i < fanLogoIds.length) {
                fanLogos[i].setVisibility(VISIBLE);
                ImageLoader.getInstance().load(getContext(),
                        fanLogos[i],
                        UrlUtil.toImageUrl(fanLogoIds[i]));
            } else {
                fanLogos[i].setVisibility(GONE);
            }
        }
        // All four frames are hidden first so every rebind starts from a known state, and the
        // branch below then shows the right ones.
        zhengZhichiFrame.setVisibility(GONE);
        fanZhichiFrame.setVisibility(GONE);
        zhengJoinFrame.setVisibility(GONE);
        fanJoinFrame.setVisibility(GONE);
        // The current point text is compared with both viewpoint texts. If it is non-empty but
        // matches neither, no frame is shown.
        String curPoint = topic.getCurPointText();
        if (!TextUtils.isEmpty(curPoint)) {
            if (curPoint.equals(topic.getViewpoint1())) {
                zhengZhichiFrame.setVisibility(VISIBLE);
            } else if (curPoint.equals(topic.getViewpoint2())) {
                fanZhichiFrame.setVisibility(VISIBLE);
            }
            // The "+1" views are hidden on every bind of a joined topic. After a join,
            // playPlusOneAnimation shows its target, animates it and then hides it itself.
            zhengPlusOne.setVisibility(INVISIBLE);
            fanPlusOne.setVisibility(INVISIBLE);
        } else {
            // When the user has not joined, both join frames and both badges are shown. The
            // listeners read the topic parameter captured here.
            zhengJoinFrame.setVisibility(VISIBLE);
            fanJoinFrame.setVisibility(VISIBLE);
            zhengPlusOne.setVisibility(VISIBLE);
            fanPlusOne.setVisibility(VISIBLE);
            zhengJoinFrame.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (canSupport()) {
                        // Viewpoint 1 is sent as side 1. The fan listener below sends viewpoint 2
                        // as side 2.
                        showSupportDialog(topic.getViewpoint1(), 1);
                    } else {
                        openLogin();
                    }
                }
            });
            fanJoinFrame.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (canSupport()) {
                        showSupportDialog(topic.getViewpoint2(), 2);
                    } else {
                        openLogin();
                    }
                }
            });
        }
        // The listener is set again on every bind. It reads dialog at click time, so setDialog may
        // be called before or after setData.
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(dialog != null){
                    dialog.dismiss();
                }
            }
        });
    }

    public void setDialog(Dialog dialog) {
        this.dialog = dialog;
    }
}
