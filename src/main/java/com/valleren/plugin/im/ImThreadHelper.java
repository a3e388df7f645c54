/*
 * Keeps the conversation table behind ConversationUris in step with chat messages and group data,
 * and tracks which chat is open. getOrCreateThreadId finds a message's conversation row, by peer
 * account for one-to-one chats or by group id for group chats, then either updates that row or
 * inserts a new one and returns its row id. Both of its overloads are static synchronized, so two
 * calls never run their lookup and write at the same time. formatMessageSummary builds the preview
 * text stored in the row's msg column, updateImGroupFromJson copies server group data into an
 * existing row, and isCurrentChat compares a message against the current-chat fields.
 */
package com.valleren.plugin.im;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.valleren.core.log.LogToast;
import com.valleren.core.settings.ChatHistoryClearer;
import com.valleren.core.settings.SettingKeys;
import com.valleren.core.widget.session.BaseApplication;
import com.valleren.util.JsonUtils;
import com.valleren.util.StringUtil;

import org.json.JSONObject;

/**
 * 一个私聊或群消息群使用一个 thread
 */
public class ImThreadHelper {
	private static int currentChatType;// current chat type
	/**
	 * Read by isCurrentChat together with currentSingleChatUid; both start at 0, which never
	 * matches because isCurrentChat also requires a positive id.
	 */
	private static long currentGroupId;// current chat group id
	private static long currentSingleChatUid;// current chat uid

	/**
	 * Returns -2 for file types 2, 3 and 5 and 1 for every other type; for example, 3 gives -2 and
	 * 0 gives 1.
	 */
	public static int toMessageStatus(int argFileType) {
		int status = 1;

		switch (argFileType) {
		case 2:
		case 3:
		case 5:

			status = -2;
			break;
		}

		return status;
	}

	/**
	 * 根据IM记录，获取当前相关的会话线程ID，如果当前会话线程不存在新建并返回
	 *
	 * @param argCtx
	 *            上下文对象
	 * @param argIm
	 *            IM记录对象
	 * @param argDirection
	 *            方向 0 表发送 1表接收
	 */
	public static synchronized long getOrCreateThreadId(Context argCtx,
			IM argIm, int argDirection) {
		// Passes ignoreMessageDate as false, so a sent message that is not real-time has its date
		// reassigned.
		return getOrCreateThreadId(argCtx, argIm, argDirection, false);
	}

