package com.valleren.zq.service.core;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.valleren.core.config.MessageSettings;
import com.valleren.core.settings.ChatHistoryClearer;
import com.valleren.core.settings.SettingKeys;
import com.valleren.core.log.LogToast;
import com.valleren.core.widget.session.BaseApplication;
import com.valleren.plugin.im.ChatGroup;
import com.valleren.plugin.im.ChatGroupManager;
import com.valleren.plugin.im.ChatTimeTracker;
import com.valleren.plugin.im.GroupMember;
import com.valleren.plugin.im.IM;
import com.valleren.plugin.im.IMContentProvider;
import com.valleren.plugin.im.ImContentUri;
import com.valleren.plugin.im.ImMessageManager;
import com.valleren.plugin.im.ImThreadHelper;
import com.valleren.plugin.im.KeyWordAnimationManager;
import com.valleren.plugin.sqlite.ServerPushMessageDbUtil;
import com.valleren.plugin.util.ImDbWriter;
import com.valleren.util.ImageUrls;
import com.valleren.util.JsonUtils;
import com.valleren.util.SceneController;
import com.valleren.util.StorageUtils;
import com.valleren.zq.api.RecommendCache;
import com.valleren.zq.application.GroupApplication;
import com.valleren.zq.controller.QuanAssistantController;
import com.valleren.zq.controller.ReplyMeController;
import com.valleren.zq.util.HallImStore;
import com.valleren.zq.util.HallListMsgDisplayHelper;
import com.valleren.zq.util.SummonMessageHandler;
import com.valleren.zq.util.VirtualHomeImManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * IM消息分发器：处理IM消息的保存、解析、路由和广播通知。
 */
public class ImMessageDispatcher {

	private final int messageCode = 1001;

	public ExecutorService downloadExecutor;

	public ImMessageDispatcher() {
		downloadExecutor = Executors.newFixedThreadPool(5);
	}

	private boolean sendNotify = true;

	// 批量处理后待发送的更新通知标记位

	private int flagDiscussListUpdate = 0x01;
	private int flagGroupInfoUpdate = 0x02;
	private int flagChatReceive = 0x04;
	private int pendingFlags = 0;

	public static boolean shouldNotifyMessage(int type, long groupId, long singleChatUid) {
		boolean shouldNotifyMessage = false;
		if (!ImMessageManager.hasUnreadMessage(BaseApplication.getInstance(), singleChatUid)) {
			shouldNotifyMessage = true;
			long curAcount = BaseApplication.getInstance().getAccountId();
			String key = SettingKeys.getMutedIdsKey();
			String ids = ChatHistoryClearer.getInstance(BaseApplication.getInstance(), curAcount).getString(key, "");
			if (TextUtils.isEmpty(ids)) {
			} else {
				String[] arraysIds = ids.split(",");
				List<String> listMutedGroupIds = Arrays.asList(arraysIds);
				ArrayList<String> mutedGroupIdsObjs = new ArrayList<String>(listMutedGroupIds);
				if (groupId == 0) {
					String temp = "SINGLE_CHAT_" + singleChatUid;
					if (mutedGroupIdsObjs.contains(temp)) {
						shouldNotifyMessage = false;
					}
				} else {
					if (mutedGroupIdsObjs.contains(groupId + "")) {
						shouldNotifyMessage = false;
					}
				}
			}
		}
		return shouldNotifyMessage;
	}

	public static boolean isLianyiGroup(long lianyiGroupId) {
		try {
			if (lianyiGroupId > 0) {
				ChatGroup chatGroup = ChatGroupManager.getInstance().getGroupById(lianyiGroupId);
				if (chatGroup.getLianyiId() > 0) {

					ChatGroup myGroup = ChatGroupManager.getInstance().getGroupById(chatGroup.getOriMyIdWhenLianyi());
					ChatGroup targetGroup = ChatGroupManager.getInstance().getGroupById(chatGroup.getOriTargetIdWhenLianyi());
					if (myGroup != null && targetGroup != null) {
						return true;
					}
				}

			}
		} catch (Exception e) {
		}

		return false;
	}

