/*
 * Handles the button that declines Bluetooth. It only logs that beacon monitoring will not run and
 * leaves the beacon manager untouched.
 */
package com.allevan.android.goevent.goframework.manager;

import android.content.DialogInterface;
import android.util.Log;

class BluetoothDeniedClickListener implements DialogInterface.OnClickListener {
    final GOBeaconManager beaconManager;
    BluetoothDeniedClickListener(GOBeaconManager beaconManager) {
        this.beaconManager = beaconManager;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Log.w(GOBeaconManager.LOG_TAG, "Bluetooth not accessible; Not Monitoring");
    }
}
