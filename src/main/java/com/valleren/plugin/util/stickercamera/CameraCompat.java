/*
 * Chooses one camera backend at construction, based on the platform level, and forwards every
 * camera request to it. From API 9 up it uses ModernCameraProvider, which works with camera ids
 * and facings. Below that it uses LegacyCameraProvider, which only knows whether a single back
 * camera exists.
 */
package com.valleren.plugin.util.stickercamera;

import android.content.Context;
import android.hardware.Camera;
import android.os.Build;

public class CameraCompat {

    public interface CameraProvider {
        int getCameraCount();
        Camera openCamera(int index);
        boolean hasCamera(int index);
    }

    private final CameraProvider provider;

    public CameraCompat(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            provider = new ModernCameraProvider();
        } else {
            provider = new LegacyCameraProvider(context);
        }
    }

    public int getCameraCount() {
        return provider.getCameraCount();
    }

    public Camera openCamera(int index) {
        return provider.openCamera(index);
    }

    /**
     * The facing constant goes into the provider's index parameter, and both providers treat that
     * value as a facing.
     */
    public boolean hasFrontCamera() {
        return provider.hasCamera(Camera.CameraInfo.CAMERA_FACING_FRONT);
    }

    public boolean hasBackCamera() {
        return provider.hasCamera(Camera.CameraInfo.CAMERA_FACING_BACK);
    }

}
