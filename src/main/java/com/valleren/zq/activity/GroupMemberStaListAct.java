/*
 * Lists the members of one chat group, filtered and sorted, with a letter side bar and section
 * headers. initParams reads the title, group id and optional filter from the arguments. It then
 * loads the group's members into the shared members list and builds the comparator. getDataList
 * filters and sorts that list in place before it is shown, and bindGroupHeader picks each row's
 * header from the row and the one before it, so it relies on that sort order. A group-info update
 * event for this group, or for group id 0, reloads and re-sorts the list.
 */
package com.valleren.zq.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.valleren.core.filter.AbsFilter;
import com.valleren.core.settings.ChatHistoryClearer;
import com.valleren.core.log.LogToast;
import com.valleren.core.model.AbsModel;
import com.valleren.core.widget.adapter.ViewHolder;
import com.valleren.core.widget.session.BaseApplication;
import com.valleren.core.widget.view.Topbar;
import com.valleren.plugin.im.ChatGroup;
import com.valleren.plugin.im.ChatGroupManager;
import com.valleren.plugin.im.GroupMember;
import com.valleren.util.PinyinUtil;
import com.valleren.zq.api.ActivityNavigator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class GroupMemberStaListAct extends AbsPersonListUsePullToRefreshListActivity {

    protected ChatHistoryClearer manager;
    protected long groupId;
    protected AbsFilter filter;
    protected Comparator<GroupMember> sorter;
    protected String title = "";

    protected ChatGroup group;
    /**
     * Single list instance given to the adapter and refilled in place by loadGroup, so the adapter
     * keeps seeing current data without being handed a new list.
     */
    protected ArrayList<GroupMember> members = new ArrayList<GroupMember>();
    protected boolean visible = true;

    /**
     * Runs after every loadGroup: creates the history clearer for the current account, rebinds
     * members to the adapter if one already exists, and builds the member comparator.
     */
    private void initSorter() {


        manager = ChatHistoryClearer.create(context, BaseApplication
                .getInstance().getAccountId());

        if (adapter != null) {
            adapter.setItems(members);
        }


        sorter = new Comparator<GroupMember>() {

            @Override
            public int compare(GroupMember lhs, GroupMember rhs) {
                return compareMembers(lhs, rhs);
            }

            // Orders special-flag members first, then higher admin flags first (2 before 1 before
            // 0), then by initial. For example, a member with admin flag 1 and initial 'Z' sorts
            // before a plain member with initial 'A', because the admin flags differ and give -1.
            public int compareMembers(GroupMember m1, GroupMember m2) {
                int ret = 0;
                if (m1.isSpecialFlag() && !m2.isSpecialFlag()) {
                    ret = -1;
                } else if (!m1.isSpecialFlag() && m2.isSpecialFlag()) {
                    ret = 1;
                } else {

                    if (m1.getAdminFlag() < m2.getAdminFlag()) {
                        ret = 1;
                    } else if (m1.getAdminFlag() > m2.getAdminFlag()) {
                        ret = -1;
                    } else if (m1.getAdminFlag() == m2.getAdminFlag()) {
                        // letters A-Z come before any other initial
                        if (m1.getTopChar() >= 'A' && m1.getTopChar() <= 'Z' || m2.getTopChar() < 'A'
                                || m2.getTopChar() > 'Z') {
                            // Reached when m1 is a letter or m2 is not; if m2 is not a letter
                            // while m1 is, m1 goes first. Example: 'B' against '#' gives -1, and
                            // '#' against 'B' falls to the outer else and gives 1.
                            if (m2.getTopChar() >= 'A'
                                    && m2.getTopChar() <= 'Z' || m1.getTopChar() < 'A' || m1.getTopChar() > 'Z') {
                                // Both initials are letters, or both are not, so they are compared
                                // by char value; equal initials give 0.
                                if (m1.getTopChar() > m2.getTopChar()) {
                                    ret = 1;
                                } else if (m1.getTopChar() < m2.getTopChar()) {
                                    ret = -1;
                                }
                            } else {
                                ret = -1;
                            }
                        } else {
                            ret = 1;
                        }
                    }
                }
                return ret;
            }

        };

    }

    /**
     * Shows the side bar with a letter index built from members when visible is set, otherwise
     * hides it; members should already be loaded when this runs.
     */
    private void refreshEmptyView() {

        if (visible) {
            getSideBar().setVisibility(View.VISIBLE);
            getSideBar().setLetterIndex(
                    null,
                    PinyinUtil.getLetterIndexMap(members));

        } else {
            getSideBar().setVisibility(View.GONE);
        }
    }

    private void loadGroup() {

        // Gets the group for the current account; a null result closes the screen with a toast
        // instead of showing an empty list.
        group = ChatGroupManager.getInstance().getGroupAndRefresh(
                BaseApplication.getInstance().getAccountId(), groupId, 0,
                false, null);

        if (group == null) {
            LogToast.showToast3(context, "该群不存在");
            finish();
        } else {

            // Clearing before addAll keeps members from collecting duplicates when a refresh event
            // reloads the group.
            members.clear();
            members.addAll(group.getMembers());

        }
    }

    @Override
    protected void initParams(Bundle args) {

        if (args != null) {
            title = args.getString("ARG_TITLE", title);
            groupId = args.getLong("ARG_GROUP_ID");
            filter = (AbsFilter) args.getSerializable("ARG_FILTER");

            // loadGroup must run before initSorter, which hands the freshly filled members to the
            // adapter; with no arguments neither runs.
            loadGroup();
            initSorter();

        }

    }

    @Override
    protected void onItemSelected(AbsModel item) {
        openMemberProfile((GroupMember) item);
    }

    @Override
    protected void initTopbar(Topbar topbar) {
        topbar.setTitleFlags(title, true, false, false);
    }

    protected void openMemberProfile(GroupMember member) {
        ActivityNavigator.startNoopTarget(context, groupId,
                member.getAccountId(), 0l);

    }

    public boolean onTextItem(ViewHolder vh, GroupMember item, TextView tv) {
        return false;
    }

    public boolean onBadgeItem(ViewHolder vh, GroupMember item,
                               ImageView badge) {
        return false;
    }

    public boolean onImageItem(ViewHolder vh, GroupMember item, ImageView iv) {

        return false;
    }

    public boolean onCheckBoxItem(ViewHolder vh, GroupMember item, CheckBox cb) {

        return false;
    }

    /**
     * Decides whether the section header above this row is shown and what it says, by comparing
     * the row with the previous row pre; the groups are only correct when items are in the
     * comparator's order.
     */
    public boolean bindGroupHeader(ViewHolder vh, GroupMember item, GroupMember pre,
                                   TextView tv) {
        boolean alter = true;

        // A header starts at the first row, where the special flag changes, where admins end and
        // plain members begin, and between plain members whose initials differ; admins with flag 2
        // and flag 1 share one section.
        if (vh.getPosition() == 0) {

        } else if (pre != null && pre.isSpecialFlag() != item.isSpecialFlag()) {

        } else if (pre != null && !pre.isSpecialFlag()&& pre.getAdminFlag() > 0 && item.getAdminFlag() == 0) {

        } else if (pre != null && !pre.isSpecialFlag() && pre.getAdminFlag() == 0 && item.getAdminFlag() == 0 && pre.getTopChar() != item.getTopChar()) {

        } else {
            alter = false;
        }

        if (alter) {

            tv.setVisibility(View.VISIBLE);
            if (item.isSpecialFlag()) {
                tv.setText("特别关心");
            } else if (item.getAdminFlag() == 2) {
                tv.setText("群主、管理员");
            } else if (item.getAdminFlag() == 1) {
                tv.setText("群主、管理员");
            } else {
                tv.setText(item.getTopChar() + "");
            }

        } else {
            tv.setVisibility(View.GONE);
        }

        // Returns true whether the header is shown or hidden.
        return true;
    }

    /**
     * Each intercept method casts the row model to GroupMember and forwards to the matching
     * overridable hook, which here returns false.
     */
    @Override
    public boolean interceptText(ViewHolder vh, AbsModel item, TextView tv) {
        return onTextItem(vh, (GroupMember) item, tv);
    }

    @Override
    public boolean interceptTailImage(ViewHolder vh, AbsModel item, ImageView currentCount) {
        return onBadgeItem(vh, (GroupMember) item, currentCount);
    }

    @Override
    public boolean interceptImage(ViewHolder vh, AbsModel item, ImageView iv) {
        return onImageItem(vh, (GroupMember) item, iv);
    }

    @Override
    public boolean interceptCheckBox(ViewHolder vh, AbsModel item, CheckBox cb) {
        return onCheckBoxItem(vh, (GroupMember) item, cb);
    }

    @Override
    public boolean interceptSectionText(ViewHolder vh, AbsModel item, AbsModel pre,
                                   TextView sectionView) {
        return bindGroupHeader(vh, (GroupMember) item,
                (GroupMember) pre, sectionView);
    }

    @Override
    protected ArrayList<GroupMember> getDataList() {
        // Filters and sorts members in place before returning it, so the returned list and the
        // adapter's list are the same object.
        interceptDataChange(members);
        return members;
    }

    @Override
    public boolean interceptDataChange(ArrayList items) {

        // The filter is optional; without one, all members are sorted.
        if (filter != null)
            filter.doFilter(items);

        Collections.sort(items, sorter);

        return false;
    }

    @Override
    protected void initData() {
        refreshEmptyView();
    }

    @Override
    public void onEventMainThread(Intent intent) {
        if (intent == null)
            return;
        if ("com.valleren.help.action.update.group.info".equals(intent.getAction())){
            long gid = intent.getLongExtra("groupId", 0L);
            // A group id of 0 in the event matches any group; the screen reloads only once its own
            // group has been loaded.
            if (group != null && (gid == 0 || gid == group.getId())){
                loadGroup();
                initSorter();
                refreshList();
            }

        }
    }

    @Override
    public void initWidgetsAfter() {
        eventBus.register(this);
    }

    @Override
    public void onRelease() {
        eventBus.unregister(this);
    }

}
