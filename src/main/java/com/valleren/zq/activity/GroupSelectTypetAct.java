/*
 * Shows group categories fetched from RoomApi in a grid and passes the tapped category on. The
 * reply is parsed into GroupType objects and handed to GroupTypeAdapter through refreshAdapter. A
 * tap either opens GroupSetBasicAct with the group type and category id, or, when
 * returnWhenSelectOne is set, returns the category id and name as a result.
 */
package com.valleren.zq.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.valleren.core.http.HTTPException;
import com.valleren.core.http.HttpCallback;
import com.valleren.core.widget.activity.AbsBaseFragmentActivity;
import com.valleren.core.widget.adapter.SwipeListAdapter;
import com.valleren.core.widget.adapter.ViewHolder;
import com.valleren.core.widget.view.Topbar;
import com.valleren.plugin.im.RoomApi;
import com.valleren.zq.R;
import com.valleren.zq.model.GroupType;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

//选择群分类
public class GroupSelectTypetAct extends AbsBaseFragmentActivity {
	private Topbar topbar;
	private int groupType;
	private ArrayList<GroupType> groupTypes;
	private GroupSelectTypetAct.GroupTypeAdapter typeAdapter;
	private GridView gridView;
	//是否选择了就返回，而不继续
	private boolean returnWhenSelectOne = false;
	
	/**
	 * Creates and attaches the adapter on the first load; later loads reuse it, swap in the new
	 * list and notify the grid.
	 */
	private void refreshAdapter() {
		if(typeAdapter == null){
			typeAdapter = new GroupTypeAdapter(context);
			typeAdapter.setItems(groupTypes);
			gridView.setAdapter(typeAdapter);
		} else{
			typeAdapter.setItems(groupTypes);
			typeAdapter.notifyDataSetChanged();
		}
	}
	
	private void loadGroupTypes(){
		RoomApi.getTypeList(new HttpCallback() {
			
			@Override
			public void onSuccess(Object obj, String value) {
				groupTypes = parseGroupTypes(value);
				refreshAdapter();
			}
			
			@Override
			public void onFailure(Object obj, HTTPException e) {
				showToast(getString(R.string.net_error));
			}
		});
	}
	
	/**
	 * Returns an empty list when "ok" is false, after showing msg as a toast. It returns null when
	 * anything throws, for example a reply without a "data" object, so a half-built list is never
	 * returned.
	 */
	private ArrayList<GroupType> parseGroupTypes(String value){
		ArrayList<GroupType> re = new ArrayList<GroupType>();
		try {
			JSONObject json = new JSONObject(value); 
			boolean suc = json.optBoolean("ok");
			String msg = json.optString("msg");
			if(suc){
				JSONObject data = json.optJSONObject("data");
				
				JSONArray dataJson = data.optJSONArray("list");
				if(dataJson != null && dataJson.length() > 0){
					for(int i = 0; i < dataJson.length(); i++){
						JSONObject obj = dataJson.getJSONObject(i);
						re.add(new GroupType(obj));
					}
				}
			} else{
				showToast(msg);
			}
		} catch (Exception e) {
			re = null;
		}
		return re;
	}
	
	@Override
	protected void initParams(Bundle bundle) {
		super.initParams(bundle);
		groupType = context.getIntent().getIntExtra("qun_type", 1);
		// The launch mode comes from the bundle given to initParams, while the group type comes
		// from the activity's intent and defaults to 1.
		returnWhenSelectOne = bundle.getBoolean("returnWhenSelectOne", false);
	}

	@Override
	protected void initViews(View rootView) {
		topbar = (Topbar)findView(R.id.topbar);
		topbar.setTitle("\u9009\u62e9\u4e00\u4e2a\u7fa4\u5206\u7c7b");
		gridView = (GridView) findView(R.id.gridview);
		// groupTypes holds an empty list until the reply replaces it; the grid has no adapter
		// until then.
		groupTypes = new ArrayList<GroupType>();
		
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				if(!returnWhenSelectOne){
					Intent intent = new Intent(context, GroupSetBasicAct.class);
					intent.putExtra("qun_type", groupType);
					// position indexes groupTypes directly, which matches the grid because the
					// same list was handed to the adapter.
					intent.putExtra("qun_tag", groupTypes.get(position).getId());
					startActivity(intent);
					finish();
				} else{
					Intent intent = new Intent();
					intent.putExtra("qun_tag", groupTypes.get(position).getId());
					intent.putExtra("", groupTypes.get(position).getName());
					setResult(RESULT_OK, intent);
					finish();
				}
			}
		});
		
		loadGroupTypes();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.act_select_qun_type;
	}

	class GroupTypeAdapter extends SwipeListAdapter {

		public GroupTypeAdapter(Context context) {
			super(context);
		}

		public void bindGroupType(ViewHolder holder, GroupType group) {
			holder.setText2(R.id.tv_group_type, group.getName());
			holder.setImageRes(R.id.iv_group_type, group.getLocalIcon());
		}

		@Override
		public int getItemLayoutId() {
			return R.layout.item_group_type;
		}

		@Override
		public void bindItemView(ViewHolder holder, Object t) {
			// Every item is cast to GroupType, so the adapter must only be given GroupType items.
			bindGroupType(holder, (GroupType) t);
		}

	}
}
