package com.valleren.core.model;

/**
 * EventBus event of the main screen, told apart by its type.
 */
public class MainEvent {
	private int type;

	public MainEvent(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}
}
