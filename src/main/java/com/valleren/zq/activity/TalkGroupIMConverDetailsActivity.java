/*
 * Shows the chat for one group conversation, building on GroupIMConverDetailsActivity and
 * replacing its top bar with a HomeInfoTopBar that shows the group's info. initChatTarget loads
 * the group info asynchronously; once loaded, it records whether the current account is a member
 * and pushes the info into the header. Every message passed to dispatchMessage or
 * sendPluginMessage first goes through openGroupCard, which sets status -4 when the account is not
 * in the group. A group card can be shared: an event starts MyHomelandAct for result with code
 * 1050, and sendHomeCard turns the returned info into a type-14 message. Bus events also toggle
 * sender names, close the page and refresh the header.
 */
package com.valleren.zq.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.ViewGroup;

import com.valleren.core.log.LogToast;
import com.valleren.core.widget.session.BaseApplication;
import com.valleren.plugin.im.IM;
import com.valleren.util.JsonUtils;
import com.valleren.util.SystemSettingsJumper;
import com.valleren.zq.api.ActivityNavigator;
import com.valleren.zq.controller.VirtualHomeManager;
import com.valleren.zq.model.VirtualHomeInfo;
import com.valleren.zq.view.GroupAtPersonMessageBar;
import com.valleren.zq.view.HomeInfoTopBar;

import org.json.JSONObject;

/**
 * 聊天内容
 */
public class TalkGroupIMConverDetailsActivity extends GroupIMConverDetailsActivity {
    /**
     * Starts false, so openGroupCard marks messages until the load callback reports membership; a
     * kick event for this group sets it back to false.
     */
    private boolean inHome = false;
    private VirtualHomeInfo homeInfo;

    private HomeInfoTopBar homeHeader;

