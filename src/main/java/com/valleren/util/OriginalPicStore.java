/*
 * Process-wide singleton that maps a picture key to its original file, that file's size and a 0/1
 * flag. The map is written to shared preferences after each change. Each value is a string such as
 * "/sd/o.jpg;size2048;0", and the whole map is saved as one comma-joined key,value,key,value
 * string. init loads that string, and the getters split values on semicolons. A separate list of
 * checked file paths lives only in memory.
 */
package com.valleren.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.valleren.core.log.LogToast;
import com.valleren.core.widget.session.BaseApplication;

import java.util.ArrayList;
import java.util.HashMap;

public class OriginalPicStore {
	private static OriginalPicStore instance = new OriginalPicStore();
	/**
	 * Keys and values must not contain commas, and originals must not contain semicolons, for the
	 * saved string and the field splits to line up.
	 */
	private HashMap<String, String> originalMap = new HashMap<String, String>();
	private ArrayList<String> checkedList = new ArrayList<String>();

	private OriginalPicStore() {
	}

	public static OriginalPicStore getInstance() {
		return instance;
	}

	private void loadFromPrefs() {
		String v = BaseApplication.getInstance()
				.getSharedPreferences("SP_ORIGINAL_PIC", Context.MODE_PRIVATE)
				.getString("KEY_ORIGINAL_PIC", "");
		// A stored string of a million characters or more is wiped instead of parsed, so the map
		// starts empty.
		if (v.length() >= 1000000) {
			clearPrefs();
		} else {
			parseOriginals(v);
		}
	}

	private void saveToPrefs() {
		SharedPreferences prefs = BaseApplication.getInstance()
				.getSharedPreferences("SP_ORIGINAL_PIC", Context.MODE_PRIVATE);
		String value = serializeOriginals();
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("KEY_ORIGINAL_PIC", value);
		editor.commit();
	}

	private void clearPrefs() {
		SharedPreferences prefs = BaseApplication.getInstance()
				.getSharedPreferences("SP_ORIGINAL_PIC", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("KEY_ORIGINAL_PIC", "");
		editor.commit();
	}

	private String serializeOriginals() {
		if (originalMap == null) {
			return "";
		}
		String[] keys = originalMap.keySet().toArray(new String[0]);
		if (keys == null || keys.length == 0) {
			return "";
		}
		String key;
		String value;
		// For one entry this builds "a.jpg,/sd/o.jpg;size2048;0," and then drops the trailing
		// comma. HashMap iteration gives the entries in no fixed order.
		String data = "";
		for (int i = 0; i < keys.length; i++) {
			key = keys[i];
			value = originalMap.get(key);
			data += key + ",";
			data += value + ",";
		}
		return TextUtils.isEmpty(data) ? "" : StringUtil
				.removeTrailingComma(data);
	}

	private void parseOriginals(String data) {
		if (TextUtils.isEmpty(data)) {
			return;
		}
		String[] fields = data.split(",");
		// An odd field count means some key has no value, and then nothing at all is loaded.
		// Parsed pairs are added to whatever the map already holds.
		if (fields == null || fields.length % 2 != 0) {
			return;
		}
		for (int i = 0; i < fields.length; i = i + 2) {
			if (i + 1 < fields.length) {
				originalMap.put(fields[i], fields[i + 1]);
			}
		}
	}

	/**
	 * Preferences come from BaseApplication rather than the context passed in. Calling init again
	 * re-reads the saved string into the existing map.
	 */
	public void init(Context context) {
		loadFromPrefs();
	}

	/**
	 * Removes the key from the checked list first, then sets the value's flag from 0 to 1 by
	 * replacing ";0" with ";1". A key with no stored value only leaves the list.
	 */
	public void markChecked(String key) {
		removeChecked(key);

		String v = originalMap.get(key);
		if (TextUtils.isEmpty(v)) {
			return;
		}
		originalMap.put(key, v.replace(";0", ";1"));
		saveToPrefs();
	}

	public void putOriginal(String key, String orignal, int imageSize) {
		String v = originalMap.get(key);
		// New values and values flagged 0 are rebuilt with flag 0, while values flagged 1 keep 1,
		// so storing an original again never clears a mark. A value ending in neither is written
		// back unchanged. For example, ("a.jpg", "/sd/o.jpg", 2048) on an empty map stores
		// "/sd/o.jpg;size2048;0".
		if (TextUtils.isEmpty(v) || v.endsWith(";0")) {
			v = orignal + ";size" + imageSize + ";0";
		} else if (v.endsWith(";1")) {
			v = orignal + ";size" + imageSize + ";1";
		}
		originalMap.put(key, v);
		saveToPrefs();

		LogToast.logError("test", "原图++ k:" + key + "  o:" + orignal + "  s:"
				+ imageSize);
	}

	/**
	 * Empties the map and the saved string but leaves the checked list as it is.
	 */
	public void reset() {
		originalMap = new HashMap<String, String>();
		clearPrefs();
	}

	public void removeChecked(String filePath) {
		checkedList.remove(filePath);
	}

	public void addChecked(String filePath) {
		if (!checkedList.contains(filePath)) {
			checkedList.add(filePath);
		}
	}

	public boolean isChecked(String filePath) {
		return checkedList.contains(filePath);
	}

	public String getOriginalPath(String key) {
		String v = originalMap.get(key);
		// Returns the first semicolon field, the original's path, or null when the key has no
		// value.
		return TextUtils.isEmpty(v) ? null : v.split(";")[0];
	}

	public boolean hasOriginal(String key) {
		return !TextUtils.isEmpty(getOriginalPath(key));
	}

	public String getOriginal(String key) {
		return getOriginalPath(key);
	}

	public int getOriginalSize(String key) {
		String v = originalMap.get(key);
		// Takes the second field with "size" stripped, so "size2048" gives 2048. A missing or
		// non-numeric field throws here.
		return TextUtils.isEmpty(v) ? 0 : Integer.parseInt(v.split(";")[1]
				.replace("size", ""));
	}

	public boolean isOriginal(String key) {
		String v = originalMap.get(key);
		if (TextUtils.isEmpty(v)) {
			return false;
		}
		try {
			// True only when the third field parses to exactly 1. A short or non-numeric value is
			// caught and reads as false.
			if (Integer.parseInt(v.split(";")[2]) == 1) {
				getOriginalPath(key);
				return true;
			}
		} catch (Exception e) {
		}
		return false;
	}
}
