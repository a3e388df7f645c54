/*
 * Adds short names over JsonUtils: getValue reads a key from a JSON string, and opt reads one from
 * a JSONObject, each for the requested type.
 */
package com.valleren.util;

import org.json.JSONObject;

/**
 * 按键取json中的值，与JsonUtils相同，另可直接传json字串
 */
public class JsonUtil extends JsonUtils {

	public static <T> T getValue(String jsonStr, String key, Class<T> type) {
		return getJsonValueFromString(jsonStr, key, type);
	}

	public static <T> T opt(JSONObject jsonObj, String key, Class<T> type) {
		return getTypedJsonValue(jsonObj, key, type);
	}
}
