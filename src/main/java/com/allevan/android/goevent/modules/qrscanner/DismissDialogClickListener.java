/*
 * Neutral button handler for the alert shown when the camera check fails; a click only dismisses
 * the dialog and changes nothing else.
 */
package com.allevan.android.goevent.modules.qrscanner;

import android.content.DialogInterface;

class DismissDialogClickListener implements DialogInterface.OnClickListener {

    final CameraPermissionListener permissionListener;

    DismissDialogClickListener(final CameraPermissionListener permissionListener) {
        this.permissionListener = permissionListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
