/*
 * Lists the pending join and invite requests for one home and lets the manager approve them. The
 * requests are not fetched over HTTP. loadApplications takes the nodes that
 * QuanAssistantController returns for the signed-in account, this home and its type codes,
 * collapses repeats that share sender, type and hall into the newest one, and shows the result. An
 * approve tap picks one of three HomeApi calls by node type. On success, each call marks the node
 * and its repeats as agreed, calls saveNodes, refreshes the list and posts an update intent on
 * eventBus. pendingNodes holds the same node objects as allNodes, so a flag set through one list
 * is seen in the other.
 */
package com.valleren.zq.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.valleren.core.http.HTTPException;
import com.valleren.core.http.HttpCallback;
import com.valleren.core.widget.activity.AbsBaseFragmentActivity;
import com.valleren.core.widget.session.BaseApplication;
import com.valleren.core.widget.view.Topbar;
import com.valleren.plugin.pulltorefresh.library.PullToRefreshListView;
import com.valleren.zq.R;
import com.valleren.zq.adapter.QuanAssistantNodeAdapter;
import com.valleren.zq.api.ActivityNavigator;
import com.valleren.zq.api.HomeApi;
import com.valleren.zq.controller.QuanAssistantController;
import com.valleren.zq.model.VirtualHomeInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

import org.json.JSONObject;

/**
 * 申请加入列表
 */
public class QCInfoMemberApplyListAct extends AbsBaseFragmentActivity implements AdapterView.OnItemClickListener {
    private Topbar topbar;
    private PullToRefreshListView listView;
    private RelativeLayout tipLayout;

    private QuanAssistantNodeAdapter adapter;

    /**
     * 管理机构信息
     */
    private VirtualHomeInfo homeInfo;


    /**
     * 去重后展示的申请列表
     */
    private ArrayList<QuanAssistantController.QuanAssistantNode> pendingNodes = new ArrayList<QuanAssistantController.QuanAssistantNode>();

    /**
     * 所有申请
     */
    private ArrayList<QuanAssistantController.QuanAssistantNode> allNodes = new ArrayList<QuanAssistantController.QuanAssistantNode>();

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
        // A missing homeInfo only triggers a toast. loadApplications and every approve call read
        // homeInfo.getId(), so the caller must supply it under "homeInfo".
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
        tipLayout = (RelativeLayout) findView(R.id.rl_tip);

        topbar.setTitle("审批请求");
        topbar.setTexts("", "", "");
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

