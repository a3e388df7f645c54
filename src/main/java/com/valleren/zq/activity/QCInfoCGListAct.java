/*
 * Shows one home's members of a fixed type in a pull-to-refresh list, loading pages from HomeApi
 * into the members field. initViews wires up the list, starts the first load and sets the invite
 * label. Each load callback parses the JSON, either replaces or extends members, and then
 * refreshes the adapter and the empty tip. pageNumber is shared by both pull directions and by the
 * callbacks, which use it to choose between replacing and appending and to step back after a
 * failed request. Editing a member opens another screen with request code 1001, and the member it
 * returns replaces the old one in place.
 */
package com.valleren.zq.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valleren.core.http.HTTPException;
import com.valleren.core.http.HttpCallback;
import com.valleren.core.widget.activity.AbsBaseFragmentActivity;
import com.valleren.core.widget.view.Topbar;
import com.valleren.plugin.pulltorefresh.library.PullToRefreshBase;
import com.valleren.plugin.pulltorefresh.library.PullToRefreshListView;
import com.valleren.zq.R;
import com.valleren.zq.adapter.VirtualHomeMemberAllAdapter;
import com.valleren.zq.api.ActivityNavigator;
import com.valleren.zq.api.HomeApi;
import com.valleren.zq.model.VirtualHomeInfo;
import com.valleren.zq.model.VirtualHomeMember;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/***
 * 圈董列表
 */
public class QCInfoCGListAct extends AbsBaseFragmentActivity implements AdapterView.OnItemClickListener {
    private Topbar topbar;
    private PullToRefreshListView listView;
    private TextView inviteText;
    private RelativeLayout tipLayout;

    private VirtualHomeMemberAllAdapter adapter;

    /**
     * 1-based page index sent with each request. Pull-down resets it to 1, and pull-up advances it
     * before loading.
     */
    private int pageNumber = 1;
    private int pageSize = 20;

    /**
     * Rows shown by the adapter, in the order the server returns them, with later pages appended
     * at the end.
     */
    private ArrayList<VirtualHomeMember> members = new ArrayList<VirtualHomeMember>();

    /**
     * 管理群落信息
     */
    private VirtualHomeInfo homeInfo;

    @Override
    public void onEventMainThread(Intent intent) {

    }

    /**
     * 初始数据
     *
     * @param bundle bundle数据
     */
    @Override
    protected void initParams(Bundle bundle) {
        if (bundle != null) {
            homeInfo = (VirtualHomeInfo) bundle.getSerializable("homeInfo");
        }
        // A missing homeInfo only produces a toast. The code that follows calls homeInfo.getId()
        // without checking again, so the caller must pass it under the key "homeInfo".
        if (homeInfo == null)
            showToast("参数异常");
    }


