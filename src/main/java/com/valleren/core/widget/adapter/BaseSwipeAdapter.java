package com.valleren.core.widget.adapter;

public abstract class BaseSwipeAdapter extends
		com.daimajia.swipe.adapters.a {

	public BaseSwipeAdapter() {
		super();
		// Installs SwipeItemManager, whose overrides swallow exceptions.
		a_4 = new SwipeItemManager(this);
	}

}
