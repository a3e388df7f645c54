/*
 * A SeekBar that returns false from every touch event, so it cannot be dragged and only moves when
 * progress is set from code.
 */
package com.valleren.zq.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

public class CusSeekBar extends SeekBar {
	public CusSeekBar(Context context) {
		super(context);
	}
	
	public CusSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CusSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
	
    @Override
    public boolean onTouchEvent(MotionEvent touchEvent){
    	// Not consuming the event leaves the touch for the parent views.
    	return false;
    }
}
