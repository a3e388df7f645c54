/*
 * Builds its whole screen in code inside onAfterCreate and calls setupViews last, so subclasses
 * can rely on every view field being set. The submit button drives the fixed order validateInput,
 * waiting dialog, submitNewPassword, then onPasswordUpdated with the raw response; a network
 * failure dismisses the dialog, shows the generic network error and never reaches
 * onPasswordUpdated.
 */
package com.valleren.zq.login;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.valleren.core.http.HttpCallbackAdapter;
import com.valleren.core.http.HTTPException;
import com.valleren.core.log.LogToast;
import com.valleren.core.widget.activity.AbsBaseFragmentActivity;
import com.valleren.core.widget.view.Topbar;

/**
 * 输入新密码并确认的页面：子类配置视图（setupViews）、校验输入、提交并处理结果。
 * 视图由代码构建：标题栏、新密码、确认密码、附加区域和提交按钮。
 */
public abstract class CustomLoginAct extends AbsBaseFragmentActivity {

    protected LinearLayout rootLayout;
    protected Topbar topbar;
    protected LoginEditLayout newPwdLayout;
    protected LoginEditLayout confirmPwdLayout;
    protected LinearLayout extraLayout;
    protected Button submitButton;

    public abstract void setupViews();

    public abstract boolean validateInput();

    public abstract void submitNewPassword(HttpCallbackAdapter callback);

    public abstract void onPasswordUpdated(String response);

    /**
     * 0 because no layout resource is used here; the content view is rootLayout, set in
     * onAfterCreate, which is also why initViews has nothing to do.
     */
    @Override
    protected int getLayoutId() {
        return 0;
    }

    @Override
    protected void initViews(View root) {
    }

    @Override
    protected void onAfterCreate(boolean isInited) {
        super.onAfterCreate(isInited);
        rootLayout = new LinearLayout(this);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        topbar = new Topbar(this);
        rootLayout.addView(topbar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        newPwdLayout = new LoginEditLayout(this);
        rootLayout.addView(newPwdLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        confirmPwdLayout = new LoginEditLayout(this);
        rootLayout.addView(confirmPwdLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        extraLayout = new LinearLayout(this);
        extraLayout.setOrientation(LinearLayout.VERTICAL);
        rootLayout.addView(extraLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        submitButton = new Button(this);
        submitButton.setText("确定");
        rootLayout.addView(submitButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(rootLayout);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A false result stops the click here; subclasses show their own message, as
                // BindOauthMobileAct1 does with toasts.
                if (validateInput()) {
                    showWaiting();
                    submitNewPassword(new HttpCallbackAdapter() {
                        @Override
                        public void onSuccess(Object tag, String response) {
                            // Dismissed before delegating, so a subclass that starts a follow-up
                            // request can show its own dialog.
                            dismissLoadingDialogIfShown();
                            onPasswordUpdated(response);
                        }

                        @Override
                        public void onFailure(Object tag, HTTPException e) {
                            dismissLoadingDialogIfShown();
                            LogToast.showNetError(CustomLoginAct.this);
                        }
                    });
                }
            }
        });
        // Runs after setContentView and the click listener, so subclasses change hints, texts and
        // visibility of views already attached.
        setupViews();
    }
}
