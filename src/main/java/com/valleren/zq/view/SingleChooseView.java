/*
 * Builds one row of a vote screen in one of three layouts, picked by the type passed to the
 * constructor. Type 1 is an editable option with an add icon, type 2 a title with a check box, and
 * type 3 a result bar with a vote count. Only the children of the chosen layout are bound and the
 * rest stay null, so the setters skip null views while the getters return whatever was bound.
 */
package com.valleren.zq.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valleren.util.AndroidSysUtil;
import com.valleren.util.DensityUtil;
import com.valleren.util.StringUtil;
import com.valleren.zq.R;

public class SingleChooseView extends LinearLayout {

	private Context context;
	public int type;
	private ImageView addIv;
	private EditText contentEt;
	private TextView titleTv;
	private CheckBox cb;
	private RelativeLayout drawView;
	private TextView cusShowView;

	public SingleChooseView(Context context, int type) {
		super(context);
		this.context = context;
		this.type = type;
		inflateLayout();
	}

	public SingleChooseView(Context context, AttributeSet attrs, int type) {
		super(context, attrs);
		this.context = context;
		this.type = type;
		inflateLayout();
	}

	/**
	 * Inflates straight into this view and binds the children; a type other than 1, 2 or 3
	 * inflates nothing.
	 */
	private void inflateLayout() {
		View view = null;
		switch (type) {
		case 1:
			view = LayoutInflater.from(context).inflate(
					R.layout.item_set_vote, this);
			addIv = (ImageView) view.findViewById(R.id.iv_add);
			contentEt = (EditText) view.findViewById(R.id.et_content);

			break;
		case 2:
			view = LayoutInflater.from(context).inflate(
					R.layout.item_vote_detail, this);
			titleTv = (TextView) view.findViewById(R.id.tv_title);
			cb = (CheckBox) view.findViewById(R.id.cb_check);
			break;
		case 3:
			view = LayoutInflater.from(context).inflate(
					R.layout.item_show_vote, this);
			titleTv = (TextView) view.findViewById(R.id.tv_title);
			drawView = (RelativeLayout) view.findViewById(R.id.draw_view);
			cusShowView = (TextView) view.findViewById(R.id.cus_show_view);
		default:
			break;
		}

	}

	/**
	 * Bar width is integer math read left to right, screenWidth·voteCount/3·2/total + 5:
	 * 1080·3=3240, /3=1080, ·2=2160, /9=240, +5 gives 245 px for 3 of 9 votes. total must be
	 * non-zero, and color is a color resource id, not a color value.
	 */
	public void showVoteBar(String title, int color, int total, int voteCount) {
		if (StringUtil.isNotEmpty(title) && titleTv != null) {
			titleTv.setText(title);
		}
		if (cusShowView != null && drawView != null) {
			int width = AndroidSysUtil.getScreenWidth(context) * voteCount / 3
					* 2 / total + 5;
			RelativeLayout.LayoutParams parms = new RelativeLayout.LayoutParams(
					width, DensityUtil.dip2px(context, 20.0F));
			drawView.setLayoutParams(parms);
			drawView.setBackgroundColor(context.getResources().getColor(color));
			cusShowView.setText(voteCount + "票");
		}
	}

	public ImageView getAddIv() {
		return addIv;
	}

	public CheckBox getCb() {
		return cb;
	}

	public EditText getContentEt() {
		return contentEt;
	}

	/**
	 * Call only on a type 1 view, the one type that binds contentEt. Empty input gives an empty
	 * string; otherwise each ASCII comma becomes a full-width one.
	 */
	public String getEtContent() {
		return StringUtil.isEmpty(contentEt.getText().toString()) ? ""
				: contentEt.getText().toString().replaceAll(",", "，");
	}

	public void setEtHint(String hint) {
		if (StringUtil.isNotEmpty(hint) && contentEt != null) {
			contentEt.setHint(hint);
		}
	}

	public void setTvTitle(String title) {
		if (StringUtil.isNotEmpty(title) && titleTv != null) {
			titleTv.setText(title);
		}
	}

}
