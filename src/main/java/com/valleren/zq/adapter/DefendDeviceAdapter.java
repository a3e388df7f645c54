/*
 * Binds DefendDevice items into rows that show a title and the device time formatted as yyyy-MM-dd
 * HH:mm. bindItemView casts each item and delegates to bindDevice.
 */
package com.valleren.zq.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.valleren.core.widget.adapter.ViewHolder;
import com.valleren.core.widget.adapter.SwipeListAdapter;
import com.valleren.util.DateUtil;
import com.valleren.zq.R;
import com.valleren.zq.model.DefendDevice;

public class DefendDeviceAdapter extends SwipeListAdapter {

	public DefendDeviceAdapter(Context context) {
		super(context);
	}

	public void bindDevice(ViewHolder vh, DefendDevice item) {
		TextView title = (TextView) vh.findView(R.id.title);
		TextView time = (TextView) vh.findView(R.id.time);
		TextView tvDes = (TextView) vh.findView(R.id.tv_desc);
		title.setText(item.getTitle());
		time.setText(DateUtil.format(item.getDeviceTime(), "yyyy-MM-dd HH:mm"));
		// The description shows only under the last row. With 3 items, position 2 shows it and
		// positions 0 and 1 hide it; a null or empty list hides it.
		if(items!=null && items.size()>0){
			if(vh.getPosition()==items.size()-1){
				tvDes.setVisibility(View.VISIBLE);
			}else{
				tvDes.setVisibility(View.GONE);
			}
		}else{
			tvDes.setVisibility(View.GONE);
		}
		
	}

	@Override
	public int getItemLayoutId() {
		return R.layout.item_defend_device;
	}

	@Override	
	public void bindItemView(ViewHolder vh, Object item) {
		bindDevice(vh, (DefendDevice) item);
	}

}
