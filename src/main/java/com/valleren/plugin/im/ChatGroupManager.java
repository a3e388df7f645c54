/*
 * Keeps a per-account in-memory cache of chat groups in four static maps and keeps it in step with
 * local storage, the conversation database and the room server. The main map is read from a
 * per-account file and written back as a snapshot after changes. Groups with a positive lianyi id
 * go to a separate map, while key groups and relation roots live only in memory. getInstance swaps
 * or reloads the maps when the logged-in account changes, so it comes before any use. Lookups try
 * the main map, then the lianyi map, then the key map, and a server refresh merges cached info
 * into the new group, stores it, persists and broadcasts.
 */
package com.valleren.plugin.im;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;

import com.valleren.core.config.ServerConfig;
import com.valleren.core.log.LogToast;
import com.valleren.core.task.TaskDispatcher;
import com.valleren.core.widget.session.BaseApplication;
import com.valleren.util.StorageUtils;
import com.valleren.util.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 群组缓存管理
 */
@SuppressLint("HandlerLeak")
public class ChatGroupManager {

	/**
	 * Receives the result of a server refresh; onSuccess gets the account id current when the
	 * response arrives, the merged group and, as its third argument, the groupId that was
	 * requested.
	 */
	public interface GroupCallback {
		public void onSuccess(long accountId, ChatGroup group, long linaYiId);

		public void onFailure();
	}

	/**
	 * Application context, used by refreshGroupFromServer to store the room JSON and send the
	 * update broadcast.
	 */
	private Context context = BaseApplication.getInstance();
	private static final String roomUrl = ServerConfig.baseUrlWithSlash + "room/getRoom.jsp";

	/**
	 * Created eagerly, so the constructor loads the stored map for whichever account is logged in
	 * when the class is first used.
	 */
	private static ChatGroupManager insatnce = new ChatGroupManager();
	// <groupId,group>
	private static HashMap<String, ChatGroup> groupMap;
	/**
	 * 缓存的keygroup群组
	 **/
	private static HashMap<String, ChatGroup> keyGroupMap;

	/**
	 * saveGroup, saveGroupLocal and saveGroupFromJson key entries by lianyi id, while
	 * refreshGroupFromServer and rebuildLianyiMap key them by group id, which is the key
	 * getGroupById looks up.
	 */
	private static HashMap<String, ChatGroup> lianyiGroupMap;

	// 关系的根节点
	private static HashMap<String, ChatGroup> relationRootMap;
	/**
	 * The account whose groups the maps hold; getInstance compares it with the logged-in account
	 * to decide whether to reload.
	 */
	private static long currentAccountId;

	private ChatGroupManager() {
		currentAccountId = BaseApplication.getInstance().getAccountId();
		// reloadCache reads currentAccountId, so it must be set on the line before.
		reloadCache();
	}

	public static ChatGroupManager getInstance() {
		long accountId = BaseApplication.getInstance().getAccountId();

		// Account 0 gets fresh empty maps on every call, dropping whatever was cached, and resets
		// currentAccountId so the next account reloads its own.
		if (accountId == 0L) {
			currentAccountId = 0L;
			groupMap = new HashMap<String, ChatGroup>();
			keyGroupMap = new HashMap<String, ChatGroup>();

			lianyiGroupMap = new HashMap<String, ChatGroup>();
			relationRootMap = new HashMap<String, ChatGroup>();
		} else if (currentAccountId != accountId) {
			// A different non-zero account: switch and reload the main map from that account's
			// file, which also empties the three memory-only maps.
			currentAccountId = accountId;
			reloadCache();
		} else if (groupMap == null) {
			// Same account with no main map yet: start with empty maps without reading storage.
			groupMap = new HashMap<String, ChatGroup>();
			keyGroupMap = new HashMap<String, ChatGroup>();
			lianyiGroupMap = new HashMap<String, ChatGroup>();
			relationRootMap = new HashMap<String, ChatGroup>();
		}
		return insatnce;
	}

