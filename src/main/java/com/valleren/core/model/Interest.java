/*
 * Builds a tree of interests from JSON, each node holding a code, a name, its children and the
 * code of its parent, plus a select flag for choosing in a UI. Ordering compares codes as strings.
 */
package com.valleren.core.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Interest implements Serializable, Comparable {

	private String name;

	private String code;

	private List<Interest> childrenList = new ArrayList<Interest>();

	/** Code of the interest this one is listed under; null at the top level. */
	private String parentCode;

	private boolean select;

	public Interest() {
		super();
	}

	/**
	 * Recurses into each element of "children"; a missing code or name becomes an empty string
	 * through optString, and each child gets parentCode set to this node's code.
	 */
	public Interest(JSONObject obj) {
		this.code = obj.optString("code");
		this.name = obj.optString("name");
		JSONArray childrenArray = obj.optJSONArray("children");
		if (childrenArray != null && childrenArray.length() > 0) {
			for (int i = 0; i < childrenArray.length(); i++) {
				Interest in = new Interest(childrenArray.optJSONObject(i));
				in.parentCode = this.code;
				childrenList.add(in);
			}
		}
	}

	/**
	 * As Interest(obj), keeping only the first maxChildren children.
	 */
	public Interest(JSONObject obj, int maxChildren) {
		// this(obj) builds the full child list first, then the loop drops from the end, e.g. five
		// children with maxChildren 3 keep the first three; a negative maxChildren keeps all, 0
		// keeps none, and grandchildren are not trimmed.
		this(obj);
		while (childrenList.size() > maxChildren && maxChildren >= 0) {
			childrenList.remove(childrenList.size() - 1);
		}
	}

	@Override
	public int compareTo(Object another) {
		Interest in = (Interest) another;
		return code.compareTo(in.code);
	}

	public List<Interest> getChildrenList() {
		return childrenList;
	}

	public String getCode() {
		return code;
	}

	public String getName() {
		return name;
	}

	public void setChildrenList(List<Interest> childrenList) {
		this.childrenList = childrenList;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getParentCode() {
		return parentCode;
	}

	public void setParentCode(String parentCode) {
		this.parentCode = parentCode;
	}

	public boolean isSelect() {
		return select;
	}

	public void setSelect(boolean select) {
		this.select = select;
	}

}
