package com.valleren.core.widget.view;

/**
 * Told when an activity window has finished turning translucent.
 */
public interface TranslucentListener {
	void onTranslucentComplete();
}
