/*
 * Wraps ListView so that a flag can stop it from reacting to touches, handing each blocked event
 * to an optional listener instead. Interception follows ListView's own rules while intercepting is
 * true.
 */
package com.valleren.core.widget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * 可阻塞触摸事件的列表
 *
 */
public class TouchBlockableListView extends ListView {
	private boolean blocked = false;
	private boolean intercepting = true;
	private BlockedTouchListener blockedListener;
	
	public interface BlockedTouchListener {
		public void onBlockedTouch(MotionEvent ev);
	}
	
	
	public TouchBlockableListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public TouchBlockableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// When intercepting is false, the list never takes a gesture away from its children.
		return intercepting ? super.onInterceptTouchEvent(ev) : false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean handled = false;
		// A blocked list reports the event and returns false, so ListView neither scrolls nor
		// selects; after a refused ACTION_DOWN, the rest of that gesture goes to the parent.
		if (blocked) {
			if (null != blockedListener)
				blockedListener.onBlockedTouch(ev);
			handled = false;
		} else {
			handled = super.onTouchEvent(ev);
		}
		return handled;
	}

	public void setBlockedTouchEventListener(BlockedTouchListener l) {
		blockedListener = l;
	}

	public void setBlocked(boolean blocked) {
		this.blocked = blocked;
	}
	
	
}
