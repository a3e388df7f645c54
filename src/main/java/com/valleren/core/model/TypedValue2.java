/*
 * Pairs a value of any type with an int type code fixed when the object is made.
 */
package com.valleren.core.model;

public class TypedValue2 {

	private int type;
	private Object value;

	public TypedValue2(int type) {
		this.type = type;
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}

	public int getType() {
		return type;
	}
}
