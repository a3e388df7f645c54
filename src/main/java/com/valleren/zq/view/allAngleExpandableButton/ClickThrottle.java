/*
 * Tells whether a click came within a set number of milliseconds of the previous one.
 */
package com.valleren.zq.view.allAngleExpandableButton;

/**
 * 防抖动控制
 */
public class ClickThrottle {
	private long lastClickTime = 0;
	private int interval;

	public ClickThrottle(int interval) {
		this.interval = interval;
	}

	public boolean isRapidClick() {
		// Each call updates the timestamp: with interval 500, calls 300 ms apart keep returning
		// true.
		boolean isRapidClick = System.currentTimeMillis() - lastClickTime > interval ? false
				: true;
		lastClickTime = System.currentTimeMillis();
		return isRapidClick;
	}
}
