/*
 * Uploads a batch of local image files through the shared TaskQueue, one thread per file, and
 * reports the outcome through an ImageUploadListener. uploadImages resets the batch state and
 * queues every file. Each queued thread uploads its file synchronously, then records size, server
 * path and rounded duration on a MediaResource. Each thread ends by clearing the queue on failure,
 * or by calling finishCurrent to choose between the batch-success and per-item callbacks.
 * Callbacks are posted to the Handler, so they run on the thread that created the uploader.
 */
package com.valleren.zq.util;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.text.TextUtils;

import com.valleren.core.controller.ProgressManager;
import com.valleren.core.http.HttpRequest;
import com.valleren.core.log.LogToast;
import com.valleren.core.model.MediaResource;
import com.valleren.core.widget.session.BaseApplication;
import com.valleren.util.JsonUtils;
import com.valleren.util.StringUtil;
import com.valleren.zq.api.GroupApi;

import java.io.File;
import java.util.ArrayList;

public class MediaUploader {

    public static final String TAG = MediaUploader.class.getSimpleName();
    /**
     * Holds the latest upload response while it is reduced to a server path; every upload thread
     * of the batch writes this same field.
     */
    public String filePath = "";
    private int totalCount = -1;
    private int doneCount = 0;
    private int failedCount = 0;
    /**
     * Items collected across the batch; this same list object is handed to onUploadSuccess, and
     * the next uploadImages call clears it.
     */
    private ArrayList<MediaResource> uploadedItems;
    private Context context;

    private ImageUploadListener listener;
    /**
     * Created without a Looper, so it belongs to the thread that constructs the uploader, which
     * must have one; all listener callbacks run there.
     */
    private Handler             handler = new Handler();

    public MediaUploader(Context context) {
        uploadedItems = new ArrayList<MediaResource>();
        this.context = context;
    }

    private String buildUploadPath(int fileType) {
        return GroupApi.getUploadUrl(fileType, 0, 2);
    }

    private void notifyDone() {
        handler.post(new Runnable() {

            @Override
            public void run() {
                if (listener != null) {
                    listener.onItemUploaded();
                }
            }
        });
    }

    private void notifyFailed() {
        handler.post(new Runnable() {

            @Override
            public void run() {
                if (listener != null) {
                    listener.onUploadFailed();
                }
            }
        });
    }

    private void notifySuccess(final ArrayList<MediaResource> uploaded) {
        handler.post(new Runnable() {

            @Override
            public void run() {
                if (listener != null) {
                    listener.onUploadSuccess(uploaded);
                }
            }
        });
    }

    public void setListener(ImageUploadListener listener) {
        this.listener = listener;
    }

    /**
     * Resets the counters and clears uploadedItems before queuing, so a new call drops items from
     * an earlier batch; a null list throws at images.size().
     */
    public void uploadImages(ArrayList<String> images) {
        totalCount = images.size();
        doneCount = 0;
        failedCount = 0;
        uploadedItems.clear();

        final long accountId = BaseApplication.getInstance().getAccountId();
        for (int i = 0; i < images.size(); i++) {
            final String url = images.get(i).replace("file://", "");
            final String uploadPath = buildUploadPath(3);

            final MediaResource item;
            item = new MediaResource();
            item.setFileType(3);

            ProgressManager.getInstance().setKeyForId(accountId, uploadPath);

            Thread uploadThread = new Thread() {

                @Override
                public void run() {
                    boolean isSuccess = true;
                    try {
                        File file = new File(url);

                        LogToast.logDebug("上传", "文件长度 -- " + file.length() + " 字节" + "    路径 -- " + url);
                        item.setFileSize(file.length());

                        filePath = HttpRequest.uploadSync(uploadPath, url, new io.upload.progress.core.UploadProgressListener() {
                            @Override
                            public void onFinish() {
                                super.onFinish();
                                ProgressManager.getInstance().markCompleteById(accountId);
                            }

                            @Override
                            public void onProgress(long currentBytes, long contentLength, float percent, float speed) {
                                ProgressManager.getInstance().setProgressById(accountId, (int)(percent * 100));
                            }
                        });
                        item.setFilePath(filePath);

                        // Duration is read only after the upload, so a metadata failure here fails
                        // the item even though the file already reached the server.
                        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
                        mediaMetadataRetriever.setDataSource(url);
                        String durationStr = mediaMetadataRetriever
                                .extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                        if (!TextUtils.isEmpty(durationStr)) {
                            // The duration arrives as milliseconds in text; for example, 2500
                            // gives 3 seconds and 2499 gives 2.
                            long longDuration = Long.parseLong(durationStr);
                            // 四舍五入为秒
                            long seconds = longDuration % 1000 >= 500 ? longDuration / 1000 + 1 : longDuration / 1000;
                            item.setFileTime(seconds);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        isSuccess = false;
                    } catch (OutOfMemoryError e) {
                        e.printStackTrace();
                        isSuccess = false;
                    }
                    if (filePath == null) {
                        filePath = "";
                    }
                    // The raw response goes through JsonUtils.getJsonValueFromString with key
                    // filePath, and a null before or after that step becomes empty so trim()
                    // cannot throw.
                    filePath = JsonUtils.getJsonValueFromString(filePath, "filePath", String.class);
                    if (filePath == null) {
                        filePath = "";
                    }
                    filePath = filePath.trim();
                    LogToast.logDebug(TAG, "IMHandler sendImToNet im upload file uploadPath = "
                            + filePath);

                    // An empty path fails the item but still reaches the parse below, where
                    // Long.parseLong("") throws and the item is added with an empty path.
                    if (StringUtil.isEmpty(filePath)) {
                        isSuccess = false;
                    }
                    // A numeric result is treated as a status code: zero or below is logged, added
                    // and fails the item, while a positive number adds nothing and keeps
                    // isSuccess. Non-numeric text is taken as a server path with every /opt
                    // removed, for example /opt/up/a.jpg becomes /up/a.jpg, and is added.
                    try {
                        long result = Long.parseLong(filePath);
                        if (result <= 0) {
                            LogToast.logError(TAG,
                                    "IMHandler sendImToNet im upload file failed with ERROR CODE "
                                            + result);
                            uploadedItems.add(item);
                            isSuccess = false;
                        }
                    } catch (Exception e) {
                        filePath = filePath.replace("/opt", "").trim();
                        item.setFilePath(filePath);
                        uploadedItems.add(item);
                    }
                    // On failure TaskQueue.clear() is called and onUploadFailed is posted;
                    // otherwise the result of finishCurrent() chooses between onUploadSuccess with
                    // the collected list and onItemUploaded.
                    if (!isSuccess) {
                        TaskQueue.getInstance().clear();
                        notifyFailed();
                    } else if (TaskQueue.getInstance().finishCurrent()) {
                        notifySuccess(uploadedItems);
                    } else {
                        notifyDone();
                    }
                }
            };
            QueueTask task = new QueueTask();
            task.setThread(uploadThread);
            TaskQueue.getInstance().enqueue(task);
        }
        // The queue is started once after all tasks are enqueued; an empty list enqueues nothing
        // and only calls startIfIdle.
        TaskQueue.getInstance().startIfIdle();
    }

    public interface ImageUploadListener {

        public void onUploadFailed();

        public void onUploadSuccess(ArrayList<MediaResource> images);

        public void onItemUploaded();
    }
}
