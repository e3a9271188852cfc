package com.allevan.android.goevent.modules.ar;

import android.Manifest;

import com.allevan.android.goevent.goframework.util.PermissionHelper;

/**
 * Asks for the location permission the AR screen also needs once the camera was asked for; the
 * fragment resumes after that answer. This class does not look at the result itself.
 */
class CameraPermissionListener
        extends PermissionHelper.SimpleRequestPermissionListener {
    final AugmentedRealityFragment fragment;

    CameraPermissionListener(AugmentedRealityFragment fragment, PermissionHelper.PermissionCode permissionCode) {
        super(permissionCode);
        this.fragment = fragment;
    }

    @Override
    public void onRequestPermissions() {
        PermissionHelper.with(fragment.getActivity()).checkPermission(Manifest.permission.ACCESS_FINE_LOCATION,
                new LocationPermissionListener(fragment, PermissionHelper.PermissionCode.LOCATION));
    }
}
