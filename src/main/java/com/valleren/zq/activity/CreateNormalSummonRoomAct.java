/*
 * Builds a screen for creating a summon room. Three seek bars pick the number of people, an age
 * range and a capacity, each mapped through an option list that initOptions builds. One setting
 * bar picks the sex mode. Another opens a home picker, and its result comes back through
 * onActivityResult. The sex mode in sexType, numbered 1 to 4, sets the people bar's mode and
 * pointer colors, and in mode 3 it also sets a male/female split. The topbar's left section runs
 * createRoom, which turns each slice index back into its option value and posts the result to
 * SummonApi.addSummon. On success it stores the room in LiveImStore, opens SummoningAct and closes
 * this screen.
 */
package com.valleren.zq.activity;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.valleren.core.location.LocationHelper;
import com.valleren.core.log.LogToast;
import com.valleren.core.widget.activity.AbsBaseFragmentActivity;
import com.valleren.core.widget.session.BaseApplication;
import com.valleren.core.widget.view.CusSettingBar;
import com.valleren.core.widget.view.ListDialog;
import com.valleren.core.widget.view.Topbar;
import com.valleren.plugin.im.RoomApi;
import com.valleren.plugin.location.SummonApi;
import com.valleren.plugin.model.SummonRoom;
import com.valleren.zq.R;
import com.valleren.zq.api.ActivityNavigator;
import com.valleren.zq.model.VirtualHomeInfo;
import com.valleren.zq.presenter.SummonRoomPresenter;
import com.valleren.zq.util.LiveImStore;
import com.valleren.zq.view.CusSeekBarSelectionView;

import java.util.ArrayList;

import org.json.JSONObject;

public class CreateNormalSummonRoomAct extends AbsBaseFragmentActivity {

    private Topbar topbar;
    private CusSeekBarSelectionView seekBarPersonNum;
    private CusSeekBarSelectionView seekBarAge;
    private CusSeekBarSelectionView seekBarCapacity;
    private CusSettingBar virtualHomeBar;
    private CusSettingBar sexBar;
    /**
     * Sex mode from 1 to 4, where sexLabels[sexType - 1] is its label. The default 4 is replaced
     * in initViews by 1 or 2, based on the user's gender, before anything reads it.
     */
    private int sexType = 4;
    /**
     * Stays 0 until a home comes back for request 1050. It is sent to addSummon as it stands.
     */
    private long virtualHomeId = 0;
    private EditText topicEdit;
    /**
     * Each list maps a seek bar slice position to the value sent to the server, with labels in the
     * same order as the values.
     */
    private OptionList personNumOptions, ageOptions, capacityOptions;

    private class OptionList {
        private class Option {
            /**
             * Set to the item's position in items at the moment it is added.
             */
            int index;
            int value;
            String label;
        }

        ArrayList<Option> items = new ArrayList<>();

        /**
         * The index is a slice position from a seek bar. A position outside the list throws
         * IndexOutOfBoundsException.
         */
        int getValue(int index) {
            return items.get(index).value;
        }

        /**
         * Appends at the end and returns this, so calls can be chained. Duplicate values are kept.
         */
        OptionList add(int value, String label) {
            Option item = new Option();
            item.index = items.size();
            item.value = value;
            item.label = label;
            items.add(item);
            return this;
        }

        /**
         * Labels follow insertion order, so the label shown at slice i belongs to getValue(i).
         */
        String[] getLabels() {
            String[] labels = new String[items.size()];
            for (int i = 0; i < labels.length; i++) {
                labels[i] = items.get(i).label;
            }
            return labels;
        }
    }

    private void initTopbar() {
        topbar = (Topbar) findViewById(R.id.topbar);
        topbar.setTitle("");
        topbar.setSectionsVisible(true, false, true);
        topbar.setTexts("", "", "");
        // The left section creates the room, the right section closes the screen, and the second
        // right section does nothing.
        topbar.setmListener(new Topbar.OnTopbarClickListener() {

            @Override
            public void onRightClick(View v) {
                finish();
            }

            @Override
            public void onRight2Click(View v) {
            }

            @Override
            public void onLeftClick(View v) {
                createRoom();
            }
        });
    }

