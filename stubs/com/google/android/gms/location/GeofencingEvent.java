// Stand-in for Play services' GeofencingEvent (play-services-location needs Google Play services,
// which Robolectric lacks): reads a transition from the intent's extras EXTRA_TRANSITION (int) and
// EXTRA_REQUEST_IDS (String[]); the stand-in GeofencingClient never sends one itself.
package com.google.android.gms.location;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public final class GeofencingEvent {

    public static final String EXTRA_TRANSITION = "com.google.android.gms.location.extra.TRANSITION";
    public static final String EXTRA_REQUEST_IDS = "com.google.android.gms.location.extra.REQUEST_IDS";

    private final int transition;
    private final List<Geofence> geofences = new ArrayList<>();

    private GeofencingEvent(Intent intent) {
        transition = intent.getIntExtra(EXTRA_TRANSITION, -1);
        String[] requestIds = intent.getStringArrayExtra(EXTRA_REQUEST_IDS);
        if (requestIds != null) {
            for (String requestId : requestIds) {
                geofences.add(new Geofence.Builder().setRequestId(requestId).build());
            }
        }
    }

    public static GeofencingEvent fromIntent(Intent intent) {
        return new GeofencingEvent(intent);
    }

    /** True when the intent holds no transition. */
    public boolean hasError() {
        return transition == -1;
    }

    public int getGeofenceTransition() {
        return transition;
    }

    public List<Geofence> getTriggeringGeofences() {
        return geofences;
    }
}
