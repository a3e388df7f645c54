package com.valleren.core.log;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.valleren.core.config.ServerConfig;
import com.valleren.util.ToastUtil;

/**
 * 提供日志记录和toast提示功能，日志根据ServerConfig.debugMode开关输出。<br>
 * 同java Log和android.widget.Toast，但不用再每次使用时判断ServerConfig.debugMode。<br>
 * 
 */
public class LogToast {

	/**
	 * 在UI线程中显示toast
	 * 
	 * @param aty
	 * @param msg
	 * @param duration
	 */
	public static void showToastOnUiThread(Activity aty, final String msg,
			final int duration) {

		// aty must be non-null. The toast is posted to the UI thread so that callers on worker
		// threads can show it.
		aty.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				ToastUtil.showToastWithDuration(msg, duration);
			}
		});
	}

	/**
	 * 提示网络异常
	 */
	public static void showNetError(Context context) {
		// With no context this only logs an error and shows no toast.
		if (null == context) {
			logError("log", "showNetError context is null!!!");
			return;
		}
		try {
			LogToast.showToast(context, "网络异常");
		} catch (Exception e) {
			// A failure while showing the toast is logged and not passed on to the caller.
			e.printStackTrace();
			logError("log", "showNetError toast error!!!");
		}
	}

	/**
	 * Toast message
	 * 
	 * @param context
	 *            current context
	 * @param message
	 *            message
	 */
	public static void showToast(final Context context,
			final String message) {
		// Duration 0 equals Toast.LENGTH_SHORT.
		showToast(context, message, 0);
	}

	/**
	 * 日志输出，受ServerConfig.debugMode控制
	 * 
	 * @see android.util.Log#v(String tag, String msg)
	 * 
	 * @param tag
	 *            TAG
	 * @param msg
	 *            日志
	 */
	public static void logMessage(String tag, String msg) {

		logChunked(tag, msg, ServerConfig.debugMode, Log.VERBOSE);
	}

	/**
	 * 按指定级别输出日志，受ServerConfig.debugMode控制
	 * 
	 * @param tag
	 *            TAG
	 * @param msg
	 *            日志
	 * @param level
	 *            Log.VERBOSE ~ Log.ERROR
	 */
	public static void log(String tag, String msg, int level) {

		logChunked(tag, msg, ServerConfig.debugMode, level);
	}

	/**
	 * Toast message
	 * 
	 * @see android.widget.Toast#makeText(Context, String, int)
	 * 
	 * @param message
	 *            message
	 * 
	 */

	public static void showToast(final String message) {
		ToastUtil.showToastWithDuration(message, 0);
	}

	/**
	 * Toast message
	 * 
	 * @see android.widget.Toast#makeText(Context, String, int)
	 * 
	 * @param context
	 *            current context
	 * @param message
	 *            message
	 * @param duration
	 *            Toast.LENGTH_XXXXX
	 */
	public static void showToast(Context context, String message,
			int duration) {
		ToastUtil.showToastWithDuration(message, duration);
	}

	public static void showDurationToast(Context context, String message, int duration) {
		showToast(context, message, duration);
	}

	public static void showContextToast(Context context, String message) {
		showToast(context, message);
	}

	public static void showMessage(Context context, String message) {
		showToast(context, message);
	}

	/**
	 * 日志输出，受ServerConfig.debugMode控制
	 * 
	 * @see android.util.Log#e(String tag, String msg)
	 * 
	 * @param tag
	 *            TAG
	 * @param msg
	 *            日志
	 */
	public static void logError(String tag, String msg) {
		logChunked(tag, msg, ServerConfig.debugMode, Log.ERROR);

	}

	/**
	 * Toast message
	 * 
	 * @see android.widget.Toast#makeText(Context, String, int)
	 * 
	 * @param context
	 *            current context
	 * @param message
	 *            message
	 */
	public static void showToast2(Context context, String message) {
		showToast2(context, message, 0);

	}

	/**
	 * Toast message
	 * 
	 * @see android.widget.Toast#makeText(Context, String, int)
	 * 
	 * @param context
	 *            current context
	 * @param message
	 *            message
	 * @param duration
	 *            Toast.LENGTH_XXXX
	 */
	public static void showToast2(Context context, String message,
			int duration) {
		ToastUtil.showToastWithDuration(message, duration);
	}

	/**
	 * 过长的日志按3500个字符分段输出
	 */
	private static void logChunked(String tag, String msg, boolean debugMode,
			int level) {
		// Messages whose tag contains "ping" or whose text contains "getWritingPersonList" are
		// dropped at every level. Both tag and msg must be non-null, because contains is called on
		// them before the empty check.
		if (!tag.contains("ping") && !msg.contains("getWritingPersonList")) {
			final int T_MAX = 3500;
			// Text shorter than T_MAX goes out in one call. Text of exactly 3500 characters takes
			// the loop and still comes out as one chunk.
			if (TextUtils.isEmpty(msg) || msg.length() < T_MAX) {
				writeLog(tag, msg, debugMode, level);
			} else {
				int copylen = 0;
				int i = 0;
				// Chunks are written in order, each up to T_MAX long. For example, 8000 characters
				// give 3500, 3500 and 1000. copylen only ends the loop; the offset comes from i.
				while (msg.length() > copylen) {
					int max = T_MAX;
					int currentT = Math.min(msg.length() - i * max, max);
					copylen = copylen + currentT;
					String partial = msg.substring(i * max, i * max + currentT);
					writeLog(tag, partial, debugMode, level);
					i++;
				}
			}
		}
	}

	/**
	 * debugMode is checked for each chunk, so when it is off nothing is written at all.
	 */
	private static void writeLog(String tag, String msg, boolean debugMode,
			int level) {
		if (!debugMode)
			return;
		switch (level) {
		case Log.DEBUG:
			Log.d(tag, msg);
			break;
		case Log.ERROR:
			Log.e(tag, msg);
			break;
		case Log.INFO:
			Log.i(tag, msg);
			break;
		case Log.VERBOSE:
			Log.v(tag, msg);
			break;
		case Log.WARN:
			Log.w(tag, msg);
			break;
		// A level outside Log.VERBOSE to Log.ERROR, such as Log.ASSERT, is written as verbose.
		default:
			Log.v(tag, msg);
			break;
		}
	}

	/**
	 * 日志输出，受ServerConfig.debugMode控制
	 * 
	 * @see android.util.Log#d(String tag, String msg)
	 * @param tag
	 *            TAG
	 * @param msg
	 *            日志
	 * 
	 */
	public static void logDebug(String tag, String msg) {

		logChunked(tag, msg, ServerConfig.debugMode, Log.DEBUG);
	}

	/**
	 * 日志输出，受ServerConfig.debugMode控制
	 * 
	 * @see android.util.Log#i(String tag, String msg)
	 * 
	 * @param tag
	 *            TAG
	 * @param msg
	 *            日志
	 */
	public static void logInfo(String tag, String msg) {

		logChunked(tag, msg, ServerConfig.debugMode, Log.INFO);
	}

	/**
	 * 日志输出，受ServerConfig.debugMode控制
	 * 
	 * @see android.util.Log#v(String tag, String msg)
	 * 
	 * @param tag
	 *            TAG
	 * @param msg
	 *            日志
	 */
	public static void logVerbose(String tag, String msg) {

		logChunked(tag, msg, ServerConfig.debugMode, Log.VERBOSE);
	}

	public static void showToast3(Context context, String message) {
		ToastUtil.showToastWithDuration(message, 0);
	}

	public static void showToast3(Context context, String message,
			int duration) {
		ToastUtil.showToastWithDuration(message, duration);
	}
}
