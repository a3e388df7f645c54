package com.valleren.plugin.location;

import com.valleren.core.controller.IPermissionEnum;

/**
 * Who asks the user for the location permission on behalf of LocationManager.
 */
public final class LocationPermission {

    private LocationPermission() {
    }

    /** A screen that can show the system permission request. */
    public interface Host {
        void requestPermissions(IPermissionEnum.PERMISSION... permissions);
    }
}
