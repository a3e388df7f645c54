/*
 * Screen where the user writes a reason for inviting others into a talk group and sends it for the
 * owner's approval. The home id and the invited user ids come from the launch bundle in
 * initParams, and submitReason sends them with the typed text. The text field is capped at 200
 * characters, and a counter beside it shows the trimmed length. Depending on the server reply, the
 * screen closes by itself, or closes together with the friend-selection screen.
 */
package com.valleren.zq.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.valleren.core.controller.ActivityStack;
import com.valleren.core.widget.activity.AbsBaseFragmentActivity;
import com.valleren.core.widget.view.Topbar;
import com.valleren.plugin.im.ApiCallback;
import com.valleren.util.JsonUtil;
import com.valleren.util.StringUtil;
import com.valleren.zq.R;
import com.valleren.zq.api.VirtualHomeApi;
import com.valleren.util.ToastUtil;

import org.json.JSONObject;

/**
 * 圈聊邀请其他人编辑申请理由
 */

public class TalkGroupInviteOthersEditReasonAct extends AbsBaseFragmentActivity {

    private Topbar topbar;
    private EditText reasonEdit;
    /**
     * Stays 0 when the bundle is null or has no KEY_HOME_ID, because getLong defaults to 0.
     */
    private long homeId;
    private TextView countText;
    /**
     * Defaults to "" when the key is missing, and stays null when no bundle is passed at all.
     */
    private String userIds;

    private void initTopbar() {
        topbar = (Topbar) findViewById(R.id.topbar);
        topbar.setTitle("等待圈主审批");
        topbar.setButtons("", "", "");
        topbar.setmListener(new Topbar.TopbarListener() {
            @Override
            public void onLeftClick(View v) {
                // The left button sends the reason rather than going back.
                submitReason();
            }

            @Override
            public void onCenterClick(View v) {

            }

            @Override
            public void onRightClick(View v) {
                // The right button closes the screen without sending anything.
                finish();
            }
        });
    }

    /**
     * 提交
     */
    private void submitReason() {
        showLoading();
        // Trimmed before sending; an empty reason is not blocked and is sent as "".
        String text = reasonEdit.getText().toString().trim();
        VirtualHomeApi.submitJoinReason(homeId, userIds, text, new ApiCallback.ApiResultListener() {
            @Override
            public void onSuccess(Object o, JSONObject jsonObject) {
                hideLoadingView();
                ToastUtil.show("");
                finish();
            }

            @Override
            public void onResult(Object o, String result, String tag) {
                showLoadingView();
                ToastUtil.show(result);
                // The tag is parsed as JSON and its "code" is read as an Integer. Only code 1
                // closes this screen and also the SelectFriendToCreateTalkGroupAct screen behind
                // it, so the user does not land back on friend selection.
                if (JsonUtil.getValue(tag, "code", Integer.class) == 1) {
                    // Looked up by class name on ActivityStack; this gives null when that screen
                    // is not on the stack, which the check below allows for.
                    Activity createActivity = ActivityStack.getInstance().findActivityByClassName(SelectFriendToCreateTalkGroupAct.class.getName());
                    if (createActivity != null) {
                        createActivity.finish();
                    }
                    finish();
                }
            }

            @Override
            public void onFailure(Object o, String s) {
                // On failure the screen stays open, so the text is kept for another try.
                showLoadingView();
                ToastUtil.show(s);
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_talk_group_invite_others_edit_reason;
    }

    @Override
    protected void initParams(Bundle bundle) {
        if (bundle != null) {
            userIds = bundle.getString("KEY_IDS", "");
            homeId = bundle.getLong("KEY_HOME_ID");
        }
    }

    @Override
    protected void initViews(View v) {
        initTopbar();
        reasonEdit = (EditText) findView(R.id.et_introduce);
        countText = (TextView) findView(R.id.tv_introduce_num);

        // Caps input at 200 characters, matching the "/200" shown by the counter.
        reasonEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(200)});
        reasonEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The counter counts trimmed text. For example, "  hi " shows 2/200 while the
                // field holds 5 characters.
                String string = s.toString().trim();
                if (StringUtil.isEmpty(string)) {
                    countText.setText("0/200");
                } else {
                    countText.setText(string.length() + "/200");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }
}
