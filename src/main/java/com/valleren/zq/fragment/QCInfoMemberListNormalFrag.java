/*
 * Shows one home's members in a pull-to-refresh list and lets the viewer act on them. initData
 * reads the home from the arguments. initView then builds the adapter through refreshList, wires
 * pull-down (page 1, replace) and pull-up (next page, append) to loadMembers, and starts the first
 * load behind a waiting dialog. The adapter's menu callback reaches handleMemberClick, which picks
 * a ListDialog from the viewer's and the member's title strings; each dialog item fires one
 * HomeApi request whose success posts the update intent back through mEventBus. The shared state
 * is members and pageIndex; loadMembers reads pageIndex when its reply arrives, not when it was
 * sent.
 */
package com.valleren.zq.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.valleren.core.http.HTTPException;
import com.valleren.core.http.HttpCallback;
import com.valleren.core.widget.fragment.AbsBaseFragment;
import com.valleren.core.widget.view.ListDialog;
import com.valleren.core.widget.view.Topbar;
import com.valleren.plugin.pulltorefresh.library.PullToRefreshBase;
import com.valleren.plugin.pulltorefresh.library.PullToRefreshListView;
import com.valleren.zq.R;
import com.valleren.zq.api.ActivityNavigator;
import com.valleren.zq.api.HomeApi;
import com.valleren.zq.adapter.VirtualHomeMemberSimpleAdapter;
import com.valleren.zq.model.VirtualHomeInfo;
import com.valleren.zq.model.VirtualHomeMember;
import com.valleren.zq.util.VirtualHomeUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Member list of one home, fetched by member type 5 in pages of pageSize. Tapping a row opens the
 * person; the adapter's menu button opens a role-dependent action menu. Every successful action
 * posts the "com.valleren.action.updata.qc_member" intent, which this fragment receives itself and
 * answers by reloading from page 1.
 */
