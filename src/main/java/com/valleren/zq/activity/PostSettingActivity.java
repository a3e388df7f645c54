/*
 * Edits two post options, comment and share, each held as int 1 for on or 2 for off, and returns
 * them to the calling screen. Initial values come from the "comment" and "share" extras. A switch
 * starts checked unless its value is 2, so a missing extra, read as 0, shows as on. Toggling
 * writes 1 or 2, and finish always puts both values into a RESULT_OK result.
 */
package com.valleren.zq.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;

import com.valleren.core.widget.activity.AbsBaseFragmentActivity;
import com.valleren.core.widget.view.Topbar;
import com.valleren.zq.R;
import com.valleren.zq.view.SwitchButton;

public class PostSettingActivity extends AbsBaseFragmentActivity {
    private Topbar topbar;
    private SwitchButton commentSwitch;
    private SwitchButton shareSwitch;

    /**
     * Holds 1 or 2 after a toggle; it holds the passed value, possibly 0, if never toggled.
     */
    private int commentSetting;
    private int shareSetting;

    private void setupListeners() {
        topbar.setmListener(new Topbar.OnTopbarClickListener() {
            @Override
            public void onLeftClick(View v) {

            }

            @Override
            public void onRightClick(View v) {
                PostSettingActivity.this.finish();
            }

            @Override
            public void onRight2Click(View v) {

            }
        });
        this.commentSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // On maps to 1 and off maps to 2, the same encoding the switches are set from.
                if (b) {
                    commentSetting = 1;
                } else {
                    commentSetting = 2;
                }
            }
        });
        this.shareSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    shareSetting = 1;
                } else {
                    shareSetting = 2;
                }
            }
        });
    }

    @Override
    protected void initParams(Bundle params){
        super.initParams(params);
        if(params != null) {
            // getInt returns 0 for a missing key.
            commentSetting = params.getInt("comment");
            shareSetting = params.getInt("share");
        }
    }

    @Override
    protected void initViews(View contentView) {
        this.topbar = (Topbar) this.findViewById(R.id.topbar);
        this.commentSwitch = (SwitchButton) this.findViewById(R.id.commentSwBtn);
        this.shareSwitch = (SwitchButton) this.findViewById(R.id.shareSwBtn);
        // Listeners are attached before the initial checked state is set below.
        this.setupListeners();

        this.topbar.setTitle("内容设置");
        this.topbar.setSectionsVisible(true, false, false);
        // Only 2 means off; with comment 0 or 1 the switch starts on.
        this.commentSwitch.setChecked(commentSetting != 2);
        this.shareSwitch.setChecked(shareSetting != 2);
    }

    @Override
    public void finish() {
        // Every finish, including the topbar action and the default back press, returns RESULT_OK
        // with both current values.
        Intent intent = new Intent();
        intent.putExtra("comment", commentSetting);
        intent.putExtra("share", shareSetting);
        setResult(RESULT_OK, intent);
        super.finish();
    }

    @Override
    protected int getLayoutId() { return R.layout.activity_post_setting; }
}