        // updateAdapter creates the adapter, so it has to run before adapter.setListener below.
        updateAdapter();
        listView.setOnItemClickListener(this);
        adapter.setListener(new QuanAssistantNodeAdapter.OnAgreeClickListener() {
            @Override
            public void onAgreeClick(int position) {

                if (position >= 0 && position <= pendingNodes.size()) {
                    QuanAssistantController.QuanAssistantNode node = pendingNodes.get(position);
                    // Nodes already agreed are skipped, so a second tap sends no second request. A
                    // node type other than the three listed does nothing.
                    if (!node.isAgree()) {
                        if (node.getNodeType() == 510001) {
                            approveMember(node);
                        } else if (node.getNodeType() == 510012) {
                            approveInvite(node);
                        } else if (node.getNodeType() == 510013) {
                            approveHallInvite(node);
                        }
                    }
                }
            }
        });
        showWaiting();
        // loadApplications runs without a network call, so the list is filled before initViews
        // returns. It also closes the showWaiting dialog itself.
        loadApplications();
    }

    /**
     * 同意
     */
    private void approveMember(final QuanAssistantController.QuanAssistantNode node) {
        showWaiting();
        // Sends the home id and the sender's account id.
        HomeApi.agreeFreeMemberApply(homeInfo.getId(), node.getSender().getAccountId(), new HttpCallback() {
            @Override
            public void onFailure(Object tag, HTTPException e) {
                dismissLoadingDialogIfShown();
                showToast("网络异常");
            }

            @Override
            public void onSuccess(Object tag, String json) {
                dismissLoadingDialogIfShown();
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    boolean ok = jsonObject.optBoolean("ok");
                    String msg = jsonObject.optString("msg");
                    int code = jsonObject.optInt("code");
                    // A false ok with code -3 is handled like success, so the node is still marked
                    // agreed. Any other refusal shows the server's msg and leaves the node
                    // unchanged.
                    if (ok || code == -3) {
                        node.setAgree(true);
                        // node is the object held in pendingNodes, so setAgree followed by
                        // updateAdapter shows the new state without reloading. markAgreed then
                        // flags the nodes in allNodes that share its key, before saveNodes is
                        // called.
                        updateAdapter();
                        markAgreed(node);
                        QuanAssistantController.saveNodes(activity);
                        updateEmptyTip();
                        Intent intent = new Intent("com.valleren.action.updata.qc_member");
                        eventBus.post(intent);
                    } else {
                        showToast(msg);
                    }

                } catch (Exception e) {
                    // A response that is not valid JSON ends up here and is reported as a network
                    // error.
                    showToast("网络异常");
                }
            }
        });
    }


    private void loadApplications() {
        pendingNodes.clear();
        allNodes.clear();
        allNodes = QuanAssistantController.getInstance(BaseApplication.getInstance().getAccountId()).getNodesByHomeAndTypes(homeInfo.getId(), QuanAssistantController.typeCodes);
        // Maps each key to its newest node. For example, two nodes with the same key dated 100 and
        // 250 leave the one dated 250, and a third dated 180 does not replace it. With equal
        // dates, the first node seen is kept.
        HashMap<String, QuanAssistantController.QuanAssistantNode> map = new HashMap<String, QuanAssistantController.QuanAssistantNode>();
        if (allNodes.size() > 0) {
            for (int i = 0; i < allNodes.size(); i++) {
                QuanAssistantController.QuanAssistantNode node = allNodes.get(i);
                String key = nodeKey(node);

                if (map.get(key) != null) {
                    QuanAssistantController.QuanAssistantNode chNode = map.get(key);
                    if (chNode.getDate() < node.getDate()) {
                        map.put(key, node);
                    }
                } else {
                    map.put(key, node);
                }
            }
        }
        // pendingNodes follows HashMap iteration order, which has no defined relation to the dates
        // or to the order of allNodes.
        Set<String> keys = map.keySet();
        for (String key : keys) {
            pendingNodes.add(map.get(key));
        }
        dismissLoadingDialogIfShown();
        showLoadingView();
        updateAdapter();
        updateEmptyTip();
        listView.onRefreshComplete();
    }

    private void approveInvite(final QuanAssistantController.QuanAssistantNode node) {
        showWaiting();
        // Invite approval also sends the node's invite id.
        HomeApi.agreeHomeGuest(homeInfo.getId(), node.getSender().getAccountId(), node.getInviteId(), new HttpCallback() {
            @Override
            public void onFailure(Object tag, HTTPException e) {
                dismissLoadingDialogIfShown();
                showToast("网络异常");
            }

            @Override
            public void onSuccess(Object tag, String json) {
                dismissLoadingDialogIfShown();
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    boolean ok = jsonObject.optBoolean("ok");
                    String msg = jsonObject.optString("msg");
                    int code = jsonObject.optInt("code");
                    if (ok || code == -3) {
                        node.setAgree(true);
                        updateAdapter();
                        markAgreed(node);
                        QuanAssistantController.saveNodes(activity);
                        updateEmptyTip();
                        Intent intent = new Intent("com.valleren.action.updata.qc_member");
                        eventBus.post(intent);
                    } else {
                        showToast(msg);
                    }

                } catch (Exception e) {
                    showToast("网络异常");
                }
            }
        });
    }


    /***
     * 添加数据
     *
     */
    private void updateAdapter() {
        if (adapter == null) {
            adapter = new QuanAssistantNodeAdapter(activity);
            adapter.setItems(pendingNodes);
            listView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        } else {
            adapter.setItems(pendingNodes);
            adapter.notifyDataSetChanged();
        }
    }

    private void updateEmptyTip() {
        if (pendingNodes != null && pendingNodes.size() > 0) {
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
        return R.layout.activity_qc_info_menber_list;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            int n = listView.getRefreshableView().getHeaderViewsCount();
            int m = position - n;
            // The header count is subtracted to turn the click position into a pendingNodes index.
            // The profile opens for the sender's id within the node's home, and any exception from
            // the lookup is caught and printed.
            if (m >= 0 && m <= pendingNodes.size()) {
                ActivityNavigator.startPersonInfoForHome(activity, pendingNodes.get(m).getSender().getId(), pendingNodes.get(m).getHomeId());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 同意
     */
    private void approveHallInvite(final QuanAssistantController.QuanAssistantNode node) {
        showWaiting();
        // Hall invite approval also sends the hall id, so the node must have a hall.
        HomeApi.agreeRoomGuest(homeInfo.getId(), node.getHall().getId(), node.getSender().getAccountId(), node.getInviteId(), new HttpCallback() {
            @Override
            public void onFailure(Object tag, HTTPException e) {
                dismissLoadingDialogIfShown();
                showToast("网络异常");
            }

            @Override
            public void onSuccess(Object tag, String json) {
                dismissLoadingDialogIfShown();
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    boolean ok = jsonObject.optBoolean("ok");
                    String msg = jsonObject.optString("msg");
                    int code = jsonObject.optInt("code");
                    if (ok || code == -3) {
                        node.setAgree(true);
                        updateAdapter();
                        markAgreed(node);
                        QuanAssistantController.saveNodes(activity);
                        updateEmptyTip();
                        Intent intent = new Intent("com.valleren.action.updata.qc_member");
                        eventBus.post(intent);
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
     * Marks agreed every node of allNodes with the same sender, type and hall key as node (the key
     * of loadApplications), so only duplicates of this request are marked agreed.
     */
    private void markAgreed(QuanAssistantController.QuanAssistantNode node) {
        String key = nodeKey(node);
        for (int i = 0; i < allNodes.size(); i++) {
            QuanAssistantController.QuanAssistantNode alnode = allNodes.get(i);
            if (nodeKey(alnode).equals(key)) {
                alnode.setAgree(true);
            }
        }
    }

    /**
     * Joins the sender id, node type and hall id as text with no separator. For example, sender
     * 12, type 510001 and hall 3 give "125100013". Every node must have a sender and a hall,
     * because both are dereferenced.
     */
    private static String nodeKey(QuanAssistantController.QuanAssistantNode node) {
        return "" + node.getSender().getId() + node.getNodeType() + node.getHall().getId();
    }
}
