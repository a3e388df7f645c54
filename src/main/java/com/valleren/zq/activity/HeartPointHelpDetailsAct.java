/*
 * Shows the static intimacy help screen; the code only sets the top bar title and closes the
 * screen when back is pressed.
 */
package com.valleren.zq.activity;

import android.view.View;

import com.valleren.core.widget.activity.AbsBaseFragmentActivity;
import com.valleren.core.widget.view.Topbar;
import com.valleren.zq.R;

public class HeartPointHelpDetailsAct extends AbsBaseFragmentActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.act_heart_point_help_details;
    }

    @Override
    protected void initViews(View rootView) {
        Topbar topbar = (Topbar) findViewById(R.id.topbar);
        topbar.setTitle("亲密度");
        // Title and left clicks do nothing; only the back button responds, by finishing this
        // activity.
        topbar.setmListener(new Topbar.TopbarListener() {
            @Override
            public void onTitleClick(View v) {
            }

            @Override
            public void onLeftClick(View v) {
            }

            @Override
            public void onBackClick(View v) {
                finish();
            }
        });
    }
}
