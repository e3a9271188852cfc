package com.allevan.android.goevent.modules.ar;

import com.allevan.android.goevent.goframework.util.PermissionHelper;

/**
 * Resumes the fragment when onRequestPermissions is called. This class does not look at the result
 * itself.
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
        fragment.resume();
    }
}
