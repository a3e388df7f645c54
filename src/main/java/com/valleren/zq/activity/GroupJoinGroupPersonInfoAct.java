/*
 * Shows one request to join a group, taken from a stored notification, and lets the user approve
 * or refuse it. `initParams` reads the group id and notification uid, then looks up the group and
 * the matching notification node; if either is missing, the screen toasts and closes. `initViews`
 * registers every view in a `ViewHolder` under small integer keys and fills them from the node.
 * Both agree buttons call `agreeJoin`. The refuse button slides up a reason panel, and its OK
 * button calls `refuseJoin` with the typed text. Both requests go through `RoomApi.dealJoinRoom`;
 * on success they mark the node AGREE or REFUSE, refresh notifications and finish.
 */
package com.valleren.zq.activity;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.valleren.core.controller.ViewHolder;
import com.valleren.core.log.LogToast;
import com.valleren.core.widget.activity.AbsBaseFragmentActivity;
import com.valleren.core.widget.session.BaseApplication;
import com.valleren.core.widget.view.Topbar;
import com.valleren.plugin.im.ChatGroup;
import com.valleren.plugin.im.ChatGroupManager;
import com.valleren.plugin.im.RoomApi;
import com.valleren.util.AndroidSysUtil;
import com.valleren.util.DensityUtil;
import com.valleren.util.ImageLoader;
import com.valleren.util.JsonUtils;
import com.valleren.zq.R;
import com.valleren.zq.room.notification.NotificationConstants;
import com.valleren.zq.room.notification.NotificationManager2;
import com.valleren.zq.room.notification.NotificationNode;

import java.util.ArrayList;

import org.json.JSONObject;

public class GroupJoinGroupPersonInfoAct extends AbsBaseFragmentActivity implements View.OnClickListener {

    /**
     * Views are stored by key: 0 logo, 1 name, 2 agree, 3 join description, 4 source, 5 refuse, 6
     * agree, 7 bottom overlay, 8 cancel, 9 ok, 10 reason field, 11 panel body, and 1000 the
     * topbar; `onClick` and the animations look views up by these keys.
     */
    private ViewHolder viewHelper;

    /**
     * Per-account helper, set once the group lookup succeeds; every server outcome writes the
     * node's new state through it and then refreshes.
     */
    private NotificationManager2 notificationHelper;

    private long groupId;

    /**
     * Together with `groupId`, this identifies the notification node that `fillViews` reads and
     * whose state the callbacks change.
     */
    private String notificationUid;

    private ChatGroup chatGroup;
    private NotificationNode notificationNode;


    @Override
    protected void initParams(Bundle params) {
        // These two values are the keys for both lookups below and for every later
        // `changeNodeState` call.
        groupId = params.getLong("ARG_GROUP_ID");
        notificationUid = params.getString("ARG_NOTIFICATION_UID");
        loadGroupAndNotification();
    }

