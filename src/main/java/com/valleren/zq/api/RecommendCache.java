/*
 * Holds the signed-in user's recommendation entries in one static list. The list is loaded from
 * the user's settings as a JSON array and written back as JSON after every change. getInstance
 * reloads the list whenever the account id differs from the one last seen, so callers should go
 * through it before reading or editing. Entries stay sorted by type, and lookups match on parent
 * and, optionally, child.
 */
package com.valleren.zq.api;

import android.content.Intent;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

import com.valleren.core.settings.ChatHistoryClearer;
import com.valleren.core.settings.SettingKeys;
import com.valleren.core.widget.session.BaseApplication;

public class RecommendCache {
	private static RecommendCache instance = new RecommendCache();
	private static long cachedUserId;
	private final static ArrayList<Entry> entries = new ArrayList<Entry>();

	private RecommendCache() {
	}

	public static synchronized RecommendCache getInstance() {
		long userId = BaseApplication.getInstance().getAccountId();
		if (userId != cachedUserId) {
			reloadCache();
			cachedUserId = userId;
		}
		return instance;
	}

	private boolean allNotEmpty(String... args) {
		if (args != null) {
			for (int i = 0; i < args.length; i++) {
				if (TextUtils.isEmpty(args[i])) {
					return false;
				}
			}
		}
		return true;
	}

	private static void reloadCache() {
		String key = SettingKeys.getRecommendKey();
		String value = ChatHistoryClearer.getInstance(BaseApplication.getInstance(),
				BaseApplication.getInstance().getAccountId()).getString(key, "");
		entries.clear();
		entries.addAll(parseEntries(value));
	}

	/**
	 * Always returns true. A new entry goes to the front, then a stable sort by type runs, so
	 * within one type the newest comes first; for example, types [0, 1] plus a new 0 give [new 0,
	 * old 0, 1].
	 */
	private static boolean insertEntry(Entry entry) {
		boolean result = false;

		int type = entry.type;


			if (entries.size() == 0) {
				entries.add(entry);
				result = true;
			} else {
				entries.add(0, entry);
				result = true;
				Comparator<Entry> comparator = new Comparator<Entry>() {
					@Override
					public int compare(Entry lhs, Entry rhs) {
						return lhs.type > rhs.type ? 1 : lhs.type < rhs.type ? -1  : 0;
					}
				};
				Collections.sort(entries, comparator);
			}


		return result;

	}

