/*
 * Shows a pull-to-refresh list of new friends that merges three sources: accounts that invited the
 * user, server matches for the phone's address book, and server recommendations. A refresh runs as
 * a chain: loadInvitedFriends, then syncLocalContacts on a new thread, then loadRecommendations.
 * Only the chain's last step, or a failure at any step, calls finishRefresh to redraw and stop the
 * pull indicator. Each stage tags its rows with primary sort index 0, 1 or 2, and later stages add
 * an account only if contactList lacks it. contactList is the single list the adapter shows; it is
 * seeded from cache and replaced on each refresh.
 */
package com.valleren.zq.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valleren.core.controller.ContactController;
import com.valleren.core.controller.IPermissionEnum;
import com.valleren.core.http.HTTPException;
import com.valleren.core.http.HttpCallback;
import com.valleren.core.location.LocationHelper;
import com.valleren.core.log.LogToast;
import com.valleren.core.model.AbsModel;
import com.valleren.core.model.BaseContact;
import com.valleren.core.model.CloudContact;
import com.valleren.core.model.Contact;
import com.valleren.core.model.TypedValue2;
import com.valleren.core.widget.adapter.PersonAdapter;
import com.valleren.core.widget.adapter.ViewHolder;
import com.valleren.core.widget.session.BaseApplication;
import com.valleren.core.widget.view.Topbar;
import com.valleren.plugin.im.ImMessageManager;
import com.valleren.plugin.im.RoomApi;
import com.valleren.plugin.pulltorefresh.library.PullToRefreshBase;
import com.valleren.plugin.pulltorefresh.library.PullToRefreshListView;
import com.valleren.util.ContactPermissionHelper;
import com.valleren.util.JsonUtils;
import com.valleren.zq.R;
import com.valleren.zq.adapter.ContactAdapter;
import com.valleren.zq.api.ActivityNavigator;
import com.valleren.zq.api.GroupApi;
import com.valleren.zq.application.GroupApplication;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

