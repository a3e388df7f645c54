/*
 * Builds a single switch in code and binds it directly to the night quiet flag in MessageSettings:
 * its initial state is read from the flag and each toggle writes the new value at once, with no
 * save button or server call.
 */
package com.valleren.zq.activity;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;

import com.valleren.core.config.MessageSettings;
import com.valleren.core.widget.activity.AbsBaseFragmentActivity;

/**
 * Do-not-disturb: one switch for the night quiet time (23:00 to 07:00), during which messages
 * arrive without sound or vibration.
 */
public class GroupSetingMsgNoInterupte extends AbsBaseFragmentActivity {

    @Override
    protected int getLayoutId() {
        return 0;
    }

    @Override
    protected void initViews(View root) {
    }

    @Override
    protected void onAfterCreate(boolean isInited) {
        int pad = (int) (15 * getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TitleTopbar.addBack(this, layout, "消息免打扰");

        Switch nightSwitch = new Switch(this);
        nightSwitch.setText("夜间免打扰（23:00-07:00）");
        nightSwitch.setPadding(pad, pad, pad, pad);
        // Checked before the listener is attached, so setting the initial state does not trigger a
        // write.
        nightSwitch.setChecked(MessageSettings.isNightQuietOn(activity));
        nightSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Written on every change; toggling twice restores the original value.
                MessageSettings.setNightQuiet(activity, isChecked);
            }
        });
        layout.addView(nightSwitch);
        setContentView(layout);
    }
}
