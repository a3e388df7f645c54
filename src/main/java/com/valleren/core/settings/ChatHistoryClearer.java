package com.valleren.core.settings;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Key/value settings of one account (group flags, drafts, muted chats, versions), kept in the
 * SharedPreferences file "account_settings_" + account id. Every value is stored as text and
 * converted when it is read, so a value saved through any of the writers reads back through any
 * of the readers.
 */
public class ChatHistoryClearer {
	private static final String PREFS_PREFIX = "account_settings_";

	private final SharedPreferences prefs;

	private ChatHistoryClearer(Context context, long accountId) {
		prefs = context.getApplicationContext().getSharedPreferences(PREFS_PREFIX + accountId, Context.MODE_PRIVATE);
	}

	public static ChatHistoryClearer getInstance(Context context, long accountId) {
		return new ChatHistoryClearer(context, accountId);
	}

	public static ChatHistoryClearer create(Context context, long accountId) {
		return getInstance(context, accountId);
	}

	public static ChatHistoryClearer get(Context context, long accountId) {
		return getInstance(context, accountId);
	}

	public static ChatHistoryClearer getSettings(Context context, long accountId) {
		return getInstance(context, accountId);
	}

	public static ChatHistoryClearer getPrefs(Context context, long accountId) {
		return getInstance(context, accountId);
	}

	/** The stored text, or null when the key is absent. */
	public String getString(String key) {
		return prefs.getString(key, null);
	}

	public String getString(String key, String defValue) {
		return prefs.getString(key, defValue);
	}

	public String getValue(String key) {
		return getString(key);
	}

	public String readString(String key) {
		return getString(key);
	}

	public long getLong(String key, long defValue) {
		String value = getString(key);
		if (value == null) {
			return defValue;
		}
		try {
			return Long.parseLong(value.trim());
		} catch (NumberFormatException e) {
			return defValue;
		}
	}

	public boolean getBoolean(String key, boolean defValue) {
		String value = getString(key);
		if (value == null) {
			return defValue;
		}
		value = value.trim();
		if ("1".equals(value)) {
			return true;
		}
		if ("0".equals(value)) {
			return false;
		}
		return Boolean.parseBoolean(value);
	}

	/**
	 * The stored value converted to type (String, Integer, Long, Boolean, Double or Float);
	 * defValue when the key is absent or the text does not convert.
	 */
	@SuppressWarnings("unchecked")
	public <T> T getValue(String key, Class<T> type, T defValue) {
		String value = getString(key);
		if (value == null) {
			return defValue;
		}
		try {
			if (type == String.class) {
				return (T) value;
			} else if (type == Integer.class) {
				return (T) Integer.valueOf(value.trim());
			} else if (type == Long.class) {
				return (T) Long.valueOf(value.trim());
			} else if (type == Boolean.class) {
				return (T) Boolean.valueOf(getBoolean(key, false));
			} else if (type == Double.class) {
				return (T) Double.valueOf(value.trim());
			} else if (type == Float.class) {
				return (T) Float.valueOf(value.trim());
			}
		} catch (NumberFormatException e) {
			return defValue;
		}
		return defValue;
	}

	public <T> T get(String key, Class<T> type, T defValue) {
		return getValue(key, type, defValue);
	}

	public <T> T loadValue(String key, Class<T> type, T defValue) {
		return getValue(key, type, defValue);
	}

	/** Stores value as text; null removes the key. */
	public void save(Context context, String key, Object value) {
		SharedPreferences.Editor editor = prefs.edit();
		if (value == null) {
			editor.remove(key);
		} else {
			editor.putString(key, String.valueOf(value));
		}
		editor.commit();
	}

	public void put(Context context, String key, Object value) {
		save(context, key, value);
	}

	public void putValue(Context context, String key, Object value) {
		save(context, key, value);
	}

	public void saveValue(Context context, String key, Object value) {
		save(context, key, value);
	}

	public void putString(Context context, String key, String value) {
		save(context, key, value);
	}

	public void saveString(Context context, String key, String value) {
		save(context, key, value);
	}

	public void saveDraft(Context context, String key, String value) {
		save(context, key, value);
	}
}
