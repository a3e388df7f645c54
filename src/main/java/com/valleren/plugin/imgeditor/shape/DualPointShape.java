/*
 * Shape defined by two corner points, held as replaceable ShapePoint references, plus a centre
 * point that starts as a fresh ShapePoint and has no setter. The getters return the held instances
 * rather than copies, so changes made through them change this shape.
 */
package com.valleren.plugin.imgeditor.shape;

import android.graphics.Path;

/**
 * ClassName:DualPointShape.java
 * Function: 包含两个点的图形
 */
public class DualPointShape extends BaseShape{
	
	private ShapePoint leftPoints = new ShapePoint();
	private ShapePoint rightPoints = new ShapePoint();
	private float offsetX = 0;
	private float offsetY = 0;
	private float scaleX = 0;
	private float scaleY = 0;
	private ShapePoint centerPoints = new ShapePoint();
	
	public DualPointShape(){
	}
	
	/**
	 * 设置图形显示路径
	 */
	@Override
	public void setPath(Path path) {
		// Same as the inherited setter: stores the given Path in the inherited path field.
		this.path = path;
	}
	
	/**
	 * 设置图形左上角坐标
	 * @param leftPoints
	 */
	public void setLeftPoints(ShapePoint leftPoints){
		this.leftPoints = leftPoints;
	}
	
	/**
	 * 该图形中点
	 * @return 图形中点坐标
	 */
	public ShapePoint getCenterPoints(){
		return centerPoints;
	}
	
	/**
	 * 设置图形右下角坐标
	 * @param rightPoints
	 */
	public void setRightPoints(ShapePoint rightPoints){
		this.rightPoints = rightPoints;
	}
	
	/**
	 * 获取图形左上角坐标
	 * @return
	 */
	public ShapePoint getLeftPoints(){
		return leftPoints;
	}
	
	/**
	 * 获取图形右下角坐标
	 * @return
	 */
	public ShapePoint getRightPoints(){
		return rightPoints;
	}
	
}
