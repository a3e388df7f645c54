/*
 * Builds a settings-style list from GroupSetItem entries and chooses a view by type. Type -3 and
 * unknown negatives give an empty TextView, -1 a cancel-user row, -2 the current account's logo
 * and name, and 0 or higher a SetItemView configured from the item. getView creates a new view on
 * every call and does not reuse convertView. For item rows, neighbouring divider entries pick the
 * background, and isEnabled makes divider entries unclickable.
 */
package com.valleren.zq.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valleren.core.widget.session.BaseApplication;
import com.valleren.core.widget.view.image.CircleImg;
import com.valleren.util.ImageLoader;
import com.valleren.util.StringUtil;
import com.valleren.zq.R;
import com.valleren.zq.model.GroupSetItem;
import com.valleren.zq.view.SetItemView;

import java.util.ArrayList;

public class GroupSetItemAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private ArrayList<GroupSetItem> items;
	private Context context;
	public GroupSetItemAdapter(Context context, ArrayList<GroupSetItem> items){
		inflater = LayoutInflater.from(context);
		this.items = items;
		this.context = context;
	}
	/**
	 * Indexes the backing list directly, so position must lie within it.
	 */
	public GroupSetItem getGroupSetItem(int position){
		return items.get(position);
	}
	/**
	 * Replaces the list reference only; the list redraws when notifyDataSetChanged is called.
	 */
	public void setItems(ArrayList<GroupSetItem> items) {
		this.items = items;
	}
	
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return getGroupSetItem(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GroupSetItem gsi = getGroupSetItem(position);
		View v = null;
		
		if(gsi.getType()==-3){
			v = new TextView(context);
		}else if(gsi.getType()==-1){
			v = inflater.inflate(R.layout.item_set_cancel_user, null);
		}else if(gsi.getType()==-2){//当前账号头像与名称
			
			v = inflater.inflate(R.layout.view_calendar_set_personal_item, null);
			CircleImg logo = (CircleImg) v.findViewById(R.id.iv_funitem_left);
			
			TextView name = (TextView) v.findViewById(R.id.tv_funitem_center);
			name.setText(BaseApplication.getInstance().getAccountName());
			ImageLoader.getInstance().display(context, logo, BaseApplication.getInstance().getAccountLogo());
		}else if(gsi.getType()>=0){
			
			final SetItemView siw = new SetItemView(context);
			// Only rows with a neighbour on both sides get a background choice, which keeps
			// position-1 and position+1 inside the list. The first and last rows get no
			// setMainBackground call.
			if((position != 0) && (position+1)<items.size()){//不包括首项和末项
				if(gsi.isShowDivide()){//显示分割线
					// Chooses by neighbours: a divider only above gives 1, only below gives 3,
					// neither gives 2, and both gives 0. For example, a row between a divider and
					// a normal row gets 1.
					if(items.get(position-1).isDivide() && !items.get(position+1).isDivide()){
						
						siw.setMainBackground(1);
					
					}else if(!items.get(position-1).isDivide() && items.get(position+1).isDivide()){
					
						siw.setMainBackground(3);
					
					}else if(!items.get(position-1).isDivide() && !items.get(position+1).isDivide()){
					
						siw.setMainBackground(2);
					
					}else{
					
						siw.setMainBackground(0);
					
					}
				}else{//不显示分割线
					siw.setMainBackground(0);
				}
			}
				

			// A positive resource id shows the left icon; 0 or less uses left config 0.
			if(gsi.getIcon()>0){
				siw.getIv_funitem_left().setImageResource(gsi.getIcon());
				siw.setLeftConfig(1);
			}else{
				siw.setLeftConfig(0);
			}
			
			siw.getTv_funitem_center().setText(gsi.getText());
			
			// A positive new count takes priority over the name: count 5 shows "5" in white on the
			// badge. Otherwise a non-empty name shows in grey on a transparent background, and if
			// there is no name the right text is hidden and cleared.
			if(gsi.getNewCount()>0){
				siw.getTv_funitem_right().setText(gsi.getNewCount()+"");
				siw.getTv_funitem_right().setBackgroundResource(R.drawable.p_count);
				siw.getTv_funitem_right().setTextColor(Color.WHITE);
				siw.getTv_funitem_right().setVisibility(View.VISIBLE);
			}else{
				if(StringUtil.isNotEmpty(gsi.getName())){
					siw.getTv_funitem_right().setText(gsi.getName());
					siw.getTv_funitem_right().setBackgroundResource(R.color.transparent);
					siw.getTv_funitem_right().setTextColor(context.getResources().getColor(R.color.public_txt_color_666666));
					siw.getTv_funitem_right().setVisibility(View.VISIBLE);
				}else{
					siw.getTv_funitem_right().setVisibility(View.GONE);
					siw.getTv_funitem_right().setText("");
				}
			}
			
			// Type picks the right-hand widget. Type 1 is a checkbox set from isChecked and type 2
			// uses right config 2. Type 3 shows a right image only for a positive resource id,
			// with config 2 when checked and 0 otherwise. Anything else uses config 0.
			if(gsi.getType()==1){//switch
				siw.setRightConfig(1);
				siw.getCb_funitem_right().setChecked(gsi.isChecked());
			}else if(gsi.getType()==2){//option
				siw.setRightConfig(2);
			}else if(gsi.getType()==3){//rightimage
				if(gsi.getrImage()>0)
				{
					siw.getIv_funitem_right().setImageResource(gsi.getrImage());
					if(gsi.isChecked())
					{
						siw.setRightConfig(2);
					}
					else
					{
						siw.setRightConfig(0);
					}
					
				}else
				{
					siw.setRightConfig(0);
				}
				
				
			}else{//normal--无右侧显示
				siw.setRightConfig(0);
			}
			
			// The bottom text row appears only for non-empty text.
			if(StringUtil.isNotEmpty(gsi.getBottomText())){
				siw.setBottomConfig(1);
				siw.getTv_funitem_bottom().setText(gsi.getBottomText());
			}else{
				siw.setBottomConfig(0);
			}
			v = siw;
		}else {//未知
			v = new TextView(context);
		}
		return v;
	}
	
	@Override
	public boolean isEnabled(int position) {
		
		GroupSetItem gsi = getGroupSetItem(position);
		
		// Divider entries cannot be clicked or selected; other rows use the base default.
		if(gsi.isDivide()){
			return false;
		}
		
		return super.isEnabled(position);
	}

}
