package com.valleren.plugin.send;

import com.valleren.core.http.HttpCallback;

/**
 * Task for a payload that no sender handles: it has nothing to upload and no request to make, so
 * every send step is empty and sendRequest reports that nothing was sent.
 */
public class DefaultSendTask extends SendTask<Object> {

    public DefaultSendTask(Object payload) {
        super(payload);
    }

    @Override
    public String getPayload() {
        return payload == null ? "" : String.valueOf(payload);
    }

    @Override
    public void beforeSend() {
    }

    @Override
    public boolean needsUpload() {
        return false;
    }

    @Override
    public void showProgress() {
    }

    @Override
    public void prepareData() {
    }

    @Override
    public void onResult(String result) {
    }

    @Override
    public boolean sendRequest(String payload, HttpCallback callback) {
        return false;
    }

    @Override
    public void markSending() {
    }

    @Override
    public void onFailure() {
    }
}
