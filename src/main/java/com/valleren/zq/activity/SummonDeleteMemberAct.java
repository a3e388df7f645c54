/*
 * Lets the user tick members of the current summon room, other than themselves, and remove them in
 * one request. loadGroup pulls the room from LiveImStore into the inherited members list and
 * title, onMemberClick toggles entries in selectedMembers, and decorateCheckBox shows that
 * selection on each row. The top bar's left button sends the removal through RoomApi. On success
 * the room, the selection and the list are rebuilt from the store.
 */
package com.valleren.zq.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.valleren.core.log.LogToast;
import com.valleren.core.widget.adapter.ViewHolder;
import com.valleren.core.widget.view.Topbar;
import com.valleren.plugin.im.GroupMember;
import com.valleren.plugin.im.RoomApi;
import com.valleren.plugin.model.SummonRoom;
import com.valleren.zq.util.LiveImStore;

import java.util.ArrayList;
import java.util.Comparator;

import org.json.JSONObject;

/**
 * @Description: 群成员页
 */
public class SummonDeleteMemberAct extends GroupMemberListAct {

    /**
     * Members ticked for removal. A row is drawn checked when this list contains its member, and
     * removed members are taken out of it after a successful delete.
     */
    protected ArrayList<GroupMember> selectedMembers = new ArrayList<GroupMember>();

    /**
     * Room whose members are listed. loadGroup reads it from LiveImStore, and every later use
     * assumes it is set.
     */
    private SummonRoom summonRoom = null;

    /**
     * 删除选中的成员
     */
    private void showSortDialog() {
        // With nothing selected, no request is sent and no waiting dialog appears.
        if (selectedMembers.size() == 0) {
            return;
        }
        // The callback works on this snapshot, so it removes exactly the members sent to the
        // server even if the selection changes while the request runs.
        final ArrayList<GroupMember> copy = new ArrayList<GroupMember>();
        copy.addAll(selectedMembers);
        ArrayList<Long> ids = new ArrayList<Long>();
        for (int i = 0; i < copy.size(); i++) {
            ids.add(copy.get(i).getAccountId());
        }
        showWaiting();

        RoomApi.deletePerson(summonRoom.getRoomId(), ids, new RoomApi.ResponseCallback() {

            @Override
            public void onFailure(Object b, String e) {
                // On failure the selection is left as it was, so the user can try again.
                dismissLoadingDialog();
                LogToast.showToast(context, "" + e);
            }

            @Override
            public void onSuccess(Object b, JSONObject j) {
                dismissLoadingDialog();
                // Mirrors the server delete in the local room, then drops the same members from
                // the selection before loadGroup rebuilds members from the store and refreshList
                // redraws.
                for (int i = 0; i < copy.size(); i++) {
                    summonRoom.delGroupMember(copy.get(i));
                }
                selectedMembers.removeAll(copy);
                /** 成员刷新 */
                loadGroup();
                refreshList();
            } // end success;
        });
    }

    @Override
    protected void loadGroup() {
        chatGroup = null;

        summonRoom = LiveImStore.getInstance().getSummonRoom();
        members.clear();
        members.addAll(summonRoom.getMembersExceptSelf());
        // For example, with five other members the title becomes 移出成员(5).
        title = String.format("移出成员(%d)", members.size());
    }

    @Override
    protected void refreshMembers() {
        if (adapter != null) {
            adapter.setItems(members);
        }
        // This comparator reports every pair as equal, so it imposes no order among members.
        memberComparator = new Comparator() {
            @Override
            public int compare(Object b, Object c) {
                return compareMembers((GroupMember) b, (GroupMember) c);
            };

            public int compareMembers(GroupMember m1, GroupMember m2) {
                return 0;
            }
        };
    }

    @Override
    protected void updateIndexBar() {
    }

    @Override
    protected void initParams(Bundle bundle) {
        // Members must be loaded before refreshMembers passes them to the adapter. The adapter may
        // still be null here, and refreshMembers skips it in that case.
        loadGroup();
        refreshMembers();
    }

    @Override
    protected void initTopbar(Topbar topBar) {
        topBar.setTitleFlags(title, true, false, true);
        topBar.setRightText("删除", 4);
        topBar.setmListener(new Topbar.OnTopbarClickListener() {

            @Override
            public void onRightClick(View view) {
                // The right button hides the soft keyboard of view 9002 and closes the page
                // without deleting anything. The left button triggers the removal.
                inputMethodManager.hideSoftInputFromWindow(controller.findView(9002)
                        .getWindowToken(), 0);
                finish();
            }

            @Override
            public void onRight2Click(View view) {
            }

            @Override
            public void onLeftClick(View view) {
                showSortDialog();
            }
        });
    }

    @Override
    protected void onMemberClick(GroupMember memberInfo) {
        // Whether the member is already selected is decided by account id. The clicked member
        // object itself is then removed or added, and the list is redrawn so the checkboxes
        // follow.
        boolean b = false;
        long id = memberInfo.getAccountId();
        for (int i = 0; i < selectedMembers.size(); i++) {
            if (selectedMembers.get(i).getAccountId() == id) {
                b = true;
                break;
            }
        }
        if (b) {
            selectedMembers.remove(memberInfo);
        } else
            selectedMembers.add(memberInfo);
        refreshList();
    }

    @Override
    public boolean decorateCheckBox(ViewHolder holder, final GroupMember member, CheckBox checkBox) {
        // The checkbox is always shown, and its state is set again on every bind because row views
        // may be reused.
        checkBox.setVisibility(View.VISIBLE);
        if (selectedMembers.contains(member)) { // 选中的
            checkBox.setChecked(true);
        } else {
            checkBox.setChecked(false);
        }

        return true;
    }

    @Override
    public boolean updateSectionHeader(ViewHolder holder, GroupMember leader, GroupMember member, TextView tv) {
        // 不在显示section
        return false;
    }

    @Override
    public boolean interceptDataChange(ArrayList items) {
        // Keeps the parent's result and only refreshes the title count, for example 移出成员(4) after
        // one of five members is removed.
        boolean b = super.interceptDataChange(items);
        Topbar topBar = controller.findViewAs(9000, Topbar.class);
        topBar.setTitle(String.format("移出成员(%d)", members.size()));
        return b;
    }
}
