/*
 * Lets the user mark one member of a chat group as recommended for a chosen span of time, or clear
 * that mark. initParams reads the group and member ids from the bundle and loads both, and closes
 * the screen if either is missing. initViews then registers the views in a ViewHolder, fills the
 * checkbox and time label from the member, and sets up the day, hour and minute pickers. A
 * slide-up panel holds the pickers, and confirming it rewrites the recommendTime and recommendStr
 * fields that saveRecommend later sends to RoomApi. When that call succeeds, the member is updated
 * locally, the group is saved, a change intent is posted and the screen closes.
 */
package com.valleren.plugin.im;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;

import com.valleren.core.controller.ViewHolder;
import com.valleren.core.settings.ChatHistoryClearer;
import com.valleren.core.log.LogToast;
import com.valleren.core.widget.activity.AbsBaseFragmentActivity;
import com.valleren.core.widget.session.BaseApplication;
import com.valleren.core.widget.view.NumberPicker;
import com.valleren.core.widget.view.Topbar;
import com.valleren.plugin.AppResources;
import com.valleren.util.DensityUtil;

import org.json.JSONObject;

/**
 * Description:推荐某人
 */
public class GroupRecommendAct extends AbsBaseFragmentActivity implements View.OnClickListener {
    /**
     * Bundle keys from which initParams reads the group and member ids.
     */
    private final static String ARG_GROUP_ID = "ARG_GROUP_ID";
    private final static String ARG_MEMBER_ID = "ARG_MEMBER_ID";
    private ViewHolder viewHolder;
    /**
     * True while the time panel is shown or sliding in; onBackPressed uses it to close the panel
     * instead of the screen.
     */
    private boolean panelShowing = false;
    private ChatHistoryClearer dbHelper;
    private ChatGroup group;
    private GroupMember member;
    /**
     * Value sent with a recommendation. It starts as the current time plus one day in
     * milliseconds, matching the default label and the day picker's initial value of 1.
     * confirmRecommendTime replaces it with the picked span summed in milliseconds, without adding
     * the current time.
     */
    private long recommendTime = System.currentTimeMillis() + 24 * 3600L * 1000;
    /**
     * Label sent with the recommendation and shown in the time row; confirmRecommendTime rebuilds
     * it together with recommendTime.
     */
    private String recommendStr = "1天";

    private long groupId;

    private long memberId;

    /**
     * Looks up the group for the current account and the member inside it. When either is missing
     * it shows a toast and finishes, and member then stays null, which initViews checks before
     * touching any view.
     */
    private void loadGroupAndMember() {
        dbHelper = ChatHistoryClearer.getInstance(context, BaseApplication.getInstance().getAccountId());
        group = ChatGroupManager.getInstance().getGroupAndRefresh(BaseApplication.getInstance().getAccountId(), groupId, 0, false, null);
        if (group == null) {
            LogToast.showToast3(context, "该群不存在");
            finish();
            // Returns so that findMember is not called on a null group.
            return;
        }
        member = group.findMember(memberId);
        if (member == null) {
            LogToast.showToast3(context, "该成员不存在");
            finish();
        }

    }

    private void initTopbar() {
        Topbar topbar = (Topbar) findView(AppResources.PluginId.topbar);
        viewHolder.putView(topbar, ViewId.TOPBAR);
        topbar.setTitleFlags("推荐TA", true, false, true);
        topbar.setRightText("保存", 4);
        // A left topbar click saves through saveRecommend, while a right click closes the screen
        // without saving.
        topbar.setmListener(new Topbar.OnTopbarClickListener() {

            @Override
            public void onRightClick(View v) {
                finish();
            }

            @Override
            public void onRight2Click(View v) {

            }

            @Override
            public void onLeftClick(View v) {
                saveRecommend();
            }
        });
    }

    private void initRecommendState() {
        // The member counts as recommended only while its stored recommendTime lies in the future;
        // an expired or zero time leaves the checkbox unchecked and hides the time row.
        boolean recommended = member.getRecommendTime() > System.currentTimeMillis();
        viewHolder.getViewAs(ViewId.REC_CHECKBOX, CheckBox.class).setChecked(recommended);
        String timeStr = member.getRecommendStr();
        // Falls back to the default one-day label when the member has no stored label.
        viewHolder.getTextView(ViewId.REC_TIME).setText(TextUtils.isEmpty(timeStr) ? recommendStr : timeStr);
        viewHolder.getView(ViewId.REC_TIME_FRAME).setVisibility(recommended ? View.VISIBLE : View.GONE);
    }