    /**
     * Modes 1, 2 and 4 use seek bar mode 1 with one color on both pointers. Mode 3 switches to
     * mode 2 with two colors, and this also makes the data text listener in initViews show the
     * split. Any other value leaves the bar unchanged.
     */
    private void updateSeekBarColors() {
        if (sexType == 1) {
            seekBarPersonNum.setSeekBarMode(1);
            int color = 0xFF0090FF;
            seekBarPersonNum.setPointers(color, color);
        } else if (sexType == 2) {
            seekBarPersonNum.setSeekBarMode(1);
            int color = 0xFFFF3200;
            seekBarPersonNum.setPointers(color, color);
        } else if (sexType == 3) {
            seekBarPersonNum.setSeekBarMode(2);
            int color1 = 0xFF0090FF;
            int color2 = 0xFFFF3200;
            seekBarPersonNum.setPointers(color1, color2);
        } else if (sexType == 4) {
            seekBarPersonNum.setSeekBarMode(1);
            int color = 0xFF0AC5D2;
            seekBarPersonNum.setPointers(color, color);
        }
    }

    private void openVirtualHomeSelect() {
        Intent intent = new Intent(context, MyHomelandAct.class);
        intent.putExtra("KEY_RETURN_VIRTUAL_HOME_INFO", true);
        // Request code 1050 must match the check in onActivityResult, or the picked home is
        // ignored.
        ActivityNavigator.startActivityForResult(context, intent, 1050);
    }

    /**
     * Four entries, one for each sex mode, indexed by sexType - 1.
     */
    private final String[] sexLabels = new String[]{"", "", "", ""};

    private void showSexDialog() {
        ListDialog listDialog = new ListDialog(context, sexLabels);
        listDialog.setOnItemClickListener(new ListDialog.ItemClickListener() {

            @Override
            public void onItemClick(BaseAdapter parent, int position) {
                sexBar.setTailText(sexLabels[position]);
                // List positions 0 to 3 become modes 1 to 4, and then the bar colors are updated
                // to match.
                sexType = position + 1;
                updateSeekBarColors();
            }
        });
        listDialog.show();
    }

    private void createRoom() {
        // With an empty topic the screen shows a toast and sends no request.
        if (TextUtils.isEmpty(topicEdit.getText().toString())) {
            LogToast.showToast(context, "");
        } else {
            showWaiting();
            // Uses the first pointer's slice, so slice 0 gives 3 people.
            int personNum = personNumOptions.getValue(seekBarPersonNum.getPreSliceInt());
            int maleNum = 0, femaleNum = 0;
            // Only mode 3 sends a split, and it always splits a fixed total of 15, not personNum.
            // For example, a pointer at 40 percent gives 0.4 * 15 = 6 males and 15 - 6 = 9
            // females. Other modes send 0 and 0.
            if (sexType == 3) {
                int allPercent = 100;
                int total = 15;
                maleNum = (int) ((float) seekBarPersonNum.getPrePointerPercentInt() / allPercent * total);
                femaleNum = total - maleNum;
            }
            int capacity = capacityOptions.getValue(seekBarCapacity.getPreSliceInt());
            // The two pointers of the age bar give the minimum and maximum. The last slice sends
            // 200 under the label "50+".
            int ageMin = ageOptions.getValue(seekBarAge.getPreSliceInt());
            int ageMax = ageOptions.getValue(seekBarAge.getAfterSliceInt());

            // Latitude and longitude are read from LocationHelper at the moment of the call.
            SummonApi.addSummon(topicEdit.getText().toString(), virtualHomeId, 1, LocationHelper.getLatitude(context), LocationHelper.getLongitude(context), sexType,
                    personNum, maleNum, femaleNum, capacity, ageMin, ageMax, new RoomApi.ResponseCallback() {

                        @Override
                        public void onSuccess(Object tag, JSONObject result) {
                            SummonRoom room = new SummonRoom(result.optJSONObject("summon"));
                            // The new room is stored before the list-update notification is sent.
                            LiveImStore.getInstance().setSummonRoom(room);

                            dismissLoadingDialog();
                            LiveImStore.getInstance().notifySummonRoomListUpdate();

                            // optInt returns 0 when "invite_person" is missing.
                            int curNum = result.optInt("invite_person");
                            Intent intent = new Intent(context, SummoningAct.class);
                            intent.putExtra("KEY_CUR_NUM", curNum);
                            ActivityNavigator.startActivity(context, intent);
                            SummonRoomPresenter.loadSummonRoom(context, room);
                            // Finishing after SummoningAct starts takes this screen off the back
                            // stack.
                            finish();
                        }

                        @Override
                        public void onFailure(Object tag, String reason) {
                            // The screen stays open on failure, so the user can send again.
                            dismissLoadingDialog();
                            LogToast.showToast(context, reason);
                        }
                    });
        }
    }