	@SuppressWarnings("unchecked")
	public static HashMap<String, ChatGroup> loadGroupMap(final Context context, long accountId) {
		// reloadCache treats a null result as no stored groups and uses an empty map.
		HashMap<String, ChatGroup> groupMap = (HashMap<String, ChatGroup>) StorageUtils.readObject(context,
				"chatGroupMap_13.tx", accountId);

		return groupMap;
	}

	public static void updateGroupInDb(final Context context, final long accountId, final ChatGroup group) {
		// Groups without a name are skipped. The update runs on a new thread and touches only
		// conversation rows for this account and group id, setting the member count only when a
		// member list exists.
		if (group != null && !StringUtil.isEmpty(group.getName())) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					ContentValues values = new ContentValues(2);
					values.put("imgroupname", group.getName());
					if (group != null && group.getMembers() != null) {
						values.put("imgroupnum", group.getMembers().size());
					}
					context.getContentResolver().update(ConversationUris.getConversationUri(context), values,
							"accountid =? and imgroupid =?",
							new String[] { accountId + "", group.getId() + "" });
				}
			}).start();

		}
	}

	/**
	 * Replaces the main map with the one stored for currentAccountId, or an empty one, and empties
	 * the key, lianyi and relation maps, since those are never read from storage.
	 */
	public static void reloadCache() {
		HashMap<String, ChatGroup> _groupMap = loadGroupMap(BaseApplication.getInstance(), currentAccountId);
		if (_groupMap == null) {
			_groupMap = new HashMap<String, ChatGroup>();
		}

		groupMap = _groupMap;

		keyGroupMap = new HashMap<String, ChatGroup>();
		lianyiGroupMap = new HashMap<String, ChatGroup>();
		relationRootMap = new HashMap<String, ChatGroup>();
	}

	private void saveGroupMapAsync(final Context context, final long accountId) {
		// Writes a clone of the main map taken now, not the live one. HashMap.clone is shallow, so
		// the group objects are still shared.
		final HashMap<String, ChatGroup> groups = copyGroupMap();
		Runnable run = new Runnable() {
			@Override
			public void run() {
				StorageUtils.writeObject(context, "chatGroupMap_13.tx", accountId, groups);
			}
		};
		// Each queued save writes the snapshot taken when it was scheduled, so several saves may
		// be pending at once.
		TaskDispatcher.getInstance().execute(102, run);
	}

	public static void sendGroupUpdateBroadcast(Context context, ChatGroup chatGroup) {
		// Only fires for a non-null group with a positive id; the intent carries just the action,
		// so receivers must look the group up themselves.
		if (context != null && chatGroup != null && chatGroup.getId() > 0) {
			Intent intent = new Intent();
			// 群组更新广播
			intent.setAction("com.valleren.action.im.update_group_info");
			context.sendBroadcast(intent);
		}
	}

	/**
	 * copy群组的方法
	 * 
	 * @return
	 */
	@SuppressWarnings("unchecked")
	private synchronized HashMap<String, ChatGroup> copyGroupMap() {
		/* 关系群不需要序列化到本地 */
		return (HashMap<String, ChatGroup>) getMainGroupMap().clone();
	}

	public ChatDiscuss getDiscuss(long groupId, long discussId) {
		ChatGroup group = findGroup(groupId);
		if (group == null) {
			return null;
		}
		return group.findDiscuss(discussId);
	}

	public ChatGroup getLianyiGroup(long lierenId) {
		return lianyiGroupMap.get(lierenId + "");
	}

	/**
	 * 获取群详情
	 * 
	 * @param groupId
	 */
	public ChatGroup getGroup(long accountId, long groupId, int groupInfoType, GroupCallback callback) {
		return getGroupAndRefresh(accountId, groupId, groupInfoType, false, callback);
	}

	/**
	 * 返回缓存中的群组；要求刷新或有回调且缓存中没有时，从服务器获取
	 * 
	 * @param groupId
	 */
	public ChatGroup getGroupAndRefresh(long accountId, long groupId, int groupInfoType, boolean needRefresh,
			GroupCallback callback) {
		ChatGroup group;
		// Without refresh or callback this is a plain cache read. Otherwise a request is made only
		// when the group is missing or needRefresh is set, so a cached group with no refresh asked
		// never triggers the callback. The value returned is always the cached one, possibly null;
		// the refreshed group arrives later through the callback.
		if (!needRefresh && callback == null) {
			group = getGroupById(groupId);
		} else {
			group = getGroupById(groupId);
			if (group == null || needRefresh) {
				refreshGroupFromServer(groupId, groupInfoType, callback);
			}
		}
		return group;
	}

	public ArrayList<ChatGroup> updateRelationGroups(ArrayList<ChatGroup> groups) {
		ArrayList<ChatGroup> extraGroups = new ArrayList<ChatGroup>();
		/* 收集新列表中已不存在的旧关系群组 */
		HashMap<String, ChatGroup> oldRelationGroups = relationRootMap;
		for (ChatGroup oldGroup : oldRelationGroups.values()) {
			for (int j = 0; j < oldGroup.getAllRelationsGroupList().size(); j++) {
				ChatGroup oldItem = oldGroup.getAllRelationsGroupList().get(j);
				boolean isContain = false;
				for (int k = 0; k < groups.size(); k++) {
					ArrayList<ChatGroup> relations = groups.get(k).getAllRelationsGroupList();
					for (int m = 0; m < relations.size(); m++) {
						if (relations.get(m).getId() == oldItem.getId()) {
							isContain = true;
							break;
						}
					}
					if (isContain) {
						break;
					}
				}
				if (!isContain) {
					extraGroups.add(oldItem);
				}
			}
		}

		relationRootMap.clear();
		for (int i = 0; i < groups.size(); i++) {
			ChatGroup group = groups.get(i);
			// getGroupById searches the main, lianyi and key maps, not the relation roots just
			// cleared, so only roots also cached there keep their sort index and expand state.
			ChatGroup oldroot = getGroupById(group.getId());
			if (oldroot != null) {
				group.setSortIndex(oldroot.getSortIndex());
				group.setExpand(oldroot.isExpand());
			}
			relationRootMap.put(group.getId() + "", group);
		}

		return extraGroups;
	}

	public void refreshGroupFromServer(final long groupId, int groupInfoType, final GroupCallback callback) {
		requestGroup(context, groupId, groupInfoType, new RoomApi.ResponseCallback() {
			@Override
			public void onSuccess(Object tag, JSONObject jsonString) {
				// Cached fields are merged only from the main-map copy, so a group held only in
				// the lianyi map gets no merge.
				ChatGroup group = new ChatGroup(jsonString);
				ChatGroup oldChatGroup = getMainGroupMap().get(group.getId() + "");
				RoomApi.saveGroupInfo(context, jsonString);
				if (oldChatGroup != null) {
					/* 保持缓存信息 */
					group.mergeInfo(oldChatGroup);
				}

				/* 如果是连亿群组，则放入连亿群组集合中 */
				if (group.getLianyiId() > 0) {
					// Stored under the requested groupId, not the lianyi id.
					lianyiGroupMap.put(groupId + "", group);
				} else {
					getMainGroupMap().put(groupId + "", group);
				}
				// Persists the main map even when only the lianyi map changed; the broadcast and
				// callback run once the save is queued, not once it completes.
				saveGroupMapAsync(BaseApplication.getInstance(), currentAccountId);

				/* 发送群组更新广播 */
				Intent intent = new Intent("com.valleren.action.im.update_group_info");
				context.sendBroadcast(intent);
				if (callback != null) {
					callback.onSuccess(currentAccountId, group, groupId);
				}
			}

			@Override
			public void onFailure(Object tag, String errorMsg) {
				// Failures only reach the callback; the cache is left as it was.
				if (callback != null) {
					callback.onFailure();
				}
			}
		});
	}

	/**
	 * 配合getLianyiGroup使用实现上下关系
	 * 
	 * @param lianyiId
	 * @param chatGroup
	 */
	public void putLianyiGroup(long lianyiId, ChatGroup chatGroup) {
		lianyiGroupMap.put(lianyiId + "", chatGroup);
	}

	/**
	 * 请求群组信息
	 * 
	 * @param groupId
	 * @param groupInfoType
	 * @param responseCallback
	 */
	public void requestGroup(Context context, long groupId, int groupInfoType,
			RoomApi.ResponseCallback responseCallback) {
		// Only groupId and the callback are passed on to RoomApi.getRoom.
		RoomApi.getRoom(groupId, responseCallback);
	}

	public void deleteGroup(Context context, long accountId, long imGroupId) {
		getMainGroupMap().remove(imGroupId + "");
		saveGroupMapAsync(context, accountId);
		// Both deletes run on the calling thread after the cache removal, and use the passed
		// accountId rather than currentAccountId.
		context.getContentResolver().delete(ConversationUris.getConversationUri(context),
				"accountid =? and (imgroupid =? )",
				new String[] { accountId + "", imGroupId + "" });
		context.getContentResolver().delete(ImContentUri.buildImUri(context),
				"accountid=? and (imgroupid =? )",
				new String[] { accountId + "", imGroupId + "" });
	}

	public void saveGroup(Context context, ChatGroup chatGroup) {
		// Null groups and ids of zero or less are logged and ignored rather than thrown.
		if (chatGroup == null || chatGroup.getId() <= 0) {
			LogToast.logError("IM", "updateOrInsertChatGroupInfo fail chatGruop is invalid!!!!");
			return;
		}
		// Lianyi groups go only to the lianyi map, keyed by lianyi id, so they are left out of the
		// persisted snapshot.
		if (chatGroup.getLianyiId() > 0) {
			lianyiGroupMap.put(chatGroup.getLianyiId() + "", chatGroup);
		} else {
			getMainGroupMap().put(chatGroup.getId() + "", chatGroup);
		}
		// The database update, snapshot and broadcast use currentAccountId, not an account chosen
		// by the caller.
		updateGroupInDb(context, currentAccountId, chatGroup);
		saveGroupMapAsync(context, currentAccountId);

		sendGroupUpdateBroadcast(context, chatGroup);
	}

	public void refreshGroupInCache(String groupId) {
		// Promotes a key group into the main map so the next save persists it; no save is
		// scheduled here, and nothing happens if the key is absent.
		ChatGroup group = getKeyGroup(groupId);
		if (group != null) {
			getMainGroupMap().put(groupId, group);
		}
	}

	public void putKeyGroup(String groupId, ChatGroup group) {
		// Key groups are memory-only; reloadCache and an account switch drop them.
		keyGroupMap.put(groupId + "", group);
	}

	public void saveGroupFromJson(JSONObject jsonObj, long groupVersion) {
		ChatGroup group = new ChatGroup(jsonObj);
		ChatGroup oldChatGroup = getMainGroupMap().get(group.getId() + "");
		if (oldChatGroup != null) {
			/* 保持缓存信息 */
			group.mergeInfo(oldChatGroup);
		}

		/* 如果是连亿群组，则放入连亿群组集合中 */
		if (group.getLianyiId() > 0) {
			lianyiGroupMap.put(group.getLianyiId() + "", group);
		} else {
			getMainGroupMap().put(group.getId() + "", group);
		}
		/**
		 * 设置版本号
		 */
		group.setVersion(Math.max(oldChatGroup == null ? 0 : oldChatGroup.getVersion(), groupVersion));
		saveGroupMapAsync(BaseApplication.getInstance(), currentAccountId);
	}

	public ChatGroup getGroupById(long groupId) {
		// The first hit wins, so a main-map entry hides a lianyi or key group with the same id.
		ChatGroup group = getMainGroupMap().get(groupId + "");
		if (group == null) {
			group = getLianyiGroup(groupId);
		}
		if (group == null) {
			group = getKeyGroup(groupId + "");
		}
		return group;
	}

	public ChatGroup getKeyGroup(String keyGroup) {
		return keyGroupMap.get(keyGroup);
	}

	public String getPersonCardName(long groupId, long personId) {
		ChatGroup group = findGroup(groupId);
		if (group == null) {
			return null;
		}
		return group.getPersonCardName(personId);
	}

	/**
	 * Same routing as saveGroup, but with no database update or broadcast.
	 */
	public void saveGroupLocal(Context context, ChatGroup chatGroup) {
		if (chatGroup == null || chatGroup.getId() <= 0) {
			LogToast.logError("IM", "updateOrInsertChatGroupInfo fail chatGruop is invalid!!!!");
			return;
		}
		/* 如果是连亿群组，则放入连亿群组集合中 */
		if (chatGroup.getLianyiId() > 0) {
			lianyiGroupMap.put(chatGroup.getLianyiId() + "", chatGroup);
		} else {
			getMainGroupMap().put(chatGroup.getId() + "", chatGroup);
		}

		saveGroupMapAsync(context, currentAccountId);
	}

	public void sortBySortIndex(ArrayList<ChatGroup> groups) {
		// Orders by sortIndex from high to low, so 1, 3, 2 becomes 3, 2, 1; Collections.sort is
		// stable, so ties keep their list order, which for map values is the map's iteration
		// order.
		Collections.sort(groups, new Comparator() {
			@Override
			public int compare(Object o1, Object o2) {
				ChatGroup group1 = (ChatGroup) o1;
				ChatGroup group2 = (ChatGroup) o2;
				if (group1.getSortIndex() > group2.getSortIndex()) {
					return -1;
				} else if (group1.getSortIndex() < group2.getSortIndex()) {
					return 1;
				}
				return 0;
			}
		});
	}

	public String getPersonLogo(long groupId, long personId) {
		ChatGroup group = findGroup(groupId);
		if (group == null) {
			return null;
		}
		return group.getPersonLogo(personId);
	}

	public void rebuildLianyiMap() {
		// Registers each relation group of every active group in the lianyi map under its own id,
		// where getGroupById finds it; same-id entries are overwritten and none are removed.
		ArrayList<ChatGroup> accountGroups = getActiveGroups();
		for (int i = 0; i < accountGroups.size(); i++) {
			ChatGroup group = accountGroups.get(i);
			ArrayList<ChatGroup> fullGroups = group.getAllRelationsGroupList();
			for (int j = 0; j < fullGroups.size(); j++) {
				ChatGroup relationGroup = fullGroups.get(j);
				putLianyiGroup(relationGroup.getId(), relationGroup);
			}
		}
	}

	public void cacheRelationGroup(Context context, ChatGroup chatGroup) {
		if (chatGroup == null || chatGroup.getId() <= 0) {
			LogToast.logError("IM", "updateOrInsertChatGroupInfo fail chatGruop is invalid!!!!");
			return;
		}
		/* 假如原始列表中已经包含，则更新缓存中的分组信息 */
		if (getMainGroupMap().get(chatGroup.getId() + "") != null) {
			chatGroup.setSortIndex(getMainGroupMap().get(chatGroup.getId() + "").getSortIndex());
		}
		relationRootMap.put(chatGroup.getId() + "", chatGroup);
	}

	public boolean hasGroup(long imGroupId) {
		return findGroup(imGroupId) != null;
	}

	public ChatGroup findGroup(long imGroupId) {
		return getGroupById(imGroupId);
	}

	public GroupMember findMember(long imGroupId, long personId) {
		ChatGroup group = findGroup(imGroupId);
		if (group == null) {
			return null;
		}
		return group.findMember(personId);
	}

	/**
	 * 获取关系群
	 */
	public ArrayList<ChatGroup> getRelationGroups() {
		// Roots with an empty relation list are dropped; the index steps back after each removal
		// so the next element is not skipped.
		ArrayList<ChatGroup> relationGroups = new ArrayList<ChatGroup>(relationRootMap.values());
		for (int i = 0; i < relationGroups.size(); i++) {
			ChatGroup group = relationGroups.get(i);
			if (group.getAllRelationsGroupList().size() == 0) {
				relationGroups.remove(i);
				i--;
			}
		}
		sortBySortIndex(relationGroups);
		return relationGroups;
	}

	public HashMap<String, ChatGroup> getGroupMap() {
		return getMainGroupMap();
	}

	public void removeStaleGroups(long groupListVersion) {
		ArrayList<String> groupIdList = new ArrayList<String>();
		for (Map.Entry<String, ChatGroup> entry : getMainGroupMap().entrySet()) {
			ChatGroup group = entry.getValue();
			String groupId = entry.getKey();
			/* 版本号不一致的群组需要删除 */
			if (group == null || group.getVersion() != groupListVersion) {
				groupIdList.add(groupId + "");
				continue;
			}
		}
		// 清除队列
		for (int i = 0; i < groupIdList.size(); i++) {
			getMainGroupMap().remove(groupIdList.get(i));
		}
		saveGroupMapAsync(BaseApplication.getInstance(), currentAccountId);
	}

	/**
	 * 返回排除推荐群组后的群组集合
	 * 
	 * @return
	 */
	public HashMap<String, ChatGroup> getNonRecommendGroupMap() {
		// Builds a new map holding the same group objects, skipping null entries and recommended
		// groups.
		HashMap<String, ChatGroup> filterGroupMap = new HashMap<String, ChatGroup>();
		for (Map.Entry<String, ChatGroup> entry : getMainGroupMap().entrySet()) {
			ChatGroup group = entry.getValue();
			if (group == null || group.isRecommendFlag()) {
				// 排除推荐部落
				continue;
			}
			filterGroupMap.put(entry.getKey(), entry.getValue());
		}

		return filterGroupMap;
	}

	/**
	 * 返回排除推荐群组后的群组id列表
	 * 
	 * @return
	 */
	public ArrayList<String> getNonRecommendGroupKeys() {
		ArrayList<String> filterGroupKeys = new ArrayList<String>();
		for (Map.Entry<String, ChatGroup> entry : getMainGroupMap().entrySet()) {
			ChatGroup group = entry.getValue();
			if (group == null || group.isRecommendFlag()) {
				// 排除推荐部落
				continue;
			}
			filterGroupKeys.add(entry.getKey());
		}

		return filterGroupKeys;
	}

	public ArrayList<ChatGroup> getActiveGroups() {
		// The list version is read from RoomApi on each call and handed to isOld; recommended
		// groups are removed before that check.
		long groupListVersion = RoomApi.getGroupListVersion(BaseApplication.getInstance());
		ArrayList<ChatGroup> accountGroups = new ArrayList<ChatGroup>(getMainGroupMap().values());
		for (int i = 0; i < accountGroups.size(); i++) {
			ChatGroup group = accountGroups.get(i);
			/* 1. 删除关系群 */
			if (group.isRecommendFlag()) {
				accountGroups.remove(i);
				i--;
				continue;
			}
			/* 2. 删除过时群组 */
			if (group.isOld(groupListVersion)) {
				accountGroups.remove(i);
				i--;
				continue;
			}
		}
		sortBySortIndex(accountGroups);
		return accountGroups;
	}

	public ArrayList<ChatGroup> getGroupsWithRelations() {
		// Keeps only main-map groups with at least one relation group, highest sort index first.
		ArrayList<ChatGroup> groups = new ArrayList<ChatGroup>(getMainGroupMap().values());
		for (int i = 0; i < groups.size(); i++) {
			ChatGroup group = groups.get(i);
			if (group.getAllRelationsGroupList().size() == 0) {
				groups.remove(i);
				i--;
			}
		}
		sortBySortIndex(groups);
		return groups;
	}

	public synchronized HashMap<String, ChatGroup> getMainGroupMap() {
		// The live map, not a copy: changes made through it go straight into the cache and the
		// next saved snapshot.
		return groupMap;
	}

}
