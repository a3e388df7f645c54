/*
 * Picks a target to forward to, with recent chats and a header for starting a new one.
 * loadRecentChats queries the conversation provider for the current account, newest first, and
 * turns each row into a group or contact entry whose model uid is "accountId_groupId". The header
 * opens SelectContactsForTransmitCreateNewTalkAct with request code 1000, excluding toAccountId
 * when it is set. An OK result from that screen closes this one with OK too. Choosing a recent
 * entry asks for confirmation, splits the uid, prepares ImStateManager for sending and closes with
 * RESULT_OK.
 */
package com.valleren.plugin.im;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valleren.core.filter.AbsFilter;
import com.valleren.core.log.LogToast;
import com.valleren.core.model.AbsModel;
import com.valleren.core.model.CloudContact;
import com.valleren.core.widget.adapter.PersonAdapter;
import com.valleren.core.widget.adapter.ViewHolder;
import com.valleren.core.widget.session.BaseApplication;
import com.valleren.core.widget.view.DialogBuilder;
import com.valleren.core.widget.view.Topbar;
import com.valleren.plugin.AppResources;
import com.valleren.plugin.activity.AbsPersonListActivityInPluginProject;
import com.valleren.util.ImageLoader;
import com.valleren.util.SystemSettingsJumper;

import java.util.ArrayList;

