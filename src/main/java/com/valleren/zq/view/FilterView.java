/*
 * A title bar with an arrow which, once setPopupView has been called, opens a drop-down popup when
 * clicked. The popup is built on the first click and reused after that. Each open goes through
 * listener.onOpen, then expand, then showAsDropDown. Every dismissal, whether from a tap on the
 * backdrop, a touch outside or dismissPopup, reaches onDismiss, which collapses the arrow and
 * calls listener.onClose.
 */
package com.valleren.zq.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.valleren.util.DensityUtil;
import com.valleren.zq.R;
import com.valleren.zq.AppResources;

public class FilterView extends LinearLayout implements PopupWindow.OnDismissListener {

	private ImageView arrowView;

	private TextView filterText;

	private FrameLayout filterLayout;

	private String title;

	private Context context;

	private PopupWindow popupWindow;

	private FilterListener listener;

	public FilterView(Context context) {
		super(context);
		this.context = context;
		setup();
	}

	/**
	 * readAttributes must run before setup, because initViews copies title into the text view; the
	 * one-argument constructor leaves title null.
	 */
	public FilterView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		readAttributes(context, attrs);
		setup();
	}

	public FilterView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		readAttributes(context, attrs);
		setup();
	}

	private void readAttributes(Context context, AttributeSet attrs) {
		TypedArray a = context.obtainStyledAttributes(attrs, AppResources.StyleAttrs.filterView);
		// The title is read from index 0 of the filterView styleable array.
		title = a.getString(0);
		a.recycle();
	}

	/**
	 * The arrow is drawn as the text view's right compound drawable: the up arrow while the popup
	 * is open, the down arrow otherwise.
	 */
	private void updateArrow(TextView view, boolean isUp) {
		if (view != null) {
			if (isUp)
				view.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.filter_up_arrow), null);
			else
				view.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.filter_down_arrow), null);

		}
	}

	private void setup() {
		initViews();
	}

	private void initViews() {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.view_filter, this);
		filterLayout = (FrameLayout) this.findViewById(R.id.fl_filter);
		arrowView = (ImageView) this.findViewById(R.id.iv_filter);
		filterText = (TextView) this.findViewById(R.id.tv_filter);
		filterText.setText(title);
		// The view starts collapsed, with arrowView hidden.
		collapse();
	}

	private void expand() {
		updateArrow(filterText, true);
		arrowView.setVisibility(View.VISIBLE);
	}

	private void collapse() {
		updateArrow(filterText, false);
		arrowView.setVisibility(View.INVISIBLE);
	}

	/**
	 * Does nothing before the first click or while the popup is hidden; otherwise dismiss leads to
	 * onDismiss.
	 */
	public void dismissPopup() {
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
	}

	@Override
	public void onDismiss() {
		collapse();
		if (listener != null)
			listener.onClose();
	}

	public void setFilterText(String text) {
		filterText.setText(text);
	}

	public void setListener(FilterListener listener) {
		this.listener = listener;
	}

	/**
	 * The popup is built from the view passed here, on the first click; once built, it is reused
	 * as is.
	 */
	public void setPopupView(final View popupView) {
		this.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (popupWindow == null) {
					LinearLayout container = new LinearLayout(context);
					// Content height is 45% of the screen, so a 2000px screen gives a 900px panel.
					LinearLayout.LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT, (int) (DensityUtil.getScreenHeight(context) * 0.45));
					popupView.setLayoutParams(params);
					container.addView(popupView);
					// Dimmed full-screen backdrop; tapping it closes the popup
					container.setBackgroundColor(Color.argb(60, 0, 0, 0));
					// The window covers the whole screen, so the tinted container shows around the
					// content as a backdrop.
					popupWindow = new PopupWindow(container, DensityUtil.getScreenWidth(context), DensityUtil.getScreenHeight(context));
					popupWindow.setFocusable(true);
					// A background drawable is set so that outside touches and the back key can
					// dismiss the popup on older platform versions.
					popupWindow.setBackgroundDrawable(new BitmapDrawable());
					popupWindow.setOutsideTouchable(true);
					popupWindow.setOnDismissListener(FilterView.this);
					container.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							popupWindow.dismiss();
						}

					});
				}

				// onOpen fires before the popup is shown, and fires on every click.
				if (listener != null)
					listener.onOpen();
				expand();
				// Shown 1dp below this view, which is 3px at density 3.
				popupWindow.showAsDropDown(FilterView.this, 0, DensityUtil.dip2px(context, 1.0F));
			}
		});
	}

	public interface FilterListener {

		public void onOpen();

		public void onClose();

	}

}
