/*
 * Draws a gradient drawable as a horizontal bar whose width follows the percent given to
 * setPercent; each call to setPercent redraws the view.
 */
package com.valleren.zq.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.valleren.zq.R;

public class MyGradientBar extends View {

	public MyGradientBar(Context context) {
		super(context);
	}

	public MyGradientBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyGradientBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Drawable drawable = getContext().getResources().getDrawable(R.drawable.heart_point_bar_main_gradient_bar);
		// Width is percent/100 of (width − 10), plus 10, so 0 percent still draws 10px; for
		// example, a 210px view at 50 percent draws 0.5*200+10 = 110px.
		drawable.setBounds(0, 0, (int) (percent / 100f * (getWidth() - 10)) + 10, getHeight());
		drawable.draw(canvas);
	}

	private int percent;

	public void setPercent(int percent) {
		this.percent = percent;
		invalidate();
	}
}
