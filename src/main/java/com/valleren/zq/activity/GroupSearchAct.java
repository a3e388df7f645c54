/*
 * Shows the group-finding screen: a pull-to-refresh list whose header holds a search entry and a
 * grid of group categories, with groups recommended for the current user's label listed below it.
 * initViews finds the views, and setupViews builds the header, the adapters and the listeners;
 * loadData then sends two separate requests, one for the categories and one for the
 * recommendations. Each response replaces its list and re-binds the matching adapter. Tapping a
 * category opens one of two list screens, tapping the search entry opens GroupSearchList, and
 * tapping a group starts the join request for it.
 */
package com.valleren.zq.activity;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.valleren.core.http.HTTPException;
import com.valleren.core.http.HttpCallback;
import com.valleren.core.widget.activity.AbsBaseFragmentActivity;
import com.valleren.core.widget.session.BaseApplication;
import com.valleren.core.widget.view.NoScrollGridView;
import com.valleren.core.widget.view.Topbar;
import com.valleren.plugin.im.ImIntents;
import com.valleren.plugin.im.RoomApi;
import com.valleren.plugin.pulltorefresh.library.PullToRefreshBase;
import com.valleren.plugin.pulltorefresh.library.PullToRefreshListView;
import com.valleren.zq.R;
import com.valleren.zq.adapter.GroupItemAdapter;
import com.valleren.zq.adapter.GroupTypeAdapter;
import com.valleren.zq.model.GroupModel;
import com.valleren.zq.model.GroupType;
import com.valleren.zq.util.ContactUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/*查找群*/
public class GroupSearchAct extends AbsBaseFragmentActivity implements AdapterView.OnItemClickListener {
	
	private Topbar topbar;
	private PullToRefreshListView listView;
	private GroupItemAdapter groupAdapter;
	/**
	 * Recommended groups shown under the header; each load replaces the whole list, and a response
	 * that fails to parse leaves it null.
	 */
	private ArrayList<GroupModel> groupList;
	
	private View headerView;//listView头
	private NoScrollGridView typeGrid;//分类展示gridView
	private TextView searchView;//搜索
	private TextView titleView;
	private TextView recommendTitleView;

	private ArrayList<GroupType> typeList;//所有分组
	private GroupTypeAdapter typeAdapter;

