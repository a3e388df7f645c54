package com.valleren.core.http;

public interface HttpCallback {

    void onSuccess(Object tag, String result);

    /** Reports the failure to onError unless overridden. */
    default void onFailure(Object tag, HTTPException exception) {
        onError(tag, exception);
    }

    default void onError(Object tag, HTTPException exception) {
    }

}
