package com.valleren.core.http;

import io.upload.progress.core.UploadProgressListener;

import java.io.IOException;

/**
 * Uploads one local file in the background; the callback gets the server's answer.
 */
public class HttpUploader {

	public static void upload(String url, String filePath, HttpCallback callback) throws IOException {
		HttpRequest.uploadAsync(url, filePath, callback, null);
	}

	/** As upload, reporting the sent bytes to progressListener. */
	public static void upload(String url, String filePath, HttpCallback callback,
			UploadProgressListener progressListener) throws IOException {
		HttpRequest.uploadAsync(url, filePath, callback, progressListener);
	}
}
