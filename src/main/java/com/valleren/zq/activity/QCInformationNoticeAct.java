/*
 * Shows a home's notice feed in a pull-to-refresh list, fetched with GroupApi.getHomeFeedList for
 * the id of the VirtualHomeInfo passed in as "homeInfo". initParams must run before initViews,
 * because initViews dereferences homeInfo and starts the first load. Every load goes through
 * loadNotices. Its callback parses the reply with parsePosts, replaces or extends postList
 * depending on lastId, then redraws through showPosts and updateTipVisibility. Pull-down clears
 * lastId to reload from scratch, and pull-up packs the ids of all loaded posts into lastId to page
 * further.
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
import com.valleren.core.widget.view.Topbar;
import com.valleren.plugin.pulltorefresh.library.PullToRefreshBase;
import com.valleren.plugin.pulltorefresh.library.PullToRefreshListView;
import com.valleren.util.StringUtil;
import com.valleren.zq.R;
import com.valleren.zq.adapter.VirtualHomePostAdapter3;
import com.valleren.zq.api.GroupApi;
import com.valleren.zq.model.VirtualHomeInfo;
import com.valleren.zq.model.VirtualHomePostInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 公告
 *
 */
public class QCInformationNoticeAct extends AbsBaseFragmentActivity implements AdapterView.OnItemClickListener {

    private Topbar topbar;
    private PullToRefreshListView listView;
    private RelativeLayout tipLayout;

    private VirtualHomePostAdapter3 adapter;
    /**
     * Backing list for the adapter. onSuccess may swap in a fresh list object, so every use reads
     * the field again rather than keeping a reference.
     */
    private ArrayList<VirtualHomePostInfo> postList = new ArrayList<VirtualHomePostInfo>();
    /**
     * When empty, the next reply replaces postList. When non-empty, it holds a comma-joined id
     * list built on pull-up, which is sent with the request and makes the reply append.
     */
    private String lastId;
    private VirtualHomeInfo homeInfo;

    /**
     * Creates the adapter and attaches it to the list only once, then just hands it the current
     * postList. setItems runs on every call because postList may be a new object after a reload.
     */
    private void showPosts() {
        if (adapter == null) {
            adapter = new VirtualHomePostAdapter3(activity);
            adapter.setItems(postList);
            listView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        } else {
            adapter.setItems(postList);
            adapter.notifyDataSetChanged();
        }
    }

    private void loadNotices() {
        // The 3 is passed to the API unchanged, together with the home id and lastId.
        GroupApi.getHomeFeedList(homeInfo.getId(), 3, lastId, new HttpCallback() {

            @Override
            public void onFailure(Object arg0, HTTPException arg1) {
                // On failure postList keeps its contents. The tip is re-evaluated and
                // onRefreshComplete stops the indicator so the list can be pulled again.
                dismissLoadingDialogIfShown();
                showLoadingView();
                updateTipVisibility();
                showToast(getString(R.string.net_error));
                listView.onRefreshComplete();
            }

            @Override
            public void onSuccess(Object arg0, String arg1) {
                dismissLoadingDialogIfShown();
                showLoadingView();
                // A non-empty lastId marks a pull-up page, whose posts go after the existing ones.
                // Otherwise the parsed list becomes postList outright.
                if (StringUtil.isNotEmpty(lastId)) {
                    postList.addAll(parsePosts(arg1));
                } else {
                    postList = parsePosts(arg1);
                }
                showPosts();
                updateTipVisibility();
                listView.onRefreshComplete();
            }

        });
    }

