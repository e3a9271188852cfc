/*
 * When the permission helper calls back, marks the activity as not paused, hides its progress bar
 * and starts the camera preview unless one is already running. Any exception while starting the
 * preview shows the camera error dialog instead of propagating.
 */
package com.allevan.android.goevent.modules.photobooth;

import android.view.View;

import com.allevan.android.goevent.goframework.util.PermissionHelper;

class StartCameraPermissionListener extends PermissionHelper.SimpleRequestPermissionListener {
    final PhotoFrameTakeActivity activity;

    StartCameraPermissionListener(PhotoFrameTakeActivity activity, PermissionHelper.PermissionCode permissionCode) {
        super(permissionCode);
        this.activity = activity;
    }

    @Override
    public void onRequestPermissions() {
        activity.paused = false;
        activity.progressBar.setVisibility(View.INVISIBLE);
        if (!activity.previewing) {
            try {
                activity.startPreview();
            } catch (Exception e) {
                activity.showCameraErrorDialog();
            }
        }
    }

}
