package com.valleren.zq.controller;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.valleren.core.model.TypedValue2;
import com.valleren.core.task.TaskDispatcher;
import com.valleren.core.widget.session.BaseApplication;
import com.valleren.plugin.widget.view.NotificationHelper;
import com.valleren.util.JsonUtils;
import com.valleren.util.StorageUtils;
import com.valleren.zq.activity.ReplyMeListAct;
import com.valleren.zq.model.Event;
import com.valleren.zq.model.PostComment;
import com.valleren.zq.model.VirtualHomePostInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Single shared instance whose state is all static: one list of reply nodes for the current
 * account, cached to storage under that account's key. Every public method works on whichever
 * account forAccount last selected.
 */
public class ReplyMeController {

	private static ReplyMeController instance = new ReplyMeController();
	private static ArrayList<ReplyMeNode> replyMeNodes;
	private static long accountId;
	private static int[] replyTypeCodes = new int[] { 600001, 600002, 600003, 600004, 600005, 800001 };

	private ReplyMeController() {

	}

	/**
	 * Must be called before any other method, since getNodes() returns the list set here. Aid 0
	 * gives an empty list and resets accountId to 0, so a later call with the earlier account
	 * re-reads its cache. A different aid reloads from that account's cache, and the same aid
	 * keeps the list in memory.
	 */
	public static synchronized ReplyMeController forAccount(long aid) {
		if (aid == 0) {
			accountId = 0;
			replyMeNodes = new ArrayList<ReplyMeNode>();
		} else if (accountId != aid) {
			accountId = aid;
			// The "ReplyMeController_" + 3 suffix must stay in step with the name passed in
			// saveNodes. Changing either one means lists saved earlier are no longer found.
			Object object = StorageUtils.readObject(StorageUtils.getUserCacheKey(BaseApplication.getInstance(), accountId) + "ReplyMeController_" + 3);
			if (object != null) {
				// Unchecked cast: whatever is stored under this key is taken to be an
				// ArrayList<ReplyMeNode>.
				replyMeNodes = (ArrayList<ReplyMeNode>) object;
			} else {
				replyMeNodes = new ArrayList<ReplyMeNode>();
			}

		} else if (replyMeNodes == null) {
			replyMeNodes = new ArrayList<ReplyMeNode>();
		}
		return instance;
	}

	private static void saveNodes(final Context context) {
		// Captured when saving is requested, so the write is keyed to the account current at that
		// moment.
		final long accountId = ReplyMeController.accountId;
		// The list is copied now too, so an account switch before the task runs cannot write the
		// new account's list under this one. The ArrayList copy is shallow, so the node objects
		// are still shared with the live list.
		final ArrayList<ReplyMeNode> nodes = copyNodes();
		Runnable runnable = new Runnable() {

			@Override
			public void run() {
				StorageUtils.writeObject(context, "ReplyMeController_" + 3, accountId, nodes);
			}
		};
		TaskDispatcher.getInstance().dispatch(108, runnable);
	}

	private static ArrayList<ReplyMeNode> getNodes() {
		return replyMeNodes;
	}

	private static ArrayList<ReplyMeNode> copyNodes() {
		return new ArrayList<ReplyMeController.ReplyMeNode>(replyMeNodes);
	}

	public int getUnreadCount() {
		int count = 0;
		for (int i = 0; i < getNodes().size(); i++) {
			ReplyMeNode replyMeNode = getNodes().get(i);
			if (!replyMeNode.isRead()) {
				count++;
			}
		}
		return count;
	}

	public void postUpdate(String event) {
		TypedValue2 typedValue2 = new TypedValue2(101);
		typedValue2.setValue(event);
		EventBus.getDefault().post(typedValue2);
	}

