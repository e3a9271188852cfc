/*
 * Continues a scan once the permission helper calls back. When the camera check passes, it records
 * a capture view and starts CaptureActivity in QR code mode for a result under request code 0, the
 * code QRCodeFragment.onActivityResult matches. Otherwise it shows an alert that cannot be
 * cancelled and whose single neutral button only dismisses it. The fragment is reached through the
 * click listener that created this object.
 */
package com.allevan.android.goevent.modules.qrscanner;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;

import com.allevan.android.goevent.gcframework.util.GCCameraUtils;
import com.allevan.android.goevent.goframework.manager.GOMetricsManager;
import com.allevan.android.goevent.goframework.manager.GOTextManager;
import com.allevan.android.goevent.goframework.util.PermissionHelper;

class CameraPermissionListener extends PermissionHelper.SimpleRequestPermissionListener {

    final ScanButtonClickListener scanButtonListener;

    CameraPermissionListener(final ScanButtonClickListener scanButtonListener, final PermissionHelper.PermissionCode pc) {
        super(pc);
        this.scanButtonListener = scanButtonListener;
    }

    @Override
    public void onRequestPermissions() {
        if (GCCameraUtils.checkCameraAvailable(0)) {
            try {
                // Tracking
                GOMetricsManager.from(this.scanButtonListener.fragment.getContext()).sendView("/qrcode/capture");

                final Intent intent = new Intent(this.scanButtonListener.fragment.getActivity(), CaptureActivity.class);
                intent.putExtra("SCAN_MODE", "QR_CODE_MODE");
                // Starting from the fragment rather than the activity routes the result to the
                // fragment's own onActivityResult.
                this.scanButtonListener.fragment.startActivityForResult(intent, 0);
            } catch (final ActivityNotFoundException e) {
            }
        } else {
            final DialogInterface.OnClickListener dismissClickListener = new DismissDialogClickListener(this);
            final GOTextManager textManager = GOTextManager.from(this.scanButtonListener.fragment.getActivity());

            // With setCancelable(false), back presses and outside taps leave the alert open, so
            // the neutral button is the only way to close it.
            new AlertDialog.Builder(this.scanButtonListener.fragment.getActivity())
                    .setCancelable(false)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle(textManager.getString(112))
                    .setMessage(textManager.getString(106105))
                    .setNeutralButton(textManager.getString(100), dismissClickListener)
                    .show();
        }
    }
}
