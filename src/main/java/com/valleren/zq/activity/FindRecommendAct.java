/*
 * Shows recommended group posts in a PullToRefreshListView that reloads on pull-down and pages on
 * pull-up. loadRecommend asks GroupApi.recommendDynamics for pageSize items after the ids in
 * lastIds. From each reply it keeps only entries that have both media and groups, gives each a
 * random alignment side with no more than four in a row on the same side, and either replaces or
 * extends groupDynamics depending on lastIds. refreshList then hands the current list to the
 * adapter.
 */
package com.valleren.zq.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.valleren.core.http.HTTPException;
import com.valleren.core.http.HttpCallback;
import com.valleren.core.widget.activity.AbsBaseFragmentActivity;
import com.valleren.core.widget.view.Topbar;
import com.valleren.plugin.pulltorefresh.library.PullToRefreshBase;
import com.valleren.plugin.pulltorefresh.library.PullToRefreshListView;
import com.valleren.util.StringUtility;
import com.valleren.zq.R;
import com.valleren.zq.adapter.FindRecommendAdapter2;
import com.valleren.zq.api.GroupApi;
import com.valleren.zq.model.GroupDynamic;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推荐
 */
public class FindRecommendAct extends AbsBaseFragmentActivity implements AdapterView.OnItemClickListener {
    private Topbar topBar;
    private PullToRefreshListView listView;
    private FindRecommendAdapter2 adapter;
    /**
     * Null until the first successful load replaces it with the filtered list.
     */
    private List<GroupDynamic> groupDynamics;
    private String lastIds = "";
    /**
     * Page size sent with every request, for a refresh and for a load-more.
     */
    private int pageSize = 20;

    @Override
    protected void initParams(Bundle arg0) {
    }

