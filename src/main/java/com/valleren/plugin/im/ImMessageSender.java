/*
 * Sends one chat message as a SendTask: it stores the message locally, uploads an attached file
 * when needed, posts the message to the server, and writes the server's reply back into the local
 * message and conversation rows. getPayload performs the blocking upload and returns the server
 * path, or an empty string on any failure. sendRequest puts a path on the payload and submits the
 * form through submitMessage. onResult marks the row sent with the server id and time, while its
 * failure branches set status -1 through sendSync. Upload progress is reported to ProgressManager
 * under the local row id assigned in showProgress.
 */
package com.valleren.plugin.im;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.valleren.core.config.ServerConfig;
import com.valleren.core.controller.ProgressManager;
import com.valleren.core.http.HttpCallback;
import com.valleren.core.http.HttpParams;
import com.valleren.core.http.HttpRequest;
import com.valleren.core.log.LogToast;
import com.valleren.core.widget.session.BaseApplication;
import com.valleren.plugin.send.SendManager;
import com.valleren.plugin.send.SendTask;
import com.valleren.plugin.util.ImDbWriter;
import com.valleren.util.BitmapUtils;
import com.valleren.util.ImageUrls;
import com.valleren.util.JsonUtils;
import com.valleren.util.StringUtil;

import java.io.File;

