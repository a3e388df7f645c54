/*
 * Collects a refusal reason of up to 20 characters and a do-not-apply-again flag, then returns
 * them to the calling activity. initParams decides whether the flag row is shown. initViews wires
 * the top bar, a text watcher that drives the character counter and clear button, and the clear
 * button itself. The top-bar left action calls submitReason, which sets RESULT_OK with the extras
 * refuseReason and isNoMoreApplication and then finishes.
 */
package com.valleren.zq.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.valleren.core.log.LogToast;
import com.valleren.core.widget.activity.AbsBaseFragmentActivity;
import com.valleren.core.widget.view.Topbar;
import com.valleren.util.StringUtil;
import com.valleren.zq.R;

public class GroupApplyRefuseAct extends AbsBaseFragmentActivity {
    private Topbar topbar;
    private EditText reasonInput;
    private View clearFrame;
    private View allowFriendFrame;
    private TextView countView;
    private CheckBox noMoreCheckBox;
    /**
     * Defaults to true, so the flag row is shown unless the caller passes isShowNoMoreFrame as
     * false.
     */
    private boolean showNoMoreFrame = true;

    @Override
    protected void initParams(Bundle extras) {
        if (extras != null) {
            showNoMoreFrame = extras.getBoolean("isShowNoMoreFrame", true);
        }
    }

    @Override
    protected void initViews(View v) {
        topbar = (Topbar) v.findViewById(R.id.topbar);
        topbar.setTitleFlags("拒绝理由", true, false, true);
        topbar.setTexts("", "", "发送");
        topbar.setmListener(new Topbar.OnTopbarClickListener() {

            @Override
            public void onRightClick(View v) {
            }

            @Override
            public void onRight2Click(View v) {

            }

            @Override
            public void onLeftClick(View v) {
                submitReason();
            }

        });
        reasonInput = (EditText) v.findViewById(R.id.group_editview);
        countView = (TextView) v.findViewById(R.id.tv_input_count);
        noMoreCheckBox = (CheckBox) v.findViewById(R.id.cb_no_more);
        clearFrame = v.findViewById(R.id.group_editview_clear_ib_frame);
        allowFriendFrame = v.findViewById(R.id.group_allow_be_friend_frame);
        allowFriendFrame.setVisibility(showNoMoreFrame ? View.VISIBLE : View.GONE);
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The counter only changes while text is present; clearing through the clear
                // button resets it to 0/20.
                if (StringUtil.isNotEmpty(s.toString())) {
                    clearFrame.setVisibility(View.VISIBLE);
                    countView.setText((s.toString().length()) + "/20");
                } else {
                    clearFrame.setVisibility(View.GONE);
                }
            }
        };
        reasonInput.addTextChangedListener(textWatcher);
        clearFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                reasonInput.setText("");
                countView.setText("0/20");
                clearFrame.setVisibility(View.GONE);
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_group_apply_refuse;
    }

    private void submitReason() {
        String reason = reasonInput.getText().toString();
        // Only a non-empty reason longer than 20 characters is rejected; for example, 21
        // characters shows the toast. An empty reason passes this check and is returned as an
        // empty string.
        if (StringUtil.isNotEmpty(reason) && (reason.length() <= 0 || reason.length() > 20)) {
            LogToast.showToast2(context, "字数不符合规范");
        } else {
            Intent intent = new Intent();
            intent.putExtra("refuseReason", reason);
            // The checkbox state is returned even when its row is hidden by showNoMoreFrame.
            intent.putExtra("isNoMoreApplication", noMoreCheckBox.isChecked());
            setResult(RESULT_OK, intent);
            finish();
        }

    }
}