	/**
	 * 根据IM记录，获取当前相关的会话线程ID，如果当前会话线程不存在新建并返回
	 *
	 * @param argCtx
	 *            上下文对象
	 * @param argIm
	 *            IM记录对象
	 * @param argDirection
	 *            方向 0 表发送 1表接收
	 */
	public static synchronized long getOrCreateThreadId(Context argCtx,
			IM argIm, int argDirection, boolean ignoreMessageDate) {
		// The cursor is closed on both return paths; threadId ends up as the matched row's _id or
		// as the id parsed from the insert URI.
		Cursor cursor = null;
		long threadId = 0;
		long accountId = BaseApplication.getInstance().getAccountId();

		// rids is the peer account, taken as the recipient when sending (direction 0) and as the
		// sender otherwise. It stays 0 for group messages, which are matched by imgroupid instead.
		long rids = 0l;
		if (argIm.getImGroupId() <= 0) {
			rids = (argDirection == 0) ? argIm.getToAccount()
					: argIm.getFromAccount();
		}

		// For a sent message that is not real-time, the date is replaced with the tracker's next
		// time plus 1 and recorded before the lookup, so the date comparison below uses the new
		// value. Group messages use the group id as the tracker key, and one-to-one messages use
		// the single-chat uid.
		if (argDirection == 0
				&& ignoreMessageDate == false
				&& argIm.isRealTime() == false) {
			long now = System.currentTimeMillis();
			long nextTime = 0;
			if (argIm.getImGroupId() > 0) {
				nextTime = ChatTimeTracker.nextTimeForGroup(argIm
						.getImGroupId());
			} else {
				nextTime = ChatTimeTracker.nextTimeForGroup(argIm
						.getSingleChatUid());
			}

			argIm.setDate(nextTime + 1);

			ChatTimeTracker.recordMessageTime(argIm);
		}

		Log.v("im",
				"getOrCreateThreadId rids = "
						+ rids
						+ ","
						+ "type="
						+ argDirection
						+ ""
						+ ",orgId = "
						+ argIm.getOrganizationId()
						+ ",fileType="
						+ argIm.getFileType()
						+ ",filePath = "
						+ argIm.getFilePath());

		// One-to-one chats are matched by rids and account, group chats by account and imgroupid;
		// only the first matching row is used.
		if (argIm.getImGroupId() <= 0) {

			cursor = argCtx.getContentResolver().query(
					ConversationUris.getConversationUri(argCtx), null,
					"rids =? and accountid =? ",
					new String[] { rids + "", accountId + "" }, null);

		} else {
			cursor = argCtx.getContentResolver().query(
					ConversationUris.getConversationUri(argCtx), null,
					"accountid =? and imgroupid =? ",
					new String[] { accountId + "", argIm.getImGroupId() + "" },
					null);
		}

		ContentValues values = new ContentValues();

		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();

			// 获取对话ID
			threadId = cursor.getLong(cursor
					.getColumnIndexOrThrow("_id"));

			long lastDate = cursor.getLong(cursor
					.getColumnIndexOrThrow("latesttime"));

			// 获取未读消息数
			int newmsgcount = cursor.getInt(cursor
					.getColumnIndexOrThrow("newmsgcount"));

			int mtype = cursor.getInt(cursor
					.getColumnIndexOrThrow("mtype"));

			// A matched row with _id 0 or below is not updated, and control falls through to
			// insert a new row.
			if (threadId > 0) {
				values.put("organizationId",
						argIm.getOrganizationId());

				String str = formatMessageSummary(argIm);
				// For example, with a stored latesttime of 1000, a message dated 1001 replaces msg
				// and latesttime, while one dated 1000 or 999 leaves them unchanged.
				if (StringUtil.isNotEmpty(str)) {
					// 只有更新的消息才更新会话摘要，与会话时间只差 1 的除外
					if (lastDate - argIm.getDate() != 1
							&& argIm.getDate() > lastDate) {
						values.put("msg", str);
						values.put("latesttime",
								argIm.getDate());
					}

				}

				values.put("rids", rids);

				// Messages from another account take their status from toMessageStatus, while the
				// user's own messages set it to -101.
				if (argIm.getFromAccount() != accountId) {
					values.put("status",
							toMessageStatus(argIm.getFileType()));
				} else {
					values.put("status", -101);
				}

				values.put("accountid", accountId);
				values.put("roomType",
						argIm.getRoomType());
				values.put("imgroupname",
						argIm.getImGroupName());
				values.put("ext_1",
						argIm.getFromAccountLogo());
				values.put("imgroupid",
						argIm.getImGroupId());
				// imgroupnum is only overwritten with a positive value, so a message without a
				// number keeps the stored one.
				if (argIm.getImGroupNum() > 0) {
					values.put("imgroupnum",
							argIm.getImGroupNum());
				}
				// 曾经是陌生人
				if (mtype == 1 && !argIm.isStrangerChat()) {
					// A row stored with mtype 1 drops to 0 once a message that is not a stranger
					// chat arrives, and the same change is passed on through
					// updateConversationState.
					values.put("mtype", 0);
					updateConversationState(argIm.getSingleChatUid(), 0, 0);
				}

				String extJson = argIm.getExtJson();

				// 只保存带有 srcroomid 的 extJson
				if (!TextUtils.isEmpty(extJson)
						&& JsonUtils.getJsonValueFromString(extJson,
								"srcroomid", Long.class) > 0) {
					// An extJson without a positive srcroomid is not written, so the row keeps its
					// stored value.
					values.put("extJson", extJson);
				}

				argCtx
						.getContentResolver()
						.update(
								ConversationUris.getConversationUri(argCtx),
								values,
								"_id = ? ",
								new String[] { threadId + "" });

				cursor.close();

				return threadId;
			}
		}

		// This is the insert path, reached when no row matched or the matched _id was not
		// positive.
		values.clear();

		int type = 0;
		// A message whose sender account is -1316 creates a row of type 999999; every other
		// message creates a row of type 0.
		if (argIm.getFromAccount() == -1316) {
			type = 999999;
		}
		values.put("type", type);
		values.put("rids", rids);

