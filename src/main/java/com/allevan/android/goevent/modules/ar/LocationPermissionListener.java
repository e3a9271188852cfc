package com.allevan.android.goevent.modules.ar;

import com.allevan.android.goevent.goframework.util.PermissionHelper;

/**
 * Resumes the fragment once the location permission was asked for, whatever the answer: without
 * it the controller reports the position as unavailable.
 */
class LocationPermissionListener
        extends PermissionHelper.SimpleRequestPermissionListener {
    final AugmentedRealityFragment fragment;

    LocationPermissionListener(AugmentedRealityFragment fragment, PermissionHelper.PermissionCode permissionCode) {
        super(permissionCode);
        this.fragment = fragment;
    }

    @Override
    public void onRequestPermissions() {
        fragment.resume();
    }
}
