/*
 * Shows three fixed entries and opens the matching screen for the event passed in. Each opened
 * screen gets the event id; the member list also gets the creator id and the personTitle list
 * forwarded from this screen's own intent. Without an event the title falls back to a default and
 * taps do nothing.
 */
package com.valleren.zq.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.valleren.core.widget.activity.AbsBaseFragmentActivity;
import com.valleren.zq.model.Event;

/**
 * Management entry of an event its creator opened from "my events": the member list, sign-in by
 * scanning and the proofs of the event.
 */
public class ManageEventAct extends AbsBaseFragmentActivity {

    /**
     * Row order picks the target: 0 members, 1 sign-in, 2 proofs.
     */
    private static final String[] ITEMS = {"报名成员", "扫码签到", "活动凭证"};

    private Event event;
    private long creatorAid;

    @Override
    protected void initParams(Bundle bundle) {
        event = (Event) getIntent().getSerializableExtra("event");
        // 0 when the extra is missing.
        creatorAid = getIntent().getLongExtra("creatorAid", 0);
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
        TitleTopbar.addBack(this, layout, event != null ? event.getTitle() : "活动管理");

        ListView listView = new ListView(this);
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, ITEMS));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Stops the tap before event.getId() below would run on null.
                if (event == null) {
                    return;
                }
                Intent intent;
                switch (position) {
                    case 0:
                        intent = new Intent(activity, EventMemberAct.class);
                        intent.putExtra("creatorAid", creatorAid);
                        // Forwarded unchanged; null if this screen was opened without it.
                        intent.putExtra("personTitle", getIntent().getStringArrayListExtra("personTitle"));
                        break;
                    case 1:
                        intent = new Intent(activity, EventSignAct.class);
                        break;
                    // Covers position 2, the last row.
                    default:
                        intent = new Intent(activity, EventProofAct.class);
                        break;
                }
                intent.putExtra("eventId", event.getId());
                startActivity(intent);
            }
        });
        layout.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(layout);
    }
}