public class SelectTransmitTargetAct extends
        AbsPersonListActivityInPluginProject<AbsModel> {
    protected String title = "转发到";
    protected ArrayList<AbsModel> items = new ArrayList<AbsModel>();
    /**
     * Account id read from the extras; 0 means the new-chat picker gets no exclusion filter.
     */
    protected long toAccountId;
    /**
     * Applied to the recent-chat list in interceptDataChange.
     */
    protected AbsFilter filter;

    private void loadRecentChats() {
        items.clear();
        long wecloudVersion = RoomApi.getGroupListVersion(activity);
        // Values fill the five placeholders in order: account id, 0, group list version, 0, 0.
        String[] selectionArgs = new String[5];
        selectionArgs[0] = BaseApplication.getInstance().getAccountId() + "";
        selectionArgs[1] = "0";
        selectionArgs[2] = wecloudVersion + "";
        selectionArgs[3] = "0";
        selectionArgs[4] = "0";
        // Group rows (imgroupid > 0) qualify when their version is at least the current group list
        // version; one-to-one rows (imgroupid = 0) qualify when rids is positive.
        String selection = "accountid =? and ((imgroupid >? and version >=? ) or (imgroupid =? and rids >? ))";
        Cursor cursor = activity.getContentResolver().query(
                ConversationUris.getConversationUri(activity), null, selection,
                selectionArgs, "latesttime desc");
        if (cursor != null && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                IMConver conver = new IMConver(cursor);
                long groupid = conver.getImgroupid();
                // Groups are looked up in ChatGroupManager and skipped if unknown; type 2 when
                // privacy is 1, else 1, with a uid like "0_123".
                if (groupid > 0) {
                    ChatGroup g = ChatGroupManager.getInstance().getGroupById(groupid);
                    if (g != null) {
                        g.setModelType(conver.getPrivacy() == 1 ? 2
                                : 1);
                        g.setModelUid(0 + "_" + groupid);
                        items.add(g);
                    }
                } else if (groupid == 0) {
                    // For one-to-one rows, rids holds the other account's id. Only the contact
                    // returned at once is used, and a null result skips the row. It gets type 0
                    // and a uid like "456_0".
                    final long accountId = conver.getRids();
                    CloudContact c = ContactHelper.getInstance().fetchContact(
                            accountId, 0, new ContactHelper.ContactCallback() {
                                @Override
                                public void onContactLoaded(CloudContact cloudContact) {
                                }
                            });
                    if (c != null) {
                        c.setModelType(0);
                        c.setModelUid(accountId + "_" + 0);
                        items.add(c);
                    }
                }
            }
        }
        // Closed here whether or not any rows were read.
        if (cursor != null) {
            cursor.close();
        }
    }

    private void addCreateChatHeader() {
        LayoutInflater mInflater = LayoutInflater.from(activity);
        View header = mInflater.inflate(
                AppResources.LayoutIds.layout_select_transmit_target_create_new_chat_header, null);
        ListView lv = controller.findViewOfType(9004,
                ListView.class);
        // The header takes list position 0, which getHeaderCount reports as 1.
        lv.addHeaderView(header);
        header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicking the header opens the new-chat picker rather than binding any views.
                bindViews();
            }
        });
    }

    @Override
    protected PersonAdapter<AbsModel> createAdapter() {
        ArrayList<AbsModel> list = getDataList();
        // A null data list is replaced by an empty one so the adapter always gets a list.
        return new TransmitTargetAdapter(activity, list == null ? new ArrayList<AbsModel>() : list);
    }

    protected void bindViews() {
        Intent intent = new Intent(activity,
                SelectContactsForTransmitCreateNewTalkAct.class);
        if (toAccountId != 0) {
            MyFilter filter = new MyFilter();
            filter.toAccountId = toAccountId;
            intent.putExtra("ARG_FILTER", filter);
        }
        // Request code 1000 is the one onActivityResult waits for.
        SystemSettingsJumper.startActivityWithSlideAt(activity, intent, 1000);
    }

    @Override
    protected int getHeaderCount() {
        return 1;
    }

    @Override
    protected void initParams(Bundle extras) {
        if (extras != null) {
            // Bundle.getLong gives 0 when the key is missing, which turns off the exclusion
            // filter.
            toAccountId = extras.getLong("ARG_TOACCOUNT_ID");
            filter = (AbsFilter) extras.getSerializable("ARG_FILTER");
        }
        loadRecentChats();
    }

    @Override
    protected void onItemSelected(final AbsModel m) {
        new DialogBuilder.Builder(activity).setTitle("确定发送给 " + m.getName()).setPositiveButton(
                new DialogBuilder.Builder.ButtonClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, View v) {
                        try {
                            String uid = m.getModelUid();
                            // The uid splits into the two ids: "0_123" gives id 0 and group 123,
                            // "456_0" gives id 456 and group 0. A parse error is caught below and
                            // shown as a toast.
                            long id = Long.parseLong(uid.split("_")[0]);
                            long groupId = Long.parseLong(uid.split("_")[1]);
                            ImStateManager.getInstance().prepareForSend(
                                    activity, id, groupId);
                            ImStateManager.getInstance().setSendEnabled(true);
                            setResult(Activity.RESULT_OK, null);
                            finish();
                        } catch (Exception e) {
                            e.printStackTrace();
                            LogToast.showToast(activity, "转发数据异常");
                        }
                    }
                }).create().show();
    }

    @Override
    protected void initTopbar(Topbar tb) {
        tb.setTitleFlags(title, true, false, false);
        tb.setmListener(new Topbar.OnTopbarClickListener() {

            @Override
            public void onRightClick(View view) {
                inputMethodManager.hideSoftInputFromWindow(controller
                        .findView(9002)
                        .getWindowToken(), 0);
                finish();
            }

            @Override
            public void onRight2Click(View view) {
            }

            @Override
            public void onLeftClick(View view) {
            }
        });
    }

    @Override
    public boolean interceptCheckBox(ViewHolder holder, AbsModel model,
                                  CheckBox cbx) {
        return false;
    }

    @Override
    public boolean interceptImage(ViewHolder holder, AbsModel model,
                                ImageView iv) {
        // Type 2 entries count as handled with no image loaded here; type 1 groups load their
        // logo; other types return false.
        if (model.getModelType() == 2) {
        } else if (model.getModelType() == 1) {
            ImageLoader.getInstance()
                    .display(activity, iv, model.getLogo());
        } else return false;
        return true;
    }

    @Override
    public boolean interceptText(ViewHolder holder, AbsModel model,
                                TextView status) {
        return false;
    }

    /**
     * 在第一项上写上分组标题
     */
    @Override
    public boolean interceptSectionText(ViewHolder holder, AbsModel model, AbsModel model2, TextView tvTopChar) {
        tvTopChar.setVisibility(View.VISIBLE);
        // Only the first row gets the "recent chats" heading.
        if (holder.getPosition() == 0) {
            tvTopChar.setText("最近聊天");
        } else {
            tvTopChar.setVisibility(View.GONE);
        }
        return true;
    }

    @Override
    protected ArrayList<AbsModel> getDataList() {
        // The filter runs on the same list that is returned.
        interceptDataChange(items);
        return items;
    }

    @Override
    public boolean interceptTailImage(ViewHolder holder, AbsModel model, ImageView iv) {
        return false;
    }

    @Override
    public boolean interceptDataChange(ArrayList<AbsModel> list) {
        if (filter != null)
            filter.doFilter(list);
        return false;
    }

    @Override
    protected void initData() {
        addCreateChatHeader();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The new-chat picker has already prepared the send, so this screen closes with OK as
        // well.
        if (resultCode == Activity.RESULT_OK && requestCode == 1000) {
            setResult(Activity.RESULT_OK, null);
            finish();
        }
    }

    /**
     * needRemove marks contacts whose account id equals toAccountId, the account passed in as
     * ARG_TOACCOUNT_ID.
     */
    private static class MyFilter extends AbsFilter<CloudContact> {
        private long toAccountId;

        @Override
        public boolean needRemove(CloudContact cloudContact) {
            return cloudContact.getAccountId() == toAccountId;
        }
    }
}