    /**
     * Reads {"ok", "msg", "data": {"list": [...]}} and builds one VirtualHomePostInfo per array
     * element. A false "ok" shows "msg" as a toast and yields an empty list. Any exception, such
     * as a missing "data" object, also yields an empty list, so callers never receive null.
     */
    private ArrayList<VirtualHomePostInfo> parsePosts(String json) {
        ArrayList<VirtualHomePostInfo> list = new ArrayList<VirtualHomePostInfo>();
        try {
            JSONObject result = new JSONObject(json);
            boolean success = result.optBoolean("ok");
            String message = result.optString("msg");
            if (success) {
                JSONArray jsons = result.optJSONObject("data").optJSONArray("list");
                if (jsons != null && jsons.length() > 0) {
                    for (int i = 0; i < jsons.length(); i++) {
                        JSONObject j = jsons.getJSONObject(i);
                        VirtualHomePostInfo info = new VirtualHomePostInfo(j);
                        list.add(info);
                    }
                }
            } else {
                showToast(message);
            }
        } catch (Exception e) {
            list = new ArrayList<VirtualHomePostInfo>();
        }
        return list;
    }

    /**
     * The tip layout is visible only while postList is empty.
     */
    private void updateTipVisibility() {
        if (postList != null && postList.size() > 0) {
            tipLayout.setVisibility(View.GONE);
        } else {
            tipLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onEventMainThread(Intent event) {
        if (event != null) {
            // Only this action is handled. The Serializable "postInfo" extra is inserted at index
            // 0, so a new notice shows first without a server round trip.
            if ("com.valleren.action.add.notice".equals(event.getAction())) {
                VirtualHomePostInfo info = (VirtualHomePostInfo) event.getSerializableExtra("postInfo");
                postList.add(0, info);
                showPosts();
            }
        }
    }

    @Override
    protected void initParams(Bundle params) {
        if (params != null) {
            homeInfo = (VirtualHomeInfo) params.getSerializable("homeInfo");
        }
        // A missing homeInfo only raises a toast here; initViews still runs afterwards.
        if (homeInfo == null) {
            showToast("参数异常");
        }
    }

    @Override
    protected void initViews(View view) {
        topbar = (Topbar) findView(R.id.topbar);
        listView = (PullToRefreshListView) findView(R.id.list);
        tipLayout = (RelativeLayout) findView(R.id.rl_tip);

        topbar.setTitle("公告");
        // The third topbar text "新建" appears only when the person's title is "1" or "2"; otherwise
        // all texts are blank.
        if (homeInfo.getHomePerson().getTitle().equals("1")
                || homeInfo.getHomePerson().getTitle().equals("2")) {
            topbar.setTexts("", "", "新建");
        } else {
            topbar.setTexts("", "", "");
        }
        topbar.setmListener(new Topbar.OnTopbarClickListener() {

            @Override
            public void onRightClick(View v) {
                activity.finish();
            }

            @Override
            public void onRight2Click(View v) {

            }

            @Override
            public void onLeftClick(View v) {
                // Opens QCInfoNoticeCreateAct through QCInformationAct.startWithHomeInfo with the
                // same homeInfo.
                QCInformationAct.startWithHomeInfo(activity, homeInfo, QCInfoNoticeCreateAct.class);
            }
        });

        listView.setMode(PullToRefreshBase.Mode.BOTH);
        showPosts();
        listView.setOnItemClickListener(this);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Clearing lastId makes onSuccess replace the list instead of appending to it.
                lastId = "";
                loadNotices();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Builds lastId by prepending each id, so the ids end up in reverse list order.
                // For posts with ids 5, 7, 9 the loop gives "5,", then "7,5,", then "9,7,5,", and
                // removing the trailing comma leaves "9,7,5". With no posts, lastId keeps its
                // previous value.
                if (postList != null && postList.size() > 0) {
                    lastId = "";
                    for (int i = 0; i < postList.size(); i++) {
                        lastId = postList.get(i).getId() + "," + lastId;
                    }
                    lastId = StringUtil.removeTrailingComma(lastId);
                }
                loadNotices();
            }

        });

        loadNotices();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_qc_information_notice;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            // The ListView counts the pull-to-refresh header rows among its positions, so they are
            // subtracted to get an index into postList.
            int pos = position - listView.getRefreshableView().getHeaderViewsCount();
            if (pos >= 0 && pos < postList.size()) {

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void initWidgetsAfter() {
        // Pairs with the unregister in onRelease. Only while registered does onEventMainThread
        // receive the add-notice broadcast.
        mEventBus.register(this);
    }

    @Override
    public void onRelease() {
        mEventBus.unregister(this);
    }

}
