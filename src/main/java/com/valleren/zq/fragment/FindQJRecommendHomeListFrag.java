/*
 * Shows a pull-to-refresh list of recommended homes, loaded with RecommendApi.loadRecommendHomes,
 * which gets the column id and 200. Every load, both the first and any pull-down, replaces
 * homeList with a newly parsed list. refreshList then hands that list to the adapter, and the
 * empty tip is shown or hidden. Tapping a row asks JoinAndQuitHomePresenter to join that home.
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
import com.valleren.zq.api.RecommendApi;
import com.valleren.zq.adapter.VirtualHomeAdapter;
import com.valleren.zq.model.VirtualHomeInfo;
import com.valleren.zq.presenter.JoinAndQuitHomePresenter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FindQJRecommendHomeListFrag extends AbsBaseFragment implements AdapterView.OnItemClickListener {

	private Topbar topbar;
	private PullToRefreshListView homeListView;
	private ArrayList<VirtualHomeInfo> homeList = new ArrayList<VirtualHomeInfo>();
	private VirtualHomeAdapter homeAdapter;
	private String columnId = "";
	private RelativeLayout emptyTipLayout;

	@Override
	protected int getLayoutId() {
		return R.layout.act_find_qc_list;
	}

	@Override
	protected void initData(Bundle savedInstanceState) {

	}

	@Override
	protected void initView(View v) {
		topbar = (Topbar) findView(R.id.topbar);
		emptyTipLayout = (RelativeLayout) findView(R.id.rl_tip);
		topbar.setVisibility(View.GONE);
		homeListView = (PullToRefreshListView) findView(R.id.list);
		refreshList();
		homeListView.setOnItemClickListener(this);
		homeListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				loadHomes();
			}
		});
		hideLoading();
		loadHomes();
	}

	/**
	 * The adapter is created once; later calls must call setItems again because loadHomes assigns
	 * a new list object to homeList instead of changing the old one.
	 */
	private void refreshList() {
		if (homeAdapter == null) {
			homeAdapter = new VirtualHomeAdapter(context);
			homeAdapter.setItems(homeList);
			homeListView.setAdapter(homeAdapter);
			homeAdapter.notifyDataSetChanged();
		} else {
			homeAdapter.setItems(homeList);
			homeAdapter.notifyDataSetChanged();
		}

	}

	private void loadHomes() {
		RecommendApi.loadRecommendHomes(columnId, 200, new HttpCallback() {

			@Override
			public void onSuccess(Object tag, String response) {
				dismissProgressDialog();
				showContent();
				// Replaces the reference rather than merging, so each load shows only the latest
				// reply.
				homeList = parseHomes(response);
				refreshList();
				updateEmptyView();
				// Called in both outcomes so that the pull-to-refresh header closes.
				homeListView.onRefreshComplete();
			}

			@Override
			public void onFailure(Object tag, HTTPException e) {
				dismissProgressDialog();
				showContent();
				updateEmptyView();
				showToast(getString(R.string.net_error));
				homeListView.onRefreshComplete();
			}
		});
	}

	/**
	 * Reads the same "ok", "msg" and "data.list" layout as the post feed. When ok is false it
	 * shows msg and returns an empty list; on any exception it returns null, which updateEmptyView
	 * treats as empty.
	 */
	private ArrayList<VirtualHomeInfo> parseHomes(String response) {
		ArrayList<VirtualHomeInfo> infos = new ArrayList<VirtualHomeInfo>();
		try {
			JSONObject json = new JSONObject(response);
			boolean ok = json.optBoolean("ok");
			String msg = json.optString("msg");
			if (ok) {
				JSONArray homesJson = json.optJSONObject("data").optJSONArray("list");
				if (homesJson != null && homesJson.length() > 0) {
					for (int i = 0; i < homesJson.length(); i++) {
						JSONObject homeJson = homesJson.getJSONObject(i);
						infos.add(new VirtualHomeInfo(homeJson));
					}
				}
			} else {
				showToast(msg);
			}
		} catch (Exception e) {
			infos = null;
		}
		return infos;
	}

	private void updateEmptyView() {
		if (homeList != null && homeList.size() > 0) {
			emptyTipLayout.setVisibility(View.GONE);
		} else {
			emptyTipLayout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		try {
			// ListView positions count header views, so they are subtracted: with one header, a
			// tap at position 3 maps to homeList index 2.
			int pos = position - ((ListView) homeListView.getRefreshableView()).getHeaderViewsCount();
			if (pos >= 0 && pos <= homeList.size()) {
				VirtualHomeInfo info = homeList.get(pos);
				// context is cast to AbsBaseFragmentActivity. Any exception in this method is
				// caught and only printed.
				JoinAndQuitHomePresenter.joinHome((AbsBaseFragmentActivity) context, info.getId());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
