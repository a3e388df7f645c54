/*
 * Holds one process-wide search state made of an enabled flag, the search text and a position that
 * starts at 1. Every caller shares the single instance created when the class loads, and reset
 * restores those starting values.
 */
package com.valleren.plugin.im;

public class ImSearchState {

	private static ImSearchState instance = new ImSearchState();
	private boolean enabled = false;
	private String text = "";
	private int position = 1;

	private ImSearchState() {

	}

	public static ImSearchState getInstance() {
		return instance;

	}

	public void setPosition(int position) {
		this.position = position;

	}

	public void setText(String text) {
		this.text = text;

	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;

	}

	public void reset() {
		this.enabled = false;
		this.text = "";
		this.position = 1;
	}

	public int getPosition() {
		return position;
	}

	public String getText() {
		return text;
	}

	public boolean isEnabled() {
		return enabled;
	}
}
