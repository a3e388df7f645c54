/*
 * General holder whose constructors each set one group, time with flag, enabled, or count, leaving
 * the other fields at Java defaults. Only object and count can change later; time and flag are
 * fixed once built.
 */
package com.valleren.core.model;

public class VariantHolder {

	private Object object;
	private long time;
	private boolean flag;
	private int count;
	private boolean enabled;

	public VariantHolder() {
	}

	public VariantHolder(long time, boolean flag) {
		this.time = time;
		this.flag = flag;
	}

	public VariantHolder(boolean enabled) {
		this.enabled = enabled;
	}

	public VariantHolder(int count) {
		this.count = count;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public void setObject(Object object) {
		this.object = object;
	}

	public Object getObject() {
		return object;
	}

	public boolean isFlag() {
		return flag;
	}

	public long getTime() {
		return time;
	}
}
