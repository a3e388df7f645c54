/*
 * Posts and cancels status-bar notifications, each keyed by a string that generateNotificationId
 * turns into an int id, so the same key always updates or cancels the same notification.
 * showMessageNotification builds a chat notification from an IM message and chooses the chat
 * screen it opens. When message details are turned off in MessageSettings, it instead posts a
 * generic count-only notification under one fixed key. showNotification posts a notification
 * described by the caller, and cancelNotification and cancelAll remove them.
 */
package com.valleren.plugin.widget.view;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.valleren.core.config.MessageSettings;
import com.valleren.core.log.LogToast;
import com.valleren.core.widget.session.BaseApplication;
import com.valleren.plugin.AppResources;
import com.valleren.plugin.im.IM;
import com.valleren.plugin.im.ImIntents;
import com.valleren.plugin.im.ImThreadHelper;
import com.valleren.util.HashUtils;

public class NotificationHelper {

	private final String TAG = NotificationHelper.class.getSimpleName();

	// Builds the notification id from the char codes of three characters of the key's MD5
	private int generateNotificationId(String notificationKey) {
		// The same key always hashes to the same string, so the id is deterministic; the hash must
		// be at least 19 characters long for index 18.
		String codeVal = HashUtils.md5(notificationKey);
		System.out.println("md5:" + codeVal + ";length:" + codeVal.length());
		char[] codes = codeVal.toCharArray();
		StringBuffer numSb = new StringBuffer();
		// Each char becomes its decimal code and the three codes are concatenated, not summed:
		// chars '3', 'a', 'f' give 51, 97 and 102 and the id 5197102. With codes of at most three
		// digits the result has at most nine digits and fits an int; different keys share an id
		// when those three characters match.
		numSb.append((int) codes[5]).append((int) codes[9]).append((int) codes[18]);
		int generateId = Integer.parseInt(numSb.toString());
		LogToast.logInfo(TAG, numSb.toString() + ";notifyID:" + generateId);
		return generateId;
	}

	public void cancelAll(Context context) {
		NotificationManager notification = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		notification.cancelAll();
	}

	@SuppressWarnings("deprecation")
	public void showMessageNotification(Context context, final IM message, String notifyAccounts, int sumCount) {
		// The chat's intent uses its notification id as request code, so FLAG_UPDATE_CURRENT
		// replaces only the extras of that same notification. Group id 0
		// opens a single chat; otherwise privacy 1 and privacy 4 pick their own chats, and
		// anything else opens the group chat.
		PendingIntent contentIntent = PendingIntent.getActivity(context, generateNotificationId(notifyAccounts),
				message.getImGroupId() == 0L ? ImIntents.buildSingleChatIntent(context, message.getFromAccount(), message.getFromAccountName()) : message.getPrivacy() == 1 ? ImIntents.buildTalkIntent(context, message.getImGroupId(), 0L, message.getPrivacy()) : message.getPrivacy() == 4 ? ImIntents.buildLianyiChatIntent(context, message.getImGroupId(), 0L, message.getRoomType()) : ImIntents.buildChatIntent(context, message.getImGroupId(), 0L, message.getRoomType()),
				PendingIntent.FLAG_UPDATE_CURRENT);
		// The title is the sender name plus sumCount; file types 20 and 21 replace the sender with
		// fixed labels.
		String contentTitle = message.getFromAccountName() + "(" + sumCount + "条新消息)";
		if (message.getFileType() == 20) {
			contentTitle = "撩(" + sumCount + "条新消息)";
		} else if (message.getFileType() == 21) {
			contentTitle = "心跳的感觉" + "(" + sumCount + "条新消息)";
		}

		String contentText = ImThreadHelper.formatMessageSummary(message, false);

		Notification notification = null;
		// Detail mode shows the sender and the message summary; the other branch posts a title
		// with a count and no message content.
		if (MessageSettings.isShowDetail(context)) {
			notification = new NotificationCompat.Builder(context)
					.setSmallIcon(AppResources.KeyWordPicIds.ic_launcher)
					.setTicker(message.getFromAccountName()+" - "+contentText)
					.setAutoCancel(true)
					.setContentIntent(contentIntent)
					.setContentTitle(contentTitle)
					.setContentText(contentText)
					.setWhen(message.getDate())
					.setShowWhen(true)
					.setDefaults(Notification.DEFAULT_LIGHTS).build();
		} else {
			// Uses request code 0, so every detail-free notification shares one PendingIntent,
			// which FLAG_UPDATE_CURRENT refreshes each time.
			Intent i = new Intent("com.valleren.action.view");
			i.setData(Uri.parse("lianxizq://group/main"));
			PendingIntent pit = PendingIntent.getActivity(context, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
			int defaultIndex =BaseApplication.getInstance().getDefaultIndex();
			// A fixed key gives every detail-free notification the same id, so each new one
			// replaces the last instead of stacking per sender.
			notifyAccounts = "KEY_NO_CONTENT_DETAIL_NOTIFY";
			// The count comes from the application's default index, not from sumCount.
			contentTitle = defaultIndex+"条新消息";
			notification = new NotificationCompat.Builder(context)
					.setSmallIcon(AppResources.KeyWordPicIds.ic_launcher)
					.setTicker(contentTitle)
					.setAutoCancel(true)
					.setContentIntent(pit)
					.setContentTitle(contentTitle)
					.setWhen(message.getDate())
					.setShowWhen(true)
					.setDefaults(Notification.DEFAULT_LIGHTS).build();
		}

		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// The id is derived again from notifyAccounts, which may have been replaced above, so the
		// posted id can differ from the request code of contentIntent.
		notificationManager.notify(generateNotificationId(notifyAccounts), notification);
	}

	public void cancelNotification(Context context, String notifyKey) {
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Takes the key given when posting; for detail-free message notifications that is
		// KEY_NO_CONTENT_DETAIL_NOTIFY.
		notificationManager.cancel(generateNotificationId(notifyKey));
	}

	public void showNotification(Context context, String notifyKey, String title, String contentText, String tickerText, long when, Intent intent, int flgas) {

		// Computed once and used as both the PendingIntent request code and the notification id,
		// so cancelNotification with the same key removes it.
		int notityId = generateNotificationId(notifyKey);

		// The caller supplies the PendingIntent flags; the request code is the key's notification id.
		PendingIntent contentIntent = PendingIntent.getActivity(context, notityId, intent, flgas);

		// Auto-cancel removes the notification when tapped; DEFAULT_LIGHTS asks only for the
		// default light, not for sound or vibration.
		Notification notification = new NotificationCompat.Builder(context)
				.setSmallIcon(AppResources.KeyWordPicIds.ic_launcher)
				.setTicker(tickerText)
				.setAutoCancel(true)
				.setContentIntent(contentIntent)
				.setContentTitle(title)
				.setContentText(contentText)
				.setWhen(when)
				.setShowWhen(true)
				.setDefaults(Notification.DEFAULT_LIGHTS)
				.build();

		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		notificationManager.notify(notityId, notification);
	}
}
