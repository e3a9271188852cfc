/*
 * When the simple permission helper calls onRequestPermissions, the stored location manager and
 * listener are passed to GOLocationManager.registerProvidersFor. The helper registers that
 * listener with the manager's providers.
 */
package com.allevan.android.goevent.goframework.manager;

import com.allevan.android.goevent.goframework.util.PermissionHelper;

class LocationSimplePermissionListener extends PermissionHelper.SimpleRequestPermissionListener {
    final GOLocationManager locationManager;
    final GOLocationManager.LocationSimpleListener listener;
    LocationSimplePermissionListener(GOLocationManager locationManager, PermissionHelper.PermissionCode code, GOLocationManager.LocationSimpleListener listener) {
        super(code);
        this.locationManager = locationManager;
        this.listener = listener;
    }

    @Override
    public void onRequestPermissions() {
        GOLocationManager.registerProvidersFor(locationManager, listener);
    }
}
