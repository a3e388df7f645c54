/*
 * Lists the hall notices for a home under the heading "我参与的圈董", fetched with
 * HomeApi.getMyRoomMsgFlag for the id of the VirtualHomeInfo passed as "homeInfo". initViews wires
 * the views first, then shows a waiting indicator and calls loadHalls, but only if homeInfo is
 * present. Pulling in either direction calls loadHalls again. Each reply is parsed by parseHalls
 * and stored in hallList. showHallNotices then refreshes the adapter, and updateTipVisibility
 * toggles the empty-state tip.
 */
package com.valleren.zq.activity;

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
import com.valleren.util.StringUtil;
import com.valleren.zq.R;
import com.valleren.zq.adapter.HallNoticeAdapter;
import com.valleren.zq.api.HomeApi;
import com.valleren.zq.model.Hall;
import com.valleren.zq.model.VirtualHomeInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 *  通知
 *
 */
public class QCInformationYSTNoticeAct extends AbsBaseFragmentActivity implements AdapterView.OnItemClickListener {

    private Topbar topbar;
    private PullToRefreshListView listView;
    private TextView titleView;
    private RelativeLayout tipLayout;

    private HallNoticeAdapter adapter;
    /**
     * Adapter data. It may be replaced by a freshly parsed list, so showHallNotices passes it to
     * the adapter each time.
     */
    private ArrayList<Hall> hallList = new ArrayList<Hall>();
    /**
     * Checked in onSuccess: non-empty means append, otherwise replace. It is not part of the
     * request sent to HomeApi.
     */
    private String lastId;
    private VirtualHomeInfo homeInfo;

    private void showHallNotices() {
        if (adapter == null) {
            adapter = new HallNoticeAdapter(activity);
            adapter.setItems(hallList);
            listView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        } else {
            adapter.setItems(hallList);
            adapter.notifyDataSetChanged();
        }
    }

    private void loadHalls() {
        // Only the home id is sent. The reply is read in the {"ok","msg","data":{"list"}} shape
        // that parseHalls expects.
        HomeApi.getMyRoomMsgFlag(homeInfo.getId(), new HttpCallback() {

            @Override
            public void onFailure(Object arg0, HTTPException arg1) {
                // On failure hallList stays as it was. The tip is re-evaluated and
                // onRefreshComplete stops the refresh indicator.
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
                ArrayList<Hall> parsed = parseHalls(arg1);
                // parseHalls returns null only when parsing throws, and then hallList is kept. An
                // empty list, from a false "ok" or no items, still goes through the
                // replace-or-append branch, so a replace empties the screen and shows the tip.
                if (parsed != null) {
                    if (StringUtil.isNotEmpty(lastId)) {
                        hallList.addAll(parsed);
                    } else {
                        hallList = parsed;
                    }
                }
                showHallNotices();
                updateTipVisibility();
                listView.onRefreshComplete();
            }

        });
    }

    /**
     * Builds one Hall per element of data.list. A false "ok" shows "msg" and returns an empty
     * list. Unlike parsePosts in the notice screen, an exception here returns null, which
     * onSuccess uses to keep the existing data.
     */
    private ArrayList<Hall> parseHalls(String json) {
        ArrayList<Hall> list = new ArrayList<Hall>();
        try {
            JSONObject result = new JSONObject(json);
            boolean success = result.optBoolean("ok");
            String message = result.optString("msg");
            if (success) {
                JSONArray jsons = result.optJSONObject("data").optJSONArray("list");
                if (jsons != null && jsons.length() > 0) {
                    for (int i = 0; i < jsons.length(); i++) {
                        JSONObject j = jsons.getJSONObject(i);
                        Hall info = new Hall(j);
                        list.add(info);
                    }
                }
            } else {
                showToast(message);
            }
        } catch (Exception e) {
            list = null;
        }
        return list;
    }

    /**
     * The tip layout is visible only while hallList is empty.
     */
    private void updateTipVisibility() {
        if (hallList != null && hallList.size() > 0) {
            tipLayout.setVisibility(View.GONE);
        } else {
            tipLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onEventMainThread(Intent event) {
    }

    @Override
    protected void initParams(Bundle params) {
        if (params != null) {
            homeInfo = (VirtualHomeInfo) params.getSerializable("homeInfo");
        }
        if (homeInfo == null) {
            showToast("参数异常");
        }
    }

    @Override
    protected void initViews(View view) {
        topbar = (Topbar) findView(R.id.topbar);
        listView = (PullToRefreshListView) findView(R.id.list);
        titleView = (TextView) findView(R.id.title);
        tipLayout = (RelativeLayout) findView(R.id.rl_tip);

        titleView.setText("我参与的圈董");
        topbar.setTitle("通知");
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

            }
        });

        listView.setMode(PullToRefreshBase.Mode.BOTH);
        // A single OnRefreshListener serves both pull directions of Mode.BOTH, so pulling up and
        // pulling down run the same loadHalls.
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                loadHalls();
            }
        });
        showHallNotices();
        listView.setOnItemClickListener(this);

        // This guard comes after the listeners are set but before any request, because loadHalls
        // dereferences homeInfo.
        if (homeInfo == null) {
            activity.finish();
            return;
        }
        // showWaiting runs only before the first load; both callbacks dismiss it with
        // dismissLoadingDialogIfShown.
        showWaiting();
        loadHalls();
    }

    @Override
    protected int getLayoutId() {
        // Shares its layout with QCSelectAuthFeedTitleAct; this screen also looks up R.id.title
        // and R.id.rl_tip in it.
        return R.layout.activity_qc_select_auth_feed_list;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            // Subtracts the list's header rows so that pos indexes hallList.
            int pos = position - listView.getRefreshableView().getHeaderViewsCount();
            if (pos >= 0 && pos < hallList.size()) {

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void initWidgetsAfter() {
        mEventBus.register(this);
    }

    @Override
    public void onRelease() {
        mEventBus.unregister(this);
    }

}