public class QCInfoMemberListNormalFrag extends AbsBaseFragment implements
        OnItemClickListener {

    private Topbar topbar;
    private int type;
    private String title;
    private PullToRefreshListView listView;
    private RelativeLayout tipLayout;
    /**
     * Created lazily by the first refreshList call; initView depends on that call having run
     * before it sets the adapter's menu listener.
     */
    private VirtualHomeMemberSimpleAdapter adapter;
    private VirtualHomeInfo homeInfo;
    /**
     * One-based page asked for next. Pull-down and event reloads set it to 1, pull-up adds one,
     * and a failed load takes the pull-up step back.
     */
    private int pageIndex = 1;// 页数
    private int pageSize = 20;// 每页数量
    /**
     * Replaced by a page-1 reply and appended to by later pages. Because page 1 swaps the object,
     * refreshList hands the current reference to the adapter every time.
     */
    private ArrayList<VirtualHomeMember> members = new ArrayList<VirtualHomeMember>();
    /**
     * Passed unchanged to getMemberListByType; nothing shown here changes it.
     */
    private int sortType = 1;

    /**
     * Opens only when hasHomePermission(3) returns true, otherwise the tap does nothing. Its
     * single item makes the same setMemberTitle(member, 0) call as the second item of the other
     * three menus.
     */
    private void showRemoveMemberDialog(final VirtualHomeMember member) {
        if (VirtualHomeUtils.hasHomePermission(3)) {
            final String[] items = {"移出圈子"};
            ListDialog dialog = new ListDialog(mActivity, items);
            dialog.setItemClickListener(new ListDialog.ItemClickListener() {

                @Override
                public void onItemClick(BaseAdapter adapter, int position) {
                    switch (position) {
                        case 0:
                            setMemberTitle(member, 0);
                            break;
                    }
                }
            });
            dialog.show();
        }
    }

    /**
     * The parameter title shadows the field of the same name. The account id is turned into a
     * String for deletePerson, and the int is 0 from the remove items and 1 from the third item of
     * each menu. Network failure and an unparseable body show the same toast; ok=false shows the
     * server's msg.
     */
    private void setMemberTitle(VirtualHomeMember member, int title) {
        showWaitingDialog();
        HomeApi.deletePerson(homeInfo.getId(), member.getProfileSimple()
                        .getAccountId() + "", title,

                new HttpCallback() {

                    @Override
                    public void onFailure(Object t, HTTPException error) {
                        dismissDialog();
                        showToast("网络异常");
                    }

                    @Override
                    public void onSuccess(Object t, String content) {
                        dismissDialog();
                        try {
                            JSONObject jsonObject = new JSONObject(content);
                            // optBoolean yields false when "ok" is absent, so such a reply takes
                            // the msg branch, where optString gives an empty string if "msg" is
                            // missing too.
                            boolean ok = jsonObject.optBoolean("ok");
                            String msg = jsonObject.optString("msg");
                            if (ok) {
                                Intent intent = new Intent(
                                        "com.valleren.action.updata.qc_member");
                                // The list is not reloaded here; this fragment receives the intent
                                // in onEventMainThread, which reloads page 1 after a one-second
                                // delay.
                                mEventBus.post(intent);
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
     * Used for members whose title is "5" or "4": item 0 calls setOwner, item 1 setMemberTitle
     * with 0, item 2 setMemberTitle with 1.
     */
    private void showMemberMenu(final VirtualHomeMember member) {
        final String[] items = {"设为圈董", "移出圈子", "拉黑"};
        ListDialog dialog = new ListDialog(mActivity, items);
        dialog.setItemClickListener(new ListDialog.ItemClickListener() {

            @Override
            public void onItemClick(BaseAdapter adapter, int position) {
                switch (position) {
                    case 0:
                        setOwner(member);
                        break;
                    case 1:
                        setMemberTitle(member, 0);
                        break;
                    case 2:
                        setMemberTitle(member, 1);
                        break;
                }
            }
        });
        dialog.show();
    }

    /**
     * Has three outcomes. It returns a filled list on success, and an empty list when ok is false
     * (after toasting msg) or when "list" is missing or empty. It returns null when the body is
     * not JSON, "data" is missing, or an element fails to parse. The local list shadows the field
     * members.
     */
    private ArrayList<VirtualHomeMember> parseMembers(String data) {
        ArrayList<VirtualHomeMember> members = new ArrayList<VirtualHomeMember>();
        try {
            JSONObject jsonObject = new JSONObject(data);
            boolean ok = jsonObject.optBoolean("ok");
            String msg = jsonObject.optString("msg");

            if (ok) {
                // optJSONObject returns null when "data" is absent; calling optJSONArray on that
                // null throws, and the catch below turns the whole result into null.
                JSONArray array = jsonObject.optJSONObject("data").optJSONArray(
                        "list");

                if (array != null && array.length() > 0) {
                    for (int i = 0; i < array.length(); i++) {
                        members.add(VirtualHomeMember.homePersonJson(array
                                .getJSONObject(i)));
                    }
                }
            } else {
                // The caller still receives an empty list, so a page-1 reply clears the displayed
                // members while a later page appends nothing.
                showToast(msg);
            }
        } catch (Exception e) {
            members = null;
        }
        return members;
    }

    /**
     * Used for members titled "3"; only item 0 differs from the other menus and calls cancelOwner.
     */
    private void showOwnerMenu(final VirtualHomeMember member) {
        final String[] items = {"取消圈董", "移出圈子", "拉黑"};
        ListDialog dialog = new ListDialog(mActivity, items);
        dialog.setItemClickListener(new ListDialog.ItemClickListener() {

            @Override
            public void onItemClick(BaseAdapter adapter, int position) {
                switch (position) {
                    case 0:
                        cancelOwner(member);
                        break;
                    case 1:
                        setMemberTitle(member, 0);
                        break;
                    case 2:
                        setMemberTitle(member, 1);
                        break;
                }
            }
        });
        dialog.show();
    }

    /**
     * The position comes from the adapter's menu callback and indexes members directly, with no
     * header offset as in onItemClick. A viewer titled "2" gets the remove dialog. A viewer titled
     * "1" gets a menu chosen by the member's title: "5" or "4" gives showMemberMenu, "3" gives
     * showOwnerMenu, "2" gives showManagerMenu. Any other combination opens nothing.
     */
    private void handleMemberClick(int position) {
        if (position >= 0 && position <= members.size()) {
            VirtualHomeMember member = members.get(position);

            if (homeInfo.getHomePerson().getTitle().equals("2")) {// 管理员
                showRemoveMemberDialog(member);
            }

            if (homeInfo.getHomePerson().getTitle().equals("1")) {
                if (member.getTitle().equals("5") || member.getTitle().equals("4")) {
                    showMemberMenu(member);
                } else if (member.getTitle().equals("3")) {
                    showOwnerMenu(member);
                } else if (member.getTitle().equals("2")) {// 管理员
                    showManagerMenu(member);
                }
            }
        }
    }

    /**
     * Used for members titled "2"; item 0 calls removeManager, and items 1 and 2 match the other
     * menus.
     */
    private void showManagerMenu(final VirtualHomeMember member) {
        final String[] items = {"取消管理员", "移出圈子", "拉黑"};
        ListDialog dialog = new ListDialog(mActivity, items);
        dialog.setItemClickListener(new ListDialog.ItemClickListener() {

            @Override
            public void onItemClick(BaseAdapter adapter, int position) {
                switch (position) {
                    case 0:
                        removeManager(member);
                        break;
                    case 1:
                        setMemberTitle(member, 0);
                        break;
                    case 2:
                        setMemberTitle(member, 1);
                        break;
                }
            }
        });
        dialog.show();
    }

    /**
     * Unlike deletePerson and deleteGuest, deleteAdmin receives the account id without String
     * conversion. The reply is handled the same way: ok posts the update intent, otherwise a
     * toast.
     */
    private void removeManager(VirtualHomeMember member) {
        showWaitingDialog();
        HomeApi.deleteAdmin(homeInfo.getId(), member.getProfileSimple()
                .getAccountId(), new HttpCallback() {

            @Override
            public void onFailure(Object t, HTTPException error) {
                dismissDialog();
                showToast("网络异常");
            }

            @Override
            public void onSuccess(Object t, String content) {
                dismissDialog();
                try {
                    JSONObject jsonObject = new JSONObject(content);
                    boolean ok = jsonObject.optBoolean("ok");
                    String msg = jsonObject.optString("msg");
                    if (ok) {
                        Intent intent = new Intent(
                                "com.valleren.action.updata.qc_member");
                        mEventBus.post(intent);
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
     * Item 0 of showMemberMenu lands here and calls addGuest for the member's account; success
     * triggers the same delayed reload through the posted intent.
     */
    private void setOwner(VirtualHomeMember member) {
        showWaitingDialog();
        HomeApi.addGuest(homeInfo.getId(),
                member.getProfileSimple().getAccountId(), new HttpCallback() {

                    @Override
                    public void onFailure(Object t, HTTPException error) {
                        dismissDialog();
                        showToast("网络异常");
                    }

                    @Override
                    public void onSuccess(Object t, String content) {
                        dismissDialog();
                        try {
                            JSONObject jsonObject = new JSONObject(content);
                            boolean ok = jsonObject.optBoolean("ok");
                            String msg = jsonObject.optString("msg");
                            if (ok) {
                                Intent intent = new Intent(
                                        "com.valleren.action.updata.qc_member");
                                mEventBus.post(intent);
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
     * Reverses setOwner through deleteGuest, passing the account id as a String; reply handling is
     * identical to the other actions.
     */
    private void cancelOwner(VirtualHomeMember member) {
        showWaitingDialog();
        HomeApi.deleteGuest(homeInfo.getId(), member.getProfileSimple()
                        .getAccountId() + "",

                new HttpCallback() {

                    @Override
                    public void onFailure(Object t, HTTPException error) {
                        dismissDialog();
                        showToast("网络异常");
                    }

                    @Override
                    public void onSuccess(Object t, String content) {
                        dismissDialog();
                        try {
                            JSONObject jsonObject = new JSONObject(content);
                            boolean ok = jsonObject.optBoolean("ok");
                            String msg = jsonObject.optString("msg");
                            if (ok) {
                                Intent intent = new Intent(
                                        "com.valleren.action.updata.qc_member");
                                mEventBus.post(intent);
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
     * Both branches re-read the viewer's title and the permission check on every call, so the row
     * actions follow the current homeInfo. The first call, from initView, attaches an adapter
     * holding the still-empty members list.
     */
    private void refreshList() {
        if (adapter == null) {
            adapter = new VirtualHomeMemberSimpleAdapter(mActivity);
            adapter.setRole(homeInfo.getHomePerson().getTitle());
            adapter.setShowAction(VirtualHomeUtils.hasHomePermission(3));
            adapter.setItems(members);
            listView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        } else {
            adapter.setRole(homeInfo.getHomePerson().getTitle());
            adapter.setShowAction(VirtualHomeUtils.hasHomePermission(3));
            adapter.setItems(members);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Sends the current pageIndex and pageSize. With pageSize 20: after page 1 shows 20 rows,
     * pull-up sets pageIndex to 2, and a successful reply appends up to 20 more, giving up to 40.
     * dismissDialog runs on every reply, which also closes the dialog opened in initView.
     */
    private void loadMembers() {
        HomeApi.getMemberListByType(homeInfo.getId(), 5, pageIndex, pageSize,
                sortType,

                new HttpCallback() {
                    @Override
                    public void onSuccess(Object t, String content) {
                        dismissDialog();
                        finishLoading();

                        // A null parse keeps the list already shown.
                        ArrayList<VirtualHomeMember> parsed = parseMembers(content);
                        // A null parse keeps the shown list. An empty non-null list on page 1
                        // still replaces it, so the empty tip appears.
                        if (parsed != null) {
                            if (pageIndex > 1) {
                                members.addAll(parsed);
                            } else {
                                members = parsed;
                            }
                        }

                        refreshList();
                        updateEmptyView();
                        listView.onRefreshComplete();
                    }

                    @Override
                    public void onFailure(Object t, HTTPException error) {
                        dismissDialog();
                        finishLoading();
                        // members is left as it was, so the tip reflects rows already loaded
                        // before this failure.
                        updateEmptyView();

                        // Undoes the increment from onPullUpToRefresh: a failed page 2 returns
                        // pageIndex to 1, so the next pull-up asks for page 2 again. Page 1 never
                        // drops below 1.
                        if (pageIndex > 1) {
                            pageIndex--;
                        }
                        showToast(getString(R.string.net_error));
                        listView.onRefreshComplete();
                    }
                });
    }

    private void updateEmptyView() {
        // The tip is shown for a null list as well as an empty one.
        if (members != null && members.size() > 0) {
            tipLayout.setVisibility(View.GONE);
        } else {
            tipLayout.setVisibility(View.VISIBLE);
        }
    }


    @Override
    protected void initData(Bundle bundle) {
        // A missing bundle leaves type, title and homeInfo at their defaults. A null homeInfo only
        // triggers the toast; nothing else is stopped here.
        if (bundle != null) {
            type = bundle.getInt("type");
            title = bundle.getString("title");
            homeInfo = (VirtualHomeInfo) bundle.getSerializable("homeInfo");
        }
        if (homeInfo == null) {
            showToast("参数异常");
        }
    }

    @Override
    protected void initView(View contentView) {
        topbar = (Topbar) findView(R.id.topbar);
        tipLayout = (RelativeLayout) findView(R.id.rl_tip);

        topbar.setVisibility(View.GONE);
        listView = (PullToRefreshListView) findView(R.id.list);
        // BOTH enables both pull directions, matching the two callbacks of the OnRefreshListener2
        // below.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        // 初始化listview
        refreshList();

        listView.setOnItemClickListener(this);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                pageIndex = 1;
                loadMembers();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Advances before loading; the callback's pageIndex > 1 check then appends instead
                // of replacing.
                pageIndex++;
                loadMembers();
            }
        });

        // adapter is non-null here only because refreshList ran above; moving that call below
        // this line would throw.
        adapter.setListener(new VirtualHomeMemberSimpleAdapter.OnSetClickListener() {

            @Override
            public void onMenuClick(int position) {
                handleMemberClick(position);
            }
        });

        // The dialog opened here is closed by whichever callback of loadMembers runs.
        showWaitingDialog();
        loadMembers();

    }

    @Override
    protected int getLayoutId() {
        return R.layout.frag_qc_info_member_list;
    }

    @Override
    public void onViewReady() {
        // Events reach onEventMainThread only between this registration and the unregister in
        // onPreDestroy.
        mEventBus.register(this);
    }

    @Override
    public void onPreDestroy() {
        mEventBus.unregister(this);
    }

    @Override
    public void onEventMainThread(Intent intent) {
        if (intent != null
                && intent.getAction() == "com.valleren.action.updata.qc_member") {
            // Resets to page 1 after 1000 ms, so the reply replaces the whole list. No waiting
            // dialog is opened for this reload.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    pageIndex = 1;
                    loadMembers();
                }
            }, 1 * 1000);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            // 头部部件导致ListView position变化，
            int index = position - ((ListView) listView.getRefreshableView()).getHeaderViewsCount();
            if (index >= 0 && index <= members.size()) {
                // Opens the person using the profile id and the member's own home id, not
                // homeInfo's id.
                ActivityNavigator.startPersonInfoForHome(mActivity, members.get(index).getProfileSimple().getId(),
                        members.get(index).getHomeId());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
