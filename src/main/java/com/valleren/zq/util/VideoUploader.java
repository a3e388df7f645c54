/*
 * Uploads videos, each with a thumbnail. uploadVideo handles one file synchronously on the
 * caller's thread, while uploadVideos queues one thread per file on the shared TaskQueue. For each
 * video the file is uploaded, and a square thumbnail is cut from a frame, written next to the
 * video under a .jpg name and uploaded as a second file. Both server paths, the size and the
 * rounded duration are stored on a MediaResource. Responses are reduced to paths through the
 * public filePath and videoThumbPath fields, which every call writes, and batch results reach the
 * VideoUploadListener through Handler posts.
 */
package com.valleren.zq.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.valleren.core.controller.ProgressManager;
import com.valleren.core.http.HttpRequest;
import com.valleren.core.log.LogToast;
import com.valleren.core.model.MediaResource;
import com.valleren.core.widget.session.BaseApplication;
import com.valleren.util.DensityUtil;
import com.valleren.util.JsonUtils;
import com.valleren.util.StorageUtils;
import com.valleren.util.StringUtil;
import com.valleren.zq.api.GroupApi;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONObject;

public class VideoUploader {

    public static final String TAG = VideoUploader.class.getSimpleName();
    public static final String VIDEO_DYNAMIC_DIR = StorageUtils.getAppDir() + "/video/dynamic/";
    /**
     * Thumbnail path from the latest thumbnail upload. It keeps its old value when uploadVideo
     * gets a response without ok, while uploadVideos resets it to empty before each thumbnail
     * upload.
     */
    public String videoThumbPath = "";
    /**
     * Latest video upload response, reduced in place to a server path; uploadVideo and every batch
     * thread write this same field.
     */
    public String filePath = "";

    private int totalCount = -1;
    private int doneCount = 0;
    private int failedCount = 0;
    private ArrayList<MediaResource> uploadedItems;
    private Context context;

    private VideoUploadListener listener;
    /**
     * Bound to the constructing thread's Looper; the notify methods post their listener calls
     * there.
     */
    private Handler             handler = new Handler();

    public VideoUploader(Context context) {
        uploadedItems = new ArrayList<MediaResource>();
        this.context = context;
    }

    /**
     * Takes a mini-kind frame and crops it, centred, to a square whose side is size passed through
     * DensityUtil.dipToPx. When no frame can be read, the result is null.
     */
    public static Bitmap getVideoThumbnail(Context context, String videoPath, int size) {
        Bitmap src = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Images.Thumbnails.MINI_KIND);
        return ThumbnailUtils.extractThumbnail(src, DensityUtil.dipToPx(context, size),
                DensityUtil.dipToPx(context, size));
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

