/*
 * Handles the outcome of the colocator permission request. Every outcome sets the manager's
 * enabled flag to true. Only a grant then calls updateColocatorState, while a refusal logs a
 * warning.
 */
package com.allevan.android.goevent.goframework.manager;

import android.util.Log;

import com.allevan.android.goevent.goframework.util.PermissionHelper;

class ColocatorPermissionListener extends PermissionHelper.RequestPermissionListener {
    final GOColocatorManager colocatorManager;

    ColocatorPermissionListener(GOColocatorManager colocatorManager, PermissionHelper.PermissionCode code) {
        super(code);
        this.colocatorManager = colocatorManager;
    }

    @Override
    public void onRequestPermissionsGranted(int requestCode, String[] permissions, int[] grantResults) {
        colocatorManager.enabled = true;
        colocatorManager.updateColocatorState();
    }

    @Override
    public void onRequestPermissionsRefused(int requestCode, String[] permissions, int[] grantResults) {
        // enabled becomes true even on refusal, so the flag does not show whether the permission
        // is held.
        colocatorManager.enabled = true;
        Log.w(GOColocatorManager.LOG_TAG, "android.permission.ACCESS_FINE_LOCATION refused; not starting");
    }

    @Override
    public void moreExplanationsNeeded(String permission, int requestCode) {
        // A request for more explanation also sets enabled and starts nothing.
        colocatorManager.enabled = true;
    }
}