		values.put("organizationId", argIm.getOrganizationId());

		// Unlike the update branch, a new row takes the summary and date with no date comparison.
		String str = formatMessageSummary(argIm);
		if (StringUtil.isNotEmpty(str)) {
			values.put("msg", str);
			values.put("latesttime", argIm.getDate());
		}
		values.put("status", 0);
		values.put("imgroupname",
				argIm.getImGroupName());
		values.put("ext_1",
				argIm.getFromAccountLogo());
		values.put("imgroupid", argIm.getImGroupId());
		values.put("imgroupnum",
				argIm.getImGroupNum());
		values.put("roomType", argIm.getRoomType());
		values.put("extJson", argIm.getExtJson());
		values.put("accountid", accountId);
		values.put("status",
				toMessageStatus(argIm.getFileType()));
		// 陌生人会话标记
		int mtype = argIm.isStrangerChat() ? 1 : 0;
		values.put("mtype", mtype);

		Uri uri = argCtx.getContentResolver().insert(
				ConversationUris.getConversationUri(argCtx), values);
		// The new row id is parsed from the URI returned by the insert, and the lookup cursor is
		// closed only after that.
		threadId = ContentUris.parseId(uri);

		if (cursor != null) {
			cursor.close();
		}

		return threadId;
	}

	public static String formatMessageSummary(IM im) {
		return formatMessageSummary(im, true);
	}

	/** Summary of a message given as its JSON text; text that is not a JSON object is returned as it is. */
	public static String formatMessageSummary(String content, boolean omited) {
		if (TextUtils.isEmpty(content)) {
			return "";
		}
		try {
			return formatMessageSummary(new IM(new JSONObject(content)), omited);
		} catch (org.json.JSONException e) {
			return content;
		}
	}

	/**
	 * The per-group setting read from ChatHistoryClearer defaults to 1. When it is 2 and the
	 * account id appears in notifyAtIds, the result is the sender name, a colon and the raw
	 * message, and the file-type labels are skipped. In every other case the label logic below
	 * runs.
	 */
	public static String formatMessageSummary(IM im, boolean omited) {
		BaseApplication ctx = BaseApplication.getInstance();

		String key = SettingKeys.buildKey(im.getImGroupId(), "KEY_GROUP_MY_MESSAGE_FLAG");

		int value = ChatHistoryClearer.getInstance(ctx, BaseApplication.getInstance().getAccountId())
				.get(key, Integer.class, 1);

		// 全部消息
		if (value == 1) {

		} else if (value == 2) {
			// 只提醒我的消息

			String notifyAtIds = im.getNotifyAtIds();

			if (!TextUtils.isEmpty(notifyAtIds)
					&& notifyAtIds.contains(""
							+ BaseApplication.getInstance().getAccountId())) {
				return im.getFromAccountName() + ": " + im.getMsg();
			}
		}

		LogToast.logVerbose("im", "msgFormat filetype = " + im.getFileType());

		int fileType = im.getFileType();

		String str = "";

		// 群消息前加上发送者名字
		if (im.getType() != 99
				&& !TextUtils.isEmpty(im.getFromAccountName())
				&& im.getImGroupId() > 0 && omited) {
			// The prefix is added only for group messages (positive imgroupid) whose type is not
			// 99, whose sender name is not empty and when omited is true; it ends with a
			// full-width colon.
			str = im.getFromAccountName() + "：";
		}

		switch (fileType) {

			case 0: {
				// A text message with a file path shows the text label in place of its body.
				if (StringUtil.isNotEmpty(im.getFilePath())) {
					str += "[文本]";
				} else {
					str += im.getMsg();
				}

				break;
			}
			case 1:
			case 2:

				str += "[图片]";
				break;
			case 3:

				str += "[声音]";
				break;
			case 6:

				str += "[名片]";
				break;
			case 10:

				str += "[礼物]";
				break;
			case 13:

				str += "[召唤名片]";
				break;
			case 14:

				str += "[圈子名片]";
				break;
			case 7:

				str += "[群名片]";
				break;
			case 81:

				// Shows the title of the first shared link, and falls back to the generic label
				// when the list is null or empty or its first entry is null.
				if (im.getShareList() != null && !im.getShareList().isEmpty()) {
					ShareUrl shareUrl = im.getShareList().get(0);
					if (shareUrl != null) {
						str += shareUrl.getTitle();
					} else {
						str += "[链接分享]";
					}
				} else {
					str += "[链接分享]";
				}

				break;
			case 82:
				str += "[链接分享]";
				break;
			case 8:
				// 地理坐标
				str += "[位置]";
				break;
			case 5:

				str += "[视频]";
				break;
			case 100:

				str += "[群公告]";
				break;
			case 101:

				str += "[群规]";
				break;
			case 18:
				str += "[沉淀区]";
				break;
			case 19:
				// 沉淀区评论或赞
				str += "[沉淀区评论或赞]";
				break;

			default:
				// Unlike the cases above, this assigns instead of appending, so unknown types show
				// only the message body without the sender prefix.
				str = im.getMsg();
				break;
		}

		return str;
	}

	public static void setCurrentGroupId(long argGroupId) {
		currentGroupId = argGroupId;
	}

	/**
	 * Passes key, rid and state straight to the application object; getOrCreateThreadId calls it
	 * with the single-chat uid and zeros.
	 */
	public static void updateConversationState(long key, long rid, int state) {
		BaseApplication.getInstance().onLocationUpdate(key, rid, state);
	}

	public static void updateImGroupFromJson(Context argContext,
			JSONObject argJson, long version) {

		// Only an existing row for this account and group is changed; when none exists, nothing is
		// inserted.
		long accountId = BaseApplication.getInstance().getAccountId();

		long id = JsonUtils.getTypedJsonValue(argJson, "id", Long.class);
		// 没有 lianyi_id 时使用 id
		long imGroupID = JsonUtils.getTypedJsonValue(argJson, "lianyi_id",
				Long.class);
		// When lianyi_id is 0 or less, the plain id is used as the group id.
		if (imGroupID <= 0) {
			imGroupID = id;
		}
		long createDate = JsonUtils.getTypedJsonValue(argJson, "createDate",
				Long.class);
		int privacy = JsonUtils.getTypedJsonValue(argJson, "privacy",
				Integer.class);
		int type = JsonUtils.getTypedJsonValue(argJson, "type", Integer.class);

		boolean recommendFlag = JsonUtils.getTypedJsonValue(argJson,
				"recommendFlag", Boolean.class);

		String logo = JsonUtils.getTypedJsonValue(argJson, "logo", String.class);

		String name = JsonUtils.getTypedJsonValue(argJson, "name", String.class);

		Cursor cursor = argContext.getContentResolver().query(
				ConversationUris.getConversationUri(argContext), null,
				"accountid =? and imgroupid =? ",
				new String[] { accountId + "", imGroupID + "" }, null);

		if (cursor != null && cursor.getCount() > 0) {
			ContentValues values = new ContentValues();

			cursor.moveToFirst();

			long date = cursor.getLong(cursor
					.getColumnIndexOrThrow("latesttime"));

			long oldVersion = cursor.getLong(cursor
					.getColumnIndexOrThrow("version"));

			int coltype = cursor.getInt(cursor
					.getColumnIndexOrThrow("type"));

			if (date < createDate) {
				values.put("latesttime", date);
			}

			values.put("imgrouptype", privacy);
			values.put("imgroupname", name);
			values.put("ext_1", logo);
			values.put("roomType", type);

			// version only moves forward: with 3 stored, an incoming 5 writes 5, while an incoming
			// 2 leaves 3.
			if (version > oldVersion) {
				values.put("version", version);
			}

			argContext
					.getContentResolver()
					.update(ConversationUris.getConversationUri(argContext),
							values, "imgroupid = ? ",
							new String[] { imGroupID + "" });

			cursor.close();
		} else if (cursor != null) {
			cursor.close();
		}
	}

	public static void setCurrentChatType(int argType) {
		currentChatType = argType;
	}

	public static void setCurrentSingleChatUid(long uid) {
		currentSingleChatUid = uid;
	}

	/**
	 * Returns true when the message's single-chat uid or group id is positive and equals the
	 * current one; a null message returns false.
	 */
	public static boolean isCurrentChat(IM im) {
		return im != null

				&& ((currentSingleChatUid == im.getSingleChatUid() && im
				.getSingleChatUid() > 0) || (currentGroupId == im
				.getImGroupId() && im.getImGroupId() > 0));
	}
}
