/*
 * Text shape with a point and a text string that defaults to empty, so getText returns an empty
 * string until setText is called.
 */
package com.valleren.plugin.imgeditor.shape;

public class TextShape extends BaseShape {
	private ShapePoint points = new ShapePoint();
	private String text="";
	public void setText(String text){
		this.text=text;
	}
	
	/**
	 * 获取图形的坐标
	 * @return
	 */
	public ShapePoint getPoints() {
		return points;
	}
	
	public String getText(){
		return text;
	}
	
}
