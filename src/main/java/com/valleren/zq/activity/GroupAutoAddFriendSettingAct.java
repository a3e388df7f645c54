/*
 * Shows the friend-add modes from ImOptionLists as a single-choice list for the room passed in,
 * checks the row of the stored flag, and on a tap sends the new flag to the server. A list row and
 * its flag differ by one: row 0 is flag 1. The store is written only in the success callback. On
 * failure the check mark is reset from the store, so the list drops the refused choice.
 */
package com.valleren.zq.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.valleren.core.settings.ChatHistoryClearer;
import com.valleren.core.widget.activity.AbsBaseFragmentActivity;
import com.valleren.core.widget.session.BaseApplication;
import com.valleren.plugin.im.ImOptionLists;
import com.valleren.plugin.im.RoomApi;
import com.valleren.core.settings.SettingKeys;

import org.json.JSONObject;

/**
 * How friend requests from members of one group (roomId) are handled for the user: allow,
 * refuse or add automatically (flags 1 to 3). The choice is sent to the server and, once
 * accepted, stored under KEY_GROUP_MY_FRIEND_FLAG like the group settings page reads it.
 */
public class GroupAutoAddFriendSettingAct extends AbsBaseFragmentActivity {

    private long roomId;
    private ChatHistoryClearer settingStore;
    private ListView listView;

    @Override
    protected void initParams(Bundle bundle) {
        // A missing extra gives roomId 0.
        roomId = getIntent().getLongExtra("roomId", 0);
        // Settings store for the logged-in account id, shared with the callbacks below.
        settingStore = ChatHistoryClearer.getInstance(this, BaseApplication.getInstance().getAccountId());
    }

    @Override
    protected int getLayoutId() {
        // Returns 0; the views are built in code in onAfterCreate and set with setContentView.
        return 0;
    }

    @Override
    protected void initViews(View root) {
    }

    @Override
    protected void onAfterCreate(boolean isInited) {
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TitleTopbar.addBack(this, layout, "加好友设置");

        listView = new ListView(this);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice,
                ImOptionLists.friendAddModeNames));
        final String key = SettingKeys.buildKey(roomId, "KEY_GROUP_MY_FRIEND_FLAG");
        // Defaults to flag 1 when nothing is stored, which checks the first row.
        final int current = settingStore.get(key, Integer.class, 1);
        // Flag to row: flag 3 checks row 2.
        listView.setItemChecked(current - 1, true);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Row to flag: tapping row 1 sends flag 2.
                final int flag = position + 1;
                showWaiting();
                RoomApi.changeMyFriendFlag(roomId, flag, new RoomApi.ResponseCallback() {
                    @Override
                    public void onSuccess(Object tag, JSONObject data) {
                        dismissLoadingDialogIfShown();
                        // Saved only after the server accepts, so a failed request leaves the
                        // stored flag as it was.
                        settingStore.save(activity, SettingKeys.buildGroupKey(roomId, "KEY_GROUP_MY_FRIEND_FLAG"), flag);
                    }

                    @Override
                    public void onFailure(Object tag, String msg) {
                        dismissLoadingDialogIfShown();
                        showToast(msg);
                        // The single-choice list has already moved its check to the tapped row;
                        // reading the store again puts the check back on the row of the last
                        // stored flag.
                        int stored = settingStore.get(key, Integer.class, 1);
                        listView.setItemChecked(stored - 1, true);
                    }
                });
            }
        });
        // Height 0 with weight 1 lets the list fill the space below the title bar.
        layout.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(layout);
    }
}
