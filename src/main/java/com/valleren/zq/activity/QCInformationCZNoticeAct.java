/*
 * Notification settings for one circle: a message-reminder switch saved straight to the server,
 * and a privacy entry that opens QCInformationYSTNoticeAct with the same circle. initParams reads
 * the circle from the homeInfo entry of the launch bundle, and initViews wires the bars, the top
 * bar and the switch. A switch change calls saveMsgSetting, which maps the checkbox to 0 or 1 and
 * flips the checkbox back if the save does not succeed. On success it stores the value and
 * broadcasts the updated circle over eventBus.
 */
package com.valleren.zq.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import com.valleren.core.http.HTTPException;
import com.valleren.core.http.HttpCallback;
import com.valleren.core.widget.activity.AbsBaseFragmentActivity;
import com.valleren.core.widget.view.CusSettingBar;
import com.valleren.core.widget.view.Topbar;
import com.valleren.util.StringUtil;
import com.valleren.util.SystemSettingsJumper;
import com.valleren.zq.R;
import com.valleren.zq.api.HomeApi;
import com.valleren.zq.model.VirtualHomeInfo;
import com.valleren.zq.util.VirtualHomeUtils;

import org.json.JSONObject;

/** 通知设置 */
public class QCInformationCZNoticeAct extends AbsBaseFragmentActivity implements View.OnClickListener {

    /**
     * Circle being configured; its home person's msgSetting decides the switch state.
     */
    private VirtualHomeInfo homeInfo;
    private Topbar topbar;
    private CusSettingBar msgSettingBar;
    private CusSettingBar privacySettingBar;

    private void initTopbar() {
        topbar.setTitle("通知");
        topbar.setmListener(new Topbar.TopbarListener() {
            @Override
            public void onLeftClick(View btn) {

            }

            @Override
            public void onRight2Click(View btn) {

            }

            @Override
            public void onRightClick(View btn) {
                finish();
            }
        });
    }

    /**
     * 打开指定的页面，并传入圈子信息。
     */
    public static void startWithHomeInfo(Context context, VirtualHomeInfo mVirtualHomeInfo, Class<?> cls) {
        // The extra key homeInfo matches the key read by initParams here and by
        // QCInformationBlackListAct.
        Intent intent = new Intent(context, cls);
        intent.putExtra("homeInfo", mVirtualHomeInfo);
        SystemSettingsJumper.startActivityWithContext(context, intent);
    }

    private void initSettingBars() {
        // The mapping is inverted: msgSetting 1 shows the switch off, and any other value shows it
        // on.
        if (homeInfo.getHomePerson().getMsgSetting() != 1) {
            msgSettingBar.setCheckBoxState(true);
        } else {
            msgSettingBar.setCheckBoxState(false);
        }
        // Attached after the initial state is set, so rendering the stored value cannot trigger a
        // save through this listener.
        msgSettingBar.setCheckBoxStateChangeListener(new CusSettingBar.CheckBoxStateListener() {
            @Override
            public void onCheckBoxStateChanged(CusSettingBar settingBar, CheckBox checkBox,
                                               boolean isChecked) {
                saveMsgSetting();
            }
        });
    }

    private void saveMsgSetting() {
        showWaiting();
        int state = 1;
        // Checked saves 0 and unchecked saves 1, the reverse of the display rule in
        // initSettingBars.
        if (msgSettingBar.getCheckBoxState()) {
            state = 0;
        } else {
            state = 1;
        }
        // Final copy, so the callback can store the value that was actually sent.
        final int finalState = state;

        HomeApi.setMsgSetting(homeInfo.getId(), state, new HttpCallback() {
            @Override
            public void onFailure(Object tag, HTTPException e) {
                dismissLoadingDialogIfShown();
                // Flips the switch back to undo the user's change, since nothing was saved.
                msgSettingBar.setCheckBoxState(!msgSettingBar.getCheckBoxState());
                showToast("网络异常");
            }

            @Override
            public void onSuccess(Object tag, String json) {
                dismissLoadingDialogIfShown();
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    boolean isOk = jsonObject.optBoolean("ok");
                    String msg = jsonObject.optString("msg");
                    if (isOk) {
                        //保存成功，同时更新我首页的数据
                        homeInfo.getHomePerson().setMsgSetting(finalState);
                        VirtualHomeUtils.postHomeUpdate(homeInfo, eventBus);
                    } else {
                        // 接口数据返回失败或者网络出错，则互斥状态
                        showToast(msg);
                        msgSettingBar.setCheckBoxState(!msgSettingBar.getCheckBoxState());
                    }
                } catch (Exception e) {
                    showToast("网络异常");
                    // A response that is not valid JSON is treated like a network failure.
                    msgSettingBar.setCheckBoxState(!msgSettingBar.getCheckBoxState());
                }

            }
        });
    }

    @Override
    protected void initParams(Bundle bundle) {
        if (bundle != null) {
            // Only the bundle is consulted; with no bundle or no entry, homeInfo stays null and
            // the screen shows only a toast.
            homeInfo = (VirtualHomeInfo) bundle.getSerializable("homeInfo");
        }
        if (homeInfo == null) {
            showToast("参数异常");
        }
    }

    @Override
    protected void initViews(View view) {
        topbar = (Topbar) findView(R.id.topbar);
        msgSettingBar = (CusSettingBar) findView(R.id.csb_zlxt);
        privacySettingBar = (CusSettingBar) findView(R.id.csb_yst);

        privacySettingBar.setOnClickListener(this);
        msgSettingBar.setOnClickListener(this);

        initTopbar();
        initSettingBars();

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_qc_information_notice_cz;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            final String result = "return_value";
            switch (requestCode) {
                case 9:
                    if (data != null && StringUtil.isEmpty(data.getStringExtra(result))) {

                    }
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Only the privacy bar's id opens another screen.
        if (v.getId() == R.id.csb_yst) {
            startWithHomeInfo(context, homeInfo, QCInformationYSTNoticeAct.class);
        }
    }

    @Override
    public void onEventMainThread(Intent intent) {
        if (intent != null && intent.getAction() == "com.valleren.action.updata.qc_set") {
            homeInfo = (VirtualHomeInfo) intent.getSerializableExtra("homeInfo");
        }
    }

    @Override
    public void initWidgetsAfter() {
        // Registration lets the bus deliver intents to onEventMainThread, which may swap in a
        // newer homeInfo; onRelease unregisters.
        eventBus.register(this);
    }

    @Override
    public void onRelease() {
        eventBus.unregister(this);
    }
}