    /**
     * Builds people 3 to 15 (13 options, upper bound excluded), ages 12 to 50 (12 + 38 = 50, so 39
     * options) plus 200, and capacity 1 to 100 plus 100000, for 101 options.
     */
    private void initOptions() {
        personNumOptions = new OptionList();
        int fistPersonNum = 3;
        int lastPersonNum = 16;
        for (int i = fistPersonNum; i < lastPersonNum; i++) {
            personNumOptions.add(i, i + "");
        }
        ageOptions = new OptionList();
        int firstAge = 12;
        for (int i = 0; i < 39; i++) {
            int value = firstAge + i;
            ageOptions.add(value, value + "");
        }
        ageOptions.add(200, "50+");
        capacityOptions = new OptionList();
        int firstCapacity = 1;
        int lastCapacity = 100;
        for (int i = firstCapacity; i < lastCapacity + 1; i++) {
            capacityOptions.add(i, i + "");
        }
        capacityOptions.add(100000, "");
    }

    @Override
    protected void initViews(View view) {

        seekBarPersonNum = (CusSeekBarSelectionView) findViewById(R.id.seekBar_1);
        seekBarAge = (CusSeekBarSelectionView) findViewById(R.id.seekBar_2);
        seekBarCapacity = (CusSeekBarSelectionView) findViewById(R.id.seekBar_3);
        // Must run before setTitleAndItems, which reads the labels.
        initOptions();
        seekBarPersonNum.setTitleAndItems("", personNumOptions.getLabels());
        seekBarPersonNum.setSeekBarMode(1);
        seekBarPersonNum.setOnDealDataTextListener(new CusSeekBarSelectionView.DealDataTextListener() {
            @Override
            public boolean dealDataText(int percent, int second, TextView dataTextView) {
                boolean handled = false;
                if (seekBarPersonNum.getSeekBarMode() == 2) {
                    handled = true;
                    int all = 15;
                    int maleNum = (int) ((float) percent / 100 * all);
                    int femaleNum = all - maleNum;
                    dataTextView.setText(String.format("", maleNum, femaleNum));
                }
                return handled;
            }
        });
        // Gender 1 gives mode 2 and any other value gives mode 1. This must be set before sexBar
        // looks up its label below.
        if (BaseApplication.getInstance().getCloudContact().getGender() == 1) {
            sexType = 2;
        } else {
            sexType = 1;
        }
        updateSeekBarColors();
        seekBarAge.setTitleAndItems("", ageOptions.getLabels());
        seekBarCapacity.setTitleAndItems("", capacityOptions.getLabels());
        seekBarCapacity.setSeekBarMode(1);
        virtualHomeBar = (CusSettingBar) findViewById(R.id.virtual_home);
        virtualHomeBar.setTailText("");
        virtualHomeBar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openVirtualHomeSelect();
            }
        });
        sexBar = (CusSettingBar) findViewById(R.id.sex);
        sexBar.setTailText(sexLabels[sexType - 1]);
        sexBar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showSexDialog();
            }
        });
        topicEdit = (EditText) findViewById(R.id.et_topic);
        // Runs last, after topicEdit is found, because createRoom reads it.
        initTopbar();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_create_summon_room;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK answer to request 1050 is used. A cancelled pick keeps the earlier home
        // and label.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1050) {
                VirtualHomeInfo info = (VirtualHomeInfo) data.getSerializableExtra("KEY_VIRTUAL_HOME_INFO");
                virtualHomeId = info.getId();
                virtualHomeBar.setTailText(info.getName());
            }
        }
    }


}
