/*
 * When onRequestPermissions runs, GOLocationManager.updateFromProviderFor is asked to update from
 * the single provider whose name was given at construction.
 */
package com.allevan.android.goevent.goframework.manager;

import com.allevan.android.goevent.goframework.util.PermissionHelper;

class ProviderPermissionListener extends PermissionHelper.SimpleRequestPermissionListener {
    final GOLocationManager locationManager;
    final String providerName;
    ProviderPermissionListener(GOLocationManager locationManager, PermissionHelper.PermissionCode code, String providerName) {
        super(code);
        this.locationManager = locationManager;
        this.providerName = providerName;
    }

    @Override
    public void onRequestPermissions() {
        GOLocationManager.updateFromProviderFor(locationManager, providerName);
    }
}