	/*初始化*/
	private void setupViews() {
		topbar.setTitle("查找群");
		topbar.setupButtons(0,0,R.drawable.topbar_sweep);
		topbar.setmListener(new Topbar.OnTopbarClickListener() {

			@Override
			public void onLeftClick(View v) {
				// A left tap opens the QR scanner and a right tap closes the screen.
				ContactUtil.openQrScanner(activity);

			}

			@Override
			public void onRight2Click(View v) {
			}

			@Override
			public void onRightClick(View v) {
				finish();
			}
		});
		
		// Only pull-down is enabled in this mode, so the empty pull-up handler below is not
		// triggered.
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		((ListView)listView.getRefreshableView()).setDivider(null);
		
		// The list must exist before refreshGroupAdapter binds it, and setupHeader adds the header
		// before the adapter is set, which older ListView versions require.
		groupList = new ArrayList<GroupModel>();
		
		setupHeader();
		refreshGroupAdapter();
		
		listView.setOnItemClickListener(this);
		
		//下拉刷新接口
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-down reloads both the categories and the recommended groups.
				loadData();
			}
			
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				
			}
		});
	}
	

	/**
	 * @category 设置listview头
	 */
	private void setupHeader() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		headerView = inflater.inflate(R.layout.item_group_search_header, null);
		
		searchView = (TextView) headerView.findViewById(R.id.tv_search);
		titleView = (TextView) headerView.findViewById(R.id.tv_title);
		recommendTitleView = (TextView) headerView.findViewById(R.id.tv_title_recommend);
		
		typeGrid = (NoScrollGridView) headerView.findViewById(R.id.baseGridView);
		// setupTypeGrid wires searchView, so the header views must be looked up first.
		setupTypeGrid();
		
		((ListView)listView.getRefreshableView()).addHeaderView(headerView);
	}

	
	/**
	 * @category 解析全部分组,去掉分组ID=5的分组
	 */
	private ArrayList<GroupType> parseTypes(String str) {
		// Returns the categories except id 5. The result is an empty list when ok is false (after
		// msg is shown as a toast) or the list is missing or empty, and null when parsing throws,
		// for example on invalid JSON or a missing data object. For example, ids 1, 5 and 6 in the
		// response give a list holding 1 and 6.
		ArrayList<GroupType> list = new ArrayList<GroupType>();
		try {
			JSONObject json = new JSONObject(str);
			boolean ok = json.optBoolean("ok");
			String msg = json.optString("msg");
			if (ok) {
				JSONObject data = json.optJSONObject("data");
				JSONArray jsons = data.optJSONArray("list");
				if (null != jsons && jsons.length() > 0) {
					JSONObject json_item;
					for (int i = 0; i < jsons.length(); i += 1) {
						json_item = jsons.getJSONObject(i);
						GroupType roomType = new GroupType(json_item);
						
						if(roomType.getId()!=5){
							list.add(roomType);
						}
					}
				}
			} else {
				showToast(msg);
			}
		} catch (Exception e) {
			list = null;
		}
		
		return list;
	}
	
	/*设置分组gridView*/
	private void setupTypeGrid(){
		// Starts empty so the grid has an adapter before the first response arrives.
		typeList = new ArrayList<GroupType>();
		refreshTypeAdapter();
		
		typeGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The grid has no header, so positions map straight onto typeList.
				if(position>=0&&position<typeList.size()){
					// Category id 6 opens GroupClassifyList and every other category opens
					// FindHobbiesAct; both receive the category as the groupType extra.
					if(typeList.get(position).getId() == 6){
						Intent intent=new Intent(activity,GroupClassifyList.class);
						intent.putExtra("groupType", typeList.get(position));
						activity.startActivity(intent);
					}else{
						Intent intent=new Intent(activity,FindHobbiesAct.class);
						intent.putExtra("groupType", typeList.get(position));
						activity.startActivity(intent);
					}
					
				}
			}
		});
		
		searchView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent=new Intent(activity,GroupSearchList.class);
				activity.startActivity(intent);
			}
		});
	}
	
	
	/**
	 * 解析推荐群组
	 */
	private ArrayList<GroupModel> parseGroups(String json) {
		// Same shape as parseTypes but keeps every item: an empty list when ok is false or there
		// are no items, and null on any parsing exception.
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
	
	private void refreshGroupAdapter(){
		// The first call creates and attaches the adapter; later calls hand it the current
		// groupList, which may be a new list or null after a load.
		if (null == groupAdapter) {
			groupAdapter = new GroupItemAdapter(activity);
			groupAdapter.setItems(groupList);
			listView.setAdapter(groupAdapter);
			groupAdapter.notifyDataSetChanged();
		} else {
			groupAdapter.setItems(groupList);
			groupAdapter.notifyDataSetChanged();
		}
	}
	
	private void refreshTypeAdapter(){
		// Unlike the group adapter, the first call does not notify, because the grid reads the
		// adapter when it is set.
		if (null == typeAdapter) {
			typeAdapter = new GroupTypeAdapter(activity);
			typeAdapter.setItems(typeList);
			typeGrid.setAdapter(typeAdapter);
		} else {
			typeAdapter.setItems(typeList);
			typeAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * @category 重新加载数据.
	 */
	private void loadData() {
		// The two requests run independently and each callback ends the refresh indicator, so the
		// indicator stops when the first response returns.
		loadGroupTypes();
		loadGroupList();
	}
	
	private void loadGroupTypes(){
		RoomApi.getTypeList(new HttpCallback() {
			
			@Override
			public void onSuccess(Object tag, String t) {
				ArrayList<GroupType> types = parseTypes(t);
				// A null result from a parse error keeps the previous categories, but the grid is
				// still refreshed.
				if (null != types) {
					typeList = types;
				}
				refreshTypeAdapter();
				listView.onRefreshComplete();
			}
			
			@Override
			public void onFailure(Object tag, HTTPException e) {
				listView.onRefreshComplete();
			}
		});
	}

	/**
	 * 加载推荐群数据
	 */
	private void loadGroupList() {
		// Recommendations are requested with the label of the signed-in user's cloud contact.
		RoomApi.searchRoomByPersonTag(BaseApplication.getInstance().getCloudContact().getmLabel(),new HttpCallback() {
			@Override
			public void onSuccess(Object tag, String str) {
				// Unlike the category load, a failed parse stores null here, leaving the adapter
				// with no list.
				groupList = parseGroups(str);
				refreshGroupAdapter();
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
		// setupViews must run before loadData, because the callbacks use the list view and the
		// adapters it creates.
		setupViews();
		loadData();
	}
	
	@Override
	protected int getLayoutId() {
		return R.layout.act_group_search;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		try{
			// List positions count the header. With one header, a tap at position 1 maps to
			// groupList index 0, and a tap on the header gives -1, which is ignored.
			int headerCount = ((ListView)listView.getRefreshableView()).getHeaderViewsCount();
			int index = position-headerCount;
			
			if (index >= 0 && index < groupList.size()) {
				// Opens the join flow for the tapped group with type 2; the surrounding catch also
				// covers a null groupList left by a failed parse.
				ImIntents.openApplyGroupByType(activity,groupList.get(index).getGroupId(),2);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		
	}
}
