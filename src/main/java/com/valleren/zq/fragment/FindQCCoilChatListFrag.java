/*
 * Shows a pull-to-refresh list of halls for one tag title, loaded through
 * RecommendApi.loadRecommendRooms. initData reads type and title from the bundle and maps "全部" to
 * an empty title; initView sets up the list and its adapter and starts the first load. loadHalls
 * fetches, parseHalls turns the JSON into Hall objects, and refreshList and updateEmptyView redraw
 * the list and the empty tip. Tapping a row enters that hall through JoinAndQuitHomePresenter.
 */
package com.valleren.zq.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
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
import com.valleren.zq.adapter.HallAdapter;
import com.valleren.zq.api.RecommendApi;
import com.valleren.zq.model.Hall;
import com.valleren.zq.presenter.JoinAndQuitHomePresenter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FindQCCoilChatListFrag extends AbsBaseFragment implements AdapterView.OnItemClickListener {

    private Topbar topbar;
    private int type;
    private String title;
    private HallAdapter adapter;
    private PullToRefreshListView listView;
    private RelativeLayout emptyTip;
    /**
     * Replaced, not appended, on each successful load; it becomes null when parsing throws, which
     * updateEmptyView treats as empty.
     */
    private ArrayList<Hall> halls = new ArrayList<Hall>();


    @Override
    protected void initData(Bundle savedInstanceState) {
        // With a null bundle, type stays 0 and title stays null, and that null title is what
        // loadHalls sends.
        Bundle bundle = savedInstanceState;
        if (bundle != null) {
            type = bundle.getInt("type");
            title = bundle.getString("title");
            // The catch-all tab title becomes an empty filter string.
            if(title.equals("全部")){
                title = "";
            }
        }
    }

    @Override
    protected void initView(View rootView) {
        topbar = (Topbar) findView(R.id.topbar);
        emptyTip = (RelativeLayout) findView(R.id.rl_tip);
        topbar.setVisibility(View.GONE);
        listView = (PullToRefreshListView) findView(R.id.list);

        // Must run after listView is found, because initAdapter attaches the adapter to it.
        initAdapter();

        listView.setOnItemClickListener(this);

        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Each pull-down reloads the whole list; nothing is paged or appended here.
                loadHalls();
            }
        });

        hideLoading();
        loadHalls();
    }


    @Override
    protected int getLayoutId() {
        return R.layout.act_find_qc_list;
    }


    /**
     * Returns an empty list when ok is false, after showing msg, and null when anything throws,
     * such as malformed JSON or a missing data object.
     */
    private ArrayList<Hall> parseHalls(String result) {
        ArrayList<Hall> halls = new ArrayList<Hall>();
        try {
            JSONObject jobj = new JSONObject(result);
            boolean ok = jobj.optBoolean("ok");
            String msg = jobj.optString("msg");
            if (ok) {
                JSONObject dataObj = jobj.optJSONObject("data");
                JSONArray array = dataObj.optJSONArray("list");
                if (array != null && array.length() > 0) {
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject obj = array.getJSONObject(i);
                        halls.add(new Hall(obj));
                    }
                }
            } else {
                showToast(msg);
            }
        } catch (Exception e) {
            halls = null;
        }
        return halls;
    }


    private void refreshList() {
        // initView always creates the adapter first, so the else branch is the normal path after a
        // load.
        if (adapter == null) {
            initAdapter();
        } else {
            adapter.setItems(halls);
            adapter.notifyDataSetChanged();
        }
    }

    private void initAdapter() {
        adapter = new HallAdapter(mActivity);
        adapter.setItems(halls);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            // Subtracts the inner ListView's header rows so the click position maps to an index
            // into halls, e.g. position 1 with one header is hall 0.
            int trueIndex = position - ((ListView) listView.getRefreshableView()).getHeaderViewsCount();
            if (trueIndex < 0 || trueIndex > halls.size()) {
                return;
            }
            // Any exception here, including a failed cast of mActivity, is caught and only
            // printed.
            JoinAndQuitHomePresenter.enterHall((AbsBaseFragmentActivity) mActivity,halls.get(trueIndex));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadHalls() {
        RecommendApi.loadRecommendRooms(title, new HttpCallback() {

            @Override
            public void onSuccess(Object requestObj, String result) {
                dismissDialog();
                finishLoading();
                // halls must be replaced before refreshList and updateEmptyView read it;
                // onRefreshComplete then ends the pull-to-refresh state.
                halls = parseHalls(result);

                refreshList();
                updateEmptyView();
                listView.onRefreshComplete();
            }

            @Override
            public void onFailure(Object requestObj, HTTPException error) {
                dismissDialog();
                finishLoading();
                // On failure the previous halls stay in the list; only the empty tip and a
                // network-error toast change.
                updateEmptyView();
                showToast(getString(R.string.net_error));
                listView.onRefreshComplete();
            }
        });
    }


    private void updateEmptyView() {
        // A null or empty list shows the empty tip.
        if (halls != null && halls.size() > 0) {
            emptyTip.setVisibility(View.GONE);
        } else {
            emptyTip.setVisibility(View.VISIBLE);
        }
    }


}
