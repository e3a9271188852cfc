/*
 * Sets a preference flag once the beacon welcome dialog closes, so the beacon manager's
 * preferences record that it was seen.
 */
package com.allevan.android.goevent.goframework.manager;

import android.content.DialogInterface;

class BeaconWelcomeDismissListener implements DialogInterface.OnDismissListener {
    final GOBeaconManager beaconManager;

    BeaconWelcomeDismissListener(GOBeaconManager beaconManager) {
        this.beaconManager = beaconManager;
    }

    /**
     * Any dismissal counts, including back or touching outside. apply() commits the flag
     * asynchronously.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        // user already seen the warning: don't show it twice.
        beaconManager.beaconPrefs.edit().putBoolean("WELCOME_ALERT_BEACON_ALREADY_OPENED", true).apply();
    }
}