    private void initTimePickers() {
        final NumberPicker dayPicker = viewHolder.getViewAs(ViewId.PICKER_DAY, NumberPicker.class);
        NumberPicker hourPicker = viewHolder.getViewAs(ViewId.PICKER_HOUR, NumberPicker.class);
        NumberPicker minutePicker = viewHolder.getViewAs(ViewId.PICKER_MINUTE, NumberPicker.class);

        // The day picker spans 0 to 99 and starts at 1, matching the default one-day
        // recommendation.
        dayPicker.setMaxValue(99);
        dayPicker.setMinValue(0);
        dayPicker.setSuffixStr("天");
        dayPicker.setValue(1);
        hourPicker.setMaxValue(23);
        hourPicker.setMinValue(0);
        hourPicker.setSuffixStr("小时");
        // The minute picker holds indices 0 to 11, shown as multiples of five;
        // confirmRecommendTime multiplies the chosen index by 5 to get minutes.
        minutePicker.setMaxValue(11);
        minutePicker.setMinValue(0);
        minutePicker.setSuffixStr("分钟");
        minutePicker.setDisplayedValues(new String[] {"0", "5", "10", "15", "20", "25", "30", "35", "40", "45", "50", "55"});
    }

    private void initViewsInternal() {
        initRecommendState();
        initTimePickers();
    }

    /**
     * Reads the checkbox at save time: checked sends recommendTime and recommendStr through
     * recommendPerson, and unchecked calls deleteRecommendPerson. Both paths share one callback
     * that closes the waiting dialog.
     */
    private void saveRecommend() {
        final boolean recommended = viewHolder.getViewAs(ViewId.REC_CHECKBOX, CheckBox.class).isChecked();
        showWaiting();
        RoomApi.ResponseCallback callback = new RoomApi.ResponseCallback() {

            @Override
            public void onSuccess(Object tag, JSONObject response) {
                dismissLoadingDialog();
                // The local member is changed only after the server accepts the call, so a failed
                // call leaves the stored state as it was.
                if (recommended) {
                    member.setRecommendTime(recommendTime);
                    member.setRecommendStr(recommendStr);
                } else {
                    // Clearing stores a zero time and an empty label, which initRecommendState
                    // reads as not recommended.
                    member.setRecommendTime(0);
                    member.setRecommendStr("");
                }
                ChatGroupManager.getInstance().saveGroup(context, group);
                eventBus.post(new Intent("com.valleren.action.send.im.data.set.change"));
                finish();
            }

            @Override
            public void onFailure(Object tag, String message) {
                dismissLoadingDialog();
                // Prefixing an empty string makes a null message show as the text null; the screen
                // stays open so the user can retry.
                LogToast.showToast(context, "" + message);
            }
        };

        if (recommended) {
            RoomApi.recommendPerson(groupId, memberId, recommendTime, recommendStr, callback);

        } else {
            RoomApi.deleteRecommendPerson(groupId, memberId, callback);

        }
    }

    private void showTimePanel() {
        panelShowing = true;
        // The cover is made visible before the fade starts, so its alpha animation can be seen and
        // it can take the tap that hides the panel.
        viewHolder.getView(ViewId.COVER).setVisibility(View.VISIBLE);
        int offset = DensityUtil.dpToPx(context, 250);
        // Slides the picker container up from 250 dp below its place while the cover fades in,
        // both over the same 200 ms.
        ObjectAnimator animator1 = ObjectAnimator.ofFloat(viewHolder.getView(ViewId.PICKER_CONTAINER), View.TRANSLATION_Y, new float[] {offset, 0});
        ObjectAnimator animator2 = ObjectAnimator.ofFloat(viewHolder.getView(ViewId.COVER), View.ALPHA, new float[] {0, 1});
        animator1.setDuration(200);
        animator2.setDuration(200);
        AnimatorSet set = new AnimatorSet();
        set.playTogether(animator1, animator2);
        set.start();
    }

