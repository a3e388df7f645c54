/*
 * Implements HttpBase on one shared OkHttp client with a 30-second connect timeout. postSync sends
 * a form built from getParams, postAsync sends the URL-encoded query string as the body, and
 * getAsync appends that string to the URL. Synchronous calls return the processed body or null.
 * Asynchronous calls go through enqueueRequest, which reads the body on OkHttp's worker thread and
 * hands results to the main looper. readBody rewrites an encoded "data" payload before any caller
 * sees the body.
 */
package com.valleren.core.http;

import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.valleren.core.log.LogToast;
import com.valleren.util.BitmapUtil;
import com.valleren.util.JsonUtils;
import com.valleren.util.StringUtil;

import io.upload.progress.core.ProgressBodies;
import io.upload.progress.core.UploadProgressListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class OkHttpClientImpl extends HttpBase {

    public static String logTag = "HTTP";

    /**
     * Created on the first getInstance call; the synchronized getInstance keeps two threads from
     * creating separate instances.
     */
    private static OkHttpClientImpl instance;

    /**
     * A single client lets all requests share OkHttp's connection pool and dispatcher. Only the
     * connect timeout is set; the read and write timeouts keep OkHttp's defaults.
     */
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .build();

    private static final MediaType formMediaType = MediaType.parse("application/x-www-form-urlencoded");

    private OkHttpClientImpl() {
    }

    public synchronized static OkHttpClientImpl getInstance() {
        if (instance == null) {
            instance = new OkHttpClientImpl();
        }
        return instance;
    }


    /**
     * Blocks until the response arrives, so it cannot run on Android's main thread. The caller
     * owns the returned Response.
     */
    public static Response executeRequest(Request request) throws IOException {
        Response response = client.newCall(request).execute();
        return response;
    }

    public static void enqueueRequest(final Request request, final Object tag, final HttpCallback callback) {
        final long t1 = System.currentTimeMillis();
        final Handler handler = new Handler(Looper.getMainLooper());
        client.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(final Call call, final IOException exception) {
                // A call with no response at all is wrapped with the IOException as its cause and
                // no status code.
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onFailure(tag, new HTTPException(exception));
                        }
                    }

                });

            }

            @Override
            public void onResponse(Call call, final Response response) {
                try {
                    final int code = response.code();
                    // Reading the body is network I/O, so it happens here on the worker thread.
                    // readBody returns null if the read or its JSON rewrite fails.
                    final String body = readBody(response);
                    final long et = System.currentTimeMillis();
                    long useTime = et - t1;
                    // results are delivered on the main thread, never with a negative delay
                    long mTime = 0 - useTime;
                    if (mTime < 0) {
                        mTime = 0;
                    }
                    handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            // Runs before either branch, so a token-timeout code in the body is
                            // broadcast whether the call succeeded or not.
                            checkResponse(body);
                            // Success needs both a 2xx status and a non-empty processed body. For
                            // example, a 200 whose body readBody turned into null takes the
                            // failure branch and broadcasts 200.
                            if (response.isSuccessful() && StringUtil.isNotEmpty(body)) {
                                logResponse(request, body);
                                if (callback != null) {
                                    callback.onSuccess(tag, body);
                                }
                            } else {
                                // The failure carries the body text as its message, but its status
                                // code stays -1.
                                broadcastErrorCode(code);

                                if (callback != null) {
                                    callback.onFailure(tag, new HTTPException(body));
                                }

                            }
                        }
                    }, mTime);


                } catch (Exception e) {

                    e.printStackTrace();
                    // Called directly on OkHttp's worker thread, not through the main-looper
                    // handler.
                    if (callback != null) {
                        callback.onFailure(tag, new HTTPException(e));
                    }
                }
            }
        });
    }

    @Override
    public String postSync(String url, RequestParams param) {

        FormBody.Builder builder = buildFormBody(param);
        RequestBody requestBody = builder.build();

        Request request = new Request.Builder().url(url).post(requestBody).tag(param.getTag()).build();
        String body = null;
        // An IOException is printed and null is returned, the same result as a body that readBody
        // rejected.
        try {
            body = readBody(executeRequest(request));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return body;
    }

    // unwraps the "data" payload, which may be sent plain or Base64 encoded and compressed
    private static String readBody(Response response) {
        String body = null;
        try {
            // string() reads and closes the body, so a response body can be consumed only once.
            body = (response.body().string()).trim();
            JSONObject object = JsonUtils.getJsonValueFromString(body, "data", JSONObject.class);

            // Only a "data" object holding the version key is rewritten. Any other body comes back
            // trimmed but otherwise unchanged.
            if (object != null && object.has("")) {
                int version = object.optInt("");
                String data = "";
                // Version 0 takes the payload string as is. Any other version Base64-decodes it
                // and passes the bytes through StringUtil.gunzipTo.
                if (version == 0) {
                    data = object.optString("");
                } else {
                    byte[] buff = Base64.decode(object.optString(""), Base64.DEFAULT);

                    ByteArrayOutputStream os = new ByteArrayOutputStream();
                    StringUtil.gunzipTo(buff, os);

                     data = os.toString();

                }
                // The original body is parsed again so that only "data" is replaced: by the
                // decoded object, or by an empty object when the payload is empty. debug_v records
                // the version.
                JSONObject json = new JSONObject(body);
                json.put("data", StringUtil.isEmpty(data) ? new JSONObject() : new JSONObject(data));
                json.put("debug_v",version);
                body = json.toString();
            }
        } catch (Exception e) {
            body = null;
            e.printStackTrace();
        }
        return body;
    }

    public static void logResponse(Request req, String body) {
        try {
            LogToast.logDebug(logTag, req + body);
        } catch (Exception e) {
            e.printStackTrace();
            LogToast.logError(logTag, "打印Http结果出错");
        }
    }

    /**
     * When the file exists, this blocks and returns the trimmed raw body, with neither readBody's
     * unpacking nor checkResponse applied.
     */
    public String uploadFileSync(String url, File file, Object... params) throws IOException {
        if (file == null || !file.exists()) {
            return null;
        } else {
            UploadProgressListener uploadProgressListener = null;
            // A listener is taken only when exactly one extra argument is passed; a non-listener
            // argument throws ClassCastException here.
            if (params != null && params.length == 1) {
                uploadProgressListener = (UploadProgressListener) params[0];


            }

            // The same file goes out in two parts: as "file" with its name and no media type, and
            // as "another" with the octet-stream type.
            MultipartBody uploadRequestBody = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("hello", "android")
                    .addFormDataPart("file", file.getName(), RequestBody.create((MediaType) null, file))
                    .addPart(Headers.of("Content-Disposition", "form-data; name=\"another\"")
                            , RequestBody.create(MediaType.parse("application/octet-stream"), file))
                    .build();

            Request.Builder builder = new Request.Builder().url(url);
            if (uploadProgressListener != null) {

                builder.post(ProgressBodies.wrap(uploadRequestBody, uploadProgressListener));

            } else {
                builder.post(uploadRequestBody);
            }

            Request request = builder.build();

            Response response = client.newCall(request).execute();

            String body = response.body().string().trim();

            return body;
        }


    }

    @Override
    public String uploadSync(String url, String filePath, Object... params) throws IOException {
        return uploadFileSync(url, new File(filePath), params);
    }

    /**
     * Null keys and null or empty values are skipped. For example, putString("q", "") reaches the
     * server through postAsync's query body but not through this form.
     */
    public FormBody.Builder buildFormBody(RequestParams params) {

        FormBody.Builder builder = new FormBody.Builder();

        HashMap<String, String> values = params.getParams();

        for (String key : values.keySet()) {
            String value = values.get(key);

            if (key != null && value != null) {
                if (StringUtil.isNotEmpty(value)) {


                    builder.add(key, value);
                }
            }
        }

        return builder;
    }


    @Override
    public void postAsync(final String url, final RequestParams params,
                          final HttpCallback callback) {

        // toQueryString runs again inside buildBody, and both calls append the same common fields.
        LogToast.logDebug(logTag, "url=" + url + "?" + params.toQueryString());

        RequestBody requestBody = buildBody(params);



        Request request = new Request.Builder().url(url)

                .post(requestBody).tag(params.getTag()).build();

        // The tag set on the OkHttp request is also passed to the callback, so results can be
        // matched to their requests.
        enqueueRequest(request, params.getTag(), callback);
    }


    public void uploadFileAsync(String url, File file, final HttpCallback callback, Object... params) {


        // A missing file fails at once, on the caller's thread, with a null tag and no network
        // call.
        if (file == null || !file.exists()) {
            if (callback != null) {
                callback.onFailure(null, new HTTPException("file not found"));
            }
            return;
        } else {


            UploadProgressListener uploadProgressListener = null;
            if (params != null && params.length == 1) {
                uploadProgressListener = (UploadProgressListener) params[0];
            }

            MultipartBody uploadRequestBody = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("hello", "android")
                    .addFormDataPart("file", file.getName(), RequestBody.create((MediaType) null, file))
                    .addPart(Headers.of("Content-Disposition", "form-data; name=\"another\"")
                            , RequestBody.create(MediaType.parse("application/octet-stream"), file))
                    .build();


            Request.Builder builder = new Request.Builder().url(url);
            if (uploadProgressListener != null) {


                final Request request = builder.post(ProgressBodies.wrap(uploadRequestBody, uploadProgressListener)).build();

                // Uploads pass a null tag, so the callback's tag is always null here.
                enqueueRequest(request, null, callback);
            } else {

                Request request = builder.post(uploadRequestBody).build();
                enqueueRequest(request, null, callback);


            }

        }

    }

    @Override
    public void uploadAsync(String url, String filePath, HttpCallback callback, Object... params) {
        uploadFileAsync(url, new File(filePath.replace("file://", "")), callback, params);

    }

    public String uploadSyncChecked(String url, String filePath, Object... params) throws IOException {

        // BitmapUtil.compress runs on the same path before the upload reads that file.
        BitmapUtil.compress(filePath, 80);

        return uploadSync(url, filePath, params);
    }

    public OkHttpClient getClient() {
        return client;
    }

    public RequestBody buildBody(RequestParams params) {
        RequestBody uploadRequestBody;
        // The whole query string, common fields included, becomes the body under the form media
        // type.
        uploadRequestBody = RequestBody.create(formMediaType, params.toQueryString());

        return uploadRequestBody;
    }

    @Override
    public void getAsync(final String url, final RequestParams params,
                         final HttpCallback callback) {
        LogToast.logDebug(logTag, "url=" + url + "?" + params.toQueryString());
        // '?' is always inserted, so the url passed in must not already carry a query.
        String fullUrl = url + "?" + params.toQueryString();
        Request request = new Request.Builder().url(fullUrl)
                .tag(params.getTag()).build();
        enqueueRequest(request, params.getTag(), callback);
    }

    public void uploadAsyncChecked(String url, String filePath, HttpCallback callback, Object... params) {
        BitmapUtil.compress(filePath, 80);
        uploadAsync(url, filePath, callback, params);
    }

}
