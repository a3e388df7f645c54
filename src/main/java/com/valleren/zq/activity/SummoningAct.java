/*
 * Shows a waiting screen with the account logo and a people count taken from the launch bundle.
 * Two seconds later it checks the summon room held in LiveImStore: if there is one, the screen
 * finishes, first opening the IM room with history when the room type is 1; if there is none, it
 * shows a toast and stays open. Back presses are ignored, so that delayed check is how the screen
 * closes itself.
 */
package com.valleren.zq.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valleren.core.log.LogToast;
import com.valleren.core.widget.activity.AbsBaseFragmentActivity;
import com.valleren.core.widget.session.BaseApplication;
import com.valleren.core.widget.view.Topbar;
import com.valleren.plugin.im.ImIntents;
import com.valleren.plugin.model.SummonRoom;
import com.valleren.util.ImageLoader;
import com.valleren.zq.R;
import com.valleren.zq.util.LiveImStore;

public class SummoningAct extends AbsBaseFragmentActivity {
    private int curNum;
    private ImageView logo;
    private TextView peopleNumView;
    private float fbRange;
    private int camFacingIndex;
    private Topbar topbar;

    @Override
    protected int getLayoutId() {
        return R.layout.act_summoning;
    }

    @Override
    protected void initViews(View rootView) {
        logo = (ImageView) findViewById(R.id.logo);
        peopleNumView = (TextView) findViewById(R.id.current_people_num);
        // Runs after both findViewById calls because it writes into logo and peopleNumView.
        updatePeopleNum();
        initTopbar();
        enterRoomLater();
    }

    private void enterRoomLater() {
        // The Runnable runs once, on the main thread, 2000 ms after the screen opens. It reads the
        // summon room at that moment rather than at launch.
        peopleNumView.postDelayed(new Runnable() {
            @Override
            public void run() {
                SummonRoom room = LiveImStore.getInstance().getSummonRoom();
                if (room == null) {
                    LogToast.showToast(context, "");
                } else {
                    // Only type 1 opens the IM screen; any other type just closes this one.
                    if (room.getType() == 1) {
                        ImIntents.openImWithHistory(context, room.getRoomId(), false);
                    }
                    finish();
                }
            }
        }, 2000);
    }


    /**
     * The body is empty and super is not called, so the back key leaves the screen open.
     */
    @Override
    public void onBackPressed() {

    }

    private void updatePeopleNum() {
        peopleNumView.setText(String.format("", curNum));
        ImageLoader.getInstance().display(this, logo,BaseApplication.getInstance().getAccountLogo());
    }

    private void initTopbar() {
        topbar = (Topbar) findViewById(R.id.topbar);
        topbar.setTitle("");
        topbar.setSectionsVisible(false, false, false);
        topbar.setmListener(new Topbar.OnTopbarClickListener() {

            @Override
            public void onRightClick(View v) {

            }

            @Override
            public void onRight2Click(View v) {

            }

            @Override
            public void onLeftClick(View v) {

            }
        });
    }

    @Override
    protected void initParams(Bundle bundle) {
        // Missing keys fall back to Bundle defaults (0 and 0.0f). With a null bundle, every field
        // stays at 0.
        if (bundle != null) {
            curNum = bundle.getInt("KEY_CUR_NUM");
            fbRange = bundle.getFloat("fbRange");
            camFacingIndex = bundle.getInt("mCurrentCamFacingIndex");
        }
    }
}
