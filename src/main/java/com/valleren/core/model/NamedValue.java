/*
 * Immutable pair of a name and a double value, both fixed by the constructor.
 */
package com.valleren.core.model;

public class NamedValue {

	private String name;
	private double value;

	public NamedValue(String name, double value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public double getValue() {
		return value;
	}
}
