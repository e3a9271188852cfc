/*
 * Keeps the outcome of the camera permission request in the "goevent" preferences store and
 * decides what happens next. A grant sets both the camera "is set" flag and the permission flag to
 * true, then hands the callback on to the delegate. A refusal sets "is set" to true and the
 * permission flag to false, then shows the refusal dialog. The same dialog is shown when more
 * explanation is needed. The delegate is called only on a grant.
 */
package com.allevan.android.goevent.goframework.util;

import android.app.AlertDialog;

import com.allevan.android.goevent.goframework.security.SecureSharedPreferences;

class CameraPermissionListener extends PermissionHelper.RequestPermissionListener {

    final PermissionHelper helper;
    final PermissionHelper.SimpleRequestPermissionListener delegate;
    final AlertDialog.Builder refusalDialog;

    CameraPermissionListener(
            PermissionHelper helper,
            PermissionHelper.PermissionCode permissionCode,
            PermissionHelper.SimpleRequestPermissionListener delegate,
            AlertDialog.Builder refusalDialog
    ) {
        super(permissionCode);

        this.helper = helper;
        this.delegate = delegate;
        this.refusalDialog = refusalDialog;
    }

    @Override
    public void moreExplanationsNeeded(String reason, int code) {
        refusalDialog.show();
    }

    @Override
    public void onRequestPermissionsGranted(int code, String permissions[], int[] results) {

        // The "is set" flag is written on both paths, so it records that the user answered,
        // whatever the answer was.
        new SecureSharedPreferences("goevent", helper.activityRef.get())
                .edit()
                .putBoolean(GOUtils.getCameraIsSetKey(), true)
                .apply();

        new SecureSharedPreferences("goevent", helper.activityRef.get())
                .edit()
                .putBoolean(GOUtils.getCameraPermissionKey(), true)
                .apply();

        // Both flags are written before the delegate is called, and only this path reaches the
        // delegate.
        delegate.onRequestPermissionsGranted(code, permissions, results);
    }

    @Override
    public void onRequestPermissionsRefused(int code, String permissions[], int[] results) {

        new SecureSharedPreferences("goevent", helper.activityRef.get())
                .edit()
                .putBoolean(GOUtils.getCameraIsSetKey(), true)
                .apply();

        new SecureSharedPreferences("goevent", helper.activityRef.get())
                .edit()
                .putBoolean(GOUtils.getCameraPermissionKey(), false)
                .apply();

        // The delegate gets no callback for a refusal, so any follow-up has to come from the
        // dialog's buttons.
        refusalDialog.show();
    }
}
