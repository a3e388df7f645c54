/*
 * Builds the settings screen for a one-to-one chat with targetAccountId. Each row is stored in a
 * ViewHolder under an integer key (7 mute, 9 pin, 15 search, 16 clear, 17 report, 18 block, 25 and
 * 26 hidden when history exists), and every other method finds rows by those keys. Mute state
 * lives in a comma-joined string in sessionStore, pin state in the type column of this peer's
 * conversation rows, and block state on the server through GroupApi. The load methods copy each
 * store into its switch, and onCheckBoxStateChanged writes changes back. initParams must run
 * before initViews, since initViews reads hasHistory.
 */
package com.valleren.zq.activity;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.valleren.core.controller.ContactController;
import com.valleren.core.controller.ViewHolder;
import com.valleren.core.log.LogToast;
import com.valleren.core.model.CloudContact;
import com.valleren.core.settings.ChatHistoryClearer;
import com.valleren.core.settings.SettingKeys;
import com.valleren.core.widget.activity.AbsBaseFragmentActivity;
import com.valleren.core.widget.session.BaseApplication;
import com.valleren.core.widget.view.CusSettingBar;
import com.valleren.core.widget.view.DialogBuilder;
import com.valleren.core.widget.view.ListDialog;
import com.valleren.core.widget.view.Topbar;
import com.valleren.core.widget.view.image.CircularImage;
import com.valleren.plugin.im.ConversationUris;
import com.valleren.plugin.im.ImMessageManager;
import com.valleren.plugin.im.RoomApi;
import com.valleren.util.ImageLoader;
import com.valleren.util.ImageUrls;
import com.valleren.util.StringUtil;
import com.valleren.zq.R;
import com.valleren.zq.api.ActivityNavigator;
import com.valleren.zq.api.GroupApi;
import com.valleren.zq.application.GroupApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

