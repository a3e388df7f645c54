/*
 * Static entry points that forward each call to the single OkHttpClientImpl, held as an HttpBase.
 * The checked upload variants are not part of HttpBase, so they call OkHttpClientImpl directly;
 * they pass the file to BitmapUtil.compress before uploading.
 */
package com.valleren.core.http;

import io.upload.progress.core.UploadProgressListener;

import java.io.IOException;

public class HttpRequest {

    private static HttpBase httpClient = OkHttpClientImpl.getInstance();

    public static String postSync(String url, RequestParams param) {
        return httpClient.postSync(url, param);
    }


    /**
     * The listener reaches uploadFileSync as the only vararg. A null listener still counts as that
     * one argument and leaves the request body unwrapped.
     */
    public static String uploadSync(String url, String fileName, UploadProgressListener progressListener) throws IOException {
        return httpClient.uploadSync(url, fileName, progressListener);
    }

    public static void getAsync(String url, HttpParams params,
                                HttpCallback callback) {
        httpClient.getAsync(url, params, callback);
    }

    public static void postAsync(String url, RequestParams params,
                                 HttpCallback callback) {
        httpClient.postAsync(url, params, callback);
    }


    public static void uploadAsync(String url, String fileName, HttpCallback callback, UploadProgressListener progressListener) throws IOException {
        httpClient.uploadAsync(url, fileName, callback, progressListener);

    }

    public static String uploadSyncChecked(String url, String fileName, UploadProgressListener progressListener) throws IOException {
        return OkHttpClientImpl.getInstance().uploadSyncChecked(url, fileName, progressListener);
    }

    public static void uploadAsyncChecked(String url, String fileName, HttpCallback callback, UploadProgressListener progressListener) throws IOException {
        OkHttpClientImpl.getInstance().uploadAsyncChecked(url, fileName, callback, progressListener);
    }

}
