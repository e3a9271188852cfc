/*
 * Same behaviour as LocationSimplePermissionListener. When onRequestPermissions runs, the stored
 * location manager and listener are passed to GOLocationManager.registerProvidersFor for provider
 * registration.
 */
package com.allevan.android.goevent.goframework.manager;

import com.allevan.android.goevent.goframework.util.PermissionHelper;

class LocationSimpleRetryPermissionListener extends PermissionHelper.SimpleRequestPermissionListener {
    final GOLocationManager locationManager;
    final GOLocationManager.LocationSimpleListener listener;
    LocationSimpleRetryPermissionListener(GOLocationManager locationManager, PermissionHelper.PermissionCode code, GOLocationManager.LocationSimpleListener listener) {
        super(code);
        this.locationManager = locationManager;
        this.listener = listener;
    }

    @Override
    public void onRequestPermissions() {
        GOLocationManager.registerProvidersFor(locationManager, listener);
    }
}
