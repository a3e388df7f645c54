package com.valleren.plugin.im;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore.Images;
import android.text.TextUtils;

import com.valleren.core.config.ServerConfig;
import com.valleren.core.log.LogToast;
import com.valleren.core.model.BaseContact;
import com.valleren.core.widget.session.BaseApplication;
import com.valleren.plugin.send.SendManager;
import com.valleren.util.BitmapUtil;
import com.valleren.util.DensityUtil;
import com.valleren.util.SdCardUtil;
import com.valleren.util.StorageUtils;
import com.valleren.util.StringUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class ImMessageManager {
	public static boolean flag = false;
	public static final String SEND_IM_URL = ServerConfig.BASE_URL + "message/sendIm";

	/**
	 * 获取对话id
	 * 
	 * @param context
	 * @param rid
	 * @param roomType
	 * @param orgId
	 * @return
	 */
	public static long findSessionId(Context context, long rid, int roomType, long orgId) {
		ContentResolver resolver = context.getContentResolver();
		String selection = "imgroupid =? and organizationId =? and accountid =?  and roomType =? ";
		Cursor cursor = resolver.query(ConversationUris.getConversationUri(context), null, selection, new String[] { "" + rid, "" + orgId, "" + BaseApplication.getInstance().getAccountId(), "" + roomType }, null);
		long result = 0L;
		// Returns 0 unless exactly one conversation of the current account matches; zero or
		// several matches both give 0.
		if (null != cursor && cursor.getCount() == 1) {
			cursor.moveToFirst();
			result = cursor.getLong(cursor.getColumnIndex("_id"));
		}
		cursor.close();
		return result;
	}

	public static long findMessageId(Context context, long rid, long orgId) {
		ContentResolver resolver = context.getContentResolver();
		String selection = "rids =? and organizationId =? and accountid =? ";
		// Looks in the conversation table, not the message table, by rids; returns 0 unless
		// exactly one row matches.
		Cursor cursor = resolver.query(ConversationUris.getConversationUri(context), null, selection, new String[] { "" + rid, "" + orgId, "" + BaseApplication.getInstance().getAccountId() }, null);
		long result = 0L;
		if (null != cursor && cursor.getCount() == 1) {
			cursor.moveToFirst();
			result = cursor.getLong(cursor.getColumnIndex("_id"));
		}
		cursor.close();
		return result;
	}

	public static long sendMessage(Context context, long orgId, long imGroupId, String msg, long mills) {
		return sendTypedMessage(context, orgId, imGroupId, msg, mills, 0);
	}

	public static long sendTypedMessage(Context context, long orgId, long imGroupId, String msg, long mills, int fileType) {
		IM im = buildGroupMessage(context, orgId, msg, mills);
		im.setImGroupId(imGroupId);
		im.setFileType(fileType);
		// Setting groupid to the thread id before saving links the message row to its
		// conversation. The thread id is returned, not the message row id.
		long threadId = ImThreadHelper.getOrCreateThreadId(context, im, 99);
		im.setGroupId(threadId);
		saveMessage(context, im);
		return threadId;
	}

	/**
	 * send message to group chat
	 * 
	 * 
	 * @param context
	 * @param imGroupId
	 * @param msg
	 * @param mills
	 */
	public static long sendGroupMessage(Context context, long imGroupId, String msg, long mills) {
		return sendMessage(context, BaseApplication.getInstance().getLegacyId(), imGroupId, msg, mills);
	}

	public static long sendGroupMessageOrg(Context context, long accountId, String msg, long mills) {
		return sendMessageFromAccount(context, BaseApplication.getInstance().getLegacyId(), accountId, msg, mills);
	}

	public static long sendMessageAndNotify(Context context, long fromAccount, String msg, long mills, boolean needNotify) {
		IM im = buildGroupMessage(context, 0L, msg, mills);
		im.setFromAccount(fromAccount);
		im.setGroupId(ImThreadHelper.getOrCreateThreadId(context, im, 99));
		long resultid = saveMessage(context, im);
		// saveMessage returns 0 when the message is not inserted, so the count is raised then too.
		if (resultid >= 0) {
			if (needNotify) {
				ImMessageManager.increaseNewMsgCount(context, im.getSingleChatUid(), im.getImGroupId());
			}
		}
		return resultid;
	}

	public static long sendMessageFromAccount(Context context, long orgId, long accountId, String msg, long mills) {
		IM im = buildGroupMessage(context, orgId, msg, mills);
		im.setFromAccount(accountId);
		long threadId = ImThreadHelper.getOrCreateThreadId(context, im, 99);
		im.setGroupId(threadId);
		long resultid = saveMessage(context, im);
		// The receive broadcast is only sent when a row id above 0 came back. The thread id is
		// returned either way.
		if (resultid > 0) {
			context.sendBroadcast(new Intent("com.valleren.message.receive.im"));
		}
		return threadId;
	}

	public static final void forwardJson(final Context context, JSONObject json, long orgId) {
		ImThreadHelper.updateImGroupFromJson(context, json, orgId);
	}

	/**
	 * 保存消息，type 为 0 时先保存消息文件
	 * 
	 * @param context
	 * @param im
	 * @return im id
	 */
	public static long saveMessage(Context context, IM im) {
		long imId = 0;
		// Only type 0 copies the attached file first, so the final filePath is set before toDB()
		// reads it. Type 99 and type 1 messages built in this class skip this step.
		if (im.getType() == 0) {
			saveIMFile(context, im);
		}
		if (im.isInsertToDb()) {
			ContentValues values = im.toDB();
			// imId stays 0 when isInsertToDb() is false.
			imId = ContentUris.parseId(context.getContentResolver().insert(ImContentUri.buildImUri(context), values));
		}
		return imId;
	}

	public static int updateById(Context context, long id, ContentValues values) {
		ContentResolver cr = context.getContentResolver();
		String where = "_id =? ";
		int count = cr.update(ImContentUri.buildImUri(context), values, where, new String[] { "" + id });
		return count;
	}

	public static Bitmap createVideoThumb(Context context, String videoPath) {
		return createThumbnail(context, videoPath, 150);
	}

	public static Bitmap createThumbnail(Context context, String videoPath, int width) {
		Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, Images.Thumbnails.MINI_KIND);
		// The same dp width is used for both sides, so the result is square; 150 dp at density 2
		// gives 300x300 px.
		return ThumbnailUtils.extractThumbnail(bitmap, DensityUtil.dpToPx(context, width), DensityUtil.dpToPx(context, width));
	}

	public static IM buildGroupMessage(Context context, long organizationId, String content, long mills) {
		IM im = new IM();
		im.setAccountId(BaseApplication.getInstance().getAccountId());
		im.setMsg(content);
		im.setOrganizationId(organizationId);
		im.setType(99);
		im.setDate(mills);
		return im;
	}

	public static IM sendPersonalMessage(Context context, BaseContact baseContact, String msg, long mills) {
		IM msgItem = new IM();
		msgItem.setAccountId(BaseApplication.getInstance().getAccountId());
		msgItem.setMsg(msg);
		msgItem.setType(1);
		msgItem.setDate(mills);
		msgItem.setFromAccount(baseContact.getAccountId());
		msgItem.setFromAccountGender(baseContact.getGender());
		msgItem.setFromAccountName(baseContact.getName());
		msgItem.setFromAccountLogo(baseContact.getLogo());
		msgItem.setGroupId(ImThreadHelper.getOrCreateThreadId(context, msgItem, 1));
		// 保存消息
		long imLogId = saveMessage(context, msgItem);
		if (imLogId > 0) {
			context.sendBroadcast(new Intent("com.valleren.message.receive.im"));
		}
		return msgItem;
	}

	/**
	 * 群消息更新加入一个成员
	 * 
	 * @param context
	 * @param rid
	 * @param groupMember
	 */
	public static void addGroupMember(Context context, long rid, GroupMember groupMember) {
		long account = BaseApplication.getInstance().getAccountId();
		ChatGroup chatGroup = ChatGroupManager.getInstance().getGroupAndRefresh(account, rid, 0, false, null);
		if (chatGroup != null) {
			chatGroup.addPerson(groupMember);
			ChatGroupManager.getInstance().saveGroup(context, chatGroup);
		}
	}

	/**
	 * 群消息移除人员
	 * 
	 * @param context
	 * @param rid
	 * @param memberUid
	 */
	public static void removeGroupMember(Context context, long rid, long memberUid) {
		long account = BaseApplication.getInstance().getAccountId();
		ChatGroup chatGroup = ChatGroupManager.getInstance().getGroupAndRefresh(account, rid, 0, false, null);
		if (chatGroup != null) {
			chatGroup.removePerson(memberUid);
			ChatGroupManager.getInstance().saveGroup(context, chatGroup);
		}
	}

	public static String makeRoomKey(long roomId) {
		// Keys have three "_" separated slots; the slot an id goes in keeps kinds apart, so roomId
		// 42 gives "42_0_0" here and "0_0_42" from makeOrgRoomKey.
		return roomId + "_0_0";
	}

	public static String makeGroupKey(long groupId, long organizationId) {
		// Group 7 in organization 3 gives "7_3_0".
		return groupId + "_" + organizationId + "_0";
	}

	public static String makeOrgRoomKey(long roomId) {
		return "0" + "_" + "0" + "_" + roomId;
	}

	public static void clearDeletedMessages(Context context) {
		ArrayList<Long> unreadRids = listUnreadRids(context);
		// Rows are removed only when no conversation of this account has mtype 1. The conversation
		// rows use rids and the message rows use fromaccountid, both matched against -1316.
		if (unreadRids.isEmpty()) {
			String cdt = "accountid =? and rids = ?";
			context.getContentResolver().delete(ConversationUris.getConversationUri(context), cdt, new String[] { "" + BaseApplication.getInstance().getAccountId(), "-1316" });
			String cdt1 = "accountid =? and fromaccountid = ?";
			context.getContentResolver().delete(ImContentUri.buildImUri(context), cdt1, new String[] { "" + BaseApplication.getInstance().getAccountId(), "-1316" });
		}
	}

	public static ArrayList<Long> listUnreadRids(Context context) {
		ArrayList<Long> result = new ArrayList<Long>();
		String selection = "accountid =? and mtype =? ";
		Cursor cursor = context.getContentResolver().query(ConversationUris.getConversationUri(context), null, selection, new String[] { "" + BaseApplication.getInstance().getAccountId(), "1" }, null);
		if (null != cursor) {
			if (cursor.moveToFirst()) {
				do {
					result.add(cursor.getLong(cursor.getColumnIndex("rids")));
				} while (cursor.moveToNext());
			}
			cursor.close();
		}
		return result;
	}

	public static void notifyKickedFromRoom(Context context, long roomId) {
		Intent intent = new Intent("com.valleren.action.kick.by.master");
		intent.putExtra("roomId", roomId);
		// The Intent is posted through EventBus, not broadcast, so only EventBus subscribers
		// receive it. A positive roomId takes the group branch of updateNewMsgCount.
		EventBus.getDefault().post(intent);
		clearNewMsgCount(context, 0, roomId);
	}

	public static boolean hasUnreadMessage(Context context, long fromId) {
		// Only personal conversations (imgroupid 0) with mtype 1 count.
		String selection = "rids =?  and imgroupid =0  and accountid =? and mtype =? ";
		Cursor cursor = context.getContentResolver().query(ConversationUris.getConversationUri(context), null, selection, new String[] { "" + fromId, "" + BaseApplication.getInstance().getAccountId(), "1" }, null);
		boolean result = false;
		if (null != cursor) {
			if (cursor.getCount() > 0) {
				result = true;
			}
			cursor.close();
		}
		return result;
	}

	public static boolean hasGroupMessage(Context context, long fromId, long imgroupId) {
		String selection = "rids =?  and imgroupid =?  and accountid =? ";
		Cursor cursor = context.getContentResolver().query(ConversationUris.getConversationUri(context), null, selection, new String[] { "" + fromId, "" + imgroupId, "" + BaseApplication.getInstance().getAccountId() }, null);
		boolean result = false;
		if (null != cursor) {
			if (cursor.getCount() > 0) {
				result = true;
			}
			cursor.close();
		}
		return result;
	}

	public static int deleteByIds(Context context, ArrayList<Long> ids) {
		if (ids == null || ids.isEmpty()) {
			return -1;
		}
		String where = "";
		String[] key = new String[ids.size()];
		for (int i = 0; i < ids.size(); i++) {
			if (i == ids.size() - 1) {
				where = where + "_id =?";
				key[i] = "" + String.valueOf(ids.get(i));
			} else {
				where = where + "_id =? or ";
				key[i] = "" + String.valueOf(ids.get(i));
			}
		}
		// Builds one "_id =?" term per id joined by "or", with one bound argument each; ids [5, 9]
		// give "_id =? or _id =?" with {"5", "9"}. Returns -1 for a null or empty list or when no
		// row matches.
		Cursor cr1 = context.getContentResolver().query(ImContentUri.buildImUri(context), null, where, key, null);
		if (null == cr1 || cr1.getCount() == 0) {
			return -1;
		}
		long maxgroupId = 0l;
		cr1.moveToFirst();
		boolean hasRecord = false;
		do { // 库里面有记录
			String filePath = null;
			if (!hasRecord) {
				hasRecord = true;
				// Only the first row's groupid is kept, so only that conversation's summary is
				// refreshed afterwards; pass ids from one conversation.
				maxgroupId = cr1.getLong(cr1.getColumnIndex("groupid"));
				cr1.getLong(cr1.getColumnIndex("organizationId"));
			}
			filePath = cr1.getString(cr1.getColumnIndex("filepath"));
			if (!TextUtils.isEmpty(filePath)) {
				File file = new File(filePath);
				if (file.exists()) {
					file.delete();
				}
			}
		} while (cr1.moveToNext());
		context.getContentResolver().delete(ImContentUri.buildImUri(context), where, key);
		return refreshLatestMsg(context, maxgroupId);
	}

	public static int deleteById(Context context, long id) {
		String where = "_id =? ";
		Cursor cr1 = context.getContentResolver().query(ImContentUri.buildImUri(context), null, where, new String[] { "" + id }, null);
		// Requires exactly one match, otherwise -1. The row is deleted before its file, and the
		// conversation summary is refreshed from the remaining messages.
		if (null == cr1 || cr1.getCount() != 1) {
			return -1;
		}
		long maxgroupId = 0l;
		String filePath = "";
		cr1.moveToFirst();
		maxgroupId = cr1.getLong(cr1.getColumnIndex("groupid"));
		filePath = cr1.getString(cr1.getColumnIndex("filepath"));
		cr1.getLong(cr1.getColumnIndex("organizationId"));
		context.getContentResolver().delete(ImContentUri.buildImUri(context), where, new String[] { "" + id });
		if (!TextUtils.isEmpty(filePath)) {
			File file = new File(filePath);
			if (file.exists()) {
				file.delete();
			}
		}
		return refreshLatestMsg(context, maxgroupId);
	}

	public static int deleteByImId(Context context, long imId) {
		String where = "imid =? ";
		Cursor cr1 = context.getContentResolver().query(ImContentUri.buildImUri(context), null, where, new String[] { "" + imId }, null);
		// Same as deleteById, but matched on the server imid instead of the local _id.
		if (null == cr1 || cr1.getCount() != 1) {
			return -1;
		}
		long maxgroupId = 0l;
		String filePath = "";
		cr1.moveToFirst();
		maxgroupId = cr1.getLong(cr1.getColumnIndex("groupid"));
		filePath = cr1.getString(cr1.getColumnIndex("filepath"));
		cr1.getLong(cr1.getColumnIndex("organizationId"));
		context.getContentResolver().delete(ImContentUri.buildImUri(context), where, new String[] { "" + imId });
		if (!TextUtils.isEmpty(filePath)) {
			File file = new File(filePath);
			if (file.exists()) {
				file.delete();
			}
		}
		return refreshLatestMsg(context, maxgroupId);
	}

	/**
	 * 用该组最新的一条消息刷新会话的摘要和时间
	 * 
	 * @param context
	 * @param groupId
	 * @return
	 */
	public static int refreshLatestMsg(Context context, long groupId) { // 现在wherecase里面是groupid
		// A conversation's _id equals the groupid of its messages. Rows are sorted by date
		// descending, so position 0 is the newest message.
		String where = "groupid =? ";
		Cursor cr1 = context.getContentResolver().query(ImContentUri.buildImUri(context), null, where, new String[] { "" + groupId }, "date desc ");
		// With no messages left, the summary is cleared, latesttime is set to 0 and -2 is
		// returned. The broadcast is sent in both branches so open lists reload.
		if (null == cr1 || cr1.getCount() <= 0) {
			ContentValues values1 = new ContentValues();
			values1.put("msg", "");
			values1.put("latesttime", 0);
			context.getContentResolver().update(ConversationUris.getConversationUri(context), values1, "_id = ?", new String[] { "" + groupId });
			Intent action = new Intent("com.valleren.action.del.im.db");
			context.sendBroadcast(action);
			return -2;
		}
		int max = 0;
		if (max < cr1.getCount()) {
			cr1.moveToPosition(max);
			IM localmsg = new IM(cr1);
			ContentValues values = new ContentValues();
			values.put("msg", ImThreadHelper.formatMessageSummary(localmsg));
			values.put("latesttime", localmsg.getDate());
			context.getContentResolver().update(ConversationUris.getConversationUri(context), values, "_id = ?", new String[] { "" + groupId });
			Intent action = new Intent("com.valleren.action.del.im.db");
			context.sendBroadcast(action);
			return 1;
		}
		return -2;
	}

	/**
	 * Synchronized on the class so concurrent increments and decrements don't read the same old
	 * count. updateNewMsgCount itself is not synchronized, so the clear methods don't take this
	 * lock.
	 */
	public static synchronized void increaseNewMsgCount(Context context, long personUid, long groupId) {
		updateNewMsgCount(context, personUid, groupId, 1);
	}

	public static synchronized void decreaseNewMsgCount(Context context, long personUid, long groupId) {
		updateNewMsgCount(context, personUid, groupId, -1);
	}

	/**
	 * The conversation rows (_id, newmsgcount) of a chat. An imgroupid of 0 or less means a
	 * personal chat, found by rids; otherwise the group chat is found by imgroupid. Both lookups
	 * are limited to the legacy organization id.
	 */
	public static Cursor queryConversation(Context context, long rid, long imgroupid) {
		long accountId = BaseApplication.getInstance().getAccountId();
		if (imgroupid <= 0) {
			String where = "rids =? and accountid =? and organizationId =? ";
			return context.getContentResolver().query(ConversationUris.getConversationUri(context), new String[] { "_id", "newmsgcount" }, where, new String[] { "" + rid, "" + accountId, "" + BaseApplication.getInstance().getLegacyId() }, null);
		}
		String where = "accountid =? and imgroupid =? and organizationId =? ";
		return context.getContentResolver().query(ConversationUris.getConversationUri(context), new String[] { "_id", "newmsgcount" }, where, new String[] { "" + accountId, "" + imgroupid, "" + BaseApplication.getInstance().getLegacyId() }, null);
	}

	/**
	 * act 为 0 时清零，否则在原有数量上增减
	 */
	public static void updateNewMsgCount(Context context, long rid, long imgroupid, int act) {
		try {
			// Only the first matching row is updated.
			Cursor cursor = queryConversation(context, rid, imgroupid);
			if (cursor != null && cursor.moveToFirst()) {
				int count = cursor.getInt(cursor.getColumnIndexOrThrow("newmsgcount"));
				// With act 0 the count is reset; otherwise it is shifted and clamped at 0, so
				// decreasing a count of 0 leaves 0.
				if ((act == 0))
					count = 0;
				else {
					count = count + act;
					if (count < 0) {
						count = 0;
					}
				}
				long conversationId = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
				ContentValues values = new ContentValues();
				values.put("newmsgcount", count);
				context.getContentResolver().update(ConversationUris.getConversationUri(context), values, "_id = ? ", new String[] { "" + conversationId });
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void clearNewMsgCountAsync(final Context context, final long personUid, final long groupId) {
		// Runs on its own thread so the caller does not wait on the provider query and update.
		new Thread() {
			@Override
			public void run() {
				ImMessageManager.updateNewMsgCount(context, personUid, groupId, 0);
			}

		}.start();
	}

	public static void clearNewMsgCount(Context context, long personUid, long groupId) {
		updateNewMsgCount(context, personUid, groupId, 0);
	}

	/**
	 * 根据 imgroupid 清除群消息
	 * 
	 * @param context
	 * @param chatId
	 * @return 删除的条数
	 */
	public static int deleteGroupMessages(Context context, long chatId) {
		String where = "accountid =? and imgroupid =? ";
		String[] args = new String[] { "" + BaseApplication.getInstance().getAccountId(), "" + chatId };
		// The same account and imgroupid arguments select the conversation row. Its summary is
		// cleared but latesttime is kept, and the count is cleared through the group branch.
		int count = context.getContentResolver().delete(ImContentUri.buildImUri(context), where, args);
		// 更新会话消息
		ContentValues values1 = new ContentValues();
		values1.put("msg", "");
		context.getContentResolver().update(ConversationUris.getConversationUri(context), values1, "accountid =? and imgroupid =? ", args);
		ImMessageManager.clearNewMsgCount(context, 0, chatId);
		return count;
	}

	/**
	 * 个人消息清除
	 * 
	 * 
	 * @param context
	 * @param rid
	 */
	public static void clearPersonMessages(Context context, long rid) {
		// Matches messages in both directions with rid. The count is cleared with groupId 0, which
		// takes the personal branch.
		String where = "accountid =? and imgroupid =0  and (toacccountid =? or fromaccountid =? )";
		String[] args = new String[] { "" + BaseApplication.getInstance().getAccountId(), "" + rid, "" + rid };
		context.getContentResolver().delete(ImContentUri.buildImUri(context), where, args);
		// 更新会话消息
		ContentValues values1 = new ContentValues();
		values1.put("msg", "");
		String cd1 = "accountid =? and imgroupid =0  and rids =? ";
		String[] args1 = new String[] { "" + BaseApplication.getInstance().getAccountId(), "" + rid };
		context.getContentResolver().update(ConversationUris.getConversationUri(context), values1, cd1, args1);
		ImMessageManager.clearNewMsgCount(context, rid, 0);
	}

	public static String resolveFilePath(IM item) {
		return resolveLocalPath(item, true, true);
	}

	protected static void addImageSizeExt(IM item, int[] sizeInfo) {
		// Skipped when either dimension is 0. Otherwise clientJson gets
		// {"imageSize":{"width":640,"height":480}} for a 640x480 image. JSON errors are ignored.
		if (sizeInfo == null || sizeInfo[0] == 0 || sizeInfo[1] == 0) {
			return;
		}
		try {
			JSONObject sizeNode = new JSONObject();
			JSONObject imageSize = new JSONObject();
			imageSize.put("width", sizeInfo[0]);
			imageSize.put("height", sizeInfo[1]);
			sizeNode.put("imageSize", imageSize);
			item.addExtJsonNode("clientJson", sizeNode);
		} catch (Exception e) {
		}
	}

	/**
	 * 保存消息至文件系统
	 * 
	 * @param context
	 * @param im
	 */
	public static void saveIMFile(Context context, IM im) {
		if (!SdCardUtil.isSdCardMounted()) {
			SdCardUtil.logNoSpaceWarning();
			return;
		}
		if (im == null) {
			LogToast.logError("IM", "saveIMFile args Invalid");
			return;
		}
		String filePath = "";
		String fileImagePath = "";
		String tempFilePathV = "";
		if (im.getTempFilePath() == null) {
			tempFilePathV = "";
		} else {
			tempFilePathV = im.getTempFilePath();
		}
		File tempFile = new File(tempFilePathV);
		if (!tempFile.exists())// 文件不存在
		{
			LogToast.logError("IM", "saveIMFile tempFile is not exists ");
			return;
		}
		// 类型 13 直接使用临时文件
		if (im.getFileType() == 13) {
			im.setFilePath(im.getTempFilePath());
			return;
		}
		int tempFileType = im.getFileType();
		// Stored file names come from the message date, so date 123 gives "123.jpg" and a preview
		// "123_1.jpg". Two messages with the same millisecond date map to the same name.
		String tempTime = String.valueOf(im.getDate());
		if (tempFileType == 1) // jpg 图片
		{
			String dir = StorageUtils.createFileDir(mediaRootDir + "/image", tempTime + ".jpg", true);
			filePath = dir + File.separator + tempTime + ".jpg";
			fileImagePath = dir + File.separator + tempTime + "_1.jpg";
			LogToast.logInfo("IM", "filePath:" + filePath + ";\tfileImagePath:" + fileImagePath);
			Bitmap bitmap = BitmapUtil.decodeFile(tempFilePathV);

			if (im.isUseOriginal()) {
				StorageUtils.copyFile(new File(tempFilePathV), new File(filePath), Boolean.valueOf(true));
			} else {
				saveBitmapJpeg(filePath, bitmap);
			}

			// The size is read from the saved file, so it reflects the re-encoded or copied image,
			// not the decoded bitmap.
			BitmapUtil.ImageSize imageSize = BitmapUtil.getImageSize(filePath);
			addImageSizeExt(im, new int[] { imageSize.width, imageSize.height });
			// The preview is encoded as PNG even though its name ends in "_1.jpg".
			saveBitmapPng(fileImagePath, bitmap);
		} else if (tempFileType == 7) {
			filePath = "";
			fileImagePath = "";
		} else if (tempFileType == 3) { // amr 语音
			filePath = StorageUtils.createFileDir(mediaRootDir + "/voice", tempTime + ".amr", true) + File.separator + tempTime + ".amr";
			File file = new File(filePath);
			StorageUtils.copyFile(new File(tempFilePathV), file, Boolean.valueOf(true));
		} else if (tempFileType == 5) { // mp4 视频，另存一张缩略图
			String dir = StorageUtils.createFileDir(mediaRootDir + "/video", tempTime + ".mp4", true);
			filePath = dir + File.separator + tempTime + ".mp4";
			File file = new File(filePath);
			StorageUtils.copyFile(new File(tempFilePathV), file, Boolean.valueOf(true));
			Bitmap bitmap = createVideoThumb(context, tempFilePathV);
			fileImagePath = dir + File.separator + tempTime + "_1.jpg";
			saveBitmapJpeg(fileImagePath, bitmap);
		} else if (tempFileType == 2) { // gif
			filePath = StorageUtils.createFileDir(mediaRootDir + "/image", tempTime + ".gif", true) + File.separator + tempTime + ".gif";
			StorageUtils.copyFile(new File(tempFilePathV), new File(filePath), Boolean.valueOf(true));
		}
		LogToast.logInfo("IM", "filePath:" + filePath);
		// A filePath set before the call is kept; the computed paths are only used when none was
		// set.
		if (StringUtil.isEmpty(im.getFilePath())) {
			im.setFilePath(filePath);
			im.setFileImagePath(fileImagePath);
		}
		// The temp path is moved to tempFilePathOri and tempFilePath then points at the stored
		// copy, which is empty for type 7 and for unhandled types.
		im.setTempFilePathOri(im.getTempFilePath());
		im.setTempFilePath(filePath);
	}

	/**
	 * 保存bitmap文件到文件
	 * 
	 * @param filePath
	 * @param bitmap
	 */
	public static void saveBitmapJpeg(String filePath, Bitmap bitmap) {
		if (StringUtil.isEmpty(filePath) || bitmap == null)
			return;
		try {
			File chatImageFile = new File(filePath);
			if (!chatImageFile.getParentFile().exists())
				chatImageFile.getParentFile().mkdirs();
			chatImageFile.createNewFile();
			FileOutputStream oStream = null;
			try {
				oStream = new FileOutputStream(chatImageFile);
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
			}
			// JPEG at quality 80; returns without writing when the path is empty or the bitmap is
			// null.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, oStream);
			oStream.flush();
			oStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static void saveBitmapPng(String filePath, Bitmap bitmap) {
		if (StringUtil.isEmpty(filePath) || bitmap == null)
			return;
		try {
			File chatImageFile = new File(filePath);
			if (!chatImageFile.getParentFile().exists())
				chatImageFile.getParentFile().mkdirs();
			chatImageFile.createNewFile();
			FileOutputStream oStream = null;
			try {
				oStream = new FileOutputStream(chatImageFile);
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
			}
			// PNG is lossless, so the quality value 100 does not change the output.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, oStream);
			oStream.flush();
			oStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Evaluated once when the class loads; every stored and rebuilt path is under this directory.
	 */
	public static String mediaRootDir = StorageUtils.getMediaRootDir();

	public static int checkUploadStatus(Context context, IM item) {
		// 音频 视频 图片 等文件需要上传文件
		if ((item.getFileType() == 1 || item.getFileType() == 2 || item.getFileType() == 5 || item.getFileType() == 3 || item.getFileType() == 13)) {
			if (item.getSendSource() == 1) {
				return 0;
			}
			if (!item.isNeedToUpload()) {
				return 0;
			}
			String filePath = item.getFilePath();
			if (!StringUtil.isEmpty(filePath)) {
				LogToast.logVerbose("IM", "im uploadFile file path is " + filePath);
				File file = new File(filePath);
				if (!file.exists()) {
					LogToast.logError("IM", "uploadFile is not exists!!!");
					return -1;
				}
				// The accepted size is more than 50 bytes and at most 8 * 1024 * 1024 = 8,388,608
				// bytes.
				if (file.length() > 8 * 1024 * 1024) {
					LogToast.logError("IM", "uploadFile size is = " + file.length() + " it`s to large!!!");
					return -1;
				}
				if (file.length() <= 50) {
					LogToast.logError("IM", "uploadFile size is = " + file.length() + " it`s to large!!!");
					return -1;
				}
			}
			return 1;
		}
		return 0;
	}

	public static String resolveLocalPath(IM item, boolean useFilePath, boolean useImage) {
		String path = "";
		// Returns "" when external storage is not mounted, whatever the message holds.
		if (!SdCardUtil.isSdCardMounted())
			return path;
		// A stored filePath wins. Otherwise the path is rebuilt with the same date-based naming as
		// saveIMFile, where useImage true gives the main file and false gives the "_1.jpg"
		// preview.
		if (useFilePath && StringUtil.isNotEmpty(item.getFilePath())) // filePath为空时，需要重新解析路径
		{
			path = item.getFilePath();
		} else {
			String timeStr = String.valueOf(item.getDate());
			int fileType = item.getFileType();
			String tempPath = item.getTempFilePath() == null ? "" : item.getTempFilePath();
			path = tempPath;
			if (1 == fileType) {
				if (!StringUtil.isNotEmpty(tempPath) || !StringUtil.isEmptyString(tempPath)) {
					String dir = StorageUtils.createFileDir(mediaRootDir + "/image", timeStr + ".jpg", true);
					if (useImage)
						path = dir + File.separator + timeStr + ".jpg";
					else
						path = dir + File.separator + timeStr + "_1.jpg";
				}
			} else if (7 == fileType) {
				return "";
			} else if (3 == fileType) {
				if (!StringUtil.isNotEmpty(tempPath) || !StringUtil.isEmptyString(tempPath)) {
					String parent = StorageUtils.createFileDir(mediaRootDir + "/voice", timeStr + ".amr", true);
					path = parent + File.separator + timeStr + ".amr";
				}
			} else if (5 == fileType) {
				if (!StringUtil.isNotEmpty(tempPath) || !StringUtil.isEmptyString(tempPath)) {
					String dir = StorageUtils.createFileDir(mediaRootDir + "/video", timeStr + ".mp4", true);
					if (useImage)
						path = dir + File.separator + timeStr + ".mp4";
					else
						path = dir + File.separator + timeStr + "_1.jpg";
				}

			} else if (2 != fileType && 12 != fileType) {
				return "";
			}

		}
		return path;
	}

	public static void sendContactCard(Activity cx, BaseContact bc, long rid) {
		IM imItem = new IM();
		imItem.setSendToNet(true);
		imItem.setAccountId(BaseApplication.getInstance().getAccountId());
		imItem.setFromAccount(BaseApplication.getInstance().getAccountId());
		imItem.setRoomType(0);
		imItem.setToAccount(rid);
		imItem.setFileType(6);
		imItem.setDate(System.currentTimeMillis());
		JSONObject root = new JSONObject();
		JSONObject friendcard = new JSONObject();
		JSONObject friendProfileSimple = new JSONObject();
		// A JSON failure is printed and the card is sent with whatever fields were already added.
		// The message text carries the card's account id.
		try {
			friendProfileSimple.put("gender", bc.getGender());
			friendProfileSimple.put("name", bc.getName());
			friendProfileSimple.put("logo", bc.getLogo());
			friendProfileSimple.put("aid", bc.getAccountId());
			friendProfileSimple.put("age", bc.getAge());
			friendcard.put("friendProfileSimple", friendProfileSimple);
			friendcard.put("friendcardaid", bc.getAccountId());
			root.put("friendcard", friendcard);
		} catch (Exception e) {
			e.printStackTrace();
		}
		imItem.setExtJson(root.toString());
		imItem.setMsg("" + bc.getAccountId());
		imItem.setStatus(0);
		long threadId = ImThreadHelper.getOrCreateThreadId(cx, imItem, 0);
		imItem.setGroupId(threadId);
		SendManager.getInstance().createTask(cx, 6, imItem).sendAll();
	}

	public static void sendImageMessage(Activity cx, String filePath, long rid) {
		IM imItem = new IM();
		imItem.setSendToNet(true);
		imItem.setAccountId(BaseApplication.getInstance().getAccountId());
		imItem.setFromAccount(BaseApplication.getInstance().getAccountId());
		imItem.setRoomType(0);
		imItem.setToAccount(rid);
		imItem.setFileType(1);
		imItem.setDate(System.currentTimeMillis());
		// needToUpload false makes checkUploadStatus return 0, so the file at filePath is not
		// uploaded again.
		imItem.setNeedToUpload(false);
		imItem.setFilePath(filePath);
		imItem.setStatus(0);
		long threadId = ImThreadHelper.getOrCreateThreadId(cx, imItem, 0);
		imItem.setGroupId(threadId);
		SendManager.getInstance().submit(cx, 6, imItem);
	}

	/**
	 * 根据 imid 查找消息
	 * 
	 * @param context
	 * @param imId
	 * @return
	 */
	public static IM findByImId(Context context, long imId) {
		String where = "imid =? ";
		Cursor cr1 = context.getContentResolver().query(ImContentUri.buildImUri(context), null, where, new String[] { "" + imId }, null);
		// Returns null unless exactly one row has this imid.
		if (null == cr1 || cr1.getCount() != 1) {
			return null;
		}
		cr1.moveToFirst();
		IM localmsg = null;
		localmsg = new IM(cr1);
		cr1.close();
		return localmsg;
	}

}
