/*
 * Lets the user switch a group's rule on or off and edit its text, then sends the choice through
 * RoomApi.changeRule. The starting state comes from a per-account settings store keyed by groupId.
 * ruleEnabled 1 checks the box and shows the editor; 0 (missing or unreadable value) and 2
 * (unchecked here) both hide it. The save handler validates the input, sets ruleText and
 * ruleEnabled, and saveRule closes the screen only when the server reply carries ok true.
 */
package com.valleren.plugin.im;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valleren.core.http.HTTPException;
import com.valleren.core.http.HttpCallback;
import com.valleren.core.settings.ChatHistoryClearer;
import com.valleren.core.settings.SettingKeys;
import com.valleren.core.widget.activity.AbsBaseFragmentActivity;
import com.valleren.core.widget.session.BaseApplication;
import com.valleren.core.widget.view.Topbar;
import com.valleren.plugin.AppResources.LayoutIds;
import com.valleren.plugin.AppResources.PluginColor;
import com.valleren.plugin.AppResources.PluginId;
import com.valleren.util.StringUtil;

import org.json.JSONObject;

public class GroupImRuleSetAct extends AbsBaseFragmentActivity implements View.OnClickListener {
    private Topbar topbar;
    private LinearLayout checkLayout;
    private CheckBox enableCheck;
    private EditText contentEdit;
    private TextView countText;

    private ChatHistoryClearer ruleStore;

    /**
     * Upper bound for the rule text, used by both the counter and the save check.
     */
    private int maxLength = 300;
    /**
     * 0 means no group id was passed, and initParams then closes the screen.
     */
    private long groupId = 0L;

    /**
     * 1 when checked, 2 once unchecked here, 0 from a missing or unparsable stored value.
     */
    private int ruleEnabled = 0;
    private String ruleText;

    private void loadRuleSettings() {
        // Settings are read from the store for the current account, with keys built from groupId.
        ruleStore = ChatHistoryClearer.getInstance(context, BaseApplication.getInstance().getAccountId());

        try {
            // Integer.parseInt throws NumberFormatException for null or non-numeric text, so a
            // rule that was never stored falls back to 0.
            ruleEnabled = Integer.parseInt(ruleStore.getValue(SettingKeys.buildKey(groupId, "KEY_GROUP_RULE_ENABLE")));
        } catch (NumberFormatException e) {
            e.printStackTrace();
            ruleEnabled = 0;
        }
        ruleText = ruleStore.getValue(SettingKeys.buildKey(groupId, "KEY_GROUP_RULE"));
    }

    private void setupViews() {
        topbar.setTitleWithAction("群规", 0, null);
        topbar.setTexts("", "", "保存");
        topbar.setmListener(new Topbar.OnTopbarClickListener() {
            @Override
            public void onLeftClick(View v) {
                // Any state other than 1 saves with empty text and state 2, so a stored 0 is sent
                // back as 2.
                if (ruleEnabled != 1) {
                    ruleText = "";
                    ruleEnabled = 2;
                    saveRule();
                } else if (StringUtil.isEmpty(contentEdit.getText().toString())) {
                    showToast("请输入群规");
                } else if (contentEdit.getText().length() > maxLength) {
                    showToast("超过字数限制");
                } else {
                    ruleText = contentEdit.getText().toString();
                    saveRule();
                }
            }

            @Override
            public void onRight2Click(View v) {

            }

            @Override
            public void onRightClick(View v) {
                finish();
            }
        });

        checkLayout.setOnClickListener(this);
        if (ruleEnabled != 1) {
            enableCheck.setChecked(false);
            contentEdit.setVisibility(View.GONE);
            countText.setVisibility(View.GONE);
        } else {
            enableCheck.setChecked(true);
            contentEdit.setVisibility(View.VISIBLE);
            countText.setVisibility(View.VISIBLE);
            if (StringUtil.isNotEmpty(ruleText)) {
                // setText runs before the watcher is attached, so the counter has to be filled in
                // by hand here.
                contentEdit.setText(ruleText);
                countText.setText(ruleText.length() + "/" + maxLength);
            }
        }

        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                int text_num = contentEdit.getText().length();
                countText.setText(text_num + "/" + maxLength);
                // The counter turns red from exactly maxLength upward, so 300 characters show red
                // even though save still accepts them.
                if (text_num < maxLength) {
                    countText.setTextColor(getResources()
                            .getColor(PluginColor.shout_info_around));
                } else {
                    countText.setTextColor(getResources().getColor(PluginColor.red));
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    private void toggleEnable() {
        // The checkbox is flipped here from the row click and ruleEnabled follows it; typed text
        // stays in the hidden editor, but a save in the off state sends empty text.
        if (enableCheck.isChecked()) {
            enableCheck.setChecked(false);
            ruleEnabled = 2;
            contentEdit.setVisibility(View.GONE);
            countText.setVisibility(View.GONE);
        } else {
            enableCheck.setChecked(true);
            ruleEnabled = 1;
            contentEdit.setVisibility(View.VISIBLE);
            countText.setVisibility(View.VISIBLE);
        }
    }

    private void saveRule() {
        // Both callbacks dismiss this waiting dialog before anything else.
        showWaiting();
        RoomApi.changeRule(groupId, ruleText, ruleEnabled, new HttpCallback() {
            @Override
            public void onFailure(Object tag, HTTPException he) {
                dismissLoadingDialogIfShown();
                showToast("网络异常");
            }

            @Override
            public void onSuccess(Object tag, String response) {
                dismissLoadingDialogIfShown();
                try {
                    JSONObject object = new JSONObject(response);
                    // A reply without ok, or one that is not JSON, is reported as a failure and
                    // leaves the screen open.
                    boolean ok = object.optBoolean("ok");
                    String msg = object.optString("msg");
                    if (ok) {
                        finish();
                    } else {
                        showToast("设置失败");
                    }
                } catch (Exception e) {
                    showToast("设置失败");
                }
            }
        });
    }

    @Override
    protected void initParams(Bundle bundle) {
        if (bundle != null) {
            // getLong returns 0 when the key is missing.
            groupId = bundle.getLong("ARG_GROUP_ID");
        }
        if (groupId == 0) {
            showToast("参数异常");
            finish();
        }
    }

    @Override
    protected void initViews(View contentview) {
        topbar = (Topbar) findView(PluginId.topbar);
        checkLayout = (LinearLayout) findView(PluginId.ll_check);
        enableCheck = (CheckBox) findView(PluginId.check_btn);
        contentEdit = (EditText) findView(PluginId.et_content);
        countText = (TextView) findView(PluginId.tv_num);

        // Stored values must be loaded before setupViews, which picks the checkbox state and the
        // editor's visibility from them.
        loadRuleSettings();
        setupViews();
    }

    @Override
    protected int getLayoutId() {
        return LayoutIds.act_group_rule_set;
    }

    @Override
    public void onClick(View view) {
        // Only the row layout is routed here, so a click anywhere on the row toggles the checkbox.
        if (view.getId() == PluginId.ll_check) {
            toggleEnable();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onEventMainThread(Intent intent) {

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void initWidgetsAfter() {
        eventBus.register(this);
    }

    @Override
    public void onRelease() {
        eventBus.unregister(this);
    }
}