	private boolean isGroupNotWatched(Context context, IM im) {
		ChatHistoryClearer pfWriter = ChatHistoryClearer.getInstance(context, BaseApplication.getInstance().getAccountId());
		if (im.getImGroupId() > 0) {
			long groupId = im.getImGroupId();
			String fromUid = im.getFromAccount() + "";
			String key = SettingKeys.groupKey(groupId, "KEY_GROUP_NOT_WATCH_IDS");
			String vUidGroup = pfWriter.readString(key);
			if (!TextUtils.isEmpty(vUidGroup)) {
				String[] vUids = vUidGroup.split(",");
				List<String> listId = Arrays.asList(vUids);
				if (listId.contains(fromUid)) {
					return true;
				}
			}
		}
		return false;
	}

	private void sendUpdateBroadcasts(int count, long singleChatUid, long groupId) {
		if ((pendingFlags & flagDiscussListUpdate) == flagDiscussListUpdate) {
			EventBus.getDefault().post(new Intent("com.valleren.help.action.update.group.chat.discuss.list.data"));
		}
		if ((pendingFlags & flagChatReceive) == flagChatReceive) {
			Intent intent = new Intent("com.valleren.message.receive.im");
			intent.putExtra("count", count);
			intent.putExtra("singleChatUid", singleChatUid);
			intent.putExtra("roomId", groupId);
			EventBus.getDefault().post(intent);
		}
		if ((pendingFlags & flagGroupInfoUpdate) == flagGroupInfoUpdate) {
			EventBus.getDefault().post(new Intent("com.valleren.help.action.update.group.info"));
		}
	}

	public static boolean shouldCountUnread(IM data) {
		boolean shouldCountUnread = true;
		ChatHistoryClearer pfWriter = ChatHistoryClearer.getInstance(BaseApplication.getInstance(), BaseApplication.getInstance().getAccountId());
		if (data.getFileType() == 19) {
			shouldCountUnread = false;
		} else {
			if (data.getImGroupId() > 0) {
				long roomId = data.getImGroupId();
				int keyValue = pfWriter.getValue(SettingKeys.groupKey(roomId, "KEY_GROUP_MY_MESSAGE_FLAG"), Integer.class, 1);
				if (keyValue == 1) {

				} else if (keyValue == 2) {
					String notifyAtIds = data.getNotifyAtIds();
					if (TextUtils.isEmpty(notifyAtIds)) {
						return false;
					} else {
						if (notifyAtIds.contains("" + BaseApplication.getInstance().getAccountId())) {

						} else {
							if (notifyAtIds.contains("atAll")) {

							} else {
								return false;
							}
						}
					}
				} else if (keyValue == 3) {
					return false;
				}

			}
			shouldCountUnread = shouldNotifyMessage(data.getPrivacy(), data.getImGroupId(), data.getFromAccount());
		}
		return shouldCountUnread;
	}

	private void downloadMessageFile(final IM data) {
		downloadExecutor.execute(new Runnable() {
			@Override
			public void run() {
				String path = ImageUrls.resolveUrl(data.getFilePath());
				data.setFilePath("");
				String localPath = ImMessageManager.resolveFilePath(data);
				LogToast.logMessage("", "downLoad im localPath  = " + localPath);
				int is = StorageUtils.copyFile(path, localPath);
				LogToast.logMessage("", "downLoad im result is  = " + is);
				if (is > 0) {
					data.setTempFilePath(localPath);
					VirtualHomeImManager.getInstance().postDatasetChanged();
				}
			}
		});
	}

	private void downloadGroupFile(final IM data) {
		downloadExecutor.execute(new Runnable() {
			@Override
			public void run() {
				String path = ImageUrls.resolveUrl(data.getFilePath());
				data.setFilePath("");
				String localPath = ImMessageManager.resolveFilePath(data);
				LogToast.logMessage("", "downLoad im localPath  = " + localPath);
				int is = StorageUtils.copyFile(path, localPath);
				LogToast.logMessage("", "downLoad im result is  = " + is);
				if (is > 0) {
					data.setTempFilePath(localPath);
					HallImStore.getInstance().notifyListChanged();
				}
			}
		});
	}

	private void downloadAndStoreFile(final IM data) {
		downloadExecutor.execute(new Runnable() {
			@Override
			public void run() {
				String path = ImageUrls.resolveUrl(data.getFilePath());
				data.setFilePath("");
				String localPath = ImMessageManager.resolveFilePath(data);
				LogToast.logMessage("", "downLoad im localPath  = " + localPath);
				int is = StorageUtils.copyFile(path, localPath);
				LogToast.logMessage("", "downLoad im result is  = " + is);
				if (is > 0) {
					ContentValues cv = new ContentValues(1);
					cv.put("filepath", path);
					cv.put("filelocalpath", localPath);
					data.setFilePath(localPath);
					int result = ImMessageManager.updateById(BaseApplication.getInstance(), data.getId(), cv);
					LogToast.logMessage("", "downLoad im update is  = " + result + ",path = " + localPath);
					broadcastNewMessage(data);
				} else {
					broadcastNewMessage(data);
				}
			}
		});
	}

