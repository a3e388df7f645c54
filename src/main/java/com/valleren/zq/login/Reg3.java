/*
 * Last registration step. Skipping opens the main screen straight away, while submitting first
 * shows a ConfirmDialog and, on confirm, requests the READ_CONTACTS permission. The answer comes
 * back through handlePermissionResult, which opens the main screen only when that permission was
 * granted. A denial or a cancelled dialog leaves the user on this screen.
 */
package com.valleren.zq.login;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.valleren.core.controller.IPermissionEnum;
import com.valleren.core.widget.activity.AbsBaseFragmentActivity;
import com.valleren.util.ConfirmDialog;
import com.valleren.zq.R;

/**
 * 注册第3步
 *
 */
public class Reg3 extends AbsBaseFragmentActivity {

    // 取消
    private TextView jumpView;// 取消
    private Button submitButton;// 提交

    private void findViews() {
        jumpView = (TextView) findView(R.id.tv_jump);
        submitButton = (Button) findView(R.id.regGoon); // 提交
    }

    private void requestContactsPermission(final Context context) {

        // The outcome arrives in handlePermissionResult, not here.
        requestPermissionsDefault(new IPermissionEnum.PERMISSION[]{IPermissionEnum.PERMISSION.READ_CONTACTS});
    }

    private void bindListeners() {

        jumpView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opens the main activity and closes this screen without asking for any
                // permission.
                AccountLoginApi.enterMainActDefault(context);
                finish();
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                new ConfirmDialog(context).show(new ConfirmDialog.Callback() {
                    @Override
                    public void onConfirm() {
                        // 读取通讯录
                        requestContactsPermission(context);
                    }

                    @Override
                    public void onCancel() {

                    }
                });

            }
        });

    }

    @Override
    protected void initParams(Bundle params) {

    }

    @Override
    protected void initViews(View container) {
        findViews();
        bindListeners();
    }

    /**
     * Results the base class handles are passed through. Otherwise only the first permission and
     * its grant flag are checked. It returns true in every case, so the result counts as handled
     * even when it was not the contacts request.
     */
    @Override
    public boolean handlePermissionResult(int requestCode,
                                          IPermissionEnum.PERMISSION[] permissions, boolean[] grantResults) {

        if (!super.handlePermissionResult(requestCode, permissions,
                grantResults)) {
            if (permissions[0] == IPermissionEnum.PERMISSION.READ_CONTACTS) {
                if (grantResults[0]) {
                    // 读取通讯录
                    AccountLoginApi.enterMainActDefault(context);
                    finish();
                } else {
                    // 取消授权之后，什么都不干
                    return true;
                }
            }
        }
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_login_reg_3;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
