/*
 * Submits user feedback to the server's feedback endpoint. As an ImMessageSender, submitMessage
 * hands the IM message to the static submitFeedback, which mixes message fields with device and
 * app details into one form. The post is asynchronous, so the caller's callback receives the
 * response.
 */
package com.valleren.plugin.im;

import android.content.Context;

import com.valleren.core.config.AppInfo;
import com.valleren.core.config.ServerConfig;
import com.valleren.core.http.HttpCallback;
import com.valleren.core.http.HttpParams;
import com.valleren.core.http.HttpRequest;
import com.valleren.core.http.RequestParams;
import com.valleren.util.AndroidSysUtil;
import com.valleren.util.StringUtil;

public class FeedbackHandler extends ImMessageSender {
    /**
     * Built once when the class loads, from whatever ServerConfig.baseUrlWithSlash holds at that
     * moment.
     */
    public static final String FEEDBACK_URL = ServerConfig.baseUrlWithSlash + "feedback/createFeedback";

    public FeedbackHandler(Context context, IM im) {
        super(context, im);
    }

    public static void submitFeedback(Context context, IM im, HttpCallback callback){
        HttpParams params=new HttpParams();
        // A message with a file sends an empty content field and relies on feedbackIcon; a plain
        // text message sends its text. feedbackIcon gets getFilePath in both cases.
        if(StringUtil.isNotEmpty(im.getFilePath())){
            params.putString("content", "");
        }else {
            params.putString("content", im.getMsg());
        }
        params.putString("feedbackIcon",im.getFilePath());
        params.putInt("operateType", 1);
        params.putString("phoneMondel", AndroidSysUtil.getOsModel(context));
        params.putString("phoneSystem", AndroidSysUtil.getOsVersion(context));
        params.putInt("version", AppInfo.getVersionCode());
        params.putString("channel", AndroidSysUtil.getChannel(context));
        HttpRequest.postAsync(FEEDBACK_URL, (RequestParams) params, callback);
    }

    @Override
    protected boolean submitMessage(Context context, IM im, HttpCallback callback) {
        submitFeedback(context,im,callback);
        // Always reports success, because postAsync returns before any reply is known.
        return true;
    }

    @Override
    public void onResult(String response) {

    }
}
