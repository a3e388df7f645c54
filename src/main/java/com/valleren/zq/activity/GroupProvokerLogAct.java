/*
 * Lists a group's provoke log entries, titled by type 1 or 2, in a pull-to-refresh list that pages
 * through GroupApi.getGameAction results. Pulling down reloads page 1 and replaces the list,
 * pulling up appends the next page, and the first load shows an empty view when nothing comes
 * back. The page counter is rolled back whenever a load yields no rows, fails or throws. The
 * adapter calls back into isSectionHeader to show a heading above each run of entries sharing a
 * title.
 */
package com.valleren.zq.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.valleren.core.widget.activity.AbsBaseFragmentActivity;
import com.valleren.core.widget.view.Topbar;
import com.valleren.plugin.im.RoomApi;
import com.valleren.plugin.pulltorefresh.library.PullToRefreshBase;
import com.valleren.plugin.pulltorefresh.library.PullToRefreshListView;
import com.valleren.zq.R;
import com.valleren.zq.adapter.ProvokeLogAdapter;
import com.valleren.zq.api.GroupApi;
import com.valleren.zq.model.ProvokeLogInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GroupProvokerLogAct extends AbsBaseFragmentActivity implements com.valleren.zq.adapter.ProvokeLogAdapter.SectionVisibilityCallback<ProvokeLogInfo>{

	private Topbar topbar;
	
	private long groupId;

	/**
	 * Log type from the launch bundle; only 1 and 2 set a title and start a load.
	 */
	private int type=1;
	
	/**
	 * 页码
	 */
	private int page=1;
	/**
	 * Page number before the current request, restored when that request brings no new rows.
	 */
	private int lastPage;
	
	
	private ProvokeLogAdapter adapter;
	private ArrayList<ProvokeLogInfo> logs;
	
	private View emptyView;
	private PullToRefreshListView listView;
	

	@Override
	protected int getLayoutId() {
		return R.layout.act_group_provoke_log;
	}

	private void initLogs() {
		logs = new ArrayList<ProvokeLogInfo>();
	}

	private void refreshAdapter() {
		if (adapter == null) {
			adapter = new ProvokeLogAdapter(mActivity, logs, type);
			listView.setAdapter(adapter);
		} else {
			adapter.setItems(logs);
			adapter.notifyDataSetChanged();
		}
	}

	private void setupListeners(){
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadLogs(-1);
			}
			
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadLogs(1);
			}
		});
		adapter.setSectionFilter(this);
	}
	
	/**
	 * Direction 1 moves to the next page, while 0 (first load) and -1 (pull down) restart at page
	 * 1.
	 */
	private void loadLogs(final int direction){
		
    	showLoadingDialog();
    	lastPage = page;
    	switch(direction){
    	case 1:
    		page++;
    		break;
    	case 0:
    		page = 1;
    		break;
    	case -1:
    		page = 1;
    		break;
    	}
    	
    	GroupApi.getGameAction(groupId, 20, type, 10, page, 0, new RoomApi.ResponseCallback() {
			
			@Override
			public void onSuccess(Object tag, JSONObject result) {
				dismissLoadingDialog();
				listView.onRefreshComplete();
				
				try {
					ArrayList<ProvokeLogInfo> moreLogs = new ArrayList<ProvokeLogInfo>();
					JSONArray list = result.optJSONArray("list");
					// An empty page undoes the page change, e.g. page 3 pulled up to 4 returns to
					// 3.
					if(list.length() == 0){
						page = lastPage;
						if(direction == 0){
							listView.setEmptyView(emptyView);
						}
					}else{
						for(int i = 0; i < list.length(); i++){
							JSONObject entry = list.optJSONObject(i);
							ProvokeLogInfo logInfo = new ProvokeLogInfo(entry);
							moreLogs.add(logInfo);
						}
						// The list is cleared on pull-down only after new rows have arrived, so a
						// failed or empty refresh keeps the old entries.
						if(direction == -1){
							logs.clear();
						}
						logs.addAll(moreLogs);
						refreshAdapter();
					}
					
				} catch (Exception e) {
					page = lastPage;
					e.printStackTrace();
				}				
				
			}
			
			@Override
			public void onFailure(Object tag, String result) {
				dismissLoadingDialog();
				page = lastPage;
				showToast(result);
				listView.onRefreshComplete();
			}
		});
	}
	
	@Override
	protected void initParams(Bundle parms) {
		// Without a bundle, type stays 1 and groupId stays 0.
		if(parms != null){
			type = parms.getInt("TYPE");
			groupId = parms.getLong("ARG_GROUP_ID");
		}
	}

	@Override
	protected void initViews(View view) {
		topbar = (Topbar) findView(R.id.topbar);
		initLogs();

		if(type == 1){
			topbar.setTitle("撩过我的");
			loadLogs(0);
		}else if(type == 2){
			topbar.setTitle("我撩过的");
			loadLogs(0);
		}
		topbar.setSectionsVisible(true, false, false);
		
		emptyView = View.inflate(mActivity, R.layout.act_bottom_tipview, null);
		
		listView = (PullToRefreshListView) findView(R.id.list);
		listView.setMode(PullToRefreshBase.Mode.BOTH);		
		refreshAdapter();
		setupListeners();
	}

	@Override
	public boolean isSectionHeader(int position, ProvokeLogInfo item, ProvokeLogInfo preItem, TextView sectionNodeView) {
		// A heading is shown for the first item or when the title changes, e.g. titles [A, A, B]
		// get headings at positions 0 and 2; the method returns true in every case.
		if(position == 0 || !preItem.getTitle().equals(item.getTitle())){
			sectionNodeView.setText(item.getTitle() + "");
			sectionNodeView.setVisibility(View.VISIBLE);
		}else{
			sectionNodeView.setVisibility(View.GONE);
		}
		return true;
	}

}
