/*
 * Shows a full-window event sign-up form for name, phone and, when the event asks for it, email.
 * Submitting checks the required fields, then passes the values to an optional ApplyListener and
 * returns them to the caller as the result extras "name", "phone" and "email". Tapping the outer
 * layout closes the form, and each close plays a custom exit animation. The event that controls
 * the email field is read only from the saved-instance bundle in initParams.
 */
package com.valleren.zq.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.statusbar.util.StatusBarUtil;
import com.valleren.core.widget.activity.AbsBaseFragmentActivity;
import com.valleren.util.StringUtil;
import com.valleren.zq.R;
import com.valleren.zq.model.Event;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class EventApplyAct extends AbsBaseFragmentActivity implements View.OnClickListener {

    protected EditText etName;
    protected EditText etPhone;
    protected EditText etEmail;
    protected TextView tvEmailTitle;
    protected TextView tvGo;
    private RelativeLayout rlMain;
    private Event event;
    private ApplyListener applyListener;

    /**
     * Receives the same three values placed in the result Intent, just before the screen finishes.
     */
    public interface ApplyListener {
        void onApply(String name, String phone, String email);
    }

    private void findViews() {
        rlMain = findView(R.id.rl_main);
        etName = findView(R.id.et_name);
        etPhone = findView(R.id.et_phone);
        etEmail = findView(R.id.et_email);
        tvEmailTitle = findView(R.id.tv_email_title);
        tvGo = findView(R.id.tv_go);
        rlMain.setOnClickListener(this);
        tvGo.setOnClickListener(this);
    }

    /**
     * An emailFlag of 1 shows the email row and any other value hides it. With event null nothing
     * is changed, so the layout's own visibility applies.
     */
    private void updateEmailVisibility() {
        if (event != null) {
            if (event.getEmailFlag() == 1) {
                etEmail.setVisibility(View.VISIBLE);
                tvEmailTitle.setVisibility(View.VISIBLE);
            } else {
                etEmail.setVisibility(View.GONE);
                tvEmailTitle.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void initParams(Bundle savedInstanceState) {
        // On a fresh start the bundle is null and event stays null, which also turns off the email
        // requirement in onClick.
        if (savedInstanceState != null) {
            event = (Event) savedInstanceState.getSerializable("event");
        }
    }

    @Override
    protected void initViews(View v) {
        // Stretches the window to the full screen so the tappable rl_main background covers
        // everything around the form.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        findViews();
        updateEmailVisibility();
    }

    @Override
    public void finish() {
        super.finish();
        // Applies the exit animation on every close path (background tap, submit, or any other
        // finish call) and keeps the default enter animation disabled with 0.
        overridePendingTransition(0, R.anim.anim_at_act_exit);
    }

    // 状态栏颜色
    @Override
    protected void initStatusBar() {
        StatusBarUtil.setColor(EventApplyAct.this, getResources().getColor(R.color.transparent), 0);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_event_apply;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Tapping the background area outside the form closes it without a result.
            case R.id.rl_main:
                finish();
                break;
            case R.id.tv_go:
                // The values are not trimmed, so input made only of spaces passes the empty
                // checks.
                String name = etName.getText().toString();
                String phone = etPhone.getText().toString();
                String email = etEmail.getText().toString();
                if (StringUtil.isEmpty(name)) {
                    Toast.makeText(context, "请输入名字", Toast.LENGTH_SHORT).show();
                } else if (StringUtil.isEmpty(phone)) {
                    Toast.makeText(context, "请输入手机号", Toast.LENGTH_SHORT).show();
                } else if (event != null && event.getEmailFlag() == 1 && StringUtil.isEmpty(email)) {
                    Toast.makeText(context, "请输入邮箱", Toast.LENGTH_SHORT).show();
                } else {
                    if (applyListener != null) {
                        applyListener.onApply(name, phone, email);
                    }
                    // Sent after the listener call; email may be an empty string.
                    Intent data = new Intent();
                    data.putExtra("name", name);
                    data.putExtra("phone", phone);
                    data.putExtra("email", email);
                    setResult(RESULT_OK, data);
                    finish();
                }
                break;
        }
    }
}