    @Override
    protected void registerSession() {
        super.registerSession();
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);
        bottomBar.initInputPanel();
        bottomBar.initExtraPanel();
    }

    @Override
    protected void initChatTarget() {
        // imGroupId serves as the group id for the lookup; on failure a toast is shown and the
        // screen closes.
        VirtualHomeManager.getInstance(accountId).getInfo(imGroupId, new VirtualHomeManager.VirtualHomeCallback() {
            @Override
            public void onLoaded(VirtualHomeInfo homeInfo) {
                TalkGroupIMConverDetailsActivity.this.homeInfo = homeInfo;
                inHome = homeInfo.isInThisHome();
                // Both updateTitle and onPreload check homeHeader for null, so they are safe to
                // call before initGroupViews has built the header.
                updateTitle();
                onPreload();
            }

            @Override
            public void onFailure() {
                LogToast.showToast("获取圈子信息失败");
                finish();
            }
        });
    }

    @Override
    protected void showKickedDialog() {
        // do nothing
    }

    @Override
    protected void initGroupViews(Bundle savedInstanceState) {
        atPersonMessageBar = (GroupAtPersonMessageBar) findViewById(com.valleren.zq.R.id.at_person_message_bar);
        atPersonMessageBar.setOnClickMessageBarListener(this);
        // 重新加上群header
        homeHeader = new HomeInfoTopBar(context, homeInfo);
        ViewGroup parent = (ViewGroup) findViewById(com.valleren.zq.R.id.topbar).getParent();
        // Every child of the top bar's parent is removed, not just the top bar, before the header
        // is added as its only child.
        parent.removeAllViews();
        parent.addView(homeHeader);
    }

    /**
     * Shows the header's information area only while the account belongs to the group.
     */
    private void onPreload() {
        if (homeHeader != null) {
            homeHeader.setInformationVisible(inHome);
        }
    }

    @Override
    public void onTopbarSettingsClick() {
        Intent intent = new Intent();
        intent.setClass(context, TalkGroupIMSettingAct.class);
        intent.putExtra("ARG_ROOM_ID", imGroupId);
        SystemSettingsJumper.startActivityWithContext(context, intent);
    }

    @Override
    protected void addExtraMenuItems(ContextMenu menu, IM im) {
    }

    @Override
    public void setupAdapter() {
        super.setupAdapter();
        adapter.getDataSource().setShowSenderName(true);
    }

    @Override
    public boolean handleAvatarClick(final IM im) {
        ActivityNavigator.startPersonInfo(context, im.getFromAccount());
        return true;
    }

    @Override
    protected int getRoomType() {
        return 0;
    }

    @Override
    protected void onBindMessage(IM im) {
        // 跳转圈子
        long homeId = JsonUtils.getJsonValueFromString(im.getExtJson(), "home_id", Long.class);
        ActivityNavigator.openVillageHome(context, homeId);
    }

    private void openGroupCard(IM im) {
        // Status -4 is set only for non-members; messages from members keep their status.
        if (!inHome) {
            im.setStatus(-4);
        }
    }

    @Override
    protected void dispatchMessage(IM im) {
        openGroupCard(im);
        super.dispatchMessage(im);
    }

    @Override
    protected void sendPluginMessage(IM im) {
        openGroupCard(im);
        super.sendPluginMessage(im);
    }

    @Override
    public void updateTitle() {
        if (homeHeader != null) {
            homeHeader.setHomeInfo(homeInfo);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1050 matches the request code used when the card picker is launched from
        // onEventMainThread. The result data is read without a null check, so a RESULT_OK result
        // is expected to carry the KEY_VIRTUAL_HOME_INFO extra.
        if (Activity.RESULT_OK == resultCode && requestCode == 1050) {
            VirtualHomeInfo homeInfo = (VirtualHomeInfo) data.getSerializableExtra("KEY_VIRTUAL_HOME_INFO");
            sendHomeCard(homeInfo);
        }
    }

    private void sendHomeCard(VirtualHomeInfo homeInfo) {
        // The card is inserted locally first so the returned groupId can be attached, then
        // dispatched, which passes it through openGroupCard.
        increaseCursorCount(1);
        final IM im = new IM();
        im.setSendToNet(true);

        im.setAccountId(accountId);
        im.setFromAccount(accountId);
        im.setFromAccountName(BaseApplication.getInstance().getAccountName());

        im.setRoomType(getRoomType());
        im.setImGroupId(getTargetId());

        // 名片类型
        im.setFileType(14);

        // ext json
        JSONObject extJson = new JSONObject();
        // An exception from put is only printed, so the message is still sent with whichever keys
        // were added.
        try {
            extJson.put("home_name", homeInfo.getName());
            extJson.put("home_logo", homeInfo.getLogo());
            extJson.put("home_id", homeInfo.getId());
        } catch (Exception e) {
            e.printStackTrace();
        }
        im.setExtJson(extJson.toString());
        im.setSendExtJson(true);
        // The message text is the group id as a string, e.g. id 42 becomes "42".
        im.setMsg(homeInfo.getId() + "");
        im.setStatus(0);
        groupId = insertMessage(im);
        im.setGroupId(groupId);
        dispatchMessage(im);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onEventMainThread(Intent intent) {
        super.onEventMainThread(intent);
        if (intent != null) {
            String action = intent.getAction();
            if ("com.valleren.lx.help.group.ACTION_UPDATE_SHOW_NAME".equals(action)) {
                // showName defaults to false when the extra is missing.
                boolean showName = intent.getBooleanExtra("showName", false);
                adapter.getDataSource().setShowSenderName(showName);
                adapter.notifyDataSetChanged();
            }

            if ("com.valleren.calendar.ACTION_SELECT_VIRTUAL_HOME_CARD".equals(action)) {
                Intent homeIntent = new Intent(context, MyHomelandAct.class);
                homeIntent.putExtra("KEY_RETURN_VIRTUAL_HOME_INFO", true);
                ActivityNavigator.startIntentForResult(context, homeIntent, 1050);
            }

            if ("com.valleren.ACTION_KICK_FROM_QUAN_ZI".equals(action)) {
                long roomId = intent.getLongExtra("roomId", 0);
                // Only a kick from this group hides the header info; a kick event that arrives
                // before homeInfo has loaded is ignored.
                if (homeInfo != null && roomId == homeInfo.getId()) {
                    inHome = false;
                    onPreload();
                }
            }
            if ("HallIMListController_INTENT_FINISH_ALL_PAGE".equals(action)) {
                // 关闭当前页面
                finish();
            }
            if ("com.valleren.help.action.update.group.info".equals(action)) {
                long roomId = intent.getLongExtra("roomId", 0);
                // Same roomId rule as the member list: 0 refreshes for any group, and otherwise
                // the id must match this group.
                if (roomId == 0 || (homeInfo != null && roomId == homeInfo.getId())) {
                    if (homeHeader != null) {
                        homeHeader.setHomeInfo(homeInfo);
                    }
                }
            }
        }
    }

}
