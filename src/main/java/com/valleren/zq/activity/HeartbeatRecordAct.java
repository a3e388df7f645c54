/*
 * Lists heartbeat records for a room in a pull-to-refresh list, loaded page by page from
 * GroupApi.getGameAction. The room id, dotype and contact come from the Intent;
 * HeartbeatFeelingAct opens this screen with dotype 2 for its first menu item and 1 for its
 * second. Each ok response is parsed into HeartbeatRecordModel items, which replace records on
 * page 1 and are appended on later pages. pageIndex then moves forward by one, and the empty view
 * follows the size of records after every response.
 */
package com.valleren.zq.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.valleren.core.http.HTTPException;
import com.valleren.core.http.HttpCallback;
import com.valleren.core.log.LogToast;
import com.valleren.core.model.CloudContact;
import com.valleren.core.widget.activity.AbsBaseFragmentActivity;
import com.valleren.core.widget.view.Topbar;
import com.valleren.plugin.pulltorefresh.library.PullToRefreshBase;
import com.valleren.plugin.pulltorefresh.library.PullToRefreshListView;
import com.valleren.zq.R;
import com.valleren.zq.adapter.HeartbeatRecordAdapter;
import com.valleren.zq.api.GroupApi;
import com.valleren.zq.model.HeartbeatRecordModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also serves as the list's item click listener, which initViews registers.
 */
public class HeartbeatRecordAct extends AbsBaseFragmentActivity implements AdapterView.OnItemClickListener {
    /**
     * 列表滚动视图
     */
    private PullToRefreshListView listView;
    /**
     * 头部
     */
    private Topbar topbar;
    /**
     * 群id
     */
    private long roomId;
    /**
     * 账户id
     */
    private long accountId;
    /**
     * 联系人对象
     */
    private CloudContact contact;
    /**
     * 查看类型1.大家的，2.自己的
     */
    private int dotype = 1;

    /**
     * Visible when records is null or empty; updateEmptyView toggles it after each response.
     */
    private LinearLayout emptyView;
    /**
     * 列表数据源
     */
    private List<HeartbeatRecordModel> records;
    /**
     * 列表适配器
     */
    private HeartbeatRecordAdapter adapter;

    /**
     * 当前加载的分页
     */
    private int pageIndex = 1;
    /**
     * Sent unchanged with every request; this class never changes it.
     */
    private int offset = 0;

