/*
 * Rectangle shape with a width, height and rotation that start at 0 and have plain accessors. It
 * also holds a ShapePoint, returned as the held instance, with no setter.
 */
package com.valleren.plugin.imgeditor.shape;

public class RectShape extends BaseShape {
	private float width = 0;
	private float height = 0;
	/**
	 * Angle stored as given; nothing here normalises or limits it.
	 */
	private float rotation = 0;
	private ShapePoint points = new ShapePoint();
	
	/**
	 * 获取图形的宽度
	 * @return
	 */
	public float getWidth() {
		return width;
	}
	/**
	 * 设置图形的宽度
	 * @param width
	 */
	public void setWidth(float width) {
		this.width = width;
	}
	/**
	 * 获取图形高度
	 * @return
	 */
	public float getHeight() {
		return height;
	}
	/**
	 * 设置图形高度
	 * @param height
	 */
	public void setHeight(float height) {
		this.height = height;
	}
	/**
	 * 获取图形旋转角度
	 * @return
	 */
	public float getRotation() {
		return rotation;
	}
	/**
	 * 设置图形旋转角度
	 * @param rotation
	 */
	public void setRotation(float rotation) {
		this.rotation = rotation;
	}
	public ShapePoint getPoints() {
		return points;
	}

}
