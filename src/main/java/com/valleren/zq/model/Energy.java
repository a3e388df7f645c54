/*
 * Holds an energy value as four values set together in its only constructor, which is not
 * JSON-based; the setters change each one afterwards.
 */
package com.valleren.zq.model;

import java.io.Serializable;

/**
 * 能量值
 * 
 */
public class Energy implements Serializable {

	private static final long serialVersionUID = 3067319798363341185L;

	private String content;
	private int path;
	private boolean isChange;
	private int number;

	/**
	 * With no no-argument constructor, every instance has to be created with all four values
	 * passed in.
	 */
	public Energy(String content, int path, boolean isChange, int number) {
		this.content = content;
		this.path = path;
		this.isChange = isChange;
		this.number = number;
	}

	public String getContent() {
		return content;
	}

	public int getNumber() {
		return number;
	}

	public int getPath() {
		return path;
	}

	public boolean isChange() {
		return isChange;
	}

	public void setChange(boolean isChange) {
		this.isChange = isChange;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setNumber(int number) {
		this.number = number;
	}

	public void setPath(int path) {
		this.path = path;
	}
}