    /**
     * 初始化
     */
    @Override
    protected void initViews(View view) {
        topbar = (Topbar) findView(R.id.topbar);
        listView = (PullToRefreshListView) findView(R.id.list);
        inviteText = (TextView) findView(R.id.tv_invent);
        tipLayout = (RelativeLayout) findView(R.id.rl_tip);

        topbar.setTitle("圈董");
        topbar.setmListener(new Topbar.OnTopbarClickListener() {
            @Override
            public void onLeftClick(View view) {

            }

            @Override
            public void onRightClick(View view) {
                activity.finish();
            }

            @Override
            public void onRight2Click(View view) {

            }
        });
        listView.setMode(PullToRefreshBase.Mode.BOTH);

        // updateAdapter creates the adapter on its first call, so it must run before
        // adapter.setListener below, which would otherwise meet a null adapter.
        updateAdapter();
        listView.setOnItemClickListener(this);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down restarts at page 1, so onSuccess replaces the list instead of
                // appending to it.
                pageNumber = 1;
                loadMembers();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-up asks for the next page. If that request fails, onFailure steps
                // pageNumber back so the next pull-up asks for the same page again. For example,
                // on page 2 a pull-up sends 3, and a failure returns it to 2.
                pageNumber++;
                loadMembers();
            }
        });

        inviteText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityNavigator.startInvitelManagerDefault(activity, -1L, homeInfo.getId(), 1);
            }
        });
        adapter.setListener(new VirtualHomeMemberAllAdapter.OnEditClickListener() {
            @Override
            public void onEditClick(int position) {
                if (position >= 0 && position <= members.size()) {
                    VirtualHomeMember homeMember = members.get(position);
                    // Request code 1001 ties this launch to the case in onActivityResult that puts
                    // the edited member back into members.
                    ActivityNavigator.startEditManager(activity, homeInfo.getId(), homeMember, 1001);
                }
            }
        });
        // pageNumber starts at 1, so the first load asks for page 1. showWaiting is closed by
        // dismissLoadingDialogIfShown in both callbacks.
        showWaiting();
        loadMembers();
        // The label depends on the title of the home's person record: "3" gives 推荐圈董 and any other
        // value gives 邀请圈董. getHomePerson and getTitle must not return null, because equals is
        // called on the title.
        inviteText.setText(homeInfo.getHomePerson().getTitle().equals("3") ? "推荐圈董" : "邀请圈董");
    }


    /***
     * 添加数据
     *
     */
    private void updateAdapter() {
        // The first call builds the adapter and attaches it to the list. Later calls only hand
        // over the current members and notify, so the list view keeps a single adapter.
        if (adapter == null) {
            adapter = new VirtualHomeMemberAllAdapter(activity);
            adapter.setItems(members);
            listView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        } else {
            adapter.setItems(members);
            adapter.notifyDataSetChanged();
        }
    }


    private void loadMembers() {
        // Each request sends the home id, the fixed arguments 3 and 7, and the current page and
        // page size. The callbacks decide how the result merges with members.
        HomeApi.getMemberListByType(homeInfo.getId(), 3, pageNumber, pageSize, 7, new HttpCallback() {
            @Override
            public void onFailure(Object tag, HTTPException e) {
                dismissLoadingDialogIfShown();
                showLoadingView();
                updateEmptyTip();
                showToast(getString(R.string.net_error));
                // Only pages above 1 are stepped back, so a failed refresh or first load stays on
                // page 1. members is left unchanged on failure.
                if (pageNumber > 1) {
                    pageNumber--;
                }
                // onRefreshComplete is called on both paths so the pull header or footer stops its
                // refreshing state.
                listView.onRefreshComplete();
            }

            @Override
            public void onSuccess(Object tag, String json) {
                dismissLoadingDialogIfShown();
                showLoadingView();
                // Later pages are appended. Page 1 replaces members with a new list, so
                // updateAdapter has to pass the new reference to the adapter again through
                // setItems.
                if (pageNumber > 1) {
                    // An empty or failed parse appends nothing, so a pull-up past the last page
                    // leaves the list as it is while pageNumber keeps its advanced value.
                    members.addAll(parseMembers(json));
                } else {
                    members = parseMembers(json);
                }
                updateAdapter();
                updateEmptyTip();
                listView.onRefreshComplete();
            }
        });
    }

    /**
     * Returns an empty list when "ok" is false (after showing msg), when the list array is
     * absent or empty, or when parsing throws.
     */
    private ArrayList<VirtualHomeMember> parseMembers(String json) {
        ArrayList<VirtualHomeMember> list = new ArrayList<VirtualHomeMember>();
        try {
            JSONObject jsonObject = new JSONObject(json);
            boolean ok = jsonObject.optBoolean("ok");
            String msg = jsonObject.optString("msg");
            if (ok) {
                // If "data" is absent, optJSONObject gives null and this line throws. The catch
                // then turns that into an empty result.
                JSONArray array = jsonObject.optJSONObject("data").optJSONArray("list");
                if (array != null && array.length() > 0) {
                    for (int i = 0; i < array.length(); i++) {
                        // Each element goes through VirtualHomeMember.homePersonJson. If any
                        // element throws, the catch discards the members already parsed from this
                        // response.
                        VirtualHomeMember member = VirtualHomeMember.homePersonJson(array.getJSONObject(i));
                        list.add(member);
                    }
                }
            } else {
                showToast(msg);
            }
        } catch (Exception e) {
            list = new ArrayList<VirtualHomeMember>();
        }
        return list;
    }

    private void updateEmptyTip() {
        // The tip shows whenever members is empty, including after a failed first load.
        if (members != null && members.size() > 0) {
            tipLayout.setVisibility(View.GONE);
        } else {
            tipLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 获取内容视图
     */
    @Override
    protected int getLayoutId() {
        return R.layout.activity_qc_info_qungan_list;
    }

    /**
     * 注册事件监听
     */
    @Override
    public void initWidgetsAfter() {
        // Registration here is undone in onRelease. The handler onEventMainThread does nothing
        // with the events it receives.
        eventBus.register(this);
    }

    /**
     * 释放资源
     */
    @Override
    public void onRelease() {
        eventBus.unregister(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1001:
                    if (data != null) {
                        VirtualHomeMember member = (VirtualHomeMember) data.getSerializableExtra("homeMember");
                        if (members != null && members.size() > 0) {
                            for (int i = 0; i < members.size(); i++) {
                                // Rows are matched by profile id. The first match is removed and
                                // the returned member is inserted at the same index, so the row
                                // keeps its position. If nothing matches, members is unchanged but
                                // the adapter is still refreshed.
                                if (members.get(i).getProfileSimple().getId() == member.getProfileSimple().getId()) {
                                    members.remove(i);
                                    members.add(i, member);
                                    break;
                                }
                            }
                        }
                        updateAdapter();
                    }
                    break;
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            // The list may carry header views, so the row index is the click position minus the
            // header count. For example, with one header, position 1 maps to members index 0.
            int n = listView.getRefreshableView().getHeaderViewsCount();
            int m = position - n;
            if (m >= 0 && m <= members.size()) {

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