public class SingleIMSettingAct extends AbsBaseFragmentActivity implements
        View.OnClickListener, CusSettingBar.CheckBoxStateListener {

    protected long accountId;
    protected long targetAccountId;
    protected InputMethodManager inputMethodManager;
    private ViewHolder settingFrames;

    /**
     * Per-account key/value store; this screen reads and writes it only for the mute list.
     */
    private ChatHistoryClearer sessionStore;

    private View detailsFrame;

    /**
     * True when the conversation provider holds at least one mtype 1 row for this peer. It is set
     * in initParams and read once in initViews.
     */
    private boolean hasHistory = false;

    /**
     * Requests the peer's profile. On success it shows the details frame with avatar, name and
     * signature, and sets the block switch from blackFlag (any non-zero value means blocked). It
     * also makes the frame open the peer's profile. The callback uses detailsFrame and
     * settingFrames, which initViews assigns, so it must not complete before initViews has run. A
     * failure only shows a toast.
     */
    private void loadPeerDetails() {
        // Zero is the default when the intent has no ARG_TOACCOUNT_ID extra; in that case the
        // screen finishes.
        if (this.targetAccountId == 0)
            finish();

        ContactController.requestMobilePersons(1, targetAccountId,
                new RoomApi.ResponseCallback() {

                    @Override
                    public void onSuccess(Object caller, JSONObject jo) {
                        detailsFrame.setVisibility(View.VISIBLE);

                        CircularImage logo = (CircularImage) findView(R.id.details_logo);
                        TextView nameText = (TextView) findView(R.id.details_name);
                        TextView desText = (TextView) findView(R.id.details_desc);

                        final CloudContact contact = CloudContact.toCloudContact(jo);
                        ImageLoader.getInstance().display(context, logo, ImageUrls.getMediumUrl(contact.getLogo()));
                        nameText.setText(contact.getName());
                        desText.setText(contact.getSignature());

                        boolean isInBlackList = contact.getBlackFlag() != 0;
                        if (isInBlackList) {
                            settingFrames.getViewAs(18,
                                    CusSettingBar.class).setCheckBoxState(true);
                        } else {
                            settingFrames.getViewAs(18,
                                    CusSettingBar.class).setCheckBoxState(false);
                        }

                        detailsFrame.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                ActivityNavigator.startPersonInfo(context,
                                        contact.getAccountId());
                            }
                        });
                    }

                    @Override
                    public void onFailure(Object caller, String reasons) {
                        LogToast.showToast(context, "信息获取失败");
                    }
                });
    }

    private void loadSwitchStates() {
        this.loadDisturbState();
        this.loadTopState();
    }

    /**
     * Reads the first conversation row for this account and peer with imgroupid 0. A type of 1
     * ticks the switch; any other value clears it. A null or empty cursor returns early and leaves
     * the switch as it was, and every opened cursor is closed.
     */
    private void loadTopState() {
        CusSettingBar frame = (CusSettingBar) settingFrames
                .getView(9);
        String roomIdSql = accountId + "";
        String targetIdSql = targetAccountId + "";
        String roomTypeSql = "0";
        String mySelection = "accountid =? and (rids =? ) and imgroupid =? ";
        String[] selectionArgs = {roomIdSql, targetIdSql, roomTypeSql};
        Cursor cursor = context.getContentResolver().query(
                ConversationUris.getConversationUri(context), null, mySelection,
                selectionArgs, null);
        if (cursor == null) {
            return;
        }
        if (cursor.getCount() == 0) {
            cursor.close();
            return;
        }
        cursor.moveToFirst();
        int isTop = cursor.getInt(cursor
                .getColumnIndexOrThrow("type"));
        if (isTop == 1) {
            frame.setCheckBoxState(true);
        } else {
            frame.setCheckBoxState(false);
        }
        cursor.close();
    }

    /**
     * The mute list is one comma-joined string of tags such as "SINGLE_CHAT_42". The box is
     * checked when this peer's tag is one of its entries.
     */
    private void loadDisturbState() {
        CusSettingBar frame = (CusSettingBar) settingFrames
                .getView(7);
        String disturbListKey = SettingKeys.getDisturbListKey();
        String currentDisturbString = sessionStore.getString(disturbListKey,
                "");
        String currentTag = "SINGLE_CHAT_" + targetAccountId;
        // Splitting an empty stored string yields one empty entry, which never equals the tag, so
        // an empty list leaves the switch unticked.
        if (Arrays.asList(currentDisturbString.split(",")).contains(currentTag)) {
            frame.setCheckBoxState(true);
        } else {
            frame.setCheckBoxState(false);
        }
    }

    private void initTopbar() {
        ViewHolder frames = this.settingFrames;
        Topbar topbar = (Topbar) findView(R.id.topbar);

        frames.putView(topbar, 1000);
        topbar.setTitleFlags("聊天详情", true, false, false);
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

    @Override
    protected void initParams(Bundle params) {
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        accountId = BaseApplication.getInstance().getAccountId();

        // 对方ID
        targetAccountId = getIntent().getLongExtra(
                "ARG_TOACCOUNT_ID", 0L);

        sessionStore = ChatHistoryClearer.getInstance(context, accountId);

        // Looks for this peer's conversation rows with mtype 1 and any imgroupid from 0 upward.
        // Only whether any row exists matters, and each non-null cursor is closed.
        String roomIdSql = accountId + "";
        String groupIdSql = "0";
        String messageSql = "1";
        String targetIdSql = targetAccountId + "";
        String mySelection = "accountid =? and (imgroupid >=? ) and mtype =?  and rids =? ";
        String[] selectionArgs = {roomIdSql, groupIdSql, messageSql,
                targetIdSql};
        Cursor cursor = context.getContentResolver().query(
                ConversationUris.getConversationUri(context), null, mySelection,
                selectionArgs, null);
        if (cursor == null) {
            hasHistory = false;
        } else if (cursor.getCount() == 0) {
            hasHistory = false;
            cursor.close();
        } else {
            hasHistory = true;
            cursor.close();
        }
        // Starts the profile request last, once targetAccountId and sessionStore are set.
        loadPeerDetails();
    }

    @Override
    protected void initViews(View content) {

        this.settingFrames = new ViewHolder();
        settingFrames.putView(findView(R.id.group_disturb_frame),
                7);
        settingFrames.putView(findView(R.id.group_send_top_frame),
                9);
        settingFrames.putView(findView(R.id.group_search_history_frame),
                15);
        settingFrames.putView(findView(R.id.group_clear_history_frame),
                16);
        settingFrames.putView(findView(R.id.group_report_frame),
                17);
        settingFrames.putView(findView(R.id.block_frame),
                18);
        settingFrames.putView(findView(R.id.frame_1),
                25);
        settingFrames.putView(findView(R.id.frame_2),
                26);

        // Rows 15 to 17 are plain click rows handled in onClick. Rows 7, 9 and 18 are switches
        // handled in onCheckBoxStateChanged.
        settingFrames.setClickListeners(this, 15,
                16, 17);
        settingFrames.getViewAs(7, CusSettingBar.class)
                .setCheckBoxStateChangeListener(this);
        settingFrames.getViewAs(9, CusSettingBar.class)
                .setCheckBoxStateChangeListener(this);
        settingFrames.getViewAs(18, CusSettingBar.class)
                .setCheckBoxStateChangeListener(this);

        // When a history already exists, rows 25 and 26 are removed from the layout.
        if (hasHistory) {
            settingFrames.getView(25).setVisibility(View.GONE);
            settingFrames.getView(26).setVisibility(View.GONE);
        }

        initTopbar();
        this.loadSwitchStates();
        // loadPeerDetails' success callback makes this frame visible and gives it its click
        // handler.
        detailsFrame = findView(R.id.details_frame);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onCheckBoxStateChanged(CusSettingBar parent,
                                       final CheckBox checkBox, final boolean checked) {
        if (parent == settingFrames.getView(7)) {
            // 通知消息设置
            String disturbListKey = SettingKeys.getDisturbListKey();
            String currentDisturbString = sessionStore.getString(disturbListKey,
                    "");
            String currentTag = "SINGLE_CHAT_" + targetAccountId;
            // Splitting "" gives [""], so without this seeding the list would end up as ["", tag].
            // With it, stored "" plus a tick for peer 42 gives ["SINGLE_CHAT_42"], and the add
            // step below then finds the tag already present.
            if (TextUtils.isEmpty(currentDisturbString) && checked) {
                // 原先为空，现在打开，添加当前id
                currentDisturbString = currentDisturbString + currentTag;
            }
            List<String> disturbs = Arrays.asList(currentDisturbString
                    .split(","));
            // Copies into an ArrayList because the list from Arrays.asList has a fixed size and
            // rejects add and remove.
            List<String> d = new ArrayList<String>(disturbs);
            // Removes on untick and adds on tick only when needed, so no second copy is ever
            // added. For example, stored "SINGLE_CHAT_7" plus a tick for peer 42 yields
            // SINGLE_CHAT_7 followed by SINGLE_CHAT_42.
            if (d.contains(currentTag) && !checked) {
                d.remove(currentTag);
            }
            if (!d.contains(currentTag) && checked) {
                d.add(currentTag);
            }
            currentDisturbString = StringUtil.joinWithComma(d);
            sessionStore.putString(context, disturbListKey,
                    currentDisturbString);
        } else if (parent == settingFrames.getView(9)) {
            // 消息置顶设置
            String roomIdSql = accountId + "";
            String targetIdSql = targetAccountId + "";
            String roomTypeSql = "0";
            String mySelection = "accountid =? and (rids =? ) and imgroupid =? ";
            String[] selectionArgs = {roomIdSql, targetIdSql, roomTypeSql};
            // Writes 1 or 0 into type on the same rows that loadTopState reads, so the switch
            // shows the stored state next time.
            ContentValues cv = new ContentValues();
            cv.put("type",
                    checked ? 1
                            : 0);
            context.getContentResolver().update(
                    ConversationUris.getConversationUri(context), cv,
                    mySelection, selectionArgs);
        } else if (parent == settingFrames.getView(18)) {
            final CusSettingBar checkFrame = (CusSettingBar) settingFrames
                    .getView(18);
            // Success keeps the new switch state. Failure shows the server's reason and sets the
            // switch back to !checked.
            RoomApi.ResponseCallback callback = new RoomApi.ResponseCallback() {
                @Override
                public void onSuccess(Object caller, JSONObject jo) {

                }

                @Override
                public void onFailure(Object caller, String reasons) {
                    LogToast.showToast(context, reasons);
                    checkFrame.setCheckBoxState(!checked);
                }
            };
            // A tick adds the peer to the block list and an untick removes it; both use the same
            // rollback callback.
            if (checked) {
                GroupApi.addBlackUser(targetAccountId, callback);
            } else {
                GroupApi.removeBlackUser(targetAccountId, callback);
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_single_chat_setting;
    }

    @Override
    public void onClick(View v) {
        if (v == settingFrames.getView(15)) {
            // 搜索历史
            Intent intent = new Intent("com.valleren.action.view");
            // Opens history search with an implicit action intent carrying a custom-scheme URI,
            // and passes the peer id as toAccountId.
            Uri uri = Uri.parse("lianxizq://search/detail");
            intent.putExtra("toAccountId", targetAccountId);
            intent.setData(uri);
            ActivityNavigator.startActivityWithContext(context,
                    intent);
        }
        if (v == settingFrames.getView(16)) {
            {
                // 清空聊天记录
                new DialogBuilder.Builder(context)
                        .setMessage("确认清空聊天记录吗？")
                        .setOnConfirmListener(new DialogBuilder.Builder.ButtonClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, View btn) {
                                // Runs only from the confirm button. It deletes this peer's
                                // messages and resets its unread count, using group id 0 and room
                                // type 0.
                                ImMessageManager.clearPersonMessages(context, targetAccountId);
                                // 提示数字清零
                                GroupApplication.getInstance().getUnreadManager()
                                        .clearImUnreadCount(context, targetAccountId, 0L,
                                                0);

                                LogToast.showToast(context, "聊天记录已清除");

                            }
                        }).create().show();

            }
        }
        if (v == settingFrames.getView(17)) {
            // The chosen label itself is sent as the report reason, since position indexes into
            // items (position 2 sends items[2]).
            final String[] items = {"垃圾营销", "有害信息", "违法信息", "淫秽色情",
                    "人身攻击我", "身份不实"};
            ListDialog dialog = new ListDialog(context, items, false);
            dialog.setOnItemClickListener(new ListDialog.ItemClickListener() {

                @Override
                public void onItemClick(BaseAdapter adapter, final int position) {
                    // The waiting dialog is dismissed in both callbacks, before the toast.
                    showWaiting();
                    GroupApi.reportUser(targetAccountId, items[position],
                            new RoomApi.ResponseCallback() {

                                @Override
                                public void onSuccess(Object caller,
                                                      JSONObject jo) {
                                    dismissLoadingDialog();
                                    showToast("举报成功");
                                }

                                @Override
                                public void onFailure(Object caller,
                                                      String reasons) {
                                    dismissLoadingDialog();
                                    showToast(reasons);
                                }
                            });
                }
            });
            dialog.show();
        }
    }
}
