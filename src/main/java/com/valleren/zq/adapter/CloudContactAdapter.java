/*
 * Binds each CloudContact row of a swipe list: avatar, name, signature or a fallback text, and a
 * follow button. The button's label, background and text colour depend on the contact's relation
 * flag. Button clicks go, with the row's position, to a listener that the host sets through
 * setAttentionListener.
 */
package com.valleren.zq.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valleren.core.model.CloudContact;
import com.valleren.core.widget.adapter.SwipeListAdapter;
import com.valleren.core.widget.adapter.ViewHolder;
import com.valleren.util.ImageLoader;
import com.valleren.util.StringUtil;
import com.valleren.zq.R;

/**
 * 发现-社区-名人：名人列表
 */
public class CloudContactAdapter extends SwipeListAdapter {
	/**
	 * Optional and read at click time, so it may be set before or after rows are bound; while it
	 * is null, clicks do nothing.
	 */
	private OnAttentionClickListener attentionListener;

	public CloudContactAdapter(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	public int getItemLayoutId() {
		return R.layout.item_find_qc_figure_list;
	}

	@Override
	public void bindItemView(ViewHolder holder, Object item) {
		bindContact(holder, (CloudContact) item);
	}

	public void bindContact(ViewHolder holder, CloudContact contact) {
		ImageView iv_head = (ImageView) holder.findView(R.id.iv_head);
		TextView tv_name = (TextView) holder.findView(R.id.tv_name);
		TextView tv_des = (TextView) holder.findView(R.id.tv_des);
		final TextView tv_attention = (TextView) holder.findView(R.id.tv_attention);

		ImageLoader.getInstance().display(context, iv_head,
				contact.getLogo());
		tv_name.setText(contact.getName());
		// An empty signature is replaced by a placeholder sentence, so the description line is
		// never blank and stays visible in both branches.
		if (StringUtil.isEmpty(contact.getSignature())) {
			tv_des.setText("Ta还没有介绍自己");
			tv_des.setVisibility(View.VISIBLE);
		} else {
			tv_des.setVisibility(View.VISIBLE);
			tv_des.setText(contact.getSignature());
		}

		// Relation flags 2 and 4 both give the grey "already followed" style; every other value,
		// including 0, gives the white "+follow" style.
		if (contact.getRelationFlag() == 2 || contact.getRelationFlag() == 4) {
			tv_attention.setText("已关注");
			tv_attention
					.setBackgroundResource(R.drawable.bg_btn_find_figure_already_attention);
			tv_attention.setTextColor(context.getResources().getColor(R.color
					.public_txt_color_666666));
		} else {
			tv_attention.setText("+关注");
			tv_attention
					.setBackgroundResource(R.drawable.bg_btn_find_figure_attention);
			tv_attention.setTextColor(context.getResources().getColor(R.color
					.white));
		}

		// The position is captured when the row is bound, so a later click reports the value
		// getPosition() returned at bind time.
		final int position = getPosition();
		tv_attention.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (attentionListener != null) {
					attentionListener.onAttentionClick(position);
				}
			}
		});
	}

	public void setAttentionListener(OnAttentionClickListener attentionListener) {
		this.attentionListener = attentionListener;
	}

	public interface OnAttentionClickListener {
		void onAttentionClick(int position);
	}
}
