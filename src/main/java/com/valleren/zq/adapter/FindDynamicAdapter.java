/*
 * Extends the dynamic list so that rows at positions 4, 9, 14 and 19 can also show a horizontal
 * strip of recommended groups. setGroupList supplies the full recommendation list, and each
 * eligible position takes its own block of up to five groups from it. Tapping a group opens the
 * apply flow for that group with type 2. Rows at other positions, and rows whose block is empty,
 * hide the strip.
 */
package com.valleren.zq.adapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import com.valleren.core.widget.adapter.ViewHolder;
import com.valleren.plugin.im.ImIntents;
import com.valleren.zq.R;
import com.valleren.zq.model.GroupAction;
import com.valleren.zq.model.GroupModel;

import java.util.ArrayList;

/**
 * 发现-社区-动态：动态列表
 */
public class FindDynamicAdapter extends DynamicAdapter2 {
	private LinearLayoutManager layoutManager;
	/**
	 * Starts empty, so strips stay hidden until setGroupList supplies data; a null list also
	 * yields no groups.
	 */
	private ArrayList<GroupModel> groupList = new ArrayList<GroupModel>();

	public FindDynamicAdapter(Context context) {
		super(context);
	}

	@Override
	public int getItemLayoutId() {
		return R.layout.act_find_dynamic_item;
	}

	@Override
	public void bindItemView(ViewHolder holder, Object item) {
		bindDynamicView(holder, (GroupAction) item);
	}

	@Override
	public void bindDynamicView(ViewHolder holder, GroupAction groupAction) {
		// The superclass binds the ordinary dynamic content first; only the strip is handled here.
		super.bindDynamicView(holder, groupAction);
		final LinearLayout roomLayout = (LinearLayout) holder.findView(R.id.ll_room_container);
		final RecyclerView recyclerView = (RecyclerView) holder
				.findView(R.id.recyclerview);
		// A new horizontal manager is made on each bind because a LayoutManager can be attached to
		// only one RecyclerView. The field keeps only the latest one.
		layoutManager = new LinearLayoutManager(context);
		layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		recyclerView.setLayoutManager(layoutManager);

		// The position check runs before any filtering, so most rows return early with the strip
		// gone.
		if(getPosition() != 4 && getPosition() != 9 && getPosition() != 14 && getPosition() != 19){
			roomLayout.setVisibility(View.GONE);
			return;
		}

		//按position过滤不同的圈子
		ArrayList<GroupModel> groupModels = filterGroupsByType(getPosition(), groupList);
		if (groupModels.size() > 0) {
			roomLayout.setVisibility(View.VISIBLE);
			setupRecommendList(recyclerView, groupModels);
		} else {
			roomLayout.setVisibility(View.GONE);
		}
	}

	private void setupRecommendList(RecyclerView recyclerView,
									ArrayList<GroupModel> groupModels) {
		// A fresh adapter is built for each bind, holding only this row's block of groups.
		FindRecommendAdapter mAdapter = new FindRecommendAdapter(context, groupModels);
		mAdapter.setOnGroupClickListener(new FindRecommendAdapter.OnGroupClickListener() {
			@Override
			public void onGroupClick(View v, int position, GroupModel groupModel) {
				ImIntents.openApplyGroupByType(context, groupModel.getGroupId(), 2);
			}
		});
		recyclerView.setAdapter(mAdapter);
	}

	/**
	 * 按position过滤不同的圈子
	 * @param position
	 * @param groupModels
	 */
	private ArrayList<GroupModel> filterGroupsByType(int position, ArrayList<GroupModel> groupModels){
		// Position 4 takes indices 0 to 4, position 9 takes 5 to 9, 14 takes 10 to 14 and 19 takes
		// 15 to 19, each capped at the list size. With 7 groups, position 9 gets indices 5 and 6
		// and position 14 gets none, so its strip is hidden.
		ArrayList<GroupModel> filterGroups = new ArrayList<>();

		if (groupModels != null && groupModels.size() > 0) {
			if(position == 4){			//第5条
				//按推荐顺序第1-5个
				int max = (groupModels.size() > 5 ? 5 : groupModels.size());
				for(int i = 0; i < max; i++){
					filterGroups.add(groupModels.get(i));
				}
			}else if(position == 9){	//第10条
				//按推荐顺序第6-10个
				int max = (groupModels.size() > 10 ? 10 : groupModels.size());
				for(int i = 5; i < max; i++){
					filterGroups.add(groupModels.get(i));
				}
			}else if(position == 14){	//第15条
				//按推荐顺序第11-15个
				int max = (groupModels.size() > 15 ? 15 : groupModels.size());
				for(int i = 10; i < max; i++){
					filterGroups.add(groupModels.get(i));
				}
			}else if(position == 19){	//第20条
				//按推荐顺序第16-20个
				int max = (groupModels.size() > 20 ? 20 : groupModels.size());
				for(int i = 15; i < max; i++){
					filterGroups.add(groupModels.get(i));
				}
			}
		}

		return filterGroups;
	}

	public void setGroupList(ArrayList<GroupModel> groupList) {
		this.groupList = groupList;
	}

}
