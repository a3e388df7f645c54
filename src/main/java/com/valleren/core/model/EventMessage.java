package com.valleren.core.model;

/**
 * EventBus event carrying a type and a text content.
 */
public class EventMessage {
	private int type;
	private String content;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
