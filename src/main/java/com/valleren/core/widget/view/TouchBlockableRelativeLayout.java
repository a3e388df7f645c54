/*
 * Wraps RelativeLayout so that, while it is blocked, each touch is offered to a listener before it
 * reaches the children.
 */
package com.valleren.core.widget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * 可阻塞事件分发的布局
 *
 */
public class TouchBlockableRelativeLayout extends RelativeLayout {
	private boolean blocked = false;
	private BlockedTouchListener blockedListener;
	
	public interface BlockedTouchListener {
		public boolean onBlockedTouch(MotionEvent ev);
	}
	
	public TouchBlockableRelativeLayout(Context context) {
		super(context);
	}

	public TouchBlockableRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public TouchBlockableRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void setBlocked(boolean blocked) {
		this.blocked = blocked;
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean handled = false;
		// Only a blocked layout whose listener returns true consumes the event here. In every
		// other case, including a missing listener, normal dispatch to the children runs.
		if (blocked) {
			if (null != blockedListener)
				handled = blockedListener.onBlockedTouch(ev);
		}
		return handled ? handled : super.dispatchTouchEvent(ev);
	}

	public void setBlockedTouchEventListener(BlockedTouchListener l) {
		blockedListener = l;
	}
}