	private void broadcastNewMessage(IM data) {
		if (data == null) {
			return;
		}
		Context context = BaseApplication.getInstance();
		boolean isFreqLimit = !shouldCountUnread(data);
		boolean silent = false;
		if (MessageSettings.isNightQuiet(context) || isFreqLimit) {
			silent = true;
		}
		if (!silent) {
			MessageSettings.notifyAlert(context, System.currentTimeMillis(), 1);
		}
		if (ImThreadHelper.isCurrentChat(data)) {
			LogToast.logVerbose("", "sendIMBroad int curPage !!!!");
			Intent intent = new Intent("com.valleren.message.receive.im");
			intent.putExtra("logo", data.getFromAccountLogo());
			intent.putExtra("gender", data.getFromAccountGender());
			intent.putExtra("singleChatUid", data.getSingleChatUid());
			intent.putExtra("roomId", data.getImGroupId());
			intent.putExtra("fileType", data.getFileType());
			context.sendBroadcast(intent);

			if (data.getDiscussId() > 0 && data.getImGroupId() > 0) {
				Intent messageIntent = new Intent("com.valleren.help.action.update.group.chat.discuss.list.data");
				messageIntent.putExtra("roomId", data.getImGroupId());
				EventBus.getDefault().post(messageIntent);
			}
		} else {
			if (data.getFromAccount() != BaseApplication.getInstance().getAccountId()) {
				// Counted first, so the notification's "new messages" count of this chat includes this one.
				ImMessageManager.increaseNewMsgCount(context, data.getSingleChatUid(), data.getImGroupId());
				if (data.isStrangerChat()) {
					ImMessageManager.sendMessageAndNotify(context, -1316L, ImThreadHelper.formatMessageSummary(data),
							data.getDate(), true);
					GroupApplication.getInstance().getUnreadManager().setImUnreadCount(context, data, false);
				} else {
					GroupApplication.getInstance().getUnreadManager().setImUnreadCount(context, data, silent);

				}
			}
			Intent intent = new Intent("com.valleren.message.receive.im");
			intent.putExtra("type", 3);
			intent.putExtra("fromAccountId", data.getFromAccount());
			intent.putExtra("imGroupId", data.getImGroupId());
			intent.putExtra("singleChatUid", data.getSingleChatUid());
			intent.putExtra("roomId", data.getImGroupId());
			intent.putExtra("fileType", data.getFileType());
			context.sendBroadcast(intent);

		}
	}

	public synchronized ContentValues saveMessage(IM data, boolean invokeByUser) {
		return saveMessageWithGroup(data, invokeByUser, 0, true);
	}

	public synchronized ContentValues saveMessageWithGroup(IM data, boolean invokeByUser, long groupId, boolean needSwitchScene) {
		return saveMessageFull(data, invokeByUser, groupId, needSwitchScene, false);
	}