    @Override
    protected void initViews(View arg0) {
        topBar = (Topbar) findView(R.id.topbar);
        listView = (PullToRefreshListView) findView(R.id.list);
        topBar.setTitle("推荐");
        topBar.setSectionsVisible(false, false, true);
        topBar.setupButtons(0, 0, 0);
        topBar.setmListener(new Topbar.OnTopbarClickListener() {

            @Override
            public void onLeftClick(View arg0) {

            }

            @Override
            public void onRightClick(View arg0) {
                FindRecommendAct.this.finish();
            }

            @Override
            public void onRight2Click(View arg0) {


            }
        });
        // BOTH enables pull-down to reload and pull-up to fetch the next page.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        ListView refreshableView = listView.getRefreshableView();
        refreshableView.setDivider(null);
        listView.setOnItemClickListener(this);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Clearing lastIds makes the next successful reply replace the list instead of
                // extending it.
                FindRecommendAct.this.lastIds = "";
                loadRecommend();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (groupDynamics != null && groupDynamics.size() > 0) {
                    FindRecommendAct.this.lastIds = "";
                    for (int i = 0; i < groupDynamics.size(); i++) {
                        // Ids are prepended, so for items 4, 6, 8 the string becomes "8,6,4,"
                        // before the trailing comma is handled.
                        FindRecommendAct.this.lastIds = (groupDynamics.get(i).getId() + ",") + FindRecommendAct.this.lastIds;
                    }
                    FindRecommendAct.this.lastIds = StringUtility.removeTrailingComma(FindRecommendAct.this.lastIds);
                }
                loadRecommend();
            }
        });
        hideLoadingView();
        loadRecommend();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_find_classify_list;
    }

    /**
     * setItems runs on every call because a refresh assigns a new list to groupDynamics, and the
     * adapter must be pointed at it.
     */
    private void refreshList() {
        if (adapter == null) {
            adapter = new FindRecommendAdapter2(context);
            adapter.setItems(groupDynamics);
            listView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        } else {
            adapter.setItems(groupDynamics);
            adapter.notifyDataSetChanged();
        }
    }

    private void loadRecommend() {
        GroupApi.recommendDynamics(pageSize, lastIds, new HttpCallback() {

            @Override
            public void onFailure(Object requestTag, HTTPException e) {
                dismissLoadingDialogIfShown();
                showLoadingView();
                showToast(getString(R.string.net_error));
                listView.onRefreshComplete();
            }

            @Override
            public void onSuccess(Object requsetTag, String json) {
                dismissLoadingDialogIfShown();
                showLoadingView();
                ArrayList<GroupDynamic> list;
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    String msg = jsonObject.optString("msg");
                    boolean ok = jsonObject.optBoolean("ok");
                    int errorCode = jsonObject.optInt("code");
                    if (ok) {
                        list = new ArrayList<GroupDynamic>();
                        // This local list shadows the groupDynamics field, which is why the field
                        // is later reached through FindRecommendAct.this.
                        ArrayList<GroupDynamic> groupDynamics = new ArrayList<GroupDynamic>(GroupDynamic.newInstanceWithStr(json, 0));
                        // Length of the current run of items aligned to side 0 and to side 1; each
                        // side's counter is reset when the other side is chosen.
                        int placeZeroRun = 0;
                        int placeOneRun = 0;
                        for (int i = 0; i < groupDynamics.size(); i++) {
                            GroupDynamic dynamic = groupDynamics.get(i);
                            if (dynamic.getMediaList() != null) {
                                boolean hasMediaAndGroupList = dynamic.getMediaList().size() > 0;
                                hasMediaAndGroupList = hasMediaAndGroupList & (dynamic.getGroupList() != null ? true : false);
                                if (hasMediaAndGroupList && dynamic.getGroupList().size() > 0) {
                                    // Math.random() lies in [0, 1), so this yields an integer from
                                    // 1 to 10, five even and five odd, i.e. an even chance of
                                    // either side.
                                    int random = (int) (Math.random() * 10 + 1);
                                    if (random % 2 == 0) {
                                        placeZeroRun++;
                                        // A run may reach four; the fifth pick for the same side
                                        // is forced to the other side, e.g. even picks give sides
                                        // 0, 0, 0, 0, then 1 with placeOneRun starting at 1.
                                        if (placeZeroRun < 5) {
                                            placeOneRun = 0;
                                            dynamic.setAlignPlace(0);
                                        } else {
                                            placeZeroRun = 0;
                                            placeOneRun = 1;
                                            dynamic.setAlignPlace(1);
                                        }
                                    } else {
                                        placeOneRun++;
                                        if (placeOneRun < 5) {
                                            placeZeroRun = 0;
                                            dynamic.setAlignPlace(1);
                                        } else {
                                            // Mirror case: a fifth pick for side 1 is forced to
                                            // side 0, and placeZeroRun counts it as the first of a
                                            // new side-0 run.
                                            placeOneRun = 0;
                                            placeZeroRun = 1;
                                            dynamic.setAlignPlace(0);
                                        }
                                    }
                                    // Entries without media or groups never reach the list and are
                                    // not shown.
                                    list.add(dynamic);
                                }
                            }
                        }
                        // A non-empty lastIds means a pull-up, so the new items are appended;
                        // otherwise they replace the list.
                        if (StringUtility.isNotEmpty(lastIds)) {
                            FindRecommendAct.this.groupDynamics.addAll(list);
                        } else {
                            FindRecommendAct.this.groupDynamics = list;
                        }
                        refreshList();
                    } else {
                        showToast(msg);
                        Log.e("TAG", "errorcode" + errorCode + "msg" + msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs after both the success and parse-error paths so the pull indicator always
                // stops.
                listView.onRefreshComplete();
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int Index, long id) {
        // The positions the ListView reports count its header views, so subtracting them gives the
        // index into groupDynamics.
        int position = Index - listView.getRefreshableView().getHeaderViewsCount();
        if (position >= 0 && position > groupDynamics.size()) {
        }
    }
}
