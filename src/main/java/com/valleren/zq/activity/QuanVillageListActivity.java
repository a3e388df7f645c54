package com.valleren.zq.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.valleren.core.widget.activity.AbsBaseFragmentActivity;
import com.valleren.plugin.im.RoomApi;
import com.valleren.zq.api.GroupApi;
import com.valleren.zq.model.VirtualHomeInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Picks the other homes of the user that a new post is also published to. The home the post is
 * written in (id) is left out. "完成" returns the picked homes as list.
 */
public class QuanVillageListActivity extends AbsBaseFragmentActivity {

    private long homeId;
    private final ArrayList<VirtualHomeInfo> homes = new ArrayList<VirtualHomeInfo>();
    private final ArrayList<String> names = new ArrayList<String>();
    private ArrayAdapter<String> adapter;
    private ListView listView;

    @Override
    protected void initParams(Bundle bundle) {
        homeId = getIntent().getLongExtra("id", 0);
    }

    @Override
    protected int getLayoutId() {
        return 0;
    }

    @Override
    protected void initViews(View root) {
    }

    @Override
    protected void onAfterCreate(boolean isInited) {
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TitleTopbar.add(this, layout, "同步到", "完成", new Runnable() {
            @Override
            public void run() {
                ArrayList<VirtualHomeInfo> picked = new ArrayList<VirtualHomeInfo>();
                for (int i = 0; i < homes.size(); i++) {
                    if (listView.isItemChecked(i)) {
                        picked.add(homes.get(i));
                    }
                }
                Intent intent = new Intent();
                intent.putExtra("list", picked);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });

        listView = new ListView(this);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, names);
        listView.setAdapter(adapter);
        layout.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(layout);
        loadHomes();
    }

    private void loadHomes() {
        showWaiting();
        GroupApi.getMyHomeList(0, new RoomApi.ResponseCallback() {
            @Override
            public void onSuccess(Object tag, JSONObject data) {
                dismissLoadingDialogIfShown();
                homes.clear();
                names.clear();
                JSONArray list = data.optJSONArray("list");
                for (int i = 0; list != null && i < list.length(); i++) {
                    VirtualHomeInfo home = new VirtualHomeInfo(list.optJSONObject(i));
                    if (home.getId() != homeId) {
                        homes.add(home);
                        names.add(home.getName());
                    }
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(Object tag, String msg) {
                dismissLoadingDialogIfShown();
                showToast(msg);
            }
        });
    }
}