    /**
     * 更新列表内容
     */
    private void refreshAdapter() {

        // The first successful load creates the adapter with dotype and attaches it. Later loads
        // pass the current records and notify it.
        if (adapter == null) {
            adapter = new HeartbeatRecordAdapter(mActivity, dotype);
            adapter.setItems(records);
            listView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        } else {
            adapter.setItems(records);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 加载记录
     */
    private void loadRecords() {

        // Asks for page pageIndex of roomId with dotype. The remaining literal arguments stay the
        // same on every call.
        GroupApi.getGameAction(roomId, 21, dotype, 20, pageIndex, offset,  new HttpCallback() {
            @Override
            public void onFailure(Object tag, HTTPException e) {
                dismissLoadingDialogIfShown();
                showLoadingView();
                updateEmptyView();
                showToast(getString(R.string.net_error));
                listView.onRefreshComplete();
            }

            @Override
            public void onSuccess(Object tag, String result) {
                dismissLoadingDialogIfShown();
                showLoadingView();

                try {
                    // Only ok, msg and code are read here; parseRecords parses the body again to
                    // build the items.
                    JSONObject json = new JSONObject(result);
                    String msg = json.optString("msg");
                    boolean ok = json.optBoolean("ok");
                    int code = json.optInt("code");

                    if (ok) {
                        ArrayList<HeartbeatRecordModel> page = parseRecords(result);
                        // A page after the first is appended only when records already exists.
                        // Otherwise page replaces records, so page 1 or a null list both start
                        // over from this response.
                        if (pageIndex > 1 && records != null) {
                            if (page != null) records.addAll(page);
                        } else {
                            records = page;
                        }
                        refreshAdapter();
                        // Moves forward only on ok. For example, after page 1 succeeds, pageIndex
                        // is 2 and the next pull-up requests page 2.
                        pageIndex++;
                    } else {
                        showToast(msg);
                        Log.e("TAG", "errorcode" + code + "msg" + msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                updateEmptyView();
                listView.onRefreshComplete();
            }
        });
    }

    /**
     * 解析数据
     *
     * @param result
     */
    private ArrayList<HeartbeatRecordModel> parseRecords(String result) {
        // Returns an empty list when "data" or "list" is missing or empty, and null if any
        // exception is thrown while reading the items.
        ArrayList<HeartbeatRecordModel> items = new ArrayList<HeartbeatRecordModel>();
        try {
            JSONObject jsonObject = new JSONObject(result);
            boolean ok = jsonObject.optBoolean("ok");
            String msg = jsonObject.optString("msg");

            if (ok) {
                JSONObject data = jsonObject.optJSONObject("data");
                // The null check turns a missing "data" object into an empty list instead of an
                // exception.
                JSONArray jsonArray = data == null ? null : data.optJSONArray("list");
                if (jsonArray!= null && jsonArray.length()>0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject obj = jsonArray.getJSONObject(i);
                        HeartbeatRecordModel item = new HeartbeatRecordModel(obj);
                        items.add(item);
                    }

                }
            }else{
                showToast(msg);
            }


        } catch (Exception e) {
            items = null;
        }
        return items;
    }

    private void updateEmptyView() {
        if (records != null && records.size() > 0) {
            emptyView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }
    }


    /**
     * 重写这个方法，完成对参数的初始化
     */
    @Override
    protected void initParams(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            roomId = getIntent().getLongExtra("roomId", 0);
            dotype = getIntent().getIntExtra("dotype", 1);
            contact = (CloudContact) getIntent().getSerializableExtra("contact");
            // A passed contact's account id is used first; otherwise the "accountId" extra is
            // used, which defaults to 0.
            if (contact == null) {
                accountId = getIntent().getLongExtra("accountId", 0);
            } else {
                accountId = contact.getAccountId();
            }
        }
        // Zero or a negative accountId shows "无效的联系人" and finishes the activity.
        if (accountId <= 0) {
            LogToast.showToast(mActivity, "无效的联系人");
            finish();
        }
    }

    /**
     * 重写这个方法，完成初始化
     */
    @Override
    protected void initViews(View contentView) {

        topbar = (Topbar) findView(R.id.topbar);
        listView = (PullToRefreshListView) findView(R.id.list);
        emptyView = (LinearLayout) findView(R.id.ll_empty);

        topbar.setupButtons(0, 0, R.drawable.top_search);
        topbar.setTitle("纪录");
        topbar.setSectionsVisible(true, false, false);

        topbar.setmListener(new Topbar.OnTopbarClickListener() {


            @Override
            public void onRightClick(View btn) {
                mActivity.finish();
            }

            @Override
            public void onRight2Click(View btn) {

            }

            @Override
            public void onLeftClick(View btn) {

            }
        });

        // Mode BOTH turns on both gestures. Pull-down sets pageIndex to 1 so records is replaced,
        // and pull-up loads the next page so it is appended.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnItemClickListener(this);

        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                pageIndex = 1;
               loadRecords();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadRecords();
            }
        });

        // The loading view is hidden before the first request, and each callback calls
        // showLoadingView when its response arrives.
        hideLoadingView();

        loadRecords();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_heart_beat_record_list;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions count the list's header views, so the header count is subtracted to get the
        // index into records. With one header, position 1 maps to item 0.
        int itemIndex = position
                - ((ListView) listView.getRefreshableView()).getHeaderViewsCount();
        if(!(itemIndex<0)){
            if (itemIndex > records.size()) {
                return;
            }
                }
    }
}
