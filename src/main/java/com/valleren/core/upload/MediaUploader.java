package com.valleren.core.upload;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.valleren.core.http.HttpRequest;
import com.valleren.core.log.LogToast;
import com.valleren.core.media.upload.UploadTaskManager;
import com.valleren.core.model.MediaResource;
import com.valleren.util.ImageUrls;
import com.valleren.util.JsonUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * Uploads local files one after another on a worker thread and reports the server paths on the
 * main thread. A failed file stops the upload and reports the failure once.
 */
public class MediaUploader {
	private static final String TAG = MediaUploader.class.getSimpleName();
	/** File type of images; other types go to the second upload address. */
	private static final int FILE_TYPE_IMAGE = 2;
	/** File type of videos, whose cover image is uploaded too. */
	private static final int FILE_TYPE_VIDEO = 5;

	private static UploadBatch currentBatch;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private MediaCallback callback;
	private UrlListener urlListener;

	/** Results of uploadMediaResources. */
	public interface MediaCallback {
		void onItemUploaded(ArrayList<MediaResource> items);

		void onFailed();

		void onComplete();
	}

	/**
	 * Results of upload and uploadFilesTo. Callers name the success and failure calls in two ways;
	 * both are called.
	 */
	public static abstract class UrlListener {
		public void onItemUploaded(ArrayList<String> urls) {
		}

		public void onSuccess(ArrayList<String> urls) {
		}

		public void onFailed() {
		}

		public void onFailure() {
		}

		public void onComplete() {
		}
	}

	/** Photos chosen on one screen and uploaded by the album screen that opens next. */
	public static class UploadBatch {
		public int type;
		public ArrayList<String> paths;
		public boolean autoClear;

		public UploadBatch(int type, ArrayList<String> paths, boolean autoClear) {
			this.type = type;
			this.paths = paths;
			this.autoClear = autoClear;
		}
	}

	public static synchronized void startBatch(int type, ArrayList<String> paths, boolean autoClear) {
		currentBatch = new UploadBatch(type, new ArrayList<String>(paths), autoClear);
	}

	public static synchronized UploadBatch getCurrentBatch() {
		return currentBatch;
	}

	public static synchronized void clearBatch() {
		currentBatch = null;
	}

	public void setCallback(MediaCallback callback) {
		this.callback = callback;
	}

	public void setListener(UrlListener listener) {
		this.urlListener = listener;
	}

	public void setUrlListener(UrlListener listener) {
		this.urlListener = listener;
	}

	/**
	 * Uploads the local files of the resources: images to imageUrl, the others to fileUrl. Resources
	 * already on the server are passed through unchanged.
	 */
	public void uploadMediaResources(final String imageUrl, final String fileUrl, final ArrayList<MediaResource> resources) {
		UploadTaskManager.getInstance().onTaskStarted();
		new Thread("MediaUploader") {
			@Override
			public void run() {
				final ArrayList<MediaResource> uploaded = new ArrayList<MediaResource>();
				boolean success = true;
				if (resources != null) {
					for (MediaResource resource : resources) {
						String url = resource.getFileType() == FILE_TYPE_IMAGE ? imageUrl : fileUrl;
						String path = resource.getFilePath();
						if (isLocal(path)) {
							String serverPath = uploadFile(url, path);
							if (serverPath == null) {
								success = false;
								break;
							}
							resource.setFilePath(serverPath);
						}
						String cover = resource.getFileImagePath();
						if (resource.getFileType() == FILE_TYPE_VIDEO && isLocal(cover)) {
							String serverCover = uploadFile(imageUrl, cover);
							if (serverCover == null) {
								success = false;
								break;
							}
							resource.setFileImagePath(serverCover);
						}
						uploaded.add(resource);
					}
				}
				final boolean ok = success;
				UploadTaskManager.getInstance().onTaskFinished();
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (callback == null) {
							return;
						}
						if (ok) {
							callback.onItemUploaded(uploaded);
						} else {
							callback.onFailed();
						}
						callback.onComplete();
					}
				});
			}
		}.start();
	}

	/** Uploads the files to url and reports the server paths in the same order. */
	public void upload(final String url, final ArrayList<String> paths, boolean original) {
		UploadTaskManager.getInstance().onTaskStarted();
		new Thread("MediaUploader") {
			@Override
			public void run() {
				final ArrayList<String> urls = new ArrayList<String>();
				boolean success = true;
				if (paths != null) {
					for (String path : paths) {
						String serverPath = isLocal(path) ? uploadFile(url, path) : path;
						if (serverPath == null) {
							success = false;
							break;
						}
						urls.add(serverPath);
					}
				}
				final boolean ok = success;
				UploadTaskManager.getInstance().onTaskFinished();
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (urlListener == null) {
							return;
						}
						if (ok) {
							urlListener.onItemUploaded(urls);
							urlListener.onSuccess(urls);
						} else {
							urlListener.onFailed();
							urlListener.onFailure();
						}
						urlListener.onComplete();
					}
				});
			}
		}.start();
	}

	public void uploadFilesTo(String url, ArrayList<String> paths, boolean original) {
		upload(url, paths, original);
	}

	private static boolean isLocal(String path) {
		if (TextUtils.isEmpty(path)) {
			return false;
		}
		return ImageUrls.isLocalFile(path) || new File(path.replace("file://", "")).exists();
	}

	/** The server path of the uploaded file, or null when the upload failed. */
	private static String uploadFile(String url, String path) {
		try {
			String response = HttpRequest.uploadSync(url, path.replace("file://", ""), null);
			String filePath = JsonUtils.getJsonValueFromString(response, "filePath", String.class);
			if (TextUtils.isEmpty(filePath)) {
				LogToast.logError(TAG, "upload failed: " + response);
				return null;
			}
			return filePath.replace("/opt", "").trim();
		} catch (Exception e) {
			LogToast.logError(TAG, "upload failed: " + e);
			return null;
		}
	}
}
