/*
 * Shows a contact list that merges followed cloud contacts with phone-book contacts, with a pinyin
 * side-bar index. On start, initParams → initContacts fills the lists from the group-contact cache
 * and the phone book, then merges them. A pull-to-refresh, a READ_CONTACTS grant, a member removal
 * or some events call loadCloudContacts. It fetches the follow list, caches it, and on a new
 * thread calls loadProfiles, which fetches profiles for phone contacts, links phone entries by
 * mobile number and rebuilds the merged list. The contacts field is the list the adapter shows,
 * and interceptDataChange sorts it in place. Each row's action button follows, unfollows or sends
 * an SMS invite.
 */
package com.valleren.zq.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valleren.core.controller.ContactController;
import com.valleren.core.controller.IPermissionEnum;
import com.valleren.core.db.ContactCache;
import com.valleren.core.model.AbsModel;
import com.valleren.core.log.LogToast;
import com.valleren.core.model.CloudContact;
import com.valleren.core.model.Contact;
import com.valleren.core.model.LocalContact;
import com.valleren.core.model.TypedValue2;
import com.valleren.core.widget.adapter.PersonAdapter;
import com.valleren.core.widget.adapter.ViewHolder;
import com.valleren.core.widget.session.BaseApplication;
import com.valleren.core.widget.view.DialogBuilder;
import com.valleren.core.widget.view.ListDialog;
import com.valleren.core.widget.view.Topbar;
import com.valleren.plugin.im.ImMessageManager;
import com.valleren.plugin.im.RoomApi;
import com.valleren.plugin.pulltorefresh.library.PullToRefreshBase;
import com.valleren.plugin.pulltorefresh.library.PullToRefreshListView;
import com.valleren.util.DensityUtil;
import com.valleren.util.ImageLoader;
import com.valleren.util.JsonUtils;
import com.valleren.util.PermissionHelper;
import com.valleren.util.PinyinUtil;
import com.valleren.zq.R;
import com.valleren.zq.api.ActivityNavigator;
import com.valleren.zq.api.GroupApi;
import com.valleren.zq.application.GroupApplication;
import com.valleren.zq.util.ContactUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class GroupContactsAct extends AbsPersonListUsePullToRefreshListActivity<Contact> {
    private PermissionHelper permissionHelper;
    private ArrayList<Contact> contacts;//合并的通讯录联系人
    private ArrayList<Contact> localContacts;//手机通讯录的联系人
    private ArrayList<Contact> cloudContacts;//云通讯录的联系人
    /**
     * Read once when the screen is built, then used for the follow-list request and the cache
     * write in loadCloudContacts.
     */
    private long userId;

    /**
     * The lists are created here so mergeContacts, getDataList and the callbacks never see null
     * fields, even before initParams runs.
     */
    public GroupContactsAct() {
        contacts = new ArrayList<Contact>();
        localContacts = new ArrayList<Contact>();
        cloudContacts = new ArrayList<Contact>();
        userId = BaseApplication.getInstance().getAccountId();
    }

    /**
     * Stops the refresh spinner of the list view registered under 9009. Every success and failure
     * path of the network calls ends here, so the spinner does not stay on.
     */
    private void refreshComplete() {
        controller.getViewOfType(9009, PullToRefreshListView.class).onRefreshComplete();
    }

    /**
     * First step of a reload. Once this request succeeds, loadProfiles runs as the second step, so
     * a failure here skips the profile step entirely.
     */
    private void loadCloudContacts() {
        ContactController.requestFollowList(activity, userId, new RoomApi.ResponseCallback() {
            @Override
            public void onSuccess(Object tag, JSONObject response) {
                try {
                    // Both maps are keyed by account id, so if an account appears twice in the
                    // response, the later entry wins.
                    final HashMap<Long, Contact> resMap = new HashMap<Long, Contact>();
                    final HashMap<Long, CloudContact> cloudMap = new HashMap<Long, CloudContact>();

                    JSONArray datas = JsonUtils.getTypedJsonValue(response, "list",
                            JSONArray.class);
                    if (datas.length() >= 0) {
                        for (int i = 0; i < datas.length(); i++) {
                            // A bad entry is caught and skipped here, so the rest of the list
                            // still loads.
                            try {
                                CloudContact cloudContact = CloudContact.toCloudContact(datas
                                        .optJSONObject(i));
                                // Every followed contact is flagged as concern. This gives it the
                                // followed style in applyContactStyle and the unfollow branch in
                                // onContactAction.
                                cloudContact.setConcern(true);
                                Contact item = new Contact(cloudContact, null);
                                resMap.put(item.getAccountId(), item);
                                cloudMap.put(item.getAccountId(), cloudContact);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }

                    // The field is replaced before the profile step. The second bindLocalContacts
                    // call in loadProfiles then links phone entries onto these same Contact
                    // objects.
                    cloudContacts.clear();
                    cloudContacts.addAll(resMap.values());
                    // The cache write and the profile step, which reads the phone book, run on a
                    // new thread. loadProfiles posts the list refresh back to the UI thread.
                    new Thread() {
                        @Override
                        public void run() {
                            ContactController.saveGroupContacts(activity, userId, cloudMap);

                            // Passes a sorted list of the followed contacts as remoteContacts, for
                            // matching against phone entries.
                            loadProfiles(ContactController
                                    .sortContacts(new ArrayList<Contact>(resMap.values())));
                        }
                    }.start();

                } catch (Exception e) {
                    // A parse error ends the refresh with a toast, and the cached and shown lists
                    // stay as they were.
                    LogToast.showToast(GroupContactsAct.this.activity, "");
                    e.printStackTrace();
                    refreshComplete();
                }
            }

            @Override
            public void onFailure(Object tag, String message) {
                LogToast.showToast(GroupContactsAct.this.activity, message);
                refreshComplete();
            }

        });
    }

    /**
     * Rebuilds the shown list as followed contacts first, then localContacts, with no merging of
     * duplicates. Cloud contacts are marked to show remark names. Sorting happens later, when
     * getDataList calls interceptDataChange.
     */
    private void mergeContacts() {
        contacts.clear();
        for (int i = 0; i < cloudContacts.size(); i++) {
            if (cloudContacts.get(i).getCloudContact() != null) {
                cloudContacts.get(i).getCloudContact().setNeedRemarkName(true);
            }
        }
        contacts.addAll(cloudContacts);
        contacts.addAll(localContacts);
    }

    /**
     * On a successful delete, clears chat history and unread counts for that account, then reloads
     * the follow list so the entry drops out. A failure only shows the message.
     */
    private void removeMember(final long accountId) {
        showLoadingDialog("");
        ContactController.deleteContacts("" + accountId, new RoomApi.ResponseCallback() {

            @Override
            public void onSuccess(Object tag, JSONObject response) {
                dismissLoadingDialog();
                // 清空聊天记录
                ImMessageManager.clearPersonMessages(activity, accountId);
                GroupApplication.getInstance().getUnreadManager()
                        .clearImUnreadCount(activity, accountId, 0, 0);
                loadCloudContacts();
            }

            @Override
            public void onFailure(Object tag, String message) {
                dismissLoadingDialog();
                LogToast.showToast(activity, message);
            }

        });
    }

    /**
     * 将手机联系人绑定到云通讯录人上去<br/>
     */
    private void bindLocalContacts(ArrayList<Contact> mergeContacts,
                                   ArrayList<Contact> extractContacts) {
        if (extractContacts != null) {
            for (int i = 0; i < extractContacts.size(); i++) {
                LocalContact localContact = extractContacts.get(i).getLocalContact();
                for (int j = 0; j < mergeContacts.size(); j++) {
                    if (!TextUtils.isEmpty(localContact.getMobile())
                            && localContact.getMobile().equals(mergeContacts.get(j).getMobile())) {
                        mergeContacts.get(j).setLocalContact(localContact);
                        break;
                    }
                }
            }
        }
    }

    /**
     * A contact without a cloud side can only be invited by SMS. A contact with a cloud side
     * toggles follow state through the API, and on success its flag is updated locally and the
     * list redrawn without a reload.
     */
    private void onContactAction(final Contact mContact) {
        CloudContact contact = mContact.getCloudContact();
        if (contact == null) {
            LocalContact localContact = mContact.getLocalContact();
            if (localContact == null) {
                LogToast.showToast(activity, "");
            } else {
                // Copied into a new list, so removing invalid numbers does not change the phone
                // entry's own phone list.
                final ArrayList<String> phones = new ArrayList<String>(
                        localContact.getmPhones());
                removeInvalidPhones(phones);
                // No valid number shows a toast, one number opens the SMS composer at once, and
                // several open a picker.
                if (phones.size() == 0) {
                    LogToast.showToast(activity, "");
                } else if (phones.size() == 1) {
                    sendInviteSms(phones.get(0));
                } else {
                    // The array is final so the picker's listener can pick the chosen number by
                    // position.
                    final String[] pstr = phones.toArray(new String[0]);
                    ListDialog dialog = new ListDialog(activity, pstr);
                    dialog.setItemClickListener(new ListDialog.ItemClickListener() {
                        @Override
                        public void onItemClick(BaseAdapter adapter, int position) {
                            sendInviteSms(pstr[position]);
                        }
                    });
                    dialog.show();
                }
            }

        } else if (contact.isConcern()) {
            GroupApi.unfollowPerson(mContact.getAccountId(), new RoomApi.ResponseCallback() {

                @Override
                public void onSuccess(Object tag, JSONObject response) {
                    mContact.getCloudContact().setConcern(false);
                    refreshList();
                }

                @Override
                public void onFailure(Object tag, String message) {
                    LogToast.showToast(activity, message);
                }

            });
        } else {
            GroupApi.followPerson(mContact.getAccountId(), new RoomApi.ResponseCallback() {

                @Override
                public void onSuccess(Object tag, JSONObject response) {
                    mContact.getCloudContact().setConcern(true);
                    refreshList();
                }

                @Override
                public void onFailure(Object tag, String message) {
                    LogToast.showToast(activity, message);
                }

            });
        }
    }

    /**
     * Second step of a reload. remoteContacts holds the followed contacts from loadCloudContacts.
     * The local localContacts variable hides the field of the same name, so the field is written
     * only through GroupContactsAct.this.
     */
    private void loadProfiles(final ArrayList<Contact> remoteContacts) {
        final ArrayList<Contact> localContacts = ContactController.getAllContacts(activity);
        // 获取个人简介
        ContactController.requestContactList(activity, localContacts,
                new RoomApi.ResponseCallback() {

                    @Override
                    public void onSuccess(Object tag, JSONObject response) {
                        try {
                            HashMap<Long, Contact> resMap = new HashMap<Long, Contact>();
                            HashMap<Long, CloudContact> cloudMap = new HashMap<Long, CloudContact>();

                            JSONArray datas = JsonUtils.getTypedJsonValue(response, "list",
                                    JSONArray.class);
                            if (datas.length() >= 0) {
                                for (int i = 0; i < datas.length(); i++) {
                                    CloudContact cloudContact = CloudContact.toCloudContact(
                                            datas.optJSONObject(i), "profileSimple");
                                    // Profile contacts are marked as not followed, so their action
                                    // button offers to follow.
                                    cloudContact.setConcern(false);
                                    Contact item = new Contact(cloudContact, null);
                                    resMap.put(item.getAccountId(), item);
                                    cloudMap.put(item.getAccountId(), cloudContact);
                                }
                            }
                            // This local cloudContacts holds the sorted profile contacts. It hides
                            // the field, which still holds the followed contacts.
                            final ArrayList<Contact> cloudContacts = ContactController
                                    .sortContacts(new ArrayList<Contact>(resMap.values()));

                            // Cached under the current account id, read again here rather than
                            // taken from userId.
                            ContactController
                                    .saveUploadedContacts(activity, BaseApplication.getInstance()
                                            .getAccountId(), cloudMap);

                            // Two linking passes. The first attaches phone entries to the new
                            // profile contacts, the second to the followed contacts held in the
                            // field.
                            ArrayList<Contact> extractContacts = ContactUtil
                                    .extractMatchingContacts(cloudContacts, localContacts);
                            bindLocalContacts(cloudContacts, extractContacts);
                            extractContacts = ContactUtil.extractMatchingContacts(remoteContacts,
                                    localContacts);
                            bindLocalContacts(GroupContactsAct.this.cloudContacts,
                                    extractContacts);

                            // The field localContacts becomes profile contacts followed by all
                            // phone contacts. mergeContacts then puts the followed contacts in
                            // front of them.
                            ArrayList<Contact> localResult = new ArrayList<Contact>();
                            localResult.addAll(cloudContacts);
                            localResult.addAll(localContacts);

                            GroupContactsAct.this.localContacts.clear();
                            GroupContactsAct.this.localContacts.addAll(localResult);

                            mergeContacts();
                            // This code runs on the worker thread started in loadCloudContacts, so
                            // the list redraw is posted to the UI thread.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    refreshList();
                                    refreshComplete();
                                }
                            });
                        } catch (Exception e) {
                            LogToast.showToast(GroupContactsAct.this.activity, "");
                            e.printStackTrace();
                            refreshComplete();
                        }

                    }

                    @Override
                    public void onFailure(Object tag, String message) {
                        LogToast.showToast(GroupContactsAct.this.activity, message);
                        refreshComplete();
                    }

                });
    }

    // 发送短信
    private void sendInviteSms(String phone) {
        // ACTION_SENDTO with an smsto URI opens a composer addressed to the number, with the
        // invite text already filled in. The user still sends it.
        Uri uri = Uri.parse("smsto:" + phone);
        Intent localIntent = new Intent(Intent.ACTION_SENDTO, uri);
        localIntent.putExtra("sms_body", activity.getString(R.string.invite_friend_content));
        startActivity(localIntent);
    }

    /**
     * Removes entries in place. After a removal, i-- makes the loop check again the element that
     * shifted into index i: removing index 1 moves index 2 to 1, the decrement gives 0, and the
     * loop's increment comes back to 1. A null list is left alone.
     */
    private void removeInvalidPhones(ArrayList<String> mPhones) {
        if (mPhones != null) {
            for (int i = 0; i < mPhones.size(); i++) {
                if (!ContactCache.isMobileNumber(mPhones.get(i))) {
                    mPhones.remove(i);
                    i--;
                    continue;
                }
            }
        }
    }

    /**
     * Adds pull-from-start refresh, which calls loadCloudContacts, and an empty view to the list
     * that the superclass creates.
     */
    @Override
    protected AbsListView getListView() {
        AbsListView listView = super.getListView();
        final PullToRefreshListView pullListView = controller.getViewOfType(9009, PullToRefreshListView.class);
        pullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(final PullToRefreshBase<ListView> refreshView) {
                loadCloudContacts();
            }
        });
        View emptyView = LayoutInflater.from(activity).inflate(R.layout.view_empty_recycler, null);
        pullListView.setEmptyView(emptyView);
        return listView;
    }

    @Override
    protected PersonAdapter<Contact> createAdapter() {
        return new GroupContactAdapter(activity, getDataList());
    }

    /**
     * Works only from local data, with no network call: the cached group contacts and the phone
     * book. A fresh follow list needs loadCloudContacts.
     */
    protected void initContacts() {
        HashMap<Long, CloudContact> cmap = ContactController.loadGroupContacts(activity,
                BaseApplication.getInstance().getAccountId());
        // With no cache, cloudContacts keeps its current contents, which is empty on first start.
        if (cmap != null) {
            cloudContacts.clear();
            Iterator<CloudContact> it = cmap.values().iterator();
            while (it.hasNext()) {
                CloudContact cc = it.next();
                Contact c = new Contact();
                // Each cached entry gets a new Contact wrapper, marked to show remark names, as
                // mergeContacts also does.
                cc.setNeedRemarkName(true);
                c.setCloudContact(cc);
                cloudContacts.add(c);
            }
        }
        ArrayList<Contact> localContactList = ContactController.getAllContacts(activity);
        localContacts.clear();
        localContacts.addAll(localContactList);
        // 合并通讯录
        mergeContacts();
        // The helper's request callback asks only for READ_CONTACTS; cancelling does nothing.
        permissionHelper = new PermissionHelper(activity);
        permissionHelper.setCallback(new PermissionHelper.PermissionCallback() {

            @Override
            public void onRequest() {
                requestPermissionsDefault(new IPermissionEnum.PERMISSION[]{IPermissionEnum.PERMISSION.READ_CONTACTS});
            }

            @Override
            public void onCancel() {
            }
        });

    }

    /**
     * The adapter may not exist yet when initParams runs, so the check keeps this call from
     * failing.
     */
    protected void refreshAdapter() {
        if (adapter != null) {
            adapter.setItems(contacts);
        }
    }

    @Override
    protected void initParams(Bundle params) {
        refreshAdapter();
        initContacts();
    }

    @Override
    protected void onItemSelected(AbsModel model) {
        // Only contacts with a cloud side open the person screen. Tapping a phone-only row does
        // nothing.
        Contact obj = (Contact) model;
        if (obj != null && obj.getCloudContact() != null) {
            ActivityNavigator.startPersonInfo(activity, obj.getAccountId());
        }
    }

    @Override
    protected void initTopbar(Topbar topBar) {
        topBar.setTitleFlags("", true, false, false);
        topBar.setmListener(new Topbar.OnTopbarClickListener() {

            @Override
            public void onRightClick(View v) {
                // Hides the soft keyboard for the view registered under 9002 before closing, so it
                // does not stay open after finish.
                inputMethodManager.hideSoftInputFromWindow(controller.getView(9002).getWindowToken(), 0);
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
    public boolean handlePermissionResult(int requestCode, IPermissionEnum.PERMISSION[] permissions,
                                          boolean[] grantResults) {
        // Only when the superclass does not handle the result, a READ_CONTACTS grant starts a
        // reload. Only the first entry of the arrays is checked. The method returns true on every
        // path.
        if (!super.handlePermissionResult(requestCode, permissions, grantResults)) {
            if (permissions[0] == IPermissionEnum.PERMISSION.READ_CONTACTS) {
                if (grantResults[0]) {
                    loadCloudContacts();
                }
            }
        }
        return true;
    }

    @Override
    public boolean interceptCheckBox(ViewHolder holder, Contact item, CheckBox cb) {
        return false;
    }

    @Override
    public boolean interceptImage(ViewHolder holder, Contact item, ImageView imageView) {
        // Contact type 0 gets the default avatar, and true stops the adapter's own image loading.
        // Other types fall through to it.
        if (item.getContactType() == 0) {
            ImageLoader.getInstance().display(activity, imageView,
                    R.drawable.default_boy);
            return true;
        }
        return false;
    }

    @Override
    public boolean interceptText(ViewHolder holder, Contact item, TextView textView) {
        // The phone-book name is shown only for contacts with a cloud side; phone-only rows hide
        // this line. Returning true always replaces the adapter's default text.
        String lName = ContactController.getContactLocalName(activity, item);
        if(item.getCloudContact() == null) lName = null;
        if (TextUtils.isEmpty(lName)) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setVisibility(View.VISIBLE);
            textView.setText("手机联系人：" + lName);
        }

        return true;
    }

    @Override
    public boolean interceptSectionText(ViewHolder holder, Contact item, Contact lItem,
                                        TextView tv) {
        return false;
    }

    @Override
    protected ArrayList<Contact> getDataList() {
        interceptDataChange(contacts);
        return contacts;
    }

    @Override
    public boolean interceptTailImage(ViewHolder holder, Contact item, ImageView imageView) {
        return false;
    }

    @Override
    public boolean interceptHighlight(ViewHolder holder, Contact item, TextView textView) {
        // Highlights the name with the adapter's current search keyword.
        ContactController.highlightContactNameWithAlias(activity, item, textView, adapter.getKeyword(), false);
        return true;
    }

    /**
     * Sorts the contacts field in place whatever list is passed in. Because getDataList calls
     * this, every fetch of the data list sorts it.
     */
    @Override
    public boolean interceptDataChange(ArrayList<Contact> items) {
        ContactController.sortContacts(contacts);


        return true;
    }

    @Override
    protected void initData() {
        getSideBar().setVisibility(View.VISIBLE);
        // The side-bar letter index is built from the sorted list, so index positions match the
        // rows shown.
        getSideBar().setIndexMap(null, PinyinUtil.getLetterIndexMap(getDataList()));
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        final PullToRefreshListView pullListView = controller.getViewOfType(9009,
                PullToRefreshListView.class);
        // The menu position counts the list's header views, so the header count is subtracted to
        // get the adapter index. Item ids 3 and 4 match the entries added in onCreateContextMenu.
        int position = ((AdapterView.AdapterContextMenuInfo) item.getMenuInfo()).position
                - pullListView.getRefreshableView().getHeaderViewsCount();
        final Contact contact = (Contact) adapter.getItem(position);
        final long accountId = contact.getAccountId();
        switch (item.getItemId()) {
            case 3:
                // 移除群成员
                DialogBuilder.Builder builder = new DialogBuilder.Builder(activity);
                builder.setMessage("" + contact.getName() + "");
                builder.setNegativeButton(new DialogBuilder.Builder.ButtonClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, View which) {
                    }
                });
                builder.setPositiveButton(new DialogBuilder.Builder.ButtonClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, View which) {
                        removeMember(accountId);
                    }
                });
                builder.create().show();

                break;
            case 4:
                ContactUtil.openContactProfile(activity, contact);
                break;
        }
        return true;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        final PullToRefreshListView pullListView = controller.getViewOfType(9009,
                PullToRefreshListView.class);
        int position = ((AdapterView.AdapterContextMenuInfo) menuInfo).position
                - pullListView.getRefreshableView().getHeaderViewsCount();
        // Positions outside the adapter, such as a header row, get no menu.
        if (position < 0 || position >= adapter.getCount()) {
            return;
        }
        Contact item = (Contact) adapter.getItem(position);
        // The remove and profile items are added only for a non-zero contact type with a positive
        // account id. Other rows open no context menu.
        if (item.getContactType() != 0 && item.getAccountId() > 0) {
            menu.setHeaderTitle(item.getName());
            menu.add(1, 3, 3, "");
            menu.add(1, 4, 4, "");
        }
    }

    /**
     * Turns each row's highlighted text view into the action button for onContactAction.
     */
    private class GroupContactAdapter extends com.valleren.zq.adapter.ContactAdapter<Contact> {
        public GroupContactAdapter(Context context, ArrayList<Contact> items) {
            super(context, items);
        }

        @Override
        protected void bindHighlightedText(ViewHolder holder, final Contact contact,
                                           TextView textView) {
            if (textView != null) {
                applyContactStyle(textView, contact);
                // The listener is set again on every bind, so a reused view acts on the contact it
                // now shows.
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onContactAction(contact);
                    }
                });
            }
        }

        /**
         * Three states, checked in order: no cloud side (invite), followed, and not followed. Each
         * gets its own text colour and background.
         */
        private void applyContactStyle(TextView textView, final Contact contact) {
            DensityUtil.dp2px(context, 13.0F);
            CloudContact cloudContact = contact.getCloudContact();
            if (cloudContact == null) {
                textView.setTextColor(context.getResources().getColor(R.color.public_txt_color_f0853d));
                textView.setBackgroundResource(R.drawable.round_rect_solid_white_stroke_f0853d);
                textView.setText("");
            } else if (cloudContact.isConcern()) {
                textView.setTextColor(context.getResources().getColor(R.color.public_bg_color_999999));
                textView.setBackgroundResource(R.drawable.cus_gray_c5c5c5_circle);
                textView.setText("");
            } else {
                textView.setTextColor(Color.WHITE);
                textView.setBackgroundResource(R.drawable.round_rect_solid_orange_ffd559);
                textView.setText("");
            }
        }

    }

    @Override
    public void onEventMainThread(TypedValue2 event) {
        if (event != null) {
            if (event.getType() == 3000002
                    || event.getType() == 3000001) {
                if (event.getType() == 3000001) {
                    loadCloudContacts();
                }
            }
            if (event.getType() == 3000003) {
                loadCloudContacts();
            }
        }
    }

    @Override
    public void initWidgetsAfter() {
        // Registration here and removal in onRelease limit event delivery to the time this screen
        // is in use.
        eventBus.register(this);
    }

    @Override
    public void onRelease() {
        eventBus.unregister(this);
    }

}