	public synchronized ContentValues saveMessageFull(IM data, boolean invokeByUser, long groupId, boolean needSwitchScene, boolean batchMode) {
		long roomId = data.getImGroupId();
		ContentValues value = null;
		if (data.getPrivacy() == 0 && roomId > 0 && roomId == VirtualHomeImManager.getInstance().getRoomId()) {
			saveGroupMessage(data);
			ImDbWriter.getInstance().saveAsync(data);
		} else if (data.getPrivacy() == 0 && roomId > 0 && roomId == HallImStore.getInstance().getRoomId()) {
			saveDiscussMessage(data);
		} else if (data.getPrivacy() == 0 && roomId > 0) {
			HallListMsgDisplayHelper.forAccount(BaseApplication.getInstance().getAccountId()).updateNodeWithIM(data, true);
			ImDbWriter.getInstance().saveAsync(data);
		} else {
			sendNotify = invokeByUser;
			Context context = BaseApplication.getInstance();
			boolean notWatched = isGroupNotWatched(context, data);
			if (notWatched) {
				data.setStatus(-999);
			}
			if (groupId == 0 || needSwitchScene) {
				groupId = ImThreadHelper.getOrCreateThreadId(BaseApplication.getInstance(), data, data.getType(), batchMode);
				ChatTimeTracker.recordMessageTime(data);
			}
			if (data.getGroupId() == 0) {
				data.setGroupId(groupId);
			}
			if (!notWatched && !batchMode) {
				SceneController switchCtrl = SceneController.switchScene(BaseApplication.getInstance().getAccountId());
				if (data.getDiscussId() != 0) {
					switchCtrl.openSceneOnce(ImMessageManager.makeRoomKey(data.getImGroupId()),
							ImMessageManager.makeGroupKey(data.getImGroupId(), data.getDiscussId()), 1, "" + data.getImId());
				} else if (data.getSingleChatUid() != 0) {
					switchCtrl.updateScene(ImMessageManager.makeOrgRoomKey(data.getSingleChatUid()), 1, "" + data.getImId());
				}
			}
			value = data.toDB();
			if (invokeByUser) {
				Uri curInsertedUri = context.getContentResolver().insert(ImContentUri.buildImUri(context), value);
				data.setId(ContentUris.parseId(curInsertedUri));
			}
			if (!notWatched && !batchMode) {
				if (data.getFileType() == 0 && invokeByUser && !batchMode) {
					if (roomId == 0) {
						KeyWordAnimationManager.getInstance(context, BaseApplication.getInstance().getAccountId()).recordKeyWords(context, roomId,
								data.getSingleChatUid(), data.getMsg());
					} else {
						KeyWordAnimationManager.getInstance(context, BaseApplication.getInstance().getAccountId()).recordKeyWords(context, roomId, 0,
								data.getMsg());
					}
				}
				String atIds = data.getNotifyAtIds();
				if (!batchMode && !TextUtils.isEmpty(atIds) && (atIds.contains("" + BaseApplication.getInstance().getAccountId()) || atIds.contains("atAll"))) {
					boolean atAll = atIds.contains("atAll");
					long entryId = data.getImId();
					GroupMember groupMember = ChatGroupManager.getInstance().findMember(data.getImGroupId(), BaseApplication.getInstance().getAccountId());
					String name = groupMember == null ? BaseApplication.getInstance().getAccountName() : groupMember.getName();
					String abstrac = data.getMsg().replaceFirst(Pattern.quote("@" + name + " "), "");
					String imageUrl = data.getFromAccountName();
					int category;
					if (data.getFileType() == 20) {
						category = 3;
					} else {
						category = 0;
					}
					boolean addResult = RecommendCache.getInstance().addEntry(category, data.getImGroupId() + "", data.getDiscussId() + "", entryId,
							imageUrl, abstrac, null, "com.valleren.lx.help.group.ACTION_RECEIVE_AT_PERSON");
					if (addResult) {
						if (invokeByUser) {
							EventBus.getDefault().post(new Intent("com.valleren.help.action.update.group.info"));
						} else {
							pendingFlags |= flagGroupInfoUpdate;
						}
					}
				}
				if (data.getFileType() != 100 && data.getFileType() != 101) {
					String key = SettingKeys.memberKey(roomId, data.getFromAccount());
					boolean isConcernMember = ChatHistoryClearer.getInstance(context, BaseApplication.getInstance().getAccountId()).getBoolean(key, false);
					if (isConcernMember) {
						key = SettingKeys.groupSubKey(roomId, 0, "KEY_HIGH_LIGHT_CONCERN");
						ChatHistoryClearer.getInstance(context, BaseApplication.getInstance().getAccountId()).saveString(context, key,
								ImThreadHelper.formatMessageSummary(data));
						pendingFlags |= flagGroupInfoUpdate;
						if (invokeByUser) {
							EventBus.getDefault().post(new Intent("com.valleren.help.action.update.group.info"));
						}
					}
				}
				if (!batchMode && invokeByUser) {
					if (data.getFileType() == 3) {
						downloadAndStoreFile(data);
					} else {
						broadcastNewMessage(data);
					}
				}
			}
		}
		return value;
	}

	public synchronized void saveHistoryMessages(long groupId, List<IM> imList) {
		for (int i = 0; i < imList.size(); i++) {
			IM im = imList.get(i);
			if (im.getFromAccount() == BaseApplication.getInstance().getAccountId()) {
				im.setType(0);
			} else {
				im.setType(1);
			}
			im.setHistoryMsg(true);
			ImDbWriter.getInstance().saveAsync(im);
		}
		VirtualHomeImManager.getInstance().addImList(false, groupId, imList);
	}