	/**
	 * The order matters. The node is added before showNotification, so the unread count in the
	 * title already includes it. The list is sorted before saving, so the cache is stored newest
	 * first.
	 */
	public void addNode(JSONObject json) {
		ReplyMeNode node = new ReplyMeNode();
		node.parseData(json);
		prepareNode(node);
		getNodes().add(node);
		// The whole list is re-sorted on each add. Collections.sort is stable, so nodes with equal
		// createTime keep their arrival order.
		Collections.sort(getNodes(), dateDescComparator);
		saveNodes(BaseApplication.getInstance());
		postUpdate(null);
		showNotification(node);
	}

	private void prepareNode(ReplyMeNode node) {
	}

	/**
	 * Newest first: a larger date sorts earlier, e.g. dates 100, 300, 200 become 300, 200, 100.
	 * Explicit comparisons avoid casting a long difference to int.
	 */
	private Comparator<ReplyMeNode> dateDescComparator = new Comparator<ReplyMeNode>() {

		public int compareByDate(ReplyMeNode node1, ReplyMeNode node2) {
			if (node1.getDate() > node2.getDate()) {
				return -1;
			} else if (node1.getDate() < node2.getDate()) {
				return 1;
			} else {
				return 0;
			}
		}

		@Override
		public int compare(ReplyMeNode node1, ReplyMeNode node2) {
			return compareByDate(node1, node2);
		}
	};

	/**
	 * Only category 0 raises a notification; category 1 nodes are only stored and counted.
	 * KEY_TYPE carries the category, not the raw type code.
	 */
	private void showNotification(ReplyMeNode replyMeNode) {
		Intent intent = new Intent(BaseApplication.getInstance(), ReplyMeListAct.class);
		int type = categoryOf(replyMeNode);
		intent.putExtra("KEY_TYPE", type);
		if (type == 0) {
			int count = getUnreadCountByCategory(0);
			// E.g. 3 unread gives "回复我的(3)". The count is 0 only when the node's type is in
			// neither category, because categoryOf falls back to 0 for those types.
			String title = count == 0 ? "回复我的" : "回复我的(" + count + ")";
			String content = replyMeNode.getCurrentCommentPersonName() + "：" + replyMeNode.getCurrentCommentContent();
			String never = "回复我的" + " - " + content;
			NotificationHelper helper = new NotificationHelper();
			helper.showNotification(BaseApplication.getInstance(), ReplyMeController.class.getSimpleName() + "_reply_notification", title, content, never, replyMeNode.getDate(), intent,
					PendingIntent.FLAG_UPDATE_CURRENT);
		}
	}

	/**
	 * Linear scan of the six codes, which are the union of both categories in matchesCategory.
	 */
	public static boolean isKnownType(int type) {
		boolean flag = false;
		for (int i = 0; i < replyTypeCodes.length; i++) {
			if (replyTypeCodes[i] == type) {
				flag = true;
				break;
			}
		}
		return flag;
	}

	/**
	 * Returns 1 only for category-1 types. Every other type, including unknown codes, is treated
	 * as category 0.
	 */
	private int categoryOf(ReplyMeNode node) {
		int type = node.getNodeType();
		if (!matchesCategory(0, type) && matchesCategory(1, type)) {
			return 1;
		} else {
			return 0;
		}
	}

	/**
	 * Category 0 is 600001, 600002 and 600005. Category 1 is 600003, 600004 and 800001. Any other
	 * category number matches nothing.
	 */
	public boolean matchesCategory(int category, int type) {
		return (category == 0 && (type == 600001 || type == 600002 || type == 600005))
				|| (category == 1 && (type == 600003 || type == 600004 || type == 800001));
	}

	/**
	 * Returns a new list, so removing from it leaves the stored list alone. The nodes inside are
	 * shared, so setRead on them changes the stored nodes.
	 */
	public ArrayList<ReplyMeNode> getNodesByCategory(int category) {
		ArrayList<ReplyMeNode> nodes = new ArrayList<ReplyMeController.ReplyMeNode>(getNodes());
		for (int i = 0; i < nodes.size(); i++) {
			ReplyMeNode node = nodes.get(i);
			int type = node.getNodeType();
			if (!matchesCategory(category, type)) {
				// Step back so the element shifted into slot i is also checked.
				nodes.remove(i);
				i--;
			}
		}
		return nodes;
	}

