/*
 * Builds and sends a new group vote. The user enters a title and options, picks how many answers a
 * voter may choose, sets an end time and chooses anonymity, and the topbar's left button posts the
 * vote with GroupApi.sendVote for the room id from the launching intent. The end time comes from a
 * slide-up panel of three number pickers. getTitleText and getOptionsText validate the input
 * through the shared titleError flag, and a submitting flag blocks repeat sends. A 200 reply
 * toasts, hides the keyboard, posts update events and finishes the activity.
 */
package com.valleren.zq.activity;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valleren.core.http.HTTPException;
import com.valleren.core.http.HttpCallback;
import com.valleren.core.log.LogToast;
import com.valleren.core.widget.activity.AbsBaseFragmentActivity;
import com.valleren.core.widget.view.ListDialog;
import com.valleren.core.widget.view.NumberPicker;
import com.valleren.core.widget.view.Topbar;
import com.valleren.util.DateUtil;
import com.valleren.util.DensityUtil;
import com.valleren.util.JsonUtils;
import com.valleren.util.StringUtil;
import com.valleren.zq.R;
import com.valleren.zq.api.GroupApi;
import com.valleren.zq.view.SetVoteView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发起投票
 */
public class GroupStartVoteAct extends AbsBaseFragmentActivity implements View.OnClickListener {
    private static final String TAG = GroupStartVoteAct.class.getSimpleName();
    private Topbar topbar;
    private EditText contentEdit;
    private SetVoteView voteView;
    private TextView chooseTypeText;
    private TextView endTimeText;
    private CheckBox anonymousBox;
    private ListDialog chooseTypeDialog;
    private RelativeLayout coverLayout;
    private View coverView;
    private NumberPicker dayPicker, hourPicker, minutePicker;
    /**
     * Number of answers a voter may pick, counted from 1: it is set from the tapped row of the
     * choose-type dialog, so row 0 gives 1.
     */
    private int chooseType = 1;// 投票方式
    private int voteType = 2;// 是否匿名投票(2为非匿名投票，1为匿名投票)
    /**
     * An absolute end moment in epoch time, not a duration: initViews sets it to now plus one day,
     * and applyEndTime recomputes it from the pickers.
     */
    private long endTime;// 以毫秒为单位
    private long roomId;// 群id
    /**
     * Shared by getTitleText and getOptionsText, so whichever of them ran last decides its value.
     */
    private boolean titleError;// 标题或选项是否有误
    /**
     * Set true just before the request and cleared only on failure or a non-200 code, so after a
     * success further topbar taps get the busy toast until the activity finishes.
     */
    private boolean submitting;// 正在提交
    private InputMethodManager inputManager;

