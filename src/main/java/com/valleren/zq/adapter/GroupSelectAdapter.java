/*
 * Binds group rows for a category list, passing the group details to CusItemGroupInfoView. Each
 * row also has a checkbox that appears only in edit mode and mirrors the model's isSelect() flag.
 */
package com.valleren.zq.adapter;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;

import com.valleren.core.widget.adapter.SwipeListAdapter;
import com.valleren.core.widget.adapter.ViewHolder;
import com.valleren.zq.R;
import com.valleren.zq.model.GroupModel;
import com.valleren.zq.view.CusItemGroupInfoView;

/**
 * 发现-社区-分类圈子
 */
public class GroupSelectAdapter extends SwipeListAdapter {

	private boolean editable = false;

	public GroupSelectAdapter(Context context) {
		super(context);
	}

	@Override
	public int getItemLayoutId() {
		return R.layout.item_find_group_view;
	}

	@Override
	public void bindItemView(ViewHolder holder, Object item) {
		bindGroup(holder, (GroupModel) item);
	}


	public void bindGroup(ViewHolder holder, GroupModel item){
		CheckBox checkBox = (CheckBox) holder.findView(R.id.check_box);
		CusItemGroupInfoView itemView = (CusItemGroupInfoView) holder.findView(R.id.cus_item_group_info_view);
		itemView.bindGroupModel(item);
		// Both visibility and check state are written in both branches on every bind, so the
		// checkbox always matches the current mode and the current item.
		if(editable){
			checkBox.setVisibility(View.VISIBLE);
		}else{
			checkBox.setVisibility(View.GONE);
		}
		if(item.isSelect()){
			checkBox.setChecked(true);
		}else{
			checkBox.setChecked(false);
		}
	}

	/**
	 * 设置是否处于编辑状态
	 * @param editable
	 */
	public void setEditable(boolean editable) {
		// Only stores the flag; a row shows the new mode the next time it is bound.
		this.editable = editable;
	}
}
