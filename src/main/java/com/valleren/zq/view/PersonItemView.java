/*
 * A settings-style row inflated from view_group_person, with a title, two content texts, an
 * optional icon, a triangle image and a circular logo. The three-argument constructor also reads
 * the title, icon flag, triangle flag and background variant from the PersonView styleable
 * attributes. It applies them through the same public setters that callers use. Getters expose the
 * inner views so callers can fill them directly.
 */
package com.valleren.zq.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valleren.core.widget.view.image.CircleImg;
import com.valleren.zq.AppResources;
import com.valleren.zq.R;

public class PersonItemView extends LinearLayout {
	private TextView tv_title;
	private TextView tv_content;
	private TextView tv_left_content;
	private CircleImg iv_logo;
	private ImageView iv_trangle;
	private ImageView iv_icon;
	private LinearLayout ll_main;
	private MainClickListener mainClickListener;
	private Context context;
	private CompoundButton.OnCheckedChangeListener checkedChangeListener;

	/**
	 * Only inflates the layout; the styled attributes are read only by the three-argument
	 * constructor.
	 */
	public PersonItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView();
	}

	public PersonItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initView();
		// Attribute indices: 0 is the icon flag, 1 the background variant, 2 the title and 3 the
		// triangle flag. Missing integers default to 0, which hides the icon and triangle and
		// selects ic_preference_one. A missing title is set as null text.
		TypedArray a = context.obtainStyledAttributes(attrs,
				AppResources.StyleAttrs.PersonView);
		String title = a.getString(2);
		int iconFlag = a.getInteger(0, 0);
		int triFlag = a.getInteger(3, 0);
		int bg_id = a.getInteger(1, 0);
		setTitle(title);
		setIconConfig(iconFlag);
		setTrangleConfig(triFlag);
		setMainBackground(bg_id);
		a.recycle();
	}

	/**
	 * Reads the context field, so both constructors assign it before calling this.
	 */
	private void initView() {
		LayoutInflater.from(context).inflate(R.layout.view_group_person, this);
		ll_main = (LinearLayout) findViewById(R.id.ll_main);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_content = (TextView) findViewById(R.id.tv_content);
		tv_left_content = (TextView) findViewById(R.id.tv_left_content);
		iv_icon = (ImageView) findViewById(R.id.iv_icon);
		iv_logo = (CircleImg) findViewById(R.id.iv_logo);
		iv_trangle = (ImageView) findViewById(R.id.iv_trangle);
	}

	public ImageView getIv_icon() {
		return iv_icon;
	}

	public CircleImg getIv_logo() {
		return iv_logo;
	}

	public ImageView getIv_trangle() {
		return iv_trangle;
	}

	public LinearLayout getLl_main() {
		return ll_main;
	}

	public CompoundButton.OnCheckedChangeListener getOnCheckedChangeListener() {
		return checkedChangeListener;
	}

	public MainClickListener getOnMainClickListner() {
		return mainClickListener;
	}

	public TextView getTv_content() {
		return tv_content;
	}

	public TextView getTv_left_content() {
		return tv_left_content;
	}

	public TextView getTv_title() {
		return tv_title;
	}

	public void setContent(String content) {
		tv_content.setText(content);
	}

	/**
	 * 设置图标显示
	 * 
	 * @param flag
	 *            1为显示，其他为不显示
	 */
	public void setIconConfig(int flag) {
		if (flag == 1) {
			iv_icon.setVisibility(View.VISIBLE);
		} else {
			iv_icon.setVisibility(View.GONE);
		}
	}

	/**
	 * The inner-view setters only swap the stored reference. The old view stays in the layout, and
	 * later setTitle, setContent or config calls act on the new reference.
	 */
	public void setIv_icon(ImageView iv_icon) {
		this.iv_icon = iv_icon;
	}

	public void setIv_logo(CircleImg iv_logo) {
		this.iv_logo = iv_logo;
	}

	public void setIv_trangle(ImageView iv_trangle) {
		this.iv_trangle = iv_trangle;
	}

	public void setLl_main(LinearLayout ll_main) {
		this.ll_main = ll_main;
	}

	/**
	 * 1 selects ic_preference_first, 2 ic_preference_middle and 3 ic_preference_last. 0 and any
	 * other value fall through to ic_preference_one.
	 */
	public void setMainBackground(int resId) {
		switch (resId) {
		case 0:
		default:
			ll_main.setBackgroundResource(R.drawable.ic_preference_one);
			break;
		case 1:
			ll_main.setBackgroundResource(R.drawable.ic_preference_first);
			break;
		case 2:
			ll_main.setBackgroundResource(R.drawable.ic_preference_middle);
			break;
		case 3:
			ll_main.setBackgroundResource(R.drawable.ic_preference_last);
			break;
		}
	}

	public void setOnCheckedChangeListener(
			CompoundButton.OnCheckedChangeListener listener) {
		this.checkedChangeListener = listener;
	}

	public void setOnMainClickListner(MainClickListener listener) {
		this.mainClickListener = listener;
	}

	public void setTitle(String title) {
		tv_title.setText(title);
	}

	/**
	 * Same rule as setIconConfig: only 1 shows the triangle, and every other value removes it from
	 * the layout with GONE.
	 */
	public void setTrangleConfig(int flag) {
		if (flag == 1) {
			iv_trangle.setVisibility(View.VISIBLE);
		} else {
			iv_trangle.setVisibility(View.GONE);
		}
	}

	public void setTv_content(TextView tv_content) {
		this.tv_content = tv_content;
	}

	public void setTv_left_content(TextView tv_left_content) {
		this.tv_left_content = tv_left_content;
	}

	public void setTv_title(TextView tv_title) {
		this.tv_title = tv_title;
	}

	private interface MainClickListener {
	}

}