    private void hideTimePanel() {
        panelShowing = false;
        int offset = DensityUtil.dpToPx(context, 250);
        ObjectAnimator animator1 = ObjectAnimator.ofFloat(viewHolder.getView(ViewId.PICKER_CONTAINER), View.TRANSLATION_Y, new float[] {0, offset});
        ObjectAnimator animator2 = ObjectAnimator.ofFloat(viewHolder.getView(ViewId.COVER), View.ALPHA, new float[] {1, 0});
        animator1.setDuration(200);
        animator2.setDuration(200);
        AnimatorSet set = new AnimatorSet();
        // The cover is set to GONE only once the fade finishes, so it stays on screen during the
        // slide out and stops catching clicks afterwards.
        set.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                viewHolder.getView(ViewId.COVER).setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }
        });
        set.playTogether(animator1, animator2);
        set.start();
    }

    /**
     * Applies the picker values: it resets both fields, then adds a label piece and its
     * milliseconds for each nonzero unit. For example, day 1, hour 2 and minute index 3 give
     * minute 15, the label 1天2小时15分钟 and 86400000 + 7200000 + 900000 = 94500000 ms. With all three
     * at zero, the label is empty and the time is 0.
     */
    private void confirmRecommendTime() {
        hideTimePanel();
        recommendStr = "";
        recommendTime = 0;
        int day = viewHolder.getViewAs(ViewId.PICKER_DAY, NumberPicker.class).getValue();
        int hour = viewHolder.getViewAs(ViewId.PICKER_HOUR, NumberPicker.class).getValue();
        int minute = viewHolder.getViewAs(ViewId.PICKER_MINUTE, NumberPicker.class).getValue() * 5;
        if (day > 0) {
            recommendStr += day + "天";
            // The long literal keeps the product in long arithmetic; at 99 days it reaches
            // 8553600000, which is beyond int range.
            recommendTime += 24 * 3600L * 1000 * day;
        }
        if (hour > 0) {
            recommendStr += hour + "小时";
            recommendTime += 1000 * 60 * 60L * hour;

        }
        if (minute > 0) {
            recommendStr += minute + "分钟";
            recommendTime += 1000 * 60L * minute;

        }
        viewHolder.getTextView(ViewId.REC_TIME).setText(recommendStr);
    }

    @Override
    protected void initParams(Bundle bundle) {
        groupId = bundle.getLong(ARG_GROUP_ID);
        memberId = bundle.getLong(ARG_MEMBER_ID);
        // Loads the group and member as soon as the ids are read, so initViews can skip building
        // the screen when the load failed.
        loadGroupAndMember();
    }

    @Override
    protected void initViews(View view) {
        // Nothing is wired when the member was not found; loadGroupAndMember has already called
        // finish.
        if (member == null) {
            return;
        }
        viewHolder = new ViewHolder();
        viewHolder.putView(findView(AppResources.PluginId.recommend_frame), ViewId.REC_FRAME);
        viewHolder.putView(findView(AppResources.PluginId.checkbox_recommend), ViewId.REC_CHECKBOX);
        viewHolder.putView(findView(AppResources.PluginId.recommend_time_frame), ViewId.REC_TIME_FRAME);
        viewHolder.putView(findView(AppResources.PluginId.recommend_time), ViewId.REC_TIME);
        viewHolder.putView(findView(AppResources.PluginId.group_recommend_time_picker_layout), ViewId.PICKER_CONTAINER);
        viewHolder.putView(findView(AppResources.PluginId.numberPicker_day), ViewId.PICKER_DAY);
        viewHolder.putView(findView(AppResources.PluginId.numberPicker_hour), ViewId.PICKER_HOUR);
        viewHolder.putView(findView(AppResources.PluginId.numberPicker_minute), ViewId.PICKER_MINUTE);
        viewHolder.putView(findView(AppResources.PluginId.cover), ViewId.COVER);
        viewHolder.putView(findView(AppResources.PluginId.right_button), ViewId.BTN_RIGHT);
        viewHolder.putView(findView(AppResources.PluginId.left_button), ViewId.BTN_LEFT);

        // Only these five views route clicks to onClick; the topbar uses its own listener.
        viewHolder.getView(ViewId.REC_FRAME).setOnClickListener(this);
        viewHolder.getView(ViewId.REC_TIME_FRAME).setOnClickListener(this);
        viewHolder.getView(ViewId.BTN_LEFT).setOnClickListener(this);
        viewHolder.getView(ViewId.BTN_RIGHT).setOnClickListener(this);
        viewHolder.getView(ViewId.COVER).setOnClickListener(this);
        initTopbar();
        initViewsInternal();
    }

    @Override
    protected int getLayoutId() {
        // Sets the theme as a side effect before returning the layout id.
        setTheme(AppResources.ThemeIds.SampleTheme_Light_WrapWidth);
        return AppResources.LayoutIds.act_group_recommend;
    }

    @Override
    public void onBackPressed() {
        // While the time panel is open, back closes the panel instead of leaving the screen.
        if (panelShowing) {
            hideTimePanel();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        // Tapping the row flips the checkbox and shows or hides the time row to match; the change
        // reaches the server only on save.
        if (v == viewHolder.getView(ViewId.REC_FRAME)) {
            CheckBox checkBox = viewHolder.getViewAs(ViewId.REC_CHECKBOX, CheckBox.class);
            checkBox.setChecked(!checkBox.isChecked());
            viewHolder.getView(ViewId.REC_TIME_FRAME).setVisibility(checkBox.isChecked() ? View.VISIBLE :View.GONE);
        }

        if (v == viewHolder.getView(ViewId.REC_TIME_FRAME)) {
            showTimePanel();
        }

        if (v == viewHolder.getView(ViewId.COVER)) {
            hideTimePanel();
        }

        // The left panel button closes the picker without applying it, so the previous time and
        // label are kept.
        if (v == viewHolder.getView(ViewId.BTN_LEFT)) {
            hideTimePanel();
        }

        // The right panel button applies the picked span and closes the panel.
        if (v == viewHolder.getView(ViewId.BTN_RIGHT)) {
            confirmRecommendTime();
        }

    }

    /**
     * Keys under which initViews and initTopbar store views in the ViewHolder; each must be
     * distinct so that lookups return the right view.
     */
    private interface ViewId {
        int REC_FRAME = 0;
        int REC_CHECKBOX = 1;
        int REC_TIME_FRAME = 2;
        int REC_TIME = 3;
        int PICKER_CONTAINER = 4;
        int PICKER_DAY = 5;
        int PICKER_HOUR = 6;
        int PICKER_MINUTE = 7;
        int COVER = 8;
        int BTN_RIGHT = 9;
        int BTN_LEFT = 10;
        int TOPBAR = 1000;
    }
}
