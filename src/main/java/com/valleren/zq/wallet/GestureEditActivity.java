/*
 * Records a new gesture pattern in two passes, with GestureLockViewGroup in set-password mode.
 * onFirstSetPassword reports the first drawing, and onGestureEvent reports the confirming one. On
 * a confirmed match, the pattern is saved through WalletPrefs, a success Intent carrying type is
 * posted on the event bus, and the screen closes. The launch type only picks the title and is
 * echoed back in that Intent.
 */
package com.valleren.zq.wallet;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.valleren.core.widget.activity.AbsBaseFragmentActivity;
import com.valleren.core.widget.view.Topbar;
import com.valleren.zq.R;

public class GestureEditActivity extends AbsBaseFragmentActivity {

    private Topbar titleBar;
    private TextView descText;
    private GestureLockViewGroup gestureView;
    private int type = 0;
    private String titleText = "";

    private void setupViews() {
        titleBar.setTitle(resolveTitle());
        titleBar.setupButtons(0, 0, 0);
        titleBar.setTexts("", "", "");
        titleBar.setmListener(new Topbar.OnTopbarClickListener() {
            @Override
            public void onRight2Click(View v) {

            }

            @Override
            public void onRightClick(View v) {
                finish();
            }

            @Override
            public void onLeftClick(View v) {

            }
        });

        gestureView.setSetPasswordMode(true);
        // A large boundary keeps the wrong-attempt callback from firing during normal setup.
        gestureView.setUnMatchExceedBoundary(10000);
        gestureView.setOnGestureLockViewListener(new GestureLockViewGroup.OnGestureLockViewListener() {

            @Override
            public void onUnmatchedExceedBoundary() {
                showToast("错误5次...");
            }

            @Override
            public void onGestureEvent(boolean isValid) {
                if (isValid) {
                    showToast("设置成功");
                    // Saving comes before the post and finish, so event receivers can read the
                    // stored pattern.
                    WalletPrefs.saveGestureDetails(context, gestureView.getChooseStr());
                    // Receivers match this action string and read type to tell which flow
                    // finished.
                    eventBus.post(new Intent("com.valleren.zq.set.gesture.success").putExtra("type", type));
                    finish();
                } else {
                    showToast("手势不一致，请重试");
                }
            }

            @Override
            public void onBlockSelected(int id) {
            }

            @Override
            public void onFirstSetPassword(boolean isValid) {
                // descText changes only when the first pattern is accepted; a rejected one shows
                // the minimum-points message instead.
                if (isValid) {
                    descText.setText("请再次输入以确认");
                } else {
                    showToast("需要四个点以上");
                }
            }

        });

    }

    /**
     * Maps type 3, 4 and 5 to the open, change and forget titles. Any other value, including the
     * default 0, gets the generic title. The result is also kept in titleText.
     */
    private String resolveTitle() {
        if (type == 3) {
            titleText = "开启手势密码";
        } else if (type == 4) {
            titleText = "修改手势密码";
        } else if (type == 5) {
            titleText = "忘记手势密码";
        } else {
            titleText = "设置密码";
        }
        return titleText;
    }

    @Override
    protected void initParams(Bundle params) {
        if (params != null) {
            // getInt returns 0 for a missing key, which matches the field's default.
            type = params.getInt("type");
        }
    }

    @Override
    protected void initViews(View rootView) {
        titleBar = (Topbar) findView(R.id.topbar);
        descText = (TextView) findView(R.id.tv_desc);
        gestureView = (GestureLockViewGroup) findView(R.id.id_gestureLockViewGroup);
        setupViews();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_wallet_gesture_edit;
    }


}
