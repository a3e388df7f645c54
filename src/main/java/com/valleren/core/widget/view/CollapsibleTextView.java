/*
 * Shows a text block capped at ten lines, with a toggle label under it that switches between the
 * capped and the full text. The constructor inflates the layout and hides the toggle. When laidOut
 * is false, onLayout checks the line count: ten or fewer keeps the toggle hidden, and more than
 * ten posts a ToggleRunnable that flips the cap. A click clears laidOut and requests layout, so
 * the next pass posts another flip. Each pass after a deciding pass only resets the flag.
 */
package com.valleren.core.widget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valleren.core.AppResources.Id;
import com.valleren.core.AppResources.Layout;
import com.valleren.core.AppResources.Strings;

public class CollapsibleTextView extends LinearLayout implements
		View.OnClickListener {

	private TextView contentTextView;
	private TextView toggleTextView;
	private String foldText;
	private String moreText;
	private View contentView;

	public CollapsibleTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		foldText = context.getString(Strings.text_fold);
		moreText = context.getString(Strings.text_more);
		contentView = inflate(context,
				Layout.cus_collapsible_textview, this);
		contentTextView = (TextView) contentView.findViewById(Id.desc_tv);
		toggleTextView = (TextView) contentView.findViewById(Id.desc_op_tv);
		toggleTextView.setOnClickListener(this);
		toggleTextView.setVisibility(View.GONE);

	}

	@Override
	public void onClick(View v) {
		// Clearing the flag makes the next onLayout check the line count again and post a flip.
		laidOut = false;
		requestLayout();
	}

	// 0: no toggle, 1: collapsed, 2: expanded
	private int state;
	/**
	 * When false, the next onLayout pass checks the line count and sets this to true; the pass
	 * after that puts it back to false.
	 */
	private boolean laidOut = false;

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (!laidOut) {
			laidOut = true;
			if (contentTextView.getLineCount() <= 10) {
				state = 0;
				toggleTextView.setVisibility(View.GONE);
				contentTextView.setMaxLines(10);
			} else {
				// Runs the flip after this layout pass rather than changing the line cap during
				// it.
				post(new ToggleRunnable());
			}
		} else {
			laidOut = false;
		}
	}
	
	public void setColor(int color){
		contentTextView.setTextColor(color);
	}

	class ToggleRunnable implements Runnable {
		@Override
		public void run() {
			// Each run moves state one step: collapsed goes to expanded, and anything but
			// collapsed goes to collapsed with the toggle shown.
			if (state == 1) {
				// Integer.MAX_VALUE lifts the cap so every line shows, and the label then offers
				// folding.
				contentTextView.setMaxLines(Integer.MAX_VALUE);
				toggleTextView.setVisibility(View.VISIBLE);
				toggleTextView.setText(foldText);
				state = 2;
			} else {
				contentTextView.setMaxLines(10);
				toggleTextView.setVisibility(View.VISIBLE);
				toggleTextView.setText(moreText);
				state = 1;
			}
		}
	}

}
