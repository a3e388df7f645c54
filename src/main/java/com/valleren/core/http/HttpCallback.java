package com.valleren.core.http;

public interface HttpCallback {

    void onSuccess(Object tag, String result);

    void onFailure(Object tag, HTTPException exception);

}
