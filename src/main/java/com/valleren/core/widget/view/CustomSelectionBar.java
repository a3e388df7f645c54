/*
 * A horizontal two-button toggle in which one side, left or right, is selected at a time. The
 * button captions and the fixed-ratio flag come from XML attributes, and the two buttons share the
 * width equally. Clicking the unselected side moves the selection, restyles both buttons and
 * notifies the listener, while setCurrentPosition restyles without notifying. The height is either
 * forced to a fixed fraction of the width or taken from the parent's measure spec.
 */
package com.valleren.core.widget.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.valleren.core.AppResources.CalendarResources;
import com.valleren.core.AppResources.ColorResources;
import com.valleren.core.AppResources.Styleables;

public class CustomSelectionBar extends LinearLayout {

	private static final int selectedTextColor = ColorResources.rich_rank_selection_bar_selected;
	private static final int unselectedTextColor = ColorResources.rich_rank_selection_bar_unselected;

	private Context context;

	private String leftButtonName;
	private String rightButtonName;
	/**
	 * When true, onMeasure derives the height from the width instead of from the parent's spec.
	 */
	private boolean ratioFixed;

	public static enum POSITION {
		LEFT, RIGHT;
	}

	private POSITION currentPosition = POSITION.LEFT;

	/**
	 * The buttons.
	 */
	private Button leftButton, rightButton;

	private CustomSelectionBarListener clickListener;

	public CustomSelectionBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		TypedArray a = context.obtainStyledAttributes(attrs,
				Styleables.CustomSelectionBar);
		this.leftButtonName = a
				.getString(Styleables.CustomSelectionBar_leftButtonName);
		this.rightButtonName = a
				.getString(Styleables.CustomSelectionBar_rightButtonName);
		this.ratioFixed = a.getBoolean(Styleables.CustomSelectionBar_ratioFixed,
				false);
		a.recycle();
		this.setOrientation(HORIZONTAL);
		// Attributes are read before the buttons exist so their captions can be set. The buttons
		// must exist before listeners and styles are applied to them.
		createButtons();
		bindClickListeners();
		updateButtonStyles();
	}

	private void createButtons() {
		// Create the left button.
		leftButton = new Button(this.context);
		// MATCH_PARENT width with weight 1 on both buttons makes them split the bar's width
		// equally.
		LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
		leftButton.setLayoutParams(params);
		leftButton.setText(leftButtonName);
		leftButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		leftButton.setGravity(Gravity.CENTER);
		this.addView(leftButton);

		// Create the right button.
		rightButton = new Button(this.context);
		params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
		rightButton.setLayoutParams(params);
		rightButton.setText(rightButtonName);
		rightButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		rightButton.setGravity(Gravity.CENTER);
		this.addView(rightButton);
	}

	private void bindClickListeners() {
		leftButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clicking the side that is already selected does nothing, so the listener fires
				// only on a real change.
				if (currentPosition != POSITION.LEFT) {
					setCurrentPosition(POSITION.LEFT);
					if (clickListener != null) {
						clickListener.onPositionSelected(currentPosition);
					}
				}
			}
		});

		rightButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (currentPosition != POSITION.RIGHT) {
					setCurrentPosition(POSITION.RIGHT);
					if (clickListener != null) {
						clickListener.onPositionSelected(currentPosition);
					}
				}
			}
		});
	}

	/**
	 * The selected side gets the selected background and text color, and the other side gets the
	 * unselected ones.
	 */
	private void updateButtonStyles() {
		if (currentPosition == POSITION.LEFT) {
			leftButton
					.setBackgroundResource(CalendarResources.btn_hon_slide_left_selected3);
			rightButton
					.setBackgroundResource(CalendarResources.btn_hon_slide_right_unselect3);
			leftButton.setTextColor(getResources().getColor(
					selectedTextColor));
			rightButton.setTextColor(getResources().getColor(
					unselectedTextColor));
		} else {
			leftButton
					.setBackgroundResource(CalendarResources.btn_hon_slide_left_unselect3);
			rightButton
					.setBackgroundResource(CalendarResources.btn_hon_slide_right_select3);
			leftButton.setTextColor(getResources().getColor(
					unselectedTextColor));
			rightButton.setTextColor(getResources().getColor(
					selectedTextColor));
		}
		postInvalidate();
	}

	public POSITION getCurrentPosition() {
		return currentPosition;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// With a zero default, getDefaultSize takes the spec size for AT_MOST and EXACTLY specs
		// and 0 for UNSPECIFIED.
		final int measureSpecWidth = getDefaultSize(0, widthMeasureSpec);
		final int measureSpecHeight = getDefaultSize(0, heightMeasureSpec);
		setMeasuredDimension(measureSpecWidth, measureSpecHeight);

		final int parentWidth = getMeasuredWidth();
		final int parentHeight = getMeasuredHeight();

		if (ratioFixed) {
			// Example: a width of 963 px gives a height of 100 px. The children are then measured
			// against that exact height.
			int fixHeight = (int) (parentWidth / 9.63f);
			super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(
					fixHeight, MeasureSpec.EXACTLY));
		} else {
			super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(
					parentHeight, MeasureSpec.EXACTLY));
		}

	}

	/**
	 * Only restyles the buttons. Unlike a click, it does not call the listener.
	 */
	public void setCurrentPosition(POSITION currentPosition) {
		this.currentPosition = currentPosition;
		updateButtonStyles();
	}

	/**
	 * Updates the stored name and the visible caption together.
	 */
	public void setLeftButtonName(String leftButtonName) {
		this.leftButtonName = leftButtonName;
		leftButton.setText(leftButtonName);
	}

	public void setOnCustomSelectionBarClickListener(
			CustomSelectionBarListener listener) {
		clickListener = listener;
	}

	public void setRightButtonName(String rightButtonName) {
		this.rightButtonName = rightButtonName;
		rightButton.setText(rightButtonName);
	}

	public interface CustomSelectionBarListener {
		void onPositionSelected(POSITION position);
	}

}
