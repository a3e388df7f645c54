/*
 * A single text label for the label container. It inflates its own item layout, keeps the current
 * text and reports its size to the container. Width and height come from a fresh measure when the
 * view has no size yet or its text has changed, and otherwise from the laid-out size.
 */
package com.valleren.core.widget.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valleren.core.AppResources;

public class CusLabelView extends CustomLabelLayoutUseCusView.AbsCustomView {
	private CharSequence content = "";
	private Context mContext;
	private TextView contentView;
	/**
	 * Once set by a text change, it is never cleared, so later size queries keep measuring.
	 */
	private boolean needsMeasure = false;

	public CusLabelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		initView(context);
	}

	public CusLabelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context) {
		mContext = context;
		setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		View layout = LayoutInflater.from(mContext).inflate(
				AppResources.Layout.cus_label_view_item, null);
		this.addView(layout);
		contentView = (TextView) layout
				.findViewById(AppResources.Id.content);
	}

	@Override
	public CharSequence getContent() {
		return content;
	}

	@Override
	public int getWidgetHeight() {
		int h = 0;
		if (getHeight() == 0 || needsMeasure) {
			// The AT_MOST bound of (1 << 29) - 1 pixels is far larger than any label, so the view
			// measures to its content size.
			measure(MeasureSpec.makeMeasureSpec(
					(1 << 29) - 1,
					MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(
					(1 << 29) - 1,
					MeasureSpec.AT_MOST));
			h = getMeasuredHeight();
		} else
			h = getHeight();
		return h;
	}

	@Override
	public int getWidgetWidth() {
		int w = 0;
		if (getWidth() == 0 || needsMeasure) {
			measure(MeasureSpec.makeMeasureSpec(
					(1 << 29) - 1,
					MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(
					(1 << 29) - 1,
					MeasureSpec.AT_MOST));
			w = getMeasuredWidth();
		} else
			w = getWidth();
		return w;
	}

	@Override
	public void setContent(CharSequence con) {
		// For example, with content "Gold" and con "Gold" nothing is flagged, while an empty
		// current text always flags. A null con flags through equals, and on the next call
		// TextUtils.isEmpty handles the null content before equals runs.
		if (TextUtils.isEmpty(content) || !content.equals(con)) {
			needsMeasure = true;
		}
		content = con;
		contentView.setText(content);
	}

	@Override
	public void setChecked(boolean checked) {
		// Checked labels get white text and unchecked ones black, with nothing else changed.
		if (checked) {
			contentView
					.setTextColor(Color.WHITE);
		} else {
			contentView
					.setTextColor(Color.BLACK);
		}
	}
}
