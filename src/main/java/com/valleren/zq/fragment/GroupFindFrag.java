/*
 * Builds a discovery screen with a grid of group categories above a pull-to-refresh list of group
 * actions, plus an empty placeholder. initView wires the views and listeners, then starts two
 * independent requests: the category list, and the first page of actions. Each successful action
 * page then requests recommended groups, which go to the same list adapter. Paging state is
 * lastId: zero means the next action reply replaces the list, and a positive value means it is
 * appended. The event bus registration lasts from onViewReady to onPreDestroy.
 */
package com.valleren.zq.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.valleren.core.http.HTTPException;
import com.valleren.core.http.HttpCallback;
import com.valleren.core.model.TypedValue2;
import com.valleren.core.model.VariantHolder;
import com.valleren.core.widget.fragment.AbsBaseFragment;
import com.valleren.core.widget.view.NoScrollGridView;
import com.valleren.core.widget.view.Topbar;
import com.valleren.plugin.im.RoomApi;
import com.valleren.plugin.pulltorefresh.library.PullToRefreshBase;
import com.valleren.plugin.pulltorefresh.library.PullToRefreshListView;
import com.valleren.zq.R;
import com.valleren.zq.activity.FindHobbiesAct;
import com.valleren.zq.activity.FindNearbyGroupAct;
import com.valleren.zq.activity.FindRecommendAct;
import com.valleren.zq.activity.GroupAddFriendActivity;
import com.valleren.zq.activity.OverAllSearchAct;
import com.valleren.zq.adapter.FindDynamicAdapter;
import com.valleren.zq.adapter.GroupTypeAdapter;
import com.valleren.zq.api.ActivityNavigator;
import com.valleren.zq.api.GroupApi;
import com.valleren.zq.model.GroupAction;
import com.valleren.zq.model.GroupModel;
import com.valleren.zq.model.GroupType;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupFindFrag extends AbsBaseFragment implements  AdapterView.OnItemClickListener {

	private final  String logTag = GroupFindFrag.class.getSimpleName();
	private Topbar topbar;
	private NoScrollGridView  typeGrid;
	private PullToRefreshListView actionList;
	private LinearLayout emptyLayout;
	private TextView addText;
	private GroupTypeAdapter typeAdapter;
	private FindDynamicAdapter actionAdapter;
	/**
	 * This starts as an empty list so refreshTypeAdapter can bind the grid before the network
	 * reply. It is later replaced wholesale by parseGroupTypes; a reply that cannot be parsed
	 * (null) keeps the current list.
	 */
	private ArrayList<GroupType> groupTypes = new ArrayList<GroupType>();
	/**
	 * Recommended groups from the latest loadRecommendGroups reply; null if that reply could not
	 * be parsed.
	 */
	private ArrayList<GroupModel> groupModels;

	/**
	 * Actions shown in the list; null until the first successful page. A page fetched with lastId
	 * 0 replaces it, and later pages are appended to it.
	 */
	private List<GroupAction> actions;
	/**
	 * Paging cursor sent with each action request: 0 asks for the first page, otherwise it holds
	 * the id of the last action currently held.
	 */
	private long lastId = 0;
	private int pageSize = 20;


	@Override
	protected void initView(View rootView) {
		topbar  = (Topbar) findView(R.id.topbar);
		typeGrid = (NoScrollGridView) findView(R.id.baseGridView);
		actionList  = (PullToRefreshListView) findView(R.id.list);
		emptyLayout = (LinearLayout) findView(R.id.ll_empty);
		addText = (TextView) findView(R.id.tv_add);
		// Mode BOTH enables pull-down (reload from the start) and pull-up (next page), both
		// handled by the refresh listener below.
		actionList.setMode(PullToRefreshBase.Mode.BOTH);

		topbar.setTitle("发现");
		topbar.setBackgroundImageRes(R.color.transparent);
		topbar.setupButtons(0, 0, R.drawable.top_search);
		topbar.setSectionsVisible(false, false, true);
		topbar.setmListener(new Topbar.OnTopbarClickListener() {

			@Override
			public void onRightClick(View imgRight) {
			}

			@Override
			public void onLeftClick(View imgLeft) {
				Intent intent = new Intent(mActivity,OverAllSearchAct.class);
				mActivity.startActivity(intent);
			}

			@Override
			public void onRight2Click(View imgRight2) {

			}
		});


		actionList.setOnItemClickListener(this);

		// The grid is bound here with the still-empty type list. loadGroupTypes fills it once the
		// type request succeeds.
		refreshTypeAdapter();

		typeGrid.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Guards against taps while groupTypes is still empty or shorter than the grid.
				if ((position >= 0)&&(position < groupTypes.size())) {
					GroupType groupType = groupTypes.get(position);
					// The grid position, not the type's id, decides which screen opens.
					openGroupType(groupType,position);
				}
			}
		});

		actionList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Resetting the cursor makes loadActions replace the list instead of appending to
				// it.
				lastId = 0;
				loadActions();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// With actions held, the cursor becomes the id of the last one, so a list ending
				// with id 340 asks for the page after 340; with none held, the cursor keeps its
				// previous value.
				if((actions != null)&&(actions.size() > 0)) {
					GroupAction groupAction = (GroupAction)actions.get(actions.size()-1);
					lastId = groupAction.getId();
				}
				loadActions();
			}
		});


		addText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivityNavigator.startIntent(mActivity, new Intent(mActivity, GroupAddFriendActivity.class));
			}
		});

		hideLoading();

		// The two requests run independently and either reply may arrive first; both end the
		// list's refresh state.
		loadGroupTypes();
		loadActions();

	}

	@Override
	protected void initData(Bundle savedInstanceState) {

	}

	private void loadGroupTypes(){
		RoomApi.getTypeList(new HttpCallback() {
			@Override
			public void onSuccess(Object data, String response) {
				// A null result (unparseable reply) keeps the previous types; a reply with ok
				// false yields an empty list, which clears the grid.
				ArrayList<GroupType> parsedTypes = parseGroupTypes(response);
				if (parsedTypes != null)
					groupTypes = parsedTypes;
				refreshTypeAdapter();
				actionList.onRefreshComplete();
			}

			@Override
			public void onFailure(Object data, HTTPException e) {
				actionList.onRefreshComplete();
			}
		});
	}

	/**
	 * Returns the groups in data.list when ok is true; when ok is false it shows msg and returns
	 * an empty list; any exception, including a missing data object, yields null.
	 */
	private ArrayList<GroupModel> parseGroups(String jsonText) {
		ArrayList<GroupModel> jresults = new ArrayList<GroupModel>();
		try {
			JSONObject jo = new JSONObject(jsonText);
			boolean ok =jo.optBoolean("ok");
			String msg = jo.optString("msg");
			if(ok){
				JSONObject data = jo.optJSONObject("data");
				JSONArray list =  data.optJSONArray("list");
				if(list!=null&&list.length()>0){
					for (int i = 0; i < list.length(); i++) {
						JSONObject json = list.getJSONObject(i);
						GroupModel result = new GroupModel(json);
						jresults.add(result);
					}
				}
			}else{
				GroupFindFrag.this.showToast(msg);
			}

		} catch (Exception e) {
			jresults=null;
		}
		return jresults;
	}

	/**
	 * Same rules as parseGroups: an empty list with a toast when ok is false, and null on any
	 * exception.
	 */
	private ArrayList<GroupType> parseGroupTypes(String jsonText) {
		ArrayList<GroupType> jresults = new ArrayList<GroupType>();
		try {
			JSONObject jo = new JSONObject(jsonText);
			boolean ok =jo.optBoolean("ok");
			String msg = jo.optString("msg");
			if(ok){
				JSONObject data = jo.optJSONObject("data");
				JSONArray list =  data.optJSONArray("list");
				if(list!=null&&list.length()>0){
					for (int i = 0; i < list.length(); i++) {
						JSONObject json = list.getJSONObject(i);
						GroupType result = new GroupType(json);
						// A type whose id is 5 is shown with the fixed name 推荐 in place of the
						// server's name.
						if(result.getId() == 5)
							result.setName("推荐");
						jresults.add(result);
					}
				}
			}else{
				GroupFindFrag.this.showToast(msg);
			}

		} catch (Exception e) {
			jresults=null;
		}
		return jresults;
	}

	private void loadRecommendGroups() {
		// Called after every successful action page, so a pull to refresh also refreshes the
		// recommendations.
		GroupApi.searchRoomRecommend( new HttpCallback() {
			@Override
			public void onSuccess(Object data, String response) {
				dismissDialog();
				finishLoading();
				groupModels = parseGroups(response);
				// The adapter already exists here, because loadActions calls refreshActionAdapter
				// before starting this request; groupModels may be null when the reply failed to
				// parse.
				if(actionAdapter != null){
					actionAdapter.setGroupList(groupModels);
					actionAdapter.notifyDataSetChanged();
				}

			}

			@Override
			public void onFailure(Object data, HTTPException e) {
				dismissDialog();
				finishLoading();
			}
		});
	}

	/**
	 * Chooses the target screen by grid position i: positions 0 to 3 open FindHobbiesAct and 5
	 * opens FindNearbyGroupAct, both with the type as the groupType extra; 4 opens
	 * FindRecommendAct with no extra; any other position does nothing.
	 */
	private void openGroupType(GroupType groupType, int i) {
		switch (i) {
			case 0:
			case 1:
			case 2:
			case 3:
				Intent jianyanIntent = new Intent(mActivity,FindHobbiesAct.class);
				jianyanIntent.putExtra("groupType",groupType);
				mActivity.startActivity(jianyanIntent);
				break;
			case 4:
				Intent quanziIntent = new Intent(mActivity,FindRecommendAct.class);
				mActivity.startActivity(quanziIntent);
				break;
			case 5:
				Intent recommendIntent = new Intent(mActivity,FindNearbyGroupAct.class);
				recommendIntent.putExtra("groupType",groupType);
				mActivity.startActivity(recommendIntent);
				break;
			default:
				break;
		}
	}

	/**
	 * The first call creates the adapter and attaches it to the grid. Later calls pass groupTypes
	 * in again before notifying, because loadGroupTypes may have replaced the list object.
	 */
	private void refreshTypeAdapter() {
		if (typeAdapter == null) {
			typeAdapter = new GroupTypeAdapter(mActivity);
			typeAdapter.setItems(groupTypes);
			typeGrid.setAdapter(typeAdapter);
		}else{
			typeAdapter.setItems(groupTypes);
			typeAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Mirrors refreshTypeAdapter for the action list, passing actions in again because a first
	 * page replaces that reference.
	 */
	private void refreshActionAdapter() {
		if(actionAdapter == null){
			actionAdapter = new FindDynamicAdapter(mActivity);
			actionAdapter.setItems(actions);
			actionList.setAdapter(actionAdapter);
			actionAdapter.notifyDataSetChanged();
		}else{
			actionAdapter.setItems(actions);
			actionAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * The placeholder shows whenever there are no actions, including before the first successful
	 * load and after a failed first load.
	 */
	private void updateEmptyView(){
		if(actions!=null && actions.size()>0){
			emptyLayout.setVisibility(View.GONE);
		}else{
			emptyLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Loads one page of at most pageSize actions after lastId. Every outcome refreshes the empty
	 * view and calls actionList.onRefreshComplete().
	 */
	private void loadActions(){
		// On ok, the page replaces or extends actions depending on lastId, then the adapter is
		// refreshed and recommendations are requested; on ok false only a toast and a log follow,
		// and actions is left unchanged.
		GroupApi.getActionDynamicsForAll(pageSize, lastId,new HttpCallback() {
			@Override
			public void onSuccess(Object data, String response) {
				dismissDialog();
				finishLoading();
				try{
					JSONObject jsonObject = new JSONObject(response);
					String msg = jsonObject.optString("msg");
					boolean ok = jsonObject.optBoolean("ok");
					int errorCode = jsonObject.optInt("code");
					if (ok) {
						// A positive lastId, set by pull-up, means this page continues the current
						// list, so lastId 340 appends the actions returned after 340.
						if (lastId > 0) {
							List<GroupAction> groupActionList = GroupAction.getActionListFromJson(jsonObject);
							actions.addAll(groupActionList);
						}else{
							List<GroupAction> groupActionList = GroupAction.getActionListFromJson(jsonObject);
							actions = groupActionList;
						}
						refreshActionAdapter();
						loadRecommendGroups();
					}else {
						showToast(msg);
						Log.e("TAG", "errorcode" + errorCode + "msg" + msg);
					}

				}catch (JSONException e1){
					e1.printStackTrace();
				}
				updateEmptyView();

				actionList.onRefreshComplete();
			}

			@Override
			public void onFailure(Object data, HTTPException e) {
				dismissDialog();
				finishLoading();
				showToast(getString(R.string.net_error));
				updateEmptyView();
				actionList.onRefreshComplete();
			}
		});
	}

	@Override
	protected int getLayoutId() {
		return R.layout.act_find_list;
	}

	@Override
	public void onViewReady() {
		mEventBus.register(this);
	}

	@Override
	public void onPreDestroy() {
		mEventBus.unregister(this);
	}

	@Override
	public void onEventMainThread(TypedValue2 messages) {
		if (messages == null)
			return;

		if (messages.getType() == 1000002) {

		} else if (messages.getType() == 1000001) {

		}
	}

	@Override
	public void onEventMainThread(VariantHolder  holder) {
		if(holder == null)
			return;
		int count = holder.getCount();
		if (count == 105) {
			ActivityNavigator.setupTopbarLogo(mActivity, topbar);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Subtracts the inner ListView's header views so that actionIndex counts from the first
		// action rather than from the first row.
		int actionIndex = position-(actionList.getRefreshableView()).getHeaderViewsCount();
		if(actionIndex>=0 && actionIndex > actions.size()){

		}
	}
}