import io.upload.progress.core.UploadProgressListener;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class ImMessageSender extends SendTask<IM> {

    private Context context;

    public ImMessageSender(Context context, IM t) {
        super(t);
        this.context = context;
    }

    /**
     * 同步失败
     */
    private void sendSync() {
        // Marks the local message failed by writing status -1 to the row whose _id is the
        // payload's local id; each failure branch of onResult goes through here.
        ContentValues values = new ContentValues();
        values.put("status", -1);
        context.getContentResolver()
                .update(ImContentUri.buildImUri(context), values, "_id = ?", new String[]{payload.getId() + ""});
    }

    private String buildUploadUrl() {
        String url;

        // Maps fileType to the server's uploadType: 1, 2 and 3 pass through unchanged, 5 becomes
        // 4, and any other value falls back to 1.
        int uploadType = 1;
        if (payload.getFileType() == 1) {
            uploadType = 1;
        } else if (payload.getFileType() == 3) {
            uploadType = 3;
        } else if (payload.getFileType() == 2) {
            uploadType = 2;
        } else if (payload.getFileType() == 5) {
            uploadType = 4;
        }

        // originalFlag is always 1 in this URL, separate from the payload's own original flag,
        // which submitMessage sends as a form field.
        url = SendManager.UPLOAD_URL + "?apiCode=" + BaseApplication.getInstance().getApiCode2() + "&uploadType="
                + uploadType + "&originalFlag=" + 1 + "&uploadModule=1";
        LogToast.logDebug("", "" + url);

        return url;
    }

    @Override
    public String getPayload() {
        BaseApplication.getInstance().getAccountId();
        String jsonStr = "";
        String videoThumbJsonStr = "";

        final long id = payload.getId();
        String url = buildUploadUrl();
        // Uses the local row id as the progress key, so the id assigned when the message was saved
        // must already be on the payload.
        ProgressManager.getInstance().setKeyForId(id, url);

        try {
            File file = new File(payload.getFilePath());
            
            LogToast.logDebug("", file.length() + "" + payload.getFilePath());

            jsonStr = HttpRequest.uploadSync(url, payload.getFilePath(), new UploadProgressListener() {

                @Override
                public void onFinish() {
                    super.onFinish();
                    ProgressManager.getInstance().markCompleteById(id);
                }

                @Override
                public void onProgress(long prob, long total, float progress, float speed) {
                    // Progress arrives as a fraction; 0.37 is stored as 37.
                    ProgressManager.getInstance().setProgressById(id, (int) (progress * 100));
                }
            });

            // fileType 5 also uploads its thumbnail file to the same URL, without progress
            // reporting.
            if (payload.getFileType() == 5) {
                File videoThumbFile = new File(payload.getFileImagePath());
                LogToast.logDebug("", "视频缩略图 文件长度 -- " + videoThumbFile.length() + ""
                        + payload.getFilePath());
                videoThumbJsonStr = HttpRequest.uploadSync(url, payload.getFileImagePath(), null);
            } else {
                videoThumbJsonStr = "";
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }

        // If the upload threw, OutOfMemoryError included, jsonStr stays empty and the path below
        // resolves to an empty string.
        String uploadPath = JsonUtils.getJsonValueFromString(jsonStr == null ? "" : jsonStr, "filePath", String.class);
        uploadPath = uploadPath == null ? "" : uploadPath;
        uploadPath = uploadPath.trim();
        LogToast.logDebug("", "IMHandler sendImToNet im upload file uploadPath = "
                + uploadPath);

        String videoThumbUploadPath = "";
        if (payload.getFileType() == 5) {
            videoThumbUploadPath = JsonUtils.getJsonValueFromString(videoThumbJsonStr == null ? "" : videoThumbJsonStr,
                    "filePath", String.class);
            videoThumbUploadPath = videoThumbUploadPath == null ? "" : videoThumbUploadPath;
            videoThumbUploadPath = videoThumbUploadPath.trim();

            LogToast.logDebug("", "视频的缩略图 videoThumbUploadPath = " + videoThumbUploadPath);
        }

        if (StringUtil.isEmpty(uploadPath)) {

            uploadPath = "";
        } else {
            try {
                // 返回的是数字时表示上传未得到文件路径
                long code = Long.parseLong(uploadPath);
                // Only zero or negative codes are logged, but any purely numeric reply, positive
                // too, yields an empty path.
                if (code <= 0) {
                    LogToast.logError("",
                            "IMHandler sendImToNet im upload file failed with ERROR CODE " + code);
                }
                uploadPath = "";
            } catch (Exception e) {
                // A textual path keeps everything except each "/opt", e.g. "/opt/data/a.jpg"
                // becomes "/data/a.jpg", and is written back onto the payload.
                uploadPath = uploadPath.replace("/opt", "").trim();
                payload.setFilePath(uploadPath);

                // 上传成功后将缩略图的filePath也跟着转换掉。
                if (payload.getFileType() == 5) {
                    videoThumbUploadPath = videoThumbUploadPath.replace("/opt", "").trim();
                    payload.setFileImagePath(videoThumbUploadPath);
                }
            }
        }

        return uploadPath;
    }

    @Override
    public void onResult(String result) {
        // Any exception while reading the reply, for example a reply that is not JSON, marks the
        // row failed.
        try {
            JSONObject jsonObject = new JSONObject(result);
            boolean success = JsonUtils.getTypedJsonValue(jsonObject, "ok", Boolean.class);
            String msg = JsonUtils.getTypedJsonValue(jsonObject, "msg", String.class);
            
            if (success) {
                long imid = JsonUtils.getTypedJsonValue(jsonObject, "chatId", Long.class);
                if (imid > 0) {
                    long createTime = JsonUtils.getTypedJsonValue(jsonObject, "createTime", Long.class);
                    // Messages not yet in the database are saved asynchronously with the server id
                    // and time instead of updating an existing row.
                    if (!payload.isInsertToDb()) {
                        payload.setDate(createTime);
                        payload.setImId(imid);
                        ImDbWriter.getInstance().saveAsync(payload);
                        if (payload.isNeedNotifyChange()) {
                            EventBus.getDefault().post(new Intent("com.valleren.action.send.im.data.set.change"));
                        }
                    } else {
                        // This values object is applied to the conversation row, keyed by group
                        // id, while it holds only status and the optional ext_3; imid, filepath
                        // and date are added after that update, so only the message row receives
                        // them.
                        ContentValues values = new ContentValues();
                        if (!payload.isNeedNotifyChange()) {
                            values.put("ext_3", 0);
                        }

                        payload.setDate(createTime);
                        ChatTimeTracker.recordMessageTime(payload);
                        values.put("status", 1);
                        context.getContentResolver().update(ConversationUris.getConversationUri(context), values,
                                "_id = ?", new String[]{payload.getGroupId() + ""});
                        values.put("imid", imid);

                        // For file messages with a remote path, the server base prefix is swapped
                        // for "/", e.g. base + "files/a.jpg" becomes "/files/a.jpg"; a null path
                        // or one without the prefix is stored as is.
                        if ((payload.getFileType() == 1
                                || payload.getFileType() == 5
                                || payload.getFileType() == 3)
                                && !ImageUrls.isLocalFile(payload.getFilePath())) {
                            String path = payload.getFilePath();
                            values.put("filepath", (path == null || !path
                                    .startsWith(ServerConfig.baseUrlWithSlash)) ? path
                                    : path.replace(ServerConfig.baseUrlWithSlash, "/"));
                        }

                        values.put("date", createTime);
                        context.getContentResolver()
                                .update(ImContentUri.buildImUri(context), values, "_id = ?", new String[]{payload.getId() + ""});
                        ContentValues lastMessageValue = new ContentValues();
                        if (!payload.isNeedNotifyChange()) {
                            lastMessageValue.put("ext_3", 0);
                        }
                        lastMessageValue.put("mtype", 0);
                        // The conversation's preview text and latest time are updated only when
                        // the summary is non-empty.
                        String summary = ImThreadHelper.formatMessageSummary(payload);
                        if (StringUtil.isNotEmpty(summary)) {
                            lastMessageValue.put("msg", summary);
                            lastMessageValue.put("latesttime", createTime);
                            context.getContentResolver().update(ConversationUris.getConversationUri(context),
                                    lastMessageValue, "_id = ?", new String[]{payload.getGroupId() + ""});
                        }
                    }
                } else {
                    LogToast.showToastOnUiThread((Activity) context, "", Toast.LENGTH_SHORT);
                    sendSync();
                }
            } else {
                sendSync();
                LogToast.showToastOnUiThread((Activity) context, msg, Toast.LENGTH_SHORT);
            }
        } catch (Exception e) {
            sendSync();
            e.printStackTrace();
        }
    }

    /**
     * Builds the send form and posts it asynchronously. Returns false without any request when
     * status is -4, and true once the request is handed to HttpRequest.
     */
    protected boolean submitMessage(Context context, IM t, HttpCallback callBack) {
        if (t.getStatus() == -4) {
            return false;
        }

        HttpParams params = new HttpParams();
        params.putInt("spaceId", 5);
        // A positive group id targets a room with receiver 0; group id 0 targets a single account
        // with homeId 0; a negative id sets neither field.
        if (t.getImGroupId() > 0) {
            params.putLong("homeId", t.getImGroupId());
            params.putInt("receiverAccountId", 0);
        } else if (t.getImGroupId() == 0) {
            params.putLong("receiverAccountId", t.getToAccount());
            params.putInt("homeId", 0);
            if (BitmapUtils.checkAccount(t.getToAccount())) {
            }
        }

        params.putInt("roomType", t.getRoomType());

        params.putString("content", t.getMsg());
        params.putInt("fileType", t.getFileType());
        // fileTime is multiplied by 1000 before sending, so 12 goes out as 12000.
        params.putLong("fileTime", t.getFileTime() * 1000L);
        params.putString("filePath", t.getFilePath());

        if (!TextUtils.isEmpty(t.getFileImagePath()) && t.getFileType() == 5) {
            params.putString("fileImagePath", t.getFileImagePath());
        }
        if (t.isUseOriginal()) {
            params.putInt("originalFlag", 1);
        }

        // clientJson is sent only for fileTypes 1 and 2; if it is absent or unreadable, the
        // exception is swallowed and the field is omitted.
        if (t.getFileType() == 2 || t.getFileType() == 1) {
            try {
                params.putString("clientJson", JsonUtils.getTypedJsonValue(t.getExtJson(), "clientJson", JSONObject.class)
                        .toString());
            } catch (Exception e) {
            }

        }

        if (t.isSendExtJson()) {
            try {
                params.putString("extJson", t.getExtJson().toString());
            } catch (Exception e) {
            }

        }

        params.putInt("anonymous", t.getHideNameFlag());
        params.putLong("parentId", t.getQuote());
        if (!TextUtils.isEmpty(t.getNotifyAtIds())) {
            params.putString("at", t.getNotifyAtIds());
        }
        params.putLong("discussid", t.getDiscussId());
        // srcroomid falls back to the group id when no source room is set.
        params.putLong("srcroomid", t.getSrcRoomId() == 0 ? t.getImGroupId() : t.getSrcRoomId());
        params.putLong("srcdiscussid", t.getDiscussId());
        // 话题Id
        if(t.getTopicId() > 0){
            params.putLong("topicId", t.getTopicId());
        }

        HttpRequest.postAsync(ImMessageManager.SEND_IM_URL, params, callBack);
        return true;
    }

    @Override
    public boolean sendRequest(String payload, HttpCallback callBack) {
        LogToast.logDebug("",
                "sendToNet t.isNeedToUpload()=" + this.payload.isNeedToUpload() + ""
                        + this.payload.isSendToNet());
        // When an upload was needed, the string argument replaces the local file path. Submission
        // happens only if the payload is flagged for the network; otherwise false is returned.
        if (this.payload.isNeedToUpload()) {
            this.payload.setFilePath(payload);
        }
        if (this.payload.isSendToNet()) {
            return submitMessage(context, this.payload, callBack);
        }
        return false;
    }

    @Override
    public boolean needsUpload() {
        LogToast.logDebug("", "needUpload ="
                + ImMessageManager.checkUploadStatus(context, payload));
        // An upload is needed when the status check returns a positive value.
        return ImMessageManager.checkUploadStatus(context, payload) > 0;
    }

    @Override
    public void beforeSend() {

    }

    @Override
    public void showProgress() {
        // Saving assigns the local row id that keys progress, sendSync and the updates in
        // onResult; a non-positive result leaves the payload's existing id in place.
        long id = ImMessageManager.saveMessage(context, payload);
        // 图片消息保存后直接通知列表刷新
        if (payload.getFileType() == 1) {
            EventBus.getDefault().post(new Intent(
                    "HallIMListController_INTENT_ACTION_NOTIFY_DATASET_CHANGE_ONLY_NOTIFY"));
        }
        if (id > 0) {
            payload.setId(id);
        }
    }

    @Override
    public void markSending() {

    }

    @Override
    public void prepareData() {

    }

    @Override
    public void onFailure() {
        // Failure is handed off by broadcasting the send action rather than retrying here.
        sendInBackground();
    }

    public void sendInBackground() {
        context.sendBroadcast(new Intent("com.valleren.action.send.im.net"));
    }
}
