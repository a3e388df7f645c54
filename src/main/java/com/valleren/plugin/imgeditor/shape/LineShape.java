/*
 * Line shape holding start and end points. The start point can be replaced, while the end point
 * stays the instance created with the shape and is reached only through its getter.
 */
package com.valleren.plugin.imgeditor.shape;

import android.graphics.Path;

public class LineShape extends BaseShape {

	private ShapePoint startPoints = new ShapePoint();
	private ShapePoint endPoints = new ShapePoint();
	
	/**
	 * 获取图形起点
	 * @return
	 */
	public ShapePoint getStartPoints() {
		return startPoints;
	}
	
	@Override
	public void setPath(Path path) {
		this.path = path;
	}
	/**
	 * 设置图形起点
	 * @param startPoints
	 */
	public void setStartPoints(ShapePoint startPoints) {
		this.startPoints = startPoints;
	}
	
	/**
	 * 获取图形终点坐标
	 * @return
	 */
	public ShapePoint getEndPoints() {
		return endPoints;
	}
}