	/**
	 * Saves and posts an update even when every node was already read.
	 */
	public void markAllRead() {
		ArrayList<ReplyMeNode> nodes = getNodes();
		for (int i = 0; i < nodes.size(); i++) {
			nodes.get(i).setRead(true);
		}
		saveNodes(BaseApplication.getInstance());
		notifyUnreadChanged();
	}

	public int getUnreadCountByCategory(int category) {
		ArrayList<ReplyMeNode> list = getNodesByCategory(category);
		int count = 0;
		for (int i = 0; i < list.size(); i++) {
			ReplyMeNode node = list.get(i);
			if (!node.isRead()) {
				count++;
			}
		}
		return count;
	}

	/**
	 * Whether the category holds any node at all, read or not.
	 */
	public boolean hasDynamic(int category) {
		return getNodesByCategory(category).size() > 0;
	}

	public void notifyUnreadChanged() {
		postUpdate(null);
	}

	/**
	 * Works only because getNodesByCategory shares the node objects with the stored list.
	 */
	public void markCategoryRead(int category) {
		ArrayList<ReplyMeNode> list = getNodesByCategory(category);
		for (int i = 0; i < list.size(); i++) {
			ReplyMeNode node = list.get(i);
			node.setRead(true);
		}
		saveNodes(BaseApplication.getInstance());
		notifyUnreadChanged();
	}

	/**
	 * Unlike getNodesByCategory, this removes from the stored list itself.
	 */
	public void removeCategory(int category) {
		ArrayList<ReplyMeNode> nodes = getNodes();
		for (int i = 0; i < nodes.size(); i++) {
			ReplyMeNode node = nodes.get(i);
			if (matchesCategory(category, node.getNodeType())) {
				nodes.remove(i);
				i--;
			}
		}
		saveNodes(BaseApplication.getInstance());
		notifyUnreadChanged();
	}

	/**
	 * Serialized as part of the cached list. Lists written with a different serialVersionUID
	 * cannot be deserialized.
	 */
	public static class ReplyMeNode implements Serializable {
		private static final long serialVersionUID = -4250975174259129556L;

		/**
		 * The full raw message, kept so the getters below can re-parse parts that parseData does
		 * not copy into fields.
		 */
		String bodyJsonStr;
		boolean read;
		int nodeType;
		long date;
		long currentCommentId;
		String currentCommentContent;
		boolean currentCommentHasImage;
		String currentCommentPersonLogo;
		String currentCommentPersonName;
		int currentCommentPersonGender;
		long currentCommentPersonAccountId;

		long oriId;
		String oriContent;
		String oriImage;
		String oriTitle;

		long targetCommentId;
		String targetCommentContent;
		String targetCommentName;
		boolean targetCommentHasImage;

		public Event getEvent() {
			JSONObject extJson = JsonUtils.getJsonValueFromString(bodyJsonStr, "extJson", JSONObject.class);
			JSONObject eventJson = extJson.optJSONObject("event");
			return new Event(eventJson);
		}

		public boolean isEvent() {
			JSONObject extJson = JsonUtils.getJsonValueFromString(bodyJsonStr, "extJson", JSONObject.class);
			return extJson.has("event");
		}

		public String getBodyJsonStr() {
			return bodyJsonStr;
		}

