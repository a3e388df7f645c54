/*
 * Two threads cooperate: this handler runs on the main looper, and decodeHandler runs on its own
 * HandlerThread. The constructor starts the preview and asks CameraManager for one focus and one
 * frame. decode posts success or failure back here. A failure requests the next frame, so only one
 * frame is asked for at a time, while a success stops the loop and hands the Result to the
 * activity. CameraManager must be initialized and opened before construction, and quit ends the
 * thread.
 */
package com.valleren.plugin.qrcode;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.EnumMap;
import java.util.Map;
import java.util.Vector;

/**
 * Runs the scan of a CaptureActivity: keeps the camera focusing, decodes preview frames on a
 * worker thread until one holds a code, then gives the result to the activity.
 */
public final class CaptureActivityHandler extends Handler {

    /**
     * MSG_DECODE is handled on the decode thread; the other codes arrive at this main-thread
     * handler.
     */
    private static final int MSG_DECODE = 1;
    private static final int MSG_DECODE_SUCCEEDED = 2;
    private static final int MSG_DECODE_FAILED = 3;
    private static final int MSG_AUTO_FOCUS = 4;

    private final CaptureActivity activity;
    private final HandlerThread decodeThread;
    private final Handler decodeHandler;
    private final MultiFormatReader reader = new MultiFormatReader();
    /**
     * Read and written on the main thread; once it is false, no further frame or focus is
     * requested.
     */
    private boolean running;

    public CaptureActivityHandler(CaptureActivity activity, Vector<BarcodeFormat> decodeFormats, String characterSet) {
        super(Looper.getMainLooper());
        this.activity = activity;
        Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        // Without a format list, the reader is left to its default formats.
        if (decodeFormats != null && !decodeFormats.isEmpty()) {
            hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
        }
        if (characterSet != null) {
            hints.put(DecodeHintType.CHARACTER_SET, characterSet);
        }
        reader.setHints(hints);
        decodeThread = new HandlerThread("qr-decode");
        decodeThread.start();
        decodeHandler = new Handler(decodeThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == MSG_DECODE) {
                    decode((byte[]) msg.obj, msg.arg1, msg.arg2);
                }
            }
        };
        running = true;
        // The preview must run first, because CameraManager ignores focus and frame requests while
        // not previewing.
        CameraManager.getInstance().startPreview();
        CameraManager.getInstance().requestAutoFocus(this, MSG_AUTO_FOCUS);
        CameraManager.getInstance().requestPreviewFrame(decodeHandler, MSG_DECODE);
    }

    /** Runs on the decode thread. Frames are landscape; they are turned to portrait first. */
    private void decode(byte[] data, int width, int height) {
        // Rotates the landscape luminance plane a quarter turn; only the first width*height bytes
        // are read. Pixel (x, y) lands at row x, column height-1-y, so in a 4x2 frame pixel (0,0)
        // goes to index 1.
        byte[] rotated = new byte[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                rotated[x * height + height - y - 1] = data[x + y * width];
            }
        }
        Result result = null;
        try {
            // After rotation the frame is height wide and width tall, hence the swapped arguments.
            BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(
                    CameraManager.getInstance().buildLuminanceSource(rotated, height, width)));
            result = reader.decodeWithState(bitmap);
        } catch (ReaderException e) {
            // no code in this frame
        } finally {
            // reset runs after every frame, read or not, so the next frame starts without state
            // left by decodeWithState.
            reader.reset();
        }
        if (result != null) {
            obtainMessage(MSG_DECODE_SUCCEEDED, result).sendToTarget();
        } else {
            obtainMessage(MSG_DECODE_FAILED).sendToTarget();
        }
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_AUTO_FOCUS:
                if (running) {
                    CameraManager.getInstance().requestAutoFocus(this, MSG_AUTO_FOCUS);
                }
                break;
            case MSG_DECODE_SUCCEEDED:
                // Cleared first, so later failure or focus messages do not restart the loop.
                running = false;
                activity.handleDecodeResult((Result) msg.obj, null);
                break;
            case MSG_DECODE_FAILED:
                if (running) {
                    CameraManager.getInstance().requestPreviewFrame(decodeHandler, MSG_DECODE);
                }
                break;
            default:
                break;
        }
    }

    /** Stops the preview and the decode thread; no result is delivered afterwards. */
    public void quit() {
        running = false;
        CameraManager.getInstance().stopPreview();
        decodeThread.quit();
        try {
            // Waits at most half a second for the decode thread, and an interrupt is flagged again
            // for the caller.
            decodeThread.join(500L);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        // Drops messages already posted here, so none of them acts after quit.
        removeMessages(MSG_DECODE_SUCCEEDED);
        removeMessages(MSG_DECODE_FAILED);
        removeMessages(MSG_AUTO_FOCUS);
    }
}
