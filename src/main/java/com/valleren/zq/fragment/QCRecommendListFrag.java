/*
 * Lists recommended homes for one category in a pull-to-refresh list. initData turns the "title"
 * argument into the filter sent to RecommendApi, sending the value 全部 as an empty string. initView
 * attaches an empty adapter, registers one pull listener and calls loadHomes, whose reply replaces
 * homes and refreshes the adapter and the empty tip. Tapping a row enters that home through
 * JoinAndQuitHomePresenter.
 */
package com.valleren.zq.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.valleren.core.http.HTTPException;
import com.valleren.core.http.HttpCallback;
import com.valleren.core.widget.activity.AbsBaseFragmentActivity;
import com.valleren.core.widget.fragment.AbsBaseFragment;
import com.valleren.core.widget.view.Topbar;
import com.valleren.plugin.pulltorefresh.library.PullToRefreshBase;
import com.valleren.plugin.pulltorefresh.library.PullToRefreshListView;
import com.valleren.zq.R;
import com.valleren.zq.adapter.VirtualHomeAdapter;
import com.valleren.zq.api.RecommendApi;
import com.valleren.zq.model.VirtualHomeInfo;
import com.valleren.zq.presenter.JoinAndQuitHomePresenter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class QCRecommendListFrag extends AbsBaseFragment implements
        OnItemClickListener {
    private Topbar topbar;

    private PullToRefreshListView listView;

    private int type;
    private String title;
    private RelativeLayout tipLayout;
    /**
     * Replaced wholesale by every successful reply, and set to null when parseHomes fails.
     */
    private ArrayList<VirtualHomeInfo> homes = new ArrayList<VirtualHomeInfo>();
    private VirtualHomeAdapter adapter;

    /**
     * Returns a filled list, an empty list when ok is false (after toasting msg) or "list" is
     * empty or missing, and null for a non-JSON body or a missing "data" object.
     */
    private ArrayList<VirtualHomeInfo> parseHomes(String data) {
        ArrayList<VirtualHomeInfo> homes = new ArrayList<VirtualHomeInfo>();
        try {
            JSONObject jsonObject = new JSONObject(data);
            boolean ok = jsonObject.optBoolean("ok");
            String msg = jsonObject.optString("msg");

            if (ok) {
                JSONArray array = jsonObject.optJSONObject("data").optJSONArray(
                        "list");

                if (array != null && array.length() > 0) {
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = array.getJSONObject(i);
                        VirtualHomeInfo info = new VirtualHomeInfo(object);
                        homes.add(info);
                    }
                }
            } else {
                showToast(msg);
            }
        } catch (Exception e) {
            homes = null;
        }
        return homes;
    }

    /**
     * setItems runs on both paths because loadHomes assigns a new list object each time; the first
     * call, from initView, attaches an empty list.
     */
    private void refreshList() {
        if (adapter == null) {
            adapter = new VirtualHomeAdapter(mActivity);
            adapter.setItems(homes);
            listView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        } else {
            adapter.setItems(homes);
            adapter.notifyDataSetChanged();
        }

    }


    /**
     * No page index is sent: title and the constant 200 are the only arguments, so each pull
     * fetches the full list again.
     */
    private void loadHomes() {
        RecommendApi.loadRecommendHomes(title, 200,
                new HttpCallback() {

                    @Override
                    public void onSuccess(Object t, String content) {
                        dismissDialog();
                        finishLoading();
                        // Replaces the list outright, and the result may be null. updateEmptyView
                        // checks for null, and refreshList hands the new object to the
                        // adapter.
                        homes = parseHomes(content);

                        refreshList();
                        updateEmptyView();
                        listView.onRefreshComplete();
                    }

                    @Override
                    public void onFailure(Object t, HTTPException error) {
                        dismissDialog();
                        finishLoading();
                        // homes is kept on failure, so the rows already shown stay and the tip
                        // matches them.
                        updateEmptyView();

                        showToast(getString(R.string.net_error));
                        listView.onRefreshComplete();
                    }
                });
    }

    private void updateEmptyView() {
        if ( homes != null && homes.size() > 0) {
            tipLayout.setVisibility(View.GONE);
        } else {
            tipLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void initData(Bundle bundle) {
        if (bundle != null) {
            type = bundle.getInt("type");
            title = bundle.getString("title");
            // Only this one value is rewritten; any other title is sent as received.
            if (title.equals("全部")) {
                title = "";
            }

        }
    }

    @Override
    protected void initView(View contentView) {
        topbar = (Topbar) findView(R.id.topbar);
        tipLayout = (RelativeLayout) findView(R.id.rl_tip);

        topbar.setVisibility(View.GONE);
        listView = (PullToRefreshListView) findView(R.id.list);
        //  初始化listview
        refreshList();

        listView.setOnItemClickListener(this);
        // Only onRefresh is registered (an OnRefreshListener, not OnRefreshListener2), and it reloads the full list.
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                loadHomes();
            }
        });
        // The first load runs without a waiting dialog; finishLoading and onRefreshComplete in the
        // callbacks end the loading state.
        hideLoading();
        loadHomes();
    }


    @Override
    protected int getLayoutId() {
        return R.layout.act_find_qc_list;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        try {
            // 头部部件导致ListView position变化，
            int index = position - ((ListView) listView.getRefreshableView()).getHeaderViewsCount();
            if (index >= 0 && index <= homes.size()) {
                // mActivity is cast to AbsBaseFragmentActivity; a failed cast, like any other
                // exception here, is caught below and only printed.
                JoinAndQuitHomePresenter.enterHome((AbsBaseFragmentActivity) mActivity, homes.get(index));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
