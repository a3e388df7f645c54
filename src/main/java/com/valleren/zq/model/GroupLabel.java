/*
 * Parses a JSON response into GroupLabel values, one per element of data.offical, each filled by
 * JsonUtils.fillFieldsFromJson and added in array order. Any exception is printed and the labels
 * parsed so far are returned, so malformed text, a missing data object or a missing array all end
 * in a possibly empty list rather than an error.
 */
package com.valleren.zq.model;

import com.valleren.util.JsonUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GroupLabel implements Serializable {

	private static final long serialVersionUID = -12517927235620120L;

	private long id;
	private String name;
	private int source_type;
	private long _version_;
	private int count;
	private int room_type;
	private int tag_type;
	private int gender_type;

	public static List<GroupLabel> newInstanceWithStr(String jsonStr) {
		List<GroupLabel> list = new ArrayList<GroupLabel>();
		try {
			JSONObject jsonObject = new JSONObject(jsonStr);
			JSONObject data = jsonObject.optJSONObject("data");
			if (data != null) {
				JSONArray array = data.optJSONArray("offical");
				// When offical is absent, array is null and length() throws a
				// NullPointerException, which the catch-all below turns into an empty result.
				for (int i = 0; i < array.length(); i++) {
					GroupLabel label = new GroupLabel();
					JsonUtils.fillFieldsFromJson(array.optJSONObject(i), label);
					list.add(label);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	public int getGender_type() {
		return gender_type;
	}

	public long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public int getRoom_type() {
		return room_type;
	}

	public int getSource_type() {
		return source_type;
	}

	public int getTag_type() {
		return tag_type;
	}

	public long get_version_() {
		return _version_;
	}

	public void setGender_type(int gender_type) {
		this.gender_type = gender_type;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setRoom_type(int room_type) {
		this.room_type = room_type;
	}

	public void setSource_type(int source_type) {
		this.source_type = source_type;
	}

	public void setTag_type(int tag_type) {
		this.tag_type = tag_type;
	}

	public void set_version_(long _version_) {
		this._version_ = _version_;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

}