public class GroupRecommendFriendAct extends AbsPersonListUsePullToRefreshListActivity<CloudContact>
        implements ContactAdapter.ContactButtonInterceptor {
    /**
     * Backing list for the adapter, handed over by both createAdapter (through getDataList) and
     * initContactComparator. Refresh steps clear it or append to it in place, and the changes show
     * after refreshList.
     */
    protected ArrayList<CloudContact> contactList = new ArrayList<CloudContact>();
    protected Comparator<CloudContact> contactComparator;
    // 通讯录权限助手
    private ContactPermissionHelper permissionHelper;
    // 系统通讯录联系人
    private ArrayList<Contact> localContacts = new ArrayList<Contact>();
    /**
     * Account ids to flag as new friends. markNewFriends calls contains on it, so loadNewFriendIds
     * must fill it before loadCachedContacts runs.
     */
    private List<Long> newFriendIds;

    @Override
    protected AbsListView getListView() {
        AbsListView listView = super.getListView();
        final PullToRefreshListView pListView = controller.getView(9009,
                PullToRefreshListView.class);
        // Only a pull from the top is enabled, and it reruns the whole refresh chain.
        pListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        pListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                refreshContacts();
            }
        });
        pListView.getRefreshableView().setOnCreateContextMenuListener(this);
        // Header row above the contacts; tapping its phone frame opens GroupLocalContactActivity.
        View headerView = LayoutInflater.from(context).inflate(R.layout.layout_calendar_new_friend_header_add_local_contact, null);
        View phoneLayout = headerView.findViewById(R.id.phone_frame);
        pListView.getRefreshableView().addHeaderView(headerView);
        phoneLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityNavigator.startActivity(context, new Intent(context,
                        GroupLocalContactActivity.class));
            }
        });

        // The superclass view is returned unchanged; this method only configures the
        // pull-to-refresh view and its header as a side step.
        return listView;
    }

    @Override
    protected PersonAdapter<CloudContact> createAdapter() {
        ArrayList<CloudContact> list = getDataList();
        // Keeps the adapter from receiving null if getDataList is overridden to return it.
        if (list == null) {
            list = new ArrayList<CloudContact>();
        }
        return new ContactAdapter<CloudContact>(context, list);
    }

    public void checkContactPermission() {
        // The helper decides whether to ask for READ_CONTACTS. On denial only the loading view is
        // hidden; the refresh after a grant happens in handlePermissionResult.
        permissionHelper.check(new ContactPermissionHelper.Callback() {
            @Override
            public void onRequestPermission() {
                requestPermissionsDefault(new IPermissionEnum.PERMISSION[]{IPermissionEnum.PERMISSION.READ_CONTACTS});
            }

            @Override
            public void onPermissionDenied() {
                hideLoadingView();
            }
        });
    }

    protected void initContactComparator() {
        if (adapter != null)
            adapter.setItems(contactList);
        // Orders by primary sort index first, so invited (0), address-book (1) and recommended (2)
        // rows group in that order, then by top character.
        contactComparator = new Comparator<CloudContact>() {
            // 先按主索引升序，再按首字母排序（A-Z 排在其他字符前）
            @Override
            public int compare(CloudContact o1, CloudContact o2) {
                if (o1.getPrimarySortIndex() < o2.getPrimarySortIndex())
                    return -1;
                if (o1.getPrimarySortIndex() > o2.getPrimarySortIndex())
                    return 1;
                // A letter always beats a non-letter. For example, o1 '#' against o2 'B' returns
                // 1, so 'B' sorts first. When both are letters or both are not, plain char order
                // decides: 'C' against 'A' returns 1.
                if ((o2.getTopChar() >= 'A' && o2.getTopChar() <= 'Z')
                        && (o1.getTopChar() < 'A' || o1.getTopChar() > 'Z'))
                    return 1;
                if ((o1.getTopChar() >= 'A' && o1.getTopChar() <= 'Z')
                        && (o2.getTopChar() < 'A' || o2.getTopChar() > 'Z'))
                    return -1;
                if (o1.getTopChar() > o2.getTopChar())
                    return 1;
                if (o1.getTopChar() >= o2.getTopChar())
                    return 0;
                return -1;
            }
        };
    }

    /**
     * Order matters: newFriendIds must exist before loadCachedContacts marks rows.
     * initContactComparator then hands the filled list to the adapter, and the permission check
     * runs only after the helper is built.
     */
    @Override
    protected void initParams(Bundle savedInstanceState) {
        // 本地数据
        loadNewFriendIds(true);
        loadCachedContacts();
        initContactComparator();
        // 通讯录权限助手
        permissionHelper = new ContactPermissionHelper(this.context);
        checkContactPermission();
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void onItemSelected(AbsModel model) {
        CloudContact contact = (CloudContact) model;
        // Opens the person's profile page with source "2" instead of sending a request directly.
        sendFriendRequest(contact);
    }

    protected void sendFriendRequest(CloudContact contact) {
        ActivityNavigator.startGroupPersonalFromSource(this.context, contact.getAccountId(), "2");
    }

    @Override
    protected void initTopbar(Topbar topbarView) {
        topbarView.setTitleFlags("新的朋友", true, false, false);
        topbarView.setmListener(new Topbar.OnTopbarClickListener() {
            @Override
            public void onLeftClick(View targetView) {
            }

            @Override
            public void onRightClick(View targetView) {
                // Hides the keyboard tied to the R.id.edit view before the screen closes.
                inputMethodManager.hideSoftInputFromWindow(controller
                        .getView(R.id.edit)
                        .getWindowToken(), 0);
                finish();
            }

            @Override
            public void onRight2Click(View v) {
            }
        });
    }

    @Override
    protected void onAfterCreate(boolean fromSavedInstance) {
        hideLoadingView();
        // 无需申请权限时直接刷新，否则在权限结果回调中刷新
        if (!ContactPermissionHelper.needsPermissionRequest())
            refreshContacts();
    }

    @Override
    public boolean handlePermissionResult(int requestCode, IPermissionEnum.PERMISSION[] permissions,
                                          boolean[] grantResults) {
        hideLoadingView();
        // Refreshes only when the superclass did not handle the result, the first permission is
        // READ_CONTACTS and it was granted. Only index 0 is checked, and the method reports the
        // result as handled in every case.
        if (!super.handlePermissionResult(requestCode, permissions, grantResults)
                && permissions[0] == IPermissionEnum.PERMISSION.READ_CONTACTS
                && grantResults[0]) {
            hideLoadingView();
            refreshContacts();
        }
        return true;
    }

    @Override
    protected ArrayList<CloudContact> getDataList() {
        // Returns contactList itself, not a copy. The call before it has no effect on the returned
        // value.
        interceptDataChange(contactList);
        return contactList;
    }

    @Override
    public boolean interceptDataChange(ArrayList list) {
        return true;
    }

    @Override
    public boolean interceptCheckBox(ViewHolder h, CloudContact model, CheckBox checkbox) {
        return false;
    }

    @Override
    public boolean interceptButton(ViewHolder h, BaseContact contact, TextView button) {
        return false;
    }

    @Override
    public boolean interceptTailImage(ViewHolder h, CloudContact model, ImageView v) {
        return false;
    }

    @Override
    public boolean interceptImage(ViewHolder h, CloudContact model, ImageView v) {
        return false;
    }

    @Override
    public boolean interceptText(ViewHolder h, CloudContact model, TextView text) {
        // Hidden by default, so a row with no matching rule shows no subtitle.
        text.setVisibility(View.GONE);
        // Non-recommended rows prefer the greeting text. Failing that, they try to match the row's
        // mobile number against the phone contacts from the last sync.
        if (!model.isRecommendFlag()) {
            if (!TextUtils.isEmpty(model.getSayHelloContent())) {
                text.setText(model.getSayHelloContent());
                text.setVisibility(View.VISIBLE);
            } else if (!TextUtils.isEmpty(model.getMobile())) {
                // The loop does not break, so if several phone contacts share the number, the last
                // one's name is shown. Before the first sync thread assigns localContacts, the
                // list is empty and nothing matches.
                for (int i = 0; i < localContacts.size(); i++) {
                    Contact contact = localContacts.get(i);
                    if (contact.getMobile().equals(model.getMobile())) {
                        text.setText("手机联系人：" + contact.getName());
                        text.setVisibility(View.VISIBLE);
                    }
                }
            }
        } else {
            // Recommended rows always show a line. For example, 3 friends and 0 groups gives
            // "有3个共同的好友". 3 and 2 gives both parts joined by "，". 0 friends gives the group text
            // even when the group count is 0.
            String sameFriend = String.format("有%d个共同的好友", model.getSameFriendCount());
            String result = String.format("有%d个共同的群", model.getSameGroupCount());
            if (model.getSameFriendCount() != 0) {
                if (model.getSameGroupCount() == 0)
                    result = sameFriend;
                else
                    result = sameFriend + "，" + result;
            }

            text.setVisibility(View.VISIBLE);
            text.setText(result);
        }
        // Returns true for every model, unlike the other intercept hooks here, which return false.
        return true;
    }

    @Override
    public boolean interceptSectionText(ViewHolder h, CloudContact itemModel, CloudContact cureentModel, TextView text) {
        return false;
    }

    @Override
    public boolean interceptHighlight(ViewHolder h, CloudContact contact, TextView text) {
        return false;
    }

    private void loadCachedContacts() {
        // Reads the map that loadInvitedFriends saved for the current account. A null result
        // leaves the list empty until the first refresh.
        LinkedHashMap<Long, CloudContact> hm = ContactController.loadNewFriends(context,
                BaseApplication.getInstance().getAccountId());
        if (hm != null) {
            contactList.addAll(hm.values());
            markNewFriends();
        }
    }

    /**
     * Resets the flag on every row, so rows whose id has left newFriendIds lose the mark. Then it
     * sorts contactList in place.
     */
    private void markNewFriends() {
        if (contactList == null || contactList.size() == 0)
            return;
        for (int i = 0; i < contactList.size(); i++) {
            CloudContact c = contactList.get(i);
            if (newFriendIds.contains(c.getAccountId())) {
                c.setIsMarkAsNewFriend(true);
            } else {
                c.setIsMarkAsNewFriend(false);
            }
        }
        // 重新排序
        ContactController.sortContacts(contactList);
    }

    // 停止刷新
    private void finishRefresh() {
        // Redraws from contactList, stops the pull indicator and hides the loading view. Every
        // path that ends the refresh chain calls this.
        refreshList();
        controller.getView(9009, PullToRefreshListView.class).onRefreshComplete();
        hideLoadingView();
    }

    // 刷新联系人
    private void refreshContacts() {
        loadInvitedFriends();
    }

    // 获取应邀来的好友
    private void loadInvitedFriends() {
        ContactController.requestInviteList(context, BaseApplication.getInstance().getAccountId(),
                new HttpCallback() {
                    @Override
                    public void onFailure(Object target, HTTPException ex) {
                        finishRefresh();
                    }

                    @Override
                    public void onSuccess(Object target, String pjson) {
                        try {
                            // Keyed by account id, so a repeated id keeps its first position in
                            // the map but holds the later parsed object.
                            LinkedHashMap<Long, CloudContact> hm = new LinkedHashMap<Long, CloudContact>();
                            JSONArray array = JsonUtils.getJsonValueFromString(pjson, "list", JSONArray.class);
                            if (array.length() >= 0) {
                                for (int i = 0; i < array.length(); i++) {
                                    CloudContact item = CloudContact.toCloudContact(array.optJSONObject(i),
                                            "profileSimple");
                                    hm.put(item.getAccountId(), item);
                                }
                            }
                            // Sorted first, then the map is rebuilt in sorted order with index 0.
                            // This makes the saved cache replay in the same order on the next
                            // load.
                            final ArrayList<CloudContact> list =
                                    ContactController.sortContacts(new ArrayList<CloudContact>(hm.values()));
                            hm.clear();
                            for (int i = 0; i < list.size(); i++) {
                                CloudContact item = list.get(i);
                                item.setPrimarySortIndex(0);
                                hm.put(item.getAccountId(), item);
                            }

                            // The cache is written off the calling thread. hm is not touched again
                            // after this point, so the save sees the finished map.
                            runInBackground(new Runnable() {
                                @Override
                                public void run() {
                                    ContactController.saveNewFriends(context, BaseApplication.getInstance()
                                            .getAccountId(), hm);
                                }
                            });
                            // The list is replaced only after parsing succeeds. finishRefresh is
                            // deferred until the later chain steps finish.
                            contactList.clear();
                            contactList.addAll(list);
                            markNewFriends();
                            syncLocalContacts();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            finishRefresh();
                        }
                    }
                });
    }

    // 同步手机通讯录联系人
    private void syncLocalContacts() {
        // The address book is read on a new thread. localContacts is reassigned there and later
        // read by interceptText while rows bind.
        Thread t = new Thread() {
            @Override
            public void run() {
                localContacts =
                        ContactController.getAllContacts(context);
                ContactController.requestContactList(context, localContacts,
                        new RoomApi.ResponseCallback() {
                            @Override
                            public void onSuccess(Object target, JSONObject jo) {
                                try {
                                    HashMap<Long, CloudContact> map = new HashMap<Long, CloudContact>();
                                    JSONArray array = JsonUtils.getTypedJsonValue(jo, "list", JSONArray.class);
                                    if (array.length() >= 0) {
                                        for (int i = 0; i < array.length(); i++) {
                                            CloudContact item = CloudContact.toCloudContact(array.optJSONObject(i),
                                                    "profileSimple");
                                            // Index 1 places address-book matches after invited
                                            // friends under contactComparator.
                                            item.setPrimarySortIndex(1);
                                            map.put(item.getAccountId(), item);
                                        }
                                    }
                                    // The matches are cached under the current account before
                                    // merging, including any accounts that already appear as
                                    // invited friends.
                                    ContactController.saveUploadedContacts(context,
                                            BaseApplication.getInstance().getAccountId(), map);
                                    // Only accounts absent from contactList are appended, so an
                                    // invited-friend row wins over its address-book match. The
                                    // appended rows are not re-sorted.
                                    mergeContacts(map.values());
                                    loadRecommendations();
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                    finishRefresh();
                                }
                            }

                            @Override
                            public void onFailure(Object target, String errorMsg) {
                                finishRefresh();
                            }
                        });
            }
        };
        t.start();
    }

    private void loadRecommendations() {
        // 获取推荐好友
        RoomApi.getRecommendAccount(new RoomApi.ResponseCallback() {
            @Override
            public void onSuccess(Object target, JSONObject jo) {
                JSONArray array = JsonUtils.getTypedJsonValue(jo, "list", JSONArray.class);
                if (array.length() >= 0) {
                    for (int i = 0; i < array.length(); i++) {
                        CloudContact c = CloudContact.toCloudContact(array.optJSONObject(i),
                                "profileSimple");
                        // The recommend flag selects the mutual-count subtitle in interceptText.
                        // Contact type 1 makes a click send an invite in handleContactAction.
                        // Index 2 puts these rows after the other groups under contactComparator.
                        c.setRecommendFlag(true);
                        c.setPrimarySortIndex(2);
                        c.setContactType(1);
                        addContactIfAbsent(c);
                    }
                }
                // On success this is the normal end of the refresh chain.
                finishRefresh();
            }

            @Override
            public void onFailure(Object target, String errorMsg) {
                finishRefresh();
            }

        });
    }

    /**
     * A linear scan per incoming contact, so cost grows with both list sizes. The first occurrence
     * of an account id in contactList is kept.
     */
    private void mergeContacts(Collection<CloudContact> list) {
        for (CloudContact c : list) {
            boolean exist = false;
            for (int i = 0; i < contactList
                    .size(); i++) {
                if (contactList.get(i).getAccountId() == c.getAccountId()) {
                    exist = true;
                    break;
                }
            }
            if (exist == false) {
                contactList.add(c);
            }
        }
    }

    private void addContactIfAbsent(CloudContact c) {
        for (int i = 0; i < contactList.size(); i++) {
            // Skips a recommendation whose account already appears from an earlier stage, so it
            // keeps its non-recommended subtitle.
            if (contactList.get(i).getAccountId() == c.getAccountId())
                return;
        }
        contactList.add(c);
    }

    private void handleContactAction(BaseContact action) {
        // Type 1 sends an invite to the account, and type 3 accepts a pending invite. Any other
        // type does nothing.
        switch (action.getContactType()) {
            case 1://申请执行的操作
                showLoadingDialog("处理中");
                GroupApi.sendInviteByMobile(action.getAccountId() + "", null, null, null, "1",
                        LocationHelper.getLatitude(this),
                        LocationHelper.getLongitude(this),
                        new RoomApi.ResponseCallback() {
                            @Override
                            public void onSuccess(Object target, JSONObject jo) {
                                dismissLoadingDialog();
                                // Refreshing after a sent invite reloads the rows so the row
                                // reflects the new state.
                                refreshContacts();
                            }

                            @Override
                            public void onFailure(Object target, String msg) {
                                dismissLoadingDialog();
                                LogToast.showToast(context, msg);
                            }
                        });
                break;
            case 3://被申请执行的操作
                showLoadingDialog("处理中");
                GroupApi.receiveInvite(action.getAccountId() + "", 1, new RoomApi.ResponseCallback() {
                    @Override
                    public void onSuccess(Object target, JSONObject jo) {
                        dismissLoadingDialog();
                        // Posts the event that onEventMainThread handles by reloading new-friend
                        // ids and refreshing.
                        EventBus.getDefault().post(new TypedValue2(3000001));
                        // Passes the server's createTime so the welcome messages line up with the
                        // friendship's start.
                        long createTime = JsonUtils.getTypedJsonValue(jo, "createTime", Long.class);
                        sendWelcomeMessages(action, createTime);
                        refreshContacts();
                    }

                    @Override
                    public void onFailure(Object target, String msg) {
                        dismissLoadingDialog();
                        LogToast.showToast(context, msg);
                    }
                });
                break;
        }
    }

    private void sendWelcomeMessages(BaseContact action, long createTime) {
        // Messages are stamped createTime, +1 and +2 so they keep their order. For example,
        // createTime 1000 gives the greeting 1000, the note 1001 and the "added" text 1002. A zero
        // time falls back to the current clock.
        if (createTime == 0)
            createTime = System.currentTimeMillis();
        String sayHello = "";
        // Only a CloudContact carries a greeting, so other contact types skip the first two
        // messages.
        if (action instanceof CloudContact) {
            CloudContact c = (CloudContact) action;
            sayHello = c.getSayHelloContent();
        }
        if (!TextUtils.isEmpty(sayHello)) {
            ImMessageManager.sendPersonalMessage(this, action, sayHello, createTime);
            ImMessageManager.sendGroupMessageOrg(context,
                    action.getAccountId(),
                    "以上是打招呼的内容", 1 + createTime);
        }
        String content = String.format("你已添加了%s，现在可以开始聊天了。", action.getName());
        ImMessageManager.sendGroupMessageOrg(context, action.getAccountId(), content, 2 + createTime);
        // Clears the unread count for this chat without a notification after sending the locally
        // created messages.
        GroupApplication.getInstance().getUnreadManager().setImUnreadCountNoNotification(this, action.getAccountId(), 0L, 0);
        ImMessageManager.increaseNewMsgCount(this, action.getAccountId(), 0L);
    }

    private void loadNewFriendIds(boolean first) {
        List<Long> ids = GroupApplication.getInstance().getUnreadManager().getNewFriendList(this, BaseApplication.getInstance().getAccountId());
        // The first load replaces the ids. Later loads append, so an id can appear twice, which
        // leaves the contains checks in markNewFriends unaffected.
        if (first || newFriendIds == null)
            newFriendIds = ids;
        else {
            newFriendIds.addAll(ids);
        }
    }

    @Override
    protected void setAdapterToList() {
        super.setAdapterToList();
        ((ContactAdapter) adapter).setClickListener(new ContactAdapter.ContactClickListener() {
            @Override
            public void onContactClick(BaseContact item) {
                // handleContactAction runs only when isDeviceSupported returns false.
                if (BaseApplication.getInstance().isDeviceSupported(context)) {
                } else {
                    handleContactAction(item);
                }

            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the address-book count when the screen closes.
        GroupApplication.getInstance().getUnreadManager().clearAddressBookCount(this);
    }

    @Override
    public void onEventMainThread(TypedValue2 event) {
        if (event != null) {
            switch (event.getType()) {
                // Raised after an invite is accepted. The id list is extended before the refresh
                // so markNewFriends sees the new ids.
                case 3000001:
                    loadNewFriendIds(false);
                    refreshContacts();
                    break;

                default:
                    break;
            }
        }
    }
}
