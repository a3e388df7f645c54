/*
 * Serializable holder for one image-editing function. It carries the title and icon resource that
 * ImageFunctionAdapter displays, plus an id, a name and an ActionListener. The three-argument
 * constructor also stores a reference to the object itself, and clear() drops that reference.
 */
package com.valleren.plugin.imgeditor;

import java.io.Serializable;

public class ImageFunctionModel implements Serializable{

	private static final long serialVersionUID = 2471326544407668195L;
	private String title;
	private int icon;
	private long id;
	private String name;
	/**
	 * ActionListener declares no methods, so a caller must check or cast to its actual type to act
	 * on it.
	 */
	public ActionListener listener;
	/**
	 * Set only by the three-argument constructor. The other constructors leave it null.
	 */
	private ImageFunctionModel selfRef;
	
	public ImageFunctionModel(){
		
	}
	
	public ImageFunctionModel(String title , int icon){
		this.icon = icon;
		this.title = title;
	}
	
	public ImageFunctionModel(String title , int icon , ActionListener listener){
		this.title = title;
		this.icon = icon;
		this.listener = listener;
		selfRef = this;
	}
	
	public void clear(){
		// 释放对自身的引用
		selfRef = null;
	}
	
	public int getIcon() {
		return icon;
	}

	public long getId() {
		return id;
	}
	
	public ActionListener getListener() {
		return listener;
	}

	public String getName() {
		return name;
	}

	public String getTitle() {
		return title;
	}

	public void setIcon(int icon) {
		this.icon = icon;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setListener(ActionListener listener) {
		this.listener = listener;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public static interface ActionListener{
		
	}
}
