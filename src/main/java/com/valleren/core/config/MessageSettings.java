/*
 * Keeps the user's message alert and privacy switches in the private preferences file
 * "message_settings", each read with its own default when unset. The server's login answer can
 * overwrite three of the privacy switches in one batch. notifyAlert plays the notification
 * ringtone and vibrates directly, limited by a stored last-alert time. applyNotification sets the
 * sound and vibration bits on a notification the caller builds, and mutes it during the quiet
 * hours. Every write uses commit, so these calls block the calling thread until the file is saved.
 */
package com.valleren.core.config;

import android.app.Notification;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Vibrator;

import org.json.JSONObject;

import java.util.Calendar;

/**
 * Message notification and privacy switches of the user, kept in SharedPreferences.
 */
public class MessageSettings {
	private static final String PREFS_NAME = "message_settings";
	private static final String KEY_SHOW_DETAIL = "show_detail";
	private static final String KEY_FOLLOW_MSG_DISTURB = "follow_msg_disturb";
	private static final String KEY_HOME_MSG_DISTURB = "home_msg_disturb";
	private static final String KEY_SOUND = "sound";
	private static final String KEY_VERBAL = "verbal";
	private static final String KEY_NIGHT_QUIET = "night_quiet";
	private static final String KEY_PUBLIC_NETWORK = "public_network";
	private static final String KEY_PUBLIC_RECEIVER = "public_receiver";
	private static final String KEY_PUBLIC_PICTURE = "public_picture";
	private static final String KEY_PRIVACY_FIND_MOBILE = "privacy_find_mobile";
	private static final String KEY_PRIVACY_AUTH_FRIEND = "privacy_auth_friend";
	private static final String KEY_PRIVACY_SEE_INFORMATION = "privacy_see_information";
	private static final String KEY_LAST_ALERT = "last_alert";

	/** Night quiet hours: from 23:00 to 07:00. */
	private static final int NIGHT_START_HOUR = 23;
	private static final int NIGHT_END_HOUR = 7;
	/** Alerts closer together than this are not repeated. */
	private static final long ALERT_INTERVAL = 2000;

