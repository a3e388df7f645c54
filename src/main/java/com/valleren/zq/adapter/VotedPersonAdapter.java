/*
 * Binds VotedPerson entries into rows with the voter's logo and a fixed voted label. bindItemView
 * casts each item and delegates to bindVotedPerson.
 */
package com.valleren.zq.adapter;

import android.content.Context;

import com.valleren.core.widget.adapter.ViewHolder;
import com.valleren.core.widget.adapter.SwipeListAdapter;
import com.valleren.core.widget.view.image.CircularImage;
import com.valleren.util.ImageLoader;
import com.valleren.util.StringUtil;
import com.valleren.zq.R;
import com.valleren.zq.model.VotedPerson;

public class VotedPersonAdapter extends SwipeListAdapter {

	public VotedPersonAdapter(Context context) {
		super(context);
	}

	public void bindVotedPerson(ViewHolder vh, VotedPerson item) {
		String iconUrl = item.getSp().getLogo();
		// The logo loads only for a non-empty URL; otherwise the image view is not touched.
		if (StringUtil.isNotEmpty(iconUrl)) {
			ImageLoader.getInstance().display(context,
					(CircularImage) vh.findView(R.id.icon), iconUrl);
		}
		// The description text is the same for every row.
		vh.setText2(R.id.tv_des, "已投票");
	}

	@Override
	public int getItemLayoutId() {
		return R.layout.item_vote_person;
	}

	@Override
	public void bindItemView(ViewHolder vh, Object item) {
		bindVotedPerson(vh, (VotedPerson) item);
	}

}
