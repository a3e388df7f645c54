/*
 * A list-item view showing a group's logo, name, rating, school and number line, a flag marker and
 * male and female counts. Two bind methods fill the same views, one from a ChatGroup and one from
 * a GroupModel, and they differ only in where the flag comes from.
 */
package com.valleren.zq.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valleren.core.widget.view.image.RoundRectImage;
import com.valleren.plugin.im.ChatGroup;
import com.valleren.util.ImageLoader;
import com.valleren.util.StringUtil;
import com.valleren.zq.R;
import com.valleren.zq.model.GroupModel;

public class CusItemGroupInfoView extends RelativeLayout {

	RoundRectImage logoView;
	TextView certificationView;
	TextView titleView;
	TextView contentView;
	RatingBar ratingBar;
	TextView boyView;
	TextView girlView;
	TextView flagView;

	private Context context;

	public CusItemGroupInfoView(Context context) {
		super(context);
		initView(context);
	}

	public CusItemGroupInfoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public CusItemGroupInfoView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView(context);
	}

	/**
	 * All three constructors route here; the child views can only be found after the layout has
	 * been inflated into this view.
	 */
	private void initView(Context context) {
		this.context = context;
		LayoutInflater.from(context).inflate(R.layout.cus_item_group_info_view, this);
		logoView = (RoundRectImage) this.findViewById(R.id.logoView);
		titleView = (TextView) this.findViewById(R.id.title);
		certificationView = (TextView) this.findViewById(R.id.tv_certification);
		ratingBar = (RatingBar) this.findViewById(R.id.ratingbar);
		contentView = (TextView) this.findViewById(R.id.tv_content);
		boyView = (TextView) this.findViewById(R.id.tv_boy);
		girlView = (TextView) this.findViewById(R.id.tv_girl);
		flagView = (TextView) this.findViewById(R.id.tv_flag);
	}

	public void bindChatGroup(ChatGroup model) {
		titleView.setText(model.getName());
		ImageLoader.getInstance().display(context, logoView, model.getLogo());
		ratingBar.setRating((float) model.getRoomScore());
		// The school and number are shown, joined by a space, only when relation info exists and
		// both values are non-empty. Otherwise the text is cleared so an earlier bind's text does
		// not remain.
		if (model.getRelationRoomInfo() != null && StringUtil.isNotEmpty(model.getRelationRoomInfo().getSchool())
				&& StringUtil.isNotEmpty(model.getRelationRoomInfo().getNumber())) {
			contentView.setText(model.getRelationRoomInfo().getSchool() + " " + model.getRelationRoomInfo().getNumber());
		} else {
			contentView.setText("");
		}

		// The flag shows only when the relation info exists and its flag equals 1.
		if (model.getRelationRoomInfo() != null && model.getRelationRoomInfo().getFlag() == 1) {
			flagView.setVisibility(View.VISIBLE);
		} else {
			flagView.setVisibility(View.GONE);
		}

		// A count is shown only when it is positive; zero or a negative value hides its view.
		if (model.getNan() > 0) {
			boyView.setText("" + model.getNan());
			boyView.setVisibility(View.VISIBLE);
		} else {
			boyView.setVisibility(View.GONE);
		}
		if (model.getNv() > 0) {
			girlView.setText("" + model.getNv());
			girlView.setVisibility(View.VISIBLE);
		} else {
			girlView.setVisibility(View.GONE);
		}
	}

	public void bindGroupModel(GroupModel model) {
		titleView.setText(model.getName());
		ImageLoader.getInstance().display(context, logoView, model.getLogo());
		ratingBar.setRating((float) model.getRoomScore());
		if (model.getRelationRoomInfo() != null && StringUtil.isNotEmpty(model.getRelationRoomInfo().getSchool())
				&& StringUtil.isNotEmpty(model.getRelationRoomInfo().getNumber())) {
			contentView.setText(model.getRelationRoomInfo().getSchool() + " " + model.getRelationRoomInfo().getNumber());
		} else {
			contentView.setText("");
		}

		// Here the flag follows isJoinDivision instead of the relation info.
		flagView.setVisibility(model.isJoinDivision() ? View.VISIBLE : View.GONE);
		if (model.getNan() > 0) {
			boyView.setText("" + model.getNan());
			boyView.setVisibility(View.VISIBLE);
		} else {
			boyView.setVisibility(View.GONE);
		}
		if (model.getNv() > 0) {
			girlView.setText("" + model.getNv());
			girlView.setVisibility(View.VISIBLE);
		} else {
			girlView.setVisibility(View.GONE);
		}
	}

}
