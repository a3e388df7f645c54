/*
 * Camera access through the per-id Camera API available from API 9. hasCamera finds a facing by
 * reading each camera's info in id order. openCamera takes a camera id, not a facing, and the
 * count is the platform's own.
 */
package com.valleren.plugin.util.stickercamera;

import android.annotation.TargetApi;
import android.hardware.Camera;

@TargetApi(9)
public class ModernCameraProvider implements CameraCompat.CameraProvider {

    /**
     * Scans camera ids from 0 upward and returns the first whose facing matches, or -1 when none
     * does, as on a device with no front camera.
     */
    private int findCameraId(int facing) {
        int cameraCount = Camera.getNumberOfCameras();
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < cameraCount; i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getCameraCount() {
        return Camera.getNumberOfCameras();
    }

    @Override
    public Camera openCamera(int index) {
        return Camera.open(index);
    }

    @Override
    public boolean hasCamera(int facing) {
        return findCameraId(facing) != -1;
    }

}
