/*
 * Builds its screen in code after creation. The title bar's send action posts the typed greeting
 * through GroupApi.sendInvite, along with the account id, the source and the current location.
 * Both outcomes close the screen with RESULT_OK, so callers must read the type extra, not the
 * result code, to tell success from failure. needToast is true unless the caller passes false, and
 * it decides whether each outcome is also toasted.
 */
package com.valleren.zq.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.valleren.core.location.LocationHelper;
import com.valleren.core.widget.activity.AbsBaseFragmentActivity;
import com.valleren.plugin.im.RoomApi;
import com.valleren.zq.api.GroupApi;

import org.json.JSONObject;

/**
 * Sends a friend request to one account with an optional greeting. The result tells the caller
 * how it went: type 1 when the request was sent, otherwise type 0 with the server's reason.
 */
public class AddFriendActivity extends AbsBaseFragmentActivity {

    private long accountId;
    private String source;
    private boolean needToast;
    private EditText reasonEdit;

    @Override
    protected void initParams(Bundle bundle) {
        accountId = getIntent().getLongExtra("accountId", 0);
        source = getIntent().getStringExtra("source");
        needToast = getIntent().getBooleanExtra("needToast", true);
    }

    @Override
    protected int getLayoutId() {
        // Returns 0 because the views are created in onAfterCreate and set with setContentView.
        return 0;
    }

    @Override
    protected void initViews(View root) {
    }

    @Override
    protected void onAfterCreate(boolean isInited) {
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TitleTopbar.add(this, layout, "添加好友", "发送", new Runnable() {
            @Override
            public void run() {
                sendRequest();
            }
        });
        // A 15 dp margin converted with the display density: 45 px at density 3.0.
        int pad = (int) (15 * getResources().getDisplayMetrics().density);
        reasonEdit = new EditText(this);
        reasonEdit.setHint("填写验证信息");
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(pad, pad, pad, pad);
        layout.addView(reasonEdit, lp);
        setContentView(layout);
    }

    private void sendRequest() {
        // Trimmed but not validated, so an empty greeting is still sent.
        String content = reasonEdit.getText().toString().trim();
        showWaiting();
        // The account id goes as a string, and a null or empty source is sent as an empty string.
        GroupApi.sendInvite("" + accountId, null, content, null, TextUtils.isEmpty(source) ? "" : source,
                LocationHelper.getLatitude(activity), LocationHelper.getLongitude(activity), 0, 0,
                new RoomApi.ResponseCallback() {
                    @Override
                    public void onSuccess(Object tag, JSONObject data) {
                        // Clears the waiting dialog shown before the call on both paths.
                        dismissLoadingDialogIfShown();
                        if (needToast) {
                            showToast("好友申请已发送");
                        }
                        Intent intent = new Intent();
                        intent.putExtra("type", 1);
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    }

                    @Override
                    public void onFailure(Object tag, String msg) {
                        dismissLoadingDialogIfShown();
                        if (needToast) {
                            showToast(msg);
                        }
                        Intent intent = new Intent();
                        intent.putExtra("type", 0);
                        // The server message also goes back as reason, so a caller can show it
                        // even when needToast is false.
                        intent.putExtra("reason", msg);
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    }
                });
    }
}
