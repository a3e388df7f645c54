/*
 * Shows a circle's posts awaiting review and lets the viewer pass or reject each one. initParams
 * takes the circle from the application's getHome and closes the screen when there is none.
 * initViews wires the top bar and a list that pulls both ways, then calls loadFeed. loadFeed sends
 * the circle id plus postIds, which is reset for a pull-down and filled with the loaded ids for a
 * pull-up, then replaces or extends posts and rebinds through updateAdapter. auditPost sends the
 * verdict, marks the post locally and announces the new pending count over eventBus, which is
 * registered in initWidgetsAfter and released in onRelease.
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
import com.valleren.plugin.pulltorefresh.library.PullToRefreshBase;
import com.valleren.plugin.pulltorefresh.library.PullToRefreshListView;
import com.valleren.util.StringUtil;
import com.valleren.zq.R;
import com.valleren.zq.adapter.VirtualHomePostAdapter2;
import com.valleren.zq.api.ActivityNavigator;
import com.valleren.zq.api.HomeApi;
import com.valleren.zq.model.VirtualHomeInfo;
import com.valleren.zq.model.VirtualHomePostInfo;
import com.valleren.zq.util.VirtualHomeUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Description:<br>
 * 友圈审核的动态<br>
 */
public class QCInformationAuditFeedAct extends AbsBaseFragmentActivity implements
        AdapterView.OnItemClickListener {

    /**
     * Circle under review; its id goes into every request, and its pending-review count is
     * decremented after each verdict.
     */
    private VirtualHomeInfo homeInfo;

    /**
     * Rows shown by the adapter, and the index space for every position callback below.
     */
    private ArrayList<VirtualHomePostInfo> posts = new ArrayList<>();
    private VirtualHomePostAdapter2 adapter;
    private Topbar topbar;
    private PullToRefreshListView pullListView;
    private RelativeLayout tipLayout;

    /**
     * Exclusion list for paging: empty for a pull-down refresh, or a comma-joined list of the ids
     * already shown for a pull-up. It is null until the first pull.
     */
    private String postIds;

    /**
     * Creates the adapter on the first call and binds it to the list; later calls only push the
     * current posts and redraw. The audit listener is set again on every call.
     */
    private void updateAdapter() {
        if (adapter == null) {
            adapter = new VirtualHomePostAdapter2(context);
            adapter.setItems(posts);
            pullListView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        } else {
            adapter.setItems(posts);
            adapter.notifyDataSetChanged();
        }

        // Positions from these callbacks index posts directly. Pass sends verdict 1, reject sends
        // verdict 2, and a head click opens the poster's profile by the member's aid.
        adapter.setListener(new VirtualHomePostAdapter2.AuditListener() {
            @Override
            public void onPassClick(int position) {
                auditPost(position, 1);
            }

            @Override
            public void onNotPassClick(int position) {
                auditPost(position, 2);
            }

            @Override
            public void onHeadClick(int position) {
                if (position < 0 || position > posts.size()) {
                    return;
                }

                VirtualHomePostInfo postInfo = posts.get(position);

                ActivityNavigator.startPersonInfoForContact(context,
                        postInfo.getMember().getAid(), null);
            }
        });
    }

    /**
     * 操作动态的审核
     */
    private void auditPost(int position, final int shenheTag) {
        if (position < 0 || position > posts.size()) {
            return;
        }

        // The post is captured as final, so the callback updates this exact object even if a
        // refresh replaces posts while the request is in flight.
        final VirtualHomePostInfo post = posts.get(position);
        // The waiting dialog is dismissed in both callbacks.
        showWaiting();
        HomeApi.feedShenhe(post.getId(), homeInfo.getId(), shenheTag, new HttpCallback() {
            @Override
            public void onFailure(Object tag, HTTPException e) {
                dismissLoadingDialogIfShown();
                showLoadingView();
                showToast(getString(R.string.net_error));
            }

            @Override
            public void onSuccess(Object tag, String t) {
                dismissLoadingDialogIfShown();
                showLoadingView();
                //修改动态状态
                post.setShenheFlag(""+shenheTag);
                // 修改审核数量,同时更新动态中的圈子信息
                homeInfo.setCheckNum(homeInfo.getCheckNum() - 1);
                // The updated circle, with its pending count lowered by one (for example 5 becomes
                // 4), goes out through postHomeUpdate and then again as the homeInfo extra of an
                // action intent on the same bus.
                VirtualHomeUtils.postHomeUpdate(homeInfo, eventBus);
                // 更新我的
                Intent updataIntent = new Intent("com.valleren.action.updata.qc_audit_feede");
                updataIntent.putExtra("homeInfo", homeInfo);
                eventBus.post(updataIntent);
                // Redraws so the row shows its new flag of "1" or "2"; the post is not removed
                // from posts.
                updateAdapter();
            }
        });
    }

    /**
     * 加载审核历史记录
     */
    private void loadFeed() {
        // Every call passes 1 as the third argument; only postIds differs between a refresh and a
        // load-more.
        HomeApi.getHomeCheckFeedList(homeInfo.getId(), postIds, 1, new HttpCallback() {
            @Override
            public void onFailure(Object tag, HTTPException e) {
                dismissLoadingDialogIfShown();
                showLoadingView();
                // A failed request keeps whatever posts were already shown, and updateEmptyView
                // just reflects that.
                updateEmptyView();
                showToast(getString(R.string.net_error));
                // onRefreshComplete runs in both callbacks, so the pull indicator is released even
                // on error.
                pullListView.onRefreshComplete();
            }

            @Override
            public void onSuccess(Object tag, String json) {
                dismissLoadingDialogIfShown();
                showLoadingView();
                // Loading more appends to the current list; a refresh replaces the list object,
                // which is why updateAdapter rebinds it.
                if (StringUtil.isNotEmpty(postIds)) {
                    posts.addAll(parsePosts(json));
                } else {
                    posts = parsePosts(json);
                }
                updateAdapter();
                updateEmptyView();
                pullListView.onRefreshComplete();
            }
        });
    }

    /**
     * 解析动态
     */
    private ArrayList<VirtualHomePostInfo> parsePosts(String json) {
        // This local list shadows the field; the result is handed back for loadFeed to append or
        // assign.
        ArrayList<VirtualHomePostInfo> posts = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(json);
            // Expected shape: an ok flag, a msg, and data.list holding one object per post. When
            // ok is false, the server msg is toasted and an empty list comes back.
            boolean isOk = jsonObject.optBoolean("ok");
            String msg = jsonObject.optString("msg");
            if (isOk) {
                JSONObject data = jsonObject.optJSONObject("data");
                JSONArray postsArray = data.optJSONArray("list");
                if (postsArray != null && postsArray.length() > 0) {
                    for (int i = 0; i < postsArray.length(); i++) {
                        JSONObject postObject = postsArray.getJSONObject(i);
                        posts.add(new VirtualHomePostInfo(postObject));
                    }
                }
            } else {
                showToast(msg);
            }
        } catch (Exception e) {
            // Any parse error, including a missing data object, yields an empty list, so a failed
            // refresh clears the screen while a failed load-more adds nothing.
            posts = new ArrayList<>();
        }
        return posts;
    }

    /**
     * The tip layout is shown exactly when posts is null or empty.
     */
    private void updateEmptyView() {
        if (posts != null && posts.size() > 0) {
            tipLayout.setVisibility(View.GONE);
        } else {
            tipLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void initParams(Bundle bundle) {
        // The circle comes from the application-wide session rather than from the intent.
        homeInfo = (VirtualHomeInfo) BaseApplication.getInstance().getHome();
        if (homeInfo == null) {
            showToast("参数异常");
            finish();
        }
    }

    @Override
    protected void initViews(View view) {
        topbar = (Topbar) findView(R.id.topbar);
        pullListView = (PullToRefreshListView) findView(R.id.list);
        tipLayout = (RelativeLayout) findView(R.id.rl_tip);
        topbar.setTitle("审核");
        topbar.setTexts("","","");
        topbar.setmListener(new Topbar.TopbarListener() {
            @Override
            public void onLeftClick(View view) {

            }

            @Override
            public void onRight2Click(View view) {

            }

            @Override
            public void onRightClick(View view) {
                context.finish();
            }
        });
        // BOTH enables pull-down refresh and pull-up paging, which the listener below handles.
        pullListView
                .setMode(PullToRefreshBase.Mode.BOTH);
        // Binds the still-empty list first, so the adapter exists before any response arrives.
        updateAdapter();
        pullListView.setOnItemClickListener(this);
        // 下拉的时候刷新最新数据
        // 上拉的时候加载下一页
        pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(final PullToRefreshBase<ListView> refreshView) {
                // Clearing postIds sends loadFeed down its replace path.
                postIds = "";
                loadFeed();
            }

            @Override
            public void onPullUpToRefresh(final PullToRefreshBase<ListView> refreshView) {
                if (posts != null && posts.size() > 0) {
                    postIds = "";
                    for (int i = 0; i < posts.size(); i++) {
                        // Each id is prepended, so ids 5, 7, 9 in list order give "9,7,5," before
                        // removeTrailingComma is applied. With no posts loaded, postIds keeps its
                        // previous value.
                        postIds = posts.get(i).getId() + "," + postIds;
                    }
                    postIds = StringUtil.removeTrailingComma(postIds);
                }
                loadFeed();
            }
        });
        // The initial load runs with postIds still null, so its result replaces posts.
        loadFeed();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_qc_information_notice;
    }

    @Override
    public void onEventMainThread(Intent intent) {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            int index = position - pullListView.getRefreshableView()
                    .getHeaderViewsCount();
            if (index >= 0) {
                posts.size();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void initWidgetsAfter() {
        // Registration lets the bus deliver intents to onEventMainThread; onRelease undoes it so
        // the bus stops referencing this activity.
        eventBus.register(this);
    }

    @Override
    public void onRelease() {
        eventBus.unregister(this);
    }
}
