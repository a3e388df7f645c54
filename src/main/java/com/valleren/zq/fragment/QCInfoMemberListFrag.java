/*
 * Shows a paged, pull-to-refresh list of one home's members. The viewer can follow or unfollow
 * each member, open a member's profile, and, depending on the viewer's title in the home, open a
 * menu of role and removal actions. initData reads the arguments, and initView builds the list,
 * wires the listeners and loads page 1. Role and removal calls never edit the list directly: on
 * success they post an Intent on the event bus, and onEventMainThread answers it by reloading page
 * 1 one second later. Follow changes instead flip the cached member's flag and redraw. pageIndex
 * and members are shared by the paging callbacks and every click handler.
 */
package com.valleren.zq.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.valleren.core.http.HTTPException;
import com.valleren.core.http.HttpCallback;
import com.valleren.core.log.LogToast;
import com.valleren.core.widget.fragment.AbsBaseFragment;
import com.valleren.core.widget.view.ListDialog;
import com.valleren.core.widget.view.Topbar;
import com.valleren.plugin.im.RoomApi;
import com.valleren.plugin.pulltorefresh.library.PullToRefreshBase;
import com.valleren.plugin.pulltorefresh.library.PullToRefreshListView;
import com.valleren.zq.R;
import com.valleren.zq.adapter.VirtualHomeMemberFollowAdapter;
import com.valleren.zq.api.ActivityNavigator;
import com.valleren.zq.api.GroupApi;
import com.valleren.zq.api.HomeApi;
import com.valleren.zq.model.VirtualHomeInfo;
import com.valleren.zq.model.VirtualHomeMember;
import com.valleren.zq.util.VirtualHomeUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class QCInfoMemberListFrag extends AbsBaseFragment implements AdapterView.OnItemClickListener {

    private Topbar topbar; // 标题

    private PullToRefreshListView memberListView;   //列表

    private int pageType;
    private String title;
    /**
     * Null until initView's first refreshList call creates it; after that the same instance is
     * reused and only re-fed items and role.
     */
    private VirtualHomeMemberFollowAdapter memberAdapter;
    /**
     * Supplies the home id for every request and the viewer's title for the menus and the adapter
     * role, so it must be set by initData before initView runs.
     */
    private VirtualHomeInfo homeInfo;
    /**
     * One-based number of the most recently requested page; pull-up increments it before loading,
     * and a failed load steps it back, so a failure on page 3 leaves it at 2.
     */
    private int pageIndex = 1;
    private int pageSize = 20;

    /**
     * Rows currently shown. A page-1 load replaces this reference with a new list, while later
     * pages append to it.
     */
    private ArrayList<VirtualHomeMember> members = new ArrayList<>();

    /**
     * Empty-state view, toggled by updateEmptyView after every load.
     */
    private RelativeLayout tipLayout;
    /**
     * Passed unchanged as the filter argument of every member-list request; nothing here changes
     * it.
     */
    private int filterType = 7;

    @Override
    protected void initData(Bundle paramBundle) {

        // With no arguments, all three fields keep their defaults (0, null, null) and the toast
        // below is shown.
        if (paramBundle != null) {
            pageType = paramBundle.getInt("type");
            title = paramBundle.getString("title");
            homeInfo = (VirtualHomeInfo) paramBundle.getSerializable("homeInfo");
        }
        if (homeInfo == null) {
            showToast("参数异常");
        }

    }

    @Override
    protected void initView(View convertView) {
        topbar = (Topbar) findView(R.id.topbar);
        tipLayout = (RelativeLayout) findView(R.id.rl_tip);
        topbar.setVisibility(View.GONE);
        memberListView = (PullToRefreshListView) findView(R.id.list);
        // BOTH enables pull-down and pull-up, which reach onPullDownToRefresh and
        // onPullUpToRefresh below.
        memberListView.setMode(PullToRefreshBase.Mode.BOTH);
        // This must run before the menu listener is attached below, because refreshList is
        // what creates memberAdapter on first use.
        refreshList();
        memberListView.setOnItemClickListener(this);
        memberListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Back to page 1 so the success handler replaces members instead of appending a
                // duplicate first page.
                pageIndex = 1;
                loadMembers();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

                pageIndex++;
                loadMembers();
            }

        });

        // Both callbacks receive adapter positions and use them directly as indexes into members.
        memberAdapter.setListener(new VirtualHomeMemberFollowAdapter.OnMenuActionListener() {
            @Override
            public void onMenuClick(int position) {
                handleMemberClick(position);
            }

            @Override
            public void onFollowClick(int position) {
                if (position < 0 || position > members.size()) {
                    return;
                }
                VirtualHomeMember person = members.get(position);
                // A follow flag of 1 counts as followed and the click unfollows; any other value
                // follows.
                if (person.getFollowFlag() == 1) {
                    unfollowMember(person);
                } else {
                    followMember(person);
                }

            }
        });

        // The waiting dialog for the initial load is dismissed in both load callbacks.
        showWaitingDialog();
        loadMembers();

    }

    @Override
    protected int getLayoutId() {
        return R.layout.frag_qc_info_member_list;
    }

    @Override
    public void onViewReady() {
        // Registration lets onEventMainThread receive the update Intents posted by the role and
        // removal calls; onPreDestroy undoes it.
        mEventBus.register(this);
    }

    // the menu offered depends on the viewer's title in the home and on the member's title
    private void handleMemberClick(int position) {
        if (position < 0 || position > members.size()) {
            return;
        }
        VirtualHomeMember member = members.get(position);
        // The two checks are independent. Viewer title "2" always gets the remove menu, viewer
        // title "1" gets a menu chosen by the member's title, and any other viewer title gets no
        // menu. Example: viewer "1" and member "3" open showOwnerMenu.
        if (homeInfo.getHomePerson().getTitle().equals("2")) {
            showRemoveMenu(member);
        }
        if (homeInfo.getHomePerson().getTitle().equals("1")) {
            if (member.getTitle().equals("5") || member.getTitle().equals("4")) {
                showAdminMenu(member);
            } else if (member.getTitle().equals("3")) {
                showOwnerMenu(member);
            } else if (member.getTitle().equals("2")) {
                showCancelAdminMenu(member);
            }
        }
    }

    private void showRemoveMenu(final VirtualHomeMember member) {
        // Home permission 3 chooses between the two-item menu and the one-item menu. In the
        // one-item menu the block entry sits at index 0, so it maps to status 1 rather than to its
        // index.
        if (VirtualHomeUtils.hasHomePermission(3)) {
            final String items[] = new String[]{"移出圈子", "拉黑"};
            ListDialog listDialog = new ListDialog(mActivity, items);
            listDialog.setOnItemClickListener(new ListDialog.ItemClickListener() {
                @Override
                public void onItemClick(BaseAdapter adapter, int position) {

                    switch (position) {

                        case 0:
                            updateMemberStatus(member, 0);
                            break;
                        case 1:
                            updateMemberStatus(member, 1);
                            break;
                    }
                }
            });
            listDialog.show();

        } else {
            final String items[] = new String[]{"拉黑"};
            ListDialog listDialog = new ListDialog(mActivity, items);
            listDialog.setOnItemClickListener(new ListDialog.ItemClickListener() {
                @Override
                public void onItemClick(BaseAdapter adapter, int position) {

                    switch (position) {
                        case 0:
                            updateMemberStatus(member, 1);
                            break;
                    }
                }
            });
            listDialog.show();
        }

    }

    /**
     * Status 0 is used by the remove entries and 1 by the block entries; the account id is sent as
     * a string. The waiting dialog is dismissed first on every path. A response with ok true posts
     * the update Intent, ok false shows the server's msg, and an unparsable body or an HTTP
     * failure shows a generic toast.
     */
    private void updateMemberStatus(VirtualHomeMember member, int status) {
        showWaitingDialog();
        HomeApi.deletePerson(homeInfo.getId(), member.getProfileSimple().getAccountId() + "", status, new HttpCallback() {
            @Override
            public void onFailure(Object paramObject, HTTPException paramHTTPException) {
                dismissDialog();
                showToast("网络异常");
            }

            @Override
            public void onSuccess(Object paramObject, String paramString) {
                dismissDialog();
                try {
                    JSONObject obj = new JSONObject(paramString);
                    boolean ok = obj.optBoolean("ok");
                    String msg = obj.optString("msg");
                    if (ok) {
                        // This action string must match the one checked in onEventMainThread, or
                        // the list is never reloaded after the change.
                        Intent it = new Intent("com.valleren.action.updata.qc_member");
                        mEventBus.post(it);
                    } else {
                        showToast(msg);
                    }
                } catch (Exception e) {
                    showToast("网络异常");
                }

            }
        });

    }

    /**
     * Opened for member titles "5" and "4". Entry indexes map to set-admin, set-owner, remove
     * (status 0) and block (status 1).
     */
    private void showAdminMenu(final VirtualHomeMember member) {
        final String items[] = new String[]{"设为管理员", "设为圈董", "移出圈子", "拉黑"};
        ListDialog listDialog = new ListDialog(mActivity, items);
        listDialog.setOnItemClickListener(new ListDialog.ItemClickListener() {
            @Override
            public void onItemClick(BaseAdapter adapter, int position) {

                switch (position) {
                    case 0:
                        setAdmin(member);
                        break;
                    case 1:
                        setOwner(member);
                        break;
                    case 2:
                        updateMemberStatus(member, 0);
                        break;
                    case 3:
                        updateMemberStatus(member, 1);
                        break;
                }
            }
        });
        listDialog.show();

    }

    /**
     * Opened for member title "3". It has the same layout as the admin menu, but index 1 calls
     * cancelOwner instead of setOwner.
     */
    private void showOwnerMenu(final VirtualHomeMember member) {
        final String items[] = new String[]{"设为管理员", "取消圈董", "移出圈子", "拉黑"};
        ListDialog listDialog = new ListDialog(mActivity, items);
        listDialog.setOnItemClickListener(new ListDialog.ItemClickListener() {
            @Override
            public void onItemClick(BaseAdapter adapter, int position) {

                switch (position) {
                    case 0:
                        setAdmin(member);
                        break;
                    case 1:
                        cancelOwner(member);
                        break;
                    case 2:
                        updateMemberStatus(member, 0);
                        break;
                    case 3:
                        updateMemberStatus(member, 1);
                        break;
                }
            }
        });
        listDialog.show();

    }

    /**
     * Opened for member title "2". Index 0 cancels admin, and the remove and block entries shift
     * down to indexes 1 and 2.
     */
    private void showCancelAdminMenu(final VirtualHomeMember member) {
        final String items[] = new String[]{"取消管理员", "移出圈子", "拉黑"};
        ListDialog listDialog = new ListDialog(mActivity, items);
        listDialog.setOnItemClickListener(new ListDialog.ItemClickListener() {
            @Override
            public void onItemClick(BaseAdapter adapter, int position) {

                switch (position) {
                    case 0:
                        cancelAdmin(member);
                        break;
                    case 1:
                        updateMemberStatus(member, 0);
                        break;
                    case 2:
                        updateMemberStatus(member, 1);
                        break;
                }
            }
        });
        listDialog.show();

    }

    /**
     * Identifies the member by getAid rather than the profile account id used by the home calls.
     * The callback receives parsed JSON, and on failure the callback's own message string is shown
     * as the toast.
     */
    private void followMember(final VirtualHomeMember member) {
        showWaitingDialog();
        GroupApi.followPerson(member.getAid(), new RoomApi.ResponseCallback() {
            @Override
            public void onSuccess(Object paramObject, JSONObject paramJSONObject) {
                dismissDialog();
                finishLoading();
                // Follow state is changed on the cached member instead of reloading the list.
                // refreshList then notifies the adapter so the row redraws.
                member.setFollowFlag(1);
                refreshList();
            }

            @Override
            public void onFailure(Object paramObject, String paramString) {
                dismissDialog();
                finishLoading();
                LogToast.showToast(mActivity, paramString);
            }

        });

    }

    /**
     * Mirrors followMember, but sets the cached flag to 0 on success, so the next follow click
     * follows again.
     */
    private void unfollowMember(final VirtualHomeMember member) {
        showWaitingDialog();
        GroupApi.unfollowPerson(member.getAid(), new RoomApi.ResponseCallback() {
            @Override
            public void onSuccess(Object paramObject, JSONObject paramJSONObject) {

                dismissDialog();
                finishLoading();
                member.setFollowFlag(0);
                refreshList();
            }

            @Override
            public void onFailure(Object paramObject, String paramString) {
                dismissDialog();
                finishLoading();
                LogToast.showToast(mActivity, paramString);

            }
        });

    }

    /**
     * Passes the account id as-is, whereas deletePerson and deleteGuest receive it converted to a
     * string. The response is handled the same way as in updateMemberStatus.
     */
    private void setAdmin(VirtualHomeMember member) {
        showWaitingDialog();
        HomeApi.addAdmin(homeInfo.getId(), member.getProfileSimple().getAccountId(), new HttpCallback() {
            @Override
            public void onFailure(Object paramObject, HTTPException paramHTTPException) {
                dismissDialog();
                showToast("网络异常");

            }

            @Override
            public void onSuccess(Object paramObject, String paramString) {
                dismissDialog();
                try {
                    JSONObject obj = new JSONObject(paramString);
                    boolean ok = obj.optBoolean("ok");
                    String msg = obj.optString("msg");
                    if (ok) {
                        Intent it = new Intent("com.valleren.action.updata.qc_member");
                        mEventBus.post(it);
                    } else {
                        showToast(msg);
                    }
                } catch (Exception e) {
                    showToast("网络异常");
                }

            }
        });

    }

    /**
     * Reverses setAdmin through deleteAdmin, with the same result handling: ok true posts the
     * update Intent and ok false shows the server's msg.
     */
    private void cancelAdmin(VirtualHomeMember member) {
        showWaitingDialog();
        HomeApi.deleteAdmin(homeInfo.getId(), member.getProfileSimple().getAccountId(), new HttpCallback() {
            @Override
            public void onFailure(Object paramObject, HTTPException paramHTTPException) {
                dismissDialog();
                showToast("网络异常");

            }

            @Override
            public void onSuccess(Object paramObject, String paramString) {
                dismissDialog();
                try {
                    JSONObject obj = new JSONObject(paramString);
                    boolean ok = obj.optBoolean("ok");
                    String msg = obj.optString("msg");
                    if (ok) {
                        Intent it = new Intent("com.valleren.action.updata.qc_member");
                        mEventBus.post(it);
                    } else {
                        showToast(msg);
                    }
                } catch (Exception e) {
                    showToast("网络异常");
                }

            }
        });

    }

    /**
     * Bound to the set-owner menu entry but calls HomeApi.addGuest, with the same result handling
     * as setAdmin.
     */
    private void setOwner(VirtualHomeMember member) {
        showWaitingDialog();
        HomeApi.addGuest(homeInfo.getId(), member.getProfileSimple().getAccountId(), new HttpCallback() {
            @Override
            public void onFailure(Object paramObject, HTTPException paramHTTPException) {
                dismissDialog();
                showToast("网络异常");

            }

            @Override
            public void onSuccess(Object paramObject, String paramString) {
                dismissDialog();
                try {
                    JSONObject obj = new JSONObject(paramString);
                    boolean ok = obj.optBoolean("ok");
                    String msg = obj.optString("msg");
                    if (ok) {
                        Intent it = new Intent("com.valleren.action.updata.qc_member");
                        mEventBus.post(it);
                    } else {
                        showToast(msg);
                    }
                } catch (Exception e) {
                    showToast("网络异常");
                }

            }
        });

    }

    /**
     * Calls deleteGuest with the account id converted to a string. A successful ok response leads
     * to the delayed page-1 reload.
     */
    private void cancelOwner(VirtualHomeMember member) {

        showWaitingDialog();
        HomeApi.deleteGuest(homeInfo.getId(), member.getProfileSimple().getAccountId() + "", new HttpCallback() {
            @Override
            public void onFailure(Object paramObject, HTTPException paramHTTPException) {
                dismissDialog();
                showToast("网络异常");

            }

            @Override
            public void onSuccess(Object paramObject, String paramString) {
                dismissDialog();
                try {
                    JSONObject obj = new JSONObject(paramString);
                    boolean ok = obj.optBoolean("ok");
                    String msg = obj.optString("msg");
                    if (ok) {
                        Intent it = new Intent("com.valleren.action.updata.qc_member");
                        mEventBus.post(it);
                    } else {
                        showToast(msg);
                    }
                } catch (Exception e) {
                    showToast("网络异常");
                }

            }
        });
    }

    /**
     * Role and items are reapplied on every call, because the viewer's title decides the adapter
     * role and a page-1 load replaces the members reference.
     */
    private void refreshList() {
        if (memberAdapter == null) {
            memberAdapter = new VirtualHomeMemberFollowAdapter(mActivity);
            memberAdapter.setRole(homeInfo.getHomePerson().getTitle());
            memberAdapter.setItems(members);
            memberListView.setAdapter(memberAdapter);
            memberAdapter.notifyDataSetChanged();
        } else {
            memberAdapter.setRole(homeInfo.getHomePerson().getTitle());
            memberAdapter.setItems(members);
            memberAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Requests page pageIndex of pageSize rows with filterType. The 3 is a fixed argument of every
     * call here.
     */
    private void loadMembers() {

        HomeApi.getMemberListByType(homeInfo.getId(), 3, pageIndex,
                pageSize, filterType, new HttpCallback() {
                    @Override
                    public void onFailure(Object paramObject, HTTPException paramHTTPException) {
                        dismissDialog();
                        finishLoading();
                        // On failure the empty-state view is still refreshed, so an empty list
                        // shows the tip even though nothing loaded.
                        updateEmptyView();
                        // Steps back only above page 1, so pageIndex never drops below 1 and a
                        // later pull-up retries the failed page.
                        if (pageIndex > 1) {
                            pageIndex--;
                        }
                        showToast(getString(R.string.net_error));
                        // Called on both paths, so the pull indicator is released whether or not
                        // the request succeeded.
                        memberListView.onRefreshComplete();
                    }

                    @Override
                    public void onSuccess(Object paramObject, String paramString) {
                        dismissDialog();
                        finishLoading();
                        // Pages after the first are appended, but page 1 replaces the list with a
                        // new instance. refreshList therefore hands the list to the adapter
                        // again on every load, not just the first time.
                        ArrayList<VirtualHomeMember> parsed = parseMembers(paramString);
                        // A null result from a parse error leaves members untouched but still
                        // redraws. A response with ok false yields an empty list, which clears
                        // members on page 1 and appends nothing on later pages.
                        if (parsed != null) {
                            if (pageIndex > 1) {
                                members.addAll(parsed);
                            } else {
                                members = parsed;
                            }
                        }
                        refreshList();
                        updateEmptyView();
                        memberListView.onRefreshComplete();

                    }
                });

    }

    private void updateEmptyView() {
        // Hides the tip only when at least one member is loaded; null or empty shows it.
        if (members != null && members.size() > 0) {
            tipLayout.setVisibility(View.GONE);
        } else {
            tipLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The local list shadows the field. Returns an empty list when ok is false (after toasting
     * msg) or when there are no list entries, and returns null on any exception, including a
     * missing data object, since jobj would then be null. Each array element becomes one member
     * through homePersonJson, in array order.
     */
    private ArrayList<VirtualHomeMember> parseMembers(String content) {
        ArrayList<VirtualHomeMember> members = new ArrayList<>();
        try {
            JSONObject obj = new JSONObject(content);
            boolean ok = obj.optBoolean("ok");
            String msg = obj.optString("msg");
            if (ok) {
                JSONObject jobj = obj.optJSONObject("data");
                JSONArray array = jobj.optJSONArray("list");
                if (array != null && array.length() > 0) {
                    for (int i = 0; i < array.length(); i++) {
                        members.add(VirtualHomeMember.homePersonJson(array.getJSONObject(i)));
                    }
                }

            } else {
                showToast(msg);
            }
        } catch (Exception e) {
            members = null;
        }
        return members;
    }

    @Override
    public void onPreDestroy() {
        // Pairs with the registration in onViewReady, so no events reach this fragment once it is
        // being destroyed.
        mEventBus.unregister(this);
    }

    @Override
    public void onEventMainThread(Intent intent) {
        if (intent != null && intent.getAction() == "com.valleren.action.updata.qc_member") {
            // The reload waits 1000 ms, then resets to page 1 so the fresh response replaces the
            // whole list instead of appending to it.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    pageIndex = 1;
                    loadMembers();
                }
            }, 1000);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view,
                            int rawPosition, long id) {
        try {
            // rawPosition counts header views of the refreshable ListView, so they are subtracted;
            // with one header, raw position 1 maps to members index 0.
            int position = rawPosition - ((ListView) memberListView.getRefreshableView()).getHeaderViewsCount();
            if (position < 0 || position > members.size()) {
                return;
            }
            // Opens the member's profile within this home, using the profile id and the member's
            // own home id.
            ActivityNavigator.startPersonInfoForHome(mActivity, members.get(position).getProfileSimple().getId(), members.get(position).getHomeId());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
