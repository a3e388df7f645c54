/*
 * Lets the user choose which kind of group to create. goPrivate opens the basic-settings screen
 * with qun_type 2, goPublic opens the type-selection screen with qun_type 1, and both finish this
 * screen. A start parameter of 1 or 2 skips the choice and goes on at once.
 */
package com.valleren.zq.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.valleren.core.widget.activity.AbsBaseFragmentActivity;
import com.valleren.core.widget.view.Topbar;
import com.valleren.zq.R;

public class GroupCreateAct extends AbsBaseFragmentActivity {
    private Topbar topbar;
    private int createType = 0;

    @Override
    protected void initParams(Bundle params) {
        if (params != null) {
            // Any other value, including the default 0, leaves the choice screen showing.
            createType = params.getInt("", 0);
            if (createType == 1) {
                goPublic(null);
            }
            if (createType == 2) {
                goPrivate(null);
            }
        }
    }

    @Override
    protected void initViews(View view) {
        topbar = (Topbar) findView(R.id.topbar);
        topbar.setTitle("");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_create_qun;
    }

    /**
     * The View argument is never read, so initParams can pass null. finish() removes this screen
     * so Back does not return to it.
     */
    public void goPrivate(View v) {
        Intent intent = new Intent(activity, GroupSetBasicAct.class);
        intent.putExtra("qun_type", 2);
        startActivity(intent);
        finish();
    }

    public void goPublic(View v) {
        Intent intent = new Intent(activity, GroupSelectTypetAct.class);
        intent.putExtra("qun_type", 1);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }
}
