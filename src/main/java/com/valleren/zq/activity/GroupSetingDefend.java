/*
 * Lets the user turn account protection on or off and, while it is on, manage the device list. The
 * local flag in MessageSettings decides what is shown: refreshState reads it, hides the code field
 * and send button when on, and shows and loads the device list. turnOn needs a code, which the
 * user first requests with sendCode. turnOn and turnOff reach changed only when the server call
 * succeeds, so the flag, the posted event and the screen change together. Every request except
 * loadDevices shows a waiting dialog that both of its callbacks dismiss.
 */
package com.valleren.zq.activity;

import android.content.Intent;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.valleren.core.config.MessageSettings;
import com.valleren.core.widget.activity.AbsBaseFragmentActivity;
import com.valleren.plugin.im.RoomApi;
import com.valleren.zq.adapter.DefendDeviceAdapter;
import com.valleren.zq.api.AccountSecurityApi;
import com.valleren.zq.model.DefendDevice;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Account protection. When it is on, only this account's known devices can log in; they are
 * listed, and a long press removes one. Turning it on takes a code sent to the bound mobile.
 * Every change is stored in MessageSettings and announced with
 * com.valleren.zq.defend.device.success.
 */
public class GroupSetingDefend extends AbsBaseFragmentActivity {

    private TextView stateView;
    private EditText codeEdit;
    private Button sendCodeButton;
    private Button switchButton;
    private ListView deviceList;
    private DefendDeviceAdapter adapter;

    @Override
    protected int getLayoutId() {
        return 0;
    }

    @Override
    protected void initViews(View root) {
    }

    @Override
    protected void onAfterCreate(boolean isInited) {
        // 15 dp converted to pixels with the screen density, e.g. 45 px at density 3.0.
        int pad = (int) (15 * getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TitleTopbar.addBack(this, layout, "账号保护");

        LinearLayout body = new LinearLayout(this);
        body.setOrientation(LinearLayout.VERTICAL);
        body.setPadding(pad, pad, pad, pad);
        stateView = new TextView(this);
        body.addView(stateView);
        codeEdit = new EditText(this);
        codeEdit.setHint("验证码");
        codeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        body.addView(codeEdit);
        sendCodeButton = new Button(this);
        sendCodeButton.setText("获取验证码");
        sendCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendCode();
            }
        });
        body.addView(sendCodeButton);
        switchButton = new Button(this);
        switchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The action follows the stored flag at the time of the tap; refreshState keeps
                // the button label matching it.
                if (MessageSettings.isPrivacySeeInformation(activity)) {
                    turnOff();
                } else {
                    turnOn();
                }
            }
        });
        body.addView(switchButton);
        layout.addView(body);

        deviceList = new ListView(this);
        adapter = new DefendDeviceAdapter(this);
        deviceList.setAdapter(adapter);
        deviceList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // The row's device object is passed on; the list is reloaded from the server after
                // a successful delete.
                deleteDevice((DefendDevice) adapter.getItem(position));
                // Returning true consumes the long press, so no ordinary click follows.
                return true;
            }
        });
        layout.addView(deviceList, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(layout);
        // Sets texts and visibility for the current flag, so it must run after all the view fields
        // above exist.
        refreshState();
    }

    private void refreshState() {
        boolean on = MessageSettings.isPrivacySeeInformation(activity);
        stateView.setText(on ? "账号保护已开启，只有下列设备可以登录" : "开启后，只有当前设备可以登录此账号");
        codeEdit.setVisibility(on ? View.GONE : View.VISIBLE);
        sendCodeButton.setVisibility(on ? View.GONE : View.VISIBLE);
        switchButton.setText(on ? "关闭保护" : "开启保护");
        deviceList.setVisibility(on ? View.VISIBLE : View.GONE);
        // Devices are fetched only while protection is on; when it is off the list is hidden but
        // keeps whatever items it last had.
        if (on) {
            loadDevices();
        }
    }

    private void sendCode() {
        showWaiting();
        // Only reports the result in a toast; nothing is stored.
        AccountSecurityApi.sendDependSafeCode(new RoomApi.ResponseCallback() {
            @Override
            public void onSuccess(Object tag, JSONObject data) {
                dismissLoadingDialogIfShown();
                showToast("验证码已发送");
            }

            @Override
            public void onFailure(Object tag, String msg) {
                dismissLoadingDialogIfShown();
                showToast(msg);
            }
        });
    }

    private void turnOn() {
        // Trimmed so that a field holding only spaces counts as empty and is caught below before
        // any request.
        String code = codeEdit.getText().toString().trim();
        if (code.length() == 0) {
            showToast("请输入验证码");
            return;
        }
        showWaiting();
        AccountSecurityApi.defendAccountWithCode(activity, code, new RoomApi.ResponseCallback() {
            @Override
            public void onSuccess(Object tag, JSONObject data) {
                dismissLoadingDialogIfShown();
                changed(true);
            }

            @Override
            public void onFailure(Object tag, String msg) {
                dismissLoadingDialogIfShown();
                // On failure the flag and the screen stay as they were, so the user can try again
                // with another code.
                showToast(msg);
            }
        });
    }

    private void turnOff() {
        showWaiting();
        AccountSecurityApi.undefendAccount(new RoomApi.ResponseCallback() {
            @Override
            public void onSuccess(Object tag, JSONObject data) {
                dismissLoadingDialogIfShown();
                changed(false);
            }

            @Override
            public void onFailure(Object tag, String msg) {
                dismissLoadingDialogIfShown();
                showToast(msg);
            }
        });
    }

    private void changed(boolean on) {
        // The flag is written first because refreshState reads it back to lay out the screen.
        MessageSettings.setPrivacySeeInformation(activity, on);
        // Posted on the EventBus as an Intent, so any subscriber that filters on this action can
        // react.
        eventBus.post(new Intent("com.valleren.zq.defend.device.success"));
        // With on true this also triggers loadDevices.
        refreshState();
    }

    private void loadDevices() {
        // Runs without the waiting dialog; a failure only shows a toast and leaves the old list in
        // place.
        AccountSecurityApi.findDeviceView(new RoomApi.ResponseCallback() {
            @Override
            public void onSuccess(Object tag, JSONObject data) {
                ArrayList<DefendDevice> devices = new ArrayList<DefendDevice>();
                // A missing list array gives an empty device list rather than an error; an entry
                // that is not an object reaches DefendDevice as null from optJSONObject.
                JSONArray list = data.optJSONArray("list");
                for (int i = 0; list != null && i < list.length(); i++) {
                    devices.add(new DefendDevice(list.optJSONObject(i)));
                }
                // Each load hands the adapter a new list, replacing the rows instead of appending.
                adapter.setItems(devices);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(Object tag, String msg) {
                showToast(msg);
            }
        });
    }

    private void deleteDevice(DefendDevice device) {
        showWaiting();
        AccountSecurityApi.deleteDevice(device.getDeviceId(), new RoomApi.ResponseCallback() {
            @Override
            public void onSuccess(Object tag, JSONObject data) {
                dismissLoadingDialogIfShown();
                // Refetches the whole list instead of removing the row locally, so the screen
                // shows what the server kept.
                loadDevices();
            }

            @Override
            public void onFailure(Object tag, String msg) {
                dismissLoadingDialogIfShown();
                showToast(msg);
            }
        });
    }
}
