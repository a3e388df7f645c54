package com.valleren.plugin.qrcode;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.valleren.core.config.ServerConfig;
import com.valleren.core.log.LogToast;
import com.valleren.core.widget.view.LXDialog_Deprecated;
import com.valleren.plugin.im.ImIntents;
import com.valleren.util.AndroidSysUtil;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.EnumMap;
import java.util.Map;

/**
 * Reads QR codes from pictures and acts on what a code says: the app's own group and account
 * codes open the group application or the chat, web links open in the app, anything else is shown.
 */
public class QrCodeDecoder {

    /** Start of the link inside a group's code; the group id and privacy follow as query parameters. */
    public static String baseUrl = ServerConfig.apiBaseUrl + "/h5/index.html";
    /** Start of the text inside an account's code; the account id follows. */
    public static final String contentPrefix = "lianxizq_account:";

    /** Told on the main thread whether a picture held a code. */
    public interface QrCodeCallback {
        void onDecode(boolean success, Result result);
    }

    private static QrCodeDecoder instance;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private QrCodeDecoder() {
    }

    public static synchronized QrCodeDecoder getInstance() {
        if (instance == null) {
            instance = new QrCodeDecoder();
        }
        return instance;
    }

    /** Decodes the picture file at path; null when it holds no code or cannot be read. */
    public Result decodeFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = sampleSize(options.outWidth, options.outHeight);
        options.inJustDecodeBounds = false;
        return decodeBitmap(BitmapFactory.decodeFile(path, options));
    }

    /** Decodes a local file or a picture on the web on a worker thread. */
    public void decodeImage(Context context, final String pathOrUrl, final QrCodeCallback callback) {
        new Thread("qr-image") {
            @Override
            public void run() {
                Result result = null;
                try {
                    if (pathOrUrl != null && (pathOrUrl.startsWith("http://") || pathOrUrl.startsWith("https://"))) {
                        result = decodeBitmap(download(pathOrUrl));
                    } else {
                        result = decodeFile(pathOrUrl == null ? null : pathOrUrl.replace("file://", ""));
                    }
                } catch (Exception e) {
                    LogToast.logError("QrCodeDecoder", "decodeImage: " + e.getMessage());
                }
                final Result found = result;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onDecode(found != null, found);
                        }
                    }
                });
            }
        }.start();
    }

    private Bitmap download(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(15000);
        InputStream in = connection.getInputStream();
        try {
            return BitmapFactory.decodeStream(in);
        } finally {
            in.close();
            connection.disconnect();
        }
    }

    private static int sampleSize(int width, int height) {
        int sample = 1;
        while (width / (sample * 2) >= 800 && height / (sample * 2) >= 800) {
            sample *= 2;
        }
        return sample;
    }

    private Result decodeBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        try {
            return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(width, height, pixels))), hints);
        } catch (ReaderException e) {
            return null;
        }
    }

    /** Acts on a code found in a picture, leaving the current screen open. */
    public void showResult(Context context, Result result) {
        dispatch(context, result);
    }

    /** Acts on a scanned code; with finishAfter the scanning screen closes afterwards. */
    public void handleResult(Activity activity, Result result, boolean finishAfter) {
        if (dispatch(activity, result) && finishAfter) {
            activity.finish();
        }
    }

    /** Opens what the code points at; false when there was nothing to open. */
    private boolean dispatch(Context context, Result result) {
        if (context == null || result == null || TextUtils.isEmpty(result.getText())) {
            return false;
        }
        String text = result.getText().trim();
        if (text.startsWith(baseUrl) && text.contains("joinChatGroupId=")) {
            long groupId = parseLong(Uri.parse(text).getQueryParameter("joinChatGroupId"));
            ImIntents.openApplyGroupByType(context, groupId, 2);
        } else if (text.startsWith(contentPrefix)) {
            long accountId = parseLong(text.substring(contentPrefix.length()));
            if (accountId <= 0) {
                return false;
            }
            ImIntents.openSingleChat(context, accountId, "");
        } else if (text.startsWith("http://") || text.startsWith("https://")) {
            AndroidSysUtil.openUrlInApp(context, text, true);
        } else {
            new LXDialog_Deprecated(context, "", text, LXDialog_Deprecated.MODE.SINGLE_OK).show();
            return false;
        }
        return true;
    }

    private static long parseLong(String value) {
        try {
            return Long.parseLong(value);
        } catch (Exception e) {
            return 0;
        }
    }
}
