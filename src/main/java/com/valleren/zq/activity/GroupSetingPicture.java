/*
 * Offers the three quality labels in a single-choice list, checks the one equal to the stored
 * value, and on a tap stores the tapped label, posts an event and closes. The labels themselves
 * are the stored values, so QUALITIES must keep the spellings the store already holds.
 */
package com.valleren.zq.activity;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.valleren.core.config.MessageSettings;
import com.valleren.core.widget.activity.AbsBaseFragmentActivity;

/**
 * Picks the quality pictures are sent in. The choice is stored as its label in MessageSettings
 * and announced with com.valleren.action.update.setting.picture, so the settings page shows it.
 */
public class GroupSetingPicture extends AbsBaseFragmentActivity {

    /**
     * Array index equals list position, both when checking the current row and when storing a tap.
     */
    private static final String[] QUALITIES = {"自动", "高清", "普通"};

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
        TitleTopbar.addBack(this, layout, "图片质量");

        final ListView listView = new ListView(this);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice, QUALITIES));
        String current = MessageSettings.getPublicPicture(activity);
        // A stored value that matches no label leaves every row unchecked.
        for (int i = 0; i < QUALITIES.length; i++) {
            if (QUALITIES[i].equals(current)) {
                listView.setItemChecked(i, true);
            }
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Stored before the event is posted, so a listener that reads the setting gets the
                // new label.
                MessageSettings.setPublicPicture(activity, QUALITIES[position]);
                eventBus.post(new Intent("com.valleren.action.update.setting.picture"));
                // Closing right away makes a single tap the whole interaction.
                finish();
            }
        });
        layout.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(layout);
    }
}
