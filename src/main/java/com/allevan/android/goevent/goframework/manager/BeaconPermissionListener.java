/*
 * Handles the answer to the beacon location permission request. A grant hands the stored activity
 * back to the beacon manager, which then starts monitoring or asks for Bluetooth. A refusal only
 * logs a warning.
 */
package com.allevan.android.goevent.goframework.manager;

import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import com.allevan.android.goevent.goframework.util.PermissionHelper;

class BeaconPermissionListener extends PermissionHelper.RequestPermissionListener {
    final GOBeaconManager beaconManager;
    final FragmentActivity activity;

    BeaconPermissionListener(GOBeaconManager beaconManager, PermissionHelper.PermissionCode code, FragmentActivity activity) {
        super(code);
        this.beaconManager = beaconManager;
        this.activity = activity;
    }

    @Override
    public void onRequestPermissionsGranted(int requestCode, String[] permissions, int[] grantResults) {
        beaconManager.startMonitoringOrPromptBluetooth(activity);
    }

    @Override
    public void onRequestPermissionsRefused(int requestCode, String[] permissions, int[] grantResults) {
        Log.w(GOBeaconManager.LOG_TAG, "android.permission.ACCESS_FINE_LOCATION refused; not monitoring");
    }

    @Override
    public void moreExplanationsNeeded(String permission, int requestCode) {

    }
}
