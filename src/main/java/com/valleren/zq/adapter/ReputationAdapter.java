/*
 * Binds a person's per-group reputation rows: the group's two-part category and name label, its
 * image through GroupIconLoader, and the reputation description.
 */
package com.valleren.zq.adapter;

import android.content.Context;
import android.widget.TextView;

import com.valleren.core.widget.adapter.SwipeListAdapter;
import com.valleren.core.widget.adapter.ViewHolder;
import com.valleren.core.widget.view.image.RoundRectImage;
import com.valleren.plugin.util.GroupIconLoader;
import com.valleren.zq.R;
import com.valleren.zq.api.LabelFactory;
import com.valleren.zq.model.RoomReputation;

public class ReputationAdapter extends SwipeListAdapter {

	public ReputationAdapter(Context context) {
		super(context);
	}

	public void bindReputationView(
			com.valleren.core.widget.adapter.ViewHolder holder, RoomReputation obj) {
		RoundRectImage user_head = (RoundRectImage) holder
				.findView(R.id.user_head);
		TextView tv_fame = (TextView) holder.findView(R.id.tv_fame);
		TextView tv_name = (TextView) holder.findView(R.id.tv_name);
		// A null entry binds nothing, leaving the row's earlier content in place.
		if (obj != null) {
			CharSequence cs = LabelFactory.buildTwoPartLabel(context,
					obj.getType_b(), obj.getName(), false);
			tv_name.setText(cs);
			// The loader receives the logo, type_a and privacy value together with the target
			// view.
			GroupIconLoader.loadGroupImage(context, obj.getLogo(),
					obj.getType_a(), obj.getPeivacy(), user_head);
			tv_fame.setText(obj.getReputationDesc());
		}
	}

	@Override
	public int getItemLayoutId() {
		return R.layout.act_personal_reputation_item;
	}

	@Override
	public void bindItemView(ViewHolder holder, Object item) {
		bindReputationView(holder, (RoomReputation) item);
	}

}
