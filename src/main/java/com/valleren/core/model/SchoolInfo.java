/*
 * Parses a school or college record from JSON, including a nested array of colleges that become
 * child SchoolInfo objects of type 1. The JSON constructor decides whether the JSON id is a school
 * id or a college id by looking for the text areaCode. The other constructors build bare entries
 * or named entries with change and null flags, and most fields have a getter and setter.
 */
package com.valleren.core.model;

import com.valleren.util.StringUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SchoolInfo implements Serializable {
	private static final long serialVersionUID = -5228963448039167653L;
	private long id;
	private String name;
	private String areacode;
	private String city;
	private int count;
	private int valid;
	private String collegeId;
	private String collegeName;
	private String schoolName;
	private String specialty;
	private String classes;
	private String entranceYear;
	private long schoolId;
	private boolean isChange;
	private boolean isNull;
	private int type;// 1 为学院，默认 0
	private double lnt;
	private double lat;
	/**
	 * Starts empty and is filled only by the JSON constructor from the college key.
	 */
	private List<SchoolInfo> collegeList = new ArrayList<SchoolInfo>();

	public SchoolInfo() {
		super();
	}

	public SchoolInfo(String name, boolean isChange, boolean isNull) {
		super();
		this.name = name;
		this.isChange = isChange;
		this.isNull = isNull;
	}

	public SchoolInfo(JSONObject obj, int type) {
		this.collegeId = obj.optString("collegeId");
		// The test is on the whole serialized text, so areaCode appearing anywhere, even inside a
		// nested college or a string value, counts; e.g. {"id":7,"name":"A"} leaves id 0 and
		// collegeId "7", while adding an areaCode key sets id to 7 and keeps collegeId from the
		// collegeId key.
		String objStr = obj.toString();
		// 不含 areaCode 时，id 即为学院 id
		if (objStr.contains("areaCode")) {
			this.id = obj.optLong("id");
		} else {
			this.collegeId = obj.optString("id");
		}
		this.name = obj.optString("name");
		this.areacode = obj.optString("areaCode");
		this.city = obj.optString("city");
		this.count = obj.optInt("count");
		this.valid = obj.optInt("valid");
		this.classes = obj.optString("classes");
		this.schoolName = obj.optString("schoolName");
		this.schoolId = obj.optLong("schoolId");
		this.entranceYear = obj.optString("entranceYear");
		this.specialty = obj.optString("specialty");
		this.collegeName = obj.optString("collegeName");
		// optString returns the array's JSON text, so it is wrapped in an object and parsed again
		// to get a JSONArray; a missing key gives an empty string and no children.
		String college = obj.optString("college");
		if (StringUtil.isNotEmpty(college)) {
			// 包装成对象后再取出学院数组
			college = "{\"college\":" + college + "}";
			try {
				JSONObject object = new JSONObject(college);
				JSONArray collegeArray = object.optJSONArray("college");
				if (collegeArray != null && collegeArray.length() > 0) {
					for (int i = 0; i < collegeArray.length(); i++) {
						// Children are built with type 1 and recurse, so a college with its own
						// college array gets children too; a parse error is printed and adds no
						// children.
						SchoolInfo info = new SchoolInfo(collegeArray.optJSONObject(i), 1);
						collegeList.add(info);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		// type is set last, after the children, and comes from the argument rather than the JSON.
		this.type = type;
	}

	public String getAreacode() {
		return areacode;
	}

	public String getCity() {
		return city;
	}

	public String getClasses() {
		return classes;
	}

	public String getCollegeId() {
		return collegeId;
	}

	public List<SchoolInfo> getCollegeList() {
		return collegeList;
	}

	public String getCollegeName() {
		return collegeName;
	}

	public int getCount() {
		return count;
	}

	public String getEntranceYear() {
		return entranceYear;
	}

	public long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public long getSchoolId() {
		return schoolId;
	}

	public String getSchoolName() {
		return schoolName;
	}

	public String getSpecialty() {
		return specialty;
	}

	public int getType() {
		return type;
	}

	public int getValid() {
		return valid;
	}

	public boolean isChange() {
		return isChange;
	}

	public boolean isNull() {
		return isNull;
	}

	public void setAreacode(String areacode) {
		this.areacode = areacode;
	}

	public void setChange(boolean isChange) {
		this.isChange = isChange;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setClasses(String classes) {
		this.classes = classes;
	}

	public void setCollegeId(String collegeId) {
		this.collegeId = collegeId;
	}

	public void setCollegeList(List<SchoolInfo> collegeList) {
		this.collegeList = collegeList;
	}

	public void setCollegeName(String collegeName) {
		this.collegeName = collegeName;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public void setEntranceYear(String entranceYear) {
		this.entranceYear = entranceYear;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setNull(boolean isNull) {
		this.isNull = isNull;
	}

	public void setSchoolId(long schoolId) {
		this.schoolId = schoolId;
	}

	public void setSchoolName(String schoolName) {
		this.schoolName = schoolName;
	}

	public void setSpecialty(String specialty) {
		this.specialty = specialty;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setValid(int valid) {
		this.valid = valid;
	}

}
