/*
 * A settings-style row inflated from one layout: icon, title, description, a right-side value
 * text, an arrow or a switch, and two dividers. Each constructor funnels into the three-argument
 * one, which inflates, binds the children, then applies XML attributes. bindViews must run before
 * applyAttributes because the attribute handling writes to the bound views. Getters hand out the
 * children so callers can change them after construction.
 */
package com.valleren.zq.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valleren.util.DensityUtil;
import com.valleren.util.StringUtil;
import com.valleren.zq.AppResources;
import com.valleren.zq.R;

public class SingleLineView extends RelativeLayout {

	private LayoutInflater inflater;
	private View root;
	private ImageView iconIv;
	private TextView titleTv;
	private TextView descTv;
	private TextView attrTv;
	private ImageView arrowIv;
	private View divider1, divider2;
	private CheckBox cbSwitch;

	public SingleLineView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		inflater = LayoutInflater.from(context);
		// With this as parent the children attach here and inflate returns this view itself, so
		// root, and what getView returns, is this view.
		root = inflater.inflate(R.layout.cus_single_line, this);
		bindViews();
		applyAttributes(context, attrs, defStyle);
	}

	public SingleLineView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SingleLineView(Context context) {
		this(context, null);
	}

	private void bindViews() {
		iconIv = (ImageView) root.findViewById(R.id.iv_icon);
		titleTv = (TextView) root.findViewById(R.id.tv_title);
		descTv = (TextView) root.findViewById(R.id.tv_desc);
		attrTv = (TextView) root.findViewById(R.id.tv_attr);
		arrowIv = (ImageView) root.findViewById(R.id.iv_arrow);
		cbSwitch = (CheckBox) root.findViewById(R.id.cb_switch);
		divider1 = root.findViewById(R.id.view_divider1);
		divider2 = root.findViewById(R.id.view_divider2);
	}

	/**
	 * Only attributes set in XML or the style are visited. Each case number is an index into
	 * AppResources.StyleAttrs.line_attr, so reordering that array changes which case handles which
	 * attribute; unset attributes keep what the layout defines.
	 */
	private void applyAttributes(Context context, AttributeSet attrs,
			int defStyle) {
		TypedArray a = context.getTheme().obtainStyledAttributes(attrs,
				AppResources.StyleAttrs.line_attr, defStyle, 0);

		int N = a.getIndexCount();
		for (int i = 0; i < N; i++) {
			int attr = a.getIndex(i);
			switch (attr) {
			case 0:
				arrowIv.setImageResource(a.getResourceId(attr, 0));
				break;
			case 1:
				// Cases 1 and 7 both set arrow visibility, so when both are given, the one visited
				// later wins.
				boolean isShowArrowIv = a.getBoolean(attr, true);
				if (!isShowArrowIv) {
					arrowIv.setVisibility(GONE);
				} else {
					arrowIv.setVisibility(VISIBLE);
				}
				break;
			case 2:
				attrTv.setText(a.getText(attr));
				break;
			case 3:
				attrTv.setTextColor(a.getColor(attr, context.getResources()
						.getColor(R.color.blackzi)));
				break;
			case 4: // 带图片的设置padding
				boolean hasImage = a.getBoolean(attr, false);
				if (hasImage) {
					attrTv.setPadding(0, 0,
							DensityUtil.dip2px(context, 17.0F), 0);
				} else {
					attrTv.setPadding(0, 0,
							DensityUtil.dip2px(context, 30.0F), 0);
				}
				break;
			case 5:
				// getDimension already returns pixels, so the size is set in px to avoid scaling
				// twice; the fallback 12 means 12 px.
				attrTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, a.getDimension(attr, 12));
				break;
			case 6:
				boolean isShowDivider2 = a.getBoolean(attr, false);
				if (isShowDivider2) {
					divider2.setVisibility(View.VISIBLE);
				} else {
					divider2.setVisibility(View.GONE);
				}
				break;
			case 7:
				// Turning the switch on hides both the arrow and the value text; turning it off
				// shows them again.
				boolean isShowCheckBox = a.getBoolean(attr, false);
				if (isShowCheckBox) {
					cbSwitch.setVisibility(View.VISIBLE);
					arrowIv.setVisibility(View.GONE);
					attrTv.setVisibility(View.GONE);
				} else {
					cbSwitch.setVisibility(View.GONE);
					arrowIv.setVisibility(View.VISIBLE);
					attrTv.setVisibility(View.VISIBLE);
				}
				break;
			case 8:
				String desStr = (String) a.getText(attr);
				// An empty description hides the text view instead of leaving a blank line.
				if (StringUtil.isNotEmpty(desStr)) {
					descTv.setText(a.getText(attr));
				} else {
					descTv.setVisibility(View.GONE);
				}
				break;
			case 9:
				iconIv.setImageResource(a.getResourceId(attr, 0));
				break;
			case 10:
				// 0 shows the icon, 1 hides it but keeps its space, 2 removes it; any other value
				// leaves it as laid out.
				int visualType = a.getInt(attr, 0);
				if (visualType == 0) {
					iconIv.setVisibility(View.VISIBLE);
				} else if (visualType == 1) {
					iconIv.setVisibility(View.INVISIBLE);
				} else if (visualType == 2) {
					iconIv.setVisibility(View.GONE);
				}
				break;
			case 11:
				titleTv.setText(a.getText(attr));
				break;
			case 12:
				titleTv.setTextColor(a.getColor(attr, context.getResources()
						.getColor(R.color.blackzi)));
				break;
			case 13:
				titleTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, a.getDimension(attr, 12));
				break;
			case 14:
				boolean isShowDivider1 = a.getBoolean(attr, false);
				if (isShowDivider1) {
					divider1.setVisibility(View.VISIBLE);
				} else {
					divider1.setVisibility(View.GONE);
				}
				break;
			}
		}

		// Hands the TypedArray back for reuse; it must not be read after this.
		a.recycle();
	}

	public CheckBox getCb() {
		return cbSwitch;
	}

	/**
	 * Reflects the switch even while case 7 keeps it hidden.
	 */
	public boolean getCheckState() {
		return cbSwitch.isChecked();
	}

	public LayoutInflater getInflater() {
		return inflater;
	}

	public ImageView getIvArrow() {
		return arrowIv;
	}

	public ImageView getIvIcon() {
		return iconIv;
	}

	public TextView getTvAttr() {
		return attrTv;
	}

	public TextView getTvDesc() {
		return descTv;
	}

	public TextView getTvTitle() {
		return titleTv;
	}

	public View getView() {
		return root;
	}
}
