/*
 * Waits for a location fix good enough to report. An accurate fix within 130 metres stops tracking
 * for this listener and sends a geolocated event. When no location is available, tracking stops
 * and nothing is sent.
 */
package com.allevan.android.goevent.goframework.manager;

import android.content.Context;
import android.location.Location;

class LocationAccuracyListener implements GOLocationManager.LocationSimpleListener {
    final GOLocationManager locationManager;
    final Context context;

    LocationAccuracyListener(GOLocationManager locationManager, Context context) {
        this.locationManager = locationManager;
        this.context = context;
    }

    @Override
    public void update(int type, Location location) {
        // Any other state type falls through the switch and is ignored.
        switch(type) {
            case GOLocationManager.GeolocState.ACCURATE_COORDINATES:
                // A null location, or one less accurate than 130 m (for example 200 m), is skipped
                // while tracking continues, so a later update can still qualify.
                if (location != null) {
                    // only accurate enough positions are sent
                    if (location.getAccuracy() <= 130f) {
                        // The listener is removed before sending, which is the step that ends its
                        // tracking.
                        locationManager.stopTrackingPosition(this);
                        GOLocationManager.sendGeolocatedEventFor(locationManager, context, location);
                    }
                }
                break;
            case GOLocationManager.GeolocState.NO_LOCATION_AVAILABLE:
                locationManager.stopTrackingPosition(this);
                break;
        }
    }

}
