/*
 * Sends one IM message as a SendTask. showProgress saves the message locally and keeps the row id
 * that sendSync and onResult later use to find that row. When needsUpload is true, getPayload
 * uploads the attached file synchronously, and the companion image as well for file type 5, while
 * reporting progress to ProgressManager. It returns the server path. sendRequest puts the path
 * into the message and posts it through submitMessage. onResult then either writes the server id,
 * date and path into the message and conversation rows, or marks the message failed.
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
import com.valleren.util.BitmapUtils;
import com.valleren.util.ImageUrls;
import com.valleren.util.JsonUtils;
import com.valleren.util.StringUtil;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import io.upload.progress.core.UploadProgressListener;

public class IMSendHandler extends SendTask<IM> {
    /**
     * Used for the content resolver and for broadcasts. onResult also casts it to Activity for
     * toasts, so on those failure paths it must be an Activity.
     */
    private Context context;

    public IMSendHandler(Context context, IM im) {
        super(im);
        this.context = context;
    }

    /**
     * Sets status -1 on the local message row found by payload id. Every failure path in onResult
     * calls this.
     */
    private void sendSync() {
        ContentValues cv = new ContentValues();
        cv.put("status", -1);
        context.getContentResolver().update(ImContentUri.buildImUri(context), cv,
                "_id = ?", new String[]{"" + payload.getId()});
    }

    /**
     * Types 1, 2 and 3 pass through unchanged, 5 becomes 4, and any other type falls back to 1.
     * For example, fileType 5 gives uploadType=4.
     */
    private String buildUploadUrl(){
        // map the message file type to the upload type of the server
        int fileType = 1;
        if(payload.getFileType()== 1){
            fileType=1;
        }else if(payload.getFileType()== 3){
            fileType=3;
        }else if(payload.getFileType()== 2){
            fileType=2;
        }else if(payload.getFileType()==5){
            fileType=4;
        }
        String url=SendManager.UPLOAD_URL + "?apiCode=" + BaseApplication.getInstance().getApiCode2()
                + "&uploadType="
                + fileType + "&originalFlag=1&uploadModule=1";
        LogToast.logDebug("",""+url);
        return url;
    }

    @Override
    public String getPayload() {
        BaseApplication.getInstance().getAccountId();
        String responseJsonStr = "";
        String videoThumbResponseJsonStr = "";

        String uploadPath = "";
        String videoThumbUploadPath = "";
        long id = payload.getId();
        String url = buildUploadUrl();

        // Registers the upload URL under the message id before uploading, so the progress updates
        // below can be looked up by that id.
        ProgressManager.getInstance().setKeyForId(id, url);
        try {
            LogToast.logDebug("", "" + new File(payload.getFilePath()).length() +""+payload.getFilePath());

            // Blocks until the upload ends. The listener reports progress as a fraction scaled to
            // a percentage (0.37 becomes 37) and marks the id complete in onFinish.
            responseJsonStr = HttpRequest.uploadSync(url, payload.getFilePath(),
                    new UploadProgressListener() {
                        @Override
                        public void onFinish() {
                            super.onFinish();
                            ProgressManager.getInstance().markCompleteById(id);
                        }

                        @Override
                        public void onProgress(long bytesWritten, long totalSize,
                                      float progress, float speed) {
                            ProgressManager.getInstance().setProgressById(id,
                                    (int) (progress * 100));
                        }
                    });
            if (payload.getFileType() == 5) {
                LogToast.logDebug("", "视频缩略图 文件长度 -- " + new File(payload.getFileImagePath()).length() +""+payload.getFilePath());

                // The companion image goes to the same URL, and so the same uploadType, with no
                // progress listener.
                videoThumbResponseJsonStr = HttpRequest.uploadSync(url, payload.getFileImagePath(), null);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e2) {
            e2.printStackTrace();
        }

        // If the upload threw, or returned null, the response is "" at this point, so the parsing
        // below gives an empty path and the method returns "".
        if (responseJsonStr == null) {
            responseJsonStr = "";
        }
        uploadPath = JsonUtils.getJsonValueFromString(responseJsonStr, "filePath", String.class);
        if (uploadPath == null) uploadPath = "";
        uploadPath = uploadPath.trim();
        LogToast.logDebug("", "IMHandler sendImToNet im upload file uploadPath = " + uploadPath);
        if (payload.getFileType() == 5) {
            if (videoThumbResponseJsonStr == null)
                videoThumbResponseJsonStr = "";
            videoThumbUploadPath = JsonUtils.getJsonValueFromString(videoThumbResponseJsonStr, "filePath", String.class);
            if (videoThumbUploadPath == null) videoThumbUploadPath = "";
            videoThumbUploadPath = videoThumbUploadPath.trim();
            LogToast.logDebug("", "视频的缩略图 videoThumbUploadPath = " + videoThumbUploadPath);
        }
        // The parse tells the two outcomes apart. A numeric reply such as "-2" parses, is logged
        // as an error code if it is ≤ 0, and returns "". A real path such as "/opt/img/a.jpg"
        // throws NumberFormatException, and the catch treats that as success.
        try {
            if (!StringUtil.isEmpty(uploadPath)) {
                long errorCode = Long.parseLong(uploadPath);
                if (errorCode <= 0) {
                    LogToast.logError("", "IMHandler sendImToNet im upload file failed with ERROR CODE " + errorCode);
                }
            }
            // an empty or numeric response is no uploaded path
            return "";

        } catch (Exception e) {
            // Removes every "/opt" in the path ("/opt/img/a.jpg" becomes "/img/a.jpg") and stores
            // it on the message. The companion image path is updated only on this success path.
            uploadPath = uploadPath.replace("/opt", "").trim();
            payload.setFilePath(uploadPath);
            if (payload.getFileType() == 5) {
                videoThumbUploadPath = videoThumbUploadPath.replace("/opt", "").trim();
                payload.setFileImagePath(videoThumbUploadPath);
            }
        }
        return uploadPath;
    }

    /**
     * Any exception here, including a reply that is not JSON, ends in sendSync, so the message is
     * marked failed rather than left pending.
     */
    @Override
    public void onResult(String resultStr) {
        try {
            JSONObject resultJsonObj = new JSONObject(resultStr);
            boolean resultCode = JsonUtils.getTypedJsonValue(resultJsonObj, "ok", Boolean.class);
            String message = JsonUtils.getTypedJsonValue(resultJsonObj, "msg", String.class);
            if (resultCode) {
                long imid = JsonUtils.getTypedJsonValue(resultJsonObj, "chatId", Long.class);
                if (imid > 0) {
                    long date = JsonUtils.getTypedJsonValue(resultJsonObj, "createTime", Long.class);
                    // cv first updates the conversation row with status 1 (and ext_3 when no
                    // change notice is wanted). The same cv then gains imid, filepath and date and
                    // updates the message row, so that row gets status 1 and ext_3 too.
                    if (payload.isInsertToDb()) {
                        ContentValues cv = new ContentValues();
                        if (!payload.isNeedNotifyChange()) {
                            cv.put("ext_3", 0);
                        }
                        // The server date is set before recordMessageTime so the tracker sees the
                        // server's time, not the local one.
                        payload.setDate(date);
                        ChatTimeTracker.recordMessageTime(payload);
                        cv.put("status", 1);
                        context.getContentResolver().update(ConversationUris.getConversationUri(context), cv,
                                "_id = ?", new String[]{"" + payload.getGroupId()});

                        cv.put("imid", imid);
                        if (payload.getFileType() == 1 || payload.getFileType() == 5 ||
                                payload.getFileType() == 3) {
                            // Only file types 1, 5 and 3 with a non-local path are rewritten. A
                            // path starting with the server base URL becomes relative:
                            // baseUrlWithSlash + "img/a.jpg" gives "/img/a.jpg". Other remote
                            // paths are stored as they are.
                            if (!ImageUrls.isLocalFile(payload.getFilePath())) {
                                String tmp = payload.getFilePath();
                                if (tmp != null && tmp.startsWith(ServerConfig.baseUrlWithSlash))
                                    cv.put("filepath", tmp.replace(ServerConfig.baseUrlWithSlash, "/"));
                                else {
                                    cv.put("filepath", tmp);
                                }
                            }
                        }

                        cv.put("date", date);
                        context.getContentResolver().update(ImContentUri.buildImUri(context), cv,
                                "_id = ?", new String[]{"" + payload.getId()});

                        // A separate ContentValues sets the conversation's summary and latest
                        // time. It is written only when formatMessageSummary gives non-empty text,
                        // so an empty summary leaves the conversation row as it was.
                        ContentValues cv2 = new ContentValues();
                        if (!payload.isNeedNotifyChange()) {
                            cv2.put("ext_3", 0);
                        }
                        cv2.put("mtype", 0);
                        String desc = ImThreadHelper.formatMessageSummary(payload);
                        if (StringUtil.isNotEmpty(desc)) {
                            cv2.put("msg", desc);
                            cv2.put("latesttime", date);
                            context.getContentResolver().update(ConversationUris.getConversationUri(context), cv2,
                                    "_id = ?", new String[]{"" + payload.getGroupId()});
                        }


                    } else {
                        // not stored in the database: update the message object only
                        payload.setDate(date);
                        payload.setImId(imid);
                        if (payload.isNeedNotifyChange()) {
                            EventBus.getDefault().post(new Intent("com.valleren.action.send.im.data.set.change"));

                        }


                    }
                } else {
                    // ok was true but chatId was not positive. This shows an empty toast and marks
                    // the message failed.
                    LogToast.showToastOnUiThread((Activity) context, "", Toast.LENGTH_SHORT);

                    sendSync();
                }
            } else {
                // ok was false. This marks the message failed and shows the server's msg text.
                sendSync();
                LogToast.showToastOnUiThread((Activity) context, message, Toast.LENGTH_SHORT);

            }

        } catch (Exception e) {
            sendSync();
            e.printStackTrace();
        }

    }


    protected boolean submitMessage(Context context, IM im, HttpCallback callback) {
        // A message in status -4 is not posted, and returning false tells the caller nothing was
        // sent.
        if (im.getStatus() == -4) {
            return false;
        }
        HttpParams params = new HttpParams();
        params.putInt("spaceId", 5);
        // A positive group id sends homeId with receiver 0, and a zero id sends the receiver
        // account with homeId 0. A negative id sets neither field.
        if (im.getImGroupId() > 0) {
            params.putLong("homeId", im.getImGroupId());
            params.putInt("receiverAccountId", 0);
        } else if (im.getImGroupId() == 0) {
            params.putLong("receiverAccountId", im.getToAccount());
            params.putInt("homeId", 0);
            if(BitmapUtils.checkAccount(im.getToAccount())){

            }
        }
        params.putInt("roomType", im.getRoomType());
        params.putString("content", im.getMsg());
        params.putInt("fileType", im.getFileType());
        // The file time is multiplied by 1000 before sending, so 3 becomes 3000.
        params.putLong("fileTime", im.getFileTime() * 1000L);

        params.putString("filePath", im.getFilePath());

        // fileImagePath is sent only for type 5 and only when it is non-empty.
        if (!TextUtils.isEmpty(im.getFileImagePath()) && im.getFileType() == 5) {
            params.putString("fileImagePath", im.getFileImagePath());
        }
        if (im.isUseOriginal()) {
            params.putInt("originalFlag", 1);
        }
        // For types 1 and 2, clientJson is the "clientJson" object inside extJson. If it is
        // missing or cannot be read, the exception is swallowed and the field is left out.
        if ((im.getFileType() == 2 || im.getFileType() == 1)) {
            try {
                String clientJson = JsonUtils.getTypedJsonValue(im.getExtJson(), "clientJson", JSONObject.class).toString();
                params.putString("clientJson", clientJson);
            } catch (Exception e) {
            }
        }
        if(im.isSendExtJson()){
            try {
                String clientJson = im.getExtJson().toString();
                params.putString("extJson", clientJson);
            } catch (Exception e) {
            }
        }
        params.putInt("anonymous", im.getHideNameFlag());
        params.putLong("parentId", im.getQuote());
        if (!TextUtils.isEmpty(im.getNotifyAtIds())) {
            params.putString("at", im.getNotifyAtIds());
        }
        params.putLong("discussid", im.getDiscussId());
        // srcroomid falls back to the group id when no source room is set. srcdiscussid always
        // repeats discussid.
        params.putLong("srcroomid", im.getSrcRoomId() == 0 ? im.getImGroupId() : im.getSrcRoomId());
        params.putLong("srcdiscussid", im.getDiscussId());
        params.putLong("commentId", im.getCommentId());
        params.putInt("commentType", im.getCommentType());
        if (im.getTopicId() > 0) {
            params.putLong("topicId", im.getTopicId());
        }
        HttpRequest.postAsync(SEND_COMMENT_URL, params, callback);

        return true;
    }


    @Override
    public boolean needsUpload() {
        // checkUploadStatus is called twice, once for the log and once for the result. Any value
        // above 0 means the file must be uploaded first.
        LogToast.logDebug("", "needUpload =" + ImMessageManager.checkUploadStatus(context, payload));

        return ImMessageManager.checkUploadStatus(context, payload) > 0;
    }

    public static final String SEND_COMMENT_URL = ServerConfig.baseUrlWithSlash + "message/sendImComment";


    @Override
    public boolean sendRequest(String url, HttpCallback callback) {
        LogToast.logDebug("", "sendToNet t.isNeedToUpload()=" + payload.isNeedToUpload() + ""+payload.isSendToNet());

        // When the message needs an upload, the url argument replaces its file path before the
        // post. When isSendToNet is false, nothing is posted and false is returned.
        if (payload.isNeedToUpload()) payload.setFilePath(url);
        if (payload.isSendToNet()) {
            return submitMessage(context, payload, callback);
        } else return false;
    }


    @Override
    public void beforeSend() {

    }

    @Override
    public void showProgress() {
        // The message is saved locally first. The returned row id replaces payload's id only when
        // it is positive; otherwise the previous id stays.
        long msgId = ImMessageManager.saveMessage(context, payload);
        if (msgId > 0)
            payload.setId(msgId);

    }

    @Override
    public void prepareData() {

    }

    @Override
    public void markSending() {
    }


    @Override
    public void onFailure() {
        // A failed send is not retried here; it only broadcasts the action below.
        sendInBackground();
    }

    public void sendInBackground() {
        // The broadcast reaches any receiver registered for this action string.
        context.sendBroadcast(new Intent("com.valleren.action.send.im.net"));
    }
}