		/**
		 * Type, createTime and the raw body are set before anything that can throw, so a malformed
		 * message still sorts and categorizes. One try covers every step, so fields after the
		 * first failure keep their defaults.
		 */
		void parseData(JSONObject joResponse) {
			try {
				nodeType = joResponse.optInt("type");
				date = joResponse.optLong("createTime");
				bodyJsonStr = joResponse.toString();
				JSONObject joObjectExt = JsonUtils.getJsonValueFromString(bodyJsonStr, "extJson", JSONObject.class);
				JSONObject joBlog = JsonUtils.getTypedJsonValue(joObjectExt, "feed", JSONObject.class);
				JSONArray jaMediaList = JsonUtils.getTypedJsonValue(joBlog, "medialist", JSONArray.class);
				if (jaMediaList != null && jaMediaList.length() > 0) {
					JSONObject joMedia = jaMediaList.getJSONObject(0);
					// Only the first media item is used, and fileType 5 reads fileImagePath
					// instead of filePath.
					int mediaType = JsonUtils.getTypedJsonValue(joMedia, "fileType", Integer.class);
					if (mediaType == 5) {
						oriImage = JsonUtils.getTypedJsonValue(joMedia, "fileImagePath", String.class);
					} else {
						oriImage = JsonUtils.getTypedJsonValue(joMedia, "filePath", String.class);
					}
				}
				oriTitle = JsonUtils.getTypedJsonValue(joBlog, "title", String.class);
				oriContent = JsonUtils.getTypedJsonValue(joBlog, "content", String.class);
				oriId = JsonUtils.getTypedJsonValue(joBlog, "id", Long.class);

				JSONObject joTargetComment = JsonUtils.getTypedJsonValue(joObjectExt, "targetComment", JSONObject.class);
				if (joTargetComment != null) {
					JSONObject sender = JsonUtils.getTypedJsonValue(joTargetComment, "sender", JSONObject.class);
					targetCommentName = JsonUtils.getTypedJsonValue(sender, "name", String.class);
					targetCommentContent = JsonUtils.getTypedJsonValue(joTargetComment, "content", String.class);
					JSONArray jaTargetCommentMediaList = JsonUtils.getTypedJsonValue(joTargetComment, "medialist", JSONArray.class);
					if (jaTargetCommentMediaList != null && jaTargetCommentMediaList.length() > 0) {
						targetCommentHasImage = true;
					}
					// targetComment is optional; when it is absent, all target fields keep their
					// defaults.
					targetCommentId = JsonUtils.getTypedJsonValue(joTargetComment, "id", Long.class);
				}
				// Read from the top level of the body, not from extJson.
				JSONObject joCommentPerson = JsonUtils.getJsonValueFromString(bodyJsonStr, "sProfileSimple", JSONObject.class);
				currentCommentPersonLogo = JsonUtils.getTypedJsonValue(joCommentPerson, "logo", String.class);
				currentCommentPersonName = JsonUtils.getTypedJsonValue(joCommentPerson, "name", String.class);
				currentCommentPersonGender = JsonUtils.getTypedJsonValue(joCommentPerson, "gender", Integer.class);
				currentCommentPersonAccountId = JsonUtils.getTypedJsonValue(joCommentPerson, "aid", Long.class);
				JSONObject joCurrentComment = JsonUtils.getTypedJsonValue(joObjectExt, "feedComment", JSONObject.class);
				currentCommentContent = JsonUtils.getTypedJsonValue(joCurrentComment, "content", String.class);
				JSONArray jaCurrentCommentMediaList = JsonUtils.getTypedJsonValue(joCurrentComment, "medialist", JSONArray.class);
				if (jaCurrentCommentMediaList != null && jaCurrentCommentMediaList.length() > 0) {
					currentCommentHasImage = true;
				}
				currentCommentId = JsonUtils.getTypedJsonValue(joCurrentComment, "id", Long.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		public boolean isRead() {
			return read;
		}

		public void setRead(boolean read) {
			this.read = read;
		}

		public int getNodeType() {
			return nodeType;
		}

		public void setNodeType(int nodeType) {
			this.nodeType = nodeType;
		}

		public long getDate() {
			return date;
		}

		public long getCurrentCommentPersonAccountId() {
			return currentCommentPersonAccountId;
		}

		public String getCurrentCommentPersonName() {
			return currentCommentPersonName;
		}

		public String getCurrentCommentPersonLogo() {
			return currentCommentPersonLogo;
		}

		public int getCurrentCommentPersonGender() {
			return currentCommentPersonGender;
		}

		public long getCurrentCommentId() {
			return currentCommentId;
		}

		public String getCurrentCommentContent() {
			return currentCommentContent;
		}

		public boolean isCurrentCommentHasImage() {
			return currentCommentHasImage;
		}

		public long getOriId() {
			return oriId;
		}

		public String getOriContent() {
			return oriContent;
		}

		public String getOriImage() {
			return oriImage;
		}

		public String getOriTitle() {
			return oriTitle;
		}

		public long getTargetCommentId() {
			return targetCommentId;
		}

		public String getTargetCommentContent() {
			return targetCommentContent;
		}

		public boolean isTargetCommentHasImage() {
			return targetCommentHasImage;
		}

		public String getTargetCommentName() {
			return targetCommentName;
		}

		/**
		 * Returns "" if any step fails.
		 */
		public String getFeedSenderName() {
			String name = "";
			try {
				JSONObject joFeed = JsonUtils.getJsonValueFromString(bodyJsonStr, "extJson", JSONObject.class);
				joFeed = JsonUtils.getTypedJsonValue(joFeed, "feed", JSONObject.class);
				JSONObject joSender = JsonUtils.getTypedJsonValue(joFeed, "sender", JSONObject.class);
				name = joSender.optString("name");
			} catch (Exception e) {
				e.printStackTrace();
			}
			return name;
		}

		public String getFeedSenderLogo() {
			String logo = "";
			try {
				JSONObject joFeed = JsonUtils.getJsonValueFromString(bodyJsonStr, "extJson", JSONObject.class);
				joFeed = JsonUtils.getTypedJsonValue(joFeed, "feed", JSONObject.class);
				JSONObject joSender = JsonUtils.getTypedJsonValue(joFeed, "sender", JSONObject.class);
				logo = joSender.optString("logo");
			} catch (Exception e) {
				e.printStackTrace();
			}
			return logo;
		}

		/**
		 * Reads target_comment nested inside feedComment, not the targetComment that parseData
		 * reads under extJson. Failures are swallowed silently and give "".
		 */
		public String getFeedCommentTargetPersonName() {
			String name = "";
			try {
				JSONObject joFeed = JsonUtils.getJsonValueFromString(bodyJsonStr, "extJson", JSONObject.class);
				joFeed = JsonUtils.getTypedJsonValue(joFeed, "feedComment", JSONObject.class);
				joFeed = JsonUtils.getTypedJsonValue(joFeed, "target_comment", JSONObject.class);
				JSONObject joSender = JsonUtils.getTypedJsonValue(joFeed, "sender", JSONObject.class);
				name = joSender.optString("name");
			} catch (Exception e) {
			}
			return name;
		}

		/**
		 * Top-level "content"; optString gives "" when the key is absent.
		 */
		public String getNotificationContent() {
			String content = "";
			try {
				JSONObject jsonObject = new JSONObject(bodyJsonStr);
				content = jsonObject.optString("content");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return content;
		}

		public JSONObject getFeedJson() {
			JSONObject feedJson = null;
			try {
				JSONObject extJson = JsonUtils.getJsonValueFromString(bodyJsonStr, "extJson", JSONObject.class);
				feedJson = JsonUtils.getTypedJsonValue(extJson, "feed", JSONObject.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return feedJson;
		}

		/**
		 * Reads a top-level "feed", while getFeedJson reads feed under extJson.
		 */
		public long getHomeId() {
			JSONObject feedJson = JsonUtils.getJsonValueFromString(bodyJsonStr, "feed", JSONObject.class);
			VirtualHomePostInfo vhpi = new VirtualHomePostInfo(feedJson);
			return vhpi.getHomeId();
		}

		public PostComment getLevel1Comment() {
			JSONObject levelJson = JsonUtils.getJsonValueFromString(bodyJsonStr, "extJson", JSONObject.class);
			JSONObject commentJson = JsonUtils.getTypedJsonValue(levelJson, "targetComment", JSONObject.class);
			return new PostComment(commentJson);
		}
	}

}
