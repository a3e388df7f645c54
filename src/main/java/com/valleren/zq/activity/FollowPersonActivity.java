/*
 * Lets the user pick one followed person to @-mention and hands that pick back to the caller as
 * the "info" extra with RESULT_OK. When the list is built, the recent-pick cache for the current
 * account fills a header list above the main list, and loadFollowers fetches the follow list for
 * ownerId into members and refreshes the main list. Taps in either list go through
 * toggleSelection, which keeps at most one selectedMember and refuses ids already in atIds. A
 * footer shown during search hands the typed keyword to a people search. Both that search's result
 * and the confirm action add the pick to the recent cache if it is absent, set the result and
 * finish.
 */
package com.valleren.zq.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valleren.core.controller.ContactController;
import com.valleren.core.model.AbsModel;
import com.valleren.core.widget.adapter.ViewHolder;
import com.valleren.core.widget.session.BaseApplication;
import com.valleren.core.widget.view.NoScrollListView;
import com.valleren.core.widget.view.Topbar;
import com.valleren.plugin.im.RoomApi;
import com.valleren.plugin.pulltorefresh.library.PullToRefreshBase;
import com.valleren.plugin.pulltorefresh.library.PullToRefreshListView;
import com.valleren.util.PinyinUtil;
import com.valleren.util.StringUtil;
import com.valleren.zq.R;
import com.valleren.zq.adapter.RecentPersonAdapter;
import com.valleren.zq.api.ActivityNavigator;
import com.valleren.zq.api.GroupApi;
import com.valleren.zq.model.VirtualHomeMember;
import com.valleren.zq.util.VirtualHomeMemberCache;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FollowPersonActivity extends AbsPersonListUsePullToRefreshListActivity implements RecentPersonAdapter.OnPersonCheckListener<VirtualHomeMember>{
    /**
     * Recent-pick cache, switched to the current account in getListView before anything reads it;
     * it supplies the header rows and receives each returned pick whose aid it does not already
     * hold.
     */
    private VirtualHomeMemberCache recentMemberStore;
    private long ownerId;
    /**
     * Ids already mentioned, from the "atIds" extra; toggleSelection refuses any member whose aid
     * it contains, and the search screen is given it as well.
     */
    private String atIds;
    /**
     * The single current pick, or null; bindCheckBox ticks a row only while this member's change
     * flag is set.
     */
    private VirtualHomeMember selectedMember;
    private RecentPersonAdapter memberAdapter;
    private NoScrollListView headerListView;
    /**
     * Followers from the server; sorted in place by interceptDataChange and used for the sidebar
     * letter index in initData.
     */
    private ArrayList<VirtualHomeMember> members = new ArrayList<>();
    /**
     * Header rows, copied once from the recent cache; memberAdapter works on this same list.
     */
    private ArrayList<VirtualHomeMember> displayedMembers = new ArrayList<>();
    private ListView listView;
    private View headerView;
    private View footerView;

    /**
     * Appends every entry that homePersonJson parses to a non-null member from the response's
     * "list" array, then redraws through refreshList; members is not cleared first, so each call
     * adds to what is already there. A failure only shows the server's message.
     */
    private void loadFollowers() {
        GroupApi.getFollowList(ownerId, new RoomApi.ResponseCallback() {
            @Override
            public void onSuccess(Object tag, JSONObject object) {
                JSONArray jsonArray = object.optJSONArray("list");
                int len = jsonArray.length();
                for (int i = 0; i < len; i++) {
                    JSONObject obj = jsonArray.optJSONObject(i);
                    VirtualHomeMember member = VirtualHomeMember.homePersonJson(obj);
                    if (null != member) {
                        members.add(member);
                    }
                }
                refreshList();
            }

            @Override
            public void onFailure(Object tag, String errorMsg) {
                showToast(errorMsg);
            }
        });
    }

    /**
     * Matches by aid rather than by reference, so the same person taken from the cache and from
     * the server counts as one pick; false while nothing is selected.
     */
    private boolean isSelected(VirtualHomeMember member) {
        long aid = member.getAid();

        return  null != selectedMember && selectedMember.getAid() == aid;
    }

    /**
     * Gives the main adapter the members list itself; it may still be empty here because
     * loadFollowers fills it later, asynchronously.
     */
    protected void setAdapterMembers() {
        if (adapter != null)
            adapter.setItems(members);
    }


    @Override
    protected AbsListView getListView() {
        AbsListView absListView = super.getListView();
        // The cache has to be switched to this account before its member list fills the header
        // below.
        recentMemberStore = VirtualHomeMemberCache.switchGroup(activity, BaseApplication.getInstance().getAccountId());
        PullToRefreshListView pullToRefreshListView = controller.getViewOfType(9009, PullToRefreshListView.class);
        // Pull-to-refresh is turned off, so followers load only through the single loadFollowers
        // call below.
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
        listView = pullToRefreshListView.getRefreshableView();
        headerView = View.inflate(activity, R.layout.header_follow_person, null);
        footerView = View.inflate(activity, R.layout.footer_follow_person, null);
        headerListView = (NoScrollListView) headerView.findViewById(R.id.listView);
        memberAdapter = new RecentPersonAdapter<>(activity, displayedMembers);
        memberAdapter.setListener(this);
        headerListView.setAdapter(memberAdapter);

        ArrayList<VirtualHomeMember> members = recentMemberStore.getMemberList();
        // The header is attached only when the cache holds at least one member; with no recent
        // picks the main list has no header.
        if (null != members && members.size() > 0) {
            listView.addHeaderView(headerView);
            displayedMembers.addAll(members);
            memberAdapter.setItems(displayedMembers);
            memberAdapter.notifyDataSetChanged();
        }

        setAdapterMembers();
        loadFollowers();

        headerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Header positions map straight onto memberAdapter items; a position past the end
                // of displayedMembers is ignored.
                if (null != displayedMembers && displayedMembers.size() - 1 >= position) {
                    VirtualHomeMember member = (VirtualHomeMember) memberAdapter.getItem(position);
                    toggleSelection(member);
                }
            }
        });

        footerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditText editText = controller.getViewOfType(9002, EditText.class);
                // Opens the people search with the typed keyword and atIds; request code 1000 is
                // the case onActivityResult handles.
                ActivityNavigator.startSearchPeople(activity, editText.getText().toString(), atIds, 1000);
            }
        });

        return absListView;
    }

    @Override
    protected void initParams(Bundle bundle) {
        super.initParams(bundle);

        // Without a bundle, ownerId stays 0 and atIds stays null.
        if (null != bundle) {
            ownerId = bundle.getLong("id");
            atIds = bundle.getString("atIds");
        }
    }

    @Override
    protected void onItemSelected(AbsModel item) {
        toggleSelection((VirtualHomeMember) item);
    }

    @Override
    protected void initTopbar(Topbar topbar) {
        // The title reads "@ followed people" and the right-hand text reads "confirm".
        topbar.setTitle("@关注的人");
        topbar.setSectionsVisible(true, false, true);
        topbar.setRightText("确定", 4);
        // The back arrow closes without setting a result.
        topbar.setmListener(new Topbar.OnTopbarClickListener() {
            @Override
            public void onRightClick(View v) {
                // The keyboard is hidden using the window token of the search field, the same view
                // the footer reads its text from.
                inputMethodManager.hideSoftInputFromWindow(controller.getView(9002).getWindowToken(), 0);
                finish();
            }

            @Override
            public void onRight2Click(View v) {
            }

            @Override
            public void onLeftClick(View v) {
                // With a pick, it is added to the recent cache unless an entry with the same aid
                // exists, then returned as "info"; with no pick the screen closes without setting
                // a result.
                if (null != selectedMember) {
                    boolean flag = false;
                    ArrayList<VirtualHomeMember> members = recentMemberStore.getMemberList();
                    for (VirtualHomeMember vhMember : members) {
                        // Once any cached aid matches, flag stays true for the rest of the scan.
                        flag = vhMember.getAid() == selectedMember.getAid() || flag;
                    }
                    if (!flag) {
                        recentMemberStore.addMember(activity, selectedMember);
                    }

                    Intent intent = new Intent();
                    intent.putExtra("info", selectedMember);
                    setResult(Activity.RESULT_OK, intent);
                }

                inputMethodManager.hideSoftInputFromWindow(controller.getView(9002).getWindowToken(), 0);
                finish();
            }
        });
    }

    @Override
    public boolean interceptCheckBox(ViewHolder holder, Object object, CheckBox checkBox) {
        // Both the header rows and the main rows tick their check boxes by the same rule through
        // bindCheckBox.
        return bindCheckBox(holder, (VirtualHomeMember) object, checkBox);
    }

    @Override
    public boolean onBindCheckBox(ViewHolder holder, VirtualHomeMember member, CheckBox checkBox) {
        return bindCheckBox(holder, member, checkBox);
    }

    @Override
    public boolean interceptImage(ViewHolder holder, Object object, ImageView imageView) {
        // The leading image goes through bindPhotoNone and the tail image through bindPhoto, and
        // both return false.
        return bindPhotoNone(holder, (VirtualHomeMember) object, imageView);
    }

    @Override
    public boolean interceptTailImage(ViewHolder holder, Object object, ImageView imageView) {
        return bindPhoto(holder, (VirtualHomeMember) object, imageView);
    }

    @Override
    public boolean interceptHighlight(ViewHolder holder, Object object, TextView textView) {
        return bindName(holder, (VirtualHomeMember) object, textView);
    }

    @Override
    public boolean interceptSectionText(ViewHolder holder, Object object, Object lastObject, TextView textView) {
        return bindTopChar(holder, (VirtualHomeMember) object, (VirtualHomeMember) lastObject, textView);
    }

    @Override
    protected ArrayList<VirtualHomeMember> getDataList() {
        // Sorts members in place before handing the list over.
        interceptDataChange(members);

        return members;
    }

    /**
     * For example, with A selected, tapping B clears A's flag and makes B the pick, and tapping B
     * again clears its flag and leaves no pick. A member whose aid is in atIds only gets the
     * "already @-mentioned, can't @ again" toast, and the selection stays as it was. Both adapters
     * are notified because the same person can show in the header and in the main list.
     */
    protected void toggleSelection(VirtualHomeMember member) {
        if (StringUtil.containsId(atIds, member.getAid())) {
            showToast("已经@过了，不能重复@");
            return;
        }

        if (null != selectedMember) {
            selectedMember.setChange(false);
            if (!isSelected(member)) {
                selectedMember = member;
                selectedMember.setChange(true);
            } else {
                selectedMember.setChange(false);
                selectedMember = null;
            }
        } else {
            selectedMember = member;
            selectedMember.setChange(true);
        }

        memberAdapter.notifyDataSetChanged();
        adapter.notifyDataSetChanged(); // 刷新列表
    }

    @Override
    protected void initData() {
        getSideBar().setVisibility(View.VISIBLE);
        // The letter index is built from whatever members holds at this moment.
        getSideBar().setLetterIndex(null, PinyinUtil.getLetterIndexMap(members));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled search or one without data returns here and leaves this screen open.
        if(null == data || RESULT_OK != resultCode){
            return;
        }

        switch (requestCode) {
            case 1000:
                // The search result replaces any current pick outright. It then goes through the
                // same cache-and-return steps as confirm, so a pick made in search goes straight
                // back to this screen's caller. The screen finishes even if no member came back.
                selectedMember = (VirtualHomeMember) data.getSerializableExtra("info");
                if (null != selectedMember) {
                    boolean flag = false;
                    ArrayList<VirtualHomeMember> members = recentMemberStore.getMemberList();
                    for (VirtualHomeMember vhMember : members) {
                        flag = vhMember.getAid() == selectedMember.getAid() || flag;
                    }
                    if (!flag) {
                        recentMemberStore.addMember(activity, selectedMember);
                    }

                    Intent intent = new Intent();
                    intent.putExtra("info", selectedMember);
                    setResult(Activity.RESULT_OK, intent);
                }
                inputMethodManager.hideSoftInputFromWindow(controller.getView(9002).getWindowToken(), 0);
                finish();
            break;
        }
    }

    public boolean bindCheckBox(ViewHolder holder, VirtualHomeMember member, CheckBox checkBox) {
        checkBox.setVisibility(View.VISIBLE);
        // Because isSelected matches by aid, a person who appears in both the header and the main
        // list is ticked in both while selected.
        if (isSelected(member) && selectedMember.isChange()) {
            checkBox.setChecked(true);
        } else {
            checkBox.setChecked(false);
        }
        return true;
    }

    public boolean bindSelectBox(ViewHolder holder, VirtualHomeMember member, CheckBox checkBox) {
        checkBox.setVisibility(View.VISIBLE);
        // Same rule as bindCheckBox.
        if (isSelected(member) && selectedMember.isChange()) {
            checkBox.setChecked(true);
        } else {
            checkBox.setChecked(false);
        }
        return true;
    }

    public boolean bindName(ViewHolder holder, VirtualHomeMember item, TextView textView) {
        // Highlights the main adapter's current search keyword inside the name.
        ContactController.highlightContactName(activity, item, textView, adapter.getKeyword(), item.getName());
        return true;
    }

    public boolean bindPhoto(ViewHolder holder, VirtualHomeMember member, ImageView imageView) {
        return false;
    }

    public boolean bindPhotoNone(ViewHolder holder, VirtualHomeMember member, ImageView imageView) {
        return false;
    }

    public boolean bindTopChar(ViewHolder holder, VirtualHomeMember item, VirtualHomeMember lastItem, TextView tvTopChar) {
        // The section letter shows on the first row and wherever the letter differs from the
        // previous row. For example, rows A, A, B show a letter on rows 0 and 2 and hide it on row
        // 1. This relies on members being sorted.
        if (0 == holder.getPosition() || lastItem.getTopChar() != item.getTopChar()) {
            tvTopChar.setText(item.getTopChar() + "");
            tvTopChar.setVisibility(View.VISIBLE);
        } else {
            if (lastItem.getTopChar() == item.getTopChar()) {
                tvTopChar.setVisibility(View.GONE);
            }
        }
        return true;
    }

    @Override
    public boolean interceptDataChange(ArrayList dataList) {
        // Sorts members whatever list is passed in, and returns false.
        ContactController.sortContacts(members);
        return false;
    }

    @Override
    protected void updateSearchState() {
        super.updateSearchState();

        // While searching, the recent-pick header is swapped out for the search footer; leaving
        // search swaps them back.
        if (isSearching) {
            listView.removeHeaderView(headerView);
            listView.addFooterView(footerView);
        } else {
            listView.addHeaderView(headerView);
            listView.removeFooterView(footerView);
        }
    }
}
