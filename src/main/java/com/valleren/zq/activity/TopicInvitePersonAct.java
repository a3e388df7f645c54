/*
 * Lets the user pick up to three guests of a home as 圈董 from a pull-to-refresh contact list and
 * hands the picks back to the caller. initParams reads the filter and homeId, then loadContacts
 * fetches the home's guest list, drops the signed-in account and refreshes the list. getDataList
 * runs the filter over that list before handing it out. Taps go through onItemSelected to
 * toggleContact, which updates selectedContacts and redraws the adapter, and bindContactCheckBox
 * draws each row's checkbox from members and selectedContacts. The topbar's left click returns the
 * selection as the "list" extra with RESULT_OK.
 */
package com.valleren.zq.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.valleren.core.filter.AbsFilter;
import com.valleren.core.model.AbsModel;
import com.valleren.core.model.CloudContact;
import com.valleren.core.widget.adapter.ViewHolder;
import com.valleren.core.widget.view.Topbar;
import com.valleren.plugin.im.RoomApi;
import com.valleren.util.PinyinUtil;
import com.valleren.zq.R;
import com.valleren.zq.api.GroupApi;
import com.valleren.zq.application.GroupApplication;
import com.valleren.zq.model.VirtualHomeMember;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class TopicInvitePersonAct extends AbsPersonListUsePullToRefreshListActivity {

    /**
     * Guests loaded from the server, minus the signed-in account; loadContacts only appends, so
     * each successful load adds to what is already here.
     */
    protected ArrayList<CloudContact> contacts = new ArrayList<CloudContact>();

    private int currentPage = 1;// 当前页数
    private int pageSize = 20;
    private int startPage = 1;

    /**
     * Optional filter from the ARG_FILTER extra; when null, interceptDataChange leaves the list as
     * it is.
     */
    protected AbsFilter filter;
    /**
     * 已经选中的好友
     */
    protected ArrayList<CloudContact> selectedContacts = new ArrayList<CloudContact>();
    /**
     * Accounts already in the home: toggleContact ignores them and their checkboxes are drawn
     * disabled. This class only reads it.
     */
    protected ArrayList<VirtualHomeMember> members = new ArrayList<VirtualHomeMember>();

    private long homeId;


    @Override
    protected void initParams(Bundle bundle) {
        // Without a bundle, filter stays null and homeId stays 0, and the guest list is still
        // requested with that homeId.
        if (bundle != null) {
            filter = (AbsFilter) bundle.getSerializable("ARG_FILTER");
            this.homeId = bundle.getLong("homeId");
        }
        loadContacts();
    }


    @Override
    protected void onItemSelected(AbsModel item) {
        toggleContact((CloudContact)item);
    }

    /**
     * Subclasses can return false to lift the three-person cap in toggleContact.
     */
    protected boolean isLimitEnabled() {
        return true;
    }

    /**
     * Matches the selection by account id, so a second tap on a selected contact removes it.
     * Example: with three already selected and the cap on, tapping an unselected guest shows a
     * toast and the size stays 3.
     */
    protected void toggleContact(CloudContact item) {
        boolean exist = false;
        long accountId = item.getAccountId();

        // Existing members can be neither selected nor unselected.
        if (isMember(accountId)) {
            return;
        }
        for (int j = 0; j < selectedContacts.size(); j++) {
            if (selectedContacts.get(j).getAccountId() == accountId) {
                exist = true;
                break;
            }
        }
        if (exist) {
            selectedContacts.remove(item);
        } else {
            if (selectedContacts.size() >= 3 && isLimitEnabled()) {
                showToast("最多选择3位圈董哦~");
            } else {
                selectedContacts.add(item);
            }
        }
        // Redraws the rows so bindContactCheckBox shows the new selection.
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void initTopbar(Topbar bar) {
        bar.setTitleFlags("圈董", true, false, true);
        bar.setRightText("确定", 4);
        bar.setmListener(new Topbar.OnTopbarClickListener() {

            @Override
            public void onRightClick(View v) {
                // The back arrow only hides the keyboard and closes. It sets no result here, so the
                // caller gets none from this button.
                inputMethodManager.hideSoftInputFromWindow(TopicInvitePersonAct.this.controller.findView(9002).getWindowToken(), 0);
                TopicInvitePersonAct.this.finish();
            }

            @Override
            public void onRight2Click(View v) {

            }

            @Override
            public void onLeftClick(View v) {
                // With nothing loaded the screen just closes; otherwise at least one pick is
                // required before a result is set.
                if (contacts.size() == 0) {
                    TopicInvitePersonAct.this.finish();
                } else {
                    if (selectedContacts.size() > 0) {
                        Intent intent = new Intent();
                        // ArrayList is Serializable, so the whole CloudContact list goes into the
                        // intent under the key "list".
                        intent.putExtra("list", selectedContacts);
                        setResult(RESULT_OK, intent);
                        TopicInvitePersonAct.this.finish();
                    } else {
                        showToast("请至少选择一位圈董");
                    }
                }
            }
        });
    }

    private void showEmptyView() {
        // The side index is hidden, but its letter map is still built from the current contacts.
        getSideBar().setVisibility(View.GONE);
        getSideBar().setLetterIndex(null, PinyinUtil.getLetterIndexMap(contacts));
        View emptyView = controller.findView(9006);
        if (emptyView.getParent() != null) {
            ((ViewGroup) emptyView.getParent()).removeView(emptyView);
        }
        controller.findView(9006).setVisibility(View.VISIBLE);
    }

    @Override
    protected void initData() {
        showEmptyView();
    }

    /**
     * Linear scan of members by account id; false when members is empty.
     */
    private boolean isMember(long accountId) {
        boolean ret = false;

        for (int i = 0; i < members.size(); i++) {
            if (members.get(i).getAccountId() == accountId) {
                ret = true;
                break;
            }
        }

        return ret;
    }

    protected void loadContacts() {
        // Both callbacks below call showLoadingView first, pairing with the hideLoadingView call
        // here.
        hideLoadingView();
        GroupApi.getHomeGuestList(homeId, new RoomApi.ResponseCallback() {

            @Override
            public void onSuccess(Object tag, JSONObject obj) {
                showLoadingView();
                JSONArray array = obj.optJSONArray("list");
                // An absent or empty list leaves contacts untouched and skips the refresh.
                if (array != null && array.length() > 0) {

                    for (int i = 0; i < array.length(); i++) {
                        CloudContact contact = CloudContact.toCloudContact(array.optJSONObject(i), "profileSimple");
                        // The signed-in account is skipped so the user cannot pick themselves.
                        long selfId = GroupApplication.getInstance().getAccountId();
                        if (contact.getAccountId() != selfId) {
                            contacts.add(contact);
                        }
                    }

                    // Called once after the whole batch is added.
                    refreshList();
                }
            }

            @Override
            public void onFailure(Object tag, String reason) {
                showLoadingView();
                // The failure reason is shown as a toast and the list is left unchanged.
                showToast(reason);
            }
        });
    }


    @Override
    protected ArrayList<CloudContact> getDataList() {
        // The filter gets the same list object that is returned, so any change it makes to the
        // list is what the caller receives.
        interceptDataChange(contacts);
        return contacts;
    }

    /**
     * Returns false; of the bind hooks here only bindContactCheckBox returns true.
     */
    public boolean bindContactText(ViewHolder holder, CloudContact contact, TextView textView) {
        return false;
    }

    /**
     * Member rows get a disabled checkbox and the plain background; other rows get the selector
     * background and are checked when selectedContacts contains the contact.
     */
    public boolean bindContactCheckBox(ViewHolder holder, CloudContact contact, CheckBox checkBox) {

        checkBox.setVisibility(View.VISIBLE);
        if (isMember(contact.getAccountId())) {
            checkBox.setEnabled(false);
            holder.findView(R.id.content_frame).setBackgroundResource(R.drawable.public_full_divider_blank_normal);
        } else {
            holder.findView(R.id.content_frame).setBackgroundResource(R.drawable.public_full_divider_blank_selector);
            checkBox.setEnabled(true);
            if (selectedContacts.contains(contact)) {
                checkBox.setChecked(true);
            } else {
                checkBox.setChecked(false);
            }
        }

        return true;
    }

    public boolean bindContactImage(ViewHolder holder, CloudContact contact, ImageView imageView) {
        return false;
    }

    public boolean bindContactLink(ViewHolder holder, CloudContact contact, ImageView imageView) {
        return false;
    }

    public boolean bindContactPair(ViewHolder holder, CloudContact contact0, CloudContact contact1, TextView textView) {
        return false;
    }

    /**
     * Each intercept hook casts the model to CloudContact and forwards to its bind method, so
     * every item in the list must be a CloudContact.
     */
    @Override
    public boolean interceptCheckBox(ViewHolder holder, AbsModel model, CheckBox checkBox) {
        return bindContactCheckBox(holder, (CloudContact) model, checkBox);
    }

    @Override
    public boolean interceptImage(ViewHolder holder, AbsModel model, ImageView imageView) {
        return bindContactImage(holder, (CloudContact) model, imageView);
    }

    @Override
    public boolean interceptTailImage(ViewHolder holder, AbsModel model, ImageView linkView) {
        return bindContactLink(holder, (CloudContact) model, linkView);
    }

    @Override
    public boolean interceptSectionText(ViewHolder holder, AbsModel model0, AbsModel model1, TextView textView) {
        return bindContactPair(holder, (CloudContact) model0, (CloudContact) model1, textView);
    }

    @Override
    public boolean interceptText(ViewHolder holder, AbsModel model, TextView textView) {
        return bindContactText(holder, (CloudContact) model, textView);
    }

    @Override
    public boolean interceptDataChange(ArrayList contacts) {
        // 进行数据过滤
        if (filter != null) {
            filter.doFilter(contacts);
        }
        return false;
    }


}
