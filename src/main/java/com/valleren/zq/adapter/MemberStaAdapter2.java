/*
 * Binds member statistic cells. Each cell shows a name, a head count with the suffix 人, and an
 * icon sized to one eighth of the screen width. The icon is picked from conIcons by the item's con
 * value, and 0 maps to a separate icon. The item named 更多 hides its count.
 */
package com.valleren.zq.adapter;

import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valleren.core.widget.adapter.SwipeListAdapter;
import com.valleren.core.widget.adapter.ViewHolder;
import com.valleren.zq.R;
import com.valleren.zq.model.MemberSta;

public class MemberStaAdapter2 extends SwipeListAdapter {
	private int screenWidth;
	/**
	 * The twelve icons are in a fixed order: con 1 picks index 0 and con 12 picks index 11, so
	 * bindMemberSta expects con in the range 0 to 12.
	 */
	private static int[] conIcons = { R.drawable.member_sta_by,
			R.drawable.member_sta_jn, R.drawable.member_sta_shuangzi,
			R.drawable.member_sta_jx, R.drawable.member_sta_sz,
			R.drawable.member_sta_cn, R.drawable.member_sta_tp,
			R.drawable.member_sta_tx, R.drawable.member_sta_ss,
			R.drawable.member_sta_mj, R.drawable.member_sta_sp,
			R.drawable.member_sta_sy };

	public MemberStaAdapter2(Context context) {
		super(context);
		this.context = context;
		// The width is read once from the default display at construction, so every cell gets the
		// same icon size.
		screenWidth = ((WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay()
				.getWidth();
	}

	public void bindMemberSta(ViewHolder holder, MemberSta memberSta) {
		TextView numberTv = (TextView) holder.findView(R.id.numberTv);
		TextView titleTv = (TextView) holder.findView(R.id.titleTv);
		ImageView img = (ImageView) holder.findView(R.id.img);
		titleTv.setText(memberSta.getName());
		if ("更多".equals(memberSta.getName())) {
			numberTv.setVisibility(View.GONE);
		} else {
			numberTv.setVisibility(View.VISIBLE);
			numberTv.setText(memberSta.getNumber() + "人");
		}
		if (memberSta.getCon() == 0) {
			img.setImageResource(R.drawable.member_sta_gd);
		} else
			img.setImageResource(conIcons[memberSta.getCon() - 1]);

		// For example, a screen 1080 px wide gives a 135 x 135 px icon. These params replace the
		// image's existing layout params.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				screenWidth / 8, screenWidth / 8);
		img.setLayoutParams(params);
	}

	@Override
	public int getItemLayoutId() {
		return R.layout.item_member_sta_con;
	}

	@Override
	public void bindItemView(ViewHolder holder, Object itemObj) {
		bindMemberSta(holder, (MemberSta) itemObj);
	}
}
