/*
 * Mutable holder of min and max with an optional timestamp, label and description; nothing checks
 * that min is at most max.
 */
package com.valleren.core.model;

public class IntRange {
	
	public int min;
	public int max;
	public long timestamp;
	public String label;
	public String description;

	public IntRange() {

	}

	public IntRange(int min, int max) {
		this.min = min;
		this.max = max;
	}
}
