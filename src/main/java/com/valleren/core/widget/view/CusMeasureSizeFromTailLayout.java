/*
 * Places visible children left to right in one row and ignores RelativeLayout rules. It measures
 * from the last child to the first, so later children claim their width first and earlier ones get
 * what is left. The measured height is the tallest child's height, and the width is the spec size
 * unless the children together need more. The gravity_rule attribute sets each child's vertical
 * offset in onLayout.
 */
package com.valleren.core.widget.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.valleren.core.AppResources;

public class CusMeasureSizeFromTailLayout extends RelativeLayout {

	/**
	 * 15 and 16 are handled in onLayout; 0 or any other value places children at the top.
	 */
	private int gravityRule = 0;
	
	public CusMeasureSizeFromTailLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		readAttributes(context, attrs, defStyle);
	}

	public CusMeasureSizeFromTailLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		readAttributes(context, attrs, 0);
	}

	public CusMeasureSizeFromTailLayout(Context context) {
		super(context);
		readAttributes(context, null, 0);
	}
	
	private void readAttributes(Context context, AttributeSet attrs, int defStyle){
		 if(isInEditMode() || attrs == null){
			 return;
		 }
		 
		 TypedArray a = context.obtainStyledAttributes(attrs, AppResources.Styleables.CusMeasureSizeFromTailLayout);
		 
		 gravityRule = a.getInt(AppResources.Styleables.CusMeasureSizeFromTailLayout_gravity_rule, 0);
		 
		 a.recycle();
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// The gap between two neighbours is the previous right margin plus the next left margin.
		// Example: A is 100 wide with right margin 10 and B has left margin 5, so B starts at 115.
		int parentHeight = b - t;
		
		int tr = 0;  // right margin of the previous child
		int tl = 0;  // temp left
		int tt = 0;  // temp top
		
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			
			if (child.getVisibility() == View.GONE) {
				continue;
			}
			
			// layout
			tt = 0;
			// 15: center vertically
			if(gravityRule == 15 && !isInEditMode()){
				tt = (parentHeight - child.getMeasuredHeight()) / 2;
				// A child taller than this layout is clamped to the top instead of getting a
				// negative top.
				if(tt < 0){
					tt = 0;
				}
			}
			
			// 16: align to bottom
			if(gravityRule == 16 && !isInEditMode()){
				tt = parentHeight - child.getMeasuredHeight();
				if(tt < 0){
					tt = 0;
				}
			}
			
			
			LayoutParams params = ((LayoutParams) child.getLayoutParams());
			int marginLeft = params.leftMargin + tr;
			tr = params.rightMargin;
			child.layout(tl + marginLeft, tt, tl + marginLeft + child.getMeasuredWidth(), tt + child.getMeasuredHeight());
			tl += child.getMeasuredWidth() + marginLeft;
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Each child gets an AT_MOST width equal to what is left after the children to its right.
		// Example: a spec of 300 and a last child 120 wide with 10 px margins on each side leave
		// 160 for the one before it; negative leftovers are clamped to 0.
		int resultWidth = MeasureSpec.getSize(widthMeasureSpec);
		int resultHeight = MeasureSpec.getSize(heightMeasureSpec);
		int width = resultWidth;
		int sumWidth = 0;
		int maxHeight = 0;
		
		int count = getChildCount();
		for (int i = count - 1; i >= 0; i--) {
			View child = getChildAt(i);
			if (child.getVisibility() == View.GONE) {
				continue;
			}
			
			// measure
			int marginLeft = 0;
			int marginRight = 0;
			marginLeft = ((LayoutParams) child.getLayoutParams()).leftMargin;
			marginRight = ((LayoutParams) child.getLayoutParams()).rightMargin;
			child.measure(MeasureSpec.makeMeasureSpec(Math.max(width, 0),
					MeasureSpec.AT_MOST), heightMeasureSpec);
			width = width - marginLeft;
			width = width - marginRight;
			width = width - child.getMeasuredWidth();

			// measure finish
			sumWidth = sumWidth + marginLeft + child.getMeasuredWidth() + marginRight;
			maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
		}

		int measuredWidth = resultWidth;
		int measuredHeitght = maxHeight;
		// The row can be wider than the spec, for example when a child given 0 still measures
		// wider, and then the measured width grows to the sum.
		if(sumWidth > measuredWidth){
			measuredWidth = sumWidth;
		}

		setMeasuredDimension(measuredWidth, measuredHeitght);
	}
	
}
