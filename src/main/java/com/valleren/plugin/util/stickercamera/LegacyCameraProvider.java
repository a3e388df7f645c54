/*
 * Camera access for platforms before API 9, where only the one default camera can be opened. It
 * reports one camera, and a back camera, exactly when the package manager lists the camera
 * feature. A front camera is always reported absent, and the index given to openCamera is ignored.
 */
package com.valleren.plugin.util.stickercamera;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;

public class LegacyCameraProvider implements CameraCompat.CameraProvider {

    private final Context context;

    public LegacyCameraProvider(Context context) {
        this.context = context;
    }

    private boolean hasCameraFeature() {
        return context.getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_CAMERA);
    }

    @Override
    public int getCameraCount() {
        return hasCameraFeature() ? 1 : 0;
    }

    @Override
    public Camera openCamera(int index) {
        return Camera.open();
    }

    @Override
    public boolean hasCamera(int facing) {
        if (facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
            return hasCameraFeature();
        } else {
            return false;
        }
    }

}
