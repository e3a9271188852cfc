// Stand-in for Play services' GeofencingClient (play-services-location needs Google Play
// services, which Robolectric lacks): keeps the geofences as given, per PendingIntent, for the
// whole process as the system would; no transition is ever sent.
package com.google.android.gms.location;

import android.app.PendingIntent;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GeofencingClient {

    private static final Map<PendingIntent, List<Geofence>> registered = new LinkedHashMap<>();

    GeofencingClient() {
    }

    /** A geofence with a request id already registered replaces the earlier one. */
    public void addGeofences(GeofencingRequest request, PendingIntent intent) {
        synchronized (registered) {
            for (Geofence geofence : request.getGeofences()) {
                removeId(geofence.getRequestId());
            }
            List<Geofence> list = registered.get(intent);
            if (list == null) {
                list = new ArrayList<>();
                registered.put(intent, list);
            }
            list.addAll(request.getGeofences());
        }
    }

    public void removeGeofences(PendingIntent intent) {
        synchronized (registered) {
            registered.remove(intent);
        }
    }

    public void removeGeofences(List<String> requestIds) {
        synchronized (registered) {
            for (String requestId : requestIds) {
                removeId(requestId);
            }
        }
    }

    /** Stand-in only, for tests: every geofence registered now, in the order given. */
    public List<Geofence> getGeofences() {
        synchronized (registered) {
            List<Geofence> all = new ArrayList<>();
            for (List<Geofence> list : registered.values()) {
                all.addAll(list);
            }
            return all;
        }
    }

    private static void removeId(String requestId) {
        for (List<Geofence> list : registered.values()) {
            for (int i = list.size() - 1; i >= 0; i--) {
                if (list.get(i).getRequestId().equals(requestId)) {
                    list.remove(i);
                }
            }
        }
    }
}
