/*
 * Shows and edits a home's topic settings. initParams reads KEY_HOME_ID, initViews wires the
 * setting bars, then loadSettings sends two requests: one fills the lock-time label and keeps the
 * hot-chat time JSON, the other shows the admin count. Tapping the hot-chat time bar passes that
 * saved JSON to the next screen, so before the first request succeeds it passes null. Choosing a
 * lock time sends the new value and updates the label only after the server accepts it.
 */
package com.valleren.zq.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.BaseAdapter;

import com.valleren.core.widget.activity.AbsBaseFragmentActivity;
import com.valleren.core.widget.view.CusSettingBar;
import com.valleren.core.widget.view.ListDialog;
import com.valleren.core.widget.view.Topbar;
import com.valleren.plugin.im.RoomApi;
import com.valleren.util.JsonUtils;
import com.valleren.zq.R;
import com.valleren.zq.api.ActivityNavigator;
import com.valleren.zq.api.GroupApi;

import org.json.JSONObject;

public class TopicSettingAct extends AbsBaseFragmentActivity {

    public static final String[] TIME_OPTIONS = new String[]{"02:00", "01:00", "00:30"};

    private CusSettingBar hotChatTimeBar;
    private CusSettingBar hotChatLockTimeBar;
    private CusSettingBar redPackValueBar;
    private CusSettingBar currentManagerCountBar;

    private long homeId;

    /**
     * Raw JSON of the "time" object from the settings request; null until that request succeeds.
     */
    private String hotChatTimeJson;
    /**
     * Indexed by the server's timebefore value minus one: 1 is two hours before, 2 one hour, 3
     * thirty minutes.
     */
    private String[] lockTimeLabels = new String[]{"热聊时段2小时前", "热聊时段1小时前", "热聊时段30分钟前"};
    private Topbar topbar;

    @Override
    protected boolean hasLoadingView() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_topic_setting;
    }


    @Override
    protected void initParams(Bundle bundle) {
        super.initParams(bundle);
        // Requires a non-null bundle; a missing key yields homeId 0.
        homeId = bundle.getLong("KEY_HOME_ID");
    }

    @Override
    protected void initViews(View rootView) {

        initTopbar(); //顶部工具条

        hotChatTimeBar = (CusSettingBar) findView(R.id.set_hot_chat_time);
        hotChatLockTimeBar = (CusSettingBar) findView(R.id.set_hot_chat_lock_time);
        redPackValueBar = (CusSettingBar) findView(R.id.set_red_pack_value);
        currentManagerCountBar = (CusSettingBar) findView(R.id.current_manager_count);

        hotChatTimeBar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ActivityNavigator.startSetHotChatTime(context, homeId, hotChatTimeJson);
            }
        });

        hotChatLockTimeBar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                final ListDialog dlg = new ListDialog(context, lockTimeLabels);
                dlg.setItemClickListener(new ListDialog.ItemClickListener() {
                    @Override
                    public void onItemClick(BaseAdapter adapter, int position) {
                        // List position 0 to 2 becomes value 1 to 3; tapping the third row sends 3
                        // and, on success, shows lockTimeLabels[2].
                        final int value = position + 1;
                        // Only onSuccess is overridden; failure is left to ErrorToastCallback, and
                        // the label keeps its old text.
                        GroupApi.setTopicTimeBefore(homeId, value, new RoomApi.ErrorToastCallback() {

                            @Override
                            public void onSuccess(Object tag, JSONObject json) {
                                hotChatLockTimeBar.setTitleText(lockTimeLabels[value - 1]);
                            }
                        });
                    }
                });
                dlg.show();

            }
        });

        // hideLoadingView comes before loadSettings, and each settings callback later calls
        // showLoadingView.
        hideLoadingView();
        loadSettings();
    }

    private void initTopbar() {
        topbar = (Topbar) findView(R.id.topbar);//初始化topbar
        topbar.setTitleFlags("设置", true, false, false);
        // Only the right click does anything here; it closes the screen without setting a result.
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

            }
        });
    }

    private void loadSettings() {

        GroupApi.getTopicHomeSetting(homeId, new RoomApi.ResponseCallback() {

            @Override
            public void onSuccess(Object tag, JSONObject json) {
                // timebefore must be 1 to 3 to index lockTimeLabels.
                int timebefore = JsonUtils.getTypedJsonValue(json, "timebefore", Integer.class);
                hotChatLockTimeBar.setTitleText(lockTimeLabels[timebefore - 1]);
                JSONObject defJson = JsonUtils.getTypedJsonValue(json, "time", JSONObject.class);
                // Kept as a string so it can be handed to the hot-chat time screen.
                hotChatTimeJson = defJson.toString();
                showLoadingView();
            }

            @Override
            public void onFailure(Object tag, String reason) {
                showLoadingView();
            }
        });

        // Sent without waiting for the settings request; on failure the admin count bar keeps
        // whatever text it had.
        GroupApi.getHomeDetail(homeId, new RoomApi.ResponseCallback() {

            @Override
            public void onSuccess(Object tag, JSONObject json) {
                // optInt yields 0 when adminNum is absent, so the bar then reads zero admins.
                int adminNum = json.optInt("adminNum");
                currentManagerCountBar.setTitleText("当前有" + adminNum + "位管理员");
            }

            @Override
            public void onFailure(Object tag, String reason) {

            }
        });
    }

}