	/**
	 * Every getter and setter goes through this, so all values live in one private file; a null
	 * context throws here.
	 */
	private static SharedPreferences getPrefs(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * Unset switches read as their defaults: detail, sound, vibration, network, receiver and
	 * mobile search start on, while both disturb switches and the information privacy switch start
	 * off.
	 */
	private static boolean getBoolean(Context context, String key, boolean def) {
		return getPrefs(context).getBoolean(key, def);
	}

	private static void putBoolean(Context context, String key, boolean value) {
		// commit writes the file before returning, so the calling thread waits for the save.
		getPrefs(context).edit().putBoolean(key, value).commit();
	}

	public static boolean isShowDetail(Context context) {
		return getBoolean(context, KEY_SHOW_DETAIL, true);
	}

	public static void setShowDetail(Context context, boolean value) {
		putBoolean(context, KEY_SHOW_DETAIL, value);
	}

	public static boolean isFollowMsgDisturb(Context context) {
		return getBoolean(context, KEY_FOLLOW_MSG_DISTURB, false);
	}

	public static void setFollowMsgDisturb(Context context, boolean value) {
		putBoolean(context, KEY_FOLLOW_MSG_DISTURB, value);
	}

	public static boolean isHomeMsgDisturb(Context context) {
		return getBoolean(context, KEY_HOME_MSG_DISTURB, false);
	}

	public static void setHomeMsgDisturb(Context context, boolean value) {
		putBoolean(context, KEY_HOME_MSG_DISTURB, value);
	}

	public static boolean isSound(Context context) {
		return getBoolean(context, KEY_SOUND, true);
	}

	public static void setSound(Context context, boolean value) {
		putBoolean(context, KEY_SOUND, value);
	}

	public static boolean isVerbal(Context context) {
		return getBoolean(context, KEY_VERBAL, true);
	}

	public static void setVerbal(Context context, boolean value) {
		putBoolean(context, KEY_VERBAL, value);
	}

	public static boolean isPublicNetwork(Context context) {
		return getBoolean(context, KEY_PUBLIC_NETWORK, true);
	}

	public static void setPublicNetwork(Context context, boolean value) {
		putBoolean(context, KEY_PUBLIC_NETWORK, value);
	}

	public static boolean isPublicReceiver(Context context) {
		return getBoolean(context, KEY_PUBLIC_RECEIVER, true);
	}

	public static void setPublicReceiver(Context context, boolean value) {
		putBoolean(context, KEY_PUBLIC_RECEIVER, value);
	}

	/**
	 * Unlike the switches this value is text, and it reads as empty until set.
	 */
	public static String getPublicPicture(Context context) {
		return getPrefs(context).getString(KEY_PUBLIC_PICTURE, "");
	}

	public static void setPublicPicture(Context context, String value) {
		getPrefs(context).edit().putString(KEY_PUBLIC_PICTURE, value).commit();
	}

	public static boolean isPrivacyFindMobile(Context context) {
		return getBoolean(context, KEY_PRIVACY_FIND_MOBILE, true);
	}

	public static void setPrivacyFindMobile(Context context, boolean value) {
		putBoolean(context, KEY_PRIVACY_FIND_MOBILE, value);
	}

	public static void setPrivacyAuthFriend(Context context, boolean value) {
		putBoolean(context, KEY_PRIVACY_AUTH_FRIEND, value);
	}

	public static boolean isPrivacySeeInformation(Context context) {
		return getBoolean(context, KEY_PRIVACY_SEE_INFORMATION, false);
	}

	public static void setPrivacySeeInformation(Context context, boolean value) {
		putBoolean(context, KEY_PRIVACY_SEE_INFORMATION, value);
	}

	/** Whether the night quiet switch is on, whatever the hour. */
	public static boolean isNightQuietOn(Context context) {
		// Defaults to on, so the quiet hours apply until the user turns them off.
		return getBoolean(context, KEY_NIGHT_QUIET, true);
	}

	public static void setNightQuiet(Context context, boolean value) {
		putBoolean(context, KEY_NIGHT_QUIET, value);
	}

	/**
	 * Night quiet is on unless switched off, and covers 23:00 to 07:00.
	 */
	public static boolean isNightQuiet(Context context) {
		if (!isNightQuietOn(context)) {
			return false;
		}
		// The hour comes from the device clock in its local time zone.
		int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		// The range wraps past midnight, so the two bounds are joined with or: 02:00 gives 2 < 7
		// and is quiet, 23:00 meets the first test, and 12:00 fails both tests.
		return hour >= NIGHT_START_HOUR || hour < NIGHT_END_HOUR;
	}

	/**
	 * Stores the switches that the login answer carries; absent fields leave the stored value.
	 */
	public static void saveSettingsFromJson(Context context, JSONObject data) {
		if (context == null || data == null) {
			return;
		}
		// One editor gathers all three changes so they are saved together by the single commit
		// below.
		SharedPreferences.Editor editor = getPrefs(context).edit();
		if (data.has("disableMobileSearch")) {
			// The server flag is inverted: 0 stores true and any other number stores false; a
			// non-numeric value reads as 0 through optInt and so also stores true.
			editor.putBoolean(KEY_PRIVACY_FIND_MOBILE, data.optInt("disableMobileSearch") == 0);
		}
		if (data.has("autoAddFriend")) {
			// Only exactly 1 turns these two switches on; 0, 2 or a non-numeric value turns them
			// off.
			editor.putBoolean(KEY_PRIVACY_AUTH_FRIEND, data.optInt("autoAddFriend") == 1);
		}
		if (data.has("defendFlag")) {
			editor.putBoolean(KEY_PRIVACY_SEE_INFORMATION, data.optInt("defendFlag") == 1);
		}
		editor.commit();
	}

	/**
	 * Plays the message sound and vibrates as the settings say. Alerts that follow the last one
	 * within two seconds are dropped.
	 */
	public static void notifyAlert(Context context, long time, int count) {
		SharedPreferences prefs = getPrefs(context);
		// Reads 0 when no alert has been recorded yet.
		long last = prefs.getLong(KEY_LAST_ALERT, 0);
		// A count of 0 or less, or a time within 2000 ms of the last alert on either side, ends
		// here: with last at 10000, a time of 11500 differs by 1500 and is dropped, while 12500
		// passes.
		if (count <= 0 || Math.abs(time - last) < ALERT_INTERVAL) {
			return;
		}
		// The new time is stored before any sound or vibration, so an alert whose ringtone fails
		// still starts a new two-second window.
		prefs.edit().putLong(KEY_LAST_ALERT, time).commit();
		AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		// Without an audio service the phone is treated as in normal ringer mode.
		int ringerMode = audioManager == null ? AudioManager.RINGER_MODE_NORMAL : audioManager.getRingerMode();
		// Sound needs both the switch and normal mode. Ringtone errors are printed and not passed
		// on, so the vibration below still runs.
		if (isSound(context) && ringerMode == AudioManager.RINGER_MODE_NORMAL) {
			try {
				Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
				android.media.Ringtone ringtone = RingtoneManager.getRingtone(context, uri);
				if (ringtone != null) {
					ringtone.play();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Vibration runs in normal and vibrate modes but not in silent mode.
		if (isVerbal(context) && ringerMode != AudioManager.RINGER_MODE_SILENT) {
			Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
			if (vibrator != null) {
				// The pattern is in ms: start at once, vibrate 200, pause 100, vibrate 200; -1
				// plays it once without repeating.
				vibrator.vibrate(new long[] { 0, 200, 100, 200 }, -1);
			}
		}
	}

	/**
	 * Sets the notification's sound and vibration from the settings; during night quiet it stays
	 * silent.
	 */
	public static Notification applyNotification(Context context, long time, Notification notification, int count) {
		if (notification == null) {
			return null;
		}
		// Both bits are cleared first, so a notification passed in with sound or vibration already
		// set ends silent when the switches or the quiet hours say so.
		notification.defaults &= ~(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
		// A count of 0 or less, or the quiet hours, leaves the notification without sound and
		// vibration.
		if (count > 0 && !isNightQuiet(context)) {
			if (isSound(context)) {
				notification.defaults |= Notification.DEFAULT_SOUND;
			}
			if (isVerbal(context)) {
				notification.defaults |= Notification.DEFAULT_VIBRATE;
			}
		}
		// Lights and auto-cancel are added in every case, quiet hours included; auto-cancel
		// removes the notification once it is tapped.
		notification.defaults |= Notification.DEFAULT_LIGHTS;
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		return notification;
	}
}
