/*
 * Keeps an image spinning by one degree per frame while auto-circling is on. Each draw increments
 * the rotation and requests another redraw, and turning auto-circling off resets the angle to
 * zero.
 */
package com.valleren.core.widget.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

public class AutoCircleImageView extends ImageView {

	public AutoCircleImageView(Context context) {
		super(context);
	}

	public AutoCircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AutoCircleImageView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	private boolean autoCircle = false;
	
	private int angle = 0;
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if(autoCircle){
			setRotation(++angle);
			postInvalidate();
		}
	}
	
	private boolean needsInit;
	public void setAutoCircle(boolean autoCircle){
		this.autoCircle = autoCircle;
		if(!autoCircle)
			angle = 0;
		// The rotation setup runs at most once, and only after the view has a nonzero width and
		// height.
		if(needsInit && getWidth()!=0 && getHeight()!=0){
			needsInit=false;
			setRotationX(getWidth()/2);
			setRotationY(getHeight()/2);
			setRotation(angle);
		}
		postInvalidate();
	}
}
