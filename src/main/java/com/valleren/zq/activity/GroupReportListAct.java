/*
 * Lists the members reported in one group and handles how each report is settled. initViews must
 * create the adapter through refreshMemberList before it attaches the ban listener; loadMembers
 * then refreshes the group's report count and replaces members with the list parsed from the
 * server. A ban click opens a dialog to pick a mute length. muteMember calls RoomApi.banPerson,
 * and only if that succeeds does settleMember send type 2 to GroupApi.dealReportRoomIm. When
 * settling succeeds the member is flagged, the list is redrawn and the report count is lowered by
 * one. Tapping an unsettled row opens GroupReportSettleAct, and event bus events with count 107
 * update a member's settled flag.
 */
package com.valleren.zq.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.valleren.core.http.HTTPException;
import com.valleren.core.http.HttpCallback;
import com.valleren.core.log.LogToast;
import com.valleren.core.model.VariantHolder;
import com.valleren.core.widget.activity.AbsBaseFragmentActivity;
import com.valleren.core.widget.session.BaseApplication;
import com.valleren.core.widget.view.ListDialog;
import com.valleren.core.widget.view.Topbar;
import com.valleren.plugin.im.RoomApi;
import com.valleren.zq.R;
import com.valleren.zq.adapter.GroupReportMemberAdapter2;
import com.valleren.zq.api.GroupApi;
import com.valleren.zq.api.GroupReportManager;
import com.valleren.zq.model.GroupReportMember;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GroupReportListAct extends AbsBaseFragmentActivity {
    private Topbar topbar;
    private ListView listView;
    private ArrayList<GroupReportMember> members;
    private GroupReportMemberAdapter2 adapter;
    private long groupId;
    /**
     * Set on each ban click and read by handleSettleResponse for code -6; along the ban path it is
     * the same member that is passed to settleMember.
     */
    private GroupReportMember selectedMember;

    private void initData() {
        members = new ArrayList<GroupReportMember>();
        // Defaults to 0 when the extra is absent.
        groupId = getIntent().getLongExtra("ARG_GROUP_ID", 0);
    }

    /**
     * 处理举报成员，type 2 为禁言处理
     */
    private void settleMember(final int type, final GroupReportMember m) {
        GroupApi.dealReportRoomIm(groupId, m.getAid(), type, new HttpCallback() {

            @Override
            public void onSuccess(Object arg0, String arg1) {
                dismissLoadingDialog();
                // Returns true only when ok is set; for code -6 handleSettleResponse does the
                // settle steps itself and returns false, so they are not repeated here.
                if (handleSettleResponse(arg1)) {
                    m.setSettle(true);
                    refreshMemberList();
                    // Lowers the report count for this group by one, through the manager for the
                    // current account.
                    GroupReportManager.forGroup(context, BaseApplication.getInstance().getAccountId()).decrementReports(context, groupId, 1);
                }
            }

            @Override
            public void onFailure(Object arg0, HTTPException arg1) {
                dismissLoadingDialogIfShown();
                // On failure the member stays unsettled, so the report can be settled again later.
                showToast("");
            }
        });
    }

    private void showMuteDialog(GroupReportMember m) {
        // The labels and jy are parallel arrays matched by position, with three entries each.
        final String[] items = {"", "", ""};
        final ListDialog dialog = new ListDialog(this.context, items);
        // The products are 600,000, 3,600,000 and 86,400,000, which are ten minutes, one hour and
        // one day in milliseconds; picking position 1 sends 3,600,000.
        final long[] jy = {10 * 60 * 1000, 60 * 60 * 1000, 24 * 60 * 60 * 1000};
        dialog.setOnItemClickListener(new ListDialog.ItemClickListener() {

            @Override
            public void onItemClick(BaseAdapter adapter, int position) {
                // The reason text is taken from the label at the chosen position, and the duration
                // from jy at the same index.
                String reason = items[position].replace("", "");
                long jys = jy[position];
                muteMember(m, jys, reason);
            }
        });
        dialog.showDialog();
    }

    private void muteMember(final GroupReportMember m, long mutime, String reason) {
        // The waiting indicator shown here is dismissed on ban failure or in settleMember's
        // callbacks.
        GroupReportListAct.this.showWaiting();
        RoomApi.banPerson(groupId, m.getAid(), mutime, reason, new RoomApi.ResponseCallback() {

            @Override
            public void onSuccess(Object data, JSONObject json) {
                // The report is settled only after the mute succeeds, so a failed mute leaves the
                // report open.
                settleMember(2, m);
            }

            @Override
            public void onFailure(Object errtag, String errMsg) {
                dismissLoadingDialog();
                // The server's errMsg is shown, and nothing is settled.
                LogToast.showToast(GroupReportListAct.this.context, "" + errMsg);
            }
        });
    }

    private void refreshMemberList() {
        // The first call creates the adapter and binds it to the list. Later calls point the
        // adapter at members again, because loadMembers replaces that list object.
        if (adapter == null) {
            adapter = new GroupReportMemberAdapter2(this);
            adapter.setItems(members);
            listView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        } else {
            adapter.setItems(members);
            adapter.notifyDataSetChanged();
        }
    }

    private void setupViews(View view) {
        topbar = (Topbar) findView(R.id.topbar);
        listView = (ListView) findView(R.id.listview);
        topbar.setTitle("");
        topbar.setSectionsVisible(true, false, false);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Rows already settled ignore clicks.
                if (!((GroupReportMember) adapter.getItem(position)).isSettle()) {
                    Intent it = new Intent(context, GroupReportSettleAct.class);
                    // The cast requires GroupReportMember to implement Serializable; otherwise it
                    // throws ClassCastException.
                    it.putExtra("ARG_MEMBER", (Serializable) adapter.getItem(position));
                    it.putExtra("ARG_GROUP_ID", groupId);
                    startActivity(it);
                }
            }
        });
    }

    private ArrayList<GroupReportMember> parseMembers(String response) {
        JSONObject jb = null;
        ArrayList<GroupReportMember> ms = new ArrayList<GroupReportMember>();
        try {
            jb = new JSONObject(response);
            boolean success = jb.optBoolean("ok");
            String msg = jb.optString("msg");
            if (success) {
                JSONObject data = jb.optJSONObject("data");
                JSONArray ja = data.optJSONArray("list");
                if (ja != null && ja.length() > 0) {
                    for (int i = 0; i < ja.length(); i++) {
                        JSONObject o = ja.getJSONObject(i);
                        GroupReportMember m = new GroupReportMember(o);
                        ms.add(m);
                    }
                }
            } else {
                // When ok is false, msg is shown and an empty list is returned.
                showToast(msg);
            }
        } catch (Exception e) {
            // A parse error also yields an empty list, so the screen shows no members rather than
            // stale ones.
            ms = new ArrayList<GroupReportMember>();
        }
        return ms;
    }

    private void loadMembers() {
        // The report count is fetched each time the member list is loaded.
        GroupReportManager.forGroup(context, BaseApplication.getInstance().getAccountId()).fetchReportCount(context, groupId);
        GroupApi.getReportList(groupId, new HttpCallback() {

            @Override
            public void onSuccess(Object arg0, String arg1) {
                dismissLoadingDialogIfShown();
                // The new list replaces members rather than being merged into it.
                members = parseMembers(arg1);
                refreshMemberList();
            }

            @Override
            public void onFailure(Object arg0, HTTPException arg1) {
                dismissLoadingDialogIfShown();
                showToast("");
            }
        });
    }

    /**
     * 解析响应<br/>
     * -6 已处理完成<br/>
     *
     * @return true 继续进行，false不继续进行
     */
    private boolean handleSettleResponse(String result) {
        // When ok is set the method returns true without reading code; otherwise msg is shown and
        // code decides what follows.
        try {
            JSONObject jb = new JSONObject(result);
            boolean mSuccess = jb.optBoolean("ok");
            String msg = jb.optString("msg");
            int code = jb.optInt("code");
            if (mSuccess) {
                return true;
            } else {
                showToast(msg);
            }
            switch (code) {
                case -1:
                case -2:
                case -3:
                case -4:
                case -5:
                    // Codes -1 to -5 stop the settle flow without changing any member.
                    return false;
                case -6:
                    // Uses selectedMember rather than the member passed to settleMember, so this
                    // relies on selectedMember still being the member just banned.
                    selectedMember.setSettle(true);
                    refreshMemberList();
                    GroupReportManager.forGroup(context, BaseApplication.getInstance().getAccountId()).decrementReports(context, groupId, 1);
                    return false;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Unknown codes and parse errors also fall through to false.
        return false;
    }

    @Override
    protected void initViews(View view) {
        initData();
        setupViews(view);
        refreshMemberList();
        // The request is asynchronous, so the list stays empty until the response arrives.
        loadMembers();
        // adapter is non-null here only because refreshMemberList ran first.
        adapter.setListener(new GroupReportMemberAdapter2.OnBanClickListener() {

            @Override
            public void onBanClick(View v, final GroupReportMember m) {
                if (m.getGroupMember() == null) {
                    LogToast.showToast3(GroupReportListAct.this.context, "该成员不存在");
                    // Closes the whole screen, not just the dialog.
                    finish();
                } else {
                    selectedMember = m;
                    showMuteDialog(selectedMember);
                }
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_report_list;
    }

    @Override
    public void onEventMainThread(VariantHolder vh) {
        if (vh == null) {
            return;
        }
        // The event kind comes from getCount. For 107, getTime carries the member's aid and isFlag
        // the settled state; other kinds are ignored.
        switch (vh.getCount()) {
            case 107:
                // Stops at the first member whose aid matches and redraws the list once.
                for (int i = 0; i < members.size(); i++) {
                    if (members.get(i).getAid() == vh.getTime()) {
                        members.get(i).setSettle(vh.isFlag());
                        refreshMemberList();
                        break;
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void initWidgetsAfter() {
        // Registration here is paired with unregister in onRelease, so events stop reaching this
        // screen once it is released.
        eventBus.register(this);
    }

    @Override
    public void onRelease() {
        eventBus.unregister(this);
    }

}
