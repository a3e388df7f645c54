/*
 * Holds the settings of one expandable-button item: its icon, colour, labels and distance, and
 * whether it rotates and is enabled. Instances come from createWithIcon, which marks the item as
 * rotating and loads the icon from a resource. They are then adjusted through setters, and clone
 * makes a copy.
 */
package com.valleren.zq.view.allAngleExpandableButton;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class ButtonItemConfig implements Cloneable {

	private Drawable icon;
	private int color;
	private String[] labels;
	private float distance;

	private boolean rotating;
	/**
	 * Items start disabled until setEnabled(true) is called.
	 */
	private boolean enabled = false;

	private ButtonItemConfig(boolean rotating) {
		// The colour stays -1 until setColor or setColorFromResource replaces it.
		this.color = -1;
		this.rotating = rotating;
	}

	public static ButtonItemConfig createWithIcon(Context context, int iconRes,
			float distance) {
		ButtonItemConfig btnItem = new ButtonItemConfig(true);
		btnItem.rotating = true;
		btnItem.setDistance(distance);
		btnItem.setIconFromResource(context, iconRes);
		return btnItem;
	}

	public void setDistance(float distance) {
		this.distance = distance;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public void setIconFromResource(Context context, int iconRes) {
		icon = context.getResources().getDrawable(iconRes);
	}

	public void setIcon(Drawable icon) {
		this.icon = icon;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public void setLabels(String[] labels) {
		this.labels = labels;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setColorFromResource(Context context, int colorRes) {
		this.color = context.getResources().getColor(colorRes);
	}

	public void setRotating(boolean rotating) {
		this.rotating = rotating;
	}

	public String[] getLabels() {
		return labels;
	}

	public Drawable getIcon() {
		return icon;
	}

	@Override
	protected Object clone() throws CloneNotSupportedException {
		// super.clone already copies every field, and the setters assign the same values again, so
		// the icon Drawable and the labels array are shared by both copies.
		ButtonItemConfig buttonItem = (ButtonItemConfig) super.clone();
		buttonItem.setRotating(this.rotating);
		buttonItem.setColor(this.color);
		buttonItem.setEnabled(this.enabled);
		buttonItem.setIcon(this.icon);
		buttonItem.setDistance(this.distance);
		buttonItem.setLabels(this.labels);
		return buttonItem;
	}

	public boolean isRotating() {
		return rotating;
	}

	public float getDistance() {
		return distance;
	}

	public int getColor() {
		return color;
	}
}
