/*
 * Holds one process-wide camera manager. init creates it with the application context, and
 * getInstance returns null until init has run. openDriver opens and configures the camera on a
 * surface, and startPreview and stopPreview bracket the preview. requestPreviewFrame and
 * requestAutoFocus each arm a single callback that posts a message to a handler. getFramingRect
 * and buildLuminanceSource share the screen size, so a frame can be cut down to the on-screen
 * square before decoding.
 */
package com.valleren.plugin.qrcode;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;

import com.google.zxing.PlanarYUVLuminanceSource;

import java.io.IOException;
import java.util.List;

/**
 * The back camera used for scanning: opens it on a preview surface in portrait, hands single
 * preview frames to a handler, and knows the square on screen where codes are read.
 */
public final class CameraManager {

    /**
     * Stays null until init; later init calls keep the first instance.
     */
    private static CameraManager instance;

    private final Context context;
    private Camera camera;
    private boolean previewing;
    private Point screenResolution;
    private Camera.Size previewSize;
    private Rect framingRect;

    private CameraManager(Context context) {
        this.context = context;
    }

    public static void init(Context context) {
        if (instance == null) {
            // The application context is kept so that the long-lived instance holds no activity.
            instance = new CameraManager(context.getApplicationContext());
        }
    }

    public static CameraManager getInstance() {
        return instance;
    }

    public void openDriver(SurfaceHolder holder) throws IOException {
        // A call while the camera is already open does nothing, even with a different holder.
        if (camera == null) {
            camera = Camera.open();
            if (camera == null) {
                throw new IOException("no back camera");
            }
            camera.setPreviewDisplay(holder);
            // Configured after the display is set, so the chosen preview size applies to this
            // surface.
            configure();
        }
    }

    public void closeDriver() {
        if (camera != null) {
            stopPreview();
            camera.release();
            camera = null;
        }
    }

    private void configure() {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        screenResolution = new Point(dm.widthPixels, dm.heightPixels);
        Camera.Parameters parameters = camera.getParameters();
        // frames arrive in landscape; the screen is portrait, so compare with swapped sides
        int wantW = Math.max(dm.widthPixels, dm.heightPixels);
        int wantH = Math.min(dm.widthPixels, dm.heightPixels);
        List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
        Camera.Size best = null;
        long bestDiff = Long.MAX_VALUE;
        if (sizes != null) {
            for (Camera.Size s : sizes) {
                // Picks the supported size with the smallest summed difference from the screen's
                // long and short sides; on a 1080x1920 screen, 1920x1080 scores 0 and 1280x720
                // scores 1000.
                long diff = Math.abs((long) s.width - wantW) + Math.abs((long) s.height - wantH);
                if (diff < bestDiff) {
                    bestDiff = diff;
                    best = s;
                }
            }
        }
        // With no supported list, the camera keeps its default preview size.
        if (best != null) {
            parameters.setPreviewSize(best.width, best.height);
        }
        List<String> focusModes = parameters.getSupportedFocusModes();
        if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        }
        camera.setParameters(parameters);
        // Rotates only what is drawn on the surface; the frames stay landscape, which is why the
        // decoder rotates them itself.
        camera.setDisplayOrientation(90);
        // Read back after setParameters, so each frame is sent with the size the camera actually
        // uses.
        previewSize = camera.getParameters().getPreviewSize();
    }

    void startPreview() {
        if (camera != null && !previewing) {
            camera.startPreview();
            previewing = true;
        }
    }

    void stopPreview() {
        if (camera != null && previewing) {
            // Clears the one-shot callback so no frame is posted after the preview stops.
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
            previewing = false;
        }
    }

    /** The next preview frame is sent to handler as message what, with the frame bytes as obj. */
    void requestPreviewFrame(final Handler handler, final int what) {
        if (camera != null && previewing) {
            // The callback fires for a single frame only, so the caller must request again to get
            // the next one.
            camera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
                @Override
                public void onPreviewFrame(byte[] data, Camera cam) {
                    if (handler != null && previewSize != null) {
                        // Width and height travel as arg1 and arg2, with the frame bytes as obj.
                        handler.obtainMessage(what, previewSize.width, previewSize.height, data).sendToTarget();
                    }
                }
            });
        }
    }

    /** Focuses once, then sends message what to handler. */
    void requestAutoFocus(final Handler handler, final int what) {
        if (camera != null && previewing) {
            try {
                camera.autoFocus(new Camera.AutoFocusCallback() {
                    @Override
                    public void onAutoFocus(boolean success, Camera cam) {
                        if (handler != null) {
                            // The success flag is the message's obj; posting it 1.5 s late spaces
                            // out the focus requests that the handler repeats.
                            handler.sendMessageDelayed(handler.obtainMessage(what, success), 1500L);
                        }
                    }
                });
            } catch (RuntimeException e) {
                // focusing is not supported by this camera; scanning goes on without it
            }
        }
    }

    /** The square in the middle of the screen where a code is read. */
    public Rect getFramingRect() {
        // Computed on first use and then kept; the screen size is read here when openDriver has
        // not yet stored it.
        if (framingRect == null) {
            if (screenResolution == null) {
                DisplayMetrics dm = context.getResources().getDisplayMetrics();
                screenResolution = new Point(dm.widthPixels, dm.heightPixels);
            }
            // The side is three fifths of the shorter screen side, centered across and placed a
            // third of the remaining height down; on 1080x1920 that gives side 648, left 216, top
            // 424.
            int side = Math.min(screenResolution.x, screenResolution.y) * 3 / 5;
            int left = (screenResolution.x - side) / 2;
            int top = (screenResolution.y - side) / 3;
            framingRect = new Rect(left, top, left + side, top + side);
        }
        return framingRect;
    }

    /**
     * Builds the luminance source of the part of a portrait-rotated frame under the framing
     * square.
     */
    PlanarYUVLuminanceSource buildLuminanceSource(byte[] rotated, int width, int height) {
        Rect frame = getFramingRect();
        // Scales the screen square into frame coordinates. With a 1080x1920 screen and a 720x1280
        // rotated frame, left is 144, top is 282 (282.67 truncated), and the width and height are
        // 432 each.
        int left = frame.left * width / screenResolution.x;
        int top = frame.top * height / screenResolution.y;
        int w = frame.width() * width / screenResolution.x;
        int h = frame.height() * height / screenResolution.y;
        // If the scaled square would not fit inside the frame or is empty, the whole frame is
        // decoded instead.
        if (left + w > width || top + h > height || w <= 0 || h <= 0) {
            return new PlanarYUVLuminanceSource(rotated, width, height, 0, 0, width, height, false);
        }
        return new PlanarYUVLuminanceSource(rotated, width, height, left, top, w, h, false);
    }
}