    private void loadGroupAndNotification() {
        //查询群
        chatGroup = ChatGroupManager.getInstance().getGroupAndRefresh(BaseApplication.getInstance().getAccountId(), groupId, 0, false, null);
        if (chatGroup == null) {
            LogToast.showToast3(context, "该群不存在");
            finish();
            return;
        }
        notificationHelper = NotificationManager2.getInstance(context, BaseApplication.getInstance().getAccountId());
        // The node is found by the same group id plus the uid from the arguments; a null result
        // also closes the screen.
        notificationNode = notificationHelper.getNotificationNode(groupId, notificationUid);
        if (notificationNode == null) {
            LogToast.showToast3(context, "该信息不存在");
            finish();
            return;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_join_group_person_info;
    }

    @Override
    protected void initViews(View rootView) {
        viewHelper = new ViewHolder();
        viewHelper.putView(findView(R.id.logo), 0);
        viewHelper.putView(findView(R.id.name), 1);
        viewHelper.putView(findView(R.id.btn_agree), 2);
        viewHelper.putView(findView(R.id.join_des), 3);
        viewHelper.putView(findView(R.id.come_from), 4);
        viewHelper.putView(findView(R.id.btn_root_refuse), 5);
        viewHelper.putView(findView(R.id.btn_root_agree), 6);
        viewHelper.putView(findView(R.id.bottom_edit_layout), 7);
        viewHelper.putView(findView(R.id.btn_cancel), 8);
        viewHelper.putView(findView(R.id.btn_ok), 9);
        viewHelper.putView(findView(R.id.reason), 10);
        viewHelper.putView(findView(R.id.bottom_edit_layout_body_layout), 11);

        // The overlay (7) is clickable too, so tapping outside the panel body closes the panel
        // just as Cancel (8) does.
        viewHelper.getView(2).setOnClickListener(this);
        viewHelper.getView(5).setOnClickListener(this);
        viewHelper.getView(6).setOnClickListener(this);
        viewHelper.getView(8).setOnClickListener(this);
        viewHelper.getView(9).setOnClickListener(this);
        viewHelper.getView(7).setOnClickListener(this);
        initTopbar();
        fillViews();
    }

    private void fillViews() {
        ImageLoader.getInstance().display(context, viewHelper.getViewAs(0, ImageView.class), notificationNode.getLogo());
        viewHelper.getTextView(1).setText(notificationNode.getName());
        viewHelper.getTextView(3).setText(notificationNode.getJoinDes());
        // The source line is the join type string with a fixed "来自： " prefix.
        viewHelper.getTextView(4).setText("来自： " + notificationNode.getJoinTypeStr());
    }

    private void initTopbar() {
        Topbar topbar = (Topbar) findView(R.id.topbar);
        // Key 1000 keeps the topbar apart from the 0–11 range used for the form views.
        viewHelper.putView(topbar, 1000);
        topbar.setTitleFlags("入群申请", true, false, false);
        topbar.setmListener(new Topbar.OnTopbarClickListener() {

            @Override
            public void onLeftClick(View v) {

            }

            @Override
            public void onRightClick(View v) {
                finish();
            }

            @Override
            public void onRight2Click(View v) {

            }
        });
    }

    private void refuseJoin(String reason) {
        // `dealJoinRoom` takes a list of account ids, so the single applicant is wrapped in a
        // one-element list.
        ArrayList<Long> ll = new ArrayList<Long>();
        ll.add(notificationNode.getAccountId());
        showWaiting();
        // Action 2 is refusal, against 1 in `agreeJoin`; the typed reason is passed only on this
        // path.
        RoomApi.dealJoinRoom(groupId, ll, 2, reason, 0, new RoomApi.ResponseCallback() {
            @Override
            public void onMessageError(Object tag, String errorCode, String errorMsg) {
                // Error handling here reacts only to the -3 code; other codes leave the screen
                // open.
                handleDealByOther(errorMsg);
            }

            @Override
            public void onSuccess(Object tag, JSONObject result) {
                dismissLoadingDialog();
                // The node's state is changed before the refresh, so the refreshed notifications
                // show the decision.
                notificationHelper.changeNodeState(context, groupId, notificationUid, NotificationConstants.State.REFUSE);
                notificationHelper.refreshNotification();
                finish();
            }

            @Override
            public void onFailure(Object tag, String errorMsg) {
                // Concatenating with "" makes a null message print as the text "null" instead of
                // throwing.
                LogToast.showToast(context, errorMsg + "");
                dismissLoadingDialog();
            }
        });
    }

    private void showReasonInput() {
        // `editing` is set before the animation starts, so Back during the slide-in already closes
        // the panel.
        editing = true;
        viewHelper.getView(7).setVisibility(View.VISIBLE);
        // The field is cleared each time the panel opens, so an earlier reason is not sent again.
        viewHelper.getViewAs(10, EditText.class).setText("");
        AndroidSysUtil.showKeyboardDelayed(context, viewHelper.getView(10), 0L);

        // The panel body starts 110 dp (converted to pixels) below its place and slides to 0 while
        // the overlay fades from 0 to 1; both animations run together for 200 ms.
        int bottomHeight = DensityUtil.dpToPx(context, 110);

        ObjectAnimator animator = ObjectAnimator.ofFloat(viewHelper.getView(11), View.TRANSLATION_Y, bottomHeight, 0);
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(viewHelper.getView(7), View.ALPHA, 0, 1);

        animator.setDuration(200);
        alphaAnimator.setDuration(200);
        AnimatorSet set = new AnimatorSet();
        set.playTogether(animator, alphaAnimator);
        set.start();
    }

    private void handleDealByOther(String errorMsg) {
        // The error message is parsed as JSON; code -3 is handled as the request having been dealt
        // with by someone else, so the node becomes DEAL_BY_OTHER and the screen closes.
        int ret = JsonUtils.getJsonValueFromString(errorMsg, "code", Integer.class);
        if (ret == -3) {
            notificationHelper.changeNodeState(context, groupId, notificationUid, NotificationConstants.State.DEAL_BY_OTHER);
            notificationHelper.refreshNotification();
            finish();
        }
    }

    private void hideReasonInput() {
        editing = false;
        AndroidSysUtil.hideKeyboard(context, viewHelper.getView(10));
        int bottomHeight = DensityUtil.dpToPx(context, 110);
        // This mirrors `showReasonInput`: the body slides down by the same 110 dp while the
        // overlay fades out.
        ObjectAnimator animator = ObjectAnimator.ofFloat(viewHelper.getView(11), View.TRANSLATION_Y, 0, bottomHeight);
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(viewHelper.getView(7), View.ALPHA, 1, 0);
        animator.setDuration(200);
        alphaAnimator.setDuration(200);
        AnimatorSet set = new AnimatorSet();
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The overlay is set to GONE only after the fade ends; until then it stays visible
                // so the fade can be seen.
                viewHelper.getView(7).setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        set.playTogether(animator, alphaAnimator);
        set.start();
    }

    private void agreeJoin() {
        ArrayList<Long> ll = new ArrayList<Long>();
        ll.add(notificationNode.getAccountId());
        showWaiting();
        RoomApi.dealJoinRoom(groupId, ll, 1, "", 0, new RoomApi.ResponseCallback() {
            @Override
            public void onMessageError(Object tag, String errorCode, String errorMsg) {
                handleDealByOther(errorMsg);
            }

            @Override
            public void onSuccess(Object tag, JSONObject result) {
                dismissLoadingDialog();
                notificationHelper.changeNodeState(context, groupId, notificationUid, NotificationConstants.State.AGREE);
                notificationHelper.refreshNotification();
                finish();
            }

            @Override
            public void onFailure(Object tag, String errorMsg) {
                LogToast.showToast(context, errorMsg + "");
                dismissLoadingDialog();
            }
        });
    }

    /**
     * True from `showReasonInput` until `hideReasonInput`; `onBackPressed` reads it.
     */
    private boolean editing = false;

    @Override
    public void onBackPressed() {
        // While the reason panel is open, Back closes the panel instead of the activity.
        if (editing) {
            hideReasonInput();
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // Separate ifs rather than else-if; each clicked view matches at most one key, so exactly
        // one branch runs.
        if (v == viewHelper.getView(2)) {
            agreeJoin();
        }
        if (v == viewHelper.getView(5)) {
            showReasonInput();
        }
        if (v == viewHelper.getView(6)) {
            agreeJoin();
        }
        if (v == viewHelper.getView(8)) {
            hideReasonInput();
        }
        if (v == viewHelper.getView(9)) {
            // Hiding first does not clear the field (only showing clears it), so the typed reason
            // is still there to read for `refuseJoin`.
            hideReasonInput();
            refuseJoin(viewHelper.getViewAs(10, EditText.class).getEditableText().toString());
        }
        if (v == viewHelper.getView(7)) {
            hideReasonInput();
        }
    }
}