	/**
	 * 仅一条
	 */
	private boolean hasSingleEntry(String parent) {
		// Counts entries whose parent equals the argument and stops at two, so the result is true
		// only when exactly one entry matches. A failing comparison, such as a null parent on an
		// entry, ends the scan and uses the count so far.
		synchronized (entries) {
			boolean result = false;
			int count = 0;
			for (int i = 0; i < entries.size(); i++) {
				try {
					result = entries.get(i).parent.equals(parent);
					if (result) {
						count++;
					}
					if (count >= 2) {
						result = false;
						break;
					}
					if (i >= (entries.size() - 1)) {
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
					break;
				}
			}
			result = count == 1;
			return result;
		}
	}

	private static ArrayList<Entry> parseEntries(String str) {
		try {
			// An empty string, or any malformed JSON, gives an empty list, so a single bad element
			// discards the whole stored array.
			if (TextUtils.isEmpty(str)) {
				return new ArrayList<Entry>();
			}
			ArrayList<Entry> entries = new ArrayList<Entry>();
			JSONArray array = new JSONArray(str);
			for (int i = 0; i < array.length(); i++) {
				JSONObject object = array.getJSONObject(i);
				Entry entry = new Entry();
				entry.parent = object.optString("parent");
				entry.child = object.optString("child");
				entry.fromWho = object.optString("fromWho");
				entry.keyId = object.optLong("keyId");
				entry.msg = object.optString("msg");
				entry.icon = object.optString("icon");
				entry.clickable = object.optBoolean("clickable", true);  //是否可点击
				entry.type = object.optInt("type");
				entries.add(entry);
			}
			return entries;
		} catch (Exception e) {
			e.printStackTrace();
			return new ArrayList<Entry>();
		}
	}

	private void persistEntries() {
		String key = SettingKeys.getRecommendKey();
		String value = toString();
		ChatHistoryClearer.getInstance(BaseApplication.getInstance(),
				BaseApplication.getInstance().getAccountId()).putString(
				BaseApplication.getInstance(), key, value);
	}

	public int countEntries(String parent, String child) {
		synchronized (entries) {
			int count = 0;
			for (int i = 0; i < entries.size(); i++) {
				Entry entry = entries.get(i);
				// With an empty parent, every entry is counted. Otherwise only type-0 entries with
				// that parent are counted, and when child is non-empty the child must match too.
				if (!TextUtils.isEmpty(parent) && (!entry.parent.equals(parent) || (!TextUtils.isEmpty(child) && !entry.child.equals(child))
						|| entry.type != 0)) {
					continue;
				}
				count++;
			}
			return count;
		}
	}

	/**
	 * 移除 数据
	 */
	public void removeByParent(String parent) {
		synchronized (entries) {
			for (int i = 0; i < entries.size(); i++) {
				if (entries.get(i).parent.equals(parent)) {
					entries.remove(i);
					// Step back after a removal so the element that shifted into slot i is also
					// checked.
					i--;
				}
			}
			persistEntries();
		}
	}

	/**
	 * 添加一条记录
	 * 
	 * @param parent
	 *            上级id
	 * @param child
	 *            子id
	 */
	public boolean addEntry(int type, String parent, String child, long keyId, String fromWho, String msg, String icon,
			String intentAction) {
		// Rejects the entry when parent or msg is empty. child, fromWho and icon may be empty, and
		// clickable keeps its default of true.
		if (!allNotEmpty(parent, msg)) {
			return false;
		}

		Entry entry = new Entry();
		entry.parent = parent;
		entry.child = child;
		entry.fromWho = fromWho;
		entry.keyId = keyId;
		entry.msg = msg;
		entry.icon = icon;
		entry.type = type;
		boolean success = insertEntry(entry);
		persistEntries();

		// insertEntry always reports success, so the intent is posted whenever intentAction is
		// non-empty.
		if (hasSingleEntry(parent) || success) {
			if (!TextUtils.isEmpty(intentAction)) {
				EventBus.getDefault().post(new Intent(intentAction));
			}
		}
		return success;
	}

	public boolean removeEntry(Entry entry) {
		synchronized (entries) {
			boolean result = entries.remove(entry);
			persistEntries();
			return result;
		}
	}

	/**
	 * Only entries with this parent and of the same type as the first one picked are considered,
	 * and null is returned when none has the parent. With an empty child, the first such entry is
	 * returned. Otherwise the first entry whose child matches is returned, falling back to the
	 * first picked; type-1 entries with a matching child are never returned. For example, with
	 * parent "a" holding type-0 children "x" and "y", child "y" returns the second entry and "z"
	 * returns the first.
	 */
	public Entry findEntry(String parent, String child) {
		synchronized (entries) {
			Entry pickedEntry = null;
			int pickedType = -1;
			for (int i = 0; i < entries.size(); i++) {
				Entry entry = entries.get(i);
				if (!entry.parent.equals(parent)) {
					continue;
				}
				if (pickedType != -1 && pickedType != entry.getType()) {
					return pickedEntry;
				}
				if (pickedEntry == null) {
					if (entry.getType() == 1 && !TextUtils.isEmpty(child) && child.equals(entry.child)) {
						continue;
					}
					pickedEntry = entry;
					pickedType = pickedEntry.getType();
				}
				if (TextUtils.isEmpty(child)) {
					return pickedEntry;
				} else if (!TextUtils.isEmpty(child) && child.equals(entry.child)) {
					if (entry.getType() == 1) {
						continue;
					}
					return entry;
				}
			}
			return pickedEntry;
		}
	}

	public boolean removeMatching(String parent, String child) {
		synchronized (entries) {
			boolean result = false;
			for (int i = 0; i < entries.size(); i++) {
				Entry entry = entries.get(i);
				if (!entry.parent.equals(parent)) {
					continue;
				}
				// An empty child removes every entry of the parent; the list is saved even when
				// nothing matched.
				if (TextUtils.isEmpty(child) || child.equals(entry.child)) {
					entries.remove(i);
					i--;
					result = true;
				}
			}
			persistEntries();
			return result;
		}
	}

	@Override
	public String toString() {
		String str = "";
		// An empty list serialises to "" rather than "[]", and parseEntries reads that back as an
		// empty list.
		if (entries == null || entries.isEmpty()) {
			return str;
		}
		try {
			JSONArray array = new JSONArray();
			for (int i = 0; i < entries.size(); i++) {
				Entry entry = entries.get(i);
				JSONObject object = new JSONObject();
				object.put("parent", entry.parent);
				object.put("child", entry.child);
				object.put("fromWho", entry.fromWho);
				object.put("keyId", entry.keyId);
				object.put("msg", entry.msg);
				object.put("icon", entry.icon);
				object.put("clickable", entry.clickable);
				object.put("type", entry.type);

				array.put(object);
			}
			str = array.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return str;
	}

	/**
	 * Fields are package-private and set directly by this class; code in other packages reads them
	 * through the getters, and parent has no getter.
	 */
	public static class Entry {
		String parent;
		String child;
		long keyId;
		String fromWho;
		String msg;
		String icon;
		int type;
       boolean clickable=true;

		public boolean isClickable() {
			return clickable;
		}

		public String getChild() {
			return child;
		}

		public String getFromWho() {
			return fromWho;
		}

		public long getKeyId() {
			return keyId;
		}


		public String getMsg() {
			return msg;
		}

		public int getType() {
			return type;
		}
	}
}
