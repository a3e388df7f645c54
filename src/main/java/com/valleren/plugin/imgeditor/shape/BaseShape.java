/*
 * Common drawing state for shapes: alpha, a path, a layer position and a stroke width that starts
 * at 3, with accessors for path, alpha and layer.
 */
package com.valleren.plugin.imgeditor.shape;

import android.graphics.Path;

public class BaseShape {
	/**
	 * Package-private, so other classes in the shape package can read it directly.
	 */
	int alpha;
	protected Path path = new Path(); // 图形路径
	private int[] rgbValues = new int[3];
	int layerIndex;// 图形层位置
	protected float strokeWidth;

	public BaseShape() {
		this.rgbValues[0] = 0;
		this.rgbValues[1] = 0;
		this.rgbValues[2] = 0;
		strokeWidth = 3;
	}

	/**
	 * 设置图形透明度
	 * 
	 * @param value
	 */
	public void setAlpha(int value) {
		alpha = value;
	}

	/**
	 * Stores the given Path object itself; later changes to it show through getPath.
	 */
	public void setPath(Path path) {
		this.path = path;
	}

	/**
	 * 设置图形层位置
	 * 
	 * @param index
	 */
	public void setLayerIndex(int index) {
		layerIndex = index;
	}

	/**
	 * 获取图形层位置
	 */
	public int getLayerIndex() {
		return layerIndex;
	}

	/**
	 * 获取图形路径
	 * 
	 * @return
	 */
	public Path getPath() {
		return this.path;
	}
}
