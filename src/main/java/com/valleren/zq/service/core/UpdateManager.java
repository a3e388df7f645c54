/*
 * Checks a server for a newer app version, downloads either a full APK or a patch, and hands the
 * result to the system installer. requestVersionInfo posts the current version code and name, and
 * its callbacks turn the reply into a message for the handler. Depending on flags and whether the
 * app is in front, the handler opens the update screen, posts a notification, or reports that
 * there is no update or an error. startDownload runs UpdateTask, whose background step streams the
 * file into the download directory while refreshing a progress notification, and whose completion
 * step calls installApk. For a patch, installApk rebuilds the new APK from the stored old APK on a
 * worker thread, and the handler launches the installer once the combined file exists.
 */
package com.valleren.zq.service.core;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.format.Time;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import cn.sgwhp.PatchDroid.PatchClient;

import com.valleren.core.config.AppInfo;
import com.valleren.core.config.MessageSettings;
import com.valleren.core.config.ServerConfig;
import com.valleren.core.http.HTTPException;
import com.valleren.core.http.HttpCallback;
import com.valleren.core.http.HttpParams;
import com.valleren.core.http.HttpRequest;
import com.valleren.core.http.RequestParams;
import com.valleren.core.log.LogToast;
import com.valleren.core.widget.session.BaseApplication;
import com.valleren.plugin.model.LXVersion;
import com.valleren.util.AndroidSysUtil;
import com.valleren.util.BitmapUtils;
import com.valleren.util.StorageUtils;
import com.valleren.util.StringUtil;
import com.valleren.zq.R;
import com.valleren.zq.activity.MainActivity;
import com.valleren.zq.activity.UpdateAct;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class UpdateManager {

	/**
	 * Single shared instance, created on the first getInstance call; the flags, sizes and
	 * notifications below all live on it.
	 */
	private static UpdateManager instance;

	/**
	 * Every download, patch and rebuilt APK is stored here as lx_<versionId>.apk for full packages
	 * or group.patch for patches, so a new download of the same kind overwrites the previous file.
	 */
	private static final String downloadDir = StorageUtils.rootDir + "/download";

	private NotificationManager notificationManager;

	private Notification notification;

	/**
	 * Set when a version request is sent and cleared in both HTTP callbacks, so requestVersionInfo
	 * calls made while a request is outstanding do nothing.
	 */
	public boolean isChecking = false;

	/**
	 * Together with maxIdleTime this forms a window of 3 to 4 days (259,200,000 to 345,600,000 ms)
	 * since the stored last login time, inside which maybeNotifyUpdate may post the reminder.
	 */
	long minIdleTime = 3 * 24 * 60 * 60 * 1000L;

	long maxIdleTime = 4 * 24 * 60 * 60 * 1000L;

	/**
	 * Fraction of bytes received, from 0 to 1, recomputed in updateProgress and shown as a whole
	 * percent.
	 */
	double progress = 0;

	/**
	 * Counts reads between notification refreshes: it climbs from 0 to 200 and the next call
	 * redraws, so the bar is refreshed every 201st chunk, which is at most about 201 KB with
	 * 1024-byte reads.
	 */
	int tickCount = 0;

	// 是否正在下载
	private boolean isDownloading = false;
	// 是否可以下载
	private boolean isDownloadEnabled = true;
	// 文件大小 单位 byte
	private int maxSize = 0;
	// 当前下载进度
	private int currentSize = 0;
	/**
	 * Custom notification layout built in showProgressNotification; updateProgress changes it
	 * later through notification.contentView.
	 */
	private RemoteViews remoteViews = null;

	public static UpdateManager getInstance() {
		if (instance == null) {
			instance = new UpdateManager();
		}
		return instance;
	}

	/**
	 * Deletes the downloaded file on a background thread, picking the name from the version's full
	 * or partial flag exactly as downloadApk does, so obj must be an LXVersion; any exception,
	 * including from a null obj, is only printed.
	 */
	private static void deleteApkFile(final Object obj) {
		final LXVersion version = (LXVersion) obj;
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					File file;
					if (version.getIsCompleteUpdate() == 1) { // 全量
						file = new File(downloadDir, "lx_"
								+ version.getLatestVersionId() + ".apk");
					} else { // 增量
						file = new File(downloadDir, "group.patch");
					}
					if (file.exists()) {
						file.delete();
						Log.i("update", "delete");
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}).start();

	}

	/**
	 * Rounds half-up to two decimals through BigDecimal, e.g. 0.456 becomes 0.46. If BigDecimal
	 * rejects the value, such as NaN from 0/0 when maxSize is 0, the input is returned unchanged.
	 */
	public double roundTo2Decimals(double var) {
		double result = var;
		try {
			BigDecimal bg = new BigDecimal(result);
			result = bg.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
		} catch (Exception e) {
		}

		return result;
	}

	/**
	 * Shows the reminder only when the app is in the background, the last stored login is 3 to 4
	 * days old, and the hour is 15 or 16. getHourOfDayMillis drops the minutes, so 16:59 still
	 * passes. With no stored login time the difference is measured from 0, which is far beyond the
	 * 4-day cap, so nothing is shown.
	 */
	public void maybeNotifyUpdate(Context context, LXVersion version) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				"com.valleren.lx.SP_LOGOUT_TIME_DB", Context.MODE_PRIVATE);
		long lastLoginTime = sharedPreferences.getLong(
				"KEY_LAST_LOGIN_TIME", 0);
		long sharedDiff = System.currentTimeMillis() - lastLoginTime;
		if (!BitmapUtils.isCurrentAppInFront()) { // 不在前台
			if (sharedDiff >= minIdleTime && sharedDiff <= maxIdleTime) { 
				if (getHourOfDayMillis() >= 15 * 60 * 60 * 1000L
						&& getHourOfDayMillis() <= 16 * 60 * 60 * 1000L) {	
					showUpdateNotification(version);
				}
			}
		}

	}

	/**
	 * Runs downloadApk off the main thread in doInBackground, then finishDownload runs with the
	 * resulting file in onPostExecute.
	 */
	class UpdateTask extends AsyncTask {

		private LXVersion version;

		public UpdateTask(LXVersion version) {
			this.version = version;
		}

		/**
		 * downloadApk catches its own exceptions and posts its own error codes, so this -105
		 * branch runs only for an exception that escapes it.
		 */
		protected File downloadInBackground(String... param) {
			File file = null;
			try {
				file = downloadApk(version);
			} catch (Exception e) {
				handler.obtainMessage(-105, version).sendToTarget();
				e.printStackTrace();
			}
			return file;
		}

		/**
		 * Removes the progress notification (id 200) and installs only when a file came back. A
		 * null result means either an error code was already queued or the read loop ended because
		 * downloading was disabled.
		 */
		protected void finishDownload(File file) {
			if (notificationManager != null) {
				notificationManager.cancel(200);
			}
			if (file != null) {
				installApk(file, version);
			}
			super.onPostExecute(file);
		}

		@Override
		protected Object doInBackground(Object[] params) {
			return downloadInBackground(((String[]) params));
		}

		@Override
		protected void onPostExecute(Object o) {
			finishDownload(((File) o));
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

	}

	/**
	 * Gets the notification manager lazily, then starts at most one download at a time;
	 * isDownloading stays true until the handler processes its next message.
	 */
	public void startDownload(LXVersion version) {
		if (notificationManager == null) {
			notificationManager = (NotificationManager) BaseApplication
					.getInstance().getSystemService(
							Context.NOTIFICATION_SERVICE);
		}
		if (!isDownloading) {
			UpdateManager.getInstance().new UpdateTask(version)
					.execute(new String[] { version.getUpdateUrl() });
			isDownloading = true;
		}
	}

	/**
	 * Built with the no-argument Handler constructor, so it is bound to the looper of the thread
	 * that first creates the singleton. The download, patch and HTTP callbacks post here, which
	 * keeps toasts, activity starts and notifications on that thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Every message clears the flag first, including codes with no case such as 1006, so
			// any outcome of a download, success or failure, allows the next startDownload.
			isDownloading = false;
			// arg2 carries the showNotification flag, which only the 2001 message sets; the other
			// messages leave it 0.
			boolean newWorkResutl = msg.arg2 == 0 ? false : true;
			switch (msg.what) {

			case -105: { // 下载新版失败
				if (notificationManager != null) {
					notificationManager.cancel(200);
				}
				Toast.makeText(BaseApplication.getInstance(), "下载新版本失败", 0)
						.show();
				deleteApkFile(msg.obj);
				break;
			}
			case -106: { // 获取服务器更新信息失败
				if (notificationManager != null) {
					notificationManager.cancel(200);
				}
				Toast.makeText(BaseApplication.getInstance(), "获取服务器更新信息失败",
						0).show();
				deleteApkFile(msg.obj);
				break;
			}
			case -101: { // 没有sd卡
				Toast.makeText(BaseApplication.getInstance(), "没有SD卡，无法安装！", 1)
						.show();
				break;
			}
			case -102: { // 剩余空间不足
				Toast.makeText(BaseApplication.getInstance(), "剩余空间不足，请整理SD卡！",
						1).show();
				break;
			}
			case 2001: {

				LXVersion version = (LXVersion) msg.obj;
				// When the check asked for a notification, the reminder goes through
				// maybeNotifyUpdate's idle and hour rules. Otherwise the update screen opens if
				// the app is in front, and if not, a notification is posted at once.
				if (newWorkResutl) {
					maybeNotifyUpdate(BaseApplication.getInstance(), version);
				} else {
					LogToast.logDebug("update","LXUtil.isCurrentAppInFront =" + BitmapUtils.isCurrentAppInFront());
					if (BitmapUtils.isCurrentAppInFront()) {
						Intent intent = new Intent();
						intent.setClass(BaseApplication.getInstance(),UpdateAct.class);
						intent.putExtra("obj", version);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						BaseApplication.getInstance().startActivity(intent);
					} else {
						showUpdateNotification(version);
					}

				}
				break;
			}
			case 2002: {
				// arg1 is the noNotice flag, so the "already latest" toast appears only when it is
				// 0, while the clear-update broadcast is sent either way.
				if (msg.arg1 <= 0) {
					LogToast.showToast(BaseApplication.getInstance(),
							"当前已经是最新版本");
				}
				BaseApplication.getInstance().sendBroadcast(new Intent("com.valleren.action.clear.update.client.office"));
				break;
			}

			case 2003: {
				// Same noNotice rule: the network-error toast appears only when arg1 is 0.
				if (msg.arg1 <= 0) {
					Toast.makeText(BaseApplication.getInstance(), "网络异常,请稍候重试",
							0).show();
				}
				break;
			}
			case 1005: {
				Log.i("update", "Combine and Save OK!");
				// arg1 is the new version id and obj the old APK path, both set by the patch
				// thread. The patch and the old APK are deleted before the rebuilt lx_<id>.apk is
				// opened in the installer, and a toast reports failure if that file is missing.
				int latestVersionId = msg.arg1;
				String oldFileName = (String) msg.obj;

				File nFileAbsolutePath = new File(downloadDir, "lx_"
						+ latestVersionId + ".apk");
				File patchFilePath = new File(downloadDir, "group.patch");
				if (patchFilePath.exists()) {
					patchFilePath.delete();
				}
				if (!oldFileName.equals("")) {
					File oldFile = new File(oldFileName);
					if (oldFile.exists()) {
						oldFile.delete();
					}
				}

				if (nFileAbsolutePath.exists()) {
					Log.i("update", " newApk.exists() ");
					Intent intent2 = new Intent();
					intent2.setAction(Intent.ACTION_VIEW);
					intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent2.setDataAndType(Uri.fromFile(nFileAbsolutePath),
							"application/vnd.android.package-archive");
					BaseApplication.getInstance().startActivity(intent2);
				} else {
					Toast.makeText(BaseApplication.getInstance(),
							"增量升级失败", 0).show();
				}
			}
				break;
			// Posted when the downloaded file name is unusable or the patch merge throws; the file
			// for the version is deleted.
			case -109: {
				if (notificationManager != null) {
					notificationManager.cancel(200);
				}
				Toast.makeText(BaseApplication.getInstance(), "解析新版本失败！", 0)
						.show();
				deleteApkFile(msg.obj);
				break;
			}
			// Posted when the old APK needed for the patch is missing; this case deletes nothing.
			case -110: {
				if (notificationManager != null) {
					notificationManager.cancel(200);
				}
				Toast.makeText(BaseApplication.getInstance(),
						"增量升级失败, 老版本已被删除！", 0).show();
				break;
			}
			}
			super.handleMessage(msg);
		};
	};

	/**
	 * Chooses by file extension: an .apk opens the system installer directly and posts 1006, which
	 * only clears isDownloading; a .patch is merged with the stored old APK; anything else posts
	 * -109.
	 */
	protected void installApk(File file, final LXVersion version) {

		try {

			Log.i("update", "installApk file name : " + file.getName());
			Log.i("update",
					"ilxVersion getUpdateUrl name : " + version.getUpdateUrl());

			if (file == null || StringUtil.isEmpty(file.toString())
					|| file.toString().indexOf(".") < 0) {
				handler.obtainMessage(-109, version).sendToTarget();
				return;
			}

			if (file.toString().endsWith(".apk")) {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(file),
						"application/vnd.android.package-archive");
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				BaseApplication.getInstance().startActivity(intent);
				handler.sendEmptyMessage(1006);
			} else if (file.toString().endsWith(".patch")) {
				// Version numbers come from the last URL segment, which must look like
				// name_NEW-OLD.ext. For example "lx_12-10.patch" gives "12-10.patch" after "_",
				// "12-10" before ".", so newVersion is 12 and oldVersion is 10. Other shapes throw
				// an index error, which is caught below as -109.
				String[] str = version.getUpdateUrl().split("/");
				String mString_version = str[str.length - 1].split("_")[1];
				String newVersion = mString_version.split("\\.")[0].split("-")[0];// 新版本号
				String oldVersion = mString_version.split("\\.")[0].split("-")[1];// 用于增量升级的老版本号
				final String pName = UpdateManager.downloadDir + File.separator
						+ "group.patch";// 补丁包所在位置
				final String newApkName = UpdateManager.downloadDir + File.separator
						+ "lx_" + newVersion + ".apk";// 重新组合成一个完整的apk包存储地址
				final String oName = UpdateManager.downloadDir + File.separator
						+ "lx_" + oldVersion + ".apk";// 老版本存储地址
				// A patch can only apply to a full APK kept earlier as lx_<old>.apk in the
				// download directory; without it -110 is posted.
				if (new File(oName).exists()) {// 判断老版本是否存在
					Log.i("update", " -------------  PatchClient().applyPatchToOldAp ------------ ");
					// The merge runs on a worker thread; on success, 1005 carries the new id and
					// the old path so the handler cleans up and installs on its own thread.
					new Thread(new Runnable() {

						@Override
						public void run() {
							try {
								new PatchClient().applyPatchToOldApk(oName, newApkName, pName);
								handler.obtainMessage(1005, version.getLatestVersionId(), 0, oName).sendToTarget();
							} catch (Exception e) {
								e.printStackTrace();
								handler.obtainMessage(-109, version).sendToTarget();
							}

						}
					}).start();
				} else {
					handler.sendEmptyMessage(-110);
				}
			} else {
				handler.obtainMessage(-109, version).sendToTarget();
			}

		} catch (Exception e) {
			e.printStackTrace();
			handler.obtainMessage(-109, version).sendToTarget();
		}

	}

	/**
	 * req becomes noNotice and showNotification is false, so a found update opens the screen or
	 * posts a notification directly instead of going through maybeNotifyUpdate.
	 */
	public void checkUpdate(boolean req) {
		requestVersionInfo(req, false);
	}

	public void requestVersionInfo(final boolean noNotice,
			final boolean showNotification) {
		if(!isChecking){
			isChecking = true;
			int versionId = AppInfo.getVersionCode();  
			final String version = AppInfo.getVersionName();
			HttpParams params = new HttpParams();
			params.putInt("nowVersionId", versionId);
			params.putString("nowVersionName", version);
			// Creates the download directory ahead of any later download.
			File file = new File(downloadDir);
			if (!file.exists()) {
				file.mkdirs();
			}
			params.putInt("isExpiry", 1);
			params.putInt("appkey", 1);
			HttpRequest.postAsync(ServerConfig.checkUpdateUrl, (RequestParams) params,
					new HttpCallback() {

						@Override
						public void onFailure(Object paramObject,
								HTTPException e) {
							int noNoticeFlag = (noNotice ? 1 : 0);
							handler.obtainMessage(2003,
									noNoticeFlag, 0, null).sendToTarget();
							isChecking=false;
						}

						@Override
						public void onSuccess(Object paramObject,
								String responseBody) {
							int noNoticeFlag = (noNotice ? 1 : 0);
							int showNotificationFlag = (showNotification ? 1
									: 0);

							try {
								JSONObject aJson = new JSONObject(responseBody);
								aJson.optLong("code");
								boolean aOK = aJson.optBoolean("ok");
								aJson.optString("msg");
								JSONObject aData = aJson.optJSONObject("data");

								// ok true builds an LXVersion from data and posts 2001; ok false
								// posts 2002 ("already latest"); a parse error posts 2003, the
								// same code as a network failure.
								if (aOK) {
									LXVersion version = new LXVersion(aData);
									handler.obtainMessage(2001,
											noNoticeFlag, showNotificationFlag,
											version).sendToTarget();
								}else{
									handler.obtainMessage(2002, noNoticeFlag, 0, null).sendToTarget();
								}
							} catch (Exception e) {
								handler.obtainMessage(2003,
										noNoticeFlag, 0, null).sendToTarget();
							}
							
							// Cleared after the result message is queued, as in onFailure, so a
							// new check can start.
							isChecking=false;
						}
					});
		}
	}

	/**
	 * Returns the written file, or null after posting -101 (no SD card), -102 (less free space
	 * than the version requires) or -106 (no content length or an I/O error).
	 */
	public File downloadApk(LXVersion version) {
		String path = version.getUpdateUrl();

		Log.i("update", " getFileFromServer path " + path);

		File file = null;
		RandomAccessFile raf = null;
		HttpURLConnection conn = null;
		InputStream inputStream = null;
		BufferedInputStream bis = null;
		try {
			if (!AndroidSysUtil.isSdCardMounted()) {
				handler.sendEmptyMessage(-101);
				return null;
			}

			if (!AndroidSysUtil.hasFreeSpace(version
					.getMinSpaceRequiredToInstall())) {
				handler.sendEmptyMessage(-102);
				return null;
			}

			// The same naming rule is used by deleteApkFile and installApk, so all three agree on
			// the file.
			if (version.getIsCompleteUpdate() == 1) { // 全量
				file = new File(downloadDir, "lx_"
						+ version.getLatestVersionId() + ".apk");
			} else { // 增量
				file = new File(downloadDir, "group.patch");
			}
			file.getParentFile().mkdirs();
			if (!file.exists()) {
				file.createNewFile();
			}

			raf = new RandomAccessFile(file, "rw");
			// Truncates any leftover content, so each download starts again from byte 0; there is
			// no resume.
			raf.setLength(0);
			URL url = new URL(path);
			raf.seek(0);
			conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(5000);
			conn.connect();
			if (conn != null) {
				// getContentLength returns -1 when the server sends no length; then nothing is
				// read and -106 is posted.
				maxSize = conn.getContentLength();
			}

			if (maxSize > -1) {
				showProgressNotification();
				inputStream = conn.getInputStream();
				bis = new BufferedInputStream(inputStream);
				byte[] buffer = new byte[1024];
				int len = 0;

				// The flag is checked before each 1024-byte chunk; when it is false the loop ends
				// and the method returns null without posting any message.
				while (isDownloadEnabled) {
					len = bis.read(buffer);
					if (len == -1) {
						break;
					}
					raf.write(buffer, 0, len);
					// showProgressNotification reset currentSize to 0 just above, so it counts
					// only this download's bytes.
					currentSize = currentSize + len;
					updateProgress();
				}
				if (isDownloadEnabled) {
					return file;
				}
			} else {
				handler.obtainMessage(-106, version).sendToTarget();
			}
		} catch (Exception e) {
			e.printStackTrace();
			handler.obtainMessage(-106, version).sendToTarget();
		} finally {
			try {
				if (raf != null) {
					raf.close();
				}
				if (bis != null) {
					bis.close();
				}
				if (inputStream != null) {
					inputStream.close();
				}
				if (conn != null) {
					conn.disconnect();
				}
				if (raf != null) {
					raf.close();
				}
			} catch (Exception e) {
			}
		}

		return null;
	}

	/**
	 * Posts the non-dismissable progress notification (id 200) with a custom layout, and relies on
	 * notificationManager having been set by startDownload. Models whose name contains "MI" get a
	 * separate layout. It also resets currentSize, which downloadApk depends on.
	 */
	public void showProgressNotification() {
		try {
			notification = new Notification();
			String model = Build.MODEL;
			if (model.contains("MI")) {
				remoteViews = new RemoteViews(BaseApplication.getInstance()
						.getPackageName(),
						R.layout.login_update_notify_for_mi3);
			} else {
				remoteViews = new RemoteViews(BaseApplication.getInstance()
						.getPackageName(), R.layout.login_update_notify);
			}
			remoteViews.setImageViewResource(R.id.imageView_update,
					R.drawable.ic_launcher);
			remoteViews.setTextViewText(R.id.textView_update_appname,
					BaseApplication.getInstance().getString(R.string.app_name));
			currentSize = 0;
			remoteViews.setProgressBar(R.id.progressBar_update, maxSize,
					currentSize, false);
			remoteViews.setTextViewText(R.id.textView_update_percent,
					(int) (roundTo2Decimals(progress) * 100) + "%");
			notification.icon = R.drawable.ic_launcher;
			notification.flags = Notification.FLAG_NO_CLEAR;
			notification.contentView = remoteViews;
			Intent notificationIntent = new Intent();
			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			notificationIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
			// The tap intent gets MainActivity as its target only when the account id is positive;
			// otherwise it has no target class.
			if (BaseApplication.getInstance().getAccountId() > 0) {
				notificationIntent.setClass(BaseApplication.getInstance(),
						MainActivity.class);
			}
			PendingIntent contentIntent = PendingIntent.getActivity(
					BaseApplication.getInstance(), 0, notificationIntent,
					PendingIntent.FLAG_UPDATE_CURRENT);
			notification.contentIntent = contentIntent;
			notificationManager.notify(200, notification);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Throttled by tickCount, and currentSize is clamped so the bar never passes 100%. Example:
	 * 51,200 of 204,800 bytes gives 0.25, shown as 25%. It needs the notification built by
	 * showProgressNotification first.
	 */
	public void updateProgress() {
		if (tickCount == 200) {
			tickCount = 0;
			if (currentSize >= maxSize) {
				currentSize = maxSize;
			}
			progress = currentSize * 1.0 / (maxSize * 1.0);
			notification.contentView.setTextViewText(R.id.textView_update_percent,
					(int) (roundTo2Decimals(progress) * 100) + "%");
			notification.contentView.setProgressBar(
					R.id.progressBar_update, maxSize, currentSize, false);
			Log.v("test", "currentSize=" + currentSize + ";maxSize=" + maxSize
					+ ";percent=" + progress);
			notificationManager.notify(200, notification);
		} else {
			tickCount++;
		}
	}

	/**
	 * Posts a tappable notification (id 102, separate from progress id 200) that opens
	 * MainActivity with the version and type 102 extras. The built notification passes through
	 * MessageSettings.applyNotification before it is posted. Exceptions are printed and nothing is
	 * posted.
	 */
	public void showUpdateNotification(LXVersion version) {
		try {
			if (notificationManager == null) {
				notificationManager = (NotificationManager) BaseApplication
						.getInstance().getSystemService(
								Context.NOTIFICATION_SERVICE);
			}
			Context context = BaseApplication.getInstance();
			String tickerText = context.getString(R.string.app_name);
			String contentText = context
					.getString(R.string.notifi_updateclient_receive);
			context.getString(R.string.notifi_updateclient_receive);
			Intent intent = new Intent();
			intent.setClass(BaseApplication.getInstance(), MainActivity.class);
			intent.putExtra("version", version);
			intent.putExtra("type", 102);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			PendingIntent pending = PendingIntent.getActivity(context, 0,
					intent, PendingIntent.FLAG_UPDATE_CURRENT);
			Notification.Builder builder = new Notification.Builder(context);
			builder.setSmallIcon(R.drawable.ic_launcher);
			builder.setContentTitle(tickerText);
			builder.setContentText(contentText);
			builder.setContentIntent(pending);
			builder.setWhen(System.currentTimeMillis());
			Notification notification = builder.build();
			notification = MessageSettings.applyNotification(context, 0L,
					notification, 1);
			notificationManager.notify(102, notification);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Only the hour is used, so 15:40 returns 15 × 3,600,000 = 54,000,000 ms; minutes and seconds
	 * are dropped.
	 */
	public long getHourOfDayMillis() {
		Time now = new Time();
		now.setToNow();
		return now.hour * 60 * 60 * 1000L;
	}

}
