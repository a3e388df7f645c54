package com.valleren.core.settings;

/**
 * Keys of the per-account settings store (ChatHistoryClearer). A group setting is name + "_" +
 * group id; a setting of one member or chat inside a group adds "_" + that id.
 */
public class SettingKeys {
	/** Comma-separated ids of muted groups and "SINGLE_CHAT_" + id of muted single chats. */
	private static final String KEY_MUTED_IDS = "KEY_MUTED_IDS";
	private static final String KEY_RECOMMEND = "KEY_RECOMMEND_CACHE";
	private static final String KEY_SPECIAL_CARE = "KEY_GROUP_SPECIAL_CARE";

	public static String buildKey(String name) {
		return name;
	}

	public static String buildKey(long groupId, String name) {
		return name + "_" + groupId;
	}

	public static String buildGroupKey(long groupId, String name) {
		return buildKey(groupId, name);
	}

	public static String groupKey(long groupId, String name) {
		return buildKey(groupId, name);
	}

	public static String getKey(long groupId, String name) {
		return buildKey(groupId, name);
	}

	public static String getKey(long groupId, long subId, String name) {
		return name + "_" + groupId + "_" + subId;
	}

	public static String groupSubKey(long groupId, long subId, String name) {
		return getKey(groupId, subId, name);
	}

	public static String buildDraftKey(long groupId, long subId, String name) {
		return getKey(groupId, subId, name);
	}

	/** Whether the member is under special care in the group. */
	public static String getKey(long groupId, long memberAccountId) {
		return getKey(groupId, memberAccountId, KEY_SPECIAL_CARE);
	}

	public static String memberKey(long groupId, long memberAccountId) {
		return getKey(groupId, memberAccountId);
	}

	public static String specialCareKey(long groupId, long memberAccountId) {
		return getKey(groupId, memberAccountId);
	}

	public static String getMutedIdsKey() {
		return KEY_MUTED_IDS;
	}

	public static String getSettingsKey() {
		return KEY_MUTED_IDS;
	}

	public static String getMuteKey() {
		return KEY_MUTED_IDS;
	}

	public static String getDisturbGroupsKey() {
		return KEY_MUTED_IDS;
	}

	public static String getDisturbListKey() {
		return KEY_MUTED_IDS;
	}

	public static String getKeys() {
		return KEY_MUTED_IDS;
	}

	public static String getRecommendKey() {
		return KEY_RECOMMEND;
	}
}
