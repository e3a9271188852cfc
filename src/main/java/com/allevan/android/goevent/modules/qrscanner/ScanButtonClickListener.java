/*
 * On a click, asks the permission helper to check camera permission for the hosting activity,
 * passing a CameraPermissionListener that holds this listener and so reaches the fragment.
 */
package com.allevan.android.goevent.modules.qrscanner;

import android.view.View;

import com.allevan.android.goevent.goframework.util.PermissionHelper;

class ScanButtonClickListener implements View.OnClickListener {

    final QRCodeFragment fragment;

    ScanButtonClickListener(final QRCodeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(final View v) {
        PermissionHelper.with(this.fragment.getActivity())
                .checkCameraPermission(new CameraPermissionListener(this, PermissionHelper.PermissionCode.CAMERA));
    }
}
