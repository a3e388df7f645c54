/*
 * Shape holding a list of paths; getPaths returns the list itself, not a copy.
 */
package com.valleren.plugin.imgeditor.shape;

import android.graphics.Path;

import java.util.ArrayList;

public class PathHistory extends BaseShape {

	private ArrayList<Path> paths = new ArrayList<Path>();

	public ArrayList<Path> getPaths() {
		return paths;
	}
}