	public synchronized void saveMessagesFromJson(List<JSONObject> messageArray) {
		pendingFlags = 0;
		int count = 0;
		List<ContentValues> list = new ArrayList<ContentValues>();
		long firstBulkGroupId = 0;
		long barGroupId = 0;
		int len = messageArray.size();
		long tempGroupId = 0;
		for (int i = 0; i < len; i++) {
			JSONObject msg = messageArray.get(i);
			String msgContent = JsonUtils.getTypedJsonValue(msg, "message", String.class);
			try {
				JSONObject messageJson = new JSONObject(msgContent);
				JSONObject imJson = JsonUtils.getTypedJsonValue(messageJson, "im", JSONObject.class);
				IM im = new IM(imJson);
				if (i == 0) {
					boolean isGroupChatPrivacy = im.getPrivacy() == 0;
					firstBulkGroupId = im.getSingleChatUid();
					barGroupId = im.getImGroupId();
				}
				if (im.getPrivacy() == 0 && barGroupId > 0 && barGroupId == VirtualHomeImManager.getInstance().getRoomId()) {
					saveGroupMessage(im);
					ImDbWriter.getInstance().saveAsync(im);
				} else if (im.getPrivacy() == 0 && barGroupId > 0 && barGroupId == HallImStore.getInstance().getRoomId()) {
					saveDiscussMessage(im);
				} else if (im.getPrivacy() == 0 && barGroupId > 0) {
					HallListMsgDisplayHelper.forAccount(BaseApplication.getInstance().getAccountId()).updateNodeWithIM(im, true);
					ImDbWriter.getInstance().saveAsync(im);
				} else {
					im.setType(1);
					ContentValues cv = saveMessageWithGroup(im, false, tempGroupId, i == len - 1);
					tempGroupId = cv == null ? 0 : cv.getAsLong("groupid");
					list.add(cv);
					if (shouldCountUnread(im)) {
						count++;
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		int sz = list.size();
		boolean pass = true;
		for (int i = 0; i < sz; i++) {
			ContentValues cvTmp = list.get(i);
			if (cvTmp == null) {
				pass = false;
				break;
			}
		}
		if (!pass) {
			return;
		}
		ContentValues[] values = list.toArray(new ContentValues[] {});

		Context context = BaseApplication.getInstance();
		context.getContentResolver().bulkInsert(ImContentUri.buildImUri(context), values);

		if (count > 0
				&& (barGroupId == 0 || (barGroupId > 0 && ChatGroupManager.getInstance().getGroupById(barGroupId) != null))) {

			if (isLianyiGroup(barGroupId)) {
				GroupApplication.getInstance().getUnreadManager().setImUnreadCountNoNotification(context, firstBulkGroupId, barGroupId, 0, count * 2);
			} else {
				GroupApplication.getInstance().getUnreadManager().setImUnreadCountNoNotification(context, firstBulkGroupId, barGroupId, 0, count);
			}
			ImMessageManager.updateNewMsgCount(context, firstBulkGroupId, barGroupId, count);
			pendingFlags |= flagChatReceive;
		}
		pendingFlags |= flagDiscussListUpdate;
		sendUpdateBroadcasts(count, firstBulkGroupId, barGroupId);
	}

	public void handlePushMessage(JSONObject jsonObj) {
		String msgContent = JsonUtils.getTypedJsonValue(jsonObj, "message", String.class);
		try {
			JSONObject messageJson = new JSONObject(msgContent);
			int messageType = messageJson.optInt("messageType");
			JSONObject imJson = JsonUtils.getTypedJsonValue(messageJson, "im", JSONObject.class);
			int nodeType = imJson.optInt("type");
			long aid = BaseApplication.getInstance().getAccountId();
			if (ReplyMeController.isKnownType(nodeType)) {
				ReplyMeController.forAccount(aid).addNode(imJson);
				return;
			}
			for (int code : QuanAssistantController.typeCodes) {
				if (code == nodeType) {
					QuanAssistantController.getInstance(aid).addNode(imJson);
					return;
				}
			}
			if (SummonMessageHandler.getInstance().isSummonType(nodeType)) {
				SummonMessageHandler.getInstance().handleSummonMessage(imJson);
				return;
			}
			if (nodeType == 310001 || nodeType == 310002) {
				ServerPushMessageDbUtil.insertMessage(BaseApplication.getInstance(), ServerPushMessageDbUtil.parseMessage(jsonObj), true);
				return;
			}
			IM im = new IM(imJson);
			im.setType(1);
			im.setStrangerChat(checkStrangerChat(im));
			if (messageType == 1) {
				im.setMsg(im.getContent());
				im.setType(99);
			}
			insertMessage(im);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public boolean checkStrangerChat(IM im) {
		if (im.isStrangerChat() && im.getImGroupId() <= 0) {
			boolean stranger = ImMessageManager.hasGroupMessage(BaseApplication.getInstance(), im.getSingleChatUid(), 0);
			if (stranger && !ImMessageManager.hasUnreadMessage(BaseApplication.getInstance(), im.getSingleChatUid())) {
				return false;
			} else {
				return true;
			}
		} else {
			return false;
		}
	}

	public synchronized ContentValues insertMessage(IM data) {
		return saveMessage(data, true);
	}

	public synchronized void saveHistoryMessagesToDb(long groupId, List<IM> imList) {
		for (int i = 0; i < imList.size(); i++) {
			IM im = imList.get(i);
			if (im.getFromAccount() == BaseApplication.getInstance().getAccountId()) {
				im.setType(0);
			} else {
				im.setType(1);
			}
			im.setHistoryMsg(true);
		}
		HallImStore.getInstance().addHistoryItems(groupId, imList.toArray(new IM[] {}));
	}

	public synchronized void saveMessageBatch(List<IM> ims) {
		pendingFlags = 0;
		int count = 0;
		List<ContentValues> list = new ArrayList<ContentValues>();
		long firstGroupId = 0;
		long lastGroupId = 0;
		int len = ims.size();
		long tempGroupId = 0;
		for (int i = 0; i < len; i++) {
			try {
				IM data = ims.get(i);
				if (i == 0) {
					firstGroupId = data.getSingleChatUid();
					lastGroupId = data.getImGroupId();
					long roomId = lastGroupId;
					if (data.getPrivacy() == 0 && roomId > 0 && roomId == VirtualHomeImManager.getInstance().getRoomId()) {
						saveHistoryMessages(roomId, ims);
						return;
					}
					if (data.getPrivacy() == 0 && roomId > 0 && roomId == HallImStore.getInstance().getRoomId()) {
						saveHistoryMessagesToDb(roomId, ims);
						return;
					}
					if (data.getPrivacy() == 0 && roomId > 0) {
						return;
					}
				}
				if (data.getFromAccount() == BaseApplication.getInstance().getAccountId()) {
					data.setType(0);
				} else {
					data.setType(1);
				}
				ContentValues cv = saveMessageFull(data, false, tempGroupId, i == len - 1, true);
				tempGroupId = cv == null ? 0 : cv.getAsLong("groupid");
				list.add(cv);
				if (shouldCountUnread(data)) {
					count++;

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		int sz = list.size();
		boolean pass = true;
		for (int i = 0; i < sz; i++) {
			ContentValues cvTmp = list.get(i);
			if (cvTmp == null) {
				pass = false;
				break;
			}
		}
		if (pass) {
			ContentValues[] values = list.toArray(new ContentValues[] {});
			Context context = BaseApplication.getInstance();
			IMContentProvider.notifyEnabled = false;
			context.getContentResolver().bulkInsert(ImContentUri.buildImUri(context), values);
			pendingFlags |= flagDiscussListUpdate;
			sendUpdateBroadcasts(count, firstGroupId, lastGroupId);
		}
	}

	public void handleNewGroupNotice(JSONObject jsonObj) {
		String msgContent = JsonUtils.getTypedJsonValue(jsonObj, "message", String.class);
		try {
			JSONObject messageJson = new JSONObject(msgContent);
			JSONObject imJson = JsonUtils.getTypedJsonValue(messageJson, "im", JSONObject.class);
			long roomId = JsonUtils.getTypedJsonValue(imJson, "room_id", Long.class);
			Intent intent = new Intent("com.valleren.lx.help.group.ACTION_NEW_GROUP_NOTICE");
			intent.putExtra("roomId", roomId);
			EventBus.getDefault().post(intent);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public synchronized void saveGroupMessage(IM data) {
		long groupId = data.getImGroupId();
		VirtualHomeImManager.getInstance().addImsToRoom(true, groupId, data);
		if (data.getFileType() == 3) {
			downloadMessageFile(data);
		}
	}

	public synchronized void saveDiscussMessage(IM data) {
		long groupId = data.getImGroupId();
		HallImStore.getInstance().addItems(true, groupId, data);
		if (data.getFileType() == 3) {
			downloadGroupFile(data);
		}
	}
}
