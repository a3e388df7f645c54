/*
 * Shown after a join request: a pull-to-refresh list of groups recommended for the current user's
 * label, under a header inflated from its own layout. initViews finds the views, setupViews adds
 * the header, the adapter and the listeners, and refreshData then starts the first load. A pull in
 * either direction reloads the whole list rather than adding a page. Tapping a group opens the
 * join request for it and closes this screen.
 */
package com.valleren.zq.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.valleren.core.http.HTTPException;
import com.valleren.core.http.HttpCallback;
import com.valleren.core.widget.activity.AbsBaseFragmentActivity;
import com.valleren.core.widget.session.BaseApplication;
import com.valleren.core.widget.view.Topbar;
import com.valleren.plugin.im.ImIntents;
import com.valleren.plugin.im.RoomApi;
import com.valleren.plugin.pulltorefresh.library.PullToRefreshBase;
import com.valleren.plugin.pulltorefresh.library.PullToRefreshListView;
import com.valleren.zq.R;
import com.valleren.zq.adapter.GroupItemAdapter;
import com.valleren.zq.model.GroupModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/*查找群-申请加入结果*/
public class GroupSearchApplyResult extends AbsBaseFragmentActivity implements AdapterView.OnItemClickListener {

	private Topbar topbar;
	private PullToRefreshListView listView;
	private GroupItemAdapter groupAdapter;
	private ArrayList<GroupModel> groupList;
	
	private View headerView;//listView头
	private TextView recommendTitleView;

	private void setupViews() {
		topbar.setTitle("发送成功");
		// Only the right text is set, to close; both left and right taps finish the screen.
		topbar.setTexts("", "", "关闭");
		topbar.setmListener(new Topbar.OnTopbarClickListener() {

			@Override
			public void onLeftClick(View v) {
				finish();
			}

			@Override
			public void onRight2Click(View v) {
			}

			@Override
			public void onRightClick(View v) {
				finish();
			}
		});
		
		// Only pull-down is enabled in this mode, so the pull-up handler, which also calls
		// loadGroups, is not triggered.
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		((ListView)listView.getRefreshableView()).setDivider(null);
		
		groupList = new ArrayList<GroupModel>();
		// The header is added before refreshAdapter sets the adapter, which older ListView
		// versions require.
		addHeader();
		refreshAdapter();
		
		listView.setOnItemClickListener(this);
		
		//下拉刷新接口
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				refreshData();
			}
			
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadGroups();
			}
		});
	}

	/**
	 * @category 设置listview头
	 */
	private void addHeader(){
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		headerView = inflater.inflate(R.layout.item_group_apply_result_header, null);
		
		recommendTitleView = (TextView) headerView.findViewById(R.id.tv_title_recommend);
		
		setupHeaderExtra();
		
		((ListView)listView.getRefreshableView()).addHeaderView(headerView);
	}
	
	private void setupHeaderExtra(){
		
	}
	
	private void refreshAdapter(){
		if(null==groupAdapter){
			groupAdapter=new GroupItemAdapter(activity);
			groupAdapter.setItems(groupList);
			listView.setAdapter(groupAdapter);
			groupAdapter.notifyDataSetChanged();
		}else{
			groupAdapter.setItems(groupList);
			groupAdapter.notifyDataSetChanged();
		}
	}
	/**
	 * 解析推荐群组
	 */
	private ArrayList<GroupModel> parseGroups(String json) {
		// Returns an empty list when ok is false (after showing msg) or there are no items, and
		// null on any parsing exception, including a missing data object.
		ArrayList<GroupModel> groups = new ArrayList<GroupModel>();
		try {
			JSONObject jsonObject = new JSONObject(json);
			boolean ok = jsonObject.optBoolean("ok");
			String msg = jsonObject.optString("msg");
			if (ok) {
				JSONObject data = jsonObject.optJSONObject("data");
				JSONArray grouparray = data.optJSONArray("list");
				if (null != grouparray && grouparray.length() > 0) {
					JSONObject jsonItem;
					for (int i = 0; i < grouparray.length(); i++) {
						jsonItem = grouparray.getJSONObject(i);
						GroupModel gInfoDto = new GroupModel(jsonItem);
						groups.add(gInfoDto);
					}
				}
			} else {
				showToast(msg);
			}
		} catch (Exception exception) {
			groups = null;
		}
		
		return groups;
	}

	private void refreshData() {
		loadGroups();
	}

	/**
	 * 加载推荐群
	 */
	private void loadGroups() {
		RoomApi.searchRoomByPersonTag(BaseApplication.getInstance().getCloudContact().getmLabel(),new HttpCallback() {
			@Override
			public void onSuccess(Object tag, String str) {
				// Replaces the whole list, so a null from a failed parse leaves the adapter with
				// no items.
				groupList = parseGroups(str);
				refreshAdapter();
				listView.onRefreshComplete();
			}
			@Override
			public void onFailure(Object tag, HTTPException e) {
				showToast(getString(R.string.net_error));
				listView.onRefreshComplete();
			}
		});
	}

	@Override
	protected void initViews(View rootView) {
		topbar = (Topbar) findView(R.id.topbar);
		listView = (PullToRefreshListView) findView(R.id.list);
		
		setupViews();
		refreshData();
	}

	@Override
	protected int getLayoutId() {
		// Reuses the search screen's layout; only the inflated header differs.
		return R.layout.act_group_search;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		try{
			// Subtracts the header count, so position 1 with one header maps to index 0; the
			// header itself gives -1 and is ignored.
			int headerCount = ((ListView)listView.getRefreshableView()).getHeaderViewsCount();
			int index = position-headerCount;
			
			if(index >= 0 && index < groupList.size()){
				ImIntents.openApplyGroupByType(activity,groupList.get(index).getGroupId(),2);
				// Closes this screen once the join flow for the tapped group has started.
				finish();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		
	}
}
