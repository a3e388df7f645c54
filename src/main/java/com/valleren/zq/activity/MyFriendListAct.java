/*
 * Shows the signed-in user's friends in a pull-to-refresh list sorted by each contact's top
 * character, with a side index bar. loadFriends first fills the shared friendList from
 * ContactCache and then replaces it with the server list, saving that list back to the cache on a
 * background thread. getDataList sorts friendList with contactComparator before returning it, and
 * tapping a row opens that friend's home page.
 */
package com.valleren.zq.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.valleren.core.db.ContactCache;
import com.valleren.core.model.AbsModel;
import com.valleren.core.model.CloudContact;
import com.valleren.core.widget.account.UserSession;
import com.valleren.core.widget.adapter.ViewHolder;
import com.valleren.core.widget.view.Topbar;
import com.valleren.plugin.im.ApiCallback;
import com.valleren.util.IndexUtil;
import com.valleren.util.JsonUtil;
import com.valleren.zq.R;
import com.valleren.zq.api.ActivityNavigator;
import com.valleren.zq.api.PostApi;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyFriendListAct extends AbsPersonListUsePullToRefreshListActivity<CloudContact>{

    /**
     * Built in initComparator, which initParams calls after loadFriends, and applied on every
     * getDataList call.
     */
    protected Comparator<CloudContact> contactComparator;
    /**
     * The one list shown by the adapter; loadFriends clears and refills it in place, so the
     * adapter keeps the same instance.
     */
    protected ArrayList<CloudContact> friendList = new ArrayList<>();

    @Override
    public boolean interceptImage(ViewHolder holder, CloudContact item, ImageView iv) {
        return false;
    }

    @Override
    public boolean interceptTailImage(ViewHolder holder, CloudContact item, ImageView iconAlt) {
        return false;
    }

    @Override
    public boolean interceptText(ViewHolder holder, CloudContact item, TextView tv) {
        return false;
    }

    @Override
    public boolean interceptSectionText(ViewHolder holder, CloudContact item, CloudContact item2, TextView tv) {
        return false;
    }

    @Override
    public boolean interceptCheckBox(ViewHolder holder, CloudContact item, CheckBox cbox) {
        return false;
    }

    @Override
    protected void setListEmptyView(View emptyView) {
        ((TextView)emptyView.findViewById(R.id.tv_tip)).setText("暂时没有好友~");
        super.setListEmptyView(emptyView);
    }

    @Override
    public boolean interceptDataChange(ArrayList<CloudContact> contacts) {
        // Sorts the passed list in place and returns false.
        Collections.sort(contacts, contactComparator);
        return false;
    }

    @Override
    protected ArrayList<CloudContact> getDataList() {
        // The list is sorted in place here, so the order is only fixed when the base class asks
        // for its data.
        interceptDataChange(friendList);
        return friendList;
    }
    @Override
    protected void initData(){
        showEmptyView();
    }
    @Override
    protected void initParams(Bundle savedInstanceState) {
        loadFriends();
        initComparator();
    }

    private void initComparator() {
        if(adapter != null){
            // The adapter is bound to the same friendList object that loadFriends fills.
            adapter.setItems(friendList);
        }
        // A-Z 开头的排在前面，其余按首字符排序
        contactComparator = new Comparator<CloudContact>() {
            @Override
            public int compare(CloudContact lhs, CloudContact rhs) {

                if(lhs.getTopChar() < 'A' || lhs.getTopChar() > 'Z'){
                    if(rhs.getTopChar() >= 'A' && rhs.getTopChar() <= 'Z'){
                        return 1;
                    }else if(lhs.getTopChar() > rhs.getTopChar()){
                        return 1;
                    }else if (lhs.getTopChar() < rhs.getTopChar()){
                        return -1;
                    }else{
                        return 0;
                    }
                }else{
                    if(rhs.getTopChar() < 'A' || rhs.getTopChar() > 'Z'){
                        return -1;
                    }else if(lhs.getTopChar() > rhs.getTopChar()){
                        return 1;
                    }else if (lhs.getTopChar() < rhs.getTopChar()){
                        return -1;
                    }else{
                        return 0;
                    }
                }
            }
        };
    }
    @Override
    protected void onItemSelected(AbsModel item) {
        CloudContact contact = (CloudContact) item;
        openContact(contact);
    }

    protected void openContact(CloudContact contact) {
        // The contact's account id picks which user home page opens.
        ActivityNavigator.openUserHome(mContext,contact.getAccountId());
    }
    @Override
    protected void initTopbar(Topbar topbar) {
        topbar.setup("我的好友", true, false, false);
        topbar.setmListener(new Topbar.TopbarListener() {
            @Override
            public void onLeftClick(View topLeftBtn) {

            }

            @Override
            public void onRightClick(View topRightBtn) {

            }

            @Override
            public void onTitleClick(View topTitleView) {
                // The keyboard is hidden with the window token of controller view 9002 before the
                // screen closes.
                inputMethodManager.hideSoftInputFromWindow(controller.getView(9002).getWindowToken(), 0);
                finish();
            }
        });
    }


    private void loadFriends() {
        // Cached contacts for the current account are shown first; a null map leaves friendList as
        // it is.
        HashMap<Long, CloudContact> dataMap = ContactCache.getCachedContacts(UserSession.getAccountId());
        if (dataMap != null) {
            friendList.clear();
            friendList.addAll(dataMap.values());
        }
        PostApi.getFriendList(new ApiCallback.ApiResultListener() {
            @Override
            public void onSuccess(Object data, JSONObject jsonObj) {
                JSONArray arr = JsonUtil.getValue(jsonObj, "list", JSONArray.class);
                // Keyed by account id, so a duplicate id in the response keeps only the entry that
                // comes last.
                final HashMap<Long, CloudContact> dataMap = new HashMap<Long, CloudContact>();
                if (arr.length() >= 0) {
                    for (int i = 0; i < arr.length(); i++) {
                        try {
                            // An entry that fails to convert is skipped and the rest are still
                            // loaded.
                            CloudContact ct = CloudContact.toCloudContact(arr.optJSONObject(i));
                            // Every friend from this response is marked as concerned before being
                            // listed and cached.
                            ct.setConcern(true);
                            dataMap.put(ct.getAccountId(), ct);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }
                final ArrayList<CloudContact> contacts = new ArrayList<>(dataMap.values());
                friendList.clear();
                friendList.addAll(contacts);
                refreshList();
                // The cache write runs off the UI thread, after the list has been refreshed.
                new Thread() {
                    @Override
                    public void run() {
                        ContactCache.saveContacts(mContext, dataMap);
                    }
                }.start();
            }

            @Override
            public void onFailure(Object data, String msg) {

            }
        });
    }
    /**
     * 为列表显示自定义的A-Z索引条
     */
    private void showEmptyView() {

        getSideBar().setVisibility(View.VISIBLE);
        // Index letters come from friendList as it stands when this runs.
        getSideBar().setIndexes(null,
                IndexUtil.getIndexLetters(friendList));
        View tv = controller.getView(9006);
        // View 9006 is removed from its current parent when it has one, then made visible.
        if (tv.getParent() != null)
            ((ViewGroup) tv.getParent()).removeView(tv);
        controller.getView(9006).setVisibility(
                View.VISIBLE);
    }
}