    /**
     * Writes bmp as PNG; the quality of 100 has no effect because PNG is lossless. IOExceptions
     * from file creation or the stream are printed, not thrown.
     */
    public static void saveBitmap(String path, Bitmap bmp) {
        // 确认有效字符串 和 bitmap 来保证保存不会出错
        if (!StringUtil.isEmpty(path) && bmp != null) {
            try {
                File file = new File(path);
                // 如果父路径不存在需要mkdirs 不然会抛出异常
                if (!file.getParentFile().exists()) {
                    file.getParentFile().mkdirs();
                }
                // For an existing file createNewFile returns false, and the stream below then
                // overwrites that file.
                file.createNewFile();
                FileOutputStream fos = null;
                try {
                    fos = new FileOutputStream(file);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.flush();
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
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

    /**
     * Blocks the calling thread through both uploads. Exceptions are printed and the item is
     * returned in any case, holding whatever fields were set before the failure.
     */
    public MediaResource uploadVideo(String url) {
        final long accountId = BaseApplication.getInstance().getAccountId();
        final String uploadPath = buildUploadPath(5);
        final MediaResource item;

        item = new MediaResource();
        item.setFileType(5);

        ProgressManager.getInstance().setKeyForId(accountId, uploadPath);

        try {
            File file = new File(url);

            LogToast.logDebug("IM上传", "文件长度 -- " + file.length() + " 字节" + "    路径 -- "
                    + url);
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
            // Stores the raw response first; it is replaced below only when the reduced value
            // turns out to be a non-numeric path.
            item.setFilePath(filePath);

            File vFile = new File(url);
            Bitmap bmap = getVideoThumbnail(context, url, 150);
            // Swaps the extension, so /sdcard/v/clip.mp4 gives /sdcard/v/clip.jpg; a path without
            // a dot makes substring throw, which ends the try.
            String vname = url.substring(0, url.lastIndexOf(".")) + ".jpg";

            saveBitmap(vname, bmap);

            File fileThumb = new File(vname);

            LogToast.logDebug("IM上传", "视频缩略图" + "   路径 -- " + vname);

            // The thumbnail response is read as JSON, and data.filePath is taken as the thumbnail
            // path only when ok is true.
            String responseBody = HttpRequest.uploadSync(buildUploadPath(1), vname, null);

            JSONObject json = new JSONObject(responseBody);
            boolean ok = json.optBoolean("ok");
            String msg = json.optString("msg");
            JSONObject data = null;
            if (ok) {
                data = json.optJSONObject("data");
                videoThumbPath = JsonUtils.getTypedJsonValue(data, "filePath", String.class);
            }
            item.setFileImagePath(videoThumbPath);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        if (filePath == null) {
            filePath = "";
        }
        filePath = JsonUtils.getJsonValueFromString(filePath, "filePath", String.class);
        if (filePath == null) {
            filePath = "";
        }
        filePath = filePath.trim();
        LogToast.logDebug(TAG, "IMHandler sendImToNet im upload file uploadPath = " + filePath);

        if (videoThumbPath == null) {
            videoThumbPath = "";
        }
        // The thumbnail path, already taken from JSON above, goes through the same filePath
        // extraction as the video response before it is trimmed.
        videoThumbPath = JsonUtils.getJsonValueFromString(videoThumbPath, "filePath", String.class);
        if (videoThumbPath == null) {
            videoThumbPath = "";
        }
        videoThumbPath = videoThumbPath.trim();
        LogToast.logDebug(TAG, "视频的缩略图 videoThumbUploadPath = " + videoThumbPath);

        // A numeric video result is only logged when zero or below, and the item keeps the raw
        // response. Non-numeric text has every /opt removed and replaces the item path.
        if (!StringUtil.isEmpty(filePath)) {
            try {
                long result = Long.parseLong(filePath);
                if (result <= 0) {
                    LogToast.logError(TAG,
                            "IMHandler sendImToNet im upload file failed with ERROR CODE "
                                    + result);
                }
            } catch (Exception e) {
                filePath = filePath.replace("/opt", "").trim();
                item.setFilePath(filePath);

            }
        }

        return item;
    }

    public void setListener(VideoUploadListener listener) {
        this.listener = listener;
    }

    /**
     * Resets the counters and the collected list, reads each duration on the calling thread, then
     * queues one upload thread per video and starts the queue once.
     */
    public void uploadVideos(ArrayList<String> videos) {
        totalCount = videos.size();
        doneCount = 0;
        failedCount = 0;
        uploadedItems.clear();

        final long accountId = BaseApplication.getInstance().getAccountId();
        for (int i = 0; i < videos.size(); i++) {
            final String url = videos.get(i).replace("file://", "");
            final String uploadPath = buildUploadPath(4);

            final MediaResource item;

            item = new MediaResource();
            item.setFileType(4);

            ProgressManager.getInstance().setKeyForId(accountId, uploadPath);

            MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
            // setDataSource runs before the thread exists, so an unreadable path throws out of
            // uploadVideos and skips startIfIdle for tasks already queued.
            mediaMetadataRetriever.setDataSource(url);

            String durationStr = mediaMetadataRetriever
                    .extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // Milliseconds are rounded to seconds with halves going up: 61500 gives 62 and 61499
            // gives 61.
            if (!TextUtils.isEmpty(durationStr)) {
                long longDuration = Long.parseLong(durationStr);
                if (longDuration % 1000 >= 500) {
                    longDuration = longDuration / 1000 + 1;
                } else {
                    longDuration /= 1000;
                }
                item.setFileTime(longDuration);
            }

            Thread uploadThread = new Thread() {

                @Override
                public void run() {
                    boolean isSuccess = true;
                    try {
                        File file = new File(url);

                        LogToast.logDebug("上传", "文件长度 -- " + file.length() + " 字节" + "    路径 -- "
                                + url);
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

                        Bitmap bmap = getVideoThumbnail(context, url, 150);
                        String vname = url.substring(0, url.lastIndexOf(".")) + ".jpg";

                        saveBitmap(vname, bmap);

                        LogToast.logDebug("上传", "视频缩略图" + "   路径 -- " + vname);

                        // Cleared before each thumbnail upload, so a response without ok leaves an
                        // empty image path rather than the value left by an earlier item.
                        videoThumbPath = "";
                        String responseBody = HttpRequest.uploadSync(buildUploadPath(1), vname, null);

                        JSONObject json = new JSONObject(responseBody);
                        boolean ok = json.optBoolean("ok");
                        String msg = json.optString("msg");
                        JSONObject data = null;
                        if (ok) {
                            data = json.optJSONObject("data");
                            videoThumbPath = JsonUtils.getTypedJsonValue(data, "filePath", String.class);
                        }
                        item.setFileImagePath(videoThumbPath);
                    } catch (Exception e) {
                        // Any exception, including one from the thumbnail steps, fails the whole
                        // item even when the video itself was uploaded.
                        isSuccess = false;
                        e.printStackTrace();
                    } catch (OutOfMemoryError e) {
                        isSuccess = false;
                        e.printStackTrace();
                    }
                    if (filePath == null) {
                        filePath = "";
                    }
                    filePath = JsonUtils.getJsonValueFromString(filePath, "filePath", String.class);
                    if (filePath == null) {
                        filePath = "";
                    }
                    filePath = filePath.trim();
                    LogToast.logDebug(TAG, "IMHandler sendImToNet im upload file uploadPath = "
                            + filePath);
                    // The reduced path is stored before the numeric check, so a numeric status
                    // code also ends up as the item's path.
                    item.setFilePath(filePath);

                    if (videoThumbPath == null) {
                        videoThumbPath = "";
                    }
                    // Only trimmed here, because the value was already taken from data.filePath.
                    videoThumbPath = videoThumbPath.trim();
                    LogToast.logDebug(TAG, "视频的缩略图 videoThumbUploadPath = " + videoThumbPath);

                    // An empty path fails the item, then parseLong throws on it, and the item is
                    // still added with an empty path.
                    if (StringUtil.isEmpty(filePath)) {
                        isSuccess = false;
                    }
                    // Zero or a negative code is logged, added and fails the item, while a
                    // positive number adds nothing and keeps isSuccess. Non-numeric text loses
                    // every /opt and the item is added.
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
                    // otherwise finishCurrent() chooses between posting onUploadSuccess with the
                    // collected list and onItemUploaded.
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
        TaskQueue.getInstance().startIfIdle();
    }

    /**
     * Callbacks arrive through the Handler on the thread that built the uploader.
     */
    public interface VideoUploadListener {

        public void onUploadFailed();

        public void onUploadSuccess(ArrayList<MediaResource> videos);

        public void onItemUploaded();
    }

}
