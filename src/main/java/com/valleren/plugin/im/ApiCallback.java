package com.valleren.plugin.im;

import org.json.JSONObject;

/**
 * Callback for the post/home API requests: decodes the {"ok", "data", "msg"} reply like
 * RoomApi.ResponseCallback and hands the result to an ApiResultListener, or to an override of
 * onSuccess/onFailure.
 */
public class ApiCallback extends RoomApi.ResponseCallback {

    /** Receives the decoded reply of one request. */
    public abstract static class ApiResultListener {
        public abstract void onSuccess(Object tag, JSONObject data);

        public abstract void onFailure(Object tag, String msg);

        /** After onFailure of a reply with "ok" false: its message and the raw reply. */
        public void onResult(Object tag, String msg, String response) {
        }
    }

    private final ApiResultListener listener;

    public ApiCallback() {
        this(null);
    }

    public ApiCallback(ApiResultListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSuccess(Object tag, JSONObject data) {
        if (listener != null) {
            listener.onSuccess(tag, data);
        }
    }

    @Override
    public void onFailure(Object tag, String msg) {
        if (listener != null) {
            listener.onFailure(tag, msg);
        }
    }

    @Override
    public void onMessageError(Object tag, String msg, String response) {
        if (listener != null) {
            listener.onResult(tag, msg, response);
        }
    }
}
