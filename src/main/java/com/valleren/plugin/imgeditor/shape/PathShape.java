/*
 * Gesture-drawn shape whose path accessors use currentPath, so these accessors neither set nor
 * return the inherited path field.
 */
package com.valleren.plugin.imgeditor.shape;

import android.graphics.Path;

/**
 * 由手势作画的图形
 */
public class PathShape extends BaseShape{

	protected Path currentPath = new Path();
	
	@Override
	public void setPath(Path path) {
		currentPath = path;
	}
	
	@Override
	public Path getPath() {
		return currentPath;
	}
	
}
