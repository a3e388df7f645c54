package com.valleren.core.model;

/**
 * EventBus event asking the unread badges of the given type to refresh.
 */
public class CountEvent {
	private int type;

	public CountEvent(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}
}
