/*
 * Sizes a RelativeLayout so its height is its width times ratio, with ratio and fitInside read
 * from XML attributes that default to 1 and false. onMeasure takes the sizes the parent offers,
 * shrinks the width to the offered height when fitInside is set and that height is smaller, then
 * measures the children with both sizes fixed.
 */
package com.valleren.core.widget.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.valleren.core.AppResources;

public class SquareRelativeLayout extends RelativeLayout {

	private float ratio = 1.0f;
	private boolean fitInside = false;
	
	public SquareRelativeLayout(Context context) {
		super(context);
		readAttributes(context, null, 0);
	}
	
	 public SquareRelativeLayout(Context context, AttributeSet attrs) {
		 super(context, attrs);
		 readAttributes(context, attrs, 0);
	 }

	 public SquareRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		readAttributes(context, attrs, defStyle);
	}
	 
	 /**
	  * Without attributes the defaults stay in place.
	  */
	 private void readAttributes(Context context, AttributeSet attrs, int defStyle){
		if(attrs != null){
			final TypedArray a = context.obtainStyledAttributes(attrs, AppResources.Styleables.SquareRelativeLayoutRatio);
			ratio = a.getFloat(AppResources.Styleables.SquareRelativeLayoutRatio_ratio, 1.0f);
			fitInside = a.getBoolean(AppResources.Styleables.SquareRelativeLayoutRatio_isFitInside, false);
			a.recycle();
		}
	 }

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// getDefaultSize with 0 takes each spec's size, or 0 when the spec is UNSPECIFIED.
		setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
		int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        // 高度按宽度乘以 ratio 计算
        if(fitInside){
        	if (height < width) {
                width = height;
            } 
        }
        // Example: offered 400x300 with ratio 1 gives 400x400, or 300x300 with fitInside; ratio
        // 0.5 on width 301 gives height 150 after truncation.
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec((int) (width * ratio), MeasureSpec.EXACTLY));
	}

	
}
