/*
 * Waits for the beacon proximity service to connect. Once it is ready, the beacon manager is
 * registered as a listener on its own proximityManager; a failed connection is only logged.
 */
package com.allevan.android.goevent.goframework.manager;

import android.util.Log;

import com.kontakt.sdk.android.ble.connection.OnServiceReadyListener;

class BeaconServiceReadyListener implements OnServiceReadyListener {
    final GOBeaconManager beaconManager;
    BeaconServiceReadyListener(GOBeaconManager beaconManager) {
        this.beaconManager = beaconManager;
    }

    @Override
    public void onServiceReady() {
        // Attaching here rather than at construction means the manager is registered only once the
        // service reports it is ready.
        beaconManager.proximityManager.attachListener(beaconManager);
        Log.d(GOBeaconManager.LOG_TAG, "monitoring ready");
    }

    @Override
    public void onConnectionFailure() {
        Log.e(GOBeaconManager.LOG_TAG, "monitoring failed to start");
    }
}