    /**
     * Built on the thread that creates the activity, so its messages run there; onSuccess sends it
     * one empty message to run the success steps.
     */
    private Handler messageHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            LogToast.showToast2(GroupStartVoteAct.this.context, "\u53d1\u8d77\u6295\u7968\u6210\u529f");
            GroupStartVoteAct.this.inputManager.hideSoftInputFromWindow(GroupStartVoteAct.this.contentEdit.getWindowToken(), 0);
            GroupStartVoteAct.this.eventBus.post(new Intent("com.valleren.zq.ACTION_UPDATE_GROUP_VOE_LIST"));
            GroupStartVoteAct.this.finish();
        }
    };

    /**
     * 初始化并显示投票方式的Dialog
     */
    private void showChooseTypeDialog() {
        // Offers only as many modes as the vote has options. With 3 options the dialog lists the
        // first three multi_choose entries, and tapping row 1 sets chooseType to 2 and shows entry
        // 1. The array must hold at least getSelelctCount() entries.
        String[] items = new String[voteView.getSelelctCount()];
        for (int i = 0; i < voteView.getSelelctCount(); i++) {
            items[i] = context.getResources().getStringArray(R.array.multi_choose)[i];
        }
        this.chooseTypeDialog = new ListDialog(this.context, items, false);
        this.chooseTypeDialog.setOnItemClickListener(new ListDialog.ItemClickListener() {
            public void onItemClick(BaseAdapter adapter, int position) {
                GroupStartVoteAct.this.chooseType = position + 1;
                GroupStartVoteAct.this.chooseTypeText.setText(GroupStartVoteAct.this.context.getResources().getStringArray(R.array.multi_choose)[GroupStartVoteAct.this.chooseType - 1]);

            }
        });
        this.chooseTypeDialog.show();
    }

    /**
     * 返回投票标题
     */
    private String getTitleText() {
        // Accepts a trimmed title of 2 to 30 characters; anything else toasts, sets titleError and
        // returns an empty string. Each call re-reads the field and can toast again.
        String titleStr = contentEdit.getText().toString().trim();
        if (StringUtil.isNotEmpty(titleStr)) {
            if (titleStr.length() >= 2 && titleStr.length() <= 30) {
                titleError = false;
            } else {
                LogToast.showToast2(context, "\u6807\u9898\u5185\u5bb9\u4e0d\u5408\u89c4\u8303");
                titleError = true;
                titleStr = "";
            }
        } else {
            LogToast.showToast2(context, "\u6807\u9898\u4e0d\u80fd\u4e3a\u7a7a");
            titleError = true;
            titleStr = "";
        }
        return titleStr;
    }

    /**
     * 返回投票选项
     */
    private String getOptionsText() {
        String voteString = "";
        // Only checks that SetVoteView returned some options text; that text is passed on
        // unparsed.
        if (StringUtil.isEmpty(voteView.getVoteOptions())) {
            titleError = true;
            return voteString;
        }
        titleError = false;
        voteString = voteView.getVoteOptions();

        return voteString;
    }

    private void showEndTimePanel() {
        // The panel is made visible before it slides in: it starts 250dp below its place and moves
        // up while fading in, both over 200 ms.
        coverLayout.setVisibility(View.VISIBLE);
        int h = DensityUtil.dip2px(context, 250f);

        // The buttons route back to onClick, where the left one cancels and the right one keeps
        // the picks; they are registered again each time the panel opens.
        coverView.findViewById(R.id.right_button).setOnClickListener(this);
        coverView.findViewById(R.id.left_button).setOnClickListener(this);

        ObjectAnimator mSwichIButtonAnimator =
            ObjectAnimator.ofFloat(coverLayout, View.TRANSLATION_Y,
                new float[] { h, 0 });

        ObjectAnimator mSwichIButtonAnimator2 =
            ObjectAnimator.ofFloat(coverView, View.ALPHA,
                new float[] { 0.0f, 1.0f });

        mSwichIButtonAnimator.setDuration(200);
        mSwichIButtonAnimator2.setDuration(200);
        AnimatorSet mAnimatorSet = new AnimatorSet();
        mAnimatorSet.playTogether(new Animator[] { mSwichIButtonAnimator,
            mSwichIButtonAnimator2 });
        mAnimatorSet.start();
    }

    private void initNumberPickers() {
        this.dayPicker = ((NumberPicker) this.coverView.findViewById(R.id.numberPicker_day));
        this.hourPicker = ((NumberPicker) this.coverView.findViewById(R.id.numberPicker_hour));
        this.minutePicker = ((NumberPicker) this.coverView.findViewById(R.id.numberPicker_minute));

        // The day picker starts at 1 so the preset matches the one-day default end time set in
        // initViews.
        this.dayPicker.setMaxValue(99);
        this.dayPicker.setMinValue(0);
        this.dayPicker.setSuffixStr("");
        this.dayPicker.setValue(1);

        this.hourPicker.setMaxValue(23);
        this.hourPicker.setMinValue(0);
        this.hourPicker.setSuffixStr("");

        // Holds indexes 0 to 11 shown as 0 to 55 in steps of 5; applyEndTime multiplies the index
        // by 5 to get minutes.
        this.minutePicker.setMaxValue(11);
        this.minutePicker.setMinValue(0);
        this.minutePicker.setSuffixStr("");
        this.minutePicker.setDisplayedValues(new String[] { "0", "5", "10",
            "15", "20", "25", "30", "35", "40", "45", "50", "55" });
    }

    private void applyEndTime() {
        hideEndTimePanel();
        int day = dayPicker.getValue();
        int hour = hourPicker.getValue();
        int min = minutePicker.getValue() * 5;
        // Counts from the moment of confirming, not from submit. Example: day 1, hour 2 and minute
        // index 3 give now + 86,400,000 + 7,200,000 + 900,000 ms. At day 99 the int part reaches
        // 356,400,000, which fits, before 24L widens it to long.
        endTime = System.currentTimeMillis();
        if (day > 0) {
            endTime = (endTime + day * 1000 * 60 * 60 * 24L);
        }
        if (hour > 0) {
            endTime = (endTime + hour * 1000 * 60 * 60L);
        }
        if (min > 0) {
            endTime = (endTime + min * 1000 * 60L);
        }
        endTimeText.setText(DateUtil.format(endTime, "yyyy-MM-dd HH:mm"));
    }

    private void hideEndTimePanel() {
        final int h = DensityUtil.dip2px(context, 250f);

        ObjectAnimator mSwichIButtonAnimator =
            ObjectAnimator.ofFloat(coverLayout, View.TRANSLATION_Y,
                new float[] { 0, h });

        ObjectAnimator mSwichIButtonAnimator2 =
            ObjectAnimator.ofFloat(coverView, View.ALPHA,
                new float[] { 1.0f, 0.0f });

        mSwichIButtonAnimator.setDuration(200);
        mSwichIButtonAnimator2.setDuration(200);
        AnimatorSet mAnimatorSet = new AnimatorSet();
        mAnimatorSet.addListener(new Animator.AnimatorListener() {
            public void onAnimationCancel(Animator arg0) {
            }

            // The layout is hidden only after the slide-out ends, so the panel stays visible while
            // it moves down.
            public void onAnimationEnd(Animator arg0) {
                GroupStartVoteAct.this.coverLayout.setVisibility(View.GONE);
            }

            public void onAnimationRepeat(Animator ob) {
            }

            public void onAnimationStart(Animator arg0) {
            }
        });
        mAnimatorSet.playTogether(new Animator[] { mSwichIButtonAnimator, mSwichIButtonAnimator2 });
        mAnimatorSet.start();
    }

    private void updateVoteType() {
        // Recomputed on each tap of the box; without a tap voteType keeps its initial 2.
        if (anonymousBox.isChecked()) {
            voteType = 1;
        } else {
            voteType = 2;
        }
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_choose_type:
                showChooseTypeDialog();
                break;
            case R.id.tv_end_time:
                showEndTimePanel();
                break;
            case R.id.left_button:
                hideEndTimePanel();
                break;
            case R.id.right_button:
                applyEndTime();
                break;
            case R.id.cb_anymous:
                updateVoteType();
                break;
        }
    }

    private void submitVote() {
        // These log lines call the getters, which set titleError and may toast, so they also run
        // the validation.
        LogToast.logError(TAG, "options = " + getOptionsText());
        LogToast.logError(TAG, "title = " + getTitleText());
        LogToast.logError(TAG, "endTime = " + endTime);
        LogToast.logError(TAG, "chooseType = " + chooseType);
        // the title's check above resets titleError: the options' own check refuses them again
        if (titleError || getOptionsText().isEmpty()) {
            LogToast.showToast2(context, "");
        } else {
            // The title and options are read from the form again here for the request body.
            submitting = true;
            GroupApi.sendVote(roomId,
                getTitleText(), getOptionsText(), 1, endTime, voteType,
                chooseType, new HttpCallback() {
                    public void onFailure(Object tag, HTTPException exception) {
                        exception.printStackTrace();
                        GroupStartVoteAct.this.submitting = false;
                        LogToast.showToast2(GroupStartVoteAct.this.context, "");
                    }

                    public void onSuccess(Object tag, String result) {
                        LogToast.logError(TAG, "res = " + result);
                        try {
                            JSONObject json = new JSONObject(result);
                            // Only code 200 counts as success; anything else, including a missing
                            // code, which optInt reads as 0, unlocks the form for another try.
                            if (json.optInt("code") == 200) {
                                GroupStartVoteAct.this.messageHandler.obtainMessage().sendToTarget();
                                // The vote id from the reply goes out in a second event, together
                                // with the title and options read again from the form.
                                long voteId = JsonUtils.getTypedJsonValue(json, "", Long.class).longValue();
                                Intent intent = new Intent("com.valleren.lx.help.group.ACTION_GROUP_VOTE_START_SUCCEED");
                                intent.putExtra("title", getTitleText());
                                intent.putExtra("selections", getOptionsText());
                                intent.putExtra("voteId", voteId);
                                GroupStartVoteAct.this.eventBus.post(intent);
                            } else {
                                GroupStartVoteAct.this.submitting = false;
                                LogToast.showToast2(GroupStartVoteAct.this.context, "");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.valleren.core.widget.activity.AbsBaseFragmentActivity#initViews(android.view.View)
     */
    @Override
    protected void initViews(View view) {
        this.topbar = (Topbar) view.findViewById(R.id.topbar);
        this.topbar.setText("");
        this.topbar.setTexts("", "", "");
        this.topbar.setmListener(new Topbar.OnTopbarClickListener() {

            @Override
            public void onLeftClick(View v) {
                // The left button sends unless a request is pending; the right button hides the
                // keyboard and closes without sending.
                if (!submitting) {
                    submitVote();
                } else {
                    LogToast.showToast2(context, "\u6b63\u5728\u53d1\u9001,\u8bf7\u7a0d\u540e\u518d\u8bd5");
                }

            }

            @Override
            public void onRight2Click(View v) {
            }

            @Override
            public void onRightClick(View v) {
                inputManager.hideSoftInputFromWindow(contentEdit.getWindowToken(), 0);
                finish();
            }
        });


        contentEdit = (EditText) view.findViewById(R.id.et_content);
        voteView = (SetVoteView) view.findViewById(R.id.multi_choose_view);

        chooseTypeText = (TextView) view.findViewById(R.id.tv_choose_type);
        chooseTypeText.setOnClickListener(this);

        endTimeText = (TextView) view.findViewById(R.id.tv_end_time);
        endTimeText.setOnClickListener(this);
        // The default end is now plus 86,400,000 ms (24 hours); the product is computed in int,
        // which fits.
        endTime = (System.currentTimeMillis() + 24 * 60 * 60 * 1000);
        endTimeText.setText(DateUtil.format(endTime, "yyyy-MM-dd HH:mm"));

        anonymousBox = (CheckBox) view.findViewById(R.id.cb_anymous);
        anonymousBox.setOnClickListener(this);

        // Both fields come from the activity's view with id cover, so the slide and the fade act
        // on that one view.
        coverLayout = (RelativeLayout) findViewById(R.id.cover);
        coverView = findViewById(R.id.cover);

        // Needs coverView set first, because the pickers are looked up inside it.
        initNumberPickers();
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.valleren.core.widget.activity.AbsBaseFragmentActivity#initParams(android.os.Bundle)
     */
    @Override
    protected void initParams(Bundle paramBundle) {
        super.initParams(paramBundle);
        Intent intent = getIntent();
        // Falls back to 0 if the launching intent carries no roomId.
        roomId = intent.getLongExtra("roomId", 0L);
        inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

    }

    /*
     * (non-Javadoc)
     * 
     * @see com.valleren.core.widget.activity.AbsBaseFragmentActivity#getLayoutId()
     */
    @Override
    protected int getLayoutId() {

        // The theme is set alongside the layout id because setTheme only affects views inflated
        // after it.
        setTheme(R.style.SampleTheme_Light_WrapWidth);

        return R.layout.act_group_vote;
    }
}
