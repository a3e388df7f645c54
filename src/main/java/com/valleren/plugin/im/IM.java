/*
 * Holds one chat message and moves it between three forms: a server JSON payload (the JSONObject
 * constructors), a local database row (the Cursor constructor), and ContentValues for writing back
 * (toDB). toDB writes the column names that the Cursor constructor reads. Some fields are only
 * kept in memory and are never persisted. extJson is a JSON string used as an extension store.
 * Helpers such as setNeedToUpload, setClicked and addExtJsonNode each parse it, put one key and
 * write it back, while getExtJsonNode, hasHideNameFlag and the gift getters read from it.
 */
package com.valleren.plugin.im;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Environment;
import android.text.TextUtils;

import com.valleren.core.config.ServerConfig;
import com.valleren.core.widget.session.BaseApplication;
import com.valleren.util.ImageUrls;
import com.valleren.util.JsonUtils;
import com.valleren.util.OriginalPicStore;
import com.valleren.util.StringUtil;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IM implements Serializable, Cloneable {
	/**
	 * Keeps the serialized form compatible as long as the field layout stays readable under this
	 * UID.
	 */
	private static final long serialVersionUID = 2609115406622435480L;
	// 来源，1分享
	public static final int SOURCE_SHARE = 1;
	public static final int SOURCE_ORIGINAL = 0;

	public static final int COMMENT_TYPE_GLOBAL = 1;// 全局评论类型
	public static final int COMMENT_TYPE_POINT_ONE = 1;

	private long imGroupNum;
	private String content;

	/**
	 * Only read and written through its accessors and toString; toDB does not persist it, so it is
	 * lost on a database round trip.
	 */
	private boolean useOriginal = false;

	/** 1 回复类型 （1 全局评论类型） */
	private int commentType;
	/** 评论Id */
	private long commentId;
	/** 当前评论总数 */
	private int curCommentCount;
	/** 当前底部显示评论数量 */
	private int curUnderCount;

	/** 是否有新评论 */
	private boolean hasNewComment;
	/** 是否陌生人信息 */
	private boolean isStrangerChat;
	/**
	 * The like and topic fields are filled only by the JSON constructor and are not written by
	 * toDB.
	 */
	private int curLikeFlag;
	private int curLikeCount;
	private long topicId;

	public boolean isStrangerChat() {
		return isStrangerChat;
	}

	public void setStrangerChat(boolean isStrangerChat) {
		this.isStrangerChat = isStrangerChat;
	}

	/**
	 * The column keys must match the ones read in IM(Cursor) letter for letter, including
	 * "toacccountid". Columns guarded by isNotEmpty are left out when the value is empty. With
	 * ContentValues, an insert then gets the column default and an update leaves the stored value
	 * as it was.
	 */
	public ContentValues toDB() {
		ContentValues cv = new ContentValues();

		cv.put("accountid", accountId);
		// msg goes through getMsg, but name, logo and gender are written twice. The getter values
		// go to the named columns and the raw fields go to ext_1..ext_3. For an anonymous message
		// the name columns can therefore differ.
		cv.put("msg", getMsg());
		cv.put("groupid", getGroupId());

		cv.put("imgroupid", getImGroupId());

		cv.put("toacccountid", getToAccount());
		cv.put("fromaccountid", getFromAccount());
		cv.put("fromAccountName", getFromAccountName());
		cv.put("fromAccountLogo", getFromAccountLogo());
		cv.put("fromAccountGender", getFromAccountGender());

		cv.put("filetype", getFileType());
		cv.put("filetime", getFileTime());
		cv.put("date", getDate());
		cv.put("filesize", getFileSize());
		cv.put("type", type);
		cv.put("status", status);

		if (StringUtil.isNotEmpty(getFilePath())) {
			cv.put("filepath", formatFilePath());
		}
		if (StringUtil.isNotEmpty(getTempFilePath())) {
			cv.put("filelocalpath", getTempFilePath());
		}
		// getFileName is derived from fileType, not from the stored field. For fileType 1 this
		// stores "image.jpg". For any type other than 1, 2, 3 or 5 it returns "", so no filename
		// column is written.
		if (StringUtil.isNotEmpty(getFileName())) {
			cv.put("filename", getFileName());
		}
		if (StringUtil.isNotEmpty(getFileImagePath())) {
			// A path that exists on disk or is judged local only has "/opt" removed. A remote path
			// needing a prefix becomes, for example, "/opt/img/a.jpg" → apiBaseUrl + "/img/a.jpg".
			// String.replace removes every "/opt" occurrence, not just a leading one.
			if ((new File(getFileImagePath())).exists()
					|| ImageUrls.isLocalFile(getFileImagePath())) {
				cv.put("fileimagepath", getFileImagePath().replace(
						"/opt", ""));
			} else {
				if (ImageUrls.needsServerPrefix(getFileImagePath())) {
					cv.put("fileimagepath", ServerConfig.apiBaseUrl
							+ getFileImagePath().replace("/opt", ""));
				} else {
					cv.put("fileimagepath", getFileImagePath()
							.replace("/opt", ""));
				}
			}
		}

		cv.put("shareurls", shareUrls);
		cv.put("ext_1", fromAccountName);
		cv.put("ext_2", fromAccountLogo);
		cv.put("ext_3", fromAccountGender);
		cv.put("organizationId", organizationId);
		cv.put("roomType", roomType);
		cv.put("extJson", extJson);
		cv.put("imid", imId);
		cv.put("discussId", discussId);
		cv.put("srcRoomId", srcRoomId);

		return cv;
	}

	/**
	 * Evaluated once when the class loads. The trailing slash makes formatFilePath's startsWith
	 * test match only paths under that directory.
	 */
	public static final String SDPATH = Environment.getExternalStorageDirectory() + "/";

	/**
	 * Local row id, read from "_id" by the Cursor constructor. toDB never writes it, so the
	 * database assigns it.
	 */
	private long id;
	/** 云讯id */
	private long imId;

	/**
	 * Defaults to "" so a default-constructed message has a non-null msg. The Cursor and JSON
	 * constructors overwrite it with whatever they read.
	 */
	private String msg = "";
	/** IM 类型 */
	private int type;
	private String fileImagePath;
	private String filePath;
	private int fileSize;
	/** IM状态 */
	private int status;

	private long date;
	private int fileType;
	private String fileName;
	private long fromAccount;
	private long fileTime;
	/** 接受者 */
	private long toAccount;
	/** 群组id */
	private long groupId;
	/** im群Id */
	private long imGroupId;
	/** imGroupName名称 */
	private String imGroupName;
	private String fromAccountName;
	private String fromAccountLogo;
	private int fromAccountGender;

	public long getImGroupNum() {
		return imGroupNum;
	}

	public void setImGroupNum(long imGroupNum) {
		this.imGroupNum = imGroupNum;
	}

	/** 组件数据信息 */
	private String shareUrls;
	private long homeId;
	/** 机构id */
	private long organizationId;

	private int roomType;

	private String extJson;

	/** 小队id */
	private long discussId;
	/** 直播源直播间ID */
	private long srcRoomId;

	public long getSrcRoomId() {
		return srcRoomId;
	}

	public void setSrcRoomId(long srcRoomId) {
		this.srcRoomId = srcRoomId;
	}

	public String getExtJson() {
		return extJson;
	}

	public void setExtJson(String extJson) {
		this.extJson = extJson;
	}

	/**
	 * 发送端数据来源 默认 0 直接发送 1 转发
	 */
	private int sendSource = 0;
	/**
	 * Persisted as the "filelocalpath" column and restored from it.
	 */
	private String tempFilePath;

	/**
	 * Set only by parsePageJson, when the first pageJson entry has originalFlag 1. Not persisted.
	 */
	private String originalPath;
	private int originalSize;

	/**
	 * Flips the edit-mode selection, so calling it twice restores the previous state.
	 */
	public void changeSelectedInIMEditMode() {
		isSelectedInIMEditMode = !isSelectedInIMEditMode;
	}

	public String getTempFilePath() {
		return tempFilePath;
	}

	public void setTempFilePath(String tempFilePath) {
		this.tempFilePath = tempFilePath;
	}

	/**
	 * 是否发送到网络
	 */
	private boolean isSendToNet = true;
	/**
	 * 标题
	 */
	private String titleStr;

	/**
	 * 话题Json数据
	 */
	private String topicJsonStr;

	/**
	 * 是否发送扩展Json
	 */
	private boolean isSendExtJson = false;
	/**
	 * These flags, like the ones below without a column in toDB, live only in memory and reset to
	 * their initializers after a Cursor or JSON load.
	 */
	private boolean isSelectedInIMEditMode = false;
	private boolean needNotifyChange = true;
	private boolean isInsertToDb = true;

	/** 是否是实时转发 */
	private boolean isRealTime;

	/** 是否是历史消息 */
	private boolean isHistoryMsg;

	/** 是否是本地发送 */
	private boolean isLocalSend = false;

	private boolean isInYourEyes = true;

	private long quoteImId;
	/** 举报类型处理类型 */
	private int reportDealType;
	/** 举报次数 */
	private int reportCount;

	/**
	 * The JSON constructor first copies homeType here, then replaces it with home.privacy when a
	 * home object is found.
	 */
	private int privacy;

	/** 匿名标识 0 非匿名 1 匿名 */
	private int anonymous;
	/** 所属账号 */
	private long accountId;

	/** 标识是否是村干加入 */
	private boolean isCunGanJoinSys;

	public boolean isCunGanJoinSys() {
		return isCunGanJoinSys;
	}

	public void setCunGanJoinSys(boolean isCunGanJoinSys) {
		this.isCunGanJoinSys = isCunGanJoinSys;
	}

	/**
	 * Not persisted by toDB and not restored by the Cursor constructor.
	 */
	private String tempFilePathOri;

	public String getTempFilePathOri() {
		return tempFilePathOri;
	}

	public void setTempFilePathOri(String tempFilePathOri) {
		this.tempFilePathOri = tempFilePathOri;
	}

	public int getPrivacy() {
		return privacy;
	}

	public void setPrivacy(int privacy) {
		this.privacy = privacy;
	}

	public int getReportDealType() {
		return reportDealType;
	}

	public void setReportDealType(int reportDealType) {
		this.reportDealType = reportDealType;
	}

	public int getReportCount() {
		return reportCount;
	}

	public void setReportCount(int reportCount) {
		this.reportCount = reportCount;
	}

	public boolean isInYourEyes() {
		return isInYourEyes;
	}

	public void setInYourEyes(boolean isInYourEyes) {
		this.isInYourEyes = isInYourEyes;
	}

	public boolean isLocalSend() {
		return isLocalSend;
	}

	public void setLocalSend(boolean isLocalSend) {
		this.isLocalSend = isLocalSend;
	}

	public void setHistoryMsg(boolean isHistoryMsg) {
		this.isHistoryMsg = isHistoryMsg;
	}

	public boolean isHistoryMsg() {
		return isHistoryMsg;
	}

	public boolean isNeedNotifyChange() {
		return needNotifyChange;
	}

	public void setNeedNotifyChange(boolean needNotifyChange) {
		this.needNotifyChange = needNotifyChange;
	}

	public boolean isInsertToDb() {
		return isInsertToDb;
	}

	public void setInsertToDb(boolean isInsertToDb) {
		this.isInsertToDb = isInsertToDb;
	}

	public boolean isSelectedInIMEditMode() {
		return isSelectedInIMEditMode;
	}

	public void setSelectedInIMEditMode(boolean isSelectedInIMEditMode) {
		this.isSelectedInIMEditMode = isSelectedInIMEditMode;
	}

	/** 需要@提醒的id **/
	private String at = "";

	public int getSendSource() {
		return sendSource;
	}

	public void setSendSource(int sendSource) {
		this.sendSource = sendSource;
	}

	public int getRoomType() {
		return roomType;
	}

	public void setRoomType(int roomType) {
		this.roomType = roomType;
	}

	public int getSearchCount() {
		return searchCount;
	}

	public void setSearchCount(int searchCount) {
		this.searchCount = searchCount;
	}

	private int searchCount;
	/**
	 * searchCount and isMy are only touched by their accessors and toString.
	 */
	private int isMy;

	public int getIsMy() {
		return isMy;
	}

	public void setIsMy(int isMy) {
		this.isMy = isMy;
	}

	public long getOrganizationId() {
		return organizationId;
	}

	public void setOrganizationId(long organizationId) {
		this.organizationId = organizationId;
	}

	public boolean isSendExtJson() {
		return isSendExtJson;
	}

	public void setSendExtJson(boolean isSendExtJson) {
		this.isSendExtJson = isSendExtJson;
	}

	public String getTopicJsonStr() {
		return topicJsonStr;
	}

	public void setTopicJsonStr(String topicJsonStr) {
		this.topicJsonStr = topicJsonStr;
	}

	public String getTitleStr() {
		return titleStr;
	}

	public void setTitleStr(String titleStr) {
		this.titleStr = titleStr;
	}

	public boolean isSendToNet() {
		return isSendToNet;
	}

	public void setSendToNet(boolean isSendToNet) {
		this.isSendToNet = isSendToNet;
	}

	public IM() {

	}

	/**
	 * Expects the cursor to be positioned on a row. getColumnIndexOrThrow fails with
	 * IllegalArgumentException when a column is absent. extJson, discussId and srcRoomId use
	 * getColumnIndex instead, which returns -1 rather than failing at lookup.
	 */
	public IM(Cursor cursor) {
		accountId = cursor
				.getLong(cursor.getColumnIndexOrThrow("accountid"));
		fromAccount = cursor.getLong(cursor
				.getColumnIndexOrThrow("fromaccountid"));
		fromAccountName = cursor.getString(cursor
				.getColumnIndexOrThrow("fromAccountName"));
		fromAccountLogo = cursor.getString(cursor
				.getColumnIndexOrThrow("fromAccountLogo"));
		fromAccountGender = cursor.getInt(cursor
				.getColumnIndexOrThrow("fromAccountGender"));

		toAccount = cursor.getLong(cursor
				.getColumnIndexOrThrow("toacccountid"));
		fileType = cursor.getInt(cursor
				.getColumnIndexOrThrow("filetype"));

		date = cursor.getLong(cursor.getColumnIndexOrThrow("date"));
		status = cursor
				.getInt(cursor.getColumnIndexOrThrow("status"));
		type = cursor.getInt(cursor
				.getColumnIndexOrThrow("type"));

		groupId = cursor.getLong(cursor
				.getColumnIndexOrThrow("groupid"));
		imGroupId = cursor.getLong(cursor
				.getColumnIndexOrThrow("imgroupid"));

		id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));

		fileImagePath = cursor.getString(cursor
				.getColumnIndexOrThrow("fileimagepath"));

		filePath = cursor.getString(cursor
				.getColumnIndexOrThrow("filepath"));

		tempFilePath = cursor.getString(cursor
				.getColumnIndexOrThrow("filelocalpath"));

		fileTime = cursor.getInt(cursor
				.getColumnIndexOrThrow("filetime"));
		msg = cursor.getString(cursor.getColumnIndexOrThrow("msg"));
		fileName = cursor.getString(cursor
				.getColumnIndexOrThrow("filename"));
		imId = cursor.getLong(cursor.getColumnIndexOrThrow("imid"));
		fileSize = cursor.getInt(cursor
				.getColumnIndexOrThrow("filesize"));
		shareUrls = cursor.getString(cursor
				.getColumnIndexOrThrow("shareurls"));
		// The ext_1..ext_3 reads come after the named columns and overwrite them. Because toDB
		// puts the raw fields there, the restored name is the stored raw name, not an anonymous
		// substitute.
		fromAccountName = cursor.getString(cursor
				.getColumnIndexOrThrow("ext_1"));
		fromAccountLogo = cursor.getString(cursor
				.getColumnIndexOrThrow("ext_2"));
		fromAccountGender = cursor.getInt(cursor
				.getColumnIndexOrThrow("ext_3"));

		organizationId = cursor.getLong(cursor
				.getColumnIndexOrThrow("organizationId"));
		roomType = cursor.getInt(cursor
				.getColumnIndexOrThrow("roomType"));
		extJson = cursor.getString(cursor
				.getColumnIndex("extJson"));

		discussId = cursor.getLong(cursor.getColumnIndex("discussId"));

		srcRoomId = cursor.getLong(cursor.getColumnIndex("srcRoomId"));

	}

	/**
	 * Same as the two-argument form with isChatRoom false, so incoming voice and video messages
	 * get status -2.
	 */
	public IM(JSONObject data) {
		this(data, false);
	}

	public IM(JSONObject data, boolean isChatRoom) {
		// The owner is the current application account, not a value from the payload.
		// getSingleChatUid and the sender check below compare against it.
		accountId = BaseApplication.getInstance().getAccountId();
		imId = data.optLong("id");
		fileImagePath = data.optString("fileImagePath");
		filePath = data.optString("filePath");
		fileSize = data.optInt("fileSize");
		status = data.optInt("status");
		date = data.optLong("createTime");

		// A payload without createTime, or with it equal to 0, falls back to sendTime. If both are
		// missing the date stays 0.
		if (date == 0) {
			date = data.optLong("sendTime");
		}

		fileType = data.optInt("fileType");
		fileName = data.optString("fileName");
		fileTime = parseFileTime(data.optLong("fileTime"));
		toAccount = data.optLong("rAid");

		reportCount = data.optInt("reportCount");
		reportDealType = data.optInt("reportDealType");

		// homeType is copied into privacy and roomType is then forced to 0. A JSON-built message
		// therefore always has roomType 0 unless a setter changes it later.
		roomType = data.optInt("homeType");
		privacy = roomType;
		roomType = 0;
		at = data.optString("at");

		// The nested object is kept as its string form. srcRoomId is read back from that string,
		// so it must be assigned after extJson.
		if (data.has("extJson")) {
			JSONObject extData = data.optJSONObject("extJson");
			extJson = extData.toString();
			srcRoomId = getSrcRoomIdFromExtJson();
		}

		imGroupId = data.optLong("homeId");

		JSONObject home = null;
		// When extJson is present, the home object comes only from extJson's "home" node and a
		// top-level "home" is not consulted. When found, it overrides imGroupId taken from homeId.
		if (TextUtils.isEmpty(extJson)) {
			home = data.optJSONObject("home");
		} else {
			home = getExtJsonNode(null, "home", JSONObject.class);
		}
		if (home != null) {
			privacy = home.optInt("privacy");
			imGroupId = home.optLong("id");
			imGroupName = home.optString("name");
		}

		/*
		 * 解析发送者的信息
		 */
		fromAccount = data.optLong("sAid");
		JSONObject fromProfile = data.optJSONObject("sProfileSimple");
		// The profile's aid replaces sAid. For a one-to-one message (imGroupId still 0) the
		// sender's name also becomes the conversation name.
		if (fromProfile != null) {
			fromAccount = JsonUtils.getTypedJsonValue(fromProfile, "aid",
					Long.class);
			fromAccountName = JsonUtils.getTypedJsonValue(fromProfile, "name",
					String.class);

			fromAccountLogo = JsonUtils.getTypedJsonValue(fromProfile, "logo",
					String.class);
			fromAccountLogo = ImageUrls.toLogoUrl(fromAccountLogo);

			fromAccountGender = JsonUtils.getTypedJsonValue(fromProfile,
					"gender", Integer.class);
			if (imGroupId == 0) {
				imGroupName = fromAccountName;
			}
		}

		JSONObject topic = data.optJSONObject("topicJson");
		if (topic != null) {
			topicJsonStr = topic.toString();
		}
		content = data.optString("content");

		msg = data.optString("msg");
		// Runs after fileType and filePath are set. parsePageJson branches on fileType and keys
		// OriginalPicStore by the resolved filePath.
		JSONArray jsonArray = JsonUtils.getTypedJsonValue(data, "pageJson",
				JSONArray.class);
		if (jsonArray != null) {
			parsePageJson(fileType, jsonArray);
		}
		organizationId = data.optLong("organizationId");
		// An incoming message (sender differs from the owner) of fileType 5 or 3 gets status -2
		// outside chat rooms. In chat rooms it keeps the payload status.
		if (fromAccount != accountId
				&& (fileType == 5 || fileType == 3)) {
			if (!isChatRoom) {
				status = -2;
			}
		}
		discussId = data.optLong("discussid");

		commentId = data.optLong("commentId");
		commentType = data.optInt("commentType");
		// has() separates a present curCommentCount, even 0, from an absent one. Only when the key
		// is absent is commentCount used.
		if (data.has("curCommentCount")) {
			curCommentCount = data.optInt("curCommentCount");
		} else {
			curCommentCount = data.optInt("commentCount");
		}

		curUnderCount = data.optInt("curUnderCount");
		// optInt defaults to 0, so a payload without showFlag is treated as a stranger chat.
		isStrangerChat = (data.optInt("showFlag") == 0);

		curLikeFlag = data.optInt("curLikeFlag");
		curLikeCount = data.optInt("curLikeCount");

		topicId = data.optLong("topicId");
	}

	/**
	 * Used only by toDB. FileType 81 or 82, empty paths and paths under SDPATH are returned as
	 * they are. Otherwise "/opt" is stripped and apiBaseUrl is prepended when needsServerPrefix
	 * says so. For example, fileType 1 with "/opt/f/a.amr" needing a prefix gives apiBaseUrl +
	 * "/f/a.amr".
	 */
	private String formatFilePath() {
		if (getFileType() != 81 && getFileType() != 82) {
			if (StringUtil.isNotEmpty(getFilePath())) {
				if (getFilePath().startsWith(SDPATH)) {
					return getFilePath();
				} else {
					if (StringUtil.isEmptyString(getFilePath())) {
						return getFilePath();
					} else {
						if (ImageUrls.needsServerPrefix(getFilePath())) {
							return ServerConfig.apiBaseUrl
									+ getFilePath().replace("/opt", "");
						} else {
							return getFilePath().replace("/opt", "");
						}
					}
				}
			} else {
				return getFilePath();
			}
		} else {
			return getFilePath();
		}
	}

	/**
	 * Converts milliseconds to whole seconds with a floor of 1. 2500 gives 2, while 800 or a
	 * missing value (0) gives 1, so a parsed duration is never 0.
	 */
	private long parseFileTime(long fileTime) {
		long time = fileTime / 1000;
		return time == 0 ? 1 : time;
	}

	/**
	 * An empty array changes nothing. For fileType 81, 82 or 9999 the whole array is kept as
	 * shareUrls. For every other type only the first entry is inspected, and an original-picture
	 * link is registered when its originalFlag is 1.
	 */
	private void parsePageJson(int fileType, JSONArray jsonArray) {

		if ((jsonArray != null) && (jsonArray.length() != 0)) {
			if (fileType != 81
					&& fileType != 82) {
				if (fileType == 9999) {
					shareUrls = jsonArray.toString();
				} else {
					JSONObject ob = jsonArray.optJSONObject(0);
					if (ob != null) {
						int originalFlag = ob.optInt("originalFlag");
						if (originalFlag == 1) {
							originalPath = ob.optString("originalPath");
							originalSize = ob.optInt("originalSize");
							OriginalPicStore.getInstance().putOriginal(
									ImageUrls.resolveUrl(filePath),
									ImageUrls.resolveUrl(originalPath),
									originalSize);
						}
					}
				}
			} else {
				shareUrls = jsonArray.toString();
			}

		}
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	/**
	 * Returns null when shareUrls is empty or not a JSON array, and a possibly empty list
	 * otherwise. Entries that serialize to "{}" are skipped, so '[{},{"a":1}]' yields one
	 * ShareUrl.
	 */
	public ArrayList<ShareUrl> getShareList() {

		if (StringUtil.isNotEmpty(shareUrls)) {
			try {
				JSONArray array = new JSONArray(shareUrls);
				ArrayList<ShareUrl> shareList = new ArrayList<ShareUrl>();
				for (int i = 0; i < array.length(); i++) {
					JSONObject ob = array.optJSONObject(i);
					if (!ob.toString().equals("{}")) {
						shareList.add(new ShareUrl(ob));
					}

				}
				return shareList;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/** 消息唯一id修改 */
	public void setId(long id) {
		this.id = id;
	}

	/** 云讯Id */
	public long getImId() {
		return imId;
	}

	/** 云讯id修改 */
	public void setImId(long imId) {
		this.imId = imId;
	}

	public String getNotifyAtIds() {
		return at;
	}

	/**
	 * A null or empty argument is ignored and the previous value is kept, so this cannot clear the
	 * field back to "".
	 */
	public void setNotifyAtIds(String at) {
		if (!TextUtils.isEmpty(at))
			this.at = at;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getFileImagePath() {
		return fileImagePath;
	}

	public void setFileImagePath(String fileImagePath) {
		this.fileImagePath = fileImagePath;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public int getFileSize() {
		return fileSize;
	}

	public void setFileSize(int fileSize) {
		this.fileSize = fileSize;
	}

	public long getDate() {
		return date;
	}

	public void setDate(long date) {
		this.date = date;
	}

	public int getFileType() {
		return fileType;
	}

	public void setFileType(int fileType) {
		this.fileType = fileType;
	}

	public long getId() {
		return id;
	}

	/**
	 * Ignores the fileName field, which only appears in toString. The name comes from fileType: 1
	 * → image.jpg, 2 → image.gif, 3 → voice.amr, 5 → video.mp4, anything else → "".
	 */
	public String getFileName() {
		String fileName = "";
		if (getFileType() == 1) {
			fileName = "image.jpg";
		} else if (getFileType() == 2) {
			fileName = "image.gif";
		} else if (getFileType() == 3) {
			fileName = "voice.amr";
		} else if (getFileType() == 5) {
			fileName = "video.mp4";
		} else {
			fileName = "";
		}

		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public long getGroupId() {
		return groupId;
	}

	public void setGroupId(long groupId) {
		this.groupId = groupId;
	}

	public long getFromAccount() {
		return fromAccount;
	}

	public void setFromAccount(long fromAccount) {
		this.fromAccount = fromAccount;
	}

	public long getAccountId() {
		return accountId;
	}

	public void setAccountId(long accountId) {
		this.accountId = accountId;
	}

	public long getToAccount() {
		return toAccount;
	}

	public void setToAccount(long toAccount) {
		this.toAccount = toAccount;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public long getFileTime() {
		return fileTime;
	}

	public void setFileTime(long fileTime) {
		this.fileTime = fileTime;
	}

	/**
	 * When extJson carries an "anonymousjson" object, that object's name is returned, or "匿名" when
	 * it has none. The stored fromAccountName is returned otherwise.
	 */
	public String getFromAccountName() {
		if (hasHideNameFlag()) {
			JSONObject json = JsonUtils.getJsonValueFromString(extJson,
					"anonymousjson", JSONObject.class);
			String nickname = JsonUtils.getTypedJsonValue(json, "name",
					String.class);
			return TextUtils.isEmpty(nickname) ? "匿名" : nickname;
		} else {
			return fromAccountName;
		}
	}

	public String getFromAccountLogo() {
		return fromAccountLogo;
	}

	public void setFromAccountName(String fromAccountName) {
		this.fromAccountName = fromAccountName;
	}

	public void setFromAccountLogo(String fromAccountLogo) {
		this.fromAccountLogo = fromAccountLogo;
	}

	public int getFromAccountGender() {
		return fromAccountGender;
	}

	public void setFromAccountGender(int fromAccountGender) {
		this.fromAccountGender = fromAccountGender;
	}

	public String getShareUrls() {
		return shareUrls;
	}

	public void setShareUrls(String shareUrls) {
		this.shareUrls = shareUrls;
	}

	public long getImGroupId() {
		return imGroupId;
	}

	public void setImGroupId(long imGroupId) {
		this.imGroupId = imGroupId;
	}

	public String getImGroupName() {
		return imGroupName;
	}

	public void setImGroupName(String imGroupName) {
		this.imGroupName = imGroupName;
	}

	public long getHomeId() {
		return homeId;
	}

	public void setHomeId(long homeId) {
		this.homeId = homeId;
	}

	public int getCurCommentCount() {
		return curCommentCount;
	}

	public void setCurCommentCount(int curCommentCount) {
		this.curCommentCount = curCommentCount;
	}

	public boolean isHasNewComment() {
		return hasNewComment;
	}

	public void setHasNewComment(boolean hasNewComment) {
		this.hasNewComment = hasNewComment;
	}

	public long getQuote() {
		return quoteImId;
	}

	public void setQuote(long quoteImId) {
		this.quoteImId = quoteImId;
	}

	public void setDiscussId(long discussId) {
		this.discussId = discussId;
	}

	public long getDiscussId() {
		return discussId;
	}

	/**
	 * Reads, modifies and writes extJson while keeping its other keys. If the existing string does
	 * not parse, the exception is swallowed and extJson stays unchanged.
	 */
	public void setNeedToUpload(boolean isNeedToUpload) {
		try {
			JSONObject json = null;
			if (TextUtils.isEmpty(extJson))
				json = new JSONObject();
			else {
				json = new JSONObject(extJson);
			}
			json.put("isNeedToUpload", isNeedToUpload);
			extJson = json.toString();
		} catch (Exception e) {
		}
	}

	/**
	 * Defaults to true when extJson is null, unparsable or lacks the key, since getBoolean throws
	 * for a missing key and the catch keeps the default.
	 */
	public boolean isNeedToUpload() {
		boolean isNeedToUpload = true;
		try {
			isNeedToUpload = new JSONObject(extJson)
					.getBoolean("isNeedToUpload");
		} catch (Exception e) {
		}
		return isNeedToUpload;
	}

	/**
	 * Returns the same string as getShareUrls. Gift data and share data share one field.
	 */
	public String getGiftData() {
		return shareUrls;
	}

	/**
	 * Returns null on any parse failure or when extJson lacks an "imWithGift" object. Otherwise
	 * the logo has "/opt" stripped and is resolved through ImageUrls.
	 */
	public String getGiftImg() {
		String img = null;
		try {
			JSONObject extObj = new JSONObject(extJson);
			JSONObject imGift = extObj.optJSONObject("imWithGift");
			String giftLogo = imGift.optString("giftLogo");
			if (giftLogo != null) {
				img = ImageUrls.resolveUrl(giftLogo.replace("/opt", ""));
			}
		} catch (Exception e) {

		}
		return img;
	}

	/**
	 * Returns -1 when extJson is empty or has no gift object. A gift object without "type" yields
	 * 0 from optInt.
	 */
	public int getGiftType() {
		int type = -1;
		if (!TextUtils.isEmpty(extJson)) {
			try {
				JSONObject extObj = new JSONObject(extJson);
				JSONObject imGift = extObj.optJSONObject("imWithGift");
				type = imGift.optInt("type");
			} catch (Exception e) {

			}
		}
		return type;
	}

	/**
	 * With a key, reads extJson[key][node]. Without one, reads the top-level node. Failures are
	 * printed and give null, which callers such as getSrcRoomIdFromExtJson map to a default.
	 */
	public <T> T getExtJsonNode(String key, String node, Class<T> type) {
		T value = null;
		try {
			if (!TextUtils.isEmpty(key)) {
				value = JsonUtils.getTypedJsonValue(JsonUtils
						.getJsonValueFromString(extJson, key, JSONObject.class),
						node, type);
			} else {
				value = JsonUtils.getJsonValueFromString(extJson, node, type);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}

	/**
	 * Same read-modify-write as the other overloads. An unparsable existing extJson leaves the
	 * field unchanged.
	 */
	public void addExtJsonNode(String node, long value) {
		try {
			JSONObject json = null;
			if (TextUtils.isEmpty(extJson))
				json = new JSONObject();
			else {
				json = new JSONObject(extJson);
			}
			json.put(node, value);
			extJson = json.toString();
		} catch (Exception e) {
		}
	}

	/**
	 * With org.json, putting a null value removes the key, so this overload can also delete a
	 * node.
	 */
	public void addExtJsonNode(String node, Object value) {
		try {
			JSONObject json = null;
			if (TextUtils.isEmpty(extJson))
				json = new JSONObject();
			else {
				json = new JSONObject(extJson);
			}
			json.put(node, value);
			extJson = json.toString();
		} catch (Exception e) {
		}
	}

	public void addExtJsonNode(String node, JSONObject value) {
		try {
			JSONObject json = null;
			if (TextUtils.isEmpty(extJson))
				json = new JSONObject();
			else {
				json = new JSONObject(extJson);
			}
			json.put(node, value);
			extJson = json.toString();
		} catch (Exception e) {
		}
	}

	/**
	 * False for empty or unparsable extJson, and also when "anonymousjson" exists but is not an
	 * object.
	 */
	public boolean hasHideNameFlag() {
		try {
			if (!TextUtils.isEmpty(extJson)) {
				if (new JSONObject(extJson).optJSONObject("anonymousjson") != null) {
					return true;
				}
			}
		} catch (Exception e) {

		}
		return false;
	}

	/**
	 * setClicked and setUnclicked rewrite only the "isClicked" key. isClicked reads it back and
	 * defaults to false when it is missing or extJson does not parse.
	 */
	public void setClicked() {
		try {
			JSONObject json = null;
			if (TextUtils.isEmpty(extJson))
				json = new JSONObject();
			else {
				json = new JSONObject(extJson);
			}
			json.put("isClicked", true);
			extJson = json.toString();
		} catch (Exception e) {
		}
	}

	public void setUnclicked() {
		try {
			JSONObject json = null;
			if (TextUtils.isEmpty(extJson))
				json = new JSONObject();
			else {
				json = new JSONObject(extJson);
			}
			json.put("isClicked", false);
			extJson = json.toString();
		} catch (Exception e) {
		}
	}

	public boolean isClicked() {
		boolean isClicked = false;
		try {
			isClicked = new JSONObject(extJson).getBoolean("isClicked");
		} catch (Exception e) {
		}
		return isClicked;
	}

	public void setHideNameFlag(int flag) {
		this.anonymous = flag;
	}

	public int getHideNameFlag() {
		return anonymous;
	}

	/**
	 * Object.clone copies every field. All fields are primitives or Strings, so setters on the
	 * copy do not affect the original.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	/**
	 * Prints the raw fileName field and the raw fromAccountName, not the derived values from their
	 * getters.
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("IM{");
		sb.append("accountId=").append(accountId);
		sb.append(", useOriginal=").append(useOriginal);
		sb.append(", id=").append(id);
		sb.append(", imId=").append(imId);
		sb.append(", msg='").append(msg).append('\'');
		sb.append(", type=").append(type);
		sb.append(", fileImagePath='").append(fileImagePath).append('\'');
		sb.append(", filePath='").append(filePath).append('\'');
		sb.append(", fileSize=").append(fileSize);
		sb.append(", status=").append(status);
		sb.append(", date=").append(date);
		sb.append(", fileType=").append(fileType);
		sb.append(", fileName='").append(fileName).append('\'');
		sb.append(", fromAccount=").append(fromAccount);
		sb.append(", fileTime=").append(fileTime);
		sb.append(", toAccount=").append(toAccount);
		sb.append(", groupId=").append(groupId);
		sb.append(", imGroupId=").append(imGroupId);
		sb.append(", imGroupName='").append(imGroupName).append('\'');
		sb.append(", fromAccountName='").append(fromAccountName).append('\'');
		sb.append(", fromAccountLogo='").append(fromAccountLogo).append('\'');
		sb.append(", fromAccountGender=").append(fromAccountGender);
		sb.append(", imGroupNum=").append(imGroupNum);
		sb.append(", shareUrls='").append(shareUrls).append('\'');
		sb.append(", organizationId=").append(organizationId);
		sb.append(", roomType=").append(roomType);
		sb.append(", extJson='").append(extJson).append('\'');
		sb.append(", sendSource=").append(sendSource);
		sb.append(", tempFilePath='").append(tempFilePath).append('\'');
		sb.append(", originalPath='").append(originalPath).append('\'');
		sb.append(", originalSize=").append(originalSize);
		sb.append(", isSendToNet=").append(isSendToNet);
		sb.append(", isSelectedInIMEditMode=").append(isSelectedInIMEditMode);
		sb.append(", searchCount=").append(searchCount);
		sb.append(", isMy=").append(isMy);
		sb.append('}');
		return sb.toString();
	}

	public boolean isUseOriginal() {
		return useOriginal;
	}

	public void setUseOriginal(boolean useOriginal) {
		this.useOriginal = useOriginal;
	}

	/**
	 * Returns the other party in a one-to-one chat (imGroupId 0). For example, with the owner 10,
	 * a message from 10 to 20 gives 20, and one from 20 to 10 gives 20. In group messages it is
	 * always the sender.
	 */
	public long getSingleChatUid() {
		if (imGroupId == 0) {
			if (fromAccount == BaseApplication.getInstance().getAccountId()) {
				return toAccount;
			} else {
				return fromAccount;
			}
		} else {
			return fromAccount;
		}
	}

	/**
	 * True when the sender id is 0 or negative, which is also the case for a default-constructed
	 * message.
	 */
	public boolean isNotifiIM() {
		return (fromAccount > 0) ? false : true;
	}

	public long getCommentId() {
		return commentId;
	}

	public void setCommentId(long commentId) {
		this.commentId = commentId;
	}

	/** 1 全局评论类型 */
	public int getCommentType() {
		return commentType;
	}

	/** 1 全局评论类型 */
	public void setCommentType(int commentType) {
		this.commentType = commentType;
	}

	public int getCurUnderCount() {
		return curUnderCount;
	}

	public void setCurUnderCount(int curUnderCount) {
		this.curUnderCount = curUnderCount;
	}

	public boolean isRealTime() {
		return isRealTime;
	}

	public void setRealTime(boolean isRealTime) {
		this.isRealTime = isRealTime;
	}

	public int getCurLikeFlag() {
		return curLikeFlag;
	}

	public void setCurLikeFlag(int curLikeFlag) {
		this.curLikeFlag = curLikeFlag;
	}

	public int getCurLikeCount() {
		return curLikeCount;
	}

	public void setCurLikeCount(int curLikeCount) {
		this.curLikeCount = curLikeCount;
	}

	public long getTopicId() {
		return topicId;
	}

	public void setTopicId(long topicId) {
		this.topicId = topicId;
	}

	/**
	 * Yields 0 when extJson is empty or has no top-level "srcroomid" node.
	 */
	public long getSrcRoomIdFromExtJson() {
		Long value = TextUtils.isEmpty(extJson) ? null : getExtJsonNode(null,
				"srcroomid", Long.class);
		return value == null ? 0 : value;
	}

}
