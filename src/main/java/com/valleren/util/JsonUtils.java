/*
 * Reads single typed values out of JSON and fills an object's fields from JSON by reflection. A
 * lookup searches the object and its nested objects for the key. convertValue then turns a numeric
 * result into the requested boxed number type, and other types pass through as found. String
 * inputs are parsed first and then follow the same path, and the extra public methods only
 * delegate. Failures give null, or are logged when filling fields.
 */
package com.valleren.util;

import android.util.Log;

import java.lang.reflect.Field;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONObject;

/**
 * 
 * Json解析辅助类
 * 
 */
public class JsonUtils {

	/**
	 * 转换数字
	 */
	@SuppressWarnings("unchecked")
	private static <T> T convertValue(T obj, final Class<T> type)
			throws ParseException {
		Object value = null;
		if (Number.class.isAssignableFrom(type)) {
			// A null input parses as "0", so a missing numeric key yields zero, not null.
			// NumberFormat parses the longest numeric prefix, so "3.7" asked as Integer parses to
			// 3.7 and then becomes 3. Unparseable text throws ParseException.
			value = NumberFormat.getInstance(Locale.US).parse(obj == null ? "0" : String.valueOf(obj));
			// Long and Double are converted too, so the result matches the requested type.
			if (type.getName().equals(Long.class.getName())) {
				value = Long.valueOf(((Number) value).longValue());
			} else if (type.getName().equals(Double.class.getName())) {
				value = Double.valueOf(((Number) value).doubleValue());
			} else if (type.getName().equals(Integer.class.getName())) {
				value = new Integer(((Number) value).intValue());
			} else if (type.getName().equals(Short.class.getName())) {
				value = new Short(((Number) value).shortValue());
			} else if (type.getName().equals(Byte.class.getName())) {
				value = new Byte(((Number) value).byteValue());
			} else if (type.getName().equals(Float.class.getName())) {
				value = new Float(((Number) value).floatValue());
			}
		}
		// For a non-numeric type the value stays null, which tells getTypedJsonValue to fall back
		// to the raw value.
		return (T) value;

	}

	/**
	 * 从字串中的json获得某值
	 */
	public static <T> T getJsonValueFromString(final String jsonStr,
			final String key, final Class<T> type) {
		T value = null;
		try {
			JSONObject jsonObj = new JSONObject(jsonStr);
			value = getTypedJsonValue(jsonObj, key, type);
		} catch (Exception e) {
		}
		return value;
	}

	/**
	 * 递归查找指定键值的值
	 */
	@SuppressWarnings("unchecked")
	private static <T> T findValueByKey(JSONObject jsonObj, final String key) {
		Object value = null;
		if (jsonObj != null) {
			Iterator<String> iterator = jsonObj.keys();
			// Stops at the first non-null hit, so the first match in key iteration order wins,
			// whether it is nested or at this level.
			while (iterator.hasNext() && value == null) {

				String k = iterator.next();
				// Descends into each nested object whose key differs from the target. For any
				// other key it looks up the target key directly on this object, which gives null
				// when the key is absent.
				if (jsonObj.opt(k) instanceof JSONObject && !k.equals(key)) {
					value = findValueByKey(jsonObj.optJSONObject(k), key);
				} else {
					value = jsonObj.opt(key);
				}
			}
		}
		return (T) value;
	}

	/**
	 * 从json中获得某值
	 */
	@SuppressWarnings("unchecked")
	public static <T> T getTypedJsonValue(final JSONObject jsonObj,
			final String key, final Class<T> type) {
		Object value = null;
		try {
			// Any exception here, including a ParseException from a non-numeric string requested
			// as a number, makes the result null.
			Object raw = findValueByKey(jsonObj, key);
			// 数字类型
			if ((value = convertValue((T) raw, type)) == null) {
				// null值布尔默认为false
				if (raw == null
						&& type.getName().equals(Boolean.class.getName())) {
					value = false;
				} else {
					value = raw;
				}
			}

		} catch (Exception e) {
			value = null;
		}
		return (T) value;
	}

	/**
	 * 将json字串填充到相关类上
	 */
	public static void fillFieldsFromJson(JSONObject json, final Object obj) {
		try {
			// getDeclaredFields covers only the object's own class, not superclasses, and only
			// String, int, long, boolean and double fields are set. Missing keys still overwrite
			// those fields with the opt defaults: empty string, 0, false or NaN.
			Class cls = obj.getClass();
			Field fi[] = cls.getDeclaredFields();
			for (Field f : fi) {
				if (f.getType() == String.class) {
					try {
						String val = json.optString(f.getName());
						f.setAccessible(true);
						f.set(obj, val);
					} catch (Exception e) {
						// A failure on one field is logged and the loop goes on with the next
						// field.
						Log.e("JSON", "no " + f.getName());
					}

				} else if (f.getType() == int.class) {
					try {
						int val = json.optInt(f.getName());
						f.setAccessible(true);
						f.set(obj, val);
					} catch (Exception e) {
						Log.e("JSON", "no " + f.getName());
					}

				} else if (f.getType() == long.class) {
					try {
						long val = json.optLong(f.getName());
						f.setAccessible(true);
						f.set(obj, val);
					} catch (Exception e) {
						Log.e("JSON", "no " + f.getName());
					}

				} else if (f.getType() == boolean.class) {
					try {
						boolean val = json.optBoolean(f.getName());
						f.setAccessible(true);
						f.set(obj, val);
					} catch (Exception e) {
						Log.e("JSON", "no " + f.getName());
					}

				} else if (f.getType() == double.class) {
					try {
						double val = json.optDouble(f.getName());
						f.setAccessible(true);
						f.set(obj, val);
					} catch (Exception e) {
						Log.e("JSON", "no " + f.getName());
					}

				}
			}
		} catch (Exception e) {
			Log.e("JSON", e.getLocalizedMessage());
		}

	}

	/**
	 * Same as getJsonValueFromString; this and the following methods only delegate.
	 */
	public static <T> T getTypedJsonValue(String jsonStr, String key, Class<T> type) {
		return getJsonValueFromString(jsonStr, key, type);
	}

	public static <T> T getValue(JSONObject jsonObj, String key, Class<T> type) {
		return getTypedJsonValue(jsonObj, key, type);
	}

	public static <T> T getField(JSONObject jsonObj, String key, Class<T> type) {
		return getTypedJsonValue(jsonObj, key, type);
	}

	public static <T> T getJsonValueFromJo(JSONObject jsonObj, String key, Class<T> type) {
		return getTypedJsonValue(jsonObj, key, type);
	}

	public static <T> T parseValue(String jsonStr, String key, Class<T> type) {
		return getJsonValueFromString(jsonStr, key, type);
	}

	public static <T> T parseField(String jsonStr, String key, Class<T> type) {
		return getJsonValueFromString(jsonStr, key, type);
	}
}
