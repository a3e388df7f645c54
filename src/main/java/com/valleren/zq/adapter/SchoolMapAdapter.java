/*
 * Binds SchoolInfo entries into rows showing the school name, a change marker when isChange is
 * set, and a tag image. bindItemView casts each item and delegates to bindSchool.
 */
package com.valleren.zq.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valleren.core.model.SchoolInfo;
import com.valleren.core.widget.adapter.ViewHolder;
import com.valleren.core.widget.adapter.SwipeListAdapter;
import com.valleren.zq.R;

public class SchoolMapAdapter extends SwipeListAdapter {

	public SchoolMapAdapter(Context context) {
		super(context);
	}
	
	public void bindSchool(ViewHolder vh,SchoolInfo si){
		
		TextView schoolNameTv = (TextView) vh.findView(R.id.nameTv);
		ImageView tagImg = (ImageView) vh.findView(R.id.tagImg);
		ImageView change = (ImageView) vh.findView(R.id.img);
		
		schoolNameTv.setText(si.getName());
		if(si.isChange()){
			change.setVisibility(View.VISIBLE);
		}else{
			change.setVisibility(View.GONE);
		}
		
		
		// When isNull is set, the tag is INVISIBLE rather than GONE, so it keeps its layout space,
		// and the name takes the report_msv4 color instead of black.
		if(si.isNull()){
			tagImg.setVisibility(View.INVISIBLE);
			schoolNameTv.setTextColor(context.getResources().getColor(R.color.report_msv4));
		}else{
			
			tagImg.setVisibility(View.VISIBLE);
			schoolNameTv.setTextColor(context.getResources().getColor(R.color.black));
		}
	}

	@Override
	public int getItemLayoutId() {
		return R.layout.item_list_map_school;
	}

	@Override
	public void bindItemView(ViewHolder vh, Object item) {
		bindSchool(vh,(SchoolInfo) item);
	}

}
