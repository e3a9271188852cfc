/*
 * Runnable that stops position tracking for the location manager's own internalListener, so ending
 * tracking can be scheduled.
 */
package com.allevan.android.goevent.goframework.manager;

class StopTrackingRunnable implements Runnable {
    final GOLocationManager locationManager;

    StopTrackingRunnable(GOLocationManager locationManager) {
        this.locationManager = locationManager;
    }

    @Override
    public void run() {
        locationManager.stopTrackingPosition(locationManager.internalListener);
    }
}
