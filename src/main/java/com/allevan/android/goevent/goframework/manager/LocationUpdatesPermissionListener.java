/*
 * Handles a location updates permission result. On a grant, it calls removeUpdates on the
 * manager's inner locationManager field, passing the GOLocationManager itself as the listener to
 * remove. A refusal or a request for more explanation does nothing.
 */
package com.allevan.android.goevent.goframework.manager;

import com.allevan.android.goevent.goframework.util.PermissionHelper;

class LocationUpdatesPermissionListener extends PermissionHelper.RequestPermissionListener {
    final GOLocationManager locationManager;
    LocationUpdatesPermissionListener(GOLocationManager locationManager, PermissionHelper.PermissionCode code) {
        super(code);
        this.locationManager = locationManager;
    }

    @Override
    public void onRequestPermissionsGranted(int requestCode, String[] permissions, int[] grantResults) {
        locationManager.locationManager.removeUpdates(locationManager);
    }

    @Override
    public void onRequestPermissionsRefused(int requestCode, String[] permissions, int[] grantResults) {
        // nothing to do
    }

    @Override
    public void moreExplanationsNeeded(String permission, int requestCode) {
        // nothing to do
    }
}
