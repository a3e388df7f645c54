/*
 * Shows the recent photos-wall activity feed in a pull-to-refresh list. initViews finds the top
 * bar and list, lets setupViews wire them to an empty list, then starts the first fetch. Each
 * fetch calls PhotosWallApi.fetchRoomDynamics with the store's update time and parses the reply
 * into PhotosWallDynamic items. The parsed list replaces the adapter's list, so nothing is
 * appended and the screen shows only the latest reply.
 */
package com.valleren.zq.photoswall;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.valleren.core.http.HTTPException;
import com.valleren.core.http.HttpCallback;
import com.valleren.core.widget.activity.AbsBaseFragmentActivity;
import com.valleren.core.widget.view.Topbar;
import com.valleren.plugin.pulltorefresh.library.PullToRefreshBase;
import com.valleren.plugin.pulltorefresh.library.PullToRefreshListView;
import com.valleren.zq.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/*
 * 最近照片：动态列表
 * ClassName: PhotosRecentDynamicAct 
 */
public class PhotosRecentDynamicAct extends AbsBaseFragmentActivity  implements AdapterView.OnItemClickListener{

	private static String[] actionOptions = {"创建相册", "拍照上传", "手机相册"};

	private Topbar topbar;
	/**
	 * 最近动态列表
	 */
	private PullToRefreshListView listView;
	

	/**
	 * Replaced, not appended to, on every successful load.
	 */
	private ArrayList<PhotosWallDynamic> dynamics;
	
	/**
	 * 最近动态适配器
	 */
	private PhotosWallDynamicAdapter adapter;
	
	
	private void setupViews() {
		this.topbar.setTitle("最近照片");
		this.topbar.setupButtons(0, 0, 0);
		this.topbar.setTexts("", "", "");
		this.topbar.setmListener(new Topbar.OnTopbarClickListener() {
			
			@Override
			public void onRightClick(View v) {
				// The right button closes the screen. The left callback does nothing.
				PhotosRecentDynamicAct.this.finish();
			}
			
			@Override
			public void onRight2Click(View v) {
				
			}
			
			@Override
			public void onLeftClick(View v) {
			}
		});
		// Only pulling from the start is enabled, so reloads come from onPullDownToRefresh. Both
		// callbacks fetch the same full list.
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		listView.getRefreshableView().setDivider(null);
		// Created here so the adapter never starts with a null list.
		dynamics=new ArrayList<PhotosWallDynamic>();
		refreshAdapter();
		listView.setOnItemClickListener(this);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadDynamics();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadDynamics();
			}
		});
	}
	
	private void refreshAdapter(){
		if (adapter == null) {
			adapter = new PhotosWallDynamicAdapter(activity);
			adapter.setItems(dynamics);
			listView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		} else {
			adapter.setItems(dynamics);
			adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * 从指定的json串解析动态列表
	 * @param data
	 * @return
	 */
	private ArrayList<PhotosWallDynamic> parseDynamics(String data){
		ArrayList<PhotosWallDynamic> dynamics = new ArrayList<PhotosWallDynamic>();
		try {
			// Unlike the album parser, a false ok shows no message, and a parse failure gives an
			// empty list rather than null, so the list simply clears.
			JSONObject result = new JSONObject(data);
			boolean succeed = result.optBoolean("ok");
			String msg = result.optString("msg");
			if (succeed) {
				JSONArray dynamicList = result.optJSONObject("data").optJSONArray("dynamic_list");
				if (dynamicList != null && dynamicList.length() > 0) {
					for (int i = 0; i < dynamicList.length(); i++) {
						JSONObject dynamicObject = dynamicList.getJSONObject(i);
						dynamics.add(new PhotosWallDynamic(dynamicObject));
					}
				}
			}
		} catch (Exception e) {
			dynamics = new ArrayList<PhotosWallDynamic>();
		}
		return dynamics;
	}
	
	
	/**
	 * 加载最近动态数据
	 */
	private void loadDynamics(){
		PhotosWallApi.fetchRoomDynamics(PhotosWallStore.getInstance().getUpdateTime(), new HttpCallback() {		
			@Override
			public void onSuccess(Object tag, String data) {
				// The spinner is ended on both outcomes. On failure the old list stays on screen.
				dismissLoadingDialogIfShown();
				dynamics = parseDynamics(data);
				refreshAdapter();
				listView.onRefreshComplete();
			}
			
			@Override
			public void onFailure(Object tag, HTTPException e) {
				dismissLoadingDialogIfShown();
				showToast(getString(R.string.photos_wall_msg_network_error));
				listView.onRefreshComplete();
			}
		});
	}
	
	



	@Override
	protected void initViews(View view) {
		this.topbar=(Topbar) findView(R.id.topbar);
		this.listView=(PullToRefreshListView) findView(R.id.list);
		// topbar and listView must be found before setupViews uses them.
		setupViews();
		// The first load starts at once, with no cache check.
		loadDynamics();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.act_photos_dynamic;
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		try {
			if (position - this.listView.getRefreshableView().getHeaderViewsCount() >= 0) {
				dynamics.size();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
